/*
 * Holds one direction value and turns it into JSON; toJson writes it under the key doa only when
 * it is zero or more, so the default -1 yields an empty object.
 */
package app.params;

import org.json.JSONException;
import org.json.JSONObject;

public final class MdsParams extends BaseConfig {
    public int direction = -1;

    public MdsParams() {
    }

    @Override
    public final JSONObject toJson(){
        JSONObject v = new JSONObject();
        try {
            if(this.direction >= 0){
                v.put("doa", this.direction);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return v;
    }

    public final void setDirection(int value) {
        this.direction = value;
    }

    @Override
    public final String toString() {
        return "MdsParams{, doa=" + this.direction + '}';
    }
}
