package me.dm7.barcodescanner.zbar;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int borderAlpha = 0x7f030072;
        public static final int borderColor = 0x7f030073;
        public static final int borderLength = 0x7f030076;
        public static final int borderWidth = 0x7f030079;
        public static final int cornerRadius = 0x7f030149;
        public static final int finderOffset = 0x7f0301e0;
        public static final int laserColor = 0x7f030278;
        public static final int laserEnabled = 0x7f030279;
        public static final int maskColor = 0x7f0302e5;
        public static final int roundedCorner = 0x7f0303c3;
        public static final int shouldScaleToFill = 0x7f0303ec;
        public static final int squaredFinder = 0x7f030411;

        private attr() {
        }
    }

    public static final class color {
        public static final int viewfinder_border = 0x7f0502fe;
        public static final int viewfinder_laser = 0x7f0502ff;
        public static final int viewfinder_mask = 0x7f050300;

        private color() {
        }
    }

    public static final class integer {
        public static final int viewfinder_border_length = 0x7f090031;
        public static final int viewfinder_border_width = 0x7f090032;

        private integer() {
        }
    }

    public static final class styleable {
        public static final int[] BarcodeScannerView = {
            0x7f030072, 0x7f030073, 0x7f030076, 0x7f030079, 0x7f030149, 
            0x7f0301e0, 0x7f030278, 0x7f030279, 0x7f0302e5, 0x7f0303c3, 
            0x7f0303ec, 0x7f030411
        };
        public static final int BarcodeScannerView_borderAlpha = 0x00000000;
        public static final int BarcodeScannerView_borderColor = 0x00000001;
        public static final int BarcodeScannerView_borderLength = 0x00000002;
        public static final int BarcodeScannerView_borderWidth = 0x00000003;
        public static final int BarcodeScannerView_cornerRadius = 0x00000004;
        public static final int BarcodeScannerView_finderOffset = 0x00000005;
        public static final int BarcodeScannerView_laserColor = 0x00000006;
        public static final int BarcodeScannerView_laserEnabled = 0x00000007;
        public static final int BarcodeScannerView_maskColor = 0x00000008;
        public static final int BarcodeScannerView_roundedCorner = 0x00000009;
        public static final int BarcodeScannerView_shouldScaleToFill = 0x0000000a;
        public static final int BarcodeScannerView_squaredFinder = 0x0000000b;

        private styleable() {
        }
    }
}
