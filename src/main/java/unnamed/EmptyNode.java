package unnamed;

/**
 * A scene node that adds nothing to SceneNode.
 */
public final class EmptyNode extends SceneNode {
}
