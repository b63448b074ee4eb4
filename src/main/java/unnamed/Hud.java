package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Race HUD: race, lap and best lap times, laps and position, the track map with a marker
 * per car, the speedometer panel and the wrong-way hint.
 */
public abstract class Hud {

   // room kept under the map for the soft key label line
   public static int          bottomMargin = 10;

   // wrong-way hint
   public static boolean      hintVisible  = false;
   public static int          hintColor    = 0xFFFF0000;

   private static boolean     visible      = false;

   // bottom left corner of the map
   private static int         mapX;
   private static int         mapY;

   // last lap time, shown in place of the running lap time until lastLapUntil
   private static long        lastLap;
   static long                lastLapUntil;

   // speedometer panel and its position
   public Image               panelImage;
   private int                panelX;
   private int                panelY;
   private int                speed;

   // the best lap blinks until this race time
   public long                bestLapBlinkUntil;

   public Hud() {
      // The border is drawn at 71 by 17 because drawRect covers one pixel more than its width and
      // height, which keeps the outline inside the 72 by 18 image.
      this.panelImage = Image.createImage( 72, 18 );
      Graphics g = this.panelImage.getGraphics();
      g.setColor( 0x202020 );
      g.fillRect( 0, 0, 72, 18 );
      g.setColor( 0xA0A0A0 );
      g.drawRect( 0, 0, 71, 17 );
   }

   /*****************************************************************************
    * starts the hud of a race and lays it out for the screen
    ****************************************************************************/
   public static void init() {
      lastLap = 0;
      lastLapUntil = 0;
      AppConfig.race.onResize( MenuBase.width, MenuBase.height );
   }

   public static void setVisible( boolean value ) {
      visible = value;
   }

   public static void show() {
      setVisible( true );
   }

   public static void hide() {
      setVisible( false );
   }

   public static void setMapPosition( int x, int y ) {
      mapX = x;
      mapY = y;
   }

   /*****************************************************************************
    * takes the time of the lap just completed
    ****************************************************************************/
   public static void showLastLap( long lapTime ) {
      lastLap = lapTime;
      // The lap time stays up for 3000 ms after this call.
      lastLapUntil = AppConfig.time + 3000;
   }

   /*****************************************************************************
    * race time, lap time and best lap at the top left; the wrong-way hint
    ****************************************************************************/
   public final void drawTimes( Graphics g, long now, long raceTime, long lapTime, long best ) {
      if ( !visible ) {
         return;
      }
      // Line spacing is the font's line height plus 2 px.
      int line = MenuBase.fonts[MenuBase.FONT_MAIN].lineHeight + 2;
      MenuBase.drawTime( g, raceTime, 4, 4, MenuBase.FONT_MAIN );
      // For 3 s after a lap ends, the time of the finished lap replaces the running lap time.
      if ( now < lastLapUntil ) {
         lapTime = lastLap;
      }
      MenuBase.drawTime( g, lapTime, 4, 4 + line, MenuBase.FONT_MAIN );
      // The best lap is not drawn while it is 0. While it blinks, it shows in alternating 250 ms
      // slices: on from 0 to 249 ms, off from 250 to 499 ms.
      if ( best > 0 && ( now > this.bestLapBlinkUntil || (now / 250) % 2 == 0 ) ) {
         MenuBase.drawTime( g, best, 4, 4 + 2 * line, MenuBase.FONT_MAIN );
      }

      // The hint blinks in the same 250 ms slices as the best lap.
      if ( hintVisible && (now / 250) % 2 == 0 ) {
         int x = MenuBase.width >> 1;
         g.setColor( hintColor );
         // The triangle points up and is centred across the screen. It is 28 px wide and sits at a
         // fixed height from y 90 to 114.
         g.fillTriangle( x, 90, x - 14, 114, x + 14, 114 );
      }
   }

   /*****************************************************************************
    * lap of laps and, in a race against others, position of the cars still in
    ****************************************************************************/
   public static void drawLaps( Graphics g, int lap, int laps, int position, int cars ) {
      if ( !visible ) {
         return;
      }
      BitmapFont font = MenuBase.fonts[MenuBase.FONT_LARGE];
      TextBlock text = new TextBlock( lap + "/" + laps );
      font.drawBlock( g, MenuBase.width - font.width( text ) - 4, 4, text );
      // For race type 2, only the lap count is drawn.
      if ( AppConfig.race.raceType != 2 ) {
         text = new TextBlock( position + "/" + cars );
         // The position line sits 2 px lower than the normal line spacing would put it.
         font.drawBlock( g, MenuBase.width - font.width( text ) - 4, 6 + font.lineHeight, text );
      }
   }

   /*****************************************************************************
    * track outline with its bottom left corner at the map position
    ****************************************************************************/
   public static void drawMap( Graphics g, int[] pts, int rgb ) {
      if ( !visible ) {
         return;
      }
      // The map position is its bottom left corner, so the top edge is mapY minus the map height.
      TrackRenderer.setPosition( mapX, mapY - TrackRenderer.height );
      TrackRenderer.draw( g, pts, rgb );
   }

   /*****************************************************************************
    * a car on the map: the player's car red, the others yellow
    ****************************************************************************/
   public static void drawMarker( Graphics g, int x, int y, int car ) {
      g.setColor( car == 0 ? 0xFF0000 : 0xFFFF00 );
      // Draws a 3 by 3 square centred on the point, measured from the same top left corner as
      // drawMap.
      g.fillRect( mapX + x - 1, mapY - TrackRenderer.height + y - 1, 3, 3 );
   }

   /*****************************************************************************
    * speed in mph
    ****************************************************************************/
   public final void setSpeed( int mph ) {
      this.speed = mph;
   }

   /*****************************************************************************
    * speedometer panel: the speed in the chosen unit (mph or km/h) and the unit
    ****************************************************************************/
   public final void drawSpeedometer( Graphics g ) {
      if ( !visible ) {
         return;
      }
      g.drawImage( this.panelImage, this.panelX, this.panelY, 0 );
      int value = this.speed;
      if ( AppConfig.settings[13] == 1 ) {
         // Converts mph to km/h as a factor of 1.61 with integer division, so 100 mph gives 161
         // and 37 mph gives 59.
         value = value * 161 / 100;
      }
      // Setting 0 takes label string 74 and setting 1 takes string 75.
      TextBlock unit = ResourceLoader.strings[74 + AppConfig.settings[13]];
      BitmapFont small = MenuBase.fonts[MenuBase.FONT_MAIN];
      int right = this.panelX + this.panelImage.getWidth() - 3;
      small.drawBlock( g, right - small.width( unit ), this.panelY + 6, unit );
      TextBlock text = new TextBlock( String.valueOf( value ) );
      BitmapFont font = MenuBase.fonts[MenuBase.FONT_LARGE];
      // The number is right-aligned 3 px to the left of the unit label.
      font.drawBlock( g, right - small.width( unit ) - 3 - font.width( text ), this.panelY + 2, text );
   }

   /*****************************************************************************
    * places the speedometer panel
    ****************************************************************************/
   public final void setPanelPosition( int x, int y ) {
      this.panelX = x;
      this.panelY = y;
   }
}
