package unnamed;

/**
 * A specialized update task that attaches a screen to a vehicle's transform.
 * 
 * This class is responsible for updating a screen's position and rotation to
 * match its associated vehicle's current transform. It maintains a reference to
 * both the screen and the vehicle's driver to perform this synchronization.
 */
public final class AttachmentTask extends UpdateTask {
	/** The screen to be attached to the vehicle's transform */
	public CarView view;

	/**
	 * Does nothing; no initialization is needed.
	 */
	public final void release() {
	}

	/**
	 * Updates the screen's position and rotation to match the vehicle's current
	 * transform.
	 * 
	 * This method:
	 * 1. Checks if the task is enabled 2. Retrieves the vehicle driver 3. Gets the
	 * vehicle's transform matrix 4. Applies the matrix to the screen 5. Sets the
	 * screen's driver reference
	 */
	public final void onUpdate() {
		// A disabled task leaves the screen with the matrix and car from its last enabled update.
		// When enabled, the car's matrix is set on the view before view.update receives the car;
		// keep that order if update reads the view's matrix.
		if (!enabled) {
			return;
		}

		// Get the vehicle driver using the ID from the screen
		driver = Engine.physics.get(view.index);
		// Get the vehicle's transform matrix
		transform = driver.matrix;
		// Apply the transform to the screen
		view.setMatrix(transform);
		// Set the driver reference in the screen
		view.update(driver);
	}

	/** True if this task is currently enabled and should be updated */
	public boolean enabled = true;
	/** Reference to the vehicle's transform matrix */
	private Matrix4 transform;
	/** Reference to the vehicle's driver that controls this screen */
	private Car driver;
}
