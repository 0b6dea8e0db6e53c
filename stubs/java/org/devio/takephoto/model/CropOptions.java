// Stand-in for TakePhoto's CropOptions: the size a captured picture is cropped to.
package org.devio.takephoto.model;

public class CropOptions {
    private boolean withOwnCrop;
    private int outputX;
    private int outputY;

    public boolean isWithOwnCrop() {
        return withOwnCrop;
    }

    public int getOutputX() {
        return outputX;
    }

    public int getOutputY() {
        return outputY;
    }

    public static class Builder {
        private final CropOptions options = new CropOptions();

        /** Crop in-process rather than in another app; the stand-in always crops in-process. */
        public Builder setWithOwnCrop(boolean withOwnCrop) {
            options.withOwnCrop = withOwnCrop;
            return this;
        }

        public Builder setOutputX(int outputX) {
            options.outputX = outputX;
            return this;
        }

        public Builder setOutputY(int outputY) {
            options.outputY = outputY;
            return this;
        }

        public CropOptions create() {
            return options;
        }
    }
}
