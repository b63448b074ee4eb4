/*
 * Drives a computer-controlled car through a small state machine that runs once per update. State
 * 0 launches at full throttle until the car reaches speed 4. State 1 follows the track by steering
 * at a point a few segments ahead and matching a target speed derived from the lap progress of car
 * 0. State 4 steers around the nearest slower car ahead. attachTo must run before reset or
 * onUpdate, because it allocates the desired and projectedPos vectors that every steering step
 * reuses as scratch space.
 */
package unnamed;

public final class AiDriver extends UpdateTask {

    public Nearest nearest;
    public boolean found = false;
    public float length;
    public int state;
    public int segment;
    public int aimSegment;
    public float baseSpeed;
    public float targetSpeed;
    private float currentSpeed;
    private Vector3 projectedPos;
    public Vector3 desired;
    private float rightX;
    private float rightY;
    private float rightZ;
    private float lateralError;
    public float steering;
    public int pointSetIndex;
    public boolean stopped;
    public Car car;
    // when set, the driver does not accelerate
    private boolean blocked;
    /**
     * Upper bound on how far past the car's segment the aim point may go; with 5000 the bound
     * never applies, because the aim is at most six segments ahead.
     */
    private                int      lookAhead  = 5000;
    private                float    speedCap    = Float.MAX_VALUE;
    private                byte     bendSign    = 0;
    private static final float[] levelScale = new float[]{ .8F, 0.95F, 1.1F, 1.25F };
    /**
     * Indexed by AppConfig.race.difficulty, so difficulty must be 0, 1 or 2; the same holds for
     * progressOffsets.
     */
    private static final float[] distanceScale = new float[]{0.02F, 0.0175F, 0.02F};
    private static final int[] progressOffsets = new int[]{20, 13, 10};


    /**
     * Keeps an existing Nearest instance, so scan results survive a re-attach.
     */
    public final void attachTo(Car aiCar) {
        car = aiCar;
        projectedPos = new Vector3();
        desired = new Vector3();

        if (nearest == null) {
            nearest = new Nearest();
        }
    }

    /**
     * Dereferences car and projectedPos, so it needs attachTo to have run first.
     */
    public final void reset() {
        segment = 1;
        baseSpeed = car.speedLimit;
        targetSpeed = baseSpeed;
        state = 0;
        projectedPos.set(0.0F, 0.0F, 0.0F);
        desired.set(0.0F, 0.0F, 0.0F);
        pointSetIndex = 0;
        stopped = false;
        tickRandom();
    }

    private final void tickRandom() {
        GameCore.random.nextFloat();
    }

    public final void release() {
    }

    /**
     * Example: sign 13 limits the aim point to 3 segments ahead and caps the target speed at 50;
     * unlisted signs remove both limits.
     */
    public final void setBendSign(byte sign) {
        bendSign = sign;
        switch (bendSign) {
            default:
                lookAhead = 5000;
                speedCap = Float.MAX_VALUE;
                break;

            case 16:
            case 17:
                lookAhead = 2;
                speedCap = 40.0F;
                break;

            case 13:
            case 14:
                lookAhead = 3;
                speedCap = 50.0F;
                break;

            case 5:
            case 6:
            case 7:
            case 8:
                lookAhead = 4;
                speedCap = 60.0F;
                break;

        }
    }

    private void applySteering() {

        // Example: at segment 10 with speedRatio 0.7 the aim is 14, and surface kind 5 raises it
        // to 16; with lookAhead 4 it drops to 14, and to 13 below speed 20.
        aimSegment = car.segment + 3;

        if (car.speedRatio() > 0.65F) {
            ++aimSegment;
        }

        if (car.surfaceKind == 5 || car.surfaceKind == 6) {
            aimSegment += 2;
        }

        if (car.segment + lookAhead < aimSegment) {
            aimSegment = car.segment + lookAhead;

            if (car.getSpeed() < 20.0F) {
                --aimSegment;
            }
        }

        // The aim point is taken relative to projectedPos, which updateControls or avoidCandidate
        // must set beforehand.
        desired.set(Engine.sceneModel.wrap(Engine.sceneModel.pointSets[pointSetIndex], aimSegment));
        desired.subtract(projectedPos);
        rightX = car.rightX;
        rightY = car.rightY;
        rightZ = car.rightZ;
        // Dot product with the car's right vector gives the signed sideways distance of the aim
        // point.
        lateralError = desired.x * rightX + desired.y * rightY + desired.z * rightZ;
        // Example: error 10 with steerScale 1 gives 0.5, clamped to 0.15; blending from a previous
        // 0 yields 0.105, which smooths out sudden swings.
        steering = MathUtil.clamp(-0.15F, lateralError * 0.05F * Engine.steerScale, 0.15F);
        car.steering = car.steering * 0.3F + steering * 0.7F;

    }

    private void computeTargetSpeed() {

        // Car 0 is the reference for rubber-banding. Example at difficulty 1: reference progress
        // 100 and own progress 80+13=93 give factor 1+7*0.0175=1.1225.
        int playerProgress = Engine.physics.get(0).lapProgress();
        int myProgress = car.lapProgress() + progressOffsets[AppConfig.race.difficulty];
        float factor = 1.0F + (playerProgress - myProgress) * distanceScale[AppConfig.race.difficulty];
        targetSpeed = Engine.physics.get(0).speedLimit * factor;
        
        // below the leader's rank: the leader's speed limit raised by the catch-up factor
        if(myProgress < playerProgress){
        	targetSpeed = Engine.physics.get(0).speedLimit * factor;
        } else {
        	targetSpeed = Engine.physics.get(0).speedLimit * factor; 
        }

        // The floor returns before the cap is checked, so a car is never asked to go slower than
        // 20.
        if (targetSpeed < 20.0F) {
            targetSpeed = 20.0F;
            return;
        }
        if (targetSpeed > speedCap) {
            targetSpeed = speedCap;
        }
    }


    private void applyThrottle() {
        // A stopped driver holds full throttle against light brake.
        if (stopped) {
            car.brake = 0.1F;
            car.throttle = 1.0F;
            return;
        }

        computeTargetSpeed();
        final float delta;
        // A dead band of 1 around the target: brake when too fast, accelerate when too slow and
        // not blocked, otherwise release the brake and leave the throttle as it was.
        if ((delta = targetSpeed - currentSpeed) < -1.0F) {
            car.throttle = 0.0F;
            car.brake = 1.0F;
            return;
        }
        if (delta > 1.0F && !blocked) {
            car.brake = 0.0F;
            accelerate();
            return;
        }
        car.brake = 0.0F;
    }

    private float lateralGap(Car other) {
        return car.lateralOffset - other.lateralOffset;
    }

    /**
     * length is the car's distance from its segment point on set 0; projectedPos becomes the point
     * that far ahead along the velocity direction, and applySteering aims from there.
     */
    private void updateControls() {

        segment = car.segment;
        desired.set(car.position);
        desired.subtract(Engine.sceneModel.pointSets[0][segment]);
        length = desired.length();
        projectedPos.set(car.velocity);
        projectedPos.normalize();
        projectedPos.scale(length);
        Vector3.add(projectedPos, car.position, projectedPos);
        applySteering();
        if (!blocked) {
            applyThrottle();
        }
    }

    @Override
    public final void onUpdate() {
        // Speed is sampled even while the race phase is 0.
        currentSpeed = car.getSpeed();

        if (AppConfig.racePhase == 0) {
            return;
        }

        switch (state) {
            case 0:
                accelerate();
                if (currentSpeed >= 4.0F) {
                    state = 1;
                }
                break;

            case 1:
                if (scanCandidates()) {
                    state = 4;
                    break;
                }
                updateControls();
                if (currentSpeed < 4.0F) {
                    state = 0;
                }
                break;

            case 4:

                avoidCandidate();
                if (!scanCandidates()) {
                    state = 1;
                }
                break;

        }

        // Every state ends here, so outputs always stay within their ranges.
        car.throttle = MathUtil.clamp(0.0F, car.throttle, 1.0F);
        car.brake = MathUtil.clamp(0.0F, car.brake, 1.0F);
        car.steering = MathUtil.clamp(-1.0F, car.steering, 1.0F);
    }

    private void accelerate() {
        car.throttle = 1.0F;
        car.brake = 0.0F;
    }

    private void clearNearest() {
        nearest.clear();
        found = false;
    }

    /**
     * A car counts only if this car is at least 5 faster, it is 0 to 5 segments ahead (on the same
     * segment only if further along), within 100 sideways and within 50 in the XZ plane, since
     * 2500 is that distance squared.
     */
    private boolean scanCandidates() {
        clearNearest();
        boolean any = false;
        for (int idx = 0; idx < 6; ++idx) {
            if (idx == car.playerIndex) {
                continue;
            }
            Car other = Engine.physics.get(idx);
            if (car.getSpeed() - other.getSpeed() < 5.0F) {
                continue;
            }
            final int segmentsAhead;
            if ((segmentsAhead = car.segmentDelta(other)) < 0 || segmentsAhead > 5) {
                continue;
            }
            if (segmentsAhead == 0 && car.segmentProgress > other.segmentProgress) {
                continue;
            }
            // These shared fields keep the values of the last car checked, not of the nearest one.
            lateralDelta = lateralGap(other);
            if (Math.abs(lateralDelta) > 100.0F) {
                continue;
            }
            distance = Vector3.distanceSquaredXZ(car.position, other.position);
            if (distance < 2500.0F) {
                consider(other, distance, lateralDelta);
                any = true;
            }
        }
        return any;
    }

    /**
     * Keeps the smallest distance; found becomes true even when the candidate is not nearer.
     */
    private void consider(Car candidate, float dist, float lateralDelta) {
        if (dist < nearest.distance) {
            nearest.target = candidate;
            nearest.distance = dist;
            nearest.lateralDelta = lateralDelta;
        }
        found = true;
    }

    private final Vector3 steerOffset = new Vector3();

    private void avoidCandidate() {
        if (!found) {
            return;
        }
        if (nearest.target == null) {
            return;
        }
        Nearest o = nearest;
        boolean allowLeft = true;
        boolean allowRight = true;
        boolean turnRight = false;

        // Passes on the side given by the sign of the lateral gap, unless the target is beyond 250
        // either way, which forces the other side and closes its own.
        if (o.lateralDelta < 0.0F) {
            turnRight = true;
        }
        if (o.target.lateralOffset < -250.0F) {
            turnRight = false;
            allowLeft = false;
        } else if (o.target.lateralOffset > 250.0F) {
            turnRight = true;
            allowRight = false;
        }

        // Some bend signs close one side entirely.
        switch (bendSign) {
            case 1:
            case 5:
            case 13:
            case 16:
                allowLeft = false;
                break;
            case 2:
            case 6:
            case 14:
            case 17:
                allowRight = false;
                break;
        }

        // When both sides are open, turnRight picks one.
        if (allowLeft && allowRight) {
            if (turnRight) {
                allowRight = false;
            } else {
                allowLeft = false;
            }
        }
        // The pass point lies 5 units from the target along the perpendicular (z, y, -x) of its
        // segment normal.
        if (allowRight) {
            steerOffset.set(o.target.position);
            Vector3 normal = Engine.sceneModel.normals[o.target.segment];
            tmpVector.set(normal.z, normal.y, -normal.x);
            steerOffset.add(tmpVector.x * 5.0F, tmpVector.y * 5.0F, tmpVector.z * 5.0F);
        } else if (allowLeft) {
            steerOffset.set(o.target.position);
            Vector3 normal = Engine.sceneModel.normals[o.target.segment];
            tmpVector.set(normal.z, normal.y, -normal.x);
            steerOffset.subtract(tmpVector.x * 5.0F, tmpVector.y * 5.0F, tmpVector.z * 5.0F);
        } else {
            // With both sides closed, normal line following takes over.
            applySteering();
            return;
        }

        desired.set(car.position);
        desired.subtract(steerOffset);
        length = desired.length();
        projectedPos.set(car.velocity);
        projectedPos.normalize();
        projectedPos.scale(length);
        projectedPos.add(car.position);
        steerOffset.subtract(projectedPos);
        rightX = car.rightX;
        rightY = car.rightY;
        rightZ = car.rightZ;
        lateralError = steerOffset.x * rightX + steerOffset.y * rightY + steerOffset.z * rightZ;
        // Gain 0.15 is three times the line-following gain, so avoidance steers harder.
        steering = MathUtil.clamp(-0.15F, lateralError * 0.15F * Engine.steerScale, 0.15F);
        car.steering = car.steering * 0.3F + steering * 0.7F;
    }

    /**
     * Static, so all drivers share this scratch vector.
     */
    private static Vector3 tmpVector = new Vector3();
    public float lateralDelta;
    public float distance;

    /**
     * Holds the closest candidate; clear sets distance to the maximum so that the first consider
     * always replaces it.
     */
    public static final class Nearest {

        public Car target;
        public float distance;
        public float lateralDelta;

        {
            clear();
        }

        public final void clear() {
            target = null;
            distance = Float.MAX_VALUE;
            lateralDelta = -1.0F;
        }

    }


}
