/*
 * Wraps an M3G Group and forwards transforms, children and rendering flags to it. Matrices pass
 * through the static tmpMatrix and tmpTransform, which every instance shares. applyState is the
 * per-node callback for property propagation: property 0 sets or clears appearance 0 of a Mesh,
 * and property 1 sets its scope.
 */
package unnamed;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;

public class SceneNode {
	public Group group;

	public static Transform tmpTransform = new Transform();

	public static float[] tmpMatrix = new float[16];

	public SceneNode() {
		group = new Group();
	}

	public SceneNode(Group group) {
		this.group = group;
	}

	public final void setMatrix(Matrix4 source) {
		// Matrix4.get puts m30, m31 and m32 at indices 3, 7 and 11, which Transform.set reads as
		// the translation column.
		source.get(tmpMatrix);
		tmpTransform.set(tmpMatrix);
		group.setTransform(tmpTransform);
	}

	public final void setMatrix(float[] transform) {
		System.arraycopy(transform, 0, tmpMatrix, 0, 16);
		tmpTransform.set(tmpMatrix);
		group.setTransform(tmpTransform);
	}

	public final void setPosition(float x, float y, float z) {
		group.setTranslation(x, y, z);
	}

	public final void setPosition(Vector3 v) {
		group.setTranslation(v.x, v.y, v.z);
	}

	public final void scale(float x, float y, float z) {
		group.scale(x, y, z);
	}

	public final void setRotation(float degrees, float x, float y, float z) {
		group.setOrientation(degrees, x, y, z);
	}

	public final void addChild(SceneNode child) {
		if (group == null) {
			group = new Group();
		}
		group.addChild(child.getGroup());
	}

	public Group getGroup() {
		return group;
	}

	public final void removeAllChildren() {
		if (group == null) {
			return;
		}
		// Children are removed from last to first so the remaining indices stay valid during
		// removal.
		for (int i = group.getChildCount() - 1; i > -1; i--) {
			group.removeChild(group.getChild(i));
		}
	}

	public final void removeChild(SceneNode child) {
		if (group == null) {
			return;
		}
		group.removeChild(child.getGroup());
	}

	public final void setEnabled(boolean v) {
		group.setRenderingEnable(v);
	}

	public void setAppearance(AppearanceHolder appearance) {
		setAppearance(appearance, Integer.MAX_VALUE);
	}

	public final void setAppearance(AppearanceHolder source, int maxDepth) {
		GameWorld.traverse(this, 0, source, this, maxDepth);
	}

	public final boolean applyState(Node node, int prop, Object value) {
		if (prop == 0) {
			if (node instanceof Mesh) {
				Mesh mesh = (Mesh) node;

				if (value != null) {
					mesh.setAppearance(0, ((AppearanceHolder) value).appearance);
				}
				else {
					mesh.setAppearance(0, null);
				}
			}
			// Property 0 reports true even when the node is not a Mesh.
			return true;
		}
		if (prop == 1 && node instanceof Mesh) {
			Mesh mesh = (Mesh) node;

			if (value != null) {
				mesh.setScope(((Layer) value).scope);
			}
			else {
				// A scope of -1 sets every bit, so the mesh matches any camera or light scope.
				mesh.setScope(-1);
			}
		}
		// Property 1 reports true for any node type, and other properties report false.
		return prop == 1;
	}
}
