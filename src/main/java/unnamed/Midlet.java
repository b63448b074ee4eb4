/*
 * Builds the game once on the first startApp and shares it through static fields of AppConfig,
 * GameCore and Engine, then shows the canvas and starts its loop. Later startApp calls resume the
 * existing game, pauseApp hides it, and destroyApp stops it before writing the saved state.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/*
 * The MIDlet: creates the canvas and the subsystems, then starts the game loop.
 */
public final class Midlet extends MIDlet {
   public static Midlet instance;

   public static int random(int n) {
      // Returns 0 to n-1; n must be positive.
      return GameCore.random.nextInt(n);
   }

   protected final void startApp() {
      // instance is set only on the first start, so subsystems are never built twice.
      if (instance != null) {
         GameCore.game.showNotify(); // resumed after pauseApp
         return;
      }
      instance = this;
      AppConfig.midlet = this;
      Feedback.midlet = this;
      AppConfig.load(this);
      String version = getAppProperty("MIDlet-Version");
      GameCore.version = version == null ? "1.0" : version;

      GameCore game = new GameCore();
      // One ResourceLoader object serves as resources, track and storage.
      GameCore.resources = GameCore.track = GameCore.storage = new ResourceLoader();
      GameCore.resources.init(65536, 128, 16384, "M_3D");
      GameCore.resources.setTask(2, new TrackModelTask());
      ResourceLoader.configure(174, 7, 0, 0);
      AppConfig.feedback = new Feedback();
      AppConfig.feedback.init(22);

      Engine.physics = new PhysicsWorld();
      Engine.physics.init(6, 1);
      Engine.taskRunner = new TaskRunner();
      Engine.taskRunner.init(16, 8);
      Engine.world = new GameWorld();
      Engine.cameras = new CameraList();
      Engine.cameras.init();
      Engine.sceneModel = new SceneModel();
      Engine.renderer = Renderer.getInstance();
      Engine.spawners = SpawnerList.getInstance();
      Engine.spawners.init(this);

      AppConfig.race = new RaceScreen();
      AppConfig.race.initialize();
      AppConfig.menu = new GameMenu();
      AppConfig.menu.init(game, GameScreen.screens.length, GameScreen.screens);

      // The canvas is made current before its loop starts.
      Display.getDisplay(this).setCurrent(game);
      game.start();
   }

   protected final void pauseApp() {
      GameCore.game.hideNotify();
   }

   protected final void destroyApp(boolean unconditional) {
      GameCore.game.stop();
      try {
         SlotPlanner.writeState();
      } catch (IOException e) {
      }
   }
}
