package unnamed;

/**
 * Base class for particle system elements.
 * 
 * It handles basic particle properties like position, size, and activity
 * state.
 */
public abstract class Particle {
	/** Indicates whether this particle is currently active */
	public boolean active;

	/** The current position of the particle in world space */
	public Vector3 position = new Vector3();

	/** Reference to the spawner that created this particle */
	public SpawnerBase spawner;

	/** The index of this particle in the spawner */
	private int index = -1;

	/** Half the size of the particle */
	private float halfSize;

	public Particle() {
		new Vector3(1.0F, 1.0F, 1.0F);
		halfSize = 0.0F;
	}

	/**
	 * Initializes the particle with a reference to its spawner.
	 * 
	 * @param spawner The spawner that created this particle
	 * @param index   The index of this particle in the spawner
	 * @throws RuntimeException If this method is called more than once on the same
	 *                          particle
	 */
	public final void init(SpawnerBase spawner, int index) {
		// Ensure this method is only called once per particle
		if (this.spawner != null || this.index != -1) {
			// An index of -1 with a null spawner marks a particle that has not been initialized. A
			// second call throws even with the same arguments.
			throw new RuntimeException("initParticle called more than once!");
		}
		this.spawner = spawner;
		this.index = index;
	}

	/**
	 * Updates the particle.
	 */
	public abstract void update();

	/**
	 * Sets the particle's position in world space.
	 * 
	 * @param x The X coordinate
	 * @param y The Y coordinate
	 * @param z The Z coordinate
	 */
	public final void setPosition(float x, float y, float z) {
		position.set(x, y, z);
		// Requires init first. The current halfSize is sent, so call setSize before moving the
		// particle.
		spawner.placeQuad(index, position, halfSize);
	}

	/**
	 * Adds the given amounts to the particle's position.
	 * 
	 * @param x The X amount
	 * @param y The Y amount
	 * @param z The Z amount
	 */
	public final void translate(float x, float y, float z) {
		position.add(x, y, z);
		spawner.placeQuad(index, position, halfSize);
	}

	/**
	 * Sets the size of the particle; it is passed to the spawner on the next
	 * position change.
	 * 
	 * @param size The new diameter of the particle
	 */
	public final void setSize(float size) {
		// The half size only reaches the spawner when setPosition or translate is next called. A
		// size of 3 gives 1.5.
		halfSize = size / 2;
	}

	/**
	 * Sets whether this particle is active.
	 * 
	 * When a particle is deactivated, it's automatically removed from its spawner.
	 * 
	 * @param active true to activate the particle, false to deactivate it
	 */
	public final void setActive(boolean active) {
		// active is stored before onActivate, so the hook already sees true.
		this.active = active;

		// Activation does not call placeQuad; the quad is placed only by setPosition or translate.
		if (this.active) {
			// Notify the particle that it has been activated
			onActivate();
			return;
		}
		// Remove the particle from its spawner when deactivated
		spawner.hideQuad(index);
	}

	/**
	 * Called when the particle is activated.
	 * 
	 * Subclasses can override this method to perform any initialization when the
	 * particle becomes active.
	 */
	public void onActivate() {
	}
}
