// Stands in for ML Kit's BarcodeScanning (ML Kit needs Android-native libraries).
package com.google.mlkit.vision.barcode;

public class BarcodeScanning {

    public static BarcodeScanner getClient() {
        return new BarcodeScanner();
    }
}
