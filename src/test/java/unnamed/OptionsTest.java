package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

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
      // Screen 2 has a vibration row and screen 77 has none; the key presses below allow for that
      // row.
      assertEquals(AppConfig.feedback.vibrationSupported ? 2 : 77, AppConfig.menu.screenId());
      int[] s = AppConfig.settings;
      assertEquals(0, s[0]); // audio prompt answered "no"
      Game.key(Game.RIGHT);
      Game.key(Game.RIGHT);
      Game.key(Game.RIGHT);
      Game.key(Game.LEFT);
      // Three rights and one left from 0: 10, 20, 30, then 20.
      assertEquals(20, s[0]);
      Game.key(Game.LEFT);
      Game.key(Game.LEFT);
      Game.key(Game.LEFT);
      // Three lefts from 20 reach 0 and stop there.
      assertEquals(0, s[0]);
      int[] music = {-1}; // raised from 0, the music starts (the menu asked for it while it was 0)
      // Painting the page directly handles the key and reads the playing index in one event-thread
      // call, with no frame in between.
      Game.onGame(() -> {
         GameCore.lastKey = 8; // right, as a frame hands it to the options page
         AppConfig.menu.paintScreen(Image.createImage(240, 320).getGraphics(), 2);
         GameCore.lastKey = 0;
         music[0] = AppConfig.feedback.getPlayingIndex();
      });
      assertEquals(10, s[0]);
      assertEquals(0, music[0]);
      Game.key(Game.DOWN);
      // Set to 90 so two rights show the cap: 90, 100, 100.
      s[1] = 90;
      Game.key(Game.RIGHT);
      Game.key(Game.RIGHT);
      assertEquals(100, s[1]);
      Game.key(Game.DOWN);
      Game.key(Game.RIGHT); // engine on turns effects off
      assertEquals(10, s[2]);
      assertEquals(0, s[1]);
      // Kept to check that each toggle flipped.
      int auto = s[4], units = s[13];
      Game.key(Game.DOWN);
      // The vibration row, when shown, lies between the engine bar and the auto-accelerate toggle.
      if (AppConfig.feedback.vibrationSupported) {
         Game.key(Game.DOWN);
      }
      Game.key(Game.FIRE);
      Game.key(Game.DOWN);
      Game.key(Game.FIRE);
      assertEquals(1 - auto, s[4]);
      assertEquals(1 - units, s[13]);
      // the settings record as written on exit, read back by the start-up's load
      int[] saved = s.clone();
      // Writes the record that initialize reads back, as the start-up's load does.
      SlotPlanner.writeState();
      AppConfig.race.initialize();
      assertArrayEquals(saved, AppConfig.settings);
   }

   /** Sounds load into their slots again after a reset; a player that has no volume control still starts. */
   @Test
   void soundsReloadAfterAResetAndStartWithoutAVolumeControl() throws Exception {
      Game.start();
      long[] keys = {44849L << 32 | 0x5300, (44849L + 15) << 32 | 0x5301};
      int[] types = {3, 3};
      SoundPlayer sounds = new SoundPlayer();
      sounds.init(2);
      // Loaded twice before the reset and twice after; none of these calls may throw.
      sounds.load(GameCore.resources, keys, types);
      sounds.load(GameCore.resources, keys, types);
      sounds.reset();
      sounds.load(GameCore.resources, keys, types);
      sounds.load(GameCore.resources, keys, types);

      int[] state = {Player.PREFETCHED};
      // getState answers the tracked state and every other call answers null, so getControl finds
      // no volume control; another method with a primitive result would throw NullPointerException
      // on that null.
      Object player = Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[]{Player.class}, (p, m, a) -> {
         state[0] = m.getName().equals("start") ? Player.STARTED : state[0];
         return m.getName().equals("getState") ? state[0] : null; // getControl: none
      });
      set(sounds, "player", player);
      set(sounds, "playingIndex", 1);
      // The sound must count as playing even with no volume control to set.
      sounds.play(1, 100, 0);
      sounds.update();
      assertTrue(sounds.isPlaying(1));
   }

   static void set(Object o, String field, Object value) throws ReflectiveOperationException {
      // Finds only fields declared by the object's own class, not inherited ones.
      Field f = o.getClass().getDeclaredField(field);
      f.setAccessible(true);
      f.set(o, value);
   }
}
