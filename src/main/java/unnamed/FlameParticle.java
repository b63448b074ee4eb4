package unnamed;

public final class FlameParticle extends Particle {
	private Vector3 velocity = new Vector3();
	private long expireTime;
	public Car car;

	public FlameParticle(Object car) {
		this.car = (Car) car;
	}

	public final void update() {
		velocity.scale(0.9f);
		translate(velocity.x * Engine.wobbleScale, velocity.y * Engine.wobbleScale, velocity.z * Engine.wobbleScale);
		if (System.currentTimeMillis() > expireTime) {
			setActive(false);
		}
	}

	/**
	 * Picks a new random wobble target and restarts the timer; does nothing but reset the timer
	 * when the car is nearly stopped.
	 */
	public final void onActivate() {
		if (car.getSpeed() < 0.5f) {
			expireTime = 0L;
			return;
		}
		expireTime = System.currentTimeMillis() + 250L + GameCore.random.nextInt(100);

		float startX = -4.5f;
		startX += GameCore.random.nextFloat();
		if (car.toggle) {
			startX += 10.0f;
		}

		velocity.set((-0.5f + GameCore.random.nextFloat()) * 12.0f, (4.0f + GameCore.random.nextFloat()) * 12.0f,
				(-0.5f + GameCore.random.nextFloat()) * 12.0f);
		setPosition(startX, 0.0f, 30.0f);
	}
}
