// Stand-in for the JSR-184 (M3G) API: it keeps the values the game reads back and draws nothing.
package javax.microedition.m3g;

public class World extends Group {
    private Background background;
    private Camera activeCamera;

    public void setBackground(Background background) {
        this.background = background;
    }

    public Background getBackground() {
        return background;
    }

    /**
     * Null is accepted here. M3G throws on a null camera.
     */
    public void setActiveCamera(Camera camera) {
        activeCamera = camera;
    }
}
