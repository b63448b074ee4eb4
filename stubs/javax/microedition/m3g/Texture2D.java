// Stand-in for the JSR-184 (M3G) API: it keeps the values the game reads back and draws nothing.
package javax.microedition.m3g;

public class Texture2D extends Transformable {
    private Image2D image;
    private int blending = 228, levelFilter = 208, imageFilter = 210;

    public Texture2D(Image2D image) {
        this.image = image;
    }

    public void setBlending(int function) {
        blending = function;
    }

    public void setFiltering(int levelFilter, int imageFilter) {
        this.levelFilter = levelFilter;
        this.imageFilter = imageFilter;
    }
}
