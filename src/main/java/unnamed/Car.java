/*
 * Simulates one car on a closed track made of numbered segments, each with a center point, a
 * normal and a pair of edge points on each side. step runs applyPhysics to turn throttle, brake
 * and steering into speed, velocity and a new Matrix4. advance then runs in a loop that moves the
 * segment index forward, pulls player 0 back when it crosses a segment backwards, and pushes the
 * car off either track edge, until updateOrientation places it on the track surface. The matrix
 * holds the pose: position, the cached right and forward axes and collisionBox are all copied out
 * of it. init must run before configure, because configure reads playerIndex. wheelPoints,
 * wheelHit, probe, trackPoint, wrongWayCount and slideTicks are static, so all cars share them.
 */
package unnamed;

public final class Car implements MessageListener {
	/**
	 * While false, step returns at once and the car keeps its pose.
	 */
	public boolean enabled = true;
	/** Whether the next pass over the start line counts as a completed lap. */
	public boolean lapPending = true;
	/** Render transform of the car. */
	public OrientedBox collisionBox;
	/** Physical and render rotation. */
	public Matrix4 matrix;
	/** Scratch buffer used when rotating the matrix. */
	private float[] matrixBuf;
	/**
	 * Copy of the matrix translation (m30..m32); syncPosition and setPosition keep the two equal.
	 */
	public Vector3 position;
	/**
	 * Set by advance: the next segment's B-minus-A edge vector dotted with the offset from the
	 * current center point, clamped to ±350.
	 */
	public float lateralOffset;
	/**
	 * Set by advance as limit minus the distance before the center point, clamped to [0, limit].
	 * With limit 22 and distance 5 it is 17.
	 */
	public float segmentProgress;
	/**
	 * The new velocity is (1 - traction) of the damped velocity plus the force vector.
	 */
	public Vector3 velocity;
	private Vector3 dampedVelocity;
	public float forceX;
	public float forceY;
	public float forceZ;
	/**
	 * Velocity from the tick before; averaged with the new velocity when position is integrated.
	 */
	private Vector3 previousVelocity;
	/**
	 * Scalar speed along the forward axis. It never goes below zero, and it is pulled down to
	 * velocityMagnitude when it runs more than 2 above it.
	 */
	public float speed;
	/**
	 * Dot of the reversed force direction with the segment normal. After an edge hit, speed is
	 * scaled by its absolute value: driving along the normal keeps full speed, and a heading 60
	 * degrees off it keeps half.
	 */
	public float alignment;
	/**
	 * Reciprocal of the model's preset top speed, so speedRatio maps speed into 0..1.
	 */
	private float invSpeedScale;
	public float velocityMagnitude;
	/**
	 * Index into sceneModel.points and normals; its edge points sit at 2*segment and 2*segment+1.
	 */
	public int segment;
	/**
	 * Copied by cacheAxes: right from m00..m02 and forward from m20..m22.
	 */
	public float rightX;
	public float rightY;
	public float rightZ;
	public float forwardX;
	public float forwardY;
	public float forwardZ;
	/**
	 * Segment before the current one, with wrap-around; advance restores it when player 0 crosses
	 * a segment backwards.
	 */
	public int prevSegment;
	/**
	 * Above this, speed is cut by 5% each tick. configure sets it to 1000 for cars other than
	 * player 0.
	 */
	public float speedLimit;
	/**
	 * Static and shared by every car; init and reset of any car set it to zero. Counts player 0's
	 * backward crossings, less one for each forward crossing.
	 */
	public static int wrongWayCount = 0;
	public int pointIndex;
	/**
	 * Placeholders until loadSegment replaces them with references into sceneModel.edgePoints,
	 * which must then not be modified through these fields.
	 */
	private Vector3 segStartA;
	private Vector3 segStartB;
	private Vector3 segEndA;
	private Vector3 segEndB;
	/**
	 * Last segment whose attributes were dispatched; -1 forces a dispatch at the next orientation
	 * update.
	 */
	private int dispatchedSegment;
	/** Normalized reverse of the driving force. */
	private Vector3 reverseHeading = new Vector3();
	private float dragCoef;
	private float rollingCoef;
	private float engineCoef;
	private float gripCoef;
	/**
	 * Temporaries for advance; each is set before use, so no value carries between calls.
	 */
	private Vector3 scratchA = new Vector3();
	private Vector3 scratchB = new Vector3();
	private Vector3 scratchC = new Vector3();
	/**
	 * Probe offsets from the track point in updateOrientation; scaled by 1.2 for the collision box
	 * half extents.
	 */
	private float halfLength;
	private float halfWidth;
	private float wheelBase;
	/**
	 * Hit points of the front, rear, right and left probes. Because these are static, all cars
	 * overwrite the same four vectors.
	 */
	public static Vector3[] wheelPoints = {
		new Vector3(),
		new Vector3(),
		new Vector3(),
		new Vector3()
	};
	public static boolean[] wheelHit = {
		false,
		false,
		false,
		false
	};
	public static Vector3 probe = new Vector3();
	/**
	 * Fraction of the new force taken into velocity each tick. The 0.995 factor keeps it below 1,
	 * so at least 0.5% of the old velocity always survives.
	 */
	public float traction;
	/**
	 * Steering input
	 */
	public float steering;
	/**
	 * Multiplied by 5000 to give thrust.
	 */
	public float throttle;
	/**
	 * Multiplied by 33.3 and subtracted from the engine force.
	 */
	public float brake;
	/** Current surface kind */
	public short surfaceKind;
	/** Point on the track nearest to the car. */
	public static Vector3 trackPoint = new Vector3();
	/**
	 * Set when the car was pushed back from a track edge during the last step.
	 */
	public boolean hitLeft = false;
	/**
	 * Both edge flags are cleared in step after applyPhysics, so applyPhysics always sees the
	 * values from the previous step.
	 */
	public boolean hitRight = false;
	private Vector3 scratchHit;
	/**
	 * Static. Counts ticks of hard steering at speed; at 10 a sound plays and it drops to -35, so
	 * the next sound needs 45 more ticks.
	 */
	private static byte slideTicks = 0;
	/**
	 * Flips on every enabled step.
	 */
	public boolean toggle;
	public int playerIndex;
	/**
	 * Receive segment attributes in the order they were added; init adds the car itself first.
	 */
	private ObjectList listeners;
	/**
	 * One-element array that lets a single surface attribute go through the same dispatch loop as
	 * a full attribute array.
	 */
	private static Attribute[] attrBuf = new Attribute[1];

	/**
	 * Columns are indexed by surfaceKind, so surfaceKind must stay in 0..7.
	 */
	private static final float[][] GRIP_TABLE = {
		{0.2185f,   0.1875f,   0.15625f,   0.125f,       0.09375f,    0.0625f,     0.0625f,    0.1875f},
		{0.196750f, 0.168750f, 0.140625f,  0.1125f,      0.084375f,   0.056250f,   0.056250f,  0.168750f},
		{0.175000f, 0.15f,     0.125000f,  0.100000f,    0.075f,      0.050000f,   0.050000f,  0.150000f}
	};

	/**
	 * Copies the view's matrix into a new matrix, and position is then read from that matrix.
	 * Registering itself as a listener lets the car update surfaceKind from its own dispatches.
	 */
	public final void init(CarView view) {
		playerIndex = view.index;
		matrix = new Matrix4();
		matrixBuf = new float[16];
		position = new Vector3();
		collisionBox = new OrientedBox();
		velocity = new Vector3();
		previousVelocity = new Vector3();
		scratchHit = new Vector3();
		dampedVelocity = new Vector3();
		// Fixed vectors used only until the first loadSegment call.
		segStartA = new Vector3(-1f, 1.000000f, 2.000000f);
		segStartB = new Vector3(-1f, 1.000000f, -1.000000f);
		segEndA = new Vector3(2.000000f, 1.000000f, -1.000000f);
		segEndB = new Vector3(-1f, 1.000000f, -1.000000f);
		dispatchedSegment = -1;
		steering = 0f;
		throttle = 0f;
		brake = 0f;
		velocityMagnitude = 0f;
		setIdentity(this.matrixBuf);
		setMatrix(view.matrix);
		syncPosition();
		listeners = new ObjectList(3, 1);
		surfaceKind = 0;
		wrongWayCount = 0;
		addListener(this);
	}

	/**
	 * Drops the vectors, matrix and listeners; calling step, reset or placeAt afterwards throws
	 * NullPointerException.
	 */
	public final void release() {
		this.segEndB = null;
		this.segEndA = null;
		this.segStartB = null;
		this.segStartA = null;
		this.scratchHit = null;
		this.velocity = null;
		this.collisionBox = null;
		this.position = null;
		this.matrixBuf = null;
		this.matrix = null;
		this.listeners = null;
	}

	/**
	 * Clears motion but leaves the matrix pose as it is. findSegment starts at the last segment
	 * and counts down until it finds one under the car, so the car must lie over the track.
	 */
	public final void reset() {
		steering = 0f;
		throttle = 0f;
		brake = 0f;
		velocityMagnitude = 0f;
		dispatchedSegment = -1;
		velocity.set(0f, 0f, 0f);
		previousVelocity.set(0f, 0f, 0f);
		speed = 0f;
		dampedVelocity.set(0f, 0f, 0f);
		scratchHit.set(0f, 0f, 0f);
		segment = Engine.sceneModel.pointCount - 1;
		lapPending = true;
		surfaceKind = 0;
		wrongWayCount = 0;
		slideTicks = 0;
		setIdentity(matrixBuf);
		syncTransform(matrix);
		findSegment();
	}

	/**
	* Returns the player's lap progress.
	* @return the lap progress
	*/
	public final int lapProgress() {
		// Special case on lap 1, once the start line has been crossed, while the index is in the
		// last 10 segments: it returns a negative value. With 200 points and segment 195 it gives
		// -5.
		if (AppConfig.race.laps[playerIndex] == 1 && !lapPending && segment > Engine.sceneModel.pointCount - 10) {
		    return segment - Engine.sceneModel.pointCount;
		}
		// With 200 points, lap 3 and segment 40 this gives 40 + 2*200 = 440.
		return segment + ((AppConfig.race.laps[playerIndex] - 1) * Engine.sceneModel.pointCount);
	}

	/**
	 * Step through one tick of the game simulation.
	 */
	public final void step(final float dt) {
		if (!enabled) {
		    return;
		}
		// The order matters: physics reads last step's edge flags, the flags are cleared, and then
		// advance runs until one pass needs no correction. That final pass snaps the car to the
		// surface before the box, axes and position are updated.
		toggle = !toggle;
		applyPhysics(dt);
		hitRight = false;
		hitLeft = false;
		while (!advance()) {}
		syncTransform(matrix);
		cacheAxes();
		syncPosition();
	}

	public final int segmentDelta(Car other) {
		// Signed shortest distance around the loop. With 100 points, this car at 95 and the other
		// at 3, diff is -92, which is below -50, so it becomes +8 and the other car is 8 segments
		// ahead.
		int diff = other.segment - segment;
		if (diff > Engine.sceneModel.pointCount >> 1) {
		    diff -= Engine.sceneModel.pointCount;
		} else if (diff < -(Engine.sceneModel.pointCount >> 1)) {
			diff += Engine.sceneModel.pointCount;
		}
		return diff;
	}

	public final boolean isNear(Car other) {
		int segmentDelta = Math.abs(segment - other.segment);
		// Index gaps under 3, or over pointCount - 4 when the cars sit on either side of the wrap,
		// count as close. The XZ check then needs a squared distance under 27, about 5.2 units.
		if (segmentDelta < 3 || segmentDelta > Engine.sceneModel.pointCount - 4) {
		    if (Vector3.distanceSquaredXZ(this.position, other.position) < 27f) {
		        return true;
		    }
		}
		return false;
	}

	/**
	 * Load the edge points of the current segment and of the following one.
	 */
	private final void loadSegment() {
		// Edge points are stored two per segment. When the next pair would start at vertexCount,
		// the pair at 0 and 1 is used instead, which closes the loop.
		try {
			pointIndex = segment << 1;
			segStartA = Engine.sceneModel.edgePoints[pointIndex];
			segStartB = Engine.sceneModel.edgePoints[pointIndex + 1];
			if (pointIndex + 2 >= Engine.sceneModel.vertexCount) {
			    this.segEndA = Engine.sceneModel.edgePoints[0];
			    this.segEndB = Engine.sceneModel.edgePoints[1];
			} else {
				this.segEndA = Engine.sceneModel.edgePoints[pointIndex + 2];
				this.segEndB = Engine.sceneModel.edgePoints[pointIndex + 3];
			}
		} catch (final ArrayIndexOutOfBoundsException e) {}
	}

	private static boolean probeSegments(final Vector3 position, int segment, final Vector3 out) {
		// Tests at most four segments, in the order s, s+1, s-1, s+2, with indices wrapped into
		// range, and stops at the first hit. The start segment must already be valid.
		int increment = 1;
		Vector3 segStartA;
		Vector3 segStartB;
		Vector3 segEndA;
		Vector3 segEndB;
		boolean result = false;
		while (!result && increment < 5) {
			final int pointIndex = segment << 1;
			segStartA = Engine.sceneModel.edgePoints[pointIndex];
			segStartB = Engine.sceneModel.edgePoints[pointIndex + 1];
			if (pointIndex + 2 >= Engine.sceneModel.vertexCount) {
				segEndA = Engine.sceneModel.edgePoints[0];
				segEndB = Engine.sceneModel.edgePoints[1];
			} else {
				segEndA = Engine.sceneModel.edgePoints[pointIndex + 2];
				segEndB = Engine.sceneModel.edgePoints[pointIndex + 3];
			}
			// Each segment is split into two triangles, (startA, startB, endA) and (endA, startB,
			// endB); out receives the hit point.
			result = Collision.intersects(position, segStartA, segStartB, segEndA, out) || Collision.intersects(position, segEndA, segStartB, segEndB, out);
			segment += increment;
			if (increment > 0) {
			    increment = -(increment + 1);
			} else {
				increment = -increment + 1;
			}
			if (segment < 0) {
			    segment += Engine.sceneModel.pointCount;
			} else if (segment >= Engine.sceneModel.pointCount) {
			    segment -= Engine.sceneModel.pointCount;
			}
		}
		return result;
	}

	private final void updateOrientation() {
		// Attributes are sent only when the segment changes, not on every pass.
		if (dispatchedSegment != segment) {
			dispatchedSegment = segment;
			dispatchAttributes(dispatchedSegment);
		}
		// Moves the car onto the track point of its own segment. If no hit is found, trackPoint
		// keeps its last value.
		probeSegments(position, segment, trackPoint);
		position.set(trackPoint);
		matrix.m30 = position.x;
		matrix.m31 = position.y;
		matrix.m32 = position.z;
		// Four probes from the track point, forward and back by halfLength and right and left by
		// halfWidth, each projected onto nearby segments.
		probe.set(forwardX, forwardY, forwardZ);
		probe.scale(halfLength);
		probe.add(trackPoint);
	    wheelHit[0] = probeSegments(probe, segment, wheelPoints[0]);
	    probe.set(forwardX, forwardY, forwardZ);
		probe.scale(-halfLength);
		probe.add(trackPoint);
	    wheelHit[1] = probeSegments(probe, segment, wheelPoints[1]);
	    probe.set(rightX, rightY, rightZ);
		probe.scale(halfWidth);
		probe.add(trackPoint);
		wheelHit[2] = probeSegments(probe, segment, wheelPoints[2]);
		probe.set(rightX, rightY, rightZ);
		probe.scale(-halfWidth);
		probe.add(trackPoint);
	    wheelHit[3] = probeSegments(probe, segment, wheelPoints[3]);
	    // Forward axis: if front and rear both hit, it runs rear to front and the car moves to
	    // their midpoint. If only one hits, that hit and the track point set it. If neither hits,
	    // it stays as it was.
	    if (wheelHit[0]) {
	    	probe.set(wheelPoints[0]);
	    	if (wheelHit[1]) {
	    		probe.subtract(wheelPoints[1]);
	    		position.set(
	                wheelPoints[1].x + probe.x * 0.5f,
	                wheelPoints[1].y + probe.y * 0.5f,
	                wheelPoints[1].z + probe.z * 0.5f
	    		);
	    		matrix.m30 = position.x;
	    		matrix.m31 = position.y;
	    		matrix.m32 = position.z;
	    		probe.normalize();
	    		matrix.m20 = probe.x;
	    		matrix.m21 = probe.y;
	    		matrix.m22 = probe.z;
	    	} else {
	    		probe.subtract(trackPoint);
	    		probe.normalize();
	    		matrix.m20 = probe.x;
	    		matrix.m21 = probe.y;
	    		matrix.m22 = probe.z;
	    	}
	    } else if (wheelHit[1]) {
	    	probe.set(trackPoint);
	    	probe.subtract(wheelPoints[1]);
	    	probe.normalize();
	    	matrix.m20 = probe.x;
	    	matrix.m21 = probe.y;
	    	matrix.m22 = probe.z;
	    }
	    // The right axis follows the same rules using the right and left hits, with each component
	    // passed through sanitize.
	    if (wheelHit[2]) {
	    	probe.set(wheelPoints[2]);
	    	if (wheelHit[3]) {
	    	   probe.subtract(wheelPoints[3]);
		       probe.normalize();
		       matrix.m00 = MathUtil.sanitize(probe.x);
		       matrix.m01 = MathUtil.sanitize(probe.y);
		       matrix.m02 = MathUtil.sanitize(probe.z);
	    	} else {
		      probe.subtract(trackPoint);
		      probe.normalize();
		      matrix.m00 = MathUtil.sanitize(probe.x);
		      matrix.m01 = MathUtil.sanitize(probe.y);
		      matrix.m02 = MathUtil.sanitize(probe.z);
	    	}
	    } else if (wheelHit[3]) {
	    	probe.set(trackPoint);
	    	probe.subtract(wheelPoints[3]);
	        probe.normalize();
	        matrix.m00 = MathUtil.sanitize(probe.x);
	        matrix.m01 = MathUtil.sanitize(probe.y);
	        matrix.m02 = MathUtil.sanitize(probe.z);
	    }
		// Up is rebuilt as forward × right from the new axes; right and forward are used as
		// computed and are not re-orthogonalized.
		matrix.m10 = -(matrix.m01 * matrix.m22 - matrix.m02 * matrix.m21);
		matrix.m11 = -(matrix.m02 * matrix.m20 - matrix.m00 * matrix.m22);
		matrix.m12 = -(matrix.m00 * matrix.m21 - matrix.m01 * matrix.m20);
	}

	private void respawn() {
		// Places the car on its current segment's center point, faced by that segment's normal,
		// and clears all motion. 57.2957... converts radians to degrees, and placeAt converts them
		// back.
		wrongWayCount = 0;
		Hud.hintVisible = false;
	    this.prevSegment = this.segment - 1;
	    if (this.prevSegment < 0) {
		    this.prevSegment = Engine.sceneModel.pointCount - 1;
	    }
	    this.position.set(Engine.sceneModel.points[this.segment]);
		final Vector3 dir = Engine.sceneModel.normals[this.segment];
		final float rot = (float) (MathUtil.atan2(-dir.x, -dir.z) * 57.29577636718750000000);
		placeAt(position, rot);
		this.steering = 0;
		this.velocity.set(0f, 0f, 0f);
		this.previousVelocity.set(0f, 0f, 0f);
		this.speed = 0;
		this.dampedVelocity.set(0f, 0f, 0f);
	    this.scratchHit.set(0f, 0f, 0f);
	}

	/**
	 * Step forward into the next segment of the track
	 * or push the car back inside the track edges.
	 *
	 * @return true if the position needed no further correction
	 */
	private final boolean advance() {
	    // Signed distance past the segment's center point along its normal. Once it is zero or
	    // less, the car has passed the point and moves on to the next segment.
	    scratchA.set(position);
	    scratchA.subtract(Engine.sceneModel.points[segment]);
	    final float distance = Vector3.dot(Engine.sceneModel.normals[segment], scratchA);
		float limit = 22f;
		if (AppConfig.race.track == 5) {
			limit = 27f;
		}
		segmentProgress = MathUtil.clamp(0f, limit - distance, limit);
	    scratchB.set(segEndB);
	    scratchB.subtract(segEndA);
		lateralOffset = MathUtil.clamp(-350f, Vector3.dot(scratchB, scratchA), 350f);
		if (distance <= 0f) {
			this.prevSegment = this.segment;
			this.segment++;
			// Wrapping to 0 records a lap only while lapPending is set, and reaching the half-way
			// index sets it again. With 120 points, segment 60 arms it and crossing 119 to 0
			// records the lap.
			if (this.segment == Engine.sceneModel.pointCount) {
				segment = 0;
				if (lapPending) {
					lapPending = false;
					AppConfig.race.recordLap(playerIndex);
				}
			} else if (this.segment == Engine.sceneModel.pointCount >> 1) {
			    lapPending = true;
			}
			loadSegment();
			if (playerIndex == 0) {
				if (wrongWayCount > 0) {
				    wrongWayCount--;
				} else {
				    Hud.hintVisible = false;
				}
			}
			// False makes step call advance again, so the new segment is checked at once.
			return false;
		}
		scratchA.set(position);
		float wrongWayDistance;
		// A positive distance from the previous segment's plane means the car has gone back behind
		// the point it passed to reach this segment.
		if (segment > 0) {
		    scratchA.subtract(Engine.sceneModel.points[segment - 1]);
		    wrongWayDistance = Vector3.dot(Engine.sceneModel.normals[segment - 1], scratchA);
		}
	    else {
	    	scratchA.subtract(Engine.sceneModel.points[Engine.sceneModel.pointCount - 1]);
		    wrongWayDistance = Vector3.dot(Engine.sceneModel.normals[Engine.sceneModel.pointCount - 1], scratchA);
		}
		// Only player 0 is pulled back. Counts 4 to 9 show the wrong-way hint; a count of 10 or
		// more flashes the screen and respawns the car. Each forward crossing lowers the count by
		// one.
		if (playerIndex == 0 && wrongWayDistance > 0f) {
			this.segment = this.prevSegment;
			this.prevSegment--;
		    if (this.prevSegment < 0) {
			    this.prevSegment = Engine.sceneModel.pointCount - 1;
		    }
			loadSegment();
			wrongWayCount++;
			if (wrongWayCount > 3) {
				if (wrongWayCount < 10) {
				   Hud.hintVisible = true;
				} else {
					GameCore.flash(16, 0x00FFFFFF);
                    respawn();
				}
			}
		    return false;
		}
	    scratchB.set(segStartA);
	    scratchB.subtract(segEndA);
	    // Rotate the edge a quarter turn in the XZ plane to get its normal
	    scratchB.y = -scratchB.x;
	    scratchB.x = scratchB.z;
	    scratchB.z = scratchB.y;
		scratchB.y = 0f;
		scratchB.normalize();
		scratchA.set(position);
		scratchA.subtract(segStartA);
		final float edgeDist = Vector3.dot(scratchB, scratchA);
		// A negative value means the car is outside the A edge. It is projected onto the edge line
		// and then moved 0.001 along the normal, so it lands just inside.
		if (edgeDist < 0f) {
			scratchC.set(segEndA);
			scratchC.subtract(segStartA);
			scratchC.normalize();
			final float alongEdge = Vector3.dot(scratchA, scratchC);
			position.x = segStartA.x + (scratchC.x * alongEdge) + scratchB.x * 0.001f;
			position.y = segStartA.y + (scratchC.y * alongEdge) + scratchB.y * 0.001f;
			position.z = segStartA.z + (scratchC.z * alongEdge) + scratchB.z * 0.001f;
			speed = MathUtil.sanitize(speed * Math.abs(alignment));
			if (speed < 0f) {
				speed = 0f;
			}
			hitLeft = true;
			matrix.m30 = position.x;
			matrix.m31 = position.y;
			matrix.m32 = position.z;
			setBoxCenter(position.x, position.y, position.z);
		    return false;
		} else {
			scratchA.set(position);
			scratchA.subtract(segStartB);
			// The edge runs start to end here but end to start for the A side, so the same quarter
			// turn gives a normal facing the other way, from the B edge into the track.
			scratchB.set(segEndB);
			scratchB.subtract(segStartB);
			scratchB.normalize();
			scratchB.y = -scratchB.x;
			scratchB.x = scratchB.z;
			scratchB.z = scratchB.y;
			scratchB.y = 0f;
			final float edgeDistB = Vector3.dot(scratchB, scratchA);
			if (edgeDistB < 0f) {
				scratchC.set(segEndB);
				scratchC.subtract(segStartB);
				scratchC.normalize();
				final float alongEdge = Vector3.dot(scratchA, scratchC);
				position.x = segStartB.x + (scratchC.x * alongEdge) + scratchB.x * 0.001f;
				position.y = segStartB.y + (scratchC.y * alongEdge) + scratchB.y * 0.001f;
				position.z = segStartB.z + (scratchC.z * alongEdge) + scratchB.z * 0.001f;
				speed = MathUtil.sanitize(speed * Math.abs(alignment));
				if (speed < 0f) {
					speed = 0f;
				}
				hitRight = true;
				matrix.m30 = position.x;
				matrix.m31 = position.y;
				matrix.m32 = position.z;
				setBoxCenter(position.x, position.y, position.z);
			    return false;
			}
		}
		// No change was needed in this pass, so the car is snapped to the surface and the loop in
		// step ends.
		updateOrientation();
		return true;
	}

	private final void applyPhysics(final float dt) {
		cacheAxes();
		final float thrust = throttle * 5000;
		// Traction moves from surface 0's grip toward the current surface's grip as speed rises.
		// For surface 5 at speedRatio 0.5: 0.2185 + (0.0625 - 0.2185) * 0.5 = 0.1405, before
		// gripCoef, the clamp and the 0.995 factor.
		final float dif = GRIP_TABLE[0][surfaceKind] - GRIP_TABLE[0][0];
		traction = GRIP_TABLE[0][0] + dif * speedRatio();
		traction *= gripCoef;
		traction = MathUtil.clamp(0f, traction, 1f);
		traction = traction * 0.995f;
		// Uses the force from the previous tick, since the force fields are recomputed further
		// down.
		this.reverseHeading.set(
			-this.forceX,
			-this.forceY,
			-this.forceZ
		);
		this.reverseHeading.normalize();
		this.alignment = Vector3.dot(this.reverseHeading, Engine.sceneModel.normals[this.segment]);
		if (playerIndex == 0) {
			// Only player 0 plays slide sounds: sound 14 on surfaces 4 to 7 and sound 15 on the
			// others.
			if (Math.abs(steering) > 0.05f && speedRatio() > 0.5f) {
				slideTicks++;
				if (slideTicks >= 10) {
					if (surfaceKind == 4 || surfaceKind == 5 || surfaceKind == 6 || surfaceKind == 7) {
					    AppConfig.feedback.playSoundOnce(14);
					} else {
					    AppConfig.feedback.playSoundOnce(15);
					}
					slideTicks = -35;
				}
			} else {
				slideTicks = 0;
			}
		}
		// Drag grows with the square of speed and rolling resistance with speed; both oppose it.
		final float drag = -dragCoef * speed * Math.abs(speed);
		final float rolling = -rollingCoef * speed;
		float engine = thrust + drag + rolling + 0;
		engine *= engineCoef;
		final float braking = brake * 33.3f;
		final float engineTerm = (engine - braking) * Engine.timeStep;
		// When coasting, speed loses 0.1% per tick instead of taking the engine term.
		if (throttle == 0 && brake == 0) {
			speed *= 0.999f;
		} else {
			speed += engineTerm;
		}
		// Speed is scaled by 1 - 0.15 * forwardY * timeStep, so a positive forwardY slows the car
		// and a negative one speeds it up.
		final float speedReduction = 1f - (forwardY * Engine.timeStep) * 0.15f;
		speed *= speedReduction;
		if (speed < 0f) {
		    speed = 0f;
		}
		// Compares with the velocity length from the previous tick.
		if (getSpeed() > speedLimit) {
			speed *= 0.95f;
		}
		final float mag = speed * traction;
		forceX = forwardX * mag;
		forceY = forwardY * mag;
		forceZ = forwardZ * mag;
		// With traction 0.2, the new velocity keeps 80% of the old one plus 20% of speed along
		// forward. Position then moves by the average of the old and new velocity times dt.
		previousVelocity.set(velocity);
		velocity.set(dampedVelocity);
		velocity.scale(1f - traction);
		velocity.x += forceX;
		velocity.y += forceY;
		velocity.z += forceZ;
		velocity.snapToZero();
		dampedVelocity.set(velocity);
		position.x += 1f * (velocity.x * 0.5f + previousVelocity.x * 0.5f) * dt;
		position.y += 1f * (velocity.y * 0.5f + previousVelocity.y * 0.5f) * dt;
		position.z += 1f * (velocity.z * 0.5f + previousVelocity.z * 0.5f) * dt;
		velocityMagnitude = velocity.length();
		// Turn response depends on speed. Below 5 the car turns only when steering toward the side
		// it hit last step. From 5 to 20 the turn is scaled by 2 * speedRatio. Above that the full
		// steering angle is used.
		if (steering != 0f) {
			final float radius = (wheelBase + wheelBase) / (float) Math.tan(steering);
			final float x = 0;
			final float z = -(wheelBase + wheelBase);
			nudge(matrix, radius, z);
			if (velocityMagnitude < 5.0f) {
				if (steering < 0f && hitLeft || steering > 0f && hitRight) {
					rotateMatrix(matrix, steering);
				}
			} else if (velocityMagnitude < 20.0f) {
				rotateMatrix(matrix, steering * 2f * speedRatio());
			} else {
				rotateMatrix(matrix, steering);
			}
			cacheAxes();
			nudge(matrix, -radius, -z);
		}
		velocityMagnitude = velocity.length();
		// Keeps speed near the real velocity. Speed 30 with velocity 25 becomes 25, but speed 26
		// is left as it is.
		if (speed > velocityMagnitude + 2f) {
			speed = velocityMagnitude;
		}
		matrix.m30 = position.x;
		matrix.m31 = position.y;
		matrix.m32 = position.z;
		cacheAxes();
	}

	/**
	 * Move car to simulate rotation around a point
	 * @param radius the radius of the circle to move around
	 * @param distance the position on the circle where the point is
	 */
	private void nudge(final Matrix4 matrix, final float radius, final float distance) {
		// Changes only the X and Z translation; Y stays as it was.
		matrix.m30 += MathUtil.sanitize((forwardX * distance) + (forwardZ * radius));
		matrix.m32 += MathUtil.sanitize((rightX * distance) + (rightZ * radius));
	}

	/**
	 * Entries 12 to 15 are written only here, so rotateMatrix, which fills 0 to 11, always passes
	 * them on as 0, 0, 0, 1.
	 */
	private static final void setIdentity(final float[] matrix) {
		matrix[0] = 1f;
		matrix[1] = 0f;
		matrix[2] = 0f;
		matrix[3] = 0f;
		matrix[4] = 0f;
		matrix[5] = 1f;
		matrix[6] = 0f;
		matrix[7] = 0f;
		matrix[8] = 0f;
		matrix[9] = 0f;
		matrix[10] = 1f;
		matrix[11] = 0f;
		matrix[12] = 0f;
		matrix[13] = 0f;
		matrix[14] = 0f;
		matrix[15] = 1f;
	}

	/**
	 * Must follow any change to the matrix translation, or position drifts out of step with it.
	 */
	private void syncPosition() {
		position.x = matrix.m30;
		position.y = matrix.m31;
		position.z = matrix.m32;
	}

	/**
	 * Store rotation matrix for quick access
	 */
	private final void cacheAxes() {
		rightX = matrix.m00;
		rightY = matrix.m01;
		rightZ = matrix.m02;
		forwardX = matrix.m20;
		forwardY = matrix.m21;
		forwardZ = matrix.m22;
	}

	private final void syncTransform(Matrix4 matrix) {
		copyToTransform(matrix);
	}

	private void setBoxHalfExtents(final float x, final float y, final float z) {
		this.collisionBox.halfX = x;
		this.collisionBox.halfY = y;
		this.collisionBox.halfZ = z;
	}

	public final void setBoxCenter(final float x, final float y, final float z) {
		this.collisionBox.centerX = x;
		this.collisionBox.centerY = y;
		this.collisionBox.centerZ = z;
	}

	/**
	 * Copies axes and center; the half extents set by configure stay unchanged.
	 */
	private void copyToTransform(Matrix4 matrix) {
		this.collisionBox.xAxisX = matrix.m00;
		this.collisionBox.xAxisY = matrix.m01;
		this.collisionBox.xAxisZ = matrix.m02;
		this.collisionBox.yAxisX = matrix.m10;
		this.collisionBox.yAxisY = matrix.m11;
		this.collisionBox.yAxisZ = matrix.m12;
		this.collisionBox.zAxisX = matrix.m20;
		this.collisionBox.zAxisY = matrix.m21;
		this.collisionBox.zAxisZ = matrix.m22;
		this.collisionBox.centerX = matrix.m30;
		this.collisionBox.centerY = matrix.m31;
		this.collisionBox.centerZ = matrix.m32;
	}

	private void setPosition(final float x, final float y, final float z) {
		matrix.m30 = x;
		matrix.m31 = y;
		matrix.m32 = z;
		position.x = x;
		position.y = y;
		position.z = z;
	}

	/**
	 * Rotates right and forward about the up axis, while up and translation are copied unchanged.
	 * At π/2 the new right equals -forward and the new forward equals the old right.
	 */
	private void rotateMatrix(Matrix4 matrix, final float radians) {
		final float s = (float)Math.sin(radians);
		final float c = (float)Math.cos(radians);
		// 0 1 2 3
		// 4 5 6 7
		// 8 9 10 11
		matrixBuf[0] = matrix.m00 * c + matrix.m20 * -s;
		matrixBuf[1] = matrix.m10;
		matrixBuf[2] = matrix.m00 * s + matrix.m20 * c;
		matrixBuf[3] = matrix.m30;
		matrixBuf[4] = matrix.m01 * c + matrix.m21 * -s;
		matrixBuf[5] = matrix.m11;
		matrixBuf[6] = matrix.m01 * s + matrix.m21 * c;
		matrixBuf[7] = matrix.m31;
		matrixBuf[8] = matrix.m02 * c + matrix.m22 * -s;
		matrixBuf[9] = matrix.m12;
		matrixBuf[10] = matrix.m02 * s + matrix.m22 * c;
		matrixBuf[11] = matrix.m32;
		this.matrix.set(matrixBuf);
	}

	/**
	 * Place the car matrix at the given position
	 * and rotation.
	 * @param position the new position
	 * @param rotation the heading in degrees
	 */
	public final void placeAt(Vector3 position, final float rotation) {
		// Starts from identity, so earlier axes are discarded and the rotation is absolute.
		matrix.setIdentity();
		setPosition(position.x, position.y, position.z);
		rotateMatrix(matrix, (float)Math.toRadians(rotation));
		syncPosition();
		cacheAxes();
		setBoxCenter(
		    this.position.x,
		    this.position.y,
		    this.position.z
		);
		copyToTransform(matrix);
	}

	/**
	 * Presets rows are chosen by difficulty for the physics coefficients and by car model for size
	 * and top speed.
	 */
	public final void configure(final int carModel) {
		dragCoef = Engine.presets[AppConfig.race.difficulty][4];
		gripCoef = Engine.presets[AppConfig.race.difficulty][7];
		engineCoef = Engine.presets[AppConfig.race.difficulty][6];
		rollingCoef = Engine.presets[AppConfig.race.difficulty][5];
		speedLimit = Engine.presets[carModel][8];
		halfLength = Engine.presets[carModel][0];
		halfWidth = Engine.presets[carModel][1];
		wheelBase = Engine.presets[carModel][3];
		if (playerIndex != 0) {
			// Cars other than player 0 scale each coefficient by a random factor in [0.95, 1.25);
			// the fifth nextFloat draw is discarded.
			gripCoef *= 0.95f + GameCore.random.nextFloat() * 0.3f;
			dragCoef *= 0.95f + GameCore.random.nextFloat() * 0.3f;
			engineCoef *= 0.95f + GameCore.random.nextFloat() * 0.3f;
			rollingCoef *= 0.95f + GameCore.random.nextFloat() * 0.3f;
			GameCore.random.nextFloat();
			this.speedLimit = 1000f;
		}
		this.setBoxHalfExtents(halfWidth * 1.2f, 0f, halfLength * 1.2f);
		// Uses the model's preset top speed even when speedLimit was set to 1000 above.
		invSpeedScale = 1f / Engine.presets[carModel][8];
	}

	/**
	 * Set the car position based on the given matrix.
	 * @param state
	 */
	private void setMatrix(final Matrix4 state) {
		this.matrix.set(state);
	}

	public final float getSpeed() {
		if (velocityMagnitude < 0) {
		    return 0;
		}
		return velocityMagnitude;
	}

	/**
	 * Releases the brake once the car has come to rest.
	 */
	public final void settle() {
		brake = 0f;
	}

	public final float speedRatio() {
		// With a top speed of 50 and a velocity of 25 the ratio is 0.5; values below 1e-6 become
		// 0.
		float ratio = getSpeed() * invSpeedScale;
		if (ratio > 1.0f) {
		    return 1.0f;
		}
		if (ratio < 0.00000100000000000000f) {
		    return 0.0f;
		}
		return ratio;
	}

	/**
	 * Find the segment the car intersects with while descending from the current segment.
	 */
	private void findSegment() {
		// Each pass tests both triangles of the segment in XZ and moves one segment down on a
		// miss, so the car must lie over a segment at or below the starting index.
		boolean found = false;
		while (!found) {
			loadSegment();
            if (!(found = Collision.intersectsXZ(position, segStartA, segStartB, segEndA, scratchHit))) {
                found = Collision.intersectsXZ(position, segEndA, segStartB, segEndB, scratchHit);
            }
			if (!found) {
			    segment--;
			}
		}
	}

	public final void addListener(final MessageListener listener) {
		listeners.add(listener);
	}

	private void dispatchAttributes(final int segmentIndex) {
		Attribute[] attrs = null;
		// For player 0 while the hint shows, only the surface attribute (type 3) is looked up, and
		// it is sent only if it differs from the current surface. Otherwise every attribute of the
		// segment is sent.
		if (playerIndex == 0 && Hud.hintVisible) {
			attrBuf[0] = ObjectTable.getInstance().find(3, segmentIndex);
		    if (((ShortAttribute)attrBuf[0]).value != this.surfaceKind) {
			    attrs = attrBuf;
		    }
		} else {
			attrs = ObjectTable.getInstance().get(segmentIndex);
		}
		if (attrs == null) {
			return;
		}
		// Every listener gets each active attribute; inactive ones are skipped.
		for (int i = 0; i < listeners.size; i++) {
			final MessageListener l = (MessageListener)listeners.get(i);
			for (int j = 0; j < attrs.length; j++) {
				if (attrs[j].active) {
				    l.onMessage(attrs[j]);
				}
			}
		}
	}

	public final void onMessage(final Attribute attr) {
		// Type 3 carries the surface kind, which selects the grip column and the slide sound.
		if (attr.getType() == 3) {
		    surfaceKind = ((ShortAttribute)attr).value;
		}
	}
}
