package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest {
   /** Language menu (Francais chosen), audio prompt, loading bar, disclaimer, main menu in French. */
   @Test
   void startsInFrenchIntoTheMainMenu() {
      Game.launch();
      assertEquals(0, Game.state());
      // DOWN then FIRE picks the second entry, which is language 1.
      Game.key(Game.DOWN);
      Game.key(Game.FIRE);
      Game.waitFor(() -> Game.state() == 2, 5000);
      assertEquals(1, GameCore.resources.language);
      // This is set before the audio prompt is answered. The check after the menu shows that "yes"
      // kept it.
      AppConfig.settings[0] = 30; // a saved music volume: "yes" keeps it
      Game.key(Game.FIRE);
      Game.waitFor(() -> Game.state() == 3, 5000);
      int mid = 0;
      while (Game.state() == 3) {
         int p = GameCore.resources.getProgress();
         // This keeps the last value strictly between 0 and 100, polled every 5 ms.
         mid = p > 0 && p < 100 ? p : mid;
         Game.sleep(5);
      }
      assertTrue(mid > 0, "loading bar never moved");
      assertEquals(4, Game.state());
      Game.frames(10);
      assertEquals(4, Game.state()); // the disclaimer waits for a key
      Game.key(Game.FIRE);
      Game.waitFor(() -> Game.state() == 8, 5000);
      assertEquals(1, AppConfig.menu.screenId());
      assertEquals(30, AppConfig.settings[0]);
      assertTrue(AppConfig.soundOn);
      assertEquals("OUI", text(1));
      assertEquals("COURSE RAPIDE", text(32));
      assertTrue(text(145).startsWith("RACER 3D"), text(145)); // the title fills the About text
   }

   static String text(int i) {
      byte[] b = ResourceLoader.strings[i].data;
      // The last byte, the closing 0, is dropped.
      return new String(b, 0, b.length - 1);
   }
}
