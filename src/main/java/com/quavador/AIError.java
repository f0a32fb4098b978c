/*
 * An engine's error as listeners receive it: a numeric id and its text. Parcelable, with
 * app.bus.AIErrorCreator rebuilding it; the Parcel constructor reads in writeToParcel's order:
 * errId, then error. toString gives {"errId":..,"error":".."}.
 */
package com.quavador;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import app.bus.AIErrorCreator;

public class AIError implements Parcelable {
    public static final Parcelable.Creator CREATOR = new AIErrorCreator();

    private int errId;
    private String error;

    public AIError(int errId, String error) {
        this.errId = errId;
        this.error = error;
    }

    public AIError(Parcel in) {
        errId = in.readInt();
        error = in.readString();
    }

    public int getErrId() {
        return errId;
    }

    public String getError() {
        return error;
    }

    // The same text as getError.
    public String getMessage() {
        return error;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errId);
        dest.writeString(error);
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("errId", errId);
            json.put("error", error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
