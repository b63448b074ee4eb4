// Stand-in for the JSR-184 (M3G) API: it keeps the values the game reads back and draws nothing.
package javax.microedition.m3g;

import java.util.Vector;

public abstract class Object3D implements Cloneable {
    private int userID;
    private Vector<AnimationTrack> tracks = new Vector<AnimationTrack>();

    public void setUserID(int userID) {
        this.userID = userID;
    }

    /** This object if it has the user ID, else the first match among its children, depth first. */
    public Object3D find(int userID) {
        return this.userID == userID ? this : null;
    }

    public Object3D duplicate() {
        try {
            Object3D copy = (Object3D) clone();
            copy.tracks = new Vector<AnimationTrack>(tracks);
            copy.copied();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new Error(e.toString());
        }
    }

    /** Makes the fields of a fresh duplicate its own where the copy must not share them. */
    void copied() {
    }

    public void addAnimationTrack(AnimationTrack track) {
        tracks.addElement(track);
    }

    public AnimationTrack getAnimationTrack(int index) {
        return tracks.elementAt(index);
    }

    /** The keyframes hold no values, so nothing changes; the result is the validity interval. */
    public int animate(int time) {
        return Integer.MAX_VALUE;
    }
}
