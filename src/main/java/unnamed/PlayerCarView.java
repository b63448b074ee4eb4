package unnamed;

import javax.microedition.m3g.Node;

public final class PlayerCarView extends CarView {
	/** The left particle pool */
	public SpritePool leftPool;
	/** The right particle pool */
	public SpritePool rightPool;
	/** Flag indicating if spawning is enabled */
	public boolean spawnEnabled = true;
	/** Toggle flag for particle effects */
	public boolean toggle;
	/** Particle emitter for dust and spray from the surface */
	public EmitterBase surfaceEmitter;
	/** Particle emitter for the backfire flames */
	public EmitterBase backfireEmitter;
	/** Time of the last splash; the speed lines come on 500 ms after it */
	private static long splashTime;
	/** The appearance of the effect particles */
	public static AppearanceHolder effectAppearance;
	/** Time when the current backfire should end, or 0 if none */
	private long backfireEndTime;

	/** Current control state (0: the player drives) */
	public int controlState = 0;
	/** Reference to the left pivot node in the 3D model */
	public Node leftNode;
	/** Reference to the right pivot node in the 3D model */
	public Node rightNode;
	/** Reference to the current vehicle driver */
	private Car driver;
	/** How far the chase camera is pulled back */
	private float cameraPullback;
	private static boolean cooldownActive = false;

	public PlayerCarView() {
		leftPool = new SpritePool(15);
		rightPool = new SpritePool(15);
	}

	public final void reset() {
		AppConfig.race.raceCamera.reset();
	}

	/**
	 * Attaches this object to a scene node with the given ID. Initializes particle
	 * emitters and particle pools, and sets up position tracking.
	 * 
	 * @param node The scene node to attach to
	 * @param id   The ID to identify this attachment
	 */
	public final void enter(SceneNode node, int id) {
		// super.enter runs first because the emitter nodes are added to super.scene below.
		super.enter(node, id);

		// Load the 3D scene with the specified ID
		effectAppearance.load(25426630275440L, 12);

		// Disable both particle emitters
		surfaceEmitter.active = false;
		backfireEmitter.active = false;

		// Add the emitters' sprites to the car node
		super.scene.addChild(surfaceEmitter.getNode());
		super.scene.addChild(backfireEmitter.getNode());

		// Marks stay off until a type 3 message with a value from 4 to 6 enables them.
		spawnEnabled = false;

		// Update the particle pools
		leftPool.updateSprites();
		rightPool.updateSprites();

		// Get references to the left and right pivot nodes from the 3D model
		leftNode = (Node) node.getGroup().find(3);
		// update rotates pivot nodes 3 and 4, so enter must run before the first update.
		rightNode = (Node) node.getGroup().find(4);
	}

	public final void detach() {
		effectAppearance.clearTexture();

		// Emitters are removed only when they exist and a scene is attached.
		if (surfaceEmitter != null && super.scene != null) {
			super.scene.removeChild(surfaceEmitter.getNode());
			super.scene.removeChild(backfireEmitter.getNode());
		}
		// update dereferences these nodes, so it must not run again until the next enter.
		leftNode = null;
		rightNode = null;

		super.detach();
	}

	/**
	 * Resets the particle system to its initial state. This should be called when
	 * showing or resetting the particle effects.
	 */
	public final void show() {
		super.show();
		leftPool.reset();
		rightPool.reset();
		spawnEnabled = false;
		surfaceEmitter.active = false;
		surfaceEmitter.setActive(false);
		backfireEmitter.active = false;
		backfireEmitter.setActive(false);

		AppConfig.race.emitter.active = false;

		// Reset particle and timing state; splashTime + 500 stays below
		// every current time
		cameraPullback = 0.0f;
		// The gap to Long.MAX_VALUE is 501, so splashTime + 500 cannot overflow and no current
		// time exceeds it.
		splashTime = 9223372036854775306L;
		controlState = 0;
	}

	/**
	 * Sets the vehicle driver that will control this player's movement. Also
	 * updates particle emission and handles attack state transitions.
	 * 
	 * @param driver The AI car driver to set
	 */
	public final void update(Car driver) {
		super.update(driver);
		if (this.driver == null) {
			// The driver is taken from the first call only, so the pivots always follow that car's
			// steering.
			this.driver = driver;
		}

		// Check if current effect has expired
		if (AppConfig.currentTime > backfireEndTime) {
			// With no backfire running (0), this runs every frame and simply keeps the emitter
			// off.
			backfireEmitter.active = false;
			backfireEmitter.setActive(false);
			backfireEndTime = 0L;
		}

		// The race emitter comes on 500 ms after a splash, so a splash at 10000 switches it on
		// after 10500.
		if (AppConfig.currentTime > splashTime + 500L) {
			AppConfig.race.emitter.active = true;
			AppConfig.race.emitter.setActive(true);
			// Resetting here makes the race emitter switch on only once per splash.
			splashTime = 9223372036854775306L;
		}

		// Calculate pivot rotation based on the first driver's steering input
		float pivotRotation = this.driver.steering * 550.0f;
		// Clamp rotation to prevent excessive movement
		if (pivotRotation > 55.0f) {
			pivotRotation = 55.0f;
		}
		if (pivotRotation < -55.0f) {
			pivotRotation = -55.0f;
		}

		// Apply rotation to both pivot nodes for visual steering
		leftNode.setOrientation(pivotRotation, 0.0f, 1.0f, 0.0f);
		rightNode.setOrientation(pivotRotation, 0.0f, 1.0f, 0.0f);

		// Handle different attack states in the update cycle
		switch (controlState) {
			case 0:
				// Calculate attack strength based on current speed
				cameraPullback = driver.speedRatio() * 0.5f;
				// Set camera position with attack effect
				AppConfig.race.raceCamera.setCameraOffset(0.0f, 3.0f, -6.0f + -4.0f * cameraPullback);
				// Update particle effects
				laySkidMarks(driver);
				// In race phase 2 the throttle is cut and a brake of 5000 is applied until the
				// speed is no longer positive, then the car is settled.
				if (AppConfig.racePhase == 2) {
					driver.throttle = 0.0f;
					// If moving forward, apply strong braking
					if (driver.getSpeed() > 0.0f) {
						driver.brake = 5000.0f;
					} else {
						driver.settle();
					}
				}
				break;

		}
	}

	/**
	 * Resets the attack cooldown state, allowing the next attack to be performed.
	 */
	public static void resetCooldown() {
		cooldownActive = false;
	}

	/**
	 * Triggers the attack sound and particle effects. The attack can only be
	 * triggered if: 1. The driver's speed ratio is at least 0.5 2. The attack
	 * is not on cooldown
	 */
	public final void triggerBackfire() {
		// A backfire needs a speed ratio of at least 0.5 and no cooldown. PlayerControls clears
		// the cooldown whenever the throttle is on.
		if (!(driver.speedRatio() < 0.5f) && !cooldownActive) {
			// If no effect is currently active
			if (backfireEndTime == 0L) {
				// Store the time when the effect should end
				backfireEndTime = AppConfig.currentTime + 1500L;
				// Play the attack sound effect
				AppConfig.feedback.playSoundOnce(16);
			}
			// Start the particle emitter
			backfireEmitter.active = true;

			// Set the cooldown flag to prevent immediate re-triggering
			cooldownActive = true;
		}
	}

	/**
	 * Spawns sparks in both pools while moving forward and spawning is enabled.
	 * 
	 * @param driver The current vehicle driver with speed information
	 */
	private void laySkidMarks(Car driver) {
		// Expire old marks
		leftPool.update();
		// The pools are updated every frame, even when no marks are laid.
		rightPool.update();
		// Only spawn sparks if moving forward and enabled
		if (driver.getSpeed() > 0.0f && spawnEnabled) {
			// The m0 terms are used as the sideways axis, the m2 terms as the forward axis and the
			// m3 terms as the position. The rear point is 1.5 units back along the forward axis.
			Matrix4 transform = matrix;
			// Calculate spawn area based on the transform
			float rightX = transform.m00 * 0.1f;
			float rightY = transform.m01 * 0.1f;
			float rightZ = transform.m02 * 0.1f;
			float rearX = transform.m30 - transform.m20 * 1.5f;
			float rearY = transform.m31 - transform.m21 * 1.5f;
			float rearZ = transform.m32 - transform.m22 * 1.5f;

			float wheelOffsetX = transform.m00 * 0.885f;
			float wheelOffsetY = transform.m01 * 0.885f;
			float wheelOffsetZ = transform.m02 * 0.885f;
			// The left pool sits 0.885 to one side and the right pool 0.885 to the other. Each
			// segment is 0.2 wide across the car.
			leftPool.setEndpoints(
					rearX + wheelOffsetX - rightX,
					rearY + wheelOffsetY - rightY,
					rearZ + wheelOffsetZ - rightZ,
					rearX + wheelOffsetX + rightX,
					rearY + wheelOffsetY + rightY,
					rearZ + wheelOffsetZ + rightZ);

			rightPool.setEndpoints(
					rearX - wheelOffsetX - rightX,
					rearY - wheelOffsetY - rightY,
					rearZ - wheelOffsetZ - rightZ,
					rearX - wheelOffsetX + rightX,
					rearY - wheelOffsetY + rightY,
					rearZ - wheelOffsetZ + rightZ);
		} else {
			// No marks laid: the next mark starts afresh
			leftPool.resetFlags();
			// Both pools are reset whenever no marks are laid.
			rightPool.resetFlags();
		}

		// Toggle particle state for next frame
		toggle = !toggle;
	}

	public final boolean initialize() {
		if (super.initialize()) {
			// Set up particle textures
			leftPool.addTo(GameCore.resources.getAppearance(27733251272915L));
			rightPool.addTo(GameCore.resources.getAppearance(27733251272915L));

			// Create the shared scene on first use
			if (effectAppearance == null) {
				// effectAppearance is static, so all instances share it and it is created only
				// once.
				effectAppearance = new AppearanceHolder();
			}

			// The last four arguments match the setUv rectangle that onMessage uses for surface
			// value 5.
			surfaceEmitter = EmitterBase.create(40, effectAppearance, 10L, 0L, 66, 64, 125, 127);
			surfaceEmitter.createParticles(1, AppConfig.particleFactory, Engine.physics.get(index));
			surfaceEmitter.getNode().scale(0.1f, 0.1f, 0.1f);
			surfaceEmitter.setSize(15.0f);
			SpawnerList.getInstance().add(surfaceEmitter);

			backfireEmitter = EmitterBase.create(8, effectAppearance, 10L, 0L, 96, 0, 127, 31);
			backfireEmitter.createParticles(3, AppConfig.particleFactory, Engine.physics.get(index));
			backfireEmitter.getNode().scale(0.1f, 0.1f, 0.1f);
			backfireEmitter.setSize(5.0f);
			SpawnerList.getInstance().add(backfireEmitter);
		}
		return true;
	}

	/**
	 * Handles attributes and updates the particle system based on attribute type.
	 * 
	 * @param attr The attribute to handle
	 */
	public final void onMessage(Attribute attr) {
		super.onMessage(attr);

		// Every type 3 message first switches off the surface emitter, marks and race emitter.
		// Values outside 4 to 7 leave them off.
		if (attr.getType() == 3) {
			surfaceEmitter.active = false; // Always disable the left emitter
			spawnEnabled = false;
			AppConfig.race.emitter.active = false;
			ShortAttribute shortAttr = (ShortAttribute) attr;
			short value = shortAttr.value;

			if (value < 4 || value > 7)
				return;

			// Value 4 leaves the emitter off but still enables marks.
			if (value != 4) {
				surfaceEmitter.active = true;

				DustParticle.inverted = false;

				surfaceEmitter.setSize(15.0f);

				if (value == 5) {
					surfaceEmitter.setUv(66, 64, 125, 127);
				} else if (value == 6) {
					surfaceEmitter.setUv(0, 16, 63, 63);
				} else if (value == 7) {
					// Value 7 also starts the 500 ms splash timer, plays sound 4 and hides the
					// shadow. Marks stay off and the pool surface is left unchanged.
					surfaceEmitter.setUv(0, 16, 63, 63);
					surfaceEmitter.setSize(25.0f);

					surfaceEmitter.active = true;

					// Set attack-specific state
					splashTime = AppConfig.currentTime;

					// Play appropriate sound effect
					AppConfig.feedback.playSoundOnce(4);

					setShadowVisible(false);
				}
			}

			// Update particle pools if the effect has changed
			if (value != leftPool.surface && value != 7) {
				leftPool.setSurface(value);
				rightPool.setSurface(value);
			}

			if (value != 7) {
				spawnEnabled = true;
			}
		}
	}

}
