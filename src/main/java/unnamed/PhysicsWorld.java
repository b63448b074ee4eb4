package unnamed;

public final class PhysicsWorld extends Subsystem {

   private ObjectList objects;
   public boolean[] flags;
   public static int spawnCount;

   /*****************************************************************************
    * init this elements params
    ****************************************************************************/
   public final int init( int capacity, int growth ) {
      // intializes object memory
      this.objects = new ObjectList( capacity, growth );
      // Holds capacity squared entries, so capacity 6 gives 36, and all start true.
      this.flags = new boolean[capacity * capacity];
      for ( int i = 0; i < this.flags.length; i++ ) {
         this.flags[i] = true;
      }
      return 0;
   }

   /*****************************************************************************
    * deletes elements which are no longer needed
    ****************************************************************************/
   public final int release() {
      // deallocates object memory
      int size = this.objects.size;
      Car car;
      for ( int i = 0; i < size; i++ ) {
         car = (Car) this.objects.get( i );
         if ( car != null ) {
            car.release();
         }
      }
      // Must run before objects is nulled, because reset clears the list.
      this.reset();
      // After this, update, get and spawn fail until init runs again.
      this.objects = null;
      return 0;
   }

   /*****************************************************************************
    * updates the state of the simulation at each frame
    ****************************************************************************/
   public final int update() {

      Engine.deltaTime = Engine.frameSeconds;
      Engine.timeStep = Engine.frameSeconds;
      Engine.wobbleScale = Engine.frameSeconds;
      // Every timing scalar follows the frame length, and steering is 20 times it.
      Engine.steerScale = Engine.frameSeconds * 20.0F;
      float elapsedTime = Engine.deltaTime;
      int len = this.objects.size;
      Car element;
      for ( int i = 0; i < len; i++ ) {
         element = (Car) this.objects.get( i );
         if ( element != null ) {
            element.step( elapsedTime );
         }
      }
      // Runs after every car has stepped, so overlaps are checked on this frame's positions.
      this.resolveCollisions();
      return 0;
   }

   /*****************************************************************************
    * quick & dirty collision with just boxes
    ****************************************************************************/
   private void resolveCollisions() {

      // collision detection and response
      int size = this.objects.size;
      int j = 0;
      Car ent1 = null; // moving car or car 1
      Car ent2 = null; // static car or car 2

      for ( int i = 0; i < size; i++ ) {
         ent1 = (Car) this.objects.get( i );

         // ignore out of focus or deallocated elements
         if ( !ent1.enabled ) continue;

         // Each pair is visited in both orders, so one overlap can be pushed apart from either
         // side.
         for ( j = 0; j < size; j++ ) {

            if ( i != j ) {
               ent2 = (Car) this.objects.get( j );
               // ignore out of focus or deallocated elements
               if ( !ent2.enabled ) continue;

               if ( ent1.isNear( ent2 ) ) {
                  // find out if their collision boxes overlap
                  if ( Collision.intersects( ent1.collisionBox, ent2.collisionBox ) ) {

                     // Slot 0 is treated as the player's car.
                     if ( i == 0 || j == 0 )// player involved in the crash
                     {
                        if ( AppConfig.racePhase == 1 ) {

                           // raise a crash hint unless hint 2 or 3 is already active
                           if ( !AppConfig.feedback.isPlaying( 2 ) && !AppConfig.feedback.isPlaying( 3 ) ) {
                              // nextInt(10) > 5 holds for 6..9, so hint 3 is chosen 4 times in 10
                              // and hint 2 otherwise.
                              AppConfig.feedback.playSoundOnce( GameCore.random.nextInt( 10 ) > 5 ? 3 : 2 );
                              AppConfig.feedback.vibrate( 100 );
                           }
                        }
                     }
                     // find direction between them
                     float dx, dz, invd;
                     dx = ( ent1.position.x - ent2.position.x );
                     dz = ( ent1.position.z - ent2.position.z );

                     // in case they are at the same position, avoid a zero-length direction
                     if ( dx == 0 && dz == 0 ) {
                        // Two cars at the same spot get a diagonal push, because invSqrt of 0
                        // cannot normalize.
                        dx = dz = 0.01f;
                     }
                     invd = MathUtil.invSqrt( dx * dx + dz * dz );

                     // normalize unless that gives NaN
                     float nx = dx * invd;
                     float nz = dz * invd;
                     // If normalizing fails, the raw difference is kept as the push step.
                     if ( !MathUtil.isNaN( nx ) && !MathUtil.isNaN( nz ) ) {
                        dx = nx;
                        dz = nz;
                     }
                     // push one car away until the boxes no longer overlap
                     do {
                        if ( ent1.hitLeft && ( ent2.lateralOffset > ent1.lateralOffset ) ) {
                           ent2.position.x -= dx;
                           ent2.position.z -= dz;
                           // The box is re-centred every pass because the loop test reads the
                           // boxes, not positions.
                           ent2.setBoxCenter( ent2.position.x, ent2.position.y, ent2.position.z );
                        } else {
                           ent1.position.x += dx;
                           ent1.position.z += dz;
                           ent1.setBoxCenter( ent1.position.x, ent1.position.y, ent1.position.z );
                        }
                     } while ( Collision.intersects( ent1.collisionBox, ent2.collisionBox ) );
                  }
               }
            }
         }
      }
   }

   /**
    * Spawns a new driver.
    * 
    * @param view Entity the driver is attached to.
    * @param enabled Whether the driver starts active.
    */
   public final int spawn( CarView view, boolean enabled ) {
      Car car = new Car();
      car.enabled = enabled;
      car.init( view );
      this.objects.add( car );
      // Static, so it counts spawns across all instances until reset.
      PhysicsWorld.spawnCount++;
      return 0;
   }

   public final int spawn( CarView view ) {
      return this.spawn( view, true );
   }

   /**
    * Returns the driver at the given index.
    */
   public final Car get( int index ) {
      return (Car) this.objects.get( index );
   }

   /**
    * Clears the object list and the spawn counter.
    * 
    * @return int function execution status.
    */
   private int reset() {
      this.objects.clear();
      PhysicsWorld.spawnCount = 0;
      return 0;
   }
}
