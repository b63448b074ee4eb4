package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** A quick race on a generated track; its frames (40 ms each) run here, the player's keys pressed as a driver would. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PhysicsTest {
   static Graphics g;
   /**
    * The steering key steer holds down, 0 for none.
    */
   static int held;
   static RaceScreen race;
   static SceneModel track;
   static Car player;

   @BeforeAll
   static void startQuickRace() {
      Game.start();
      Game.key(Game.FIRE); // quick race, first car, first difficulty, race
      Game.key(Game.FIRE);
      Game.key(Game.FIRE);
      Game.key(Game.LEFT_SOFT);
      Game.waitFor(() -> Game.state() == 9, 30000);
      // From here frame() alone advances the race; the sleep lets a frame already under way end
      // first.
      GameCore.game.stop(); // the frames are this test's from here on
      Game.sleep(200);
      g = Image.createImage(240, 320).getGraphics();
      race = AppConfig.race;
      track = Engine.sceneModel;
      player = Engine.physics.get(0);
   }

   /** One frame; unless ahead is 0 the player steers with LEFT / RIGHT at the centre point `ahead` points on. */
   static void frame(int ahead) {
      if (ahead != 0) {
         // Adding pointCount wraps a negative ahead: -3 from segment 1 gives pointCount - 2.
         Vector3 t = track.points[(player.segment + ahead + track.pointCount) % track.pointCount];
         float side = (t.x - player.position.x) * player.rightX + (t.z - player.position.z) * player.rightZ;
         // Within 1 m either side no key is held, so the car does not weave on a straight.
         steer(side > 1 ? Game.LEFT : side < -1 ? Game.RIGHT : 0);
      }
      // The clock and the physics step move by the same 40 ms, so race times match distances
      // driven.
      AppConfig.currentTime += 40;
      Engine.frameSeconds = 0.04F;
      GameCore.game.paint(g);
      for (int i = 0; i < 6; i++) { // on the track and in its segment (give or take a push by another car, undone at its next step)
         Car c = Engine.physics.get(i);
         Vector3[] e = track.edgePoints;
         // Two edge points per centre point: k and k + 1 for this segment, k + 2 and k + 3 for the
         // next, wrapping at vertexCount.
         int k = c.segment * 2, v = track.vertexCount;
         // 6 m of slack past either edge.
         assertTrue(past(e[k], e[(k + 2) % v], e[k + 1], c.position) < 6 && past(e[k + 1], e[(k + 3) % v], e[k], c.position) < 6, "car " + i + " off the track");
         // 8 m of slack around the segment's planes, for pushes.
         assertTrue(before(c, c.segment) > -8 && before(c, c.segment - 1) < 8, "car " + i + " segment");
      }
   }

   static void steer(int code) {
      if (code != held) {
         // The old key is released before the new one is pressed, so two steering keys are never
         // down together.
         if (held != 0) {
            GameCore.game.keyReleased(held);
         }
         if ((held = code) != 0) {
            GameCore.game.keyPressed(code);
         }
      }
   }

   /** How far the car is before the plane through centre point s, across the track's direction there. */
   static float before(Car c, int s) {
      // Adding pointCount lets s be -1, the last point.
      Vector3 n = track.normals[(s + track.pointCount) % track.pointCount], p = track.points[(s + track.pointCount) % track.pointCount];
      return n.x * (c.position.x - p.x) + n.z * (c.position.z - p.z);
   }

   /** How far p is past the edge a-b, away from the track point in. */
   static float past(Vector3 a, Vector3 b, Vector3 in, Vector3 p) {
      // s is p's signed distance from the line a-b, flipped so the side away from in is positive:
      // a (0, 0), b (1, 0), in (0, 1), p (0, -2) gives 2.
      float dx = b.x - a.x, dz = b.z - a.z, s = (dx * (p.z - a.z) - dz * (p.x - a.x)) / (float) Math.sqrt(dx * dx + dz * dz);
      return dx * (in.z - a.z) - dz * (in.x - a.x) > 0 ? -s : s;
   }

   static float heading(Car c) { // 1: along the track, -1: the wrong way
      Vector3 n = track.normals[c.segment];
      // The normals point back along the track, hence the minus.
      return -(c.forwardX * n.x + c.forwardZ * n.z);
   }

   static long hud(String field) throws ReflectiveOperationException {
      java.lang.reflect.Field f = OverlayRenderer.class.getDeclaredField(field);
      f.setAccessible(true);
      // Number covers an int or a long field.
      return ((Number) f.get(AppConfig.menu.raceHud)).longValue();
   }

   static void placeAt(Car c, Vector3 p, float dirX, float dirZ) {
      // Heading measured from +z towards +x: direction (1, 0) gives 90 degrees.
      c.placeAt(p, (float) Math.toDegrees(Math.atan2(dirX, dirZ)));
   }

   @Test
   @Order(1)
   void keysDriveTheCarAndTheAiLapsOnTheTrack() throws ReflectiveOperationException {
      Car a = Engine.physics.get(1), b = Engine.physics.get(2); // on the grid, 2 m side by side: pushed apart
      // Car b set 2 m along a's right vector, facing the same way, so the boxes overlap.
      placeAt(b, new Vector3(a.position.x + a.rightX * 2, a.position.y, a.position.z + a.rightZ * 2), a.forwardX, a.forwardZ);
      assertTrue(Collision.intersects(a.collisionBox, b.collisionBox));
      frame(2);
      assertFalse(Collision.intersects(a.collisionBox, b.collisionBox));

      AppConfig.settings[4] = 0; // auto-accelerate off: UP drives
      GameCore.game.keyPressed(Game.UP);
      while (AppConfig.racePhase == 0) { // countdown
         frame(2);
         Game.sleep(40);
      }
      float top = 0;
      float[] grip = new float[8];
      int signs = 0, cleared = 0;
      // At most 4000 frames, 160 s of race time; stops once cars 1 to 5 have all passed lap 1.
      for (int f = 0, s = player.segment; f < 4000 && !(race.laps[1] > 1 && race.laps[2] > 1 && race.laps[3] > 1 && race.laps[4] > 1 && race.laps[5] > 1); f++) {
         // Race time before this frame; a sign shown in the frame carries a time between this and
         // AppConfig.time.
         long was = AppConfig.time;
         frame(2);
         // Attributes are read only on entering a new segment.
         Attribute[] at = player.segment == s ? null : ObjectTable.getInstance().get(s = player.segment);
         for (int i = 0; at != null && i < at.length; i++) { // a race sign entered: the HUD shows cell k - 1 from now, 0 hides it
            int k = at[i] instanceof ByteAttribute ? ((ByteAttribute) at[i]).value : -1;
            if (k >= 0) {
               assertEquals(Math.max(k - 1, 0), hud("signCell"), "sign at segment " + s);
               long shown = hud("signShownTime"); // the race clock of this frame
               // Value 0 hides the sign by setting its time to -5000.
               assertTrue(k == 0 ? shown == -5000 : shown >= was && shown <= AppConfig.time, "sign time at segment " + s);
               signs += k > 0 ? 1 : 0;
               cleared += k == 0 ? 1 : 0;
            }
         }
         top = Math.max(top, player.getSpeed());
         // Traction is sampled only above 80% speed; grip[0] is the default surface.
         if (player.speedRatio() > 0.8F) {
            grip[player.surfaceKind] = player.traction;
         }
      }
      for (int i = 0; i < 6; i++) {
         assertTrue(race.laps[i] > 1, "car " + i + " completed a lap");
      }
      assertTrue(top > 40, "top speed " + top);
      assertTrue(signs > 0 && cleared > 0, signs + " signs, " + cleared + " cleared");
      boolean surface = false;
      for (int k = 1; k < 8; k++) {
         surface |= grip[k] > 0 && grip[k] != grip[0];
      }
      // Needs the default surface and at least one other surface with a different traction.
      assertTrue(grip[0] > 0 && surface, "grip by surface kind");

      // side runs LEFT (-3), then RIGHT (-4); hit restarts at 0 for each.
      for (int side = Game.LEFT, hit = 0; side >= Game.RIGHT; side--, hit = 0) { // held into the left, then the right edge
         float slowest = top;
         // 150 frames, 6 s.
         for (int f = 0; f < 150; f++) { // back on the line first
            frame(2);
         }
         steer(side);
         for (int f = 0; f < 75; f++) {
            frame(0);
            hit += player.hitLeft || player.hitRight ? 1 : 0;
            slowest = Math.min(slowest, player.getSpeed());
            // Below 80% of top speed the speed ratio must stay under 0.9.
            assertTrue(player.getSpeed() > top * 0.8F || player.speedRatio() < 0.9F, "speed ratio");
         }
         assertTrue(hit > 0 && slowest < top / 2, "scraped along the edge and slowed to " + slowest); // and stayed on the track
      }

      GameCore.game.keyReleased(Game.UP); // DOWN brakes
      GameCore.game.keyPressed(Game.DOWN);
      for (int f = 0; f < 40; f++) {
         frame(2);
      }
      GameCore.game.keyReleased(Game.DOWN);
      // 40 frames, 1.6 s, of braking.
      assertTrue(player.getSpeed() < 3, "braked to " + player.getSpeed());

      // car 1 set 30 segments or more behind the player, where no sign caps it: the player's limit raised by the catch-up factor
      Car c = Engine.physics.get(1);
      int laps = race.laps[1], s = player.segment - 30;
      // Stepped back past any segment with attributes, so no sign sets the AI's target.
      while (ObjectTable.getInstance().get((s + track.pointCount) % track.pointCount) != null) {
         s--;
      }
      // A negative s lies behind the line, so car 1 is put a lap down.
      race.laps[1] = race.laps[0] - (s < 0 ? 1 : 0);
      s = (s + track.pointCount) % track.pointCount;
      Vector3 p = track.points[s], q = track.points[(s + 1) % track.pointCount], n = track.normals[s];
      // Halfway between two centre points, facing along the track.
      placeAt(c, new Vector3((p.x + q.x) / 2, (p.y + q.y) / 2, (p.z + q.z) / 2), -n.x, -n.z);
      c.reset();
      AiDriver d = (AiDriver) race.drivers[1];
      d.setBendSign((byte) 0);
      frame(0); // the car takes its segment; its driver's state (starting, overtaking) may skip the target there
      java.lang.reflect.Method target = AiDriver.class.getDeclaredMethod("computeTargetSpeed");
      target.setAccessible(true);
      // Called directly because the frame above may skip it.
      target.invoke(d);
      int behind = player.lapProgress() - c.lapProgress() - 20; // the first level's rank offset
      assertTrue(behind > 0, "behind by " + behind);
      // For example 10 segments behind: the limit × 1.2; tolerance 3% of the limit.
      assertEquals(player.speedLimit * (1 + behind * 0.02F), d.targetSpeed, player.speedLimit * 0.03F);
      // Restored so the next test's lap counts start from the true value.
      race.laps[1] = laps;
   }

   @Test
   @Order(2)
   void wrongWayResetsAnAiOvertakesAndTheLineCountsOneLapPerLap() {
      GameCore.game.keyPressed(Game.UP);
      Vector3 n = track.normals[player.segment]; // turned round
      // Facing along the normal: heading -1, the wrong way.
      placeAt(player, player.position, n.x, n.z);
      boolean hint = false;
      // Runs until the reset turns the car round; -3 steers at the point three behind, the way it
      // faces.
      for (int f = 0, s = player.segment; f < 1000 && heading(player) < 0; f++, s = player.segment) {
         frame(-3);
         hint |= Hud.hintVisible;
         // Shifted by one so one segment back is 0; a bigger step is allowed only once the car is
         // turned round.
         int step = (player.segment - s + track.pointCount + 1) % track.pointCount; // 0: one back, 1: same, 2: pushed on by a car
         assertTrue(step <= 2 || heading(player) > 0, "segment " + s + " to " + player.segment);
      }
      assertTrue(hint);
      frame(2);
      assertTrue(heading(player) > 0.99F && player.getSpeed() < 1 && !Hud.hintVisible, "put back the right way");

      GameCore.game.keyReleased(Game.UP);
      Car a = Engine.physics.get(1);
      AiDriver d = (AiDriver) race.drivers[1]; // car 1 comes up behind the stopped player: picks it as nearest and drives past
      // Four segments ahead of car 1; with UP released the player stands still.
      int s = (a.segment + 4) % track.pointCount;
      Vector3 p = track.points[s], q = track.points[(s + 1) % track.pointCount];
      n = track.normals[s];
      placeAt(player, new Vector3((p.x + q.x) / 2, (p.y + q.y) / 2, (p.z + q.z) / 2), -n.x, -n.z); // between two centre points
      player.reset();
      boolean seen = false;
      // Ends once car 1's segmentDelta to the player turns negative, or after 400 frames.
      for (int f = 0; f < 400 && a.segmentDelta(player) >= 0; f++) {
         frame(0);
         seen |= d.nearest.target == player;
      }
      assertTrue(seen && a.segmentDelta(player) < 0, "car 1 overtook the player");
      GameCore.game.keyPressed(Game.UP);

      int laps = race.laps[0];
      n = track.normals[track.pointCount - 3]; // before the line
      placeAt(player, track.points[track.pointCount - 3], -n.x, -n.z);
      player.reset();
      player.lapPending = false; // this lap has been counted
      // On to segment 5, across the line: with no lap pending, no lap is added.
      for (int f = 0; f < 100 && player.segment != 5; f++) {
         frame(2);
      }
      assertEquals(laps, race.laps[0]);
      for (int f = 0; f < 3000 && race.laps[0] == laps; f++) {
         frame(2);
         // While a lap is pending the car is in the second half of the lap, otherwise in the
         // first; 3 segments of slack.
         assertTrue(player.lapPending ? player.segment > track.pointCount / 2 - 3 : player.segment <= track.pointCount / 2); // a push may step it back
      }
      assertEquals(laps + 1, race.laps[0]);
      assertFalse(player.lapPending);
      assertEquals(race.laps[0] > race.lapCount ? 2 : 1, AppConfig.racePhase); // finished after the last lap
   }
}
