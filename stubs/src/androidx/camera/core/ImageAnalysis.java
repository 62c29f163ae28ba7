// Stands in for CameraX's ImageAnalysis (needs a camera): only its Analyzer, which receives the frames.
package androidx.camera.core;

public final class ImageAnalysis {

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private ImageAnalysis() {
    }
}
