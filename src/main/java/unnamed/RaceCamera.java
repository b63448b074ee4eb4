package unnamed;

public final class RaceCamera extends CameraTask {
   // Fixed camera spots, indexed by the planner's pick
   private static final float[][] POSITIONS = new float[][]{
      {-270.0F, -2.0F, -100.0F}, {481.0F, -2.0F, 366.0F},
      {-301.0F, -2.0F, -52.0F}, {-572.0F, -5.0F, -63.0F},
      {-419.0F, 16.0F, 363.0F}, {-511.0F, -2.0F, 181.0F},
      {632.0F, -2.0F, 345.0F}, {-515.0F, -10.0F, -155.0F},
      {215.0F, 12.0F, 291.0F}
   };
   private Car car;
   private Matrix4 carMatrix;
   public Vector3 eyePos;
   private Vector3 offset;
   private Vector3 desiredPos;
   public Vector3 followPos;
   private Vector3 targetPos;
   private Vector3 lookTarget;
   private Vector3 velocity;
   private Vector3 tempDir;
   private boolean lateralEffect = false;
   private boolean chaseMode = false;
   public static boolean shaking = false;
   private boolean resetRequested = false;

   public final void init() {
      this.eyePos = new Vector3();
      this.offset = new Vector3(0.0F, 10.0F, 20.0F);
      this.desiredPos = new Vector3();
      this.targetPos = new Vector3();
      this.followPos = new Vector3();
      this.lookTarget = new Vector3();
      this.tempDir = new Vector3();
      this.velocity = new Vector3(0.0F, 1.0F, 0.0F);
      this.reset();
   }

   public final void release() {
      this.carMatrix = null;
      this.eyePos = null;
      this.offset = null;
      this.tempDir = null;
      this.desiredPos = null;
      this.lookTarget = null;
      this.velocity = null;
      this.car = null;
   }

   public final void reset() {
      this.desiredPos.set(0.0F, 0.0F, 0.0F);
      this.resetRequested = false;
      this.chaseMode = true;
      this.toggleChaseMode();
   }

   public final void setCar(Car driver) {
      this.car = driver;
      this.carMatrix = driver.matrix;
   }

   public final void setPosition(float x, float y, float z) {
      this.offset.set(x, y, z);
   }

   public final void setOffset(float x, float y, float z) {
      this.lookTarget.set(x, y, z);
   }

   public final void onUpdate() {
      if (this.chaseMode) {
         this.desiredPos.set(this.carMatrix.m30, this.carMatrix.m31 + 1.75F, this.carMatrix.m32);
         this.desiredPos.add(this.carMatrix.m20 * 2.5F, 0.0F, this.carMatrix.m22 * 2.5F);
         this.eyePos.x = this.desiredPos.x + this.carMatrix.m20 * 10.0F;
         this.eyePos.z = this.desiredPos.z + this.carMatrix.m22 * 10.0F;
         this.eyePos.y = MathUtil.lerp(0.35F, this.eyePos.y, this.desiredPos.y + this.carMatrix.m21 * 20.0F);
      } else {
         this.followPos.set(this.carMatrix.m30, this.carMatrix.m31, this.carMatrix.m32);
         this.tempDir.set(this.carMatrix.m20, this.carMatrix.m21, this.carMatrix.m22);
         this.tempDir.scale(this.offset.z);
         this.followPos.add(this.tempDir);
         this.tempDir.set(this.carMatrix.m00, this.carMatrix.m01, this.carMatrix.m02);
         this.tempDir.scale(this.offset.x);
         this.followPos.add(this.tempDir);
         this.tempDir.set(this.carMatrix.m10, this.carMatrix.m11, this.carMatrix.m12);
         this.tempDir.scale(this.offset.y);
         this.followPos.add(this.tempDir);
         this.targetPos.set(this.carMatrix.m30, this.carMatrix.m31, this.carMatrix.m32);
         this.tempDir.set(this.carMatrix.m20, this.carMatrix.m21, this.carMatrix.m22);
         this.tempDir.scale(this.lookTarget.z);
         this.targetPos.add(this.tempDir);
         this.tempDir.set(this.carMatrix.m00, this.carMatrix.m01, this.carMatrix.m02);
         this.tempDir.scale(this.lookTarget.x);
         this.targetPos.add(this.tempDir);
         this.tempDir.set(this.carMatrix.m10, this.carMatrix.m11, this.carMatrix.m12);
         this.tempDir.scale(this.lookTarget.y);
         this.targetPos.add(this.tempDir);
         if (this.desiredPos.x == 0.0F && this.desiredPos.y == 0.0F && this.desiredPos.z == 0.0F) {
            this.desiredPos.set(this.targetPos);
            this.eyePos.set(this.followPos);
         } else {
            this.desiredPos.x = MathUtil.lerp(0.35F, this.desiredPos.x, this.targetPos.x);
            this.desiredPos.y = MathUtil.lerp(0.8F, this.desiredPos.y, this.targetPos.y);
            this.desiredPos.z = MathUtil.lerp(0.35F, this.desiredPos.z, this.targetPos.z);
            this.tempDir.set(this.desiredPos.x - this.carMatrix.m30, this.desiredPos.z - this.carMatrix.m32, 0.0F);
            this.tempDir.normalize();
            this.tempDir.setLength(-this.lookTarget.z);
            this.desiredPos.x = this.carMatrix.m30 + this.tempDir.x;
            this.desiredPos.z = this.carMatrix.m32 + this.tempDir.y;
            this.eyePos.set(this.followPos);
         }
      }

      if (this.lateralEffect) {
         if (this.velocity.x > -1.0E-6F && this.velocity.x < 1.0E-6F) {
            this.velocity.x = 0.0F;
         }

         if (this.velocity.z > -1.0E-6F && this.velocity.z < 1.0E-6F) {
            this.velocity.z = 0.0F;
         }

         this.velocity.x *= 0.8F;
         this.velocity.z *= 0.8F;
         float sway;
         if ((sway = this.car.getSpeed() * 1.0F * this.car.steering) > -1.0E-6F && sway < 1.0E-6F) {
            sway = 0.0F;
         }

         if (this.chaseMode) {
            sway = -sway;
         }

         this.velocity.x += -this.carMatrix.m22 * sway;
         this.velocity.z += this.carMatrix.m20 * sway;
      }

      if (shaking) {
         this.desiredPos.add(GameCore.random.nextFloat() / 10.0F, GameCore.random.nextFloat() / 4.0F, GameCore.random.nextFloat() / 10.0F);
      }

      if (this.resetRequested) {
         this.desiredPos.set(
            POSITIONS[AppConfig.race.pick][0],
            POSITIONS[AppConfig.race.pick][1],
            POSITIONS[AppConfig.race.pick][2]
         );
      }

      Matrix4.setBasis(this.values, this.desiredPos, this.eyePos, this.velocity);
   }

   public final void toggleChaseMode() {
      this.chaseMode = !this.chaseMode;
      if (this.chaseMode) {
         SkyRenderer.adjustZoom(-0.15F);
      } else {
         SkyRenderer.adjustZoom(-0.25F);
      }
   }

   public final void enableChase() {
      this.chaseMode = true;
      this.resetRequested = true;
      this.toggleChaseMode();
   }
}
