package unnamed;

// Behavior that places its object at a random offset and lets it drift
// with a decaying velocity. It deactivates after a short time unless
// inverted is set.
public final class DustParticle extends Particle {

    private Vector3 drift; // movement vector applied each frame
    private long expireTime; // timestamp after which the behavior deactivates
    public Car car;
    public static boolean inverted; // if true, objects are placed 30 units lower and never time out

    public DustParticle(Object car2) {
        drift = new Vector3();
        car = (Car) car2;
    }

    // Applies drift each frame with decay (scale by 0.9) and deactivates once the time is up.
    public final void update() {
        // Drift decays geometrically: after 10 frames it is 0.9^10, about 0.35 of its start value.
        drift.scale(0.9F);
        translate(drift.x, drift.y, drift.z);
        if (!inverted && System.currentTimeMillis() > expireTime) {
            setActive(false);
        }
    }

    // Below a car speed of 15 only clears the timer. Otherwise picks a position on the left,
    // right or far edge, a random drift and a lifetime of 750-1000 ms.
    public final void onActivate() {
        if (car.getSpeed() < 15.0F) {
            // An expire time of 0 makes the next update deactivate the particle at once, unless
            // inverted is set.
            expireTime = 0L;
            return;
        }
        expireTime = System.currentTimeMillis() + 750L + GameCore.random.nextInt(250);
        // r is 0 to 29: 0-4 gives the left edge (1 in 6), 5-9 the right edge (1 in 6), 10-29 the
        // far edge at z 30 (2 in 3).
        int r = GameCore.random.nextInt(30);
        float targetX;
        float targetZ;
        if (r < 5) {
            targetX = -12.0F; targetZ = -15.0F + GameCore.random.nextFloat() * 30.0F;
        } else if (r < 10) {
            targetX = 12.0F; targetZ = -15.0F + GameCore.random.nextFloat() * 30.0F;
        } else {
            targetX = -12.0F + GameCore.random.nextFloat() * 24.0F; targetZ = 30.0F;
        }
        // X and z drift lie in [-1.5, 1.5); y drift is always 0.
        drift.set(-1.5F + GameCore.random.nextFloat() * 3.0F, 0.0F,
            -1.5F + GameCore.random.nextFloat() * 3.0F);
        if (inverted) {
            setPosition(targetX, -30.0F, targetZ);
        } else {
            setPosition(targetX, 0.0F, targetZ);
        }
    }
}
