package unnamed;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** A quick race run headless: the scene graph, the cameras and the effects, read from the objects. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SceneTest {
   /**
    * One race serves every test, so each test starts from the state the previous one left behind.
    */
   static RaceScreen race;

   @BeforeAll
   static void startQuickRace() {
      // Runs once before all tests. The keys walk the menus in this order, then it waits up to 20
      // s for state 9.
      Game.start();
      Game.key(Game.FIRE); // quick race
      Game.key(Game.FIRE); // first car
      Game.key(Game.FIRE); // first difficulty
      Game.key(Game.LEFT_SOFT); // start
      Game.waitFor(() -> Game.state() == 9, 20000);
      race = AppConfig.race;
   }

   @Test
   @Order(1)
   void raceBuildsTheSceneMovesCarsAndCamerasAndSpawnsFlames() {
      // Phase 0 is checked first, while the countdown is still running.
      assertEquals(0, AppConfig.racePhase);
      assertSame(Engine.world, parent(Engine.sceneModel.root));
      assertEquals(3, Engine.sceneModel.root.getGroup().getChildCount()); // track, props, decals
      for (int i = 0; i < 6; i++) {
         SceneNode car = race.carViews[i].scene;
         assertSame(Engine.world, parent(car));
         if (i > 0) {
            // Neighbouring cars must not share one group.
            assertNotSame(race.carViews[i - 1].scene.getGroup(), car.getGroup());
         }
      }
      SceneNode player = race.carViews[0].scene;
      assertSame(player.getGroup(), parent(race.player.shadow)); // shadow
      assertSame(player.getGroup(), parent(race.player.surfaceEmitter.getNode()));
      assertSame(player.getGroup(), parent(race.player.backfireEmitter.getNode()));
      assertNotNull(Engine.sky.appearance.appearance.getTexture(0));

      // countdown: the camera flies around the waiting car
      float[] a = camera();
      Game.frames(8);
      float[] b = camera();
      assertTrue(distance(a, b) > 0.5F);
      assertTrue(distance(b, car(0)) < 15);

      Game.waitFor(() -> AppConfig.racePhase == 1, 6000);
      float[] start = car(0);
      drive(3000, () -> false);
      assertTrue(distance(start, car(0)) > 30);
      for (int i = 0; i < 6; i++) { // each car node follows its car (within a frame's travel)
         assertTrue(distance(translation(race.carViews[i].scene.getGroup()), car(i)) < 3);
      }
      assertTrue(distance(translation((Node) parent(race.emitter.getNode())), camera()) < 3); // lens effects ride with the camera
      Car c = Engine.physics.get(0);
      float[] eye = camera(), at = car(0);
      assertTrue(distance(eye, at) > 4 && distance(eye, at) < 12); // chase camera behind the car
      // This projects the car-to-eye offset on the car's z axis (m20, m22), ignoring height. A
      // negative result puts the eye on the car's -z side.
      assertTrue((eye[0] - at[0]) * c.matrix.m20 + (eye[2] - at[2]) * c.matrix.m22 < 0);

      Game.key(Game.LEFT_SOFT); // view toggle: bonnet view
      assertTrue(distance(camera(), car(0)) < 4);
      Game.key(Game.LEFT_SOFT);
      assertTrue(distance(camera(), car(0)) > 4);

      // lifting off at speed (brake tap, no throttle) gives backfire flames for a moment
      Game.key(Game.DOWN);
      // drive returns true as soon as one flame is live, or false after 1 s.
      assertTrue(drive(1000, () -> live(race.player.backfireEmitter) > 0));
      for (Particle f : race.player.backfireEmitter.particles) {
         if (f.active) { // started at the exhaust (z 30 in the emitter's frame), moving up
            assertTrue(f.position.z > 25 && f.position.y > 0);
         }
      }
      // All flames must die out within 3 s of driving on.
      assertTrue(drive(3000, () -> live(race.player.backfireEmitter) == 0));
   }

   @Test
   @Order(2)
   void surfacesStartAndStopDustSkidMarksAndSpray() {
      race.player.onMessage(surface(6));
      assertTrue(drive(2000, () -> live(race.player.surfaceEmitter) > 0 && marks() > 0));
      race.player.onMessage(surface(0));
      assertFalse(race.player.surfaceEmitter.active);
      assertTrue(drive(3000, () -> live(race.player.surfaceEmitter) == 0 && marks() == 0));
      Graphics g = Image.createImage(240, 320).getGraphics();
      synchronized (GameCore.game) { // back on gravel: the first frame notes where the wheels are, no mark joins the last one
         race.player.onMessage(surface(6));
         GameCore.game.paint(g);
         assertEquals(0, marks());
         GameCore.game.paint(g);
         // One paint later two quads exist, laid from the positions noted by the first paint.
         assertEquals(2, marks());
      }

      race.player.onMessage(surface(7)); // water: spray, no shadow, then drops/lines on the lens
      assertTrue(race.player.surfaceEmitter.active);
      assertFalse(((Node) race.player.shadow.getGroup()).isRenderingEnabled());
      assertTrue(drive(1500, () -> race.emitter.active && live(race.emitter) > 0));
      drive(3200, () -> false); // they wait 2-3 s, then run outwards
      // Three snapshots are taken 80 ms apart. A particle counts as moving only if its x changed
      // both times.
      float[][] p = {positions(race.emitter), null, null};
      drive(80, () -> false);
      p[1] = positions(race.emitter);
      drive(80, () -> false);
      p[2] = positions(race.emitter);
      int moving = 0;
      for (int i = 0; i < race.emitter.count; i++) {
         float x0 = p[0][2 * i], x1 = p[1][2 * i], x2 = p[2][2 * i]; // NaN: not active
         // x == x is false only for NaN, so inactive particles drop out.
         if (x0 == x0 && x1 == x1 && x2 == x2 && x0 != x1 && x1 != x2) {
            moving++;
            // Outward means |x| + |y| grows from the first snapshot to the second.
            assertTrue(Math.abs(p[1][2 * i]) + Math.abs(p[1][2 * i + 1]) > Math.abs(p[0][2 * i]) + Math.abs(p[0][2 * i + 1]));
         }
      }
      assertTrue(moving > 0);
      race.player.onMessage(surface(0));
      assertFalse(race.emitter.active);
   }

   @Test
   @Order(3)
   void afterTheFinishTheCameraWatchesFromTheTrackside() {
      // This records laps for car 0 until the phase leaves 1, and the loop has no timeout.
      while (AppConfig.racePhase == 1) {
         race.recordLap(0);
      }
      Game.frames(3);
      float[] a = camera();
      Game.frames(10);
      float[] b = camera(), car = car(0);
      // After the finish the camera stays put over 10 frames.
      assertEquals(0, distance(a, b), 0.01F);
      float[] m = race.camera.matrix; // its -z axis points at the car
      float d = distance(b, car);
      assertTrue(d > 12 && b[1] > car[1]); // looking down at the road
      // m[2], m[6] and m[10] are the camera's z axis in row-major order. The unit vector from car
      // to camera must lie along it, within 0.05.
      assertEquals(1, ((b[0] - car[0]) * m[2] + (b[1] - car[1]) * m[6] + (b[2] - car[2]) * m[10]) / d, 0.05F);
   }

   /** A layer scope reaches every mesh below a node, not only the first. */
   @Test
   @Order(4)
   void aLayerScopeReachesEveryMesh() {
      List<Integer> scopes = new ArrayList<>();
      SceneNode node = new SceneNode();
      for (int i = 0; i < 3; i++) {
         // Each mesh records the scope it is given instead of storing it.
         node.getGroup().addChild(new Mesh(null, null, null) {
            public void setScope(int scope) {
               scopes.add(scope);
            }
         });
      }
      Layer layer = new Layer();
      layer.scope = 4;
      assertTrue(GameWorld.traverse(node, 1, layer, node, Integer.MAX_VALUE));
      // All three meshes get the layer's scope 4, not only the first.
      assertEquals(Arrays.asList(4, 4, 4), scopes);
   }

   /** Sprites come three at a time until a pool of 40 has no three left. */
   @Test
   @Order(5)
   void triplesStopAtThePoolsEnd() {
      SpritePool pool = new SpritePool(40);
      // 40 sprites hold 13 triples (39 sprites). The 14th call finds one left and must not throw.
      for (int i = 0; i < 14; i++) {
         assertDoesNotThrow(pool::spawnTriple, "triple " + i);
      }
   }

   static ShortAttribute surface(int kind) {
      // The kind goes in the second byte and the first byte is 0, read from offset 0.
      return new ShortAttribute(new byte[]{0, (byte) kind}, 0);
   }

   /** Steers the player's car along the track ahead until done or ms have passed; true if done. */
   static boolean drive(long ms, Game.Cond done) {
      int held = 0;
      long end = System.currentTimeMillis() + ms;
      while (!done.ok() && System.currentTimeMillis() < end) {
         Car car = Engine.physics.get(0);
         // The target is the track point four segments ahead of the car, taken through
         // sceneModel.wrap.
         Vector3 t = Engine.sceneModel.wrap(Engine.sceneModel.points, car.segment + 4);
         // This projects the offset to the target on the car's x axis (m00, m02). It is positive
         // when the target is on the car's +x side.
         float side = (t.x - car.matrix.m30) * car.matrix.m00 + (t.z - car.matrix.m32) * car.matrix.m02;
         // A dead band of ±1 keeps the keys from flickering while the car points at the target.
         int key = side > 1 ? Game.LEFT : side < -1 ? Game.RIGHT : 0;
         // Keys are sent only on change, so each key is pressed once and released once.
         if (key != held) {
            if (held != 0) {
               GameCore.game.keyReleased(held);
            }
            if (key != 0) {
               GameCore.game.keyPressed(key);
            }
            held = key;
         }
         Game.sleep(20);
      }
      // The held key is released at the end, so no steering key stays down into later code.
      if (held != 0) {
         GameCore.game.keyReleased(held);
      }
      // done is asked again, so a condition met during the last wait still counts.
      return done.ok();
   }

   static Object parent(SceneNode n) {
      return ((Node) n.getGroup()).getParent();
   }

   static int live(SpawnerBase s) {
      int n = 0;
      for (Particle p : s.particles) {
         n += p.active ? 1 : 0;
      }
      return n;
   }

   /** Skid-mark quads in the world. */
   static int marks() {
      int n = 0;
      // Each pool is read as 15 sprites. A quad counts when it hangs directly under the world.
      for (int i = 0; i < 15; i++) {
         n += parent(race.player.leftPool.sprites[i]) == Engine.world ? 1 : 0;
         n += parent(race.player.rightPool.sprites[i]) == Engine.world ? 1 : 0;
      }
      return n;
   }

   static float[] positions(SpawnerBase s) {
      float[] xy = new float[2 * s.count];
      for (int i = 0; i < s.count; i++) {
         // x is NaN for inactive particles. y is kept either way.
         xy[2 * i] = s.particles[i].active ? s.particles[i].position.x : Float.NaN;
         xy[2 * i + 1] = s.particles[i].position.y;
      }
      return xy;
   }

   static float[] camera() {
      float[] m = race.camera.matrix;
      // Elements 3, 7 and 11 are the translation of a row-major 4x4 matrix.
      return new float[]{m[3], m[7], m[11]};
   }

   static float[] car(int i) {
      Matrix4 m = Engine.physics.get(i).matrix;
      // m30, m31 and m32 hold the car's position.
      return new float[]{m.m30, m.m31, m.m32};
   }

   static float[] translation(Node n) {
      Transform t = new Transform();
      // This reads only the node's stored matrix, as a row-major array.
      n.getTransform(t);
      float[] m = new float[16];
      t.get(m);
      return new float[]{m[3], m[7], m[11]};
   }

   static float distance(float[] a, float[] b) {
      return (float) Math.sqrt((a[0] - b[0]) * (a[0] - b[0]) + (a[1] - b[1]) * (a[1] - b[1]) + (a[2] - b[2]) * (a[2] - b[2]));
   }
}
