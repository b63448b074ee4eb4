/*
 * Runs a six-lane race in which lane 0 is the human player and lanes 1 to 5 are AI cars.
 * createRaceObjects builds the cars, camera and lens emitter, then advancePhase loads the race in
 * three steps, with getProgress reporting the percentage. updateRace moves through
 * AppConfig.racePhase: 0 is the countdown, 1 is racing and 2 is the finish sequence. recordLap and
 * rankResults turn lap crossings into lane-indexed laps, times, retired and order arrays.
 * releaseRace tears the scene down again.
 */
package unnamed;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Group;

public final class RaceScreen extends SlotPlanner {
	public ControlledCamera camera;
	public RaceCamera raceCamera;
	public CameraRig cameraRig;
	public EmitterBase emitter;
	/**
	 * Holds the track's command keys between initCars and releaseRace; releaseRace zeroes the car
	 * appearance keys in it before cancelling.
	 */
	public long[] trackResources;
	public CarView[] carViews;
	/**
	 * Index 0 holds PlayerControls and indexes 1 to 5 hold AiDriver; computeRank and placeLanes
	 * depend on that layout for their casts.
	 */
	public UpdateTask[] drivers;
	/**
	 * Attachments for AI lanes start disabled and are switched together with their car by
	 * setLaneActive.
	 */
	private AttachmentTask[] attachments;
	public PlayerCarView player;
	/**
	 * Second driver for the player's body, swapped in for PlayerControls by finishRace and swapped
	 * back out before results are posted.
	 */
	private AiDriver aiDriver;
	/**
	 * Set when the finish sound starts in phase 2 and cleared when it ends, so the sound plays
	 * once and the results are posted once.
	 */
	private boolean finishing;
	private SceneNode cameraNode;
	/**
	 * Loading step from 0 to 3, advanced by advancePhase and read by getProgress.
	 */
	private int phase = 0;
	/**
	 * Lanes eliminated in raceType 3; computeRank and recordLap skip them.
	 */
	public boolean[] retired;
	private long finishTime;
	/**
	 * lapStartTimes is the race time at which each lane's current lap began, and lastLapTimes is
	 * the length of its last completed lap.
	 */
	public long[] lapStartTimes, lastLapTimes, counts;
	/**
	 * Shared 4x4 scratch matrix, so updateCamera allocates nothing per frame.
	 */
	private static float[] matrix = new float[16];
	public AppearanceHolder lensAppearance;
	public boolean released;
	public int[] laps;

	/**
	 * Must run before loading, because advancePhase, resetRace and recordLap all use the arrays
	 * and cars made here; every per-lane array has six entries.
	 */
	public final int createRaceObjects() {
		finishing = false;
		lapCount = 1;

		laps = new int[6];
		lapStartTimes = new long[6];
		counts = new long[6];
		lastLapTimes = new long[6];

		order = new int[6];
		for (int i = 0; i < 6; i++) {
			order[i] = i;
		}

		// The cars come first because createLensEffects attaches the emitter's particles to the
		// player's physics body.
		createCars();
		createCamera();
		createLensEffects();

		retired = new boolean[6];
		return 0;
	}

	public final void loadSkyAndEffects() {
		// The sky's field of view and its near and far planes match the frustum that createCamera
		// sets.
		lensAppearance.load(27733251272915L, 12);
		(Engine.sky = new SkyRenderer(60.0f, MenuBase.width / (float) MenuBase.height, 1.0f, 200.0f)).setNode(GameCore.track.getSceneNode(25369934432860L));
		Engine.world.drawable = Engine.sky;
		ObjectTable.getInstance();
	}

	private void createCars() {
		// screens lane 0 = human player
		carViews = new CarView[6];
		drivers = new UpdateTask[6];
		attachments = new AttachmentTask[6];

		carViews[0] = new PlayerCarView();
		player = (PlayerCarView) carViews[0];
		player.setup(null, 0);
		Engine.physics.spawn(player);

		drivers[0] = new PlayerControls();
		// PlayerControls and aiDriver both attach to the player's body, but only PlayerControls is
		// added as a task here.
		PlayerControls.attach(Engine.physics.get(player.index));

		aiDriver = new AiDriver();
		aiDriver.attachTo(Engine.physics.get(player.index));

		player.add(drivers[0]);

		attachments[0] = new AttachmentTask();
		attachments[0].view = player;
		player.add(attachments[0]);
		Engine.taskRunner.add(player);
		// The player's body reports to both its view and AnimationManager, while each AI body
		// reports only to its own view.
		Engine.physics.get(carViews[0].index).addListener(player);
		Engine.physics.get(carViews[0].index).addListener(AnimationManager.getInstance());

		for (int i = 1; i < 6; i++) {
			carViews[i] = new CarView();
			carViews[i].setup(null, i);
			Engine.physics.spawn(carViews[i], false);

			drivers[i] = new AiDriver();
			((AiDriver) drivers[i]).attachTo(Engine.physics.get(carViews[i].index));
			carViews[i].add(drivers[i]);

			attachments[i] = new AttachmentTask();
			attachments[i].view = carViews[i];
			// AI attachments stay off until placeLanes activates the lane.
			attachments[i].enabled = false;
			carViews[i].add(attachments[i]);
			Engine.taskRunner.add(carViews[i]);
			Engine.physics.get(carViews[i].index).addListener(carViews[i]);
		}

	}

	private void createLensEffects() {
		lensAppearance = new AppearanceHolder();
		emitter = EmitterBase.create(30, lensAppearance, 1L, 1L, 0, 95, 15, 105);
		emitter.createParticles(2, AppConfig.particleFactory, Engine.physics.get(player.index));

		SpawnerList.getInstance().add(emitter);
		emitter.active = false;

		// cameraNode carries the emitter 2 units along negative z, and updateCamera copies the
		// camera transform into it every racing frame, so the particles stay in front of the view.
		cameraNode = new SceneNode();
		cameraNode.addChild(emitter.getNode());
		emitter.getNode().setPosition(0f, 0f, -2.0f);
		// A z scale of 0 flattens the emitter node.
		emitter.getNode().scale(0.01f, 0.01f, 0);
	}

	private void createCamera() {
		camera = new ControlledCamera();
		raceCamera = new RaceCamera();
		cameraRig = new CameraRig();
		// The aspect ratio comes from the screen size; onResize updates it later.
		camera
				.setFrustum(MenuBase.width / (float) MenuBase.height
						, 60.0f, 1.0f, 200.0f);

		raceCamera.init();
		raceCamera.setCameraOffset(0, 3.0f, -10.0f);
		raceCamera.setLookOffset(0, 2.0f, 0);
		Engine.cameras.add(camera);
		camera.setFarPlane(200);
	}

	public final int dispose() {
		// raceCamera is released only while camera is still set, and both fields are then nulled,
		// so a second dispose skips the release.
		if (camera != null) {
			raceCamera.release();
			raceCamera = null;
			camera = null;
		}
		return super.dispose();
	}

	private void updateCamera() {
		camera.getMatrix(matrix);
		cameraNode.setMatrix(matrix);
	}

	public final int updateRace() {
		// racePhase 0 counts down, 1 is racing and 2 runs the finish sequence; other values do
		// nothing.
		switch (AppConfig.racePhase) {
		case 0:
			// intermission, wait for start
			AppConfig.countdownLeft = AppConfig.countdownEnd - System.currentTimeMillis();
			// While time remains, CameraRig tracks the player; when it reaches zero the race clock
			// starts and the race camera takes over.
			if (AppConfig.countdownLeft > 0) {
				CameraRig.setSource(Engine.physics.get(carViews[0].index));
			} else {
				AppConfig.startTime = System.currentTimeMillis();
				AppConfig.racePhase = 1;
				AppConfig.countdownLeft = 0;
				GameCore.flash(50, 0xffffff);
				camera.clearControllers();
				camera.addController(raceCamera);
				raceCamera.setCar(Engine.physics.get(carViews[0].index));
			}
			break;

		case 1:
			// in progress
			updateCamera();
			AnimationManager.getInstance().removeFinished();
			if (AppConfig.countdownLeft > 0) {
				AppConfig.countdownLeft = AppConfig.countdownEnd - System.currentTimeMillis();
			}
			AppConfig.time = System.currentTimeMillis() - AppConfig.startTime;
			lastLapTimes[0] = 0;
			computeRank();
			// Bit 0x100 is cleared once handled, so one key press toggles the view only once.
			if ((GameCore.latchedKeys & 0x100) == 256) {
				GameCore.latchedKeys &= 0xfeff;
				raceCamera.toggleView();
			}
			break;
		case 2:
			// race completed
			AppConfig.time = System.currentTimeMillis() - AppConfig.startTime;
			// Five seconds after the player finishes, sound 16 starts; when it stops, lane 0 is
			// switched back to PlayerControls and the results are posted.
			if (AppConfig.time > finishTime + 5000 && !finishing) {
				GameCore.playSound(16, 0);
				finishing = true;
			}
			if (finishing && !GameCore.isPlaying()) {
				finishing = false;
				carViews[0].remove(aiDriver);
				carViews[0].add(drivers[0]);
				postResults();
				GameCore.nextState = 14;
				GameCore.flash(32, 0xffffff);
			}
			break;
		default:
			break;
		}
		return 0;
	}

	public final void postResults() {

		// Times are ranked only when the race actually completed and raceType is not 2.
		if (raceType != 2 && AppConfig.racePhase == 2) {
			rankResults();
		}
		super.postResults();
		AppConfig.feedback.queueFollowUpSound(-1);
		AppConfig.menu.resetScreen();
	}

	/**
	 * The released flag makes repeated calls do nothing until initCars clears it.
	 */
	public final void releaseRace() {
		if (released) {
			return;
		}
		phase = 0;
		for (int i = 0; i < 6; i++) {
			times[i] = 0;
			laps[i] = 0;
			lapStartTimes[i] = 0;
			counts[i] = 0;
			carViews[i].detach();
		}
		ObjectTable.getInstance().clear();
		AnimationManager.getInstance().clear();
		Engine.sky.reset();

		Engine.world.removeChild(camera);
		Engine.sceneModel.release();
		Engine.world.removeNode(cameraNode);

		// trackResources refers to the same array as GameCore.track.commands, so zeroing an entry
		// that matches a car appearance key changes the track's list and keeps that resource from
		// being cancelled.
		trackResources = GameCore.track.commands;
		for (int i = 0; i < trackResources.length; i++) {
			for (int j = 0; j < Engine.carAppearanceKeys.length; j++) {
				if (trackResources[i] == Engine.carAppearanceKeys[j]) {
					trackResources[i] = 0L;
				}
			}
		}
		GameCore.track.cancelCommands(trackResources);
		trackResources = null;
		released = true;

	}

	private void rankResults() {
		// estimate times for racers that have not finished
		for (int i = 1; i < 6; i++) {
			// Each AI lane with no finish time is given an estimated one.
			if (times[i] == 0L) {
				if (!retired[0]) {
					int k = Engine.physics.get(i).segment;
					// The long division truncates before the float conversion; for example, a last
					// lap of 60050 with 100 points gives 600 per point, and at segment 80 that
					// adds 600 × 20 = 12000 to the current time.
					float delta = lastLapTimes[i] / Engine.sceneModel.pointCount;
					float deviation = delta * (Engine.sceneModel.pointCount - k);
					times[i] = (AppConfig.time + (long) deviation);
				} else {
					times[i] = lastLapTimes[i] * lapCount;
				}
			}

		}
		// Among lanes 1 to 5, each later lane with the same time adds 25 ms to the earlier lane;
		// for example, if times[1] equals times[3], times[1] gains 25.
		for (int i = 1; i < 5; i++) {
			for (int j = i + 1; j < 6; j++) {
				if (times[i] == times[j]) {
					times[i] += 25L;
				}
			}
		}

		// Each pass i picks the smallest time above the previous pick, or a time equal to it from
		// a higher lane, so ties go in lane order; order[lane] receives the place and
		// carAtPlace[place] the lane. For example, with lane times 300, 100 and 200, lane 1 takes
		// place 0, lane 2 place 1 and lane 0 place 2.
		int[] carAtPlace = new int[6];

		long min = Long.MAX_VALUE;
		long highest = -1L;

		for (int i = 0; i < 6; i++) {

			for (int j = 0; j < 6; j++) {
				if (times[j] < min && (times[j] > highest || i > 0 && times[j] == highest && j > carAtPlace[i - 1])) {
					min = times[j];
					order[j] = i;
					carAtPlace[i] = j;
				}
			}
			highest = min;
			min = Long.MAX_VALUE;
		}

		// After this copy, times is indexed by place rather than by lane.
		long[] tmp = new long[6];
		for (int j = 0; j < 6; j++) {
			tmp[order[j]] = times[j];

		}
		for (int j = 0; j < 6; j++) {
			times[j] = tmp[j];
		}

		// Marks the last lapsOf(cup, raceIndex) places retired; with 2, places 5 and 4 are marked.
		if (raceType == 3) {
			for (int i = 5; i > 5 - lapsOf(cup, raceIndex); i--) {
				retired[carAtPlace[i]] = true;
			}
			eliminatedCount = lapsOf(cup, raceIndex);
		}

	}

	/**
	 * Builds the track's asset ids followed by two car appearance keys and one fixed trailing
	 * value.
	 */
	private static long[] trackData(int trackIndex) {

		long[] data = new long[Engine.assetIds[trackIndex].length + 3];

		System.arraycopy(Engine.assetIds[trackIndex], 0, data, 0,
				Engine.assetIds[trackIndex].length);

		data[data.length - 3] = Engine.carAppearanceKeys[0];
		data[data.length - 2] = Engine.carAppearanceKeys[6];

		data[data.length - 1] = -4294967294L;
		return data;
	}

	public final int loadTrack() {
		// Three tracks share a region, so track 7 gives region 2; buildScene uses region to pick
		// the background colour.
		super.region = super.track / 3;
		// The map sits 2 px from the left and 4 px above the HUD's bottom margin.
		Hud.setMapPosition(2, MenuBase.height - Hud.bottomMargin
				- 2 - 2);
		GameCore.track.begin(trackData(super.track));
		return 0;
	}

	public final void loadTrackModel() {
		Engine.sceneModel.load(Engine.trackRangeKeys[super.track]);
	}

	public final int getProgress() {
		// Integer division gives 0, 33, 66 and 100 for phases 0 to 3.
		return (100 * phase) / 3;
	}

	public final void advancePhase() {
		// Each call does one step and then advances; from phase 3 on it returns early, so progress
		// stays at 100.
		switch (phase) {
		case 0:
			initCars();
			break;

		case 1:
			buildScene();
			break;

		case 2:
			placeCars();
			break;
		default:
			return;
		}
		phase += 1;
	}

	private final void initCars() {
		SceneModel.resetBandWidth();
		released = false;
		// Lanes 0 to 3 are initialized here and lanes 4 and 5 in buildScene, which spreads the
		// work over two steps.
		trackResources = GameCore.track.commands;
		carViews[0].initialize();
		carViews[1].initialize();
		carViews[2].initialize();
		carViews[3].initialize();
	}

	private final void buildScene() {
		Engine.world.addNode(Engine.sceneModel.root);
		// Depth test and depth writes are turned off on the first track asset's appearance, which
		// is also loaded as the sky.
		Appearance app = GameCore.track.getAppearance(Engine.assetIds[track][0]).appearance;
		app.getCompositingMode().setDepthTestEnable(false);
		app.getCompositingMode().setDepthWriteEnable(false);
		Engine.sky.loadAppearance(Engine.assetIds[track][0], 12);
		Engine.renderer.setBackground(Engine.COLORS[region]);
		Engine.world.addNode(cameraNode);
		cameraNode.setEnabled(true);

		Engine.world.addChild(camera);

		Engine.world.setCamera(camera);
		SpawnerList.getInstance().camera = camera;

		carViews[4].initialize();
		carViews[5].initialize();
	}

	private final void placeCars() {
		Hud.hide();
		resetRace();
	}

	/**
	 * Puts every lane back on the grid, clears timing and elimination state, and restarts the
	 * countdown with CameraRig as the camera controller.
	 */
	public final void resetRace() {

		resetLanes();

		for (int i = 0; i < 6; i++) {
			laps[i] = 0;
			lastLapTimes[i] = 0;
			lapStartTimes[i] = 0;
			times[i] = 0;
		}

		raceCamera.setCar(Engine.physics.get(carViews[0].index));
		CameraRig.setSource(Engine.physics.get(carViews[0].index));

		camera.clearControllers();
		camera.addController(cameraRig);
		player.reset();
		emitter.setActive(false);
		AppConfig.racePhase = 0;
		AppConfig.countdownEnd = System.currentTimeMillis() + 5000;
		AppConfig.countdownLeft = 5000;
		AppConfig.bestLapTime = 0;
		AppConfig.time = 0;
		eliminatedCount = 0;
		finishing = false;
		newLapRecord = false;

		for (int i = 0; i < 6; i++) {
			retired[i] = false;
			order[i] = i;
		}

		AppConfig.menu.raceHud.reset();
		Hud.init();
		Hud.show();
	}

	/**
	 * playerPlace is 1 plus the number of non-retired AI lanes ahead of the player by lap, then by
	 * segment, then by segmentProgress; an exact tie does not count as ahead.
	 */
	private void computeRank() {
		int playerSegment = PlayerControls.driver.segment;
		int playerLap = laps[0];
		playerPlace = 1;
		for (int i = 1; i < 6; i++) {
			if (retired[i]) {
				continue;
			}
			if (laps[i] > playerLap) {
				playerPlace += 1;
				continue;
			} else if (laps[i] == playerLap) {
				int segment = ((AiDriver) drivers[i]).car.segment;
				if (segment > playerSegment) {
					playerPlace += 1;
					continue;
				} else if (segment == playerSegment) {
					if (((AiDriver) drivers[i]).car.segmentProgress > PlayerControls.driver.segmentProgress) {
						playerPlace += 1;
					}
				}
			}
		}

	}

	public final void recordLap(int id) {
		// Crossings after a lane has finished are ignored.
		if (laps[id] > lapCount) {
			return;
		}

		laps[id]++;

		// The first crossing only brings laps to 1 and records no time; with lapCount 1, the
		// second crossing sets laps to 2 and finishes the lane.
		if (laps[id] == 1) {
			return;
		}

		// If no active lane has fewer laps than id, then id was last to reach this lap and is
		// eliminated.
		if (raceType == 3) {
			boolean nextLap = true;

			for (int i = 0; i < 6; i++) {
				if (retired[i])
					continue;
				if (laps[i] < laps[id]) {
					nextLap = false;
					break;
				}
			}

			if (nextLap) {
				eliminatedCount += 1;
				laps[id] = lapCount;
				retired[id] = true;
				// The first lane eliminated gets the largest time, so it ranks below the lanes
				// eliminated after it.
				times[id] = Long.MAX_VALUE - eliminatedCount;
				if (id == 0) {
					finishRace();
				} else {
					carViews[id].setShadowVisible(false);
					carViews[id].scene.setEnabled(false);
					setLaneActive(id, false);
				}
				return;
			}
		}

		// For example, a time of 95000 with a lap start of 40000 gives a lap of 55000.
		lastLapTimes[id] = AppConfig.time - lapStartTimes[id];
		lapStartTimes[id] = AppConfig.time;
		if (id == 0) {
			// A best lap of 0 means none has been set yet; the HUD blinks for 4000 ms.
			if (lastLapTimes[id] < AppConfig.bestLapTime || AppConfig.bestLapTime == 0) {
				AppConfig.bestLapTime = lastLapTimes[id];
				AppConfig.menu.raceHud.bestLapBlinkUntil = AppConfig.time + 4000;
			}
			record(track, lastLapTimes[id]);
			Hud.showLastLap(lastLapTimes[id]);
		}

		if (laps[id] > lapCount) {
			times[id] = AppConfig.time;
			if (id == 0) {
				finishRace();
			}
		}
	}

	/**
	 * When gameMode is 2 or raceType is 2, the result index is 4; otherwise it is the clamped
	 * place minus 1, so place 5 gives 3. aiDriver is removed before it is added, so it is attached
	 * only once. finishTime starts the five-second delay in updateRace.
	 */
	private void finishRace() {
		carViews[0].remove(drivers[0]);
		Car.wrongWayCount = 0;
		boolean win = ((gameMode == 2) || (raceType == 2));
		// finish banner: 1st, 2nd, 3rd, another place, the end of a time trial
		MenuBase.resultIndex = win ? 4 : Math.min(playerPlace, 4) - 1;
		if ((!win && playerPlace == 1) || (win && newLapRecord)) {
			AppConfig.feedback.playSoundOnce(13);

		}
		carViews[0].remove(aiDriver);
		finishTime = AppConfig.time;

		GameCore.flash(32, 0xffffff);
		raceCamera.watchFromTrackside();
		carViews[0].add(aiDriver);
		AppConfig.racePhase = 2;
	}

	/**
	 * Switches the view, the physics body and the attachment of a lane together.
	 */
	private void setLaneActive(int index, boolean value) {
		carViews[index].enabled = value;
		Engine.physics.get(carViews[index].index).enabled = value;
		attachments[index].enabled = value;
	}

	/**
	 * If gameMode is 2, or gameMode is 1 with raceType 2, every AI lane is switched off and none
	 * is placed.
	 */
	private void placeLanes() {
		if ((gameMode == 2)
				|| ((gameMode == 1) && (raceType == 2))) {
			for (int i = 1; i < 6; i++) {
				setLaneActive(i, false);
			}
			return;
		}

		for (int i = 1; i < 6; i++) {
			SceneNode ln = GameCore.track.getSceneNode(Engine.carModelKeys[racerCars[i]]);
			carViews[i].enter(ln, i);
			// Every model key except this one gets its car's own appearance.
			if (Engine.carModelKeys[racerCars[i]] != 25849887580713L) {
				ln.setAppearance(GameCore.track.getAppearance(Engine.carAppearanceKeys[racerCars[i]]), 1);
			}

			// In raceType 1, the rival's car gets a marker.
			if (raceType == 1 && racerCars[i] == rivalCar) {
				carViews[i].attachMarker();
			}
			Engine.physics.get(carViews[i].index).placeAt(SceneModel.gridPositions[i],
					SceneModel.gridHeadings[i]);
			Engine.physics.get(carViews[i].index).configure(racerCars[i]);

			((AiDriver) drivers[i]).reset();
			Engine.physics.get(carViews[i].index).reset();
			carViews[i].show();
			// AI cars start behind the line two to a segment; with 100 points, lane 1 starts at
			// 98, lanes 2 and 3 at 97, and lanes 4 and 5 at 96.
			Engine.physics.get(carViews[i].index).segment = Engine.sceneModel.pointCount - 2
					- i / 2;
			setLaneActive(i, true);

		}

	}

	private void placePlayer() {
		// The player's car model is copied, while AI cars use the track's node directly; car 6
		// keeps the model's own appearance.
		SceneNode pl = GameCore.track.copySceneNode(Engine.carModelKeys[playerCar]);

		carViews[0].enter(pl, 0);
		if (playerCar != 6) {
			pl.setAppearance(GameCore.track.getAppearance(Engine.carAppearanceKeys[playerCar]), 1);
		}

		Engine.physics.get(carViews[0].index).placeAt(SceneModel.gridPositions[0],
				SceneModel.gridHeadings[0]);
		Engine.physics.get(carViews[0].index).configure(racerCars[0]);

		aiDriver.reset();
		player.show();
		carViews[0].remove(aiDriver);

		// Removing and then adding leaves PlayerControls attached exactly once, whatever state it
		// was in.
		carViews[0].remove(drivers[0]);
		carViews[0].add(drivers[0]);

		((PlayerControls) drivers[0]).reset();
		Engine.physics.get(carViews[0].index).reset();

		setLaneActive(0, true);

	}

	/**
	 * Every lane is detached before the player and then the AI cars are placed again.
	 */
	private void resetLanes() {
		for (int i = 0; i < 6; i++) {
			carViews[i].detach();
		}

		placePlayer();
		placeLanes();

	}

	public final void onResize(int w, int h) {
		if (camera != null) {
			camera.setAspectRatio(w / (float) h);
		}
		Hud.setMapPosition(2, h - Hud.bottomMargin
				- 2 - 2);
		// The panel sits 2 px from the right edge, and 2 px from the bottom in landscape or 12 px
		// otherwise.
		if (w > h) {
			AppConfig.menu.raceHud.setPanelPosition(w
					- AppConfig.menu.raceHud.panelImage
							.getWidth() - 2, h
					- AppConfig.menu.raceHud.panelImage.getHeight()
					- 2);
			return;
		}
		AppConfig.menu.raceHud.setPanelPosition(w
				- AppConfig.menu.raceHud.panelImage
						.getWidth() - 2, h
				- AppConfig.menu.raceHud.panelImage.getHeight()
				- 12);
	}

}
