package unnamed;

public abstract class Subsystem {
    /** Lifecycle: 0 none, 1 initialising, 2 ready, 5 releasing, 6 loading. */
    public int step;

    /**
     * Only resets the lifecycle to 0. It always returns 0.
     */
    public int dispose() {
        step = 0;
        return 0;
    }
}
