/*
 * Base of the engine parameter classes: a JSON body with tag, core type and type, the oneshot flag
 * and the identity fields (url, product, user, device, resource). toJson gives the JSON body unless
 * a subclass builds its own; init and initDefaults are hooks a subclass may fill, run from its
 * constructor.
 */
package app.params;

import app.prefs.JsonUtils;

import org.json.JSONObject;

public abstract class BaseConfig {
    public JSONObject json = new JSONObject();
    public String tag = "";
    public String coreType;
    public String type;
    public boolean oneshot;
    public String url;
    public String productId;
    public String userId;
    public String deviceId;
    public String resource;

    public void init() {
    }

    public void initDefaults() {
    }

    public JSONObject getJson() {
        return json;
    }

    public JSONObject toJson() {
        return getJson();
    }

    public void setCoreType(String coreType) {
        this.coreType = coreType;
        JsonUtils.putSafely(json, "coreType", coreType);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isOneshot() {
        return oneshot;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getResource() {
        return resource;
    }
}
