/*
 * Full-screen canvas that runs the game loop on its own thread and steps a state machine once per
 * frame. run() times each frame, caps it at 200 ms, repaints synchronously and sleeps to keep
 * frames about 40 ms apart. paint() enters any pending nextState, draws and advances the current
 * state, lays the fade and flash overlays on top, then clears the one-frame key fields. Key and
 * visibility callbacks only set static fields and nextState, which the next paint acts on.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * The full-screen canvas and the game loop. States: 0 language menu, 2 audio prompt, 3 loading,
 * 4 disclaimer, 8 menus, 13 race loading, 9 race running, 14 race finished, 20 / 22 race pause
 * (with / without the vibration item), 21 paused by the system, 1 quit.
 * Keys: UP 1, DOWN 2, LEFT 4, RIGHT 8, FIRE 0x10, other keys 64, left soft 0x100, right soft 0x200.
 */
public final class GameCore extends Canvas implements Runnable {
   // Loaded at start-up: fonts, task 0 (texts and fonts), images, track ranges, cars,
   // sky, shadow, rival marker, effects, sounds, task 1 (sounds and the race objects)
   private static final long[] STARTUP = new long[]{
      21057994471L, 6574619291585L, 15758520667983L, -4294967296L,
      157610468957198L, 175514188918240L, 176793066567516L, 183121121401789L, 190951496940357L,
      191017875544842L, 191146213041305L, 191080841182655L, 191209990591982L, 191275129328658L,
      191338727465186L, 191405198143912L, 191532178342139L, 191595249453060L, 191658942775245L,
      191790971815112L, 191854946950651L, 191917891489903L, 191981989662205L, 192049436880565L,
      192112884144485L, 192176330623324L, 192242077681652L, 192306319375377L, 192371443414013L,
      192435960961136L, 192499478220295L, 192563877227069L,
      28187653481560L, 46400209744630L, 62888990572122L, 79524876210743L, 90072299569787L,
      100178396314303L, 111688714271847L, 128410786420782L, 141180415939353L,
      25608572077331L, 25726869599011L, 25548308307649L, 25668270129757L, 25487914712753L,
      25789139606579L, 25849887580713L,
      25369934432860L, 25426630275440L, 25910750620659L, 27733251272915L,
      192624988279552L, 192689412788993L, 192753837298434L, 192818261807875L, 192882686317316L,
      192947110826757L, 193011535336198L, 193075959845639L, 193140384355080L, 193204808864521L,
      193269233373962L, 193333657883403L, 193398082392844L, 193462506902285L, 193526931411726L,
      193591355921167L, 193655780430608L, 193720204940049L, 193784629449490L, 193849053958931L,
      193913478468372L, 193977902977813L,
      -4294967295L
   };

   // Sound i (Feedback.playSound index) and its type (1 = MIDI)
   private static final long[] SOUNDS = new long[22];
   private static final int[] SOUND_TYPES = new int[22];

   static {
      // The 22 sound keys are the STARTUP entries just before its last one, the task 1 marker:
      // with STARTUP.length L they are L - 23 through L - 2.
      for (int i = 0; i < 22; i++) {
         SOUNDS[i] = STARTUP[STARTUP.length - 23 + i];
         SOUND_TYPES[i] = 1;
      }
   }

   public static GameCore game;
   public static ResourceLoader resources;
   public static ResourceLoader track;
   public static ResourceLoader storage;
   public static Random random = new Random();

   // Keys: the last press (one frame), its raw code, pressed-this-frame, held bits, presses kept until read
   public static int lastKey;
   public static int lastCode;
   public static int keyState;
   public static int heldKeys;
   /**
    * Cleared by enterState, so a press latched in one state never carries into the next.
    */
   public static int latchedKeys;

   public static boolean needsRedraw = true;
   /**
    * paint compares it with state each frame; 1 makes run() destroy the MIDlet.
    */
   public static int nextState;
   /**
    * The value 3 asks enterState to start a full fade from black and is then reset to 0.
    */
   public static int fadeMode;
   /**
    * 1 while the canvas is hidden; playSound starts nothing then.
    */
   public static int hidden;
   public static boolean abortLoading;
   public static String playerName = "Player";
   public static String version = "";

   private static int flashFrames;
   private static int flashTotal;
   private static int flashColor;

   /**
    * Starts at -1 with nextState at 0, so the first paint enters the language menu.
    */
   int state = -1;
   private boolean running;
   private int languages;
   private boolean textsReady;
   /**
    * Alpha of the black overlay, lowered by 51 a frame: 255 gives five frames, 255 down to 51.
    */
   private int fade;
   private int[] shade;

   public GameCore() {
      game = this;
      setFullScreenMode(true);
   }

   /**
    * The overlay alpha is 160 * left / frames: flash(4, rgb) gives 160, 120, 80 and 40 over four
    * frames.
    */
   public static void flash(int frames, int rgb) {
      flashFrames = frames;
      flashTotal = frames;
      flashColor = rgb;
   }

   // Plays a sound at its volume setting, repeated the given number of times; also after the finish,
   // where Feedback.playSound keeps only the music
   public static void playSound(int sound, int repeats) {
      // Volume comes from the settings slot Engine.volumeSlot gives this sound; 0 plays nothing,
      // and the feedback gets repeats + 1 plays.
      int volume = AppConfig.settings[Engine.volumeSlot[sound]];
      if (volume != 0 && hidden == 0) {
         AppConfig.feedback.startSound(sound, volume, repeats + 1);
      }
   }

   public static boolean isPlaying() {
      return AppConfig.feedback.getPlayingIndex() != -1;
   }

   public static boolean audioEnabled() {
      return AppConfig.soundOn;
   }

   // Loader task 0, after the fonts: texts, fonts and the layout
   public final void loadTexts() {
      resources.loadTexts();
      AppConfig.menu.loadFonts();
      GameScreen.initLayout();
      // Set only after all three steps, so the loading state draws the plain bar until then.
      textsReady = true;
   }

   // Loader task 1, at the end of the start-up list: sounds and the race objects
   public final void loadSoundsAndRace() {
      for (int i = 0; i < SOUNDS.length; i++) {
         AppConfig.feedback.load(resources, SOUNDS, SOUND_TYPES);
      }
      AppConfig.race.createRaceObjects();
      AppConfig.race.loadSkyAndEffects();
   }

   public final void start() {
      // The loop runs on a new thread; stop() ends it after the current frame.
      new Thread(this).start();
   }

   public final void stop() {
      running = false;
   }

   public final void run() {
      running = true;
      AppConfig.currentTime = System.currentTimeMillis();
      while (running) {
         long now = System.currentTimeMillis();
         // A long gap, as after a pause, counts as 200 ms at most, so frameSeconds is never above
         // 0.2.
         AppConfig.frameTime = Math.min(now - AppConfig.currentTime, 200L);
         AppConfig.currentTime = now;
         Engine.frameSeconds = AppConfig.frameTime / 1000.0F;
         // serviceRepaints waits for paint, so the whole frame is done before the time spent is
         // measured.
         repaint();
         serviceRepaints();
         if (nextState == 1) {
            Midlet.instance.destroyApp(true);
            Midlet.instance.notifyDestroyed();
         }
         long spent = System.currentTimeMillis() - now;
         try {
            // Tops each frame up to 40 ms: 15 ms of work sleeps 25 ms, while 50 ms sleeps only 1
            // ms.
            Thread.sleep(spent < 40L ? 40L - spent : 1L);
         } catch (InterruptedException e) {
         }
      }
   }

   /**
    * Synchronized with keyPressed, so the key fields do not change while a frame reads them.
    */
   protected final synchronized void paint(Graphics g) {
      AppConfig.feedback.poll();
      if (nextState != state) {
         enterState(nextState);
      }
      // Read once here; lastKey and keyState are cleared at the end, so each press counts for one
      // frame.
      int key = lastKey;
      switch (state) {
      case 0:
         int chosen = AppConfig.menu.drawLanguageMenu(g, languages, key);
         // 1 goes on to the audio prompt, 0 quits; any other result keeps the menu.
         if (chosen == 1) {
            nextState = 2;
         } else if (chosen == 0) {
            nextState = 1;
         }
         break;
      case 2:
         int volume = AppConfig.menu.drawAudioPrompt(g, key);
         if (volume != -1) {
            AppConfig.soundOn = volume != 0;
            // "No" silences every sound; "yes" keeps the saved volumes unless all of them are off
            if (volume == 0 || (AppConfig.settings[0] | AppConfig.settings[1] | AppConfig.settings[2]) == 0) {
               AppConfig.settings[0] = volume;
               AppConfig.settings[1] = volume;
               AppConfig.settings[2] = 0;
            }
            nextState = 3;
         }
         break;
      case 3:
         // One chunk of the start-up list loads per frame; at step 2 the disclaimer follows.
         resources.loadChunk();
         resources.update();
         if (textsReady) {
            AppConfig.menu.drawLoadingScreen(g, resources.getProgress());
         } else {
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            AppConfig.menu.drawProgressBar(g, resources.getProgress(), false, false);
         }
         if (resources.step == 2) {
            nextState = 4;
         }
         break;
      case 4:
         AppConfig.menu.drawDisclaimer(g);
         if (key != 0) {
            nextState = 8;
         }
         break;
      case 13:
         // While the loader is at step 6 it keeps updating; after that each frame runs one race
         // phase until race progress reaches 100.
         if (resources.step == 6) {
            resources.update();
         } else if (AppConfig.race.getProgress() < 100) {
            if (AppConfig.race.getProgress() == 0 && AppConfig.menu.raceHud == null) { // one HUD listens to the car
               AppConfig.menu.createRaceHud();
            }
            AppConfig.race.advancePhase();
         } else {
            nextState = 9;
         }
         // The bar shows the mean of both progresses: 100 and 40 give 70.
         AppConfig.menu.drawLoadingScreen(g, (resources.getProgress() + AppConfig.race.getProgress()) >> 1);
         break;
      case 9:
         // The right soft key pauses: screen 20 when vibration is supported, else 22.
         if ((key & 0x200) != 0) {
            nextState = AppConfig.feedback.vibrationSupported ? 20 : 22;
         }
         // Simulation first, then cameras, race logic, the 3D view and the HUD on top.
         Engine.physics.update();
         Engine.taskRunner.update();
         Engine.spawners.update(Engine.frameSeconds);
         Engine.cameras.updateAll();
         AppConfig.race.updateRace();
         Engine.renderer.render(g, Engine.world);
         AppConfig.menu.drawRaceHud(g);
         break;
      default:
         // Menus and every state not listed above, such as 8, 14 and the pause states.
         AppConfig.menu.update();
         AppConfig.menu.paint(g);
      }
      if (key != 0) {
         needsRedraw = true;
      }
      if (fade > 0) {
         // fade << 24 puts the fade into the alpha byte, with black as the colour.
         shade(g, fade << 24);
         fade -= 51;
      }
      if (flashFrames > 0) {
         shade(g, (160 * flashFrames / flashTotal) << 24 | flashColor);
         flashFrames--;
      }
      lastKey = 0;
      keyState = 0;
   }

   private void enterState(int next) {
      state = next;
      latchedKeys = 0;
      needsRedraw = true;
      if (fadeMode == 3) {
         fade = 255;
         fadeMode = 0;
      }
      switch (next) {
      case 0:
         // Probes each language's text file and marks the ones present.
         for (int i = 0; i < ResourceLoader.languages.length; i++) {
            java.io.InputStream text = getClass().getResourceAsStream("/res/cUItext_" + ResourceLoader.languages[i] + ".bin");
            if (text != null) {
               languages |= 1 << i;
               try {
                  text.close();
               } catch (java.io.IOException e) {
               }
            }
         }
         // Starts on the lowest language found, with the menu cursor on it.
         resources.language = ByteUtils.lowestSetBit(languages);
         AppConfig.menu.cursor = resources.language;
         // With one language the menu is skipped; setting nextState too keeps paint from entering
         // state 2 again.
         if (ByteUtils.lowestSetBit(languages) == ByteUtils.highestSetBit(languages)) {
            enterState(nextState = 2);
         }
         break;
      case 3:
         resources.begin(STARTUP);
         break;
      case 13:
         AppConfig.feedback.stopSound();
         break;
      // Falls through to 8: the race is left, then the menu music starts.
      case 14:
         AppConfig.menu.leaveRace();
      case 8:
         // the music loops in the menus and the results, and stops while a race loads
         AppConfig.feedback.playSound(0, -1);
         break;
      case 20:
      case 21:
      case 22:
         AppConfig.menu.enterScreen(next);
      }
   }

   // Covers the screen with a colour of the given alpha
   private void shade(Graphics g, int argb) {
      int w = getWidth();
      if (shade == null || shade.length != w << 3) {
         shade = new int[w << 3];
      }
      for (int i = 0; i < shade.length; i++) {
         shade[i] = argb;
      }
      Image band = Image.createRGBImage(shade, w, 8, true);
      for (int y = 0; y < getHeight(); y += 8) {
         g.drawImage(band, 0, y, 0);
      }
   }

   protected final synchronized void keyPressed(int keyCode) {
      int bit = keyBit(keyCode);
      lastKey = bit;
      lastCode = keyCode;
      keyState = 1;
      // heldKeys keeps the bit until release; latchedKeys until enterState clears it.
      heldKeys |= bit;
      latchedKeys |= bit;
      needsRedraw = true;
   }

   protected final void keyReleased(int keyCode) {
      heldKeys &= ~keyBit(keyCode);
   }

   private int keyBit(int keyCode) {
      // The soft keys -6 and -7 are matched before game actions; a key with no action becomes 64.
      if (keyCode == -6) {
         return 0x100;
      }
      if (keyCode == -7) {
         return 0x200;
      }
      switch (getGameAction(keyCode)) {
      case UP:
         return 1;
      case DOWN:
         return 2;
      case LEFT:
         return 4;
      case RIGHT:
         return 8;
      case FIRE:
         return 0x10;
      default:
         return 64;
      }
   }

   protected final void hideNotify() {
      hidden = 1;
      // Held keys are dropped and sound paused; a running race goes to its pause screen and the
      // menus to state 21.
      heldKeys = 0;
      AppConfig.feedback.pause();
      AppConfig.feedback.poll(); // a hidden canvas paints no frame that would carry out the pause
      if (state == 9) {
         nextState = AppConfig.feedback.vibrationSupported ? 20 : 22;
      } else if (state == 8) {
         nextState = 21;
      }
   }

   protected final void showNotify() {
      // Sound resumes but the state stays, so a paused race waits on its pause screen.
      hidden = 0;
      needsRedraw = true;
      AppConfig.feedback.resume();
   }

   protected final void sizeChanged(int w, int h) {
      MenuBase.width = w;
      MenuBase.height = h;
      MenuBase.centerX = w >> 1;
      MenuBase.centerY = h >> 1;
      needsRedraw = true;
      if (state == 9) {
         AppConfig.race.onResize(w, h);
      }
   }
}
