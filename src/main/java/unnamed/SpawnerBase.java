/*
 * A fixed particle pool that, while active, starts one idle particle at a time after a randomized
 * delay and then updates every active particle. createParticles must fill the pool before
 * setActive or update is called, and cursor rotates spawning through the slots.
 */
package unnamed;

public abstract class SpawnerBase {
	public boolean active = false;
	/**
	 * Particle pool.
	 */
	public Particle[] particles;
	public int count;
	public long spawnInterval;
	public long intervalJitter;
	public AppearanceHolder appearance;
	/**
	 * Time of the most recent particle spawn.
	 */
	private long lastSpawn;
	/**
	 * Minimum wait time before next spawn.
	 */
	private long nextDelay;
	/**
	 * Index of the particle to reset next.
	 */
	private int cursor;

	public SpawnerBase(int count, AppearanceHolder appearance, long spawnInterval, long intervalJitter) {
		this.spawnInterval = spawnInterval;
		this.intervalJitter = intervalJitter;
		cursor = 0;
		this.count = count;
		particles = new Particle[this.count];
		this.appearance = appearance;
	}

	public abstract SceneNode getNode();

	public final void createParticles(int type, ParticleFactory factory, Object car) {
		for (int i = 0; i < count; i++) {
			particles[i] = factory.create(type, car);
			particles[i].init(this, i);
		}
	}

	public abstract void hideQuad(int index);

	public abstract void placeQuad(int index, Vector3 position, float halfSize);

	public final void setActive(boolean v) {
		for (int i = 0; i < count; i++) {
			particles[i].setActive(v);
		}
	}

	public void update(float frameTime) {
		spawnDue();
		updateChildren(frameTime);
	}

	/**
	 * Fire a particle in the next available slot.
	 */
	public final void spawnDue() {
		long now;
		if (active && (now = System.currentTimeMillis()) - lastSpawn > nextDelay) {
			boolean spawned = false;

			// The search runs from cursor to the end, then wraps from 0. When every particle is
			// active, cursor resets to 0 and lastSpawn is unchanged, so the next call tries again
			// at once.
			for (int i = cursor; i < count; i++) {
				if (!particles[i].active) {
					spawned = true;
					activate(i, now);
					break;
				}
			}
			if (!spawned) {
				for (int i = 0; i < cursor; i++) {
					if (!particles[i].active) {
						activate(i, now);
						spawned = true;
						break;
					}
				}
				if (!spawned) {
					cursor = 0;
				}
			}
		}
	}

	/**
	 * Update all enabled particles in the effect.
	 */
	public final void updateChildren(float frameTime) {
		for (int i = 0; i < count; i++) {
			if (particles[i].active) {
				particles[i].update();
			}
		}
	}

	private void activate(int i, long now) {
		particles[i].setActive(true);
		// cursor may equal count, in which case the next search goes straight to the wrap-around
		// loop.
		cursor = i + 1;
		lastSpawn = now;
		// The delay is spawnInterval plus jitter scaled into [-1, 1). For example, spawnInterval
		// 100, jitter 20 and nextFloat 0.75 give 100 + 10 = 110 ms.
		nextDelay = (long) (intervalJitter * (GameCore.random.nextFloat() * 2.0f - 1.0f)) + spawnInterval;
	}
}
