package unnamed;

import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;

// Owns the scene, the camera and its transform, and renders
// the attached node's group with Graphics3D.
public final class SkyRenderer implements Drawable {

    public AppearanceHolder appearance; // holds the group that receives the compositing mode
    public SceneNode node; // the attached scene node
    public PerspectiveCamera camera; // the view camera
    public static Transform cameraTransform;
    private static float offsetY = -0.1F; // vertical offset added to the camera transform

    // Sets up the compositing mode and camera perspective.
    public SkyRenderer(float fovy, float aspect, float zNear, float zFar) {
        appearance = new AppearanceHolder();
        CompositingMode blend = new CompositingMode();
        // Depth test off so the sky group draws whatever the depth buffer already holds.
        blend.setDepthTestEnable(false);
        blend.setDepthWriteEnable(true);
        blend.setAlphaWriteEnable(true);
        appearance.appearance.setCompositingMode(blend);
        camera = new PerspectiveCamera();
        camera.setPerspective(fovy, aspect, zNear, zFar);
        // The transform is static: each new SkyRenderer replaces the one every instance renders
        // with.
        cameraTransform = new Transform();
    }

    // Allows external code to adjust the camera Y offset.
    public static void setOffsetY(float val) {
        offsetY = val;
    }

    // Attaches a scene node and lets it add itself to the scene.
    public final void setNode(SceneNode node) {
        this.node = node;
        if (this.node != null) {
            this.node.setAppearance(appearance);
        }
    }

    // Delegates scene update to the AppearanceHolder object.
    public final void loadAppearance(long id, int kind) {
        appearance.load(id, kind);
    }

    // Clears the scene.
    public final void reset() {
        appearance.clearTexture();
    }

    // Copies the camera matrix into the camera transform, shifted by offsetY,
    // when the matrix's last element is 1.
    public final void update() {
        // Only a matrix whose last element is exactly 1 is taken. Any other value leaves the
        // transform from the last accepted matrix in use.
        if (PerspectiveCamera.sharedMatrix[15] != 1.0F) {
            return;
        }
        float[] m = PerspectiveCamera.sharedMatrix;
        cameraTransform.set(m);
        // Post-translation applies the shift in the matrix's own frame, after it. The default is
        // -0.1 along its y axis.
        cameraTransform.postTranslate(0.0F, offsetY, 0.0F);
        camera.setTransform(cameraTransform);
    }

    // Returns the root group of the attached scene node.
    private Group rootGroup() {
        // Needs a node from setNode. With none, render throws NullPointerException.
        return node.getGroup();
    }

    // Renders the scene to the Graphics3D context.
    public final void render(Graphics3D graphics) {
        // The static transform is used whether or not update accepted a new matrix this frame.
        graphics.setCamera(camera, cameraTransform);
        graphics.render(rootGroup(), null);
    }
}
