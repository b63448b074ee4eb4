package unnamed;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Group;

public final class RaceScreen extends SlotPlanner {
	public ControlledCamera particleCamera;
	public RaceCamera avatar;
	public CameraRig cameraRig;
	public EmitterBase emitter;
	public long[] samples;
	public CarView[] screens;
	public UpdateTask[] tasks;
	private AttachmentTask[] attachments;
	public PlayerCarView player;
	private AiDriver aiDriver;
	private boolean finishing;
	private SceneNode sceneNode;
	private int phase = 0;
	public boolean[] retired;
	private long pauseStart;
	public long[] lastTimes, deltas, counts;
	private static float[] matrix = new float[16];
	public AppearanceHolder scene;
	public boolean done;
	public int[] ranks;

	public final int readState() {
		finishing = false;
		size = 1;

		ranks = new int[6];
		lastTimes = new long[6];
		counts = new long[6];
		deltas = new long[6];

		order = new int[6];
		for (int i = 0; i < 6; i++) {
			order[i] = i;
		}

		createTracks();
		createCamera();
		createStage();

		retired = new boolean[6];
		return 0;
	}

	public final void accumulate() {
		scene.load(27733251272915L, 12);
		(Engine.sky = new SkyRenderer(60.0f, MenuBase.width / (float) MenuBase.height, 1.0f, 200.0f)).setNode(GameCore.track.getSceneNode(25369934432860L));
		Engine.scene2.drawable = Engine.sky;
		ObjectTable.getInstance();
	}

	private void createTracks() {
		// screens lane 0 = human player
		screens = new CarView[6];
		tasks = new UpdateTask[6];
		attachments = new AttachmentTask[6];

		screens[0] = new PlayerCarView();
		player = (PlayerCarView) screens[0];
		player.setup(null, 0);
		Engine.physics.spawn(player);

		tasks[0] = new PlayerControls();
		PlayerControls.attach(Engine.physics.get(player.index));

		aiDriver = new AiDriver();
		aiDriver.attachTo(Engine.physics.get(player.index));

		player.add(tasks[0]);

		attachments[0] = new AttachmentTask();
		attachments[0].screen = player;
		player.add(attachments[0]);
		Engine.particles.add(player);
		Engine.physics.get(screens[0].index).addListener(player);
		Engine.physics.get(screens[0].index).addListener(AnimationManager.getInstance());

		for (int i = 1; i < 6; i++) {
			screens[i] = new CarView();
			screens[i].setup(null, i);
			Engine.physics.spawn(screens[i], false);

			tasks[i] = new AiDriver();
			((AiDriver) tasks[i]).attachTo(Engine.physics.get(screens[i].index));
			screens[i].add(tasks[i]);

			attachments[i] = new AttachmentTask();
			attachments[i].screen = screens[i];
			attachments[i].enabled = false;
			screens[i].add(attachments[i]);
			Engine.particles.add(screens[i]);
			Engine.physics.get(screens[i].index).addListener(screens[i]);
		}

	}

	private void createStage() {
		scene = new AppearanceHolder();
		emitter = EmitterBase.create(30, scene, 1L, 1L, 0, 95, 15, 105);
		emitter.createParticles(2, AppConfig.textureCache, Engine.physics.get(player.index));

		SpawnerList.getInstance().add(emitter);
		emitter.active = false;

		sceneNode = new SceneNode();
		sceneNode.addChild(emitter.getNode());
		emitter.getNode().setPosition(0f, 0f, -2.0f);
		emitter.getNode().scale(0.01f, 0.01f, 0);
	}

	private void createCamera() {
		particleCamera = new ControlledCamera();
		avatar = new RaceCamera();
		cameraRig = new CameraRig();
		particleCamera
				.setFrustum(MenuBase.width / (float) MenuBase.height
						, 60.0f, 1.0f, 200.0f);

		avatar.init();
		avatar.setOffset(0, 3.0f, -10.0f);
		avatar.setPosition(0, 2.0f, 0);
		Engine.scene3.add(particleCamera);
		((PerspectiveCamera) particleCamera).setFarPlane(200);
	}

	public final int dispose() {
		if (particleCamera != null) {
			avatar.release();
			avatar = null;
			particleCamera = null;
		}
		return super.dispose();
	}

	private void updateCamera() {
		((PerspectiveCamera) particleCamera).getMatrix(matrix);
		sceneNode.setMatrix(matrix);
	}

	public final int update2() {
		switch (AppConfig.state) {
		case 0:
			// intermission, wait for start
			AppConfig.pauseTime = AppConfig.elapsed - System.currentTimeMillis();
			if (AppConfig.pauseTime > 0) {
				CameraRig.setSource(Engine.physics.get(screens[0].index));
			} else {
				AppConfig.startTime = System.currentTimeMillis();
				AppConfig.state = 1;
				AppConfig.pauseTime = 0;
				GameCore.flash(50, 0xffffff);
				particleCamera.clearParticles();
				particleCamera.addParticle(avatar);
				avatar.setCar(Engine.physics.get(screens[0].index));
			}
			break;

		case 1:
			// in progress
			updateCamera();
			AnimationManager.getInstance().removeFinished();
			if (AppConfig.pauseTime > 0) {
				AppConfig.pauseTime = AppConfig.elapsed - System.currentTimeMillis();
			}
			AppConfig.time = System.currentTimeMillis() - AppConfig.startTime;
			deltas[0] = 0;
			computeRank();
			if ((GameCore.flags & 0x100) == 256) {
				GameCore.flags &= 0xfeff;
				avatar.toggleChaseMode();
			}
			break;
		case 2:
			// race completed
			AppConfig.time = System.currentTimeMillis() - AppConfig.startTime;
			if (AppConfig.time > pauseStart + 5000 && !finishing) {
				GameCore.playSound(16, 0);
				finishing = true;
			}
			if (finishing && !GameCore.isPlaying()) {
				finishing = false;
				screens[0].remove(aiDriver);
				screens[0].add(tasks[0]);
				update();
				GameCore.nextState = 14;
				GameCore.flash(32, 0xffffff);
			}
			break;
		default:
			break;
		}
		return 0;
	}

	public final void update() {

		if (variant != 2 && AppConfig.state == 2) {
			rankTracks();
		}
		super.update();
		AppConfig.session.queueState(-1);
		AppConfig.hud.resetScreen();
	}

	public final void reset() {
		if (done) {
			return;
		}
		phase = 0;
		for (int i = 0; i < 6; i++) {
			times[i] = 0;
			ranks[i] = 0;
			lastTimes[i] = 0;
			counts[i] = 0;
			screens[i].detach();
		}
		ObjectTable.getInstance().clear();
		AnimationManager.getInstance().clear();
		Engine.sky.reset();

		((Group) Engine.scene2).removeChild(particleCamera);
		Engine.sceneModel.release();
		Engine.scene2.removeNode(sceneNode);

		samples = GameCore.track.commands;
		for (int i = 0; i < samples.length; i++) {
			for (int j = 0; j < Engine.ids.length; j++) {
				if (samples[i] == Engine.ids[j]) {
					samples[i] = 0L;
				}
			}
		}
		GameCore.track.cancelCommands(samples);
		samples = null;
		done = true;

	}

	private void rankTracks() {
		// estimate times for racers that have not finished
		for (int i = 1; i < 6; i++) {
			if (times[i] == 0L) {
				if (!retired[0]) {
					int k = Engine.physics.get(i).segment;
					float delta = deltas[i] / Engine.sceneModel.pointCount;
					float deviation = delta * (Engine.sceneModel.pointCount - k);
					times[i] = (AppConfig.time + (long) deviation);
				} else {
					times[i] = deltas[i] * size;
				}
			}

		}
		for (int i = 1; i < 5; i++) {
			for (int j = i + 1; j < 6; j++) {
				if (times[i] == times[j]) {
					times[i] += 25L;
				}
			}
		}

		int[] index = new int[6];

		long min = Long.MAX_VALUE;
		long highest = -1L;

		for (int i = 0; i < 6; i++) {

			for (int j = 0; j < 6; j++) {
				if (times[j] < min && (times[j] > highest || i > 0 && times[j] == highest && j > index[i - 1])) {
					min = times[j];
					order[j] = i;
					index[i] = j;
				}
			}
			highest = min;
			min = Long.MAX_VALUE;
		}

		long[] tmp = new long[6];
		for (int j = 0; j < 6; j++) {
			tmp[order[j]] = times[j];

		}
		for (int j = 0; j < 6; j++) {
			times[j] = tmp[j];
		}

		if (variant == 3) {
			for (int i = 5; i > 5 - itemSize(slot, count); i--) {
				retired[index[i]] = true;
			}
			finishCount = itemSize(slot, count);
		}

	}

	private static long[] trackData(int level) {

		long[] data = new long[Engine.assetIds[level].length + 3];

		System.arraycopy(Engine.assetIds[level], 0, data, 0,
				Engine.assetIds[level].length);

		data[data.length - 3] = Engine.ids[0];
		data[data.length - 2] = Engine.ids[6];

		data[data.length - 1] = -4294967294L;
		return data;
	}

	public final int loadTrack() {
		super.score = super.pick / 3;
		Hud.setBounds(2, MenuBase.height - Hud.bottomMargin
				- 2 - 2);
		long[] ss = trackData(super.pick);
		GameCore.track.begin(ss);
		return 0;
	}

	public final void showPlacement() {
		Engine.sceneModel.load(Engine.placements[super.pick]);
	}

	public final int getProgress() {
		return (100 * phase) / 3;
	}

	public final void advancePhase() {
		switch (phase) {
		case 0:
			startIntro();
			break;

		case 1:
			startRace();
			break;

		case 2:
			showResults();
			break;
		default:
			return;
		}
		phase += 1;
	}

	private final void startIntro() {
		SceneModel.resetBandWidth();
		done = false;
		samples = GameCore.track.commands;
		screens[0].initialize();
		screens[1].initialize();
		screens[2].initialize();
		screens[3].initialize();
	}

	private final void startRace() {
		SceneNode o = Engine.sceneModel.root;
		Engine.scene2.addNode(o);
		Appearance app = GameCore.track.getScene(Engine.assetIds[pick][0]).appearance;
		app.getCompositingMode().setDepthTestEnable(false);
		app.getCompositingMode().setDepthWriteEnable(false);
		Engine.sky.update(Engine.assetIds[pick][0], 12);
		Engine.renderer.setBackground(Engine.COLORS[score]);
		Engine.scene2.addNode(sceneNode);
		sceneNode.setEnabled(true);

		((Group) Engine.scene2).addChild(particleCamera);

		Engine.scene2.setCamera(particleCamera);
		SpawnerList.getInstance().camera = particleCamera;

		screens[4].initialize();
		screens[5].initialize();
	}

	private final void showResults() {
		Hud.hide();
		resetRace();
	}

	public final void resetRace() {

		resetLanes();

		for (int i = 0; i < 6; i++) {
			ranks[i] = 0;
			deltas[i] = 0;
			lastTimes[i] = 0;
			times[i] = 0;
		}

		avatar.setCar(Engine.physics.get(screens[0].index));
		CameraRig.setSource(Engine.physics.get(screens[0].index));

		particleCamera.clearParticles();
		particleCamera.addParticle(cameraRig);
		player.reset();
		emitter.setActive(false);
		AppConfig.state = 0;
		AppConfig.elapsed = System.currentTimeMillis() + 5000;
		AppConfig.pauseTime = 5000;
		AppConfig.recordTime = 0;
		AppConfig.time = 0;
		finishCount = 0;
		finishing = false;
		hit = false;

		for (int i = 0; i < 6; i++) {
			retired[i] = false;
			order[i] = i;
		}

		AppConfig.hud.overlay.reset();
		Hud.init();
		Hud.show();
	}

	private void computeRank() {
		int lt0 = PlayerControls.driver.segment;
		int lr0 = ranks[0];
		mode = 1;
		for (int i = 1; i < 6; i++) {
			if (retired[i]) {
				continue;
			}
			if (ranks[i] > lr0) {
				mode += 1;
				continue;
			} else if (ranks[i] == lr0) {
				int lt = ((AiDriver) tasks[i]).car.segment;
				if (lt > lt0) {
					mode += 1;
					continue;
				} else if (lt == lt0) {
					if (((AiDriver) tasks[i]).car.clearance > PlayerControls.driver.clearance) {
						mode += 1;
					}
				}
			}
		}

	}

	public final void recordLap(int id) {
		if (ranks[id] > size) {
			return;
		}

		ranks[id]++;

		if (ranks[id] == 1) {
			return;
		}

		if (variant == 3) {
			boolean nextLap = true;

			for (int i = 0; i < 6; i++) {
				if (retired[i])
					continue;
				if (ranks[i] < ranks[id]) {
					nextLap = false;
					break;
				}
			}

			if (nextLap) {
				finishCount += 1;
				ranks[id] = size;
				retired[id] = true;
				times[id] = Long.MAX_VALUE - finishCount;
				if (id == 0) {
					finishRace();
				} else {
					screens[id].setVisible(false);
					screens[id].scene.setEnabled(false);
					setLaneActive(id, false);
				}
				return;
			}
		}

		deltas[id] = AppConfig.time - lastTimes[id];
		lastTimes[id] = AppConfig.time;
		if (id == 0) {
			if (deltas[id] < AppConfig.recordTime || AppConfig.recordTime == 0) {
				AppConfig.recordTime = deltas[id];
				AppConfig.hud.overlay.timeout = AppConfig.time + 4000;
			}
			record(pick, deltas[id]);
			Hud.update(deltas[id]);
		}

		if (ranks[id] > size) {
			times[id] = AppConfig.time;
			if (id == 0) {
				finishRace();
			}
		}
	}

	private void finishRace() {
		screens[0].remove(tasks[0]);
		Car.wrongWayCount = 0;
		boolean win = ((state == 2) || (variant == 2));
		// finish banner: 1st, 2nd, 3rd, another place, the end of a time trial
		MenuBase.resultIndex = win ? 4 : Math.min(mode, 4) - 1;
		if ((!win && mode == 1) || (win && hit)) {
			AppConfig.session.playSoundOnce(13);

		}
		screens[0].remove(aiDriver);
		pauseStart = AppConfig.time;

		GameCore.flash(32, 0xffffff);
		avatar.enableChase();
		screens[0].add(aiDriver);
		AppConfig.state = 2;
	}

	private void setLaneActive(int index, boolean value) {
		((ToggleableTask) screens[index]).enabled = value;
		Engine.physics.get(screens[index].index).enabled = value;
		attachments[index].enabled = value;
	}

	private void placeLanes() {
		if ((state == 2)
				|| ((state == 1) && (variant == 2))) {
			for (int i = 1; i < 6; i++) {
				setLaneActive(i, false);
			}
			return;
		}

		for (int i = 1; i < 6; i++) {
			SceneNode ln = GameCore.track.getSceneNode(Engine.trackKeys[slotIds[i]]);
			screens[i].enter(ln, i);
			if (Engine.trackKeys[slotIds[i]] != 25849887580713L) {
				ln.setAppearance(GameCore.track.getScene(Engine.ids[slotIds[i]]), 1);
			}

			if (variant == 1 && slotIds[i] == direction) {
				screens[i].activate();
			}
			Engine.physics.get(screens[i].index).placeAt(SceneModel.cornerFrames[i],
					SceneModel.cornerAngles[i]);
			Engine.physics.get(screens[i].index).configure(slotIds[i]);

			((AiDriver) tasks[i]).reset();
			Engine.physics.get(screens[i].index).reset();
			screens[i].show();
			Engine.physics.get(screens[i].index).segment = Engine.sceneModel.pointCount - 2
					- i / 2;
			setLaneActive(i, true);

		}

	}

	private void placeLeader() {
		SceneNode pl = GameCore.track.copySceneNode(Engine.trackKeys[selected]);

		screens[0].enter(pl, 0);
		if (selected != 6) {
			pl.setAppearance(GameCore.track.getScene(Engine.ids[selected]), 1);
		}

		Engine.physics.get(screens[0].index).placeAt(SceneModel.cornerFrames[0],
				SceneModel.cornerAngles[0]);
		Engine.physics.get(screens[0].index).configure(slotIds[0]);

		aiDriver.reset();
		player.show();
		screens[0].remove(aiDriver);

		screens[0].remove(tasks[0]);
		screens[0].add(tasks[0]);

		((PlayerControls) tasks[0]).reset();
		Engine.physics.get(screens[0].index).reset();

		setLaneActive(0, true);

	}

	private void resetLanes() {
		for (int i = 0; i < 6; i++) {
			screens[i].detach();
		}

		placeLeader();
		placeLanes();

	}

	public final void onResize(int w, int h) {
		if (particleCamera != null) {
			((PerspectiveCamera) particleCamera).setFieldOfView(w / (float) h);
		}
		Hud.setBounds(2, h - Hud.bottomMargin
				- 2 - 2);
		if (w > h) {
			AppConfig.hud.overlay.draw(w
					- ((Hud) AppConfig.hud.overlay).image
							.getWidth() - 2, h
					- ((Hud) AppConfig.hud.overlay).image.getHeight()
					- 2);
			return;
		}
		AppConfig.hud.overlay.draw(w
				- ((Hud) AppConfig.hud.overlay).image
						.getWidth() - 2, h
				- ((Hud) AppConfig.hud.overlay).image.getHeight()
				- 12);
	}

}
