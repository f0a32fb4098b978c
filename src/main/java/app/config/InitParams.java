/*
 * Parameters handed to MiscUtils' engine at init: the identity it reports back in its status.
 */
package app.config;

public class InitParams {
    public String productId;
    public String deviceName;
    public String deviceId;
}
