/*
 * An M3G World whose background has colour clearing off. Drawing is delegated to a replaceable
 * Drawable, scene nodes join as their groups, and traverse walks a node tree down to a depth
 * limit.
 */
package unnamed;

import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

public final class GameWorld extends World {
   private PerspectiveCamera camera;
   public Drawable drawable = new ClearBackground();

   public GameWorld() {
      Background background;
      (background = new Background()).setColorClearEnable(false);
      super.setBackground(background);
   }

   public final void addNode(SceneNode node) {
      super.addChild(node.getGroup());
   }

   public final void removeNode(SceneNode node) {
      super.removeChild(node.getGroup());
   }

   public final void render(Graphics3D g3d) {
      this.drawable.update();
      this.drawable.render(g3d);
   }

   public final void setCamera(PerspectiveCamera camera) {
      this.camera = camera;
      super.setActiveCamera(camera);
   }

   public static boolean traverse(SceneNode visitor, int mode, Object arg, SceneNode root, int maxDepth) {
      return visitTree(visitor, mode, arg, root.getGroup(), maxDepth, 0);
   }

   /**
    * The root is depth 0, so with maxDepth 1 its children are visited and grandchildren are
    * skipped, which counts as success. Only non-Group nodes reach applyState, and a false result
    * stops the whole walk.
    */
   private static boolean visitTree(SceneNode visitor, int mode, Object arg, Node node, int maxDepth, int depth) {
      if (depth > maxDepth) {
         return true;
      } else if (node instanceof Group) {
         Group group = (Group)node;

         for(int i = 0; i < group.getChildCount(); ++i) {
            if (!visitTree(visitor, mode, arg, group.getChild(i), maxDepth, depth + 1)) {
               return false;
            }
         }

         return true;
      } else {
         return visitor.applyState(node, mode, arg);
      }
   }
}
