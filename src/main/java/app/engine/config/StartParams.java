/*
 * Parameters a kernel is started with.
 */
package app.engine.config;

public class StartParams extends EngineParams {
}
