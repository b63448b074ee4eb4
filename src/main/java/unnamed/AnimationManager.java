/*
 * Keeps one shared list of mesh animation tasks, filled by onMessage and advanced by
 * removeFinished. A type 4 attribute names a node in Engine.world. Flags 0 adds a looping task
 * that never finishes, and any other flag adds a one-shot task that plays the node's first track
 * once and then hides it. Each task shows its mesh and applies its first frame while it is being
 * built.
 */
package unnamed;

import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;

public final class AnimationManager implements MessageListener {
	private static AnimationManager instance = null;
	/**
	 * Active animation tasks (currently AnimationTask instances).
	 */
	public ObjectList tasks = new ObjectList(10, 3);

	/**
	 * An animation running on a scene node; update returns false once it has finished.
	 */
	private interface AnimationTask {
		boolean update();
	}

	public static AnimationManager getInstance() {
		if (instance == null) {
			instance = new AnimationManager();
		}
		return instance;
	}

	private AnimationManager() {
	}

	public final void clear() {
		tasks.clear();
	}

	/**
	 * Updates all tasks and removes the last one that has finished.
	 */
	public final void removeFinished() {
		// Every task is updated, but only the highest finished index is removed per call. A second
		// finished task stays in the list, is updated again, and is removed on a later call.
		int lastFinished = -1;
		for (int i = 0; i < tasks.size; i++) {
			if (!((AnimationTask) tasks.get(i)).update()) {
				lastFinished = i;
			}
		}
		if (lastFinished != -1) {
			tasks.removeAt(lastFinished);
		}
	}

	public final void onMessage(Attribute attribute) {
		if (attribute.getType() == 4) {
			AnimationAttribute p;
			final Object3D node = Engine.world.find((p = (AnimationAttribute) attribute).nodeId);
			if (p.flags == 0) {
				tasks.add(new AnimationTask() {
					public int duration;
					public Object3D target;
					public long offset;
					public long end;

					{
						duration = node.getAnimationTrack(0).getKeyframeSequence().getDuration();
						target = node;
						((Mesh) target).setRenderingEnable(true);
						if (true) {
							end = -1L;
						}
						else {
							offset = AppConfig.currentTime - 50L;
							end = AppConfig.currentTime + duration;
						}
						update();
					}

					public final boolean update() {
						if (end == -1L) {
							// The cast applies before the modulo, so the long clock is truncated
							// to int first. A duration of zero makes the modulo throw
							// ArithmeticException.
							target.animate((int) AppConfig.currentTime % duration);
						}
						else {
							if (AppConfig.currentTime >= end) {
								target.animate(duration);
								((Mesh) target).setRenderingEnable(false);
								return false;
							}
							target.animate((int) (AppConfig.currentTime - offset));
						}
						return true;
					}
				});
				// Only looping animations mark their attribute inactive.
				attribute.active = false;
			}
			else {
				tasks.add(new AnimationTask() {
					public int duration;
					public Object3D target;
					public long end;
					public long offset;

					{
						duration = node.getAnimationTrack(0).getKeyframeSequence().getDuration();
						target = node;
						((Mesh) target).setRenderingEnable(true);
						if (false) {
							end = -1L;
						}
						else {
							// Example: a task created at time 1000 with duration 400 gets offset
							// 950 and end 1400. Update then plays 50 at once and 250 at 1200. At
							// 1400 it snaps to 400, hides the mesh and returns false.
							offset = AppConfig.currentTime - 50L;
							end = AppConfig.currentTime + duration;
						}
						update();
					}

					public final boolean update() {
						if (end == -1L) {
							target.animate((int) AppConfig.currentTime % duration);
						}
						else {
							if (AppConfig.currentTime >= end) {
								target.animate(duration);
								((Mesh) target).setRenderingEnable(false);
								return false;
							}
							target.animate((int) (AppConfig.currentTime - offset));
						}
						return true;
					}
				});
			}
		}
	}
}
