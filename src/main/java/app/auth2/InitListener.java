/*
 * Told when MiscUtils' engine has been initialised.
 */
package app.auth2;

public interface InitListener {
    void onInit(EngineStatus status);
}
