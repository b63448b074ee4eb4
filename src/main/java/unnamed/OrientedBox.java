/*
 * Holds an oriented box as plain public floats: a center, half extents along three axes, and each
 * axis as a direction vector.
 */
package unnamed;

public final class OrientedBox
{
   public float centerX;
   public float centerY;
   public float centerZ;
   public float halfX;

   public float halfY;
   public float halfZ;

   public float xAxisX;
   public float xAxisZ;
   public float xAxisY;
   public float yAxisX;
   public float yAxisZ;

   public float yAxisY;
   public float zAxisX;
   public float zAxisZ;
   public float zAxisY;
}
