/*
 * Told when MiscUtils' engine has been initialised, with its status.
 */
package app.auth2;

public interface InitListener {
    void onInit(EngineStatus status);
}
