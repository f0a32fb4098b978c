/*
 * An engine's result as listeners receive it: the result object, usually JSON text or a
 * JSONObject. Parcelable, with app.bus.AIResultCreator rebuilding it; the result travels as its
 * text. toString gives that JSON text, or "" when there is no result.
 */
package com.quavador;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import app.bus.AIResultCreator;

public class AIResult implements Parcelable {
    public static final Parcelable.Creator CREATOR = new AIResultCreator();

    private Object resultObject;

    public AIResult() {
    }

    public AIResult(Parcel in) {
        resultObject = in.readString();
    }

    public Object getResultObject() {
        return resultObject;
    }

    public void setResultObject(Object resultObject) {
        this.resultObject = resultObject;
    }

    // The result as a JSONObject, parsed from its text when needed; null when absent or not JSON.
    public JSONObject getResultJSONObject() {
        if (resultObject instanceof JSONObject) {
            return (JSONObject) resultObject;
        }
        if (resultObject == null) {
            return null;
        }
        try {
            return new JSONObject(resultObject.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resultObject == null ? null : resultObject.toString());
    }

    @Override
    public String toString() {
        return resultObject == null ? "" : resultObject.toString();
    }
}
