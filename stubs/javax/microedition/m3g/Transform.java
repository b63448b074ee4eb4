// Stand-in for the JSR-184 (M3G) API: it keeps the values the game reads back and draws nothing.
package javax.microedition.m3g;

/** A 4x4 matrix, row-major. */
public class Transform {
    private final float[] m = new float[16];

    public Transform() {
        setIdentity();
    }

    public Transform(Transform source) {
        set(source);
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            m[i] = i % 5 == 0 ? 1.0f : 0.0f;
        }
    }

    public void set(Transform source) {
        System.arraycopy(source.m, 0, m, 0, 16);
    }

    public void set(float[] matrix) {
        System.arraycopy(matrix, 0, m, 0, 16);
    }

    public void get(float[] matrix) {
        System.arraycopy(m, 0, matrix, 0, 16);
    }

    /** this = this * translation(x, y, z) */
    public void postTranslate(float x, float y, float z) {
        for (int r = 0; r < 16; r += 4) {
            m[r + 3] += m[r] * x + m[r + 1] * y + m[r + 2] * z;
        }
    }
}
