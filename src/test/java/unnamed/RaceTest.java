package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Game.DOWN;
import static unnamed.Game.FIRE;
import static unnamed.Game.LEFT;
import static unnamed.Game.RIGHT;
import static unnamed.Game.RIGHT_SOFT;
import static unnamed.Game.key;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

class RaceTest {
   static int screen() {
      return AppConfig.menu.screenId();
   }

   /** Moves the selection of the current menu page to an item with the arrow keys of its axis. */
   static void select(int item) {
      // Column 10 equal to 2 marks a left/right row; otherwise up and down move.
      boolean leftRight = AppConfig.menu.screenTable[AppConfig.menu.screenIndex][10] == 2;
      // At most 8 presses; the assert below names the screen if the item is never reached.
      for (int i = 0; i < 8 && AppConfig.menu.selectedIndex != item; i++) {
         key(AppConfig.menu.selectedIndex > item ? (leftRight ? LEFT : Game.UP) : (leftRight ? RIGHT : DOWN));
      }
      assertEquals(item, AppConfig.menu.selectedIndex, "screen " + screen());
   }

   static void choose(int item) {
      select(item);
      key(FIRE);
   }

   /** Starts the race on the screen shown (fire or left soft) and waits through the countdown. */
   static void startRace(int key) {
      key(key);
      Game.waitFor(() -> Game.state() == 9, 20000);
      assertEquals(0, AppConfig.racePhase); // countdown
      // The countdown is running, with at most 5 s left.
      assertTrue(AppConfig.countdownLeft > 0 && AppConfig.countdownLeft <= 5000);
      Game.waitFor(() -> AppConfig.racePhase == 1, 8000);
      // One 6 s budget for all cars; disabled cars are skipped.
      long end = System.currentTimeMillis() + 6000; // the cars cross the start line by themselves
      for (int i = 0; i < 6; i++) {
         while (Engine.physics.get(i).enabled && AppConfig.race.laps[i] == 0 && System.currentTimeMillis() < end) {
            Game.sleep(50);
         }
      }
   }

   /** The race's own lap path: lap by lap, the cars cross the line in the given order. */
   static void cross(int laps, int... cars) {
      RaceScreen race = AppConfig.race;
      for (int lap = 1; lap <= laps; lap++) {
         for (int car : cars) {
            int l = lap;
            // Each car's laps are recorded in one event-thread call, so no frame runs between
            // them.
            Game.onGame(() -> {
               // A retired car ends the loop as it is.
               while (race.laps[car] < l && !race.retired[car]) {
                  race.recordLap(car);
               }
            });
            // Two frames between cars keep their crossing order.
            Game.frames(2);
         }
      }
   }

   static void waitForResults() {
      Game.waitFor(() -> Game.state() == 8 && screen() == 70, 20000);
   }

   /** Car (a locked one refused), difficulty, track preview, five rivals, the MIDlet paused and started, the finish
    *  sound, results by place and time, menu. */
   @Test
   void quickRace() throws Exception {
      Game.start();
      RaceScreen race = AppConfig.race;
      AppConfig.settings[0] = AppConfig.settings[1] = 50; // sounds on, where no audio device can play them
      race.group = 0; // the championship left on class 0 after a look, with a later class's cup 5 chosen
      race.cup = 4;
      choose(0);
      assertEquals(30, screen());
      choose(2); // car 2 is locked
      // A locked car is refused: the screen stays.
      assertEquals(30, screen());
      choose(0);
      assertEquals(31, screen());
      choose(1);
      assertEquals(1, race.difficulty);
      assertEquals(72, screen()); // track preview
      assertFalse(race.isTrackLocked(race.track));
      startRace(FIRE);
      for (int i = 0; i < 6; i++) {
         assertTrue(Engine.physics.get(i).enabled);
      }
      // the MIDlet paused and started again: the pause menu, then on, with its sounds
      MIDletAccess app = MIDletBridge.getMIDletAccess(Midlet.instance);
      app.pauseApp();
      app.startApp();
      // Resuming shows the pause menu: state 20 with a vibration row, 22 without.
      Game.waitFor(() -> Game.state() == (AppConfig.feedback.vibrationSupported ? 20 : 22), 5000);
      key(FIRE);
      assertEquals(9, Game.state());
      cross(race.lapCount, 3, 1, 0, 2, 4, 5);
      // Cars 3, 1, 0 and 2 reach lap lapCount + 1, which ends the race.
      cross(race.lapCount + 1, 3, 1, 0, 2);
      assertEquals(2, AppConfig.racePhase); // finished
      // car 5 stops short of the line; car 4 finishes on the way to the results, ahead of car 5's estimate
      Game.onGame(() -> {
         // Car 5 stopped three segments before the line.
         Engine.physics.get(5).enabled = false;
         Engine.physics.get(5).segment = Engine.sceneModel.pointCount - 3;
      });
      Game.sleep(2000);
      cross(race.lapCount + 1, 4);
      int[] sound = {-1};
      Game.onGame(() -> { // five seconds on: the finish sound
         // Moving the start back 5000 ms moves the race clock 5 s on.
         AppConfig.startTime -= 5000;
         race.updateRace();
         sound[0] = AppConfig.feedback.getPlayingIndex();
      });
      assertEquals(16, sound[0]);
      waitForResults();
      int[] places = {3, 1, 0, 2, 4, 5};
      for (int i = 0; i < 6; i++) {
         // rows[i][0] is the car in place i and rows[i][1] its time, rising place by place.
         assertEquals(places[i], race.rows[i][0]);
         assertTrue(i == 0 || race.rows[i][1] > race.rows[i - 1][1], "times by place");
      }
      // Car 0, the player, came third: row 2.
      assertEquals(2, SlotPlanner.playerRow); // the player's row
      key(FIRE);
      assertEquals(1, screen());
   }

   /** Pause (right soft): continue; restart with its confirmation (no, then yes); quit with its confirmation. */
   @Test
   void pauseMenu() {
      Game.start();
      RaceScreen race = AppConfig.race;
      choose(0);
      choose(0);
      choose(0);
      startRace(FIRE);
      cross(2, 0);
      assertEquals(2, race.laps[0]);
      // Car 1 has finished too, so the restart below must clear a finished car as well.
      cross(race.lapCount + 1, 1); // car 1 finishes
      Game.onGame(() -> race.record(race.track, 1)); // a new lap record
      int pause = AppConfig.feedback.vibrationSupported ? 20 : 22;
      key(RIGHT_SOFT);
      assertEquals(pause, Game.state());
      long time = AppConfig.time;
      Game.sleep(2000);
      key(FIRE); // continue: the race clock skips the pause
      assertEquals(9, Game.state());
      // A 2 s pause adds less than 1.5 s to the race clock.
      assertTrue(AppConfig.time - time < 1500);
      key(RIGHT_SOFT);
      choose(1); // restart race
      assertEquals(12, screen());
      key(FIRE); // no
      // "No" returns to the pause page, whose screen id equals its state.
      assertEquals(pause, screen());
      assertEquals(2, race.laps[0]);
      choose(1);
      choose(1); // yes
      // Three frames for the restart to take effect.
      Game.frames(3);
      assertEquals(9, Game.state());
      assertEquals(0, AppConfig.racePhase);
      assertEquals(0, race.laps[0]);
      assertArrayEquals(new long[6], race.times); // nothing of the race left stays
      assertFalse(race.newLapRecord);
      assertEquals(0, Hud.lastLapUntil); // the lap time shown is the new race's
      key(RIGHT_SOFT);
      // Quit race is the last item: the item count from column 8, minus one.
      choose(AppConfig.menu.screenTable[AppConfig.menu.screenIndex][8] - 1); // quit race
      assertEquals(11, screen());
      choose(1); // yes
      Game.waitFor(() -> Game.state() == 8, 5000);
      assertEquals(1, screen());
   }

   /** Region, track (a locked one refused), car, laps, alone; best laps kept per track, a new record flagged. */
   @Test
   void timeTrial() {
      Game.start();
      RaceScreen race = AppConfig.race;
      choose(2);
      choose(0); // region
      assertEquals(61, screen());
      choose(2); // track 2 is locked
      // Refused: the screen stays.
      assertEquals(61, screen());
      choose(1);
      assertEquals(1, race.track);
      choose(0); // car
      assertEquals(65, screen());
      choose(0); // one lap
      assertEquals(1, race.lapCount);
      assertEquals(2, race.raceType);
      // Track 1's records: 90000 the best so far, two slots empty.
      SlotPlanner.bestLaps[1] = new long[]{90000, 0, 0};
      startRace(FIRE);
      for (int i = 1; i < 6; i++) {
         assertFalse(Engine.physics.get(i).enabled); // alone
      }
      cross(1, 0);
      // The lap takes at least 300 ms, as checked below.
      Game.sleep(300);
      cross(2, 0);
      assertEquals(2, AppConfig.racePhase);
      assertEquals(4, MenuBase.resultIndex); // the time trial banner
      assertTrue(race.newLapRecord && AppConfig.menu.raceHud.lapRecordShown); // new lap record
      long lap = AppConfig.bestLapTime;
      assertTrue(lap >= 300 && lap < 90000);
      // The new best goes first; 90000 moves down and the empty slot stays 0.
      assertArrayEquals(new long[]{lap, 90000, 0}, SlotPlanner.bestLaps[1]);
      waitForResults();
      assertEquals(lap, race.rows[0][1]);

      // the three best laps, sorted; only a new best is flagged
      Game.onGame(() -> {
         // Only the three smallest stay: lap, 40000 and 50000, which needs lap under 40000.
         for (long t : new long[]{50000, 70000, 40000, 60000}) {
            race.record(1, t);
         }
         race.newLapRecord = false;
         // 80000 beats none of the kept three, so the flag stays false.
         race.record(1, 80000);
      });
      assertArrayEquals(new long[]{lap, 40000, 50000}, SlotPlanner.bestLaps[1]);
      assertFalse(race.newLapRecord);

      // the records come back from the record store after a restart
      Game.onGame(() -> {
         try {
            SlotPlanner.writeState();
         } catch (java.io.IOException e) {
            throw new RuntimeException(e);
         }
         // Cleared in memory, so the check proves the reload read the store.
         SlotPlanner.bestLaps[1][0] = 0;
         race.initialize();
      });
      assertArrayEquals(new long[]{lap, 40000, 50000}, SlotPlanner.bestLaps[1]);
      key(FIRE);
      assertEquals(1, screen());
   }
}
