// Stands in for the image-picker library's ImagePicker (not served by any registry): builds the request that
// ImagePickerActivity carries out, and starts it for the caller's result.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.io.File;

public class ImagePicker {

    public static final int REQUEST_CODE = 2404;

    public static Builder with(Activity activity) {
        return new Builder(activity, null);
    }

    public static Builder with(Fragment fragment) {
        return new Builder(fragment.requireActivity(), fragment);
    }

    public static class Builder {
        private final Activity activity;
        private final Fragment fragment;
        private final Intent intent;

        Builder(Activity activity, Fragment fragment) {
            this.activity = activity;
            this.fragment = fragment;
            intent = new Intent(activity, ImagePickerActivity.class);
        }

        public Builder cameraOnly() {
            intent.putExtra(ImagePickerActivity.EXTRA_SOURCE, ImagePickerActivity.CAMERA);
            return this;
        }

        public Builder galleryOnly() {
            intent.putExtra(ImagePickerActivity.EXTRA_SOURCE, ImagePickerActivity.GALLERY);
            return this;
        }

        public Builder saveDir(File dir) {
            intent.putExtra(ImagePickerActivity.EXTRA_SAVE_DIR, dir.getAbsolutePath());
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            intent.putExtra(ImagePickerActivity.EXTRA_MAX_WIDTH, width);
            intent.putExtra(ImagePickerActivity.EXTRA_MAX_HEIGHT, height);
            return this;
        }

        /** Largest size of the result in KB. */
        public Builder compress(int maxSizeKb) {
            intent.putExtra(ImagePickerActivity.EXTRA_MAX_SIZE_KB, maxSizeKb);
            return this;
        }

        public void start() {
            start(REQUEST_CODE);
        }

        public void start(int requestCode) {
            if (fragment != null) fragment.startActivityForResult(intent, requestCode);
            else activity.startActivityForResult(intent, requestCode);
        }
    }
}
