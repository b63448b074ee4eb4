/*
 * Wraps one M3G Appearance and fills its texture unit 0 from an asset id, picking the source by
 * kind; only kinds 1, 8 and 12 change the appearance, and any other kind leaves it as it was.
 */
package unnamed;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Texture2D;

public final class AppearanceHolder {
   public Appearance appearance = new Appearance();

   public final void load(long id, int kind) {
      if (kind == 1) {
         this.setTexture(0, ByteUtils.decodeImage(id, 100));
      } else if (kind == 8) {
         this.setTexture(0, GameCore.resources.getImage2D(id));
      } else if (kind == 12) {
         // Kind 12 takes the texture of unit 0 plus the compositing and polygon modes from another
         // loaded appearance.
         Appearance source = GameCore.resources.getAppearance(id).appearance;
         this.setTexture(0, source.getTexture(0));
         this.appearance.setCompositingMode(source.getCompositingMode());
         this.appearance.setPolygonMode(source.getPolygonMode());
      } else {
         if (kind == 5) {
            return;
         }

      }
   }

   /**
    * Wraps the image in a new Texture2D before binding it to the unit.
    */
   private void setTexture(int unit, Image2D image) {
      Texture2D texture = new Texture2D(image);
      this.appearance.setTexture(unit, texture);
   }

   private void setTexture(int unit, Texture2D texture) {
      this.appearance.setTexture(unit, texture);
   }

   /**
    * Only unit 0 is emptied; compositing and polygon modes stay as load set them.
    */
   public final void clearTexture() {
      this.appearance.setTexture(0, null);
   }

   static {
      new AppearanceHolder();
   }
}
