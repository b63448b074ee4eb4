// Stand-in for the JSR-184 (M3G) API: it keeps the values the game reads back and draws nothing.
package javax.microedition.m3g;

public class Image2D extends Object3D {
    private final int format;
    private Object image;
    private int width, height;

    /** image is a MIDP Image. */
    public Image2D(int format, Object image) {
        // Width and height stay 0 here. M3G takes them from the image.
        this.format = format;
        this.image = image;
    }

    public Image2D(int format, int width, int height) {
        this.format = format;
        this.width = width;
        this.height = height;
    }
}
