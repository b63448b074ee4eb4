/*
 * Rebuilds the camera matrix on each update from the followed car's transform. It uses either a
 * bonnet view just ahead of the car or a chase view that eases toward offsets given in the car's
 * local axes. Steering sway of the up vector, random shake and a fixed trackside spot are applied
 * afterwards, in that order, before lookAt writes the matrix. init must come before setCar, and
 * setCar before onUpdate, which reads carMatrix.
 */
package unnamed;

public final class RaceCamera extends CameraTask {
   // Fixed camera spots, indexed by the race's track
   private static final float[][] POSITIONS = new float[][]{
      {-270.0F, -2.0F, -100.0F}, {481.0F, -2.0F, 366.0F},
      {-301.0F, -2.0F, -52.0F}, {-572.0F, -5.0F, -63.0F},
      {-419.0F, 16.0F, 363.0F}, {-511.0F, -2.0F, 181.0F},
      {632.0F, -2.0F, 345.0F}, {-515.0F, -10.0F, -155.0F},
      {215.0F, 12.0F, 291.0F}
   };
   private Car car;
   private Matrix4 carMatrix;
   public Vector3 lookAt;
   private Vector3 lookOffset;
   private Vector3 cameraPos;
   public Vector3 followPos;
   private Vector3 cameraGoal;
   private Vector3 cameraOffset;
   private Vector3 up;
   private Vector3 tempDir;
   private boolean lateralEffect = false;
   private boolean bonnetView = false;
   public static boolean shaking = false;
   private boolean trackside = false;

   public final void init() {
      this.lookAt = new Vector3();
      this.lookOffset = new Vector3(0.0F, 10.0F, 20.0F);
      this.cameraPos = new Vector3();
      this.cameraGoal = new Vector3();
      this.followPos = new Vector3();
      this.cameraOffset = new Vector3();
      this.tempDir = new Vector3();
      this.up = new Vector3(0.0F, 1.0F, 0.0F);
      this.reset();
   }

   public final void release() {
      this.carMatrix = null;
      this.lookAt = null;
      this.lookOffset = null;
      this.tempDir = null;
      this.cameraPos = null;
      this.cameraOffset = null;
      this.up = null;
      this.car = null;
   }

   /**
    * Zeroing cameraPos makes the next chase update snap rather than ease. Forcing bonnetView to
    * true before toggling always ends in chase view.
    */
   public final void reset() {
      this.cameraPos.set(0.0F, 0.0F, 0.0F);
      this.trackside = false;
      this.bonnetView = true;
      this.toggleView();
   }

   public final void setCar(Car driver) {
      this.car = driver;
      this.carMatrix = driver.matrix;
   }

   public final void setLookOffset(float x, float y, float z) {
      this.lookOffset.set(x, y, z);
   }

   public final void setCameraOffset(float x, float y, float z) {
      this.cameraOffset.set(x, y, z);
   }

   public final void onUpdate() {
      if (this.bonnetView) {
         // Bonnet view sits 1.75 above the car origin and 2.5 along its forward row (m20, m22),
         // looking 10 further ahead horizontally; only the look height is eased.
         this.cameraPos.set(this.carMatrix.m30, this.carMatrix.m31 + 1.75F, this.carMatrix.m32);
         this.cameraPos.add(this.carMatrix.m20 * 2.5F, 0.0F, this.carMatrix.m22 * 2.5F);
         this.lookAt.x = this.cameraPos.x + this.carMatrix.m20 * 10.0F;
         this.lookAt.z = this.cameraPos.z + this.carMatrix.m22 * 10.0F;
         this.lookAt.y = MathUtil.lerp(0.35F, this.lookAt.y, this.cameraPos.y + this.carMatrix.m21 * 20.0F);
      } else {
         // followPos is the car origin plus lookOffset expressed in the car's axes; the default
         // (0, 10, 20) puts it 20 along row 2 and 10 along row 1.
         this.followPos.set(this.carMatrix.m30, this.carMatrix.m31, this.carMatrix.m32);
         this.tempDir.set(this.carMatrix.m20, this.carMatrix.m21, this.carMatrix.m22);
         this.tempDir.scale(this.lookOffset.z);
         this.followPos.add(this.tempDir);
         this.tempDir.set(this.carMatrix.m00, this.carMatrix.m01, this.carMatrix.m02);
         this.tempDir.scale(this.lookOffset.x);
         this.followPos.add(this.tempDir);
         this.tempDir.set(this.carMatrix.m10, this.carMatrix.m11, this.carMatrix.m12);
         this.tempDir.scale(this.lookOffset.y);
         this.followPos.add(this.tempDir);
         this.cameraGoal.set(this.carMatrix.m30, this.carMatrix.m31, this.carMatrix.m32);
         this.tempDir.set(this.carMatrix.m20, this.carMatrix.m21, this.carMatrix.m22);
         this.tempDir.scale(this.cameraOffset.z);
         this.cameraGoal.add(this.tempDir);
         this.tempDir.set(this.carMatrix.m00, this.carMatrix.m01, this.carMatrix.m02);
         this.tempDir.scale(this.cameraOffset.x);
         this.cameraGoal.add(this.tempDir);
         this.tempDir.set(this.carMatrix.m10, this.carMatrix.m11, this.carMatrix.m12);
         this.tempDir.scale(this.cameraOffset.y);
         this.cameraGoal.add(this.tempDir);
         // An all-zero position marks an unplaced camera, so it jumps straight to the goal.
         if (this.cameraPos.x == 0.0F && this.cameraPos.y == 0.0F && this.cameraPos.z == 0.0F) {
            this.cameraPos.set(this.cameraGoal);
            this.lookAt.set(this.followPos);
         } else {
            this.cameraPos.x = MathUtil.lerp(0.35F, this.cameraPos.x, this.cameraGoal.x);
            this.cameraPos.y = MathUtil.lerp(0.8F, this.cameraPos.y, this.cameraGoal.y);
            this.cameraPos.z = MathUtil.lerp(0.35F, this.cameraPos.z, this.cameraGoal.z);
            // Here tempDir.y holds the z difference. The horizontal car-to-camera direction is
            // rescaled to -cameraOffset.z, so an offset z of -6 keeps the camera 6 units away
            // whatever distance the easing left.
            this.tempDir.set(this.cameraPos.x - this.carMatrix.m30, this.cameraPos.z - this.carMatrix.m32, 0.0F);
            this.tempDir.normalize();
            this.tempDir.setLength(-this.cameraOffset.z);
            this.cameraPos.x = this.carMatrix.m30 + this.tempDir.x;
            this.cameraPos.z = this.carMatrix.m32 + this.tempDir.y;
            this.lookAt.set(this.followPos);
         }
      }

      if (this.lateralEffect) {
         // Tiny components are flushed to zero. The sideways tilt then decays by 0.8 per update
         // and gains speed times steering along (-m22, m20), mirrored in bonnet view.
         if (this.up.x > -1.0E-6F && this.up.x < 1.0E-6F) {
            this.up.x = 0.0F;
         }

         if (this.up.z > -1.0E-6F && this.up.z < 1.0E-6F) {
            this.up.z = 0.0F;
         }

         this.up.x *= 0.8F;
         this.up.z *= 0.8F;
         float sway;
         if ((sway = this.car.getSpeed() * 1.0F * this.car.steering) > -1.0E-6F && sway < 1.0E-6F) {
            sway = 0.0F;
         }

         if (this.bonnetView) {
            sway = -sway;
         }

         this.up.x += -this.carMatrix.m22 * sway;
         this.up.z += this.carMatrix.m20 * sway;
      }

      if (shaking) {
         // Shake is added to the stored position, so in chase view it also feeds the next update's
         // easing.
         this.cameraPos.add(GameCore.random.nextFloat() / 10.0F, GameCore.random.nextFloat() / 4.0F, GameCore.random.nextFloat() / 10.0F);
      }

      // Applied last, so the trackside spot overrides the chase and shake positions while lookAt
      // still tracks the car.
      if (this.trackside) {
         this.cameraPos.set(
            POSITIONS[AppConfig.race.track][0],
            POSITIONS[AppConfig.race.track][1],
            POSITIONS[AppConfig.race.track][2]
         );
      }

      Matrix4.lookAt(this.cameraMatrix, this.cameraPos, this.lookAt, this.up);
   }

   public final void toggleView() {
      this.bonnetView = !this.bonnetView;
      if (this.bonnetView) {
         SkyRenderer.setOffsetY(-0.15F);
      } else {
         SkyRenderer.setOffsetY(-0.25F);
      }
   }

   /**
    * Ends in chase view, so followPos still drives lookAt.
    */
   public final void watchFromTrackside() {
      this.bonnetView = true;
      this.trackside = true;
      this.toggleView();
   }
}
