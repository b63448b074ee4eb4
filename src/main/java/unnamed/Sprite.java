package unnamed;

import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

// A scene node holding one textured mesh: a vertex buffer of positions and texture
// coordinates drawn as triangle strips. Positions are shorts, coordinates bytes
// unless told otherwise; scale and bias turn them into floats.
public class Sprite extends SceneNode {
	public Mesh mesh;
	private VertexBuffer buffer = new VertexBuffer();
	private VertexArray positions;
	private VertexArray coords;
	private int vertexCount;

	public Sprite(int vertexCount) {
		// Defaults are short positions, no bias, scale 1, and byte coordinates scaled by 1/128. A
		// coordinate byte of 64 becomes 0.5.
		this(vertexCount, true, null, 1.0F, false, null, 0.0078125F);
	}

	public Sprite(int vertexCount, boolean shortPositions, float[] bias, float scale, boolean shortCoords,
			float[] coordBias, float coordScale) {
		this.vertexCount = vertexCount;
		init(shortPositions, bias, scale, shortCoords, coordBias, coordScale);
	}

	// Makes new position and texture coordinate arrays (2-byte components when the flag
	// is set, else 1-byte) with the given scales and biases.
	public final void init(boolean shortPositions, float[] bias, float scale, boolean shortCoords,
			float[] coordBias, float coordScale) {
		// short[] data can only go into 2-byte arrays and byte[] data into 1-byte arrays. M3G
		// throws otherwise, so setPositions needs shortPositions and setByteCoords needs byte
		// coordinates.
		positions = new VertexArray(vertexCount, 3, shortPositions ? 2 : 1);
		coords = new VertexArray(vertexCount, 2, shortCoords ? 2 : 1);
		// A null bias means no bias.
		buffer.setPositions(positions, scale, bias);
		buffer.setTexCoords(0, coords, coordScale, coordBias);
	}

	// Sets the scale and bias that turn the stored positions into coordinates.
	public final void setPositionScale(float[] bias, float scale) {
		// Rebinds the same position array, so the stored values are kept.
		buffer.setPositions(positions, scale, bias);
	}

	// Builds the mesh from the strip indices and strip lengths.
	public final void setStrips(int[] indices, int[] lengths) {
		// Removes the previous mesh so the group holds only one mesh from this sprite.
		if (mesh != null) {
			group.removeChild(mesh);
		}
		// The mesh references this buffer, so later setPositions and setByteCoords calls show
		// without rebuilding it.
		mesh = new Mesh(buffer, new TriangleStripArray(indices, lengths), null);
		group.addChild(mesh);
	}

	// Scales the node so that a quad of unit offsets spans the given half extents.
	public final void setHalfExtents(float x, float y, float z) {
		scale(x, y, z);
	}

	public final void setPositions(short[] values, int first, int count) {
		positions.set(first, count, values);
	}

	public final void setByteCoords(byte[] values, int first, int count) {
		coords.set(first, count, values);
	}
}
