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
         PerspectiveCamera currentPlanner;
         if ((currentPlanner = (PerspectiveCamera)this.cameras.get(i)) != null) {
            currentPlanner.release();
         }
      }

      this.cameras.clear();
      this.cameras = null;
      return 0;
   }

   public final int updateAll() {
      int size = this.cameras.size;

      for (int i = 0; i < size; i++) {
         PerspectiveCamera currentPlanner;
         if ((currentPlanner = (PerspectiveCamera)this.cameras.get(i)) != null) {
            currentPlanner.updateTransform();
         }
      }

      return 0;
   }

   public final int add(PerspectiveCamera planner) {
      this.cameras.add(planner);
      return 0;
   }
}
