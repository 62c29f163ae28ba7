// Stands in for ML Kit's BarcodeScanner (ML Kit needs Android-native libraries): decoding hands on to ZXing,
// all formats, trying hard; a picture with no readable barcode gives an empty list.
package com.google.mlkit.vision.barcode;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.List;

public class BarcodeScanner {

    BarcodeScanner() {
    }

    public Task<List<Barcode>> process(InputImage image) {
        return process(image, false);
    }

    // ML Kit reads a code at any angle, ZXing's 1D readers only along the rows: a second try turned a quarter.
    private Task<List<Barcode>> process(InputImage image, boolean turned) {
        try {
            Bitmap bitmap = image.getBitmapInternal();
            if (image.getRotationDegrees() != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(image.getRotationDegrees());
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            int width = bitmap.getWidth(), height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            try {
                Result result = new MultiFormatReader().decode(binary, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
                int format = result.getBarcodeFormat() == BarcodeFormat.PDF_417 ? Barcode.FORMAT_PDF417 : 0;
                return Tasks.forResult(Collections.singletonList(new Barcode(result.getText(), format)));
            } catch (ReaderException notFound) {
                return turned ? Tasks.forResult(Collections.emptyList())
                        : process(InputImage.fromBitmap(image.getBitmapInternal(), image.getRotationDegrees() + 90), true);
            }
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }
}
