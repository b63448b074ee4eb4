/*
 * Draws the race overlay for the in-race screen: a text block at one edge, then either a countdown
 * badge that plays a sound each time the badge changes, or the race HUD.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu extends GameScreen {
   public OverlayRenderer raceHud;
   /**
    * Index of the last badge whose sound played; -1 lets the next badge sound again.
    */
   private int lastBadge = -1;

   public final void init(GameCore core, int screenCount, int[][] data) {
      super.init(core, screenCount, data);
   }

   public final void handleAction(int action) {
      if (action == -64) { // restart race: its countdown beeps from the first number
         this.lastBadge = -1;
      }
      super.handleAction(action);
   }

   private final void drawCountdown(Graphics g, int index) {
      Image image = GameCore.resources.getImage(176793066567516L);
      int top = MenuBase.yOffsets[MenuBase.Y_BOTTOM] - 25;
      // The inline table holds an (x offset, width) pair per badge. Index 2 reads offset 34 and
      // width 65, so the clip spans centerX-32 to centerX+33 and the image is shifted left by 34
      // so only that frame shows.
      int width = (new int[]{0, 31, 31, 34, 65, 21, 86, 77})[(index << 1) + 1];
      int left = MenuBase.centerX - (width >> 1);
      g.setClip(left, top, width, 36);
      g.drawImage(image, left - (new int[]{0, 31, 31, 34, 65, 21, 86, 77})[index << 1], top, 0);
      // Restores the full-screen clip so that later drawing is not cut to the badge.
      g.setClip(0, 0, MenuBase.width, MenuBase.height);
      if (this.lastBadge != index) {
         switch(index) {
         case 0:
            AppConfig.feedback.playSoundOnce(19);
            break;
         case 1:
            AppConfig.feedback.playSoundOnce(18);
            break;
         case 2:
            AppConfig.feedback.playSoundOnce(17);
            break;
         case 3:
            AppConfig.feedback.playSoundOnce(20);
         }

         this.lastBadge = index;
      }

   }

   public final void drawRaceHud(Graphics g) {
      TextBlock text = ResourceLoader.strings[9];
      // Landscape puts the text near the top and portrait near the bottom, right-aligned with a
      // 2-pixel margin.
      if (MenuBase.width > MenuBase.height) {
         MenuBase.fonts[MenuBase.FONT_MAIN].drawBlock(g, MenuBase.width - (MenuBase.fonts[MenuBase.FONT_MAIN].width(text) + 2), 10, text);
      } else {
         MenuBase.fonts[MenuBase.FONT_MAIN].drawBlock(g, MenuBase.width - (MenuBase.fonts[MenuBase.FONT_MAIN].width(text) + 2), MenuBase.height - 10, text);
      }

      // For example, countdownLeft 1500 draws badge 1. At 0 or below, badge 3 shows while time is
      // under 1000, then the HUD. Above 3000 only the text is drawn.
      if (AppConfig.countdownLeft <= 3000L) {
         if (AppConfig.countdownLeft > 0L) {
            if (AppConfig.countdownLeft > 2000L) {
               this.drawCountdown(g, 0);
               return;
            }

            if (AppConfig.countdownLeft > 1000L) {
               this.drawCountdown(g, 1);
               return;
            }

            this.drawCountdown(g, 2);
            return;
         }

         if (AppConfig.time < 1000L) {
            this.drawCountdown(g, 3);
         } else {
            Hud.setVisible(true);
            // Needs createRaceHud to have run first, since raceHud starts null.
            this.raceHud.paint(g);
         }
      }

   }

   public final void leaveRace() {
      AppConfig.race.releaseRace();
      GameCore.nextState = 8;
      this.lastBadge = -1;
   }

   public final ByteRange loadShape(byte index) {
      return GameCore.resources.getRange(Engine.trackRangeKeys[index]);
   }

   public final void createRaceHud() {
      this.raceHud = new OverlayRenderer();
      this.raceHud.load();
   }
}
