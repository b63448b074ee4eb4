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

class UpsellTest {
   /** ms-upSell 1: "more games" shows the upsell info screen; with ms-upSell 2 it opens ms-upSellUrl. */
   @Test
   void moreGamesShowsInfoOrOpensTheUrl() throws Exception {
      Path jad = Files.createTempFile("upsell", ".jad");
      jad.toFile().deleteOnExit();
      Files.write(jad, "MIDlet-1: Racer 3D,,unnamed.Midlet\nms-upSell: 1\nms-upSellUrl: http://localhost/more\n".getBytes());
      List<String> shown = new CopyOnWriteArrayList<>();
      Message.addListener((level, title, text, e) -> shown.add(text));
      Game.launch("--propertiesjad", jad.toString());
      Game.toMenu();
      HudOverlay hud = AppConfig.hud;
      assertEquals(82, hud.screenId());
      Game.key(Game.DOWN);
      Game.key(Game.FIRE);
      assertEquals(80, hud.screenId());
      Game.key(Game.RIGHT_SOFT);
      assertEquals(82, hud.screenId());
      AppConfig.upSell = 2;
      Game.key(Game.FIRE);
      Game.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Midlet.instance, 5000);
      Game.waitFor(() -> !shown.isEmpty(), 2000);
      assertTrue(shown.get(0).endsWith(" http://localhost/more"), shown.get(0));
   }
}
