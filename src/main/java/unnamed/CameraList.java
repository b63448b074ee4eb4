package unnamed;

public final class CameraList extends Subsystem {
   private ObjectList objects;

   public final int init() {
      this.objects = new ObjectList();
      return 0;
   }

   public final int destroy() {
      int size = this.objects.size;

      for (int i = 0; i < size; i++) {
         PerspectiveCamera currentPlanner;
         if ((currentPlanner = (PerspectiveCamera)this.objects.get(i)) != null) {
            currentPlanner.release();
         }
      }

      this.objects.clear();
      this.objects = null;
      return 0;
   }

   public final int updateAll() {
      int size = this.objects.size;

      for (int i = 0; i < size; i++) {
         PerspectiveCamera currentPlanner;
         if ((currentPlanner = (PerspectiveCamera)this.objects.get(i)) != null) {
            currentPlanner.updateTransform();
         }
      }

      return 0;
   }

   public final int add(PerspectiveCamera planner) {
      this.objects.add(planner);
      return 0;
   }
}
