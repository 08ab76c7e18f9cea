package c.b.a.c.o.e;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in of the Play services barcode: its raw value and bounding box in camera pixels.
 */
public final class a_2 implements Parcelable {

    /** The raw value. */
    public final String d;

    private final Rect box;

    public a_2(String rawValue, Rect box) {
        this.d = rawValue;
        this.box = box;
    }

    /** The bounding box. */
    public Rect M() {
        return box;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(d);
        dest.writeParcelable(box, flags);
    }

    public static final Creator<a_2> CREATOR = new Creator<a_2>() {
        @Override
        public a_2 createFromParcel(Parcel in) {
            return new a_2(in.readString(), in.readParcelable(Rect.class.getClassLoader()));
        }

        @Override
        public a_2[] newArray(int size) {
            return new a_2[size];
        }
    };
}
