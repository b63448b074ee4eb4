/*
 * Starts the game from JAD text, drives the menu with key presses, and checks the screen IDs and
 * then the link opened.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class UpsellTest {
   /** ms-upSell 1: "more games" shows the upsell info screen; with ms-upSell 2 it opens ms-upSellUrl. */
   @Test
   void moreGamesShowsInfoOrOpensTheUrl() throws Exception {
      List<String> shown = Game.startWithJad("ms-upSell: 1\nms-upSellUrl: http://localhost/more\n");
      GameMenu menu = AppConfig.menu;
      assertEquals(82, menu.screenId());
      Game.key(Game.DOWN);
      Game.key(Game.FIRE);
      assertEquals(80, menu.screenId());
      Game.key(Game.RIGHT_SOFT);
      assertEquals(82, menu.screenId());
      // Set after start, so the next FIRE on the same menu entry must follow the new value.
      AppConfig.upSell = 2;
      Game.key(Game.FIRE);
      String opened = Game.opened(shown);
      // Only the end of the text is fixed: the URL after a space.
      assertTrue(opened.endsWith(" http://localhost/more"), opened);
   }
}
