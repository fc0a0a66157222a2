/*
 * Bit values for media types; all (255) covers both the mp3 and wma bits.
 */
package filters;

import java.io.File;

public enum MediaTypes {
	none((short)0), mp3((short)1), wma((short)16), all((short) 255);
	short value;
	private MediaTypes(short value) {
		this.value = value;
	}
	public short getValue() { return value; }

	static public boolean isVideo(File mediaFile) {
		return false;
	}
}
