/*
 * Declares one string lookup taking a key, a default value and a raw value.
 */
package app.config;

public interface Resolver {
    String resolve(String key,String defVal,String raw);
}
