/*
 * Draws the race overlay (times, laps, speedometer, map markers and a timed sign) and listens to
 * the car at carViews[0] for sign messages. load must run first, to register the listener and
 * fetch the sign strip image. Messages choose which strip cell to show and when; paint shows that
 * cell for 5000 ms of race time. In race phase 2, paint draws only a result image and messages are
 * ignored.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OverlayRenderer extends Hud implements MessageListener {

   /**
    * Starting at -5000 keeps the sign hidden, since -5000 + 5000 is not greater than any time of 0
    * or more.
    */
   private long     signShownTime = -5000;
   /**
    * Zero-based cell in the sign strip; each cell is 32 pixels wide.
    */
   private int      signCell;
   public boolean   lapRecordShown       = false;

   public static final long   RESULT_IMAGE_KEYS[] = {
      190951496940357L,
      191017875544842L,
      191146213041305L,
      191080841182655L,
      191209990591982L
   };

   /**
    * Indexed by sign cell, where 0 means no sound; the 17 entries cover message values 1 to 17.
    */
   public static final int           signSounds[] = {
      6, 5, 6, 5,
      8, 7, 8, 7,
      0, 0, 0, 0,
      10, 9, 0,
      12, 11
   };

   public static final int           signFollowUpSounds[] = {
      0, 0, 5, 6,
      0, 0, 7, 8
   };

   // sprite images to use
   private Image              signImage;

   /*****************************************************************************
    * loads hud graphics & init driver graphics section
    ****************************************************************************/
   public final void load() {
      Engine.physics.get( AppConfig.race.carViews[0].index ).addListener( this );
      this.signImage = GameCore.resources.getImage( 157610468957198L );
      Hud.init();
   }

   /*****************************************************************************
    * sets up positions on screen, draws elements of the hud from above and to sides
    ****************************************************************************/
   public final void paint( Graphics g ) {
      drawTimes( g, AppConfig.time, AppConfig.time, AppConfig.time - AppConfig.race.lapStartTimes[0], AppConfig.bestLapTime );

      // lap counter, clamped to the total
      if ( AppConfig.race.laps[0] > AppConfig.race.lapCount ) {
         // Past the last lap the counter shows the total, so lap 4 of 3 draws as 3; the last
         // argument is 6 minus the eliminated count.
         Hud.drawLaps( g, AppConfig.race.lapCount, AppConfig.race.lapCount, SlotPlanner.playerPlace, 6 - AppConfig.race.eliminatedCount );
      } else {
         Hud.drawLaps( g, AppConfig.race.laps[0], AppConfig.race.lapCount, SlotPlanner.playerPlace, 6 - AppConfig.race.eliminatedCount );
      }

      // state 2 draws only a centered result image
      if ( AppConfig.racePhase == 2 ) {
         Image img = null;
         if ( AppConfig.race.retired[0] ) {
            // A retired car gets a fixed image and caption 21 instead of the image picked by
            // resultIndex.
            img = GameCore.resources.getImage( 183121121401789L );
            AppConfig.menu.drawCaption( g, 21 );
         } else {
            img = GameCore.resources.getImage( RESULT_IMAGE_KEYS[MenuBase.resultIndex] );
         }
         // Centers the image; for example, a width of 240 and an image 100 pixels wide give x =
         // 70.
         int x = (MenuBase.width - img.getWidth()) / 2;
         int y = (MenuBase.height - img.getHeight()) / 2;
         g.drawImage( img, x, y, 0 );
         return;
      }

      // speedometer
      setSpeed( (int) (Engine.physics.get( 0 ).getSpeed() * 2.24F) % 1000 );
      drawSpeedometer( g );

      // map markers for the cars
      Car car;
      int x, y;
      if ( AppConfig.settings[11] == 1 ) {

         Hud.drawMap( g, AppConfig.menu.vertices, -1 );

         // Counting down draws the marker for view 0 last, on top of the others.
         for ( int z = 5; z > -1; z-- ) {
            car = Engine.physics.get( AppConfig.race.carViews[z].index );
            if ( car.enabled ) {
               // World x and z are scaled to map pixels, then shifted by the map's minimum corner.
               x = (int) (car.position.x * GameScreen.invScale);
               y = (int) (car.position.z * GameScreen.invScale);
               Hud.drawMarker( g, x - AppConfig.menu.minX, y - AppConfig.menu.minY, z );
            }
         }
      }

      int signX = 103;
      // Landscape screens move the sign 40 pixels to the right.
      if ( MenuBase.width > MenuBase.height ) signX += 40;

      if ( this.lapRecordShown ) {
         // Clipping to one 32 by 36 cell and shifting the strip left by cell times 32 shows only
         // that cell; cell 17 shows while the lap record flag is set.
         g.setClip( signX, 50, 32, 36 );
         g.drawImage( this.signImage, signX - (17 * 32), 50, 0 );
         // Restores the full-screen clip for any drawing that follows.
         g.setClip( 0, 0, MenuBase.width, MenuBase.height );
      } else if ( this.signShownTime + 5000 > AppConfig.time ) {
         g.setClip( signX, 50, 32, 36 );
         g.drawImage( this.signImage, signX - (this.signCell * 32), 50, 0 );
         g.setClip( 0, 0, MenuBase.width, MenuBase.height );
      }
   }

   /*****************************************************************************
    * resets the hit display and the hint state
    ****************************************************************************/
   public final void reset() {
      // Ten seconds in the past hides any sign at once.
      this.signShownTime = -10000;
      this.lapRecordShown = false;
      hintColor = 0xFFFF0000;
      hintVisible = false;
   }

   public final void onMessage( Attribute message ) {
      if ( AppConfig.racePhase == 2 ) {
         return;
      }
      if ( message.getType() == 2 ) {
         ByteAttribute valueMessage = (ByteAttribute) message;
         this.signCell = valueMessage.value;
         // Value 0 clears the sign; other values are one-based cell numbers, so a value of 3
         // selects cell 2.
         if ( this.signCell == 0 ) {
            this.signShownTime = -5000;
            return;
         }
         this.signCell--;
         this.signShownTime = AppConfig.time;
         int sound = 0;
         if ( ( sound = signSounds[this.signCell] ) != 0 ) {
            AppConfig.feedback.playSound( sound, 1 );
            // Cells 2, 3, 6 and 7 also queue a follow-up sound, keyed by the cell number.
            if ( this.signCell == 2 || this.signCell == 3 || this.signCell == 6 || this.signCell == 7 ) {
               AppConfig.feedback.queueFollowUpSound( this.signCell );
            }
         }
      }
   }
}
