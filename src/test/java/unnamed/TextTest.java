package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TextTest {
   /** Placeholders fill in order, an insert ends at its 0, a text without the marker stays; search and delete. */
   @Test
   void placeholdersFillInOrder() {
      TextBlock t = new TextBlock("YOU SCORED # OF # POINTS");
      t.replace("12".getBytes(), GameScreen.hashSign);
      // The insert stops at its 0, so '9' never appears.
      t.replace(new byte[]{'4', '0', 0, '9'}, GameScreen.hashSign);
      assertEquals("YOU SCORED 12 OF 40 POINTS", text(t));
      // No '#' is left, so the text stays as it is.
      t.replace("X".getBytes(), GameScreen.hashSign);
      assertEquals("YOU SCORED 12 OF 40 POINTS", text(t));
      TextBlock name = new TextBlock("AB$$CD");
      name.replace("NAME".getBytes(), "$$".getBytes());
      assertEquals("ABNAMECD", text(name));
      // CD starts at index 6 in ABNAMECD.
      assertEquals(6, name.indexOf("CD".getBytes(), 3));
      assertEquals(-1, name.indexOf("AB".getBytes(), 1));
      // The end index 6 is exclusive, so bytes 2 to 5 (NAME) are removed.
      name.delete(2, 6);
      assertEquals("ABCD", text(name));
      assertEquals("V", text(new TextBlock(new byte[]{'V', 0, 'X'}, 0, 3))); // a copy ends at the first 0
   }

   private static String text(TextBlock t) {
      // Every block ends with a 0 byte that the text leaves out.
      assertEquals(0, t.data[t.data.length - 1]);
      return new String(t.data, 0, t.data.length - 1);
   }
}
