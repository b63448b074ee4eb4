package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

class DemoTest {
   /** ms-demoMode 2: demo menu, play demo (its one track), quit it to the end-of-demo screen, buy opens ms-demoUrl. */
   @Test
   void demoPlaysItsTrackAndBuyOpensTheUrl() throws Exception {
      Path jad = Files.createTempFile("demo", ".jad");
      jad.toFile().deleteOnExit();
      Files.write(jad, "MIDlet-1: Racer 3D,,unnamed.Midlet\nms-demoMode: 2\nms-demoUrl: http://localhost/buy\n".getBytes());
      List<String> shown = new CopyOnWriteArrayList<>();
      Message.addListener((level, title, text, e) -> shown.add(text));
      Game.launch("--propertiesjad", jad.toString());
      Game.toMenu();
      HudOverlay hud = AppConfig.hud;
      assertEquals(85, hud.screenId());
      Game.key(Game.DOWN);
      Game.key(Game.FIRE); // play demo
      assertEquals(84, hud.screenId());
      Game.key(Game.LEFT_SOFT);
      Game.waitFor(() -> Game.state() == 9, 20000);
      assertEquals(0, AppConfig.race.pick);
      Game.key(Game.RIGHT_SOFT); // pause: its last item quits the demo
      int[] pause = GameScreen.screens[hud.screenIndex];
      assertEquals(170, pause[pause.length - 3]);
      for (int i = 1; i < pause[8]; i++) {
         Game.key(Game.DOWN);
      }
      Game.key(Game.FIRE);
      assertEquals(14, hud.screenId());
      Game.key(Game.DOWN);
      Game.key(Game.FIRE);
      assertEquals(86, hud.screenId());
      Game.key(Game.LEFT_SOFT); // buy
      Game.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Midlet.instance, 5000);
      Game.waitFor(() -> !shown.isEmpty(), 2000);
      assertTrue(shown.get(0).endsWith(" http://localhost/buy"), shown.get(0));
   }
}
