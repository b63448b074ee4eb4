/*
 * Keeps a list of perspective cameras, which init creates. updateAll refreshes the transform of
 * each non-null camera, and destroy releases every non-null camera and drops the list, so init
 * must run again before add or updateAll.
 */
package unnamed;

public final class CameraList extends Subsystem {
   private ObjectList cameras;

   public final int init() {
      this.cameras = new ObjectList();
      return 0;
   }

   public final int destroy() {
      int size = this.cameras.size;

      for (int i = 0; i < size; i++) {
         PerspectiveCamera camera;
         if ((camera = (PerspectiveCamera)this.cameras.get(i)) != null) {
            camera.release();
         }
      }

      this.cameras.clear();
      this.cameras = null;
      return 0;
   }

   public final int updateAll() {
      int size = this.cameras.size;

      for (int i = 0; i < size; i++) {
         PerspectiveCamera camera;
         if ((camera = (PerspectiveCamera)this.cameras.get(i)) != null) {
            camera.updateTransform();
         }
      }

      return 0;
   }

   public final int add(PerspectiveCamera camera) {
      this.cameras.add(camera);
      return 0;
   }
}
