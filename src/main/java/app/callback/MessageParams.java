/*
 * A two-entry HashMap that also keeps its owning engine and both key/value pairs as public fields.
 */
package app.callback;

import java.util.HashMap;

public final class MessageParams extends HashMap<String, Object> {
    public BaseEngine owner;
    public Object firstValue;
    public Object secondValue;
    public String firstKey;
    public String secondKey;

    public MessageParams(BaseEngine baseEngine, String firstKey, Object firstValue, String secondKey, Object secondValue) {
        super(2);
        this.owner = baseEngine;
        this.firstKey = firstKey;
        this.firstValue = firstValue;
        this.secondKey = secondKey;
        this.secondValue = secondValue;
        // Keys go in in this order, so when both keys are equal the second value replaces the
        // first in the map.
        put(this.firstKey, this.firstValue);
        put(this.secondKey, this.secondValue);
    }
}
