/*
 * A mutable three-component float vector. Instance methods change the receiver in place, while
 * static methods write into a caller-supplied output, so these operations allocate no new vectors.
 * For add and subtract the output may be one of the inputs, because each component reads only its
 * own inputs.
 */
package unnamed;

public final class Vector3 {
   public static final Vector3 UP = new Vector3(0.0F, 1.0F, 0.0F);
   public float x;
   public float y;
   public float z;

   static {
      new Vector3(0.0F, 0.0F, 0.0F);
   }

   public Vector3() {
   }

   public Vector3(float x, float y, float z) {
      this.x = x;
      this.y = y;
      this.z = z;
   }

   public final void set(Vector3 v) {
      this.x = v.x;
      this.y = v.y;
      this.z = v.z;
   }

   public final void set(float x, float y, float z) {
      this.x = x;
      this.y = y;
      this.z = z;
   }

   public static final void add(Vector3 output, Vector3 a, Vector3 b) {
      output.x = a.x + b.x;
      output.y = a.y + b.y;
      output.z = a.z + b.z;
   }

   public final void add(Vector3 v) {
      this.x += v.x;
      this.y += v.y;
      this.z += v.z;
   }

   public final void add(float x, float y, float z) {
      this.x += x;
      this.y += y;
      this.z += z;
   }

   public final void subtract(Vector3 v) {
      this.x -= v.x;
      this.y -= v.y;
      this.z -= v.z;
   }

   public final void subtract(float x, float y, float z) {
      this.x -= x;
      this.y -= y;
      this.z -= z;
   }

   public static final void subtract(Vector3 out, Vector3 a, Vector3 b) {
      out.x = a.x - b.x;
      out.y = a.y - b.y;
      out.z = a.z - b.z;
   }

   public static final float dot(Vector3 a, Vector3 b) {
      return a.x * b.x + a.y * b.y + a.z * b.z;
   }

   public final void scale(float s) {
      this.x *= s;
      this.y *= s;
      this.z *= s;
   }

   /**
    * Keeps only the scaled x and y, so (2,4,7) times 0.5 gives (1,2,0).
    */
   public final void scaleXY(float s) {
      this.x *= s;
      this.y *= s;
      this.z = 0.0F;
   }

   public final float length() {
      return (float)Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
   }

   public static void cross(Vector3 out, Vector3 a, Vector3 b) {
      out.x = a.y * b.z - a.z * b.y;
      out.y = a.z * b.x - a.x * b.z;
      out.z = a.x * b.y - a.y * b.x;
   }

   public static float distanceSquared(Vector3 a, Vector3 b) {
      float dx = b.x - a.x;
      float dy = b.y - a.y;
      float dz = b.z - a.z;
      return dx * dx + dy * dy + dz * dz;
   }

   /**
    * Ignores y, so (0,5,0) and (3,-1,4) give 9 + 16 = 25.
    */
   public static float distanceSquaredXZ(Vector3 a, Vector3 b) {
      float dx = b.x - a.x;
      float dz = b.z - a.z;
      return dx * dx + dz * dz;
   }

   /**
    * Each scaled component is stored only if MathUtil.isNaNOrInf rejects it, so a NaN or infinite
    * result leaves that component unchanged.
    */
   public final void normalize() {
      float invLength = MathUtil.invSqrt(this.x * this.x + this.y * this.y + this.z * this.z);
      float x = this.x * invLength;
      if (!MathUtil.isNaNOrInf(x)) {
         this.x = x;
      }

      float y = this.y * invLength;
      if (!MathUtil.isNaNOrInf(y)) {
         this.y = y;
      }

      float z = this.z * invLength;
      if (!MathUtil.isNaNOrInf(z)) {
         this.z = z;
      }
   }

   /**
    * Example: (3,4,0) with length 10 normalizes to (0.6,0.8,0) and then scales to (6,8,0).
    */
   public final void setLength(float length) {
      this.normalize();
      this.scale(length);
   }

   /**
    * Uses x and y only and clears z, so (3,4,9) gives (0.6,0.8,0); if x and y are both 0, 1/0 is
    * infinite and both become NaN.
    */
   public final void normalizeXY() {
      float invLength = 1.0F / (float)Math.sqrt(this.x * this.x + this.y * this.y);
      this.x *= invLength;
      this.y *= invLength;
      this.z = 0.0F;
   }

   /**
    * Components strictly between -1e-6 and 1e-6 become exactly 0, and the others are left
    * untouched.
    */
   public final void snapToZero() {
      if (this.x > -1.0E-6F && this.x < 1.0E-6F) {
         this.x = 0.0F;
      }

      if (this.y > -1.0E-6F && this.y < 1.0E-6F) {
         this.y = 0.0F;
      }

      if (this.z > -1.0E-6F && this.z < 1.0E-6F) {
         this.z = 0.0F;
      }
   }
}
