/*
 * A spawner that exposes its sprite as its scene node and leaves per-quad placement, UVs and size
 * to subclasses. create always builds a BillboardMesh.
 */
package unnamed;

public abstract class EmitterBase extends SpawnerBase {
	public Sprite sprite;
	public float halfSize;

	public EmitterBase(int count, AppearanceHolder appearance, long spawnInterval, long intervalJitter) {
		super(count, appearance, spawnInterval, intervalJitter);
	}

	public final SceneNode getNode() {
		return sprite;
	}

	public static EmitterBase create(int nparticles, AppearanceHolder appearance, long spawnInterval, long intervalJitter, int u0, int v0,
			int u1, int v1) {
		// The byte casts wrap values above 127, so a UV of 200 arrives as -56.
		return new BillboardMesh(nparticles, appearance, spawnInterval, intervalJitter, (byte) u0, (byte) v0, (byte) u1,
				(byte) v1);
	}

	public abstract void setUv(int u0, int v0, int u1, int v1);

	public abstract void hideQuad(int index);

	public abstract void placeQuad(int index, Vector3 position, float halfSize);

	public abstract void setSize(float size);
}
