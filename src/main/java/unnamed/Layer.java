package unnamed;

// A rendering scope given to the meshes of a scene node (SceneNode.applyState, property 1).
public final class Layer {
	/**
	 * No range is checked here, so the value is stored as given.
	 */
	public int scope;
}
