package unnamed;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Group;

public final class RaceScreen extends SlotPlanner {
	public ParticleCamera particleCamera;
	public Avatar avatar;
	public CameraRig cameraRig;
	public EmitterBase emitter;
	public long[] samples;
	public ActionScreen[] screens;
	public UpdateTask[] tasks;
	private AttachmentTask[] attachments;
	public Player2 player;
	private AiDriver aiDriver;
	private int[] order;
	private boolean finishing;
	private SceneNode sceneNode;
	private int phase = 0;
	public boolean[] retired;
	private long pauseStart;
	public long[] lastTimes, deltas, counts;
	private static float[] matrix = new float[16];
	public Scene scene;
	public boolean done;
	public int[] ranks;

	public final int readState() {
		finishing = false;
		laps = 1;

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
		BaseTexture.texture.attach(GameCore.track.getNode(25369934432860L));
		World.root.texture = BaseTexture.texture;
		ObjectTable.get();
	}

	private void createTracks() {
		// screens lane 0 = human player
		screens = new ActionScreen[6];
		tasks = new UpdateTask[6];
		attachments = new AttachmentTask[6];

		screens[0] = new Player2();
		player = (Player2) screens[0];
		player.setState(null, 0);
		World.nodes.add(player);

		tasks[0] = new CameraController();
		CameraController.attach(World.nodes.get(player.id));

		aiDriver = new AiDriver();
		aiDriver.attachTo(World.nodes.get(player.id));

		player.add(tasks[0]);

		attachments[0] = new AttachmentTask();
		attachments[0].owner = player;
		player.add(attachments[0]);
		World.physics.add(player);
		World.nodes.get(screens[0].id).add((NodeListener) player);

		for (int i = 1; i < 6; i++) {
			screens[i] = new ActionScreen();
			screens[i].setState(null, i);
			World.nodes.add(screens[i], false);

			tasks[i] = new AiDriver();
			((AiDriver) tasks[i]).attachTo(World.nodes.get(screens[i].id));
			screens[i].add(tasks[i]);

			attachments[i] = new AttachmentTask();
			attachments[i].owner = screens[i];
			attachments[i].enabled = false;
			screens[i].add(attachments[i]);
			World.physics.add(screens[i]);
			World.nodes.get(screens[i].id).add((NodeListener) screens[i]);
		}

	}

	private void createStage() {
		scene = new Scene();
		emitter = EmitterFactory.create(30, scene, 1L, 1L, 0, 95, 15, 105);
		emitter.add(2, RaceState.texture, World.nodes.get(player.id));

		TaskQueue.get().add(emitter);
		emitter.enabled = false;

		sceneNode = new SceneNode();
		sceneNode.attach(emitter.getNode());
		emitter.getNode().move(0f, 0f, -2.0f);
		emitter.getNode().scale(0.01f, 0.01f, 0);
	}

	private void createCamera() {
		particleCamera = new ParticleCamera();
		avatar = new Avatar();
		cameraRig = new CameraRig();
		particleCamera
				.setPerspective(GameCore.getWidth() / (float) GameCore.getHeight()
						, 60.0f, 1.0f, 200.0f);

		avatar.init();
		avatar.setOffset(0, 3.0f, -10.0f);
		avatar.setPosition(0, 2.0f, 0);
		World.scene.add(particleCamera);
		((PerspectiveCamera) particleCamera).setRange(200);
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
		((PerspectiveCamera) particleCamera).setTransform(matrix);
		sceneNode.setMatrix(matrix);
	}

	public final int update2() {
		switch (RaceState.state) {
		case 0:
			// intermission, wait for start
			RaceState.remaining = RaceState.elapsed - System.currentTimeMillis();
			if (RaceState.remaining > 0) {
				CameraRig.follow(World.nodes.get(screens[0].id));
			} else {
				RaceState.startTime = System.currentTimeMillis();
				RaceState.state = 1;
				RaceState.remaining = 0;
				GameCore.flash(50, 0xffffff);
				particleCamera.clearParticles();
				particleCamera.attach(avatar);
				avatar.start(World.nodes.get(screens[0].id));
			}
			break;

		case 1:
			// in progress
			updateCamera();
			AnimationManager.get().update();
			if (RaceState.remaining > 0) {
				RaceState.remaining = RaceState.elapsed - System.currentTimeMillis();
			}
			RaceState.clock = System.currentTimeMillis() - RaceState.startTime;
			deltas[0] = 0;
			computeRank();
			if ((GameCore.flags & 0x100) == 256) {
				GameCore.flags &= 0xfeff;
				avatar.reset();
			}
			break;
		case 2:
			// race completed
			RaceState.clock = System.currentTimeMillis() - RaceState.startTime;
			if (RaceState.clock > pauseStart + 5000 && !finishing) {
				GameCore.playSound(16, 0);
				finishing = true;
			}
			if (finishing && !GameCore.isPlaying()) {
				finishing = false;
				screens[0].setState(aiDriver);
				screens[0].add(tasks[0]);
				update();
				GameCore.mood = 14;
				GameCore.flash(32, 0xffffff);
			}
			break;
		default:
			break;
		}
		return 0;
	}

	public final void update() {

		if (raceMode != 2 && RaceState.state == 2) {
			rankTracks();
		}
		super.update();
		RaceState.sounds.clearQueue();
		RaceState.screen.reset();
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
			screens[i].clearParticles();
		}
		ObjectTable.get().reset();
		AnimationManager.get().reset();
		BaseTexture.texture.clear();

		((Group) World.root).removeChild(particleCamera);
		World.course.clear();
		World.root.remove(sceneNode);

		samples = GameCore.track.samples;
		for (int i = 0; i < samples.length; i++) {
			for (int j = 0; j < BaseTexture.exclude.length; j++) {
				if (samples[i] == BaseTexture.exclude[j]) {
					samples[i] = 0L;
				}
			}
		}
		GameCore.track.setSamples(samples);
		samples = null;
		done = true;

	}

	private void rankTracks() {
		// estimate times for racers that have not finished
		for (int i = 1; i < 6; i++) {
			if (times[i] == 0L) {
				if (!retired[0]) {
					int k = World.nodes.get(i).positions;
					float delta = deltas[i] / World.course.length;
					float deviation = delta * (World.course.length - k);
					times[i] = (times[0] + (long) deviation);
				} else {
					times[i] = deltas[i] * laps;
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
				if (times[j] < min && times[j] > highest) {
					min = times[j];
					positions[j] = i;
					index[i] = j;
				}
			}
			highest = min;
			min = Long.MAX_VALUE;
		}

		long[] tmp = new long[6];
		for (int j = 0; j < 6; j++) {
			tmp[positions[j]] = times[j];

		}
		for (int j = 0; j < 6; j++) {
			times[j] = tmp[j];
		}

		if (raceMode == 3) {
			for (int i = 5; i > 5 - itemSize(slot, count); i--) {
				retired[index[i]] = true;
			}
		}
		finishCount = itemSize(slot, count);

	}

	private static long[] trackData(int level) {

		long[] data = new long[World.trackData[level].length + 3];

		System.arraycopy(World.trackData[level], 0, data, 0,
				World.trackData[level].length);

		data[data.length - 3] = World.ids[0];
		data[data.length - 2] = World.ids[6];

		data[data.length - 1] = -4294967294L;
		return data;
	}

	public final int loadTrack() {
		super.score = super.pick / 3;
		HudBase.setBounds(2, GameCore.getHeight() - HudBase.bottomMargin
				- 2 - 2);
		long[] ss = trackData(super.pick);
		GameCore.track.setData(ss);
		return 0;
	}

	public final void showPlacement() {
		World.course.add(World.placements[super.pick]);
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
		BuildModel.build();
		done = false;
		samples = GameCore.track.samples;
		screens[2].prepare();
		screens[3].prepare();
	}

	private final void startRace() {
		PathNode o = World.course.pathNode;
		World.root.add(o);
		Appearance app = GameCore.track.getAppearance(World.trackData[pick][0]).node;
		app.getCompositingMode().setDepthTestEnable(false);
		app.getCompositingMode().setDepthWriteEnable(false);
		BaseTexture.texture.add(World.trackData[pick][0], 12);
		World.overlay.setModel(World.models[score]);
		World.root.add(sceneNode);
		sceneNode.setVisible(true);

		((Group) World.root).addChild(particleCamera);

		World.root.add(particleCamera);
		World.camera.cameraRig = particleCamera;

		screens[4].prepare();
		screens[5].prepare();
	}

	private final void showResults() {
		HudBase.hide();
		resetRace();
	}

	public final void resetRace() {

		resetLanes();

		for (int i = 0; i < 6; i++) {
			ranks[i] = 0;
			deltas[i] = 0;
			lastTimes[i] = 0;
		}

		avatar.start(World.nodes.get(screens[0].id));
		CameraRig.follow(World.nodes.get(screens[0].id));

		particleCamera.clearParticles();
		particleCamera.attach(cameraRig);
		player.release();
		emitter.setActive(false);
		RaceState.state = 0;
		RaceState.elapsed = System.currentTimeMillis() + 5000;
		RaceState.remaining = 5000;
		RaceState.bestTime = 0;
		RaceState.clock = 0;
		finishCount = 0;

		for (int i = 0; i < 6; i++) {
			retired[i] = false;
			positions[i] = i;
		}

		RaceState.screen.canvas.reset();
		HudBase.show();
	}

	private void computeRank() {
		int lt0 = CameraController.instance.lane;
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
				int lt = ((AiDriver) tasks[i]).car.lane;
				if (lt > lt0) {
					mode += 1;
					continue;
				} else if (lt == lt0) {
					if (((AiDriver) tasks[i]).car.progress > CameraController.instance.progress) {
						mode += 1;
					}
				}
			}
		}

	}

	public final void recordLap(int id) {
		if (ranks[id] > laps) {
			return;
		}

		ranks[id]++;

		if (ranks[id] == 1) {
			return;
		}

		if (raceMode == 3) {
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
				ranks[id] = laps;
				retired[id] = true;
				times[id] = Long.MAX_VALUE - finishCount;
				if (id == 0) {
					finishRace();
				} else {
					screens[id].player.setActive(false);
					setLaneActive(id, false);
				}
				return;
			}
		}

		deltas[id] = RaceState.clock - lastTimes[id];
		lastTimes[id] = RaceState.clock;
		if (id == 0) {
			if (deltas[id] < RaceState.bestTime || RaceState.bestTime == 0) {
				RaceState.bestTime = deltas[id];
				RaceState.screen.canvas.timeout = RaceState.clock + 4000;
			}
			RaceState.records.add(pick, deltas[id]);
			HudBase.update(deltas[id]);
		}

		if (ranks[id] > laps) {
			times[id] = RaceState.clock;
			if (id == 0) {
				finishRace();
			}
		}
	}

	private void finishRace() {
		screens[0].setState(tasks[0]);
		World.nodes.get(screens[0].id).timeScale = 0;
		boolean win = ((variant == 2) || (raceMode == 2));
		if ((!win && mode == 1) || (win && hit)) {
			RaceState.sounds.play(13);

		}
		screens[0].setState(aiDriver);
		pauseStart = RaceState.clock;

		GameCore.flash(32, 0xffffff);
		avatar.pause();
		screens[0].add(aiDriver);
		RaceState.state = 2;
	}

	private void setLaneActive(int index, boolean value) {
		((ActiveObject) screens[index]).active = value;
		World.nodes.get(screens[index].id).enabled = value;
		attachments[index].enabled = value;
	}

	private void placeLanes() {
		if ((variant == 2)
				|| ((variant == 1) && (raceMode == 2))) {
			for (int i = 1; i < 6; i++) {
				setLaneActive(i, false);
			}
			return;
		}

		for (int i = 1; i < 6; i++) {
			SceneNode ln = GameCore.track.getNode(World.trackKeys[trackIds[i]]);
			screens[i].add(ln, i);
			if (World.trackKeys[trackIds[i]] != 25849887580713L) {
				ln.add(GameCore.track.getAppearance(World.ids[trackIds[i]]), 1);
			}

			if (raceMode == 1 && trackIds[i] == playerIndex) {
				screens[i].highlight();
			}
			World.nodes.get(screens[i].id).setOffset(BuildModel.cornerFrames[i],
					BuildModel.heights[i]);
			World.nodes.get(screens[i].id).setId(trackIds[i]);

			((AiDriver) tasks[i]).reset();
			World.nodes.get(screens[i].id).reset();
			screens[i].spawn();
			World.nodes.get(screens[i].id).positions = World.course.length - 2
					- i / 2;
			setLaneActive(i, true);

		}

	}

	private void placeLeader() {
		SceneNode pl = GameCore.track.loadNode(World.trackKeys[leaderTrack]);

		screens[0].add(pl, 0);
		if (leaderTrack != 6) {
			pl.add(GameCore.track.getAppearance(World.ids[leaderTrack]), 1);
		}

		World.nodes.get(screens[0].id).setOffset(BuildModel.cornerFrames[0],
				BuildModel.heights[0]);
		World.nodes.get(screens[0].id).setId(trackIds[0]);

		aiDriver.reset();
		player.spawn();
		screens[0].setState(aiDriver);

		screens[0].setState(tasks[0]);
		screens[0].add(tasks[0]);

		((CameraController) tasks[0]).reset();
		World.nodes.get(screens[0].id).reset();

		setLaneActive(0, true);

	}

	private void resetLanes() {
		for (int i = 0; i < 6; i++) {
			screens[i].clearParticles();
		}

		placeLeader();
		placeLanes();

	}

	public final void onResize(int w, int h) {
		if (particleCamera != null) {
			((PerspectiveCamera) particleCamera).setAspectRatio(w / (float) h);
		}
		HudBase.setBounds(2, h - HudBase.bottomMargin
				- 2 - 2);
		if (w > h) {
			RaceState.screen.canvas.draw(w
					- ((HudBase) RaceState.screen.canvas).image
							.getWidth() - 2, h
					- ((HudBase) RaceState.screen.canvas).image.getHeight()
					- 2);
			return;
		}
		RaceState.screen.canvas.draw(w
				- ((HudBase) RaceState.screen.canvas).image
						.getWidth() - 2, h
				- ((HudBase) RaceState.screen.canvas).image.getHeight()
				- 12);
	}

}
