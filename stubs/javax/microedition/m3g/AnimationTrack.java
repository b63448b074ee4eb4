// Stand-in for the JSR-184 (M3G) API: it keeps the values the game reads back and draws nothing.
package javax.microedition.m3g;

public class AnimationTrack extends Object3D {
    private final KeyframeSequence sequence;

    public AnimationTrack(KeyframeSequence sequence, int property) {
        this.sequence = sequence;
    }

    public KeyframeSequence getKeyframeSequence() {
        return sequence;
    }
}
