package unnamed;

/**
 * Extends PerspectiveCamera to support particle effects.
 * 
 * This camera class manages a collection of effects that share the camera's
 * matrix.
 */
public final class ControlledCamera extends PerspectiveCamera {
	/** Collection of particle effects associated with this camera */
	private ObjectList controllers;

	/**
	 * Initializes the camera with the specified frustum parameters and creates an
	 * empty particle list.
	 * 
	 * @param aspect      See PerspectiveCamera.setFrustum
	 * @param fovy        See PerspectiveCamera.setFrustum
	 * @param nearPlane   Near clipping plane distance
	 * @param farPlane    Far clipping plane distance
	 */
	public final void setFrustum(float aspect, float fovy, float nearPlane, float farPlane) {
		// Each call builds a new empty list, so controllers added before a later setFrustum are
		// dropped without their release being called.
		super.setFrustum(aspect, fovy, nearPlane, farPlane);
		controllers = new ObjectList();
	}

	/**
	 * Releases all particle effects and clears the particle list.
	 */
	public final void release() {
		int count = controllers.size;
		for (int index = 0; index < count; index++) {
			CameraTask controller = (CameraTask) controllers.get(index);
			controller.release();
		}
		controllers.clear();
		// After release the list is null, so updateTransform, addController and clearControllers
		// throw NullPointerException until setFrustum runs again.
		controllers = null;
		super.release();
	}

	/**
	 * Updates the camera's transformation and all associated particle effects.
	 */
	public final void updateTransform() {
		// Update all particle effects
		int count = controllers.size;
		// Controllers run every frame before the camera's own transform update.
		for (int index = 0; index < count; index++) {
			CameraTask controller = (CameraTask) controllers.get(index);
			controller.onUpdate();
		}
		super.updateTransform();
	}

	/**
	 * Adds a particle effect to this camera's collection.
	 * 
	 * @param controller The particle effect to add
	 */
	public final void addController(CameraTask controller) {
		controllers.add(controller);
		// The controller gets the camera's matrix object itself, not a copy of it.
		controller.cameraMatrix = this.matrix; // Share the camera's transform matrix
	}

	/**
	 * Removes all particle effects from this camera's collection.
	 */
	public final void clearControllers() {
		// Unlike release, this drops the controllers without calling their release.
		controllers.clear();
	}
}
