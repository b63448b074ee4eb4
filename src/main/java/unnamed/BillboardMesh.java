/*
 * Builds one camera-aligned mesh holding a fixed number of textured quads, all drawn through a
 * Sprite as a single triangle strip. The constructor lays out positions, strip indices and byte
 * texture coordinates for every quad. placeQuad and hideQuad later rewrite one quad's four
 * vertices, and setUv repaints all quads with one texture rectangle. update aligns the group to
 * the spawner list's camera and then runs the base class's spawning and child updates.
 */
package unnamed;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;

public final class BillboardMesh extends EmitterBase {
   private short[] vertices;
   private int[] indices;
   private byte[] uvs;
   private float[] bias;
   private float scale;

   public BillboardMesh(int count, AppearanceHolder appearance, long spawnInterval, long intervalJitter, byte u0, byte v0, byte u1, byte v1) {
      super(count, appearance, spawnInterval, intervalJitter);
      super.sprite = new Sprite(4 * count) {
         public final Group getGroup() {
            super.getGroup();
            // keep the quads facing the camera
            this.group.setAlignment(null, 148, null, 147);
            return this.group;
         }
      };
      this.halfSize = 0.5F;
      this.bias = new float[3];
      this.scale = 1.0F;
      // Each quad takes twelve shorts, four vertices of x, y and z. With halfSize 0.5 and scale 1,
      // (int)(0.5F) is 0, so every quad starts collapsed at the origin.
      this.vertices = new short[this.count * 12];

      int base;
      for(int i = 0; i < this.count * 12; i += 12) {
         this.vertices[i + 0] = (short)((int)(-this.halfSize * this.scale));
         this.vertices[i + 1] = (short)((int)(-this.halfSize * this.scale));
         this.vertices[i + 2] = 0;
         this.vertices[i + 3] = (short)((int)(this.halfSize * this.scale));
         this.vertices[i + 4] = (short)((int)(-this.halfSize * this.scale));
         this.vertices[i + 5] = 0;
         this.vertices[i + 6] = (short)((int)(-this.halfSize * this.scale));
         this.vertices[i + 7] = (short)((int)(this.halfSize * this.scale));
         this.vertices[i + 8] = 0;
         this.vertices[i + 9] = (short)((int)(this.halfSize * this.scale));
         this.vertices[i + 10] = (short)((int)(this.halfSize * this.scale));
         this.vertices[i + 11] = 0;
      }

      this.indices = new int[this.count * 6];
      base = 0;

      // one strip for all quads, stitched through the next quad's first vertex
      for(int i = 0; i < this.count * 6; i += 6) {
         // For two quads this yields 0,1,2,3,3,4, 4,5,6,7,7,8 before the last entry is patched.
         this.indices[i] = base;
         this.indices[i + 1] = base + 1;
         this.indices[i + 2] = base + 2;
         this.indices[i + 3] = base + 3;
         this.indices[i + 4] = base + 3;
         this.indices[i + 5] = base + 4;
         base += 4;
      }

      // The last quad's stitch would name vertex count*4, one past the end (8 in the two-quad
      // example), so it is redirected to vertex 0.
      this.indices[this.indices.length - 1] = 0;
      super.sprite.init(true, this.bias, this.scale, false, null, 0.0078125F);
      super.sprite.setPositions(this.vertices, 0, this.count * 4);
      super.sprite.setStrips(this.indices, new int[]{this.indices.length});
      // All-zero coordinates fall back to the rectangle 0..127 on both axes.
      if (u0 == 0 && u1 == 0 && v0 == 0 && v1 == 0) {
         v1 = 127;
         u1 = 127;
      }

      this.uvs = new byte[8 * this.count];
      this.setUv(u0, v0, u1, v1);
      super.sprite.setAppearance(this.appearance);
   }

   /**
    * The order matches the position layout (left-top, right-top, left-bottom, right-bottom), two
    * bytes per vertex, and every quad gets the same rectangle.
    */
   public final void setUv(int u0, int v0, int u1, int v1) {
      byte left = (byte)u0;
      byte right = (byte)u1;
      byte top = (byte)v0;
      byte bottom = (byte)v1;

      for(int i = 0; i < this.count * 8; i += 8) {
         this.uvs[i] = left;
         this.uvs[i + 1] = top;
         this.uvs[i + 2] = right;
         this.uvs[i + 3] = top;
         this.uvs[i + 4] = left;
         this.uvs[i + 5] = bottom;
         this.uvs[i + 6] = right;
         this.uvs[i + 7] = bottom;
      }

      super.sprite.setByteCoords(this.uvs, 0, this.count * 4);
   }

   public final void hideQuad(int index) {
      // The first four vertices of the local array serve as a scratch quad; they are zeroed and
      // handed to the sprite at vertex offset index*4.
      this.vertices[0] = 0;
      this.vertices[1] = 0;
      this.vertices[2] = 0;
      this.vertices[3] = 0;
      this.vertices[4] = 0;
      this.vertices[5] = 0;
      this.vertices[6] = 0;
      this.vertices[7] = 0;
      this.vertices[8] = 0;
      this.vertices[9] = 0;
      this.vertices[10] = 0;
      this.vertices[11] = 0;
      super.sprite.setPositions(this.vertices, index * 4, 4);
   }

   public final void placeQuad(int index, Vector3 center, float half) {
      // A half of 0 means use halfSize. Each corner is scaled and truncated to short, so center x
      // 3.7 with half 0.5 and scale 1 gives x values 3 and 4.
      if (half == 0.0F) {
         half = this.halfSize;
      }

      this.vertices[0] = (short)((int)((center.x - half) * this.scale));
      this.vertices[1] = (short)((int)((center.y - half) * this.scale));
      this.vertices[2] = (short)((int)(center.z * this.scale));
      this.vertices[3] = (short)((int)((center.x + half) * this.scale));
      this.vertices[4] = (short)((int)((center.y - half) * this.scale));
      this.vertices[5] = (short)((int)(center.z * this.scale));
      this.vertices[6] = (short)((int)((center.x - half) * this.scale));
      this.vertices[7] = (short)((int)((center.y + half) * this.scale));
      this.vertices[8] = (short)((int)(center.z * this.scale));
      this.vertices[9] = (short)((int)((center.x + half) * this.scale));
      this.vertices[10] = (short)((int)((center.y + half) * this.scale));
      this.vertices[11] = (short)((int)(center.z * this.scale));
      super.sprite.setPositions(this.vertices, index * 4, 4);
   }

   /**
    * Affects only later placeQuad calls that pass half 0; quads already placed keep their size.
    */
   public final void setSize(float size) {
      this.halfSize = size / 2.0F;
   }

   public final void update(float frameTime) {
      // The group is re-aligned toward the camera before spawnDue and updateChildren run for this
      // frame.
      super.sprite.getGroup().align(SpawnerList.getInstance().camera);
      this.spawnDue();
      this.updateChildren(frameTime);
   }
}
