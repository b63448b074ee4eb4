package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

class ExitTest {
   /** Reset all data and exit, each after its confirmation: the MIDlet ends, and the next start finds the data cleared. */
   @Test
   void resetAndExitStayAfterARestart() throws Exception {
      // Game.start launches only once per JVM, so records and settings from earlier tests may
      // already be in memory.
      Game.start();
      RaceScreen race = AppConfig.race;
      SlotPlanner.bestLaps[0][0] = 65000L; // a lap record and a championship save
      race.saveExists = true;
      race.save();
      assertTrue(race.hasSaved());
      for (int i = 0; i < 4; i++) {
         Game.key(Game.DOWN);
      }
      Game.key(Game.FIRE);
      // Column 8 of the screen table holds the page's item count; items - 1 presses down reach the
      // last item, with or without a vibration row.
      int items = GameScreen.screens[AppConfig.menu.screenIndex][8];
      for (int i = 1; i < items; i++) {
         Game.key(Game.DOWN);
      }
      Game.key(Game.FIRE); // reset all data?
      assertEquals(13, AppConfig.menu.screenId());
      Game.key(Game.FIRE); // no
      assertEquals(65000L, SlotPlanner.bestLaps[0][0]);
      // After "no" the page keeps its selection, so fire opens the same confirmation again.
      Game.key(Game.FIRE);
      Game.key(Game.DOWN);
      Game.key(Game.FIRE); // yes
      assertEquals(0L, SlotPlanner.bestLaps[0][0]);
      assertFalse(race.hasSaved());
      // Runs on the event thread, so no frame writes anything between setting 1 and the reload.
      Game.onGame(() -> { // the record store holds the reset at once, before any exit
         SlotPlanner.bestLaps[0][0] = 1L;
         race.initialize();
      });
      assertEquals(0L, SlotPlanner.bestLaps[0][0]);
      Game.key(Game.DOWN); // a setting changed afterwards is kept
      Game.key(Game.DOWN);
      Game.key(Game.DOWN);
      Game.key(Game.FIRE);
      int units = AppConfig.settings[13];
      Game.key(Game.RIGHT_SOFT);
      assertEquals(0, AppConfig.menu.selectedIndex); // the reset also forgot the menus' selections
      for (int i = 0; i < 6; i++) {
         Game.key(Game.DOWN);
      }
      Game.key(Game.FIRE); // exit?
      assertEquals(10, AppConfig.menu.screenId());
      Game.key(Game.DOWN);
      Game.key(Game.FIRE); // yes
      // The exit is done once the emulator no longer runs this MIDlet instance.
      Game.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Midlet.instance, 5000);
      assertNotSame(GameCore.game, MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent());
      SlotPlanner.bestLaps[0][0] = 1L; // the start-up's load replaces what is in memory
      // Flipped in memory, so the check below passes only if the reload read the stored value.
      AppConfig.settings[13] = 1 - units;
      race.initialize();
      assertEquals(0L, SlotPlanner.bestLaps[0][0]);
      assertFalse(race.hasSaved());
      assertEquals(units, AppConfig.settings[13]);
   }
}
