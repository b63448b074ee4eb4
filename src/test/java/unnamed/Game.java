package unnamed;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet once per test JVM in MicroEmulator's headless device and drives it with keys. */
final class Game {
   static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;

   private static boolean started;

   /** Starts the game (audio off) and waits for the main menu. */
   static synchronized void start() {
      if (started) {
         return;
      }
      started = true;
      new Thread(() -> Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory", "unnamed.Midlet"})).start();
      waitFor(() -> MIDletBridge.getCurrentMIDlet() != null && GameCore.game != null, 10000);
      waitFor(() -> state() == 0 || state() == 2, 5000);
      if (state() == 0) {
         key(FIRE);
      }
      waitFor(() -> state() == 2, 5000);
      key(RIGHT_SOFT);
      waitFor(() -> state() == 4, 20000);
      key(FIRE);
      waitFor(() -> state() == 8, 5000);
   }

   static int state() {
      return GameCore.game == null ? -1 : GameCore.game.state;
   }

   /** Presses and releases a key, then lets a few frames run. */
   static void key(int code) {
      GameCore.game.keyPressed(code);
      frames(3);
      GameCore.game.keyReleased(code);
      frames(1);
   }

   static void frames(int n) {
      sleep(n * 60L);
   }

   static void sleep(long ms) {
      try {
         Thread.sleep(ms);
      } catch (InterruptedException e) {
         throw new RuntimeException(e);
      }
   }

   interface Cond {
      boolean ok();
   }

   static void waitFor(Cond c, long ms) {
      long end = System.currentTimeMillis() + ms;
      while (!c.ok()) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out");
         }
         sleep(20);
      }
   }
}
