package unnamed;

/**
 * Abstract base class for update tasks.
 */
public abstract class UpdateTask {
	/**
	 * Called when this task is released.
	 */
	public abstract void release();

	/**
	 * Performs one update of this task.
	 */
	public abstract void onUpdate();
}
