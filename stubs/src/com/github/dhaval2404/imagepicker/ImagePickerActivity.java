// Stands in for the image-picker library's screen (not served by any registry): opens the system camera
// (writing into the save folder through a content Uri of the app's FileProvider) or the content picker,
// scales/compresses the picture into a file and returns that file's Uri as the result's data. The app's
// manifest declares it and the FileProvider (authority: the package name + ".fileprovider").
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagePickerActivity extends Activity {

    static final String EXTRA_SOURCE = "image_picker.source";
    static final String EXTRA_SAVE_DIR = "image_picker.save_dir";
    static final String EXTRA_MAX_WIDTH = "image_picker.max_width";
    static final String EXTRA_MAX_HEIGHT = "image_picker.max_height";
    static final String EXTRA_MAX_SIZE_KB = "image_picker.max_size_kb";
    static final String CAMERA = "camera";
    static final String GALLERY = "gallery";
    private static final int CAMERA_REQUEST = 1;
    private static final int GALLERY_REQUEST = 2;

    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString("file");
            if (path != null) file = new File(path);
            return;
        }
        String source = getIntent().getStringExtra(EXTRA_SOURCE);
        if (CAMERA.equals(source)) {
            openCamera();
        } else if (GALLERY.equals(source)) {
            openGallery();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("Image Picker")
                    .setItems(new String[]{"Camera", "Gallery"}, (dialog, which) -> {
                        if (which == 0) openCamera();
                        else openGallery();
                    })
                    .setOnCancelListener(dialog -> finish())
                    .show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (file != null) outState.putString("file", file.getAbsolutePath());
    }

    private File newFile() {
        String dir = getIntent().getStringExtra(EXTRA_SAVE_DIR);
        File folder = dir != null ? new File(dir) : getExternalFilesDir(Environment.DIRECTORY_DCIM);
        if (folder == null) folder = getCacheDir();
        folder.mkdirs();
        return new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    private void openCamera() {
        file = newFile();
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, CAMERA_REQUEST);
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, GALLERY_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (resultCode != RESULT_OK) {
                setResult(RESULT_CANCELED);
            } else {
                if (requestCode == GALLERY_REQUEST) {
                    file = newFile();
                    try (InputStream in = getContentResolver().openInputStream(data.getData());
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    }
                }
                resize();
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            }
        } catch (Exception e) {
            // A failure ends with RESULT_CANCELED in this stub, unlike the library, which answers
            // ImagePicker.RESULT_ERROR with a message the caller reads through
            // ImagePicker.getError.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** Scales the picture down to the largest size asked for, then lowers JPEG quality until it fits the KB limit. */
    private void resize() throws Exception {
        int maxWidth = getIntent().getIntExtra(EXTRA_MAX_WIDTH, 0);
        int maxHeight = getIntent().getIntExtra(EXTRA_MAX_HEIGHT, 0);
        int maxKb = getIntent().getIntExtra(EXTRA_MAX_SIZE_KB, 0);
        if (maxWidth <= 0 && maxKb <= 0) return;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) throw new IllegalStateException("Not an image: " + file);
        if (maxWidth > 0 && (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight)) {
            float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 100;
        do {
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            quality -= 10;
        } while (maxKb > 0 && bytes.size() > maxKb * 1024 && quality > 0);
        try (OutputStream out = new FileOutputStream(file)) {
            bytes.writeTo(out);
        }
    }
}
