// Stands in for CameraX's ImageProxy (needs a camera): one frame, as the frame's source provides it.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.media.Image;

public interface ImageProxy extends AutoCloseable {

    Image getImage();

    ImageInfo getImageInfo();

    Bitmap toBitmap();

    @Override
    void close();
}
