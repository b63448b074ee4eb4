package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;

/**
 * Singleton wrapper around javax.microedition.m3g.Graphics3D that
 * owns the render background and provides a render(Graphics, GameWorld)
 * entry point.
 */
public final class Renderer {
    private static Renderer instance = null;

    private static int flags;
    private static boolean depth;

    static {
	Renderer.flags = 14;
	Renderer.depth = true;
    }

    private Graphics3D graphics3D;
    private boolean targetBound;
    public ClearBackground background;

    static {
	new Matrix4();
    }

    public static Renderer getInstance() {
	if(Renderer.instance == null) Renderer.instance = new Renderer();
	return Renderer.instance;
    }

    private Renderer() {
	this.targetBound = false;
	this.background = new ClearBackground();
	this.background.setColorClearEnable(true);
	this.graphics3D = Graphics3D.getInstance();
    }

    /**
     * After this graphics3D is null, so render must not be called again on this instance.
     */
    public final void dispose() {
	this.graphics3D.setCamera(null, null);
	this.graphics3D.resetLights();
	this.graphics3D = null;
    }

    /**
     * Binds the supplied Graphics unless a target is already bound,
     * clears to the background, renders the scene and releases the
     * target again. Errors while rendering are ignored.
     */
    public final void render(final Graphics graphics, final GameWorld scene) {
        // targetBound is never set to true in this class, so every call binds the Graphics and the
        // finally block releases it again.
        if(!this.targetBound) {
            this.graphics3D.bindTarget(graphics, depth, flags);
        }
        try {
            this.graphics3D.clear(this.background);
            // The world gets the bound Graphics3D before it is drawn.
            scene.render(this.graphics3D);
            this.graphics3D.render(scene);
        } catch (Exception e) {
		} finally {
			// Releasing in finally frees the target even when clear or either render call throws,
			// so the next render can bind again.
			this.graphics3D.releaseTarget();
        }
    }

    public final void setBackground(final int color) {
	this.background.setColor(color);
    }
}
