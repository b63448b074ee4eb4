// Stand-in for the JSR-184 (M3G) API: it keeps the values the game reads back and draws nothing.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
    private Vector<Node> children = new Vector<Node>();

    void copied() {
        super.copied();
        Vector<Node> originals = children;
        children = new Vector<Node>();
        for (int i = 0; i < originals.size(); i++) {
            addChild((Node) originals.elementAt(i).duplicate());
        }
    }

    public void addChild(Node child) {
        if (child.parent == this) {
            return;
        }
        if (child.parent != null) {
            throw new IllegalArgumentException("child already has a parent");
        }
        children.addElement(child);
        child.parent = this;
    }

    /** Ignored for null or for a node that is not a child of this group. */
    public void removeChild(Node child) {
        if (child != null && child.parent == this) {
            children.removeElement(child);
            child.parent = null;
        }
    }

    public int getChildCount() {
        return children.size();
    }

    public Node getChild(int index) {
        return children.elementAt(index);
    }

    public Object3D find(int userID) {
        Object3D found = super.find(userID);
        for (int i = 0; found == null && i < children.size(); i++) {
            found = children.elementAt(i).find(userID);
        }
        return found;
    }

    public int animate(int time) {
        for (int i = 0; i < children.size(); i++) {
            children.elementAt(i).animate(time);
        }
        return super.animate(time);
    }
}
