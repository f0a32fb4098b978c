/*
 * The states of MiscUtils' engine: created, initialised, started.
 */
package app.auth2;

public enum EngineStatus {
    NEW, INITIALIZED, STARTED
}
