package com.google.android.gms.vision.barcode;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in of the Play services barcode: its raw value and bounding box in camera pixels.
 */
public final class Barcode implements Parcelable {

    /** The QR code format. */
    public static final int QR_CODE = 256;

    /** The raw value. */
    public final String rawValue;

    private final Rect box;

    public Barcode(String rawValue, Rect box) {
        this.rawValue = rawValue;
        this.box = box;
    }

    /** The bounding box. */
    public Rect getBoundingBox() {
        return box;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rawValue);
        dest.writeParcelable(box, flags);
    }

    public static final Creator<Barcode> CREATOR = new Creator<Barcode>() {
        @Override
        public Barcode createFromParcel(Parcel in) {
            return new Barcode(in.readString(), in.readParcelable(Rect.class.getClassLoader()));
        }

        @Override
        public Barcode[] newArray(int size) {
            return new Barcode[size];
        }
    };
}
