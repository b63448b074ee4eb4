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

   public static final int           SLOTS[]        = {
      6, 5, 6, 5,
      8, 7, 8, 7,
      0, 0, 0, 0,
      10, 9, 0,
      12, 11
   };

   public static final int           LAYOUT[]       = {
      0, 0, 5, 6,
      0, 0, 7, 8
   };

   // sprite images to use
   private Image              hitImage;

   /*****************************************************************************
    * loads hud graphics & init driver graphics section
    ****************************************************************************/
   public final void load() {
      Engine.physicsWorld.get( AppConfig.race.standings[0].carIndex ).attach( AppConfig.view.entity );
      this.hitImage = MainCanvas.resources.loadImage( 157610468957198L );
      Hud.init();
   }

   /*****************************************************************************
    * sets up positions on screen, draws elements of the hud from above and to sides
    ****************************************************************************/
   public final void paint( Graphics g ) {
      drawTimes( g, AppConfig.time, AppConfig.time, AppConfig.time - AppConfig.race.lapStartTimes[0], AppConfig.recordTime );

      // lap counter, clamped to the total
      if ( AppConfig.race.laps[0] > AppConfig.race.totalLaps ) {
         Hud.drawLaps( g, AppConfig.race.totalLaps, AppConfig.race.totalLaps, SlotPlanner.lapStyle, 6 - AppConfig.race.rank );
      } else {
         Hud.drawLaps( g, AppConfig.race.laps[0], AppConfig.race.totalLaps, SlotPlanner.lapStyle, 6 - AppConfig.race.rank );
      }

      // state 2 draws only a centered result image
      if ( AppConfig.state == 2 ) {
         Image img = null;
         if ( AppConfig.race.resultFlags[0] ) {
            img = MainCanvas.resources.loadImage( 183121121401789L );
            AppConfig.view.drawMessage( g, 106 );
         } else {
            img = MainCanvas.resources.loadImage( KEYS[GameBase.resultIndex] );
         }
         int x = (MainCanvas.screenWidth() - img.getWidth()) / 2;
         int y = (MainCanvas.screenHeight() - img.getHeight()) / 2;
         g.drawImage( img, x, y, 0 );
         return;
      }

      // speedometer
      setSpeed( (int) (Engine.physicsWorld.get( 0 ).getSpeed() * 2.24F) % 1000 );
      drawSpeedometer( g );

      // map markers for the cars
      AiCarDriver tmpCar;
      int x, y;
      if ( AppConfig.highScores[11] == 1 ) {

         Hud.drawMap( g, AppConfig.view.mapImage, -1 );

         for ( int z = 5; z > -1; z-- ) {
            tmpCar = Engine.physicsWorld.get( AppConfig.race.standings[z].carIndex );
            if ( tmpCar.active ) {
               x = (int) (tmpCar.position.x * GameScreen.mapScale);
               y = (int) (tmpCar.position.z * GameScreen.mapScale);
               Hud.drawMarker( g, x - AppConfig.view.mapOffsetX, y - AppConfig.view.mapOffsetY, z );
            }
         }
      }

      int mode = 103;
      if ( MainCanvas.screenWidth() > MainCanvas.screenHeight() ) mode += 40;

      if ( this.paused ) {
         g.setClip( mode, 50, 32, 36 );
         g.drawImage( this.hitImage, mode - (17 * 32), 50, 0 );
         g.setClip( 0, 0, MainCanvas.screenWidth(), MainCanvas.screenHeight() );
      } else if ( this.hitTimestamp + 5000 > AppConfig.time ) {
         g.setClip( mode, 50, 32, 36 );
         g.drawImage( this.hitImage, mode - (this.hitIndex * 32), 50, 0 );
         g.setClip( 0, 0, MainCanvas.screenWidth(), MainCanvas.screenHeight() );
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

   public final void onMessage( Message message ) {
      if ( AppConfig.state == 2 ) {
         return;
      }
      if ( message.getType() == 2 ) {
         ValueMessage valueMessage = (ValueMessage) message;
         this.hitIndex = valueMessage.value;
         if ( this.hitIndex == 0 ) {
            this.hitTimestamp = -5000;
            return;
         }
         this.hitIndex--;
         this.hitTimestamp = AppConfig.time;
         int flag = 0;
         if ( ( flag = SLOTS[this.hitIndex] ) != 0 ) {
            AppConfig.hints.show( flag, 1 );
            if ( this.hitIndex == 2 || this.hitIndex == 3 || this.hitIndex == 6 || this.hitIndex == 7 ) {
               AppConfig.hints.mark( this.hitIndex );
            }
         }
      }
   }
}
