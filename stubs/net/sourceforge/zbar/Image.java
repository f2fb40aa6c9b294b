/*
 * Stand-in for ZBar's Java binding (net.sourceforge.zbar), whose decoder is native code that is not
 * served here. Only the members the app calls; the decoding is handed on to zxing core.
 */
package net.sourceforge.zbar;

/**
 * A frame to scan. Only greyscale formats are read ("Y800", "GREY"): the first width * height
 * bytes are the luminance plane, as in a camera's NV21 preview frame.
 */
public class Image {
    private final int width;
    private final int height;
    private final String format;
    private byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    String getFormat() {
        return format;
    }

    byte[] getData() {
        return data;
    }
}
