/*
 * Ties one car's scene node to a shadow sprite and, optionally, a marker node that animates, and
 * reacts to messages about that car. A view is set up with a node and an index, then initialized
 * once to build the sprite. enter then moves the view onto a node, calling detach first so the old
 * node leaves the world. The marker node, its offset, its angle and its phase are static, so every
 * instance shares one marker and one animation. Messages show or hide the sprite, or pass a bend
 * sign to the driver at the same index.
 */
package unnamed;

public class CarView extends UpdatableList implements MessageListener {
   public int           index;
   public SceneNode     scene;
   public Matrix4       matrix;
   private boolean      markerAttached;
   public boolean       initialized = false;
   public Sprite        shadow;
   public AppearanceHolder         shadowAppearance;

   private static SceneNode     markerNode;
   private static Vector3       offset = new Vector3();
   private static float         angle;
   /**
    * Marker animation state: 0 idle, 1 rising, 2 falling, 3 spinning.
    */
   private static int           phase;

   public final void setup( SceneNode node, int idx ) {
      this.index = idx;
      this.scene = node;
      this.matrix = new Matrix4();
   }

   /**
    * Runs once; later calls return false and keep the existing sprite. enter and setShadowVisible
    * use the sprite and appearance made here, so this must run before them.
    */
   public boolean initialize() {
      if ( this.initialized ) {
         return false;
      }
      this.shadow = ByteUtils.createSprite( 2.6F, 5.0F, (byte) 0, (byte) 64, (byte) 63, (byte) 127 );
      this.shadowAppearance = new AppearanceHolder();
      this.shadow.setAppearance( this.shadowAppearance );
      this.initialized = true;
      return true;
   }

   /**
    * Loads the extra node and attaches it to the scene node.
    */
   public final void attachMarker() {
      markerNode = GameCore.resources.copySceneNode( 25910750620659L );
      this.scene.addChild( markerNode );
      // Only the phase restarts at idle; the shared offset and angle keep their last values.
      phase = 0;
      this.markerAttached = true;
   }

   /**
    * Detaches from the previous scene node and attaches to the given one.
    */
   public void enter( SceneNode node, int idx ) {
      // unset exiting node
      this.detach();
      this.scene = node;
      this.scene.setEnabled( true );
      this.matrix.setIdentity();
      Engine.world.addNode( this.scene );
      this.shadowAppearance.load( 25426630275440L, 12 );
      this.shadowAppearance.appearance.getCompositingMode().setAlphaThreshold( 0.25F );
      // Only the view with index 0 gets the shadow sprite as a child.
      if ( this.index == 0 ) {
         this.scene.addChild( this.shadow );
      }
   }

   /**
    * Removes the sprite and the extra node from the scene graph.
    */
   public void detach() {
      // A null scene means the view is already detached, so calling again does nothing.
      if ( this.scene != null ) {
         this.scene.removeChild( this.shadow );
         if ( this.markerAttached ) {
            this.scene.removeChild( markerNode );
            // The shared marker is dropped here, so attachMarker must load it again before it can
            // show.
            markerNode = null;
            this.markerAttached = false;
         }
         this.shadowAppearance.clearTexture();
         Engine.world.removeNode( this.scene );
         this.scene = null;
      }
   }

   /**
    * Sets the visibility state of the sprite.
    */
   public final void setShadowVisible( boolean visible ) {
      this.shadow.setEnabled( visible );
   }

   /**
    * Shows the sprite.
    */
   public void show() {
      setShadowVisible( true );
   }

   /**
    * Applies a new transformation matrix and updates the scene node.
    */
   public final void setMatrix( Matrix4 mat ) {
      this.matrix.set( mat );
      this.scene.setMatrix( this.matrix );
   }

   /*****************************************************************************
    * animates the extra node (bounce or spin) while it is active
    ****************************************************************************/
   public void update( Car car ) {
      if ( this.markerAttached ) {
         switch ( phase ) {
            case 0:
               // Values 6 to 9 pass, a 4 in 10 chance each frame to start a motion, chosen evenly
               // from phases 1 to 3.
               if ( GameCore.random.nextInt( 10 ) > 5 ) {
                  phase = 1 + GameCore.random.nextInt( 3 );
               }
               break;
            case 1:
               // Rises 12 units per second; starting from 0 it reaches the cap of 10 in about 0.83
               // s, then falls back at the same rate.
               offset.y += 12.0F * Engine.deltaTime;
               if ( offset.y > 10.0F ) {
                  offset.y = 10.0F;
                  phase = 2;
               }
               markerNode.setPosition( offset );
               return;
            case 2:
               offset.y -= 12.0F * Engine.deltaTime;
               if ( offset.y < 0.0F ) {
                  offset.y = 0.0F;
                  phase = 0;
               }
               markerNode.setPosition( offset );
               return;
            case 3:
               // Spins 120 per second until the angle passes 1440, about 12 s, then resets the
               // angle and goes idle.
               angle += 120.0F * Engine.deltaTime;
               if ( angle > 1440.0F ) {
                  angle = 0;
                  phase = 0;
               }
               markerNode.setRotation( angle, 0.0F, 1.0F, 0.0F );
               break;
         }
      }
   }

   /**
    * Handles received messages from other components.
    * 
    * @param message The incoming message object.
    */
   public void onMessage( Attribute message ) {
      switch ( message.getType() ) {
         // Any type 3 message shows the sprite; a short value of 7 then hides it again.
         case 3:
            this.setShadowVisible( true );
            ShortAttribute event = (ShortAttribute) message;


            switch ( event.value ) {
               case 7:
                  this.setShadowVisible( false );
                  break;

            }
            break;
         case 2:
            // Index 0 is skipped; any other index must hold an AiDriver in the race's driver
            // array, or the cast fails.
            if ( this.index != 0 ) {
               ByteAttribute valueMessage = (ByteAttribute) message;
               ((AiDriver) AppConfig.race.drivers[this.index]).setBendSign( valueMessage.value );
            }
            break;
         // Type 1 sets the bend sign back to zero.
         case 1:
            if ( this.index != 0 ) {
               ((AiDriver) AppConfig.race.drivers[this.index]).setBendSign( (byte) 0 );
            }
            break;
      }
   }
}
