/*
 * Lazily created singleton holding up to ten spawners in a fixed array. init allocates the array,
 * zeroes the count and sets step to 2. update passes the time delta to each added spawner, but
 * only while step is 2. shutdown clears the slots and resets step to 0.
 */
package unnamed;

public final class SpawnerList extends Subsystem {
   private static SpawnerList instance;
   private SpawnerBase[] spawners;
   private int count;
   public PerspectiveCamera camera;

   public static SpawnerList getInstance() {
      if (instance == null) {
         instance = new SpawnerList();
      }

      return instance;
   }

   private SpawnerList() {
   }

   /**
    * Returns -1 once ten spawners are held, leaving the array unchanged.
    */
   public final int add(SpawnerBase spawner) {
      if (this.count == 10) {
         return -1;
      } else {
         this.spawners[this.count++] = spawner;
         return 0;
      }
   }

   public final int init(Midlet midlet) {
      try {
         this.spawners = new SpawnerBase[10];
      } catch (Exception e) {
         return -1;
      }

      this.count = 0;
      super.step = 2;
      return 0;
   }

   public final int shutdown() {
      for (int i = 0; i < 10; i++) {
         this.spawners[i] = null;
      }

      this.spawners = null;
      super.step = 0;
      return 0;
   }

   public final int update(float deltaTime) {
      if (super.step != 2) {
         return -1;
      } else {
         for (int i = 0; i < this.count; i++) {
            this.spawners[i].update(deltaTime);
         }

         return 0;
      }
   }
}
