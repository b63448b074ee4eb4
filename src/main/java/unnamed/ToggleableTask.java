/*
 * Abstract runnable task with an enabled flag that starts true.
 */
package unnamed;

public abstract class ToggleableTask {
    public boolean enabled;

    {
	this.enabled = true;
    }

    public abstract void run();
}
