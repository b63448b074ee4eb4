package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

class OptionsTest {
   /** Volume bars move in steps of 10 within 0..100 (effects and engine exclude each other; the music starts when
    *  raised from 0), toggles flip, all of it reloads. */
   @Test
   void barsAndTogglesChangeAndComeBack() throws Exception {
      Game.start();
      for (int i = 0; i < 4; i++) {
         Game.key(Game.DOWN);
      }
      Game.key(Game.FIRE);
      assertEquals(AppConfig.session.vibrationSupported ? 2 : 77, AppConfig.hud.screenId());
      int[] s = AppConfig.highScores;
      assertEquals(0, s[0]); // audio prompt answered "no"
      Game.key(Game.RIGHT);
      Game.key(Game.RIGHT);
      Game.key(Game.RIGHT);
      Game.key(Game.LEFT);
      assertEquals(20, s[0]);
      Game.key(Game.LEFT);
      Game.key(Game.LEFT);
      Game.key(Game.LEFT);
      assertEquals(0, s[0]);
      int[] music = {-1}; // raised from 0, the music starts (the menu asked for it while it was 0)
      Game.onGame(() -> {
         GameCore.lastKey = 8; // right, as a frame hands it to the options page
         AppConfig.hud.paintScreen(Image.createImage(240, 320).getGraphics(), 2);
         GameCore.lastKey = 0;
         music[0] = AppConfig.session.getPlayingIndex();
      });
      assertEquals(10, s[0]);
      assertEquals(0, music[0]);
      Game.key(Game.DOWN);
      s[1] = 90;
      Game.key(Game.RIGHT);
      Game.key(Game.RIGHT);
      assertEquals(100, s[1]);
      Game.key(Game.DOWN);
      Game.key(Game.RIGHT); // engine on turns effects off
      assertEquals(10, s[2]);
      assertEquals(0, s[1]);
      int auto = s[4], units = s[13];
      Game.key(Game.DOWN);
      if (AppConfig.session.vibrationSupported) {
         Game.key(Game.DOWN);
      }
      Game.key(Game.FIRE);
      Game.key(Game.DOWN);
      Game.key(Game.FIRE);
      assertEquals(1 - auto, s[4]);
      assertEquals(1 - units, s[13]);
      // the settings record as written on exit, read back by the start-up's load
      int[] saved = s.clone();
      SlotPlanner.writeState();
      AppConfig.race.initialize();
      assertArrayEquals(saved, AppConfig.highScores);
   }
}
