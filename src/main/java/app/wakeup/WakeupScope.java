/*
 * Names the wakeup scopes: hot words, global words, or all of them.
 */
package app.wakeup;

public enum WakeupScope {
    // 所有作用域
    ALL,
    HOT_WORD,
    GLOBAL_WORD,
}
