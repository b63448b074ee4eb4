package unnamed;

public abstract class FloatStateBase extends UpdateTask {

	public float[] values;
}
