package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StartTest {
   @Test
   void startsIntoTheMainMenu() {
      Game.start();
      assertEquals(8, Game.state());
      assertEquals(1, AppConfig.hud.screenId());
   }
}
