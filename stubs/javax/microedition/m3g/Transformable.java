// Stand-in for the JSR-184 (M3G) API: it keeps the values the game reads back and draws nothing.
package javax.microedition.m3g;

/**
 * Keeps translation, scale, orientation and a generic matrix apart; getTransform returns only the
 * matrix.
 */
public abstract class Transformable extends Object3D {
    private float tx, ty, tz;
    private float sx = 1.0f, sy = 1.0f, sz = 1.0f;
    private float angle, ax, ay, az = 1.0f;
    private Transform matrix = new Transform();

    void copied() {
        super.copied();
        matrix = new Transform(matrix);
    }

    public void setTransform(Transform transform) {
        if (transform == null) {
            matrix.setIdentity();
        } else {
            matrix.set(transform);
        }
    }

    public void getTransform(Transform transform) {
        transform.set(matrix);
    }

    public void setTranslation(float x, float y, float z) {
        tx = x;
        ty = y;
        tz = z;
    }

    public void scale(float x, float y, float z) {
        sx *= x;
        sy *= y;
        sz *= z;
    }

    public void setOrientation(float angle, float ax, float ay, float az) {
        this.angle = angle;
        this.ax = ax;
        this.ay = ay;
        this.az = az;
    }
}
