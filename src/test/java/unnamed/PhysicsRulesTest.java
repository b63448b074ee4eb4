package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

/** The rules the race rests on: car collision boxes, atan2, the track's attribute table, numbers as the HUD draws them,
 *  and the model the loader reads from the platform's name. */
class PhysicsRulesTest {
   /** A car's box (half width 1.416, half length 2.994, as configure sets them) at x, z heading deg. */
   static OrientedBox car(float x, float z, double deg) {
      // Heading 0 faces +z; at heading 90 forward turns to (1, 0) and the side axis to (0, -1).
      OrientedBox t = new OrientedBox();
      float s = (float) Math.sin(Math.toRadians(deg)), c = (float) Math.cos(Math.toRadians(deg));
      t.centerX = x;
      t.centerZ = z;
      t.xAxisX = c; // side axis
      t.xAxisZ = -s;
      t.yAxisY = 1; // up
      t.zAxisX = s; // forward
      t.zAxisZ = c;
      t.halfX = 1.416F;
      t.halfZ = 2.994F;
      return t;
   }

   @Test
   void carBoxesTouchSideBySideStaggeredEndToEndAndCrossing() {
      OrientedBox a = car(0, 0, 0);
      // Side by side the boxes overlap below 2 × 1.416 = 2.832 m apart: 2.5 overlaps, 4 does not.
      assertTrue(Collision.intersects(a, car(2.5F, 0, 0))); // side by side
      assertFalse(Collision.intersects(a, car(4, 0, 0)));
      // 2 m across is under 2.832 and 4.5 m along is under 2 × 2.994 = 5.988, so they overlap; the
      // next line checks the other order.
      assertTrue(Collision.intersects(a, car(2, 4.5F, 0))); // side by side, half a car ahead
      assertTrue(Collision.intersects(car(2, 4.5F, 0), a));
      // 7 m along exceeds 5.988.
      assertFalse(Collision.intersects(a, car(0, 7, 0))); // nose to tail
      // Crossed, the reach along z is 2.994 + 1.416 = 4.41 m: 4 overlaps, 5 does not.
      assertTrue(Collision.intersects(a, car(0, 4, 90))); // crossing
      assertFalse(Collision.intersects(a, car(0, 5, 90)));
      // At 30 degrees the offset (1.5, 2) is 2.48 m along and 0.30 m across; (4, -1) is 3.96 m
      // across, past 2.832.
      assertTrue(Collision.intersects(car(10, 10, 30), car(11.5F, 12, 30)));
      assertFalse(Collision.intersects(car(10, 10, 30), car(14, 9, 30)));
   }

   @Test
   void atan2CoversEveryQuadrantAndTheAxes() {
      // The three radii check that the result does not depend on scale; the exact axes are checked
      // below.
      for (int deg = -179; deg <= 180; deg += 7) {
         for (float r : new float[]{0.001F, 1, 1000}) {
            float y = r * (float) Math.sin(Math.toRadians(deg)), x = r * (float) Math.cos(Math.toRadians(deg));
            assertEquals(Math.atan2(y, x), MathUtil.atan2(y, x), 1e-4, deg + " deg");
         }
      }
      assertEquals(Math.PI / 2, MathUtil.atan2(3, 0), 1e-6);
      assertEquals(-Math.PI / 2, MathUtil.atan2(-3, 0), 1e-6);
      assertEquals(Math.PI, MathUtil.atan2(0, -3), 1e-6);
      // Both zero gives 0, as Math.atan2 does.
      assertEquals(0, MathUtil.atan2(0, 0));
   }

   @Test
   void attributeTableReadsEachKindPerSegment() throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream d = new DataOutputStream(bytes);
      // load starts at offset 3 of the array, so these leading bytes are skipped.
      d.write(new byte[3]); // the table starts at offset 3
      // Layout: segment as int, attribute count as byte, then per attribute its type as int and
      // its value.
      d.writeInt(2); // segment 2: four attributes
      d.write(4);
      d.writeInt(1); // type 1, two bytes
      d.writeShort(0);
      d.writeInt(2); // type 2, one byte
      d.write(-5);
      d.writeInt(3); // type 3, a short: surface kind
      d.writeShort(-2);
      d.writeInt(4); // type 4: node id, flags
      d.writeShort(700);
      d.write(1);
      d.writeInt(5); // segment 5: surface kind 6
      d.write(1);
      d.writeInt(3);
      d.writeShort(6);
      byte[] data = bytes.toByteArray();
      ObjectTable table = ObjectTable.getInstance();
      table.load(8, data, 3, data.length - 3);

      Attribute[] s2 = table.get(2);
      assertEquals(4, s2.length);
      for (int i = 0; i < 4; i++) {
         assertEquals(i + 1, s2[i].getType());
         assertTrue(s2[i].active);
      }
      assertEquals(-5, ((ByteAttribute) s2[1]).value);
      assertEquals(-2, ((ShortAttribute) s2[2]).value);
      assertEquals(700, ((AnimationAttribute) s2[3]).nodeId);
      assertEquals(1, ((AnimationAttribute) s2[3]).flags);
      assertEquals(6, ((ShortAttribute) table.get(5)[0]).value);
      // A segment with no entry reads as null.
      assertNull(table.get(0));
      assertNull(table.get(3));
      // the surface kind in force before a segment: the nearest one behind it, else the last of the lap
      assertEquals(6, ((ShortAttribute) table.find(3, 7)).value);
      // Only segments before it count: from 5 the nearest is segment 2, not 5 itself.
      assertEquals(-2, ((ShortAttribute) table.find(3, 5)).value);
      // Nothing lies behind segment 2, so the search wraps to segment 5.
      assertEquals(6, ((ShortAttribute) table.find(3, 2)).value);
   }

   @Test
   void aDeviceThatNamesNoPlatformIsAnUnknownModel() {
      // With the property cleared the platform names no model, and isModel answers false.
      System.clearProperty("microedition.platform");
      assertFalse(PlatformInfo.getInstance().isModel((byte) 1));
   }

   @Test
   void numbersKeepEveryDigitAndPadToTheWidth() {
      byte[] b = new byte[21];
      // The width is a minimum: 18 keeps both digits at width 1, 7 pads to 007 at width 3, 0 still
      // writes one digit; the return value is the length written.
      assertEquals("18", new String(b, 0, ByteUtils.intToBytes(18, b, 0, 1))); // points, places: width 1
      assertEquals("007", new String(b, 0, ByteUtils.intToBytes(7, b, 0, 3)));
      assertEquals("0", new String(b, 0, ByteUtils.intToBytes(0, b, 0, 1)));
   }
}
