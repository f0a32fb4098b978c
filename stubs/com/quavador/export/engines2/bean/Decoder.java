// Stand-in for the engine library's com.quavador.export.engines2.bean.Decoder (vendor SDK, not available).
package com.quavador.export.engines2.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.DecoderCreator;

/**
 * A decoding network registered with the local recognition engine: its name and the compiled
 * network file.
 */
public class Decoder implements Parcelable {
    public static final Parcelable.Creator CREATOR = new DecoderCreator();

    private final String name;
    private final String netBinPath;

    public Decoder(String name, String netBinPath) {
        this.name = name;
        this.netBinPath = netBinPath;
    }

    public Decoder(Parcel in) {
        name = in.readString();
        netBinPath = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getNetBinPath() {
        return netBinPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(netBinPath);
    }
}
