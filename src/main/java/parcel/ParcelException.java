/*
 * Unchecked exception for parcel errors, built from text, a cause, a required API level, or a
 * Parcel's position and size.
 */
package parcel;

import android.os.Parcel;

import format.ResourceFormatter;

public class ParcelException extends RuntimeException {
    public ParcelException(String message, Parcel parcel) {
        // For message "bad tag" at position 12 of 40 bytes, this gives "bad tag Parcel: pos=12
        // size=40".
        super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
    }

    public ParcelException(int apiLevel) {
        super(ResourceFormatter.concat(apiLevel, "Requires API level "));
    }

    public ParcelException(String message) {
        super(message);
    }

    public ParcelException(String message, Throwable cause) {
        super(message, cause);
    }

    public ParcelException(Throwable cause) {
        super(cause);
    }
}
