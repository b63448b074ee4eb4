package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OverlayRenderer extends Hud implements MessageListener {

   private long     hitTimestamp = -5000;
   private int      hitIndex;
   public boolean   paused       = false;

   public static final long   KEYS[] = {
      190951496940357L,
      191017875544842L,
      191146213041305L,
      191080841182655L,
      191209990591982L
   };

   public static final int           pendingSounds[] = {
      6, 5, 6, 5,
      8, 7, 8, 7,
      0, 0, 0, 0,
      10, 9, 0,
      12, 11
   };

   public static final int           fallbackSounds[] = {
      0, 0, 5, 6,
      0, 0, 7, 8
   };

   // sprite images to use
   private Image              hitImage;

   /*****************************************************************************
    * loads hud graphics & init driver graphics section
    ****************************************************************************/
   public final void load() {
      Engine.physics.get( AppConfig.race.screens[0].index ).addListener( this );
      this.hitImage = GameCore.resources.getImage( 157610468957198L );
      Hud.init();
   }

   /*****************************************************************************
    * sets up positions on screen, draws elements of the hud from above and to sides
    ****************************************************************************/
   public final void paint( Graphics g ) {
      drawTimes( g, AppConfig.time, AppConfig.time, AppConfig.time - AppConfig.race.lastTimes[0], AppConfig.recordTime );

      // lap counter, clamped to the total
      if ( AppConfig.race.ranks[0] > AppConfig.race.size ) {
         Hud.drawLaps( g, AppConfig.race.size, AppConfig.race.size, SlotPlanner.mode, 6 - AppConfig.race.finishCount );
      } else {
         Hud.drawLaps( g, AppConfig.race.ranks[0], AppConfig.race.size, SlotPlanner.mode, 6 - AppConfig.race.finishCount );
      }

      // state 2 draws only a centered result image
      if ( AppConfig.state == 2 ) {
         Image img = null;
         if ( AppConfig.race.retired[0] ) {
            img = GameCore.resources.getImage( 183121121401789L );
            AppConfig.hud.drawCaption( g, 21 );
         } else {
            img = GameCore.resources.getImage( KEYS[MenuBase.resultIndex] );
         }
         int x = (MenuBase.width - img.getWidth()) / 2;
         int y = (MenuBase.height - img.getHeight()) / 2;
         g.drawImage( img, x, y, 0 );
         return;
      }

      // speedometer
      setSpeed( (int) (Engine.physics.get( 0 ).getSpeed() * 2.24F) % 1000 );
      drawSpeedometer( g );

      // map markers for the cars
      Car tmpCar;
      int x, y;
      if ( AppConfig.highScores[11] == 1 ) {

         Hud.drawMap( g, AppConfig.hud.vertices, -1 );

         for ( int z = 5; z > -1; z-- ) {
            tmpCar = Engine.physics.get( AppConfig.race.screens[z].index );
            if ( tmpCar.enabled ) {
               x = (int) (tmpCar.position.x * GameScreen.invScale);
               y = (int) (tmpCar.position.z * GameScreen.invScale);
               Hud.drawMarker( g, x - AppConfig.hud.minX, y - AppConfig.hud.minY, z );
            }
         }
      }

      int mode = 103;
      if ( MenuBase.width > MenuBase.height ) mode += 40;

      if ( this.paused ) {
         g.setClip( mode, 50, 32, 36 );
         g.drawImage( this.hitImage, mode - (17 * 32), 50, 0 );
         g.setClip( 0, 0, MenuBase.width, MenuBase.height );
      } else if ( this.hitTimestamp + 5000 > AppConfig.time ) {
         g.setClip( mode, 50, 32, 36 );
         g.drawImage( this.hitImage, mode - (this.hitIndex * 32), 50, 0 );
         g.setClip( 0, 0, MenuBase.width, MenuBase.height );
      }
   }

   /*****************************************************************************
    * resets the hit display and the hint state
    ****************************************************************************/
   public final void reset() {
      this.hitTimestamp = -10000;
      this.paused = false;
      hintColor = 0xFFFF0000;
      hintVisible = false;
   }

   public final void onMessage( Attribute message ) {
      if ( AppConfig.state == 2 ) {
         return;
      }
      if ( message.getType() == 2 ) {
         ByteAttribute valueMessage = (ByteAttribute) message;
         this.hitIndex = valueMessage.value;
         if ( this.hitIndex == 0 ) {
            this.hitTimestamp = -5000;
            return;
         }
         this.hitIndex--;
         this.hitTimestamp = AppConfig.time;
         int flag = 0;
         if ( ( flag = pendingSounds[this.hitIndex] ) != 0 ) {
            AppConfig.session.playSound( flag, 1 );
            if ( this.hitIndex == 2 || this.hitIndex == 3 || this.hitIndex == 6 || this.hitIndex == 7 ) {
               AppConfig.session.queueState( this.hitIndex );
            }
         }
      }
   }
}
