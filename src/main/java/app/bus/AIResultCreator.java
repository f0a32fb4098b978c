/*
 * Parcelable creator that rebuilds AIResult objects from a Parcel and allocates typed AIResult
 * arrays during unparcelling.
 */
package app.bus;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavador.AIResult;

public final class AIResultCreator
		implements Parcelable.Creator
{
	public final Object createFromParcel(Parcel paramParcel)
	{
		return new AIResult(paramParcel);
	}

	public final Object[] newArray(int paramInt)
	{
		return new AIResult[paramInt];
	}
}
