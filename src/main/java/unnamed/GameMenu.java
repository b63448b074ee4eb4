package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu extends GameScreen {
   public OverlayRenderer overlay;
   private int lastBadge = -1;

   public final void init(GameCore core, int index, int[][] data) {
      super.init(core, index, data);
   }

   public final void handleAction(int action) {
      if (action == -64) { // restart race: its countdown beeps from the first number
         this.lastBadge = -1;
      }
      super.handleAction(action);
   }

   private final void drawLabel(Graphics g, int index) {
      Image image = GameCore.resources.getImage(176793066567516L);
      int top = MenuBase.yOffsets[MenuBase.Y_BOTTOM] - 25;
      int width = (new int[]{0, 31, 31, 34, 65, 21, 86, 77})[(index << 1) + 1];
      int left = MenuBase.centerX - (width >> 1);
      g.setClip(left, top, width, 36);
      g.drawImage(image, left - (new int[]{0, 31, 31, 34, 65, 21, 86, 77})[index << 1], top, 0);
      g.setClip(0, 0, MenuBase.width, MenuBase.height);
      if (this.lastBadge != index) {
         switch(index) {
         case 0:
            AppConfig.session.playSoundOnce(19);
            break;
         case 1:
            AppConfig.session.playSoundOnce(18);
            break;
         case 2:
            AppConfig.session.playSoundOnce(17);
            break;
         case 3:
            AppConfig.session.playSoundOnce(20);
         }

         this.lastBadge = index;
      }

   }

   public final void drawStatsPanel(Graphics g) {
      TextBlock text = ResourceLoader.strings[9];
      if (MenuBase.width > MenuBase.height) {
         MenuBase.fonts[MenuBase.FONT_MAIN].drawBlock(g, MenuBase.width - (MenuBase.fonts[MenuBase.FONT_MAIN].width(text) + 2), 10, text);
      } else {
         MenuBase.fonts[MenuBase.FONT_MAIN].drawBlock(g, MenuBase.width - (MenuBase.fonts[MenuBase.FONT_MAIN].width(text) + 2), MenuBase.height - 10, text);
      }

      if (AppConfig.pauseTime <= 3000L) {
         if (AppConfig.pauseTime > 0L) {
            if (AppConfig.pauseTime > 2000L) {
               this.drawLabel(g, 0);
               return;
            }

            if (AppConfig.pauseTime > 1000L) {
               this.drawLabel(g, 1);
               return;
            }

            this.drawLabel(g, 2);
            return;
         }

         if (AppConfig.time < 1000L) {
            this.drawLabel(g, 3);
         } else {
            Hud.setVisible(true);
            this.overlay.paint(g);
         }
      }

   }

   public final void leaveScreen() {
      AppConfig.race.reset();
      GameCore.nextState = 8;
      this.lastBadge = -1;
   }

   public final ByteRange loadShape(byte index) {
      return GameCore.resources.getRange(Engine.placements[index]);
   }

   public final void chooseStartScreen() {
      this.overlay = new OverlayRenderer();
      this.overlay.load();
   }
}
