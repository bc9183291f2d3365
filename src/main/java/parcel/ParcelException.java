package parcel;

import android.os.Parcel;

import format.ResourceFormatter;

public class ParcelException extends RuntimeException {
    /**
     * The message ends with the parcel's current data position and total size.
     */
    public ParcelException(String str, Parcel parcel) {
        super(str + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
    }

    public ParcelException(int i) {
        super(ResourceFormatter.concat(i, "Requires API level "));
    }

    public ParcelException(String str) {
        super(str);
    }

    public ParcelException(String str, Throwable th) {
        super(str, th);
    }

    public ParcelException(Throwable th) {
        super(th);
    }
}
