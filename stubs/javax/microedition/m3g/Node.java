// Stand-in for the JSR-184 (M3G) API: it keeps the values the game reads back and draws nothing.
package javax.microedition.m3g;

public abstract class Node extends Transformable {
    Node parent;
    private boolean renderingEnabled = true;
    private int scope = -1;
    private Node zReference, yReference;
    private int zTarget = 144, yTarget = 144;

    void copied() {
        super.copied();
        parent = null;
    }

    public Node getParent() {
        return parent;
    }

    public void setRenderingEnable(boolean enable) {
        renderingEnabled = enable;
    }

    public boolean isRenderingEnabled() {
        return renderingEnabled;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    /**
     * There are no checks here. M3G throws on invalid targets or a self reference.
     */
    public void setAlignment(Node zReference, int zTarget, Node yReference, int yTarget) {
        this.zReference = zReference;
        this.zTarget = zTarget;
        this.yReference = yReference;
        this.yTarget = yTarget;
    }

    /** Alignment only turns what is drawn, and the stand-in draws nothing. */
    public void align(Node reference) {
    }
}
