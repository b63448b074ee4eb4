// Stand-in for the JSR-184 (M3G) API: it keeps the values the game reads back and draws nothing.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

/** Renders nothing; clearing fills the bound Graphics with the background colour. */
public class Graphics3D {
    private static Graphics3D instance;
    private Graphics target;
    private Camera camera;
    private Transform cameraTransform;

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target, boolean depthBuffer, int hints) {
        this.target = (Graphics) target;
    }

    public void releaseTarget() {
        target = null;
    }

    /** A null background clears to black. */
    public void clear(Background background) {
        if (background == null || background.isColorClearEnabled()) {
            target.setColor(background == null ? 0 : background.getColor() & 0xFFFFFF);
            target.fillRect(target.getClipX(), target.getClipY(), target.getClipWidth(), target.getClipHeight());
        }
    }

    public void render(World world) {
        clear(world.getBackground());
    }

    public void render(Node node, Transform transform) {
    }

    public void setCamera(Camera camera, Transform transform) {
        this.camera = camera;
        cameraTransform = transform == null ? null : new Transform(transform);
    }

    /** No light is ever added, so there is none to drop. */
    public void resetLights() {
    }
}
