/*
 * BaseConfig with pause enabled and skip disabled by default; it adds no behavior of its own.
 */
package app.params;

public final class DefaultConfig extends BaseConfig {
    public boolean pauseEnabled = true;
    public boolean skipEnabled = false;
}
