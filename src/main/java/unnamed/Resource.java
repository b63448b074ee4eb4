package unnamed;

public final class Resource extends Attribute {
   public Resource(byte[] data, int offset) {
      super();
   }

   public final int getType() {
      return 1;
   }

   public final int getLength() {
      return 2;
   }
}
