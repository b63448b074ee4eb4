/*
 * A toggleable task that keeps a list of UpdateTasks and calls onUpdate on each, in index order,
 * whenever run executes.
 */
package unnamed;

public class UpdatableList extends ToggleableTask {
   private ObjectList items = new ObjectList(8, 8);

   public final void run() {
      // The size is read once, so tasks added during a pass wait for the next run.
      int size = this.items.size;

      for(int i = 0; i < size; ++i) {
         ((UpdateTask)this.items.get(i)).onUpdate();
      }

   }

   public final void add(UpdateTask task) {
      this.items.add(task);
   }

   public final void remove(UpdateTask task) {
      this.items.remove(task);
   }
}
