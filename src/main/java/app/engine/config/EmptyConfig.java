/*
 * Parameter type with no fields of its own.
 */
package app.engine.config;

public final class EmptyConfig extends EngineParams {
}
