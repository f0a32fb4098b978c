/*
 * One gender/age/emotion result. toJSON gives {"gender":..,"age":..,"emotion":..} with only the
 * labels that were set.
 */
package com.quavador.libcomm.bean.dortador;

import org.json.JSONException;
import org.json.JSONObject;

public class DortadorResult {
    public String gender;
    public String age;
    public String emotion;

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setEmotion(String emotion) {
        this.emotion = emotion;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            // a null label is left out
            json.put("gender", gender);
            json.put("age", age);
            json.put("emotion", emotion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
