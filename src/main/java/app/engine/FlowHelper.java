/*
 * Base of DdsEventDispatcher, the static event helpers around the engine layer; it adds no
 * members of its own.
 */
package app.engine;

public class FlowHelper {
}
