// Stand-in for TakePhoto's TImage: one taken or picked picture, as a local file.
package org.devio.takephoto.model;

public class TImage {
    private final String originalPath;
    private String compressPath;

    public TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    /** The picture's file: the cropped capture or a copy of the picked picture. */
    public String getOriginalPath() {
        return originalPath;
    }

    /** The file CompressImageImpl wrote, or null before compression. */
    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
