package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a track outline (point pairs relative to its minimum corner) at a screen position,
 * and keeps the race display options that GameScreen.applyOptions sets.
 */
public final class TrackRenderer {

   public static boolean showGrid    = true;
   public static boolean showGhost   = true;
   public static boolean showShading = true;
   public static boolean showMarkers = true;
   public static boolean showTrail   = true;
   public static boolean showOutline = true;
   public static boolean showLights  = true;

   // size of the current outline
   public static int width;
   public static int height;

   // top left corner of the outline on screen
   private static int left;
   private static int top;

   /*****************************************************************************
    * takes the size of an outline
    ****************************************************************************/
   public static void setShape( int[] pts ) {
      width = 0;
      height = 0;
      for ( int i = 0; i < pts.length; i += 2 ) {
         if ( pts[i] > width ) width = pts[i];
         if ( pts[i + 1] > height ) height = pts[i + 1];
      }
   }

   public static void setPosition( int x, int y ) {
      left = x;
      top = y;
   }

   /*****************************************************************************
    * draws the outline as a closed line, when the outline is shown
    ****************************************************************************/
   public static void draw( Graphics g, int[] pts, int rgb ) {
      if ( !showOutline ) {
         return;
      }
      g.setColor( rgb );
      for ( int i = 0; i < pts.length; i += 2 ) {
         int next = (i + 2) % pts.length;
         g.drawLine( left + pts[i], top + pts[i + 1], left + pts[next], top + pts[next + 1] );
      }
   }

   /*****************************************************************************
    * sets every display option to the given value
    ****************************************************************************/
   public static void reset( boolean on ) {
      showGrid = on;
      showGhost = on;
      showShading = on;
      showMarkers = on;
      showTrail = on;
      showOutline = on;
      showLights = on;
   }
}
