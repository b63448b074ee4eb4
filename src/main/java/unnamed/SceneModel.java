/*
 * Loads a closed loop of track points from a resource, derives from them pairs of edge points,
 * per-point direction vectors, a position scale and six grid slots, then builds a scene graph of
 * three copied nodes under one root. load sets the order: readPoints sets pointCount, computeEdges
 * and computeGridSlots depend on it, and buildSceneGraph attaches nodes and adjusts mesh
 * appearances. The scratch vectors, segmentLength and the grid arrays are static, so all instances
 * share them.
 */
package unnamed;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;

public final class SceneModel {
	public SceneNode trackRoot;
	public SceneNode decalRoot;
	public SceneNode propRoot;
	public PolygonMode polygonMode;
	
	public SceneNode root;
	public float positionScale;
	public float invPositionScale;
	public float[] positionBias;
	/**
	 * -1 means the count is not yet known. readPoints takes the count from the chunk size only
	 * while it is -1, and release sets it back to -1.
	 */
	public int pointCount;
	public int vertexCount;
	public float halfWidth;
	public Vector3[] points;
	public Vector3[] edgePoints;
	public Vector3[] normals;
	public Vector3[][] pointSets;

	public SceneModel() {
		gridPositions = new Vector3[6];
		for (int i = 0; i < 6; i++) {
			gridPositions[i] = new Vector3();
		}
		gridHeadings = new float[6];
		edgePoints = new Vector3[550];
		normals = new Vector3[275];
		pointSets = new Vector3[3][];
		pointSets[0] = new Vector3[275];
		points = new Vector3[275];
		// Every array has 275 slots, so a point chunk can describe at most 275 points (3300
		// bytes).
		for (int i = 0; i < 275; i++) {
			points[i] = new Vector3();
			normals[i] = new Vector3();
			edgePoints[i * 2] = new Vector3();
			edgePoints[i * 2 + 1] = new Vector3();
			pointSets[0][i] = new Vector3();
		}
		pointCount = -1;
		vertexCount = -1;
		root = new SceneNode();
		positionBias = new float[3];
		polygonMode = new PolygonMode();
		polygonMode.setPerspectiveCorrectionEnable(true);
	}

	/**
	 * Maps an index onto a cyclic range: large values are reduced by repeated subtraction, and a
	 * negative value gets pointCount added once. With 100 points, -2 gives 98 and 103 gives 3.
	 * pointCount must be positive, or the loop never ends.
	 */
	public final Vector3 wrap(Vector3[] arr, int index) {
		while (index >= pointCount) {
			index -= pointCount;
		}

		if (index < 0) {
			index = pointCount + index;
		}

		return arr[index];
	}

	/**
	 * For each i, the vector from pts[i-2] to pts[i] is a central difference around pts[i-1]. The
	 * edge pair at slots 2i and 2i+1 sits on either side of pts[i-1], and the reversed direction
	 * goes to normals[i-1], with i=0 wrapping to the last point.
	 */
	private void computeEdges(Vector3[] pts) {
		vertexCount = pointCount * 2;
		currentPoint = pts[pointCount - 1];
		Vector3 edgeDir = new Vector3();
		Vector3 perpOffset = new Vector3();

		for (int i = 0; i < pointCount; i++) {
			// prevPoint and currentPoint alias elements of pts here; they are not copies.
			prevPoint = currentPoint;
			currentPoint = pts[i];
			prevPrevPoint = wrap(pts, i - 2);
			nextPoint = wrap(pts, i);

			Vector3.subtract(edgeDir, nextPoint, prevPrevPoint);
			// segmentLength is set only while it is zero, from half the first difference, and then
			// kept until resetBandWidth is called.
			if (segmentLength == 0.0F) {
				segmentLength = edgeDir.length() / 2.0F;
			}
			edgeDir.normalize();
			// Turning (x, z) into (z, -x) gives a horizontal perpendicular. The direction was
			// normalised with its y included, so on slopes the offset is shorter than halfWidth.
			perpOffset.x = edgeDir.z;
			perpOffset.z = -edgeDir.x;
			perpOffset.y = 0.0F;
			perpOffset.scale(halfWidth);

			edgePoints[i * 2].set(prevPoint);
			edgePoints[i * 2].add(perpOffset);
			edgePoints[i * 2 + 1].set(prevPoint);
			edgePoints[i * 2 + 1].subtract(perpOffset);

			if (i > 0) {
				normals[i - 1].set(edgeDir);
				normals[i - 1].scale(-1.0F);
				normals[i - 1].normalize();
			} else {
				normals[pointCount - 1].set(edgeDir);
				normals[pointCount - 1].scale(-1.0F);
				normals[pointCount - 1].normalize();
			}
		}
	}

	/**
	 * Slots 0-1 sit at point pointCount-2, slots 2-3 at pointCount-3 and slots 4-5 at
	 * pointCount-4, so at least four points are needed. Each slot is offset 5 units to alternating
	 * sides of the segment, and its heading is atan2(x, z) in degrees.
	 */
	private void computeGridSlots(Vector3[] pts) {
		// A fresh vector is needed here because computeEdges leaves prevPoint aliasing an element
		// of pts, and the set calls below would overwrite that element.
		prevPoint = new Vector3();
		float sideOffset = 5.0F;
		for (int i = 0; i < 6; i++) {
			int idx = pointCount - 2 - i / 2;
			prevPoint.set(pts[idx + 1]);
			prevPoint.subtract(pts[idx]);
			prevPoint.normalize();
			float angle = MathUtil.atan2(prevPoint.x, prevPoint.z) * 57.295776F;
			float tmp = prevPoint.x;
			prevPoint.x = prevPoint.z;
			prevPoint.z = -tmp;
			prevPoint.scale(sideOffset);
			prevPoint.add(pts[idx]);
			gridPositions[i].set(prevPoint);
			gridHeadings[i] = angle;
			sideOffset = -sideOffset;
		}
	}

	/**
	 * Reads a length-prefixed chunk of 12-byte x, y, z floats. A 1200-byte chunk gives 100 points
	 * and returns 1204, the number of bytes consumed. A track of -1 selects the last yOffsets
	 * entry.
	 */
	private int readPoints(Vector3[] out, byte[] data, int offset, int track) {
		if (track == -1)
			track = 9;
		int chunkSize = ByteUtils.readInt(data, offset);
		if (pointCount == -1)
			pointCount = chunkSize / 12;
		int cursor = offset + 4;
		for (int i = 0; i < pointCount; i++) {
			float x = ByteUtils.readFloat(data, cursor);
			cursor += 4;
			float y = ByteUtils.readFloat(data, cursor) + yOffsets[track];
			cursor += 4;
			float z = ByteUtils.readFloat(data, cursor);
			cursor += 4;
			out[i].set(x, y, z);
		}
		return chunkSize + 4;
	}

	public final int load(long key) {
		ByteRange range = GameCore.resources.getRange(key);
		byte[] data = range.data;
		// Skips one leading byte, then the width float and 4 more bytes.
		int offset = range.offset + 1;
		halfWidth = ByteUtils.readFloat(data, offset) * 0.5F;
		offset += 8;

		int chunkSize = readPoints(points, data, offset, AppConfig.race.track);
		offset += chunkSize;

		// computeEdges must run before computeGridSlots, because computeGridSlots replaces the
		// prevPoint that computeEdges aliases.
		computeEdges(points);
		computeGridSlots(points);

		positionScale = ByteUtils.computePositionScale(points, pointCount, positionBias);
		invPositionScale = 1.0F / positionScale;

		// The next length-prefixed chunk is skipped without being read.
		chunkSize = ByteUtils.readInt(data, offset);
		offset += 4;
		offset += chunkSize;

		// This drops the array allocated in the constructor; afterwards pointSets[0] and points
		// are the same array.
		pointSets[0] = points;

		chunkSize = ByteUtils.readInt(data, offset);
		offset += 4;
		ObjectTable.getInstance().load(pointCount, data, offset, chunkSize);

		buildSceneGraph();
		return 0;
	}

	private void buildSceneGraph() {
		AppearanceHolder mainAppearance = GameCore.resources.getAppearance(Engine.assetIds[AppConfig.race.track][1]);
		AppearanceHolder decalAppearance = GameCore.resources.getAppearance(Engine.assetIds[AppConfig.race.track][2]);
		mainAppearance.appearance.getTexture(0).setBlending(228);
		decalAppearance.appearance.getTexture(0).setBlending(228);
		decalAppearance.appearance.setPolygonMode(polygonMode);

		trackRoot = GameCore.resources.copySceneNode(Engine.assetIds[AppConfig.race.track][3]);
		trackRoot.setAppearance(mainAppearance);
		root.addChild(trackRoot);

		propRoot = GameCore.resources.copySceneNode(Engine.assetIds[AppConfig.race.track][4]);
		propRoot.setAppearance(GameCore.resources.getAppearance(27733251272915L));
		root.addChild(propRoot);

		decalRoot = GameCore.resources.copySceneNode(Engine.assetIds[AppConfig.race.track][5]);
		decalRoot.setAppearance(decalAppearance);
		root.addChild(decalRoot);

		// Meshes with user ids from 500 up get their own appearance copy using the shared polygon mode
		int nextId = 500;
		Object3D sceneRoot = root.getGroup();
		nextId++;
		Mesh mesh = (Mesh) sceneRoot.find(500);

		// Ids run from 500 upward and stop at the first missing one. Each mesh gets a duplicated
		// appearance, so the polygon mode change does not reach other meshes sharing the original.
		// Any object found must be a Mesh, or the cast throws.
		for (; mesh != null; mesh = (Mesh) root.getGroup().find(nextId++)) {
			Appearance app = (Appearance) mesh.getAppearance(0).duplicate();
			app.setPolygonMode(polygonMode);
			mesh.setAppearance(0, app);
		}

		// Meshes with user ids from 1000 up are hidden
		int hiddenId = 1000;

		// hiddenId is post-incremented, so the second lookup asks for 1000 again before moving on
		// to 1001.
		for (Node node = (Mesh) root.getGroup().find(1000); node != null; node = (Mesh) root.getGroup().find(hiddenId++)) {
			node.setRenderingEnable(false);
		}
	}

	/**
	 * The next computeEdges call will then recompute segmentLength.
	 */
	public static void resetBandWidth() {
		segmentLength = 0.0F;
	}

	/**
	 * Needs a prior load, since the three node fields are dereferenced here.
	 */
	public final void release() {
		Engine.world.removeNode(root);
		root.removeAllChildren();
		propRoot.setAppearance((AppearanceHolder) null);
		decalRoot.setAppearance((AppearanceHolder) null);
		trackRoot.setAppearance((AppearanceHolder) null);
		trackRoot = null;
		decalRoot = null;
		propRoot = null;
		pointCount = -1;
	}

	/**
	 * Added to every point's y and indexed by track number, with ten entries.
	 */
	private static final float[] yOffsets;

	private static Vector3 prevPoint;
	private static Vector3 currentPoint;
	private static Vector3 prevPrevPoint;
	private static Vector3 nextPoint;

	public static float segmentLength;
	/**
	 * These are static, but each constructor replaces them with new arrays.
	 */
	public static Vector3[] gridPositions;
	public static float[] gridHeadings;
	static {
		int[] offsets = new int[]{0, 20, 40, 60, -20, -40};
		yOffsets = new float[]{
			2.75F, 37.5F, 19.0F, 19.0F, 1.0F, 33.5F, 14.5F, 15.0F, -10.5F, 0.0F
		};
		prevPoint = new Vector3();
		currentPoint = new Vector3();
		prevPrevPoint = new Vector3();
		nextPoint = new Vector3();
	}

}
