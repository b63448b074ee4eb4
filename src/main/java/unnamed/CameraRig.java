/*
 * Each update places the camera relative to a source car, blending keyframe offsets as the
 * countdown runs and aiming at the car's position. setSource must be called before onUpdate.
 */
package unnamed;

public final class CameraRig extends CameraTask {
	private static final Vector3[] keyframes = {new Vector3(1.0f, 10.0f, 1.0f), new Vector3(0.0f, 1.0f, 7.0f),
			new Vector3(3.0f, 2.0f, 7.0f), new Vector3(6.0f, 5.0f, -4.0f)};

	private static Vector3 position = new Vector3();
	private static Vector3 target = new Vector3();
	private static Matrix4 carMatrix;

	public final void release() {
	}

	/**
	 * Uses the given driver's matrix as the reference for the camera.
	 */
	public static void setSource(Car driver) {
		carMatrix = driver.matrix;
	}

	public final void onUpdate() {
		float segLen = 5000 / (keyframes.length / 2);
		float segPos;
		// Integer division gives segLen 2500 for four keyframes. A countdownLeft of 3750 gives
		// segPos 1.5, segment 1, fraction 0.5 and key 0, so the offset is an even blend of
		// keyframes 0 and 1.
		int segment = (int) (segPos = AppConfig.countdownLeft / segLen);
		float segmentFraction = segPos - segment;

		int key;
		if ((key = (keyframes.length / 2 - 1 - segment) * 2) < 0) {
			key = 0;
		}
		else if (key >= keyframes.length) {
			key = keyframes.length - 1;
		}

		float invSlider;
		float cx = MathUtil.lerp(invSlider = 1.0f - segmentFraction, keyframes[key].x, keyframes[key + 1].x);
		float cy = MathUtil.lerp(invSlider, keyframes[key].y, keyframes[key + 1].y);
		float cz = MathUtil.lerp(invSlider, keyframes[key].z, keyframes[key + 1].z);

		target.set(carMatrix.m30, carMatrix.m31, carMatrix.m32);
		position.set(target);
		// The offset is rotated into the car's axes before it is added to the car's translation.
		position.x += carMatrix.m00 * cx + carMatrix.m10 * cy + carMatrix.m20 * cz;
		position.y += carMatrix.m01 * cx + carMatrix.m11 * cy + carMatrix.m21 * cz;
		position.z += carMatrix.m02 * cx + carMatrix.m12 * cy + carMatrix.m22 * cz;

		Matrix4.lookAt(cameraMatrix, position, target, Vector3.UP);
	}
}
