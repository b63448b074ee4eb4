// Stand-in for the JSR-184 (M3G) API: it keeps the values the game reads back and draws nothing.
package javax.microedition.m3g;

public class KeyframeSequence extends Object3D {
    private int duration;

    public KeyframeSequence(int numKeyframes, int numComponents, int interpolation) {
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }
}
