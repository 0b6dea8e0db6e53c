// Stand-in for TakePhoto's CompressConfig: the limits CompressImageImpl shrinks pictures to.
package org.devio.takephoto.compress;

public class CompressConfig {
    private int maxSize = 100 * 1024;
    private int maxPixel = 1200;

    /** Largest size of a compressed file, in bytes. */
    public int getMaxSize() {
        return maxSize;
    }

    /** Largest length of a compressed picture's longer side, in pixels. */
    public int getMaxPixel() {
        return maxPixel;
    }

    public static class Builder {
        private final CompressConfig config = new CompressConfig();

        public Builder setMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            config.maxPixel = maxPixel;
            return this;
        }

        public CompressConfig create() {
            return config;
        }
    }
}
