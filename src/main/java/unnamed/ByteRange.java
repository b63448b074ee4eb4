/*
 * Mutable view over a slice of a byte array, repointed in place.
 */
package unnamed;

public final class ByteRange {
   public byte[] data;
   public int offset;
   public int length;

   /**
    * Keeps the caller's array itself, so later writes to it show here.
    */
   public final void set(byte[] data, int offset, int length) {
      this.data = data;
      this.offset = offset;
      this.length = length;
   }
}
