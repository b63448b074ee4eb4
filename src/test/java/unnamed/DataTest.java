package unnamed;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.LongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The generated data through the real ResourceLoader: the keys the code names, command lists, texts. */
class DataTest {

   @BeforeAll
   static void start() {
      // Runs once: the start-up list and the first language are loaded before any test.
      Game.start();
   }

   /** Runs a command list the way GameCore's loading state does: each frame reads the pack, then steps the list. */
   private static void load(ResourceLoader r, long... list) {
      assertEquals(0, r.begin(list));
      // At most 500 rounds, so a list that never finishes fails instead of hanging.
      for (int i = 0; i < 500 && r.step != 2; i++) {
         r.loadChunk();
         r.update();
      }
      assertEquals(2, r.step, "list not done");
   }

   private static void want(Map<Long, LongFunction<Object>> m, LongFunction<Object> accessor, long... keys) {
      for (long k : keys) {
         m.put(k, accessor);
      }
   }

   @Test
   void everyKeyTheCodeNamesResolvesToWhatItsAccessorCasts() throws Exception {
      ResourceLoader r = GameCore.resources;
      Map<Long, LongFunction<Object>> m = new HashMap<>();
      want(m, r::getSpriteSheet, 21057994471L, 6574619291585L, 15758520667983L);
      want(m, r::getImage, OverlayRenderer.RESULT_IMAGE_KEYS);
      want(m, r::getImage, 157610468957198L, 175514188918240L, 176793066567516L, 183121121401789L, 191275129328658L,
            191338727465186L, 191405198143912L, 191532178342139L, 191595249453060L, 191658942775245L, 191790971815112L,
            191854946950651L, 191917891489903L, 191981989662205L, 192049436880565L, 192112884144485L, 192176330623324L,
            192242077681652L, 192306319375377L, 192371443414013L, 192435960961136L, 192499478220295L, 192563877227069L);
      want(m, r::getRange, Engine.trackRangeKeys);
      for (int i = 0; i < 22; i++) { // the sounds Feedback plays, SoundPlayer reads them with getByteRange
         // High 32 bits hold 44849 + 15i and low bits 0x5300 + i. For i = 1 that is 44864 and
         // 0x5301.
         want(m, r::getByteRange, (44849L + 15 * i) << 32 | 0x5300 + i);
      }
      want(m, r::getSceneNode, Engine.carModelKeys);
      want(m, r::getSceneNode, 25369934432860L, 25910750620659L);
      want(m, r::getAppearance, Engine.carAppearanceKeys[0], 25426630275440L, 27733251272915L);
      for (long[] a : Engine.assetIds) {
         want(m, r::getAppearance, a[0], a[1], a[2]);
         want(m, r::getSceneNode, a[3], a[4], a[5]);
      }
      // every key literal in the code is one of these
      TreeSet<Long> named = new TreeSet<>();
      // Matches 10- to 15-digit long literals not preceded by a word character or minus. Parts of
      // identifiers, hex values and negative numbers are skipped.
      Pattern key = Pattern.compile("(?<![\\w-])(\\d{10,15})L\\b");
      // The path is relative, so the test must run from the project root.
      try (Stream<Path> files = Files.list(Paths.get("src/main/java/unnamed"))) {
         for (Path f : (Iterable<Path>) files::iterator) {
            Matcher k = key.matcher(new String(Files.readAllBytes(f), "UTF-8"));
            while (k.find()) {
               named.add(Long.parseLong(k.group(1)));
            }
         }
      }
      named.removeAll(m.keySet());
      // A new key literal in the main code fails here until it gets an accessor above.
      assertTrue(named.isEmpty(), "keys without an accessor here: " + named);
      // the start-up list has loaded most; the rest load as a race's list does
      List<Long> all = new ArrayList<>(m.keySet());
      load(r, all.stream().mapToLong(Long::longValue).toArray());
      for (long k : all) {
         // A wrong accessor shows as a thrown cast, a missing entry as null.
         assertNotNull(assertDoesNotThrow(() -> m.get(k).apply(k), "key " + k), "key " + k);
      }
   }

   @Test
   void commandListsLoadWhileThePackIsReadAndEndOnAnEntryAlreadyLoaded() {
      ResourceLoader r = new ResourceLoader();
      // A fresh loader, so its list is begun before the pack has been read.
      r.init(65536, 8, 16384, "M_3D");
      long font = 21057994471L, image = 175514188918240L, track = Engine.trackRangeKeys[3];
      // begun before the pack is read, as GameCore begins its start-up list (loadChunk once stepped back to -1)
      load(r, font, image);
      assertNotNull(r.getSpriteSheet(font));
      assertNotNull(r.getImage(image));
      // the last entry is already loaded (update once went on past the end of the list)
      load(r, track, image);
      assertNotNull(r.getRange(track));
      // a race's objects are released after it, and its list loads them again
      r.cancelCommands(new long[] {track});
      // Cancelling releases the loaded range, so the second load has real work to do.
      assertNull(r.getRange(track));
      load(r, track);
      assertNotNull(r.getRange(track));
   }

   private static String text(int i) {
      byte[] b = ResourceLoader.strings[i].data;
      int n = 0;
      while (b[n] != 0) {
         n++;
      }
      return new String(b, 0, n);
   }

   @Test
   void textsLoadInEachLanguageWithTheVersionFilledIn() {
      // start-up loaded the first language
      assertEquals(174, ResourceLoader.strings.length);
      assertEquals("V" + GameCore.version, text(7));
      String yes = text(1);
      // The version is changed before the reload to show it is filled in at load time.
      GameCore.version = "2.5";
      GameCore.resources.language = 1;
      GameCore.resources.loadTexts();
      for (int i = 0; i < 174; i++) {
         assertNotNull(ResourceLoader.strings[i], "text " + i);
      }
      assertEquals("V2.5", text(7));
      // A different language must give a different text 1.
      assertNotEquals(yes, text(1));
   }
}
