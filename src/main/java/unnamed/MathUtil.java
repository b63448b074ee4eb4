package unnamed;

/**
 * Float helpers; CLDC 1.1 has no Math.atan, so atan and atan2 are computed here.
 */
public final class MathUtil {
	private static final float PI = 3.1415927f;
	private static final float HALF_PI = 1.5707964f;
	private static final float SIXTH_PI = 0.5235988f;
	private static final float TAN_TWELFTH_PI = 0.2679492f;
	private static final float SQRT3 = 1.7320508f;

	/** Returns 0 for NaN or infinite values, else the value. */
	public static final float sanitize(float f) {
		return isNaNOrInf(f) ? 0f : f;
	}

	public static final float clamp(float min, float v, float max) {
		if (v < min) {
			return min;
		}
		if (v > max) {
			return max;
		}
		return v;
	}

	/** Clamps to -1..1. */
	public static final float clamp(float f) {
		return clamp(-1f, f, 1f);
	}

	/** a at t = 0, b at t = 1. */
	public static final float lerp(float t, float a, float b) {
		return a + (b - a) * t;
	}

	public static final boolean isNaN(float f) {
		return Float.isNaN(f);
	}

	public static final boolean isNaNOrInf(float f) {
		return Float.isNaN(f) || Float.isInfinite(f);
	}

	public static final float invSqrt(float f) {
		return 1f / (float) Math.sqrt(f);
	}

	/** Arc tangent in radians. */
	public static final float atan(float x) {
		if (x < 0f) {
			return -atan(-x);
		}
		if (x > 1f) {
			return HALF_PI - atan(1f / x);
		}
		if (x > TAN_TWELFTH_PI) {
			return SIXTH_PI + atan((x * SQRT3 - 1f) / (SQRT3 + x));
		}
		float x2 = x * x;
		return x * (1f - x2 * (1f / 3f - x2 * (1f / 5f - x2 / 7f)));
	}

	/** Angle of the vector (x, y) in radians, -PI..PI. */
	public static final float atan2(float y, float x) {
		if (x > 0f) {
			return atan(y / x);
		}
		if (x < 0f) {
			return y < 0f ? atan(y / x) - PI : atan(y / x) + PI;
		}
		if (y > 0f) {
			return HALF_PI;
		}
		return y < 0f ? -HALF_PI : 0f;
	}
}
