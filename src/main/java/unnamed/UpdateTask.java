package unnamed;

/**
 * Abstract base class for update tasks.
 */
public abstract class UpdateTask {
	/**
	 * Called when this task is attached.
	 */
	public abstract void onAttach();

	/**
	 * Performs one update of this task.
	 */
	public abstract void onUpdate();
}
