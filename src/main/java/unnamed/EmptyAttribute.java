/*
 * Attribute of type 1 and fixed length 2 whose constructor reads nothing.
 */
package unnamed;

public final class EmptyAttribute extends Attribute {
   public EmptyAttribute(byte[] data, int offset) {
      super();
   }

   public final int getType() {
      return 1;
   }

   public final int getLength() {
      return 2;
   }
}
