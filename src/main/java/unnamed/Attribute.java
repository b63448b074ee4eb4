package unnamed;

/**
 * A track attribute read from the track data (ObjectTable); the cars hand the
 * active ones of each segment they enter to their MessageListeners.
 */
public abstract class Attribute {
	public boolean active = true;

	public abstract int getType();

	/** Bytes this attribute takes in the track data. */
	public abstract int getLength();
}
