package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MenuTest {
   /** Each row's axis moves the selection; fire, the soft keys, popups and back act as the screen table says. */
   @Test
   void keysFollowTheScreenTable() {
      Game.start();
      GameMenu menu = AppConfig.menu;
      Game.key(Game.UP);
      // Already on item 0; up leaves it there.
      assertEquals(0, menu.selectedIndex); // no move above the first item
      Game.key(Game.DOWN);
      Game.key(Game.DOWN);
      Game.key(Game.RIGHT); // main menu: up/down axis only
      assertEquals(2, menu.selectedIndex);
      Game.key(Game.UP);
      Game.key(Game.UP);
      Game.key(Game.FIRE); // quick race -> car screen, a left/right row
      assertEquals(30, menu.screenId());
      // Down is ignored on a left/right row, so the selection stays 0.
      Game.key(Game.DOWN);
      assertEquals(0, menu.selectedIndex);
      Game.key(Game.RIGHT);
      assertEquals(1, menu.selectedIndex);
      Game.key(Game.LEFT_SOFT); // acts like fire: difficulty screen
      assertEquals(31, menu.screenId());
      Game.key(Game.RIGHT_SOFT); // back to the car screen, its selection kept
      assertEquals(30, menu.screenId());
      assertEquals(1, menu.selectedIndex);
      Game.key(Game.RIGHT_SOFT); // back to the main menu
      assertEquals(1, menu.screenId());
      // Six presses down from item 0 reach the last item, 6.
      for (int i = 0; i < 6; i++) {
         Game.key(Game.DOWN);
      }
      Game.key(Game.DOWN); // no move below the last item
      assertEquals(6, menu.selectedIndex);
      Game.key(Game.FIRE); // exit -> confirmation popup
      assertEquals(10, menu.screenId());
      // The popup opens on item 0, "no".
      assertEquals(0, menu.selectedIndex);
      Game.key(Game.FIRE); // "no": back to the page under the popup
      assertEquals(1, menu.screenId());
      // Closing the popup restores the page under it and that page's selection.
      assertEquals(6, menu.selectedIndex);
      // Still state 8: the popup never left the menu.
      assertEquals(8, Game.state());
   }
}
