/*
 * Drives the shared headless game from the main menu into help, swaps help text 153 for a
 * generated long topic, and checks that holding down or up scrolls it and stops at each end. It
 * then backs out to the About screen, checks its filled-in text, and types a digit sequence that
 * clears three locks.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HelpTest {
   /** Help topics and their text, which scrolls while up/down is held; About filled in; 2 7 6 2 3 7 unlocks all. */
   @Test
   void helpScrollsAndAboutUnlocks() {
      Game.start();
      GameMenu menu = AppConfig.menu;
      for (int i = 0; i < 3; i++) {
         Game.key(Game.DOWN);
      }
      Game.key(Game.FIRE);
      assertEquals(4, menu.screenId());
      Game.key(Game.DOWN);
      // One hundred and twenty numbered entries make the topic taller than the screen; it must
      // replace entry 153 before FIRE opens it.
      StringBuilder text = new StringBuilder("TOP");
      for (int i = 0; i < 120; i++) {
         text.append(i > 0 ? " LINE " : "|LINE ").append(i);
      }
      ResourceLoader.strings[153] = new TextBlock(text.toString()); // a topic longer than the screen
      Game.key(Game.FIRE);
      assertEquals(5, menu.screenId());
      assertEquals(32, GameScreen.screens[menu.screenIndex][2]); // titled after the topic
      assertEquals(0, MenuBase.scrollOffset);
      // Once the scroll is stopped at the end, a further five-frame hold must leave the offset
      // unchanged.
      int end = hold(Game.DOWN, 100);
      assertTrue(end < 0);
      assertFalse(MenuBase.canScrollDown); // stopped with the text's end on screen
      assertEquals(end, hold(Game.DOWN, 5));
      assertEquals(0, hold(Game.UP, 100));
      Game.key(Game.RIGHT_SOFT);
      Game.key(Game.RIGHT_SOFT);
      Game.key(Game.DOWN);
      Game.key(Game.DOWN);
      Game.key(Game.FIRE);
      assertEquals(3, menu.screenId());
      Game.frames(2);
      assertTrue(StartTest.text(145).startsWith("RACER 3D||A 3D RACING GAME||DRIVER: PLAYER|"), StartTest.text(145));
      RaceScreen race = AppConfig.race;
      assertTrue(race.isTrackLocked(8) && race.isCarLocked(6) && race.isGroupLocked(2)); // locked track, car and class
      // The key codes are the character values of the digits, as number keys deliver them.
      for (int code : new int[]{'2', '7', '6', '2', '3', '7'}) {
         Game.key(code);
      }
      assertFalse(race.isTrackLocked(8) || race.isCarLocked(6) || race.isGroupLocked(2));
   }

   /**
    * Presses and releases directly rather than through Game.key, so the key stays down for the
    * given number of frames; the two frames after release let the last step land before the offset
    * is read.
    */
   private static int hold(int code, int frames) {
      GameCore.game.keyPressed(code);
      Game.frames(frames);
      GameCore.game.keyReleased(code);
      Game.frames(2);
      return MenuBase.scrollOffset;
   }
}
