// Stands in for CameraX's ImageInfo (needs a camera).
package androidx.camera.core;

public interface ImageInfo {
    int getRotationDegrees();
}
