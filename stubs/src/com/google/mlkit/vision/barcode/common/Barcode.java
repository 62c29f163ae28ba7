// Stands in for ML Kit's Barcode (ML Kit needs Android-native libraries): one decoded barcode.
package com.google.mlkit.vision.barcode.common;

public class Barcode {

    public static final int FORMAT_PDF417 = 2048;

    private final String rawValue;
    private final int format;

    public Barcode(String rawValue, int format) {
        this.rawValue = rawValue;
        this.format = format;
    }

    public String getRawValue() {
        return rawValue;
    }

    public int getFormat() {
        return format;
    }
}
