package unnamed;

public abstract class EmitterBase extends SpawnerBase {
	public Sprite sprite;
	public float halfSize;

	public EmitterBase(int count, AppearanceHolder scene, long startTime, long duration) {
		super(count, scene, startTime, duration);
	}

	public final SceneNode getNode() {
		return sprite;
	}

	public static EmitterBase create(int nparticles, AppearanceHolder scene, long startTime, long duration, int begin1, int time1,
			int begin2, int time2) {
		return new BillboardMesh(nparticles, scene, startTime, duration, (byte) begin1, (byte) time1, (byte) begin2,
				(byte) time2);
	}

	public abstract void setUv(int v1, int v2, int v3, int v4);

	public abstract void hideQuad(int index);

	public abstract void placeQuad(int index, Vector3 position, float speed);

	public abstract void setSize(float scale);
}
