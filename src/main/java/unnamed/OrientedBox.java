package unnamed;

public final class OrientedBox
{
   public float left;
   public float top;
   public float right;
   public float bottom;

   public float width;
   public float height;

   public float scaleX;
   public float scaleY;
   public float rotation;
   public float alpha;
   public float depth;

   public float velocityX;
   public float velocityY;
   public float accelX;
   public float accelY;
}
