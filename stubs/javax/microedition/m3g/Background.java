// Stand-in for the JSR-184 (M3G) API: it keeps the values the game reads back and draws nothing.
package javax.microedition.m3g;

public class Background extends Object3D {
    private int color;
    private boolean colorClear = true;

    public void setColor(int argb) {
        color = argb;
    }

    public int getColor() {
        return color;
    }

    public void setColorClearEnable(boolean enable) {
        colorClear = enable;
    }

    public boolean isColorClearEnabled() {
        return colorClear;
    }
}
