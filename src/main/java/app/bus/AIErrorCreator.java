/*
 * Parcelable creator that rebuilds AIError objects from a Parcel and allocates typed AIError
 * arrays during unparcelling.
 */
package app.bus;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavador.AIError;

public final class AIErrorCreator
		implements Parcelable.Creator
{
	public final Object createFromParcel(Parcel paramParcel)
	{
		return new AIError(paramParcel);
	}

	public final Object[] newArray(int paramInt)
	{
		return new AIError[paramInt];
	}
}
