package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class DemoTest {
   /** ms-demoMode 2: demo menu, play demo (its one track), quit it to the end-of-demo screen, buy opens ms-demoUrl. */
   @Test
   void demoPlaysItsTrackAndBuyOpensTheUrl() throws Exception {
      // The attributes are given as descriptor text. Demo mode 2 opens the demo menu.
      List<String> shown = Game.startWithJad("ms-demoMode: 2\nms-demoUrl: http://localhost/buy\n");
      GameMenu menu = AppConfig.menu;
      assertEquals(85, menu.screenId());
      Game.key(Game.DOWN);
      Game.key(Game.FIRE); // play demo
      assertEquals(84, menu.screenId());
      Game.key(Game.LEFT_SOFT);
      Game.waitFor(() -> Game.state() == 9, 20000);
      assertEquals(0, AppConfig.race.track);
      Game.key(Game.RIGHT_SOFT); // pause: its last item quits the demo
      int[] pause = GameScreen.screens[menu.screenIndex];
      assertEquals(170, pause[pause.length - 3]);
      // pause[8] - 1 DOWN presses move from the first item to the last, which quits the demo.
      for (int i = 1; i < pause[8]; i++) {
         Game.key(Game.DOWN);
      }
      Game.key(Game.FIRE);
      assertEquals(14, menu.screenId());
      Game.key(Game.DOWN);
      Game.key(Game.FIRE);
      assertEquals(86, menu.screenId());
      Game.key(Game.LEFT_SOFT); // buy
      String opened = Game.opened(shown);
      // The opened string ends with a space and the URL from ms-demoUrl.
      assertTrue(opened.endsWith(" http://localhost/buy"), opened);
   }
}
