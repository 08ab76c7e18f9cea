package com.google.android.gms.vision.barcode;

import android.content.Context;

import com.google.android.gms.vision.Detector;

/**
 * Stand-in of the Play services barcode detector.
 */
public final class BarcodeDetector extends Detector<Barcode> {

    BarcodeDetector() {
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        /** Barcode formats; accepted. */
        public Builder setBarcodeFormats(int formats) {
            // Formats are ignored in this stub, unlike Play services, which detects only the given
            // formats.
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
