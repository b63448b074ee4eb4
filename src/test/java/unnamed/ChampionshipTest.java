package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Game.FIRE;
import static unnamed.Game.LEFT_SOFT;
import static unnamed.Game.RIGHT_SOFT;
import static unnamed.Game.key;
import static unnamed.RaceTest.choose;
import static unnamed.RaceTest.cross;
import static unnamed.RaceTest.screen;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Order matters: later tests continue from the championship the earlier ones saved in the record
 * store.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ChampionshipTest {
   /**
    * Points by finishing place, first to sixth.
    */
   static final int[] POINTS = {10, 8, 6, 4, 2, 1};

   /** Races the cup race shown on screen 46 (cars crossing in the given order) up to the results. */
   static void race(int... cars) {
      RaceTest.startRace(LEFT_SOFT);
      // One crossing more than the lap count ends the race.
      cross(AppConfig.race.lapCount + 1, cars);
      RaceTest.waitForResults();
   }

   /** From the cup list to the menu, a restart (the progress read back from the record store), then
    *  championship, continue, the first class and cup: the cup in progress asks to continue or restart. */
   static void restartToCup() {
      key(RIGHT_SOFT);
      key(RIGHT_SOFT);
      assertEquals(1, screen());
      // Re-initialising reads the progress back from the record store, as a restart does.
      Game.onGame(() -> AppConfig.race.initialize());
      choose(1);
      assertEquals(40, screen());
      choose(0); // continue
      choose(0);
      choose(0);
      assertEquals(52, screen());
   }

   /** New championship, class and cup (locked ones refused), car, difficulty, two races (the first hidden by
    *  another screen on the way) with their points and standings, the cup result with its medal, the new class;
    *  saved, restarted or continued after a restart. */
   @Test
   @Order(1)
   void cupOfTwoRaces() {
      Game.start();
      RaceScreen race = AppConfig.race;
      choose(1);
      assertEquals(42, screen()); // nothing saved: a new championship
      choose(1); // pro class: locked
      assertEquals(42, screen());
      choose(0);
      choose(2); // third cup: locked
      assertEquals(48, screen());
      choose(0);
      choose(1); // car 1
      choose(2); // hard
      assertEquals(46, screen());
      assertEquals(0, race.raceIndex);
      AppConfig.settings[1] = 50; // effects on: the finish waits for its sound
      RaceTest.startRace(LEFT_SOFT);
      // another screen hides the game: the pause menu, then on, and the finish reaches the results
      Display display = Display.getDisplay(Midlet.instance);
      Game.onGame(() -> display.setCurrent(new Form("")));
      Game.frames(5);
      Game.onGame(() -> display.setCurrent(GameCore.game));
      // Which state the hidden game returns in depends on vibration support.
      Game.waitFor(() -> Game.state() == (AppConfig.feedback.vibrationSupported ? 20 : 22), 5000);
      key(FIRE);
      cross(race.lapCount + 1, 1, 0, 2, 3, 4, 5); // the player (car 1 in lane 0) second
      RaceTest.waitForResults();
      key(LEFT_SOFT); // points of this race
      for (int i = 0; i < 6; i++) {
         // The table lists the places in order, each with its POINTS entry.
         assertEquals(i, race.rows[i][0]);
         assertEquals(POINTS[i], race.rows[i][1]);
      }
      key(LEFT_SOFT); // standings
      // Second place earns 8 points.
      assertEquals(8, race.rows[SlotPlanner.playerRow][1]);
      key(LEFT_SOFT);
      assertEquals(46, screen());
      assertEquals(1, race.raceIndex); // second race next

      // quit the cup, restart: the cup is under way; "restart cup" starts it over, "continue" resumes it
      key(RIGHT_SOFT);
      choose(1);
      restartToCup();
      choose(1); // restart cup: first race, no points
      assertEquals(44, screen());
      assertEquals(0, race.raceIndex);
      // Restarting the cup discards the points of the first race.
      assertEquals(0, race.currentCupPoints());
      key(RIGHT_SOFT);
      restartToCup(); // nothing raced since: the store still holds the cup under way
      choose(0); // continue cup
      assertEquals(46, screen());
      assertEquals(1, race.raceIndex); // second race next, same car and difficulty
      assertEquals(1, race.playerCar);
      assertEquals(2, race.difficulty);

      // This time the player, car 1 in lane 0, crosses first.
      race(0, 1, 2, 3, 4, 5);
      assertEquals(1, race.track);
      key(LEFT_SOFT);
      key(LEFT_SOFT);
      // 8 from the first race plus 10 from this one makes 18.
      assertArrayEquals(new long[]{1, 18}, race.rows[SlotPlanner.playerRow]); // car 1, 8 + 10 points
      key(LEFT_SOFT);
      // 18 of 20 is 90%, above the 85% gold threshold.
      assertEquals(51, screen()); // cup result: 18 of 20 points, a gold medal
      assertTrue(race.cupDone);
      // -1: the cup had no medal before this result.
      assertEquals(-1, race.previousMedal);
      assertEquals(2, race.bestMedal(0));
      key(LEFT_SOFT);
      assertEquals(78, screen()); // new class
      assertFalse(race.isGroupLocked(1));
      key(LEFT_SOFT);
      assertEquals(48, screen());
   }

   /** Elimination: the last car of each lap drops out; an eliminated player ends the race and scores 1 point. */
   @Test
   @Order(2)
   void elimination() {
      Game.start();
      RaceScreen race = AppConfig.race;
      key(RIGHT_SOFT);
      key(RIGHT_SOFT);
      choose(1);
      // Relies on the championship saved by the first test.
      choose(0); // continue
      choose(0);
      choose(1); // elimination cup
      choose(0);
      choose(0);
      RaceTest.startRace(LEFT_SOFT);
      assertEquals(3, race.raceType);
      // After two crossings car 5 is last and drops out; the race moves to phase 1.
      cross(2, 0, 1, 2, 3, 4, 5);
      assertTrue(race.retired[5]);
      assertFalse(Engine.physics.get(5).enabled);
      assertFalse(race.carViews[5].scene.getGroup().isRenderingEnabled()); // out of sight
      assertEquals(1, AppConfig.racePhase);
      // Next lap the player, car 0, is last and drops out, which ends the race.
      cross(3, 1, 2, 3, 4, 0);
      assertTrue(race.retired[0]);
      assertEquals(2, AppConfig.racePhase);
      RaceTest.waitForResults();
      assertEquals(3, race.eliminatedCount);
      // An eliminated player scores 1 point.
      assertEquals(1, race.currentCupPoints());
      for (int i = 0; i < 6; i++) {
         // Rows 3 to 5, the last three places, are the retired cars.
         assertEquals(i < 3 ? 0 : 1, race.retired[(int) race.rows[i][0]] ? 1 : 0); // the last three are out
      }
   }

   /** A cup race on a locked track unlocks it; more points than the rival in his cup unlock his car;
    *  medals at 50, 70 and 85 % of a cup's points; a new championship clears the saved one. */
   @Test
   @Order(3)
   void unlocksAndMedals() {
      Game.start();
      RaceScreen race = AppConfig.race;
      Game.onGame(() -> {
         race.gameMode = 1;
         race.group = 0;
         race.cup = 2; // rival cup, last race
         race.raceIndex = 1;
         race.track = 4;
         race.raceType = 1;
         race.playerCar = 3;
         // Clears this cup's stored points so earlier tests do not count here.
         race.clearCupPointsFor(0, 2);
         race.assignCars();
         // Called directly because the test skips the real race start.
         race.unlockPickedTrack(); // at the start of the race
         for (int i = 0; i < 6; i++) {
            race.order[i] = i;
         }
         AppConfig.racePhase = 1;
         race.postResults(); // its end: the player first, the rival second
      });
      assertEquals(2, race.rivalCar);
      // Each car appears once: the player's, the rival's, then the rest in order.
      assertArrayEquals(new int[]{3, 2, 0, 1, 4, 5}, race.racerCars); // the player's car, the rival, the others once
      assertFalse(race.isCarLocked(2));
      assertFalse(race.isTrackLocked(4));
      key(LEFT_SOFT); // points
      key(LEFT_SOFT); // final standings
      key(LEFT_SOFT);
      assertEquals(51, screen());
      key(LEFT_SOFT);
      assertEquals(76, screen()); // new car
      key(LEFT_SOFT);
      assertEquals(75, screen()); // new track
      key(LEFT_SOFT);
      assertEquals(48, screen());

      // Thresholds of 50, 70 and 85% of 20 are 10, 14 and 17 points. So 9 earns nothing, 10 to 13
      // bronze, 14 to 16 silver, and 17 gold.
      int[] medals = {-1, 0, 0, 1, 1, 2};
      int[] points = {9, 10, 13, 14, 16, 17}; // of 20
      race.group = 0;
      for (int i = 0; i < points.length; i++) {
         assertEquals(medals[i], race.medalFor(0, points[i]));
      }

      // a new championship clears the saved one: backed out of, the menu offers nothing to continue
      key(RIGHT_SOFT);
      key(RIGHT_SOFT);
      choose(1);
      assertEquals(40, screen());
      choose(1);
      choose(1); // yes
      assertEquals(42, screen());
      key(RIGHT_SOFT);
      choose(1);
      // The new championship cleared the save, so there is nothing to continue.
      assertEquals(42, screen());
   }
}
