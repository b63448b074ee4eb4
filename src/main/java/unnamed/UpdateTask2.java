package unnamed;

public abstract class UpdateTask2 {
    public boolean enabled;

    {
	this.enabled = true;
    }

    public abstract void run();
}
