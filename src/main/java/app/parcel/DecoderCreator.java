/*
 * Parcelable.Creator for Decoder: builds each Decoder from a Parcel through its Parcel constructor
 * and allocates Decoder arrays of the requested size.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavador.export.engines2.bean.Decoder;

public final class DecoderCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new Decoder(parcel);
    }

    @Override
    public final Object[] newArray(int i) {
        return new Decoder[i];
    }
}
