/*
 * Abstract UpdateTask subtype that adds one public float array, cameraMatrix.
 */
package unnamed;

public abstract class CameraTask extends UpdateTask {

	public float[] cameraMatrix;
}
