/*
 * Holds the selected media types as a bitmask of MediaTypes values and lets it travel in an
 * Android Parcel as one int.
 */
package filters;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaFilter implements Parcelable {
	public short selectedTypes = 0;	// selectedTypes is a bitfield
	
	public MediaFilter() {}

	public MediaFilter(Parcel in) {
		selectedTypes = (short)in.readInt();
	}

	public void clear() {
		selectedTypes = 0;
	}

	public void setType(MediaTypes mediaType) {
		// ORs in the type's bits; starting from 0, setting mp3 (1) and then wma (16) gives 17.
		selectedTypes = (short)(selectedTypes | mediaType.value);
	}

	public void resetType(MediaTypes mediaType) {
		// Equivalent to selectedTypes & ~value; from 17, resetting mp3 leaves 16.
		selectedTypes = (short) (~(~selectedTypes | mediaType.value));
	}

	public boolean isSet(MediaTypes mediaType) {
		return (selectedTypes & mediaType.value) != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written as an int and read back with a cast in the Parcel constructor, so the two must
		// stay in step.
		dest.writeInt(selectedTypes);
	}
	
	public static final Parcelable.Creator<MediaFilter> CREATOR
	= new Parcelable.Creator<MediaFilter>() {
		public MediaFilter createFromParcel(Parcel in) {
			return new MediaFilter(in);
		}

		public MediaFilter[] newArray(int size) {
			return null;
		}
	};
	
}
