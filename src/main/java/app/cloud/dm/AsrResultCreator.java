/*
 * Rebuilds AsrResult from a parcel through its Parcel constructor and allocates empty result
 * arrays for unparcelling.
 */
package app.cloud.dm;

import android.os.Parcel;
import android.os.Parcelable;

public class AsrResultCreator implements Parcelable.Creator<AsrResult> {
    @Override
    public AsrResult createFromParcel(Parcel source) {
        return new AsrResult(source);
    }

    @Override
    public AsrResult[] newArray(int size) {
        return new AsrResult[size];
    }
}
