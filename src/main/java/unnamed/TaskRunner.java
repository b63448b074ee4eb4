package unnamed;

/**
 * A pool of update tasks for managing particle effects.
 * 
 * This class extends Subsystem and provides functionality for adding, updating,
 * and releasing particle update tasks.
 */
public final class TaskRunner extends Subsystem {
	/** Collection of update tasks for particle effects */
	private ObjectList tasks;
	
	/**
	 * Initializes the particle pool with specified parameters.
	 * 
	 * @param capacity Initial capacity of the particle pool
	 * @param growth Second list parameter
	 * @return 0 on success
	 */
	public final int init(int capacity, int growth) {
		// If creating the list throws, step stays 1 and never reaches 2.
		super.step = 1;
		tasks = new ObjectList(capacity, growth);
		super.step = 2;
		return 0;
	}

	/**
	 * Releases all particle resources and clears the pool.
	 * 
	 * @return 0 on success
	 */
	public final int release() {
		// Step 5 is set while the list is cleared. Afterwards the list is null, so update and add
		// need init again.
		step = 5;
		tasks.clear();
		tasks = null;
		step = 0;
		return 0;
	}

	/**
	 * Updates all active particle effects in the pool.
	 * 
	 * @return 0 on success
	 */
	public final int update() {
		// Update all active particle effects
		int count = tasks.size;
		// Size is read once. Tasks added by a running task wait for the next update.
		for (int index = 0; index < count; index++) {
			ToggleableTask task = (ToggleableTask) tasks.get(index);
			// Null entries and disabled tasks are skipped but stay in the list.
			if (task != null && task.enabled) {
				task.run();
			}
		}
		return 0;
	}

	/**
	 * Adds a new particle update task to the pool.
	 * 
	 * @param task The update task to add
	 * @return 0 on success
	 */
	public final int add(ToggleableTask task) {
		// No duplicate check: a task added twice runs twice per update.
		tasks.add(task);
		return 0;
	}
}
