/*
 * Lets a component be given the WakeupJsonBuilder it should use.
 */
package app.wakeup;

// 能感知 WakeupJsonBuilder。
public interface WakeupJsonBuilderAware {

    void setCreateEngine(WakeupJsonBuilder wakeupJsonBuilder);
}
