/*
 * Base of the lite engines' parameter classes: the base config (tag, JSON body) plus copy, a
 * field-by-field copy that a subclass's clone returns.
 */
package app.engine.config;

import app.params.BaseConfig;

public abstract class EngineParams extends BaseConfig implements Cloneable {

    public Object copy() throws CloneNotSupportedException {
        return super.clone();
    }
}
