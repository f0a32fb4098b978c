/*
 * What MiscUtils' engine reports about itself once initialised: the identity it was initialised
 * with, as CloudAsrParams takes it.
 */
package app.auth2;

public class EngineStatus {
    private final String productId;
    private final String deviceName;
    private final String deviceId;

    public EngineStatus(String productId, String deviceName, String deviceId) {
        this.productId = productId;
        this.deviceName = deviceName;
        this.deviceId = deviceId;
    }

    public String getProductId() {
        return productId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
