package unnamed;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

/**
 * A perspective camera implementation that extends the base Camera class.
 * 
 * This class keeps the perspective projection values and a matrix that is
 * applied as the camera's transform.
 */
public class PerspectiveCamera extends Camera {
	/** The matrix applied as the camera's transform */
	public float[] matrix = new float[16];

	/** Temporary transform object for matrix operations */
	private Transform transform = new Transform();

	/** Shared copy of the matrix without its translation */
	public static float[] sharedMatrix = new float[16];

	/**
	 * All four values start at 0. Calling setFarPlane or setAspectRatio before setFrustum passes
	 * zeros to setPerspective, which rejects non-positive values.
	 */
	private float farPlane;
	private float nearPlane;
	private float aspectRatio;
	private float fieldOfView;

	/**
	 * Copies the current matrix
	 * 
	 * @param viewMat destination array
	 */
	public final void getMatrix(float[] viewMat) {
		// viewMat needs at least 16 elements.
		System.arraycopy(this.matrix, 0, viewMat, 0, 16);
	}

	/**
	 * Set the far clip plane distance
	 * 
	 * @param far
	 */
	public final void setFarPlane(float far) {
		farPlane = far;
		setPerspective(fieldOfView, aspectRatio, nearPlane, farPlane);
	}

	/**
	 * Sets the value passed as the second setPerspective argument
	 * 
	 * @param aspect
	 */
	public final void setAspectRatio(float aspect) {
		aspectRatio = aspect;
		setPerspective(fieldOfView, aspectRatio, nearPlane, farPlane);
	}

	/**
	 * Sets the projection values and applies them with setPerspective
	 * 
	 * @param aspect Passed as the second setPerspective argument
	 * @param fovy   Passed as the first setPerspective argument
	 * @param near   Near clipping plane
	 * @param far    Far clipping plane
	 */
	public void setFrustum(float aspect, float fovy, float near, float far) {
		// The parameter order is aspect, then fovy, which is the reverse of setPerspective.
		nearPlane = near;
		farPlane = far;
		fieldOfView = fovy;
		aspectRatio = aspect;
		setPerspective(fieldOfView, aspectRatio, nearPlane, farPlane);
	}

	/**
	 * Release any allocated resources
	 */
	public void release() {
		// After release, getMatrix and updateTransform throw NullPointerException.
		transform = null;
		matrix = null;
	}

	/**
	 * Update the camera's transformation
	 */
	public void updateTransform() {
		// Copy the matrix to the shared one
		System.arraycopy(this.matrix, 0, sharedMatrix, 0, 16);

		// Clear translation components
		sharedMatrix[3] = 0.0f;
		// Indices 3, 7 and 11 hold the translation in M3G's row-major layout. sharedMatrix is
		// static, so every camera's update overwrites it.
		sharedMatrix[7] = 0.0f;
		sharedMatrix[11] = 0.0f;

		// Set up transform matrix
		transform.set(this.matrix);
		this.setTransform(transform);
	}
}
