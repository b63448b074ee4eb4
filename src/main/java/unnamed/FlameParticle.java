package unnamed;

public final class FlameParticle extends Particle {
	private Vector3 target = new Vector3();
	private long nextTime;
	public Car car;

	public FlameParticle(Object car) {
		this.car = (Car) car;
	}

	public final void update() {
		target.scale(0.9f);
		translate(target.x * Engine.wobbleScale, target.y * Engine.wobbleScale, target.z * Engine.wobbleScale);
		if (System.currentTimeMillis() > nextTime) {
			setActive(false);
		}
	}

	/**
	 * Picks a new random wobble target and restarts the timer; does nothing but reset the timer
	 * when the car is nearly stopped.
	 */
	public final void onActivate() {
		if (car.getSpeed() < 0.5f) {
			nextTime = 0L;
			return;
		}
		nextTime = System.currentTimeMillis() + 250L + GameCore.random.nextInt(100);

		float pitch = -4.5f;
		pitch += GameCore.random.nextFloat();
		if (car.toggle) {
			pitch += 10.0f;
		}

		target.set((-0.5f + GameCore.random.nextFloat()) * 12.0f, (4.0f + GameCore.random.nextFloat()) * 12.0f,
				(-0.5f + GameCore.random.nextFloat()) * 12.0f);
		setPosition(pitch, 0.0f, 30.0f);
	}
}
