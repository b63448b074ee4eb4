package unnamed;

// Behavior that, after a start delay, moves its object outward in a straight
// line with growing velocity and deactivates it when it leaves the ±110 area
// or its lifetime is over.
public final class SpeedLineParticle extends Particle {

    private Vector3 currentPosition; // position as of the last update
    private Vector3 velocity; // current movement vector
    private long expireTime; // timestamp after which the object deactivates
    private long moveStartTime; // timestamp before which the object does not move
    private Car car;

    // Creates a bounce behavior with the given parent object.
    public SpeedLineParticle(Object car2) {
        car = (Car) car2;
        velocity = new Vector3();
    }

    // Moves the object by the velocity scaled by the car's speed scale and speeds it up by 1%.
    // If the object exits the ±110 area or its lifetime expires, it is deactivated.
    public final void update() {
        // Until the start delay passes, neither the bounds nor the lifetime are checked.
        if (AppConfig.currentTime < moveStartTime) {
            return;
        }
        currentPosition = position;
        translate(velocity.x * car.speedRatio(), velocity.y * car.speedRatio(), 0.0F);
        // Velocity grows 1% per update. After 100 updates it is about 2.7 times the starting
        // speed.
        velocity.scale(1.01F);
        if (currentPosition.x > 110.0F || currentPosition.x < -110.0F ||
            currentPosition.y > 110.0F || currentPosition.y < -110.0F ||
            AppConfig.currentTime > expireTime) {
            setActive(false);
        }
    }

    // Picks a random start position within ±110, a start delay of 2-3 seconds and a
    // lifetime of 12 seconds after that; the velocity points away from the centre.
    public final void onActivate() {
        float sx = -110.0F + GameCore.random.nextFloat() * 220.0F;
        float sy = -110.0F + GameCore.random.nextFloat() * 220.0F;
        // nextInt(1000) gives 0 to 999, so movement starts 2000 to 2999 ms after activation.
        moveStartTime = AppConfig.currentTime + 2000L + GameCore.random.nextInt(1000);
        // The object deactivates 14 to 15 s after activation at the latest.
        expireTime = moveStartTime + 12000L;
        // Size lies between 2 and 8.
        setSize(2.0F + GameCore.random.nextFloat() * 6.0F);
        // Velocity is 3% of the start position per update, so it points away from the centre. A
        // start at (100, -50) moves (3, -1.5) per update, and one near (0, 0) barely moves.
        velocity.set(sx * 0.03F, sy * 0.03F, 0.0F);
        setPosition(sx, sy, 0.0F);
    }
}
