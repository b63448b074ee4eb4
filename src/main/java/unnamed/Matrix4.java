package unnamed;

import javax.microedition.m3g.Transform;

/**
 * Array element 4*r + c maps to field m{c}{r}. Elements 3, 7 and 11 (m30, m31, m32) hold the
 * translation, as CameraRig and lookAt use it.
 */
public final class Matrix4 {
	public float m00;
	public float m01;
	public float m02;
	public float m03;

	public float m10;
	public float m11;
	public float m12;
	public float m13;

	public float m20;
	public float m21;
	public float m22;
	public float m23;

	public float m30;
	public float m31;
	public float m32;
	public float m33;

	// An instance is built once at class load and not kept.
	static {
		new Matrix4();
	}

	/**
	 * These scratch vectors are shared by every lookAt call, so lookAt is not reentrant and must
	 * not run from more than one thread.
	 */
	private static Vector3 scratchA = new Vector3();
	private static Vector3 scratchB = new Vector3();
	private static Vector3 scratchC = new Vector3();

	public Matrix4() {
		new Transform();
		m00 = 1.0f;
		m10 = 0.0f;
		m20 = 0.0f;
		m30 = 0.0f;
		m01 = 0.0f;
		m11 = 1.0f;
		m21 = 0.0f;
		m31 = 0.0f;
		m02 = 0.0f;
		m12 = 0.0f;
		m22 = 1.0f;
		m32 = 0.0f;
		m03 = 0.0f;
		m13 = 0.0f;
		m23 = 0.0f;
		m33 = 1.0f;
	}

	/**
	 * Copy values from given matrix.
	 */
	public final void set(Matrix4 source) {
		m00 = source.m00;
		m10 = source.m10;
		m20 = source.m20;
		m30 = source.m30;
		m01 = source.m01;
		m11 = source.m11;
		m21 = source.m21;
		m31 = source.m31;
		m02 = source.m02;
		m12 = source.m12;
		m22 = source.m22;
		m32 = source.m32;
		m03 = source.m03;
		m13 = source.m13;
		m23 = source.m23;
		m33 = source.m33;
	}

	/**
	 * Set values from a row-major float[] array.
	 */
	public final void set(float[] m) {
		m00 = m[0];
		m10 = m[1];
		m20 = m[2];
		m30 = m[3];
		m01 = m[4];
		m11 = m[5];
		m21 = m[6];
		m31 = m[7];
		m02 = m[8];
		m12 = m[9];
		m22 = m[10];
		m32 = m[11];
		m03 = m[12];
		m13 = m[13];
		m23 = m[14];
		m33 = m[15];
	}

	/**
	 * Write this matrix to a row-major float[] array.
	 */
	public final void get(float[] dest) {
		dest[0] = m00;
		dest[1] = m10;
		dest[2] = m20;
		dest[3] = m30;
		dest[4] = m01;
		dest[5] = m11;
		dest[6] = m21;
		dest[7] = m31;
		dest[8] = m02;
		dest[9] = m12;
		dest[10] = m22;
		dest[11] = m32;
		dest[12] = m03;
		dest[13] = m13;
		dest[14] = m23;
		dest[15] = m33;
	}

	/**
	 * Reset to identity.
	 */
	public final void setIdentity() {
		m00 = 1.0f;
		m10 = 0.0f;
		m20 = 0.0f;
		m30 = 0.0f;
		m01 = 0.0f;
		m11 = 1.0f;
		m21 = 0.0f;
		m31 = 0.0f;
		m02 = 0.0f;
		m12 = 0.0f;
		m22 = 1.0f;
		m32 = 0.0f;
		m03 = 0.0f;
		m13 = 0.0f;
		m23 = 0.0f;
		m33 = 1.0f;
	}

	/**
	 * Builds a row-major transform in m. The z axis comes from matrixRight and forward,
	 * then x is position cross z, then y is z cross x; the translation is matrixRight.
	 */
	public static void lookAt(float[] m, Vector3 eye, Vector3 target, Vector3 up) {
		// If eye equals target, this direction has zero length before normalize.
		Vector3.subtract(scratchA, eye, target);
		scratchA.normalize();
		m[2] = scratchA.x;
		m[6] = scratchA.y;
		m[10] = scratchA.z;
		m[14] = 0;

		// An up vector parallel to the view direction gives a zero cross product, leaving the x
		// axis undefined.
		Vector3.cross(scratchB, up, scratchA);
		scratchB.normalize();
		m[0] = scratchB.x;
		m[4] = scratchB.y;
		m[8] = scratchB.z;
		m[12] = 0;

		// No normalize is needed here: the cross product of two orthogonal unit vectors is already
		// unit length.
		Vector3.cross(scratchC, scratchA, scratchB);
		m[1] = scratchC.x;
		m[5] = scratchC.y;
		m[9] = scratchC.z;
		m[13] = 0;

		// The translation is eye itself, not its inverse, so the result places the camera in the
		// world.
		m[3] = eye.x;
		m[7] = eye.y;
		m[11] = eye.z;
		m[15] = 1;
	}

}
