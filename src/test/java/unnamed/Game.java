package unnamed;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/** Starts the MIDlet once per test JVM in MicroEmulator's headless device and drives it with keys. */
final class Game {
   /**
    * Raw key codes handed to keyPressed and keyReleased; the arrows and soft keys are negative.
    */
   static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;

   private static boolean started;

   /** Starts the game (audio off) and waits for the main menu. */
   static synchronized void start() {
      if (started) {
         return;
      }
      launch();
      toMenu();
   }

   /** Starts the game on a 240x320 screen with extra emulator arguments; waits for its first screen (state 0 or 2). */
   static synchronized void launch(String... extra) {
      // Set first: even if the waits below time out, a later start() never launches a second
      // MIDlet.
      started = true;
      java.util.List<String> a = new java.util.ArrayList<>(java.util.Arrays.asList(
            "--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320"));
      a.addAll(java.util.Arrays.asList(extra));
      a.add("unnamed.Midlet");
      // Headless.main runs on its own thread, leaving this one free to poll.
      new Thread(() -> Headless.main(a.toArray(new String[0]))).start();
      // state() reads the canvas, so both the MIDlet and GameCore.game must exist first.
      waitFor(() -> MIDletBridge.getCurrentMIDlet() != null && GameCore.game != null, 10000);
      waitFor(() -> state() == 0 || state() == 2, 5000);
   }

   /** Starts the game with these JAD properties into its main menu; returns the messages the emulator shows. */
   static List<String> startWithJad(String properties) throws IOException {
      Path jad = Files.createTempFile("game", ".jad");
      jad.toFile().deleteOnExit();
      Files.write(jad, ("MIDlet-1: Racer 3D,,unnamed.Midlet\n" + properties).getBytes());
      List<String> shown = new CopyOnWriteArrayList<>();
      // Added before launch so that messages shown during start-up are caught too.
      Message.addListener((level, title, text, e) -> shown.add(text));
      launch("--propertiesjad", jad.toString());
      toMenu();
      return shown;
   }

   /** Waits for the MIDlet to end on a platform request; returns the message that names its URL. */
   static String opened(List<String> shown) {
      waitFor(() -> MIDletBridge.getCurrentMIDlet() != Midlet.instance, 5000);
      waitFor(() -> !shown.isEmpty(), 2000);
      return shown.get(0);
   }

   /** After launch: English, no sound, past the disclaimer into the main menu. */
   static void toMenu() {
      // A launch stops on state 0 or 2; only 0 needs fire to reach 2.
      if (state() == 0) {
         key(FIRE);
      }
      waitFor(() -> state() == 2, 5000);
      // Right soft declines sound, so settings[0] starts at 0.
      key(RIGHT_SOFT);
      // Allows up to 20 s for loading.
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
      // A frame clears lastKey once it has read it; waiting for that keeps the release from
      // arriving before the press is seen.
      waitFor(() -> GameCore.lastKey == 0, 5000); // a frame has read it
      frames(3);
      GameCore.game.keyReleased(code);
      frames(1);
   }

   static void frames(int n) {
      // 60 ms per frame leaves slack over a 40 ms frame.
      sleep(n * 60L);
   }

   /** Runs r on the event thread between two frames (Display.callSerially) and waits until it ran. */
   static void onGame(Runnable r) {
      java.util.concurrent.atomic.AtomicBoolean ran = new java.util.concurrent.atomic.AtomicBoolean();
      // Changes made here land between frames, never in the middle of one.
      javax.microedition.lcdui.Display.getDisplay(Midlet.instance).callSerially(() -> {
         r.run();
         ran.set(true);
      });
      // If r throws, ran stays false and this times out after 5 s.
      waitFor(ran::get, 5000);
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
      // Checked before the deadline, so a condition already true returns at once, even with ms 0.
      while (!c.ok()) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out");
         }
         sleep(20);
      }
   }
}
