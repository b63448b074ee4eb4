package unnamed;

import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;

// A background that clears the 3D target when rendered.
public final class ClearBackground extends Background implements Drawable {
   public final void render(Graphics3D g) {
      g.clear(this);
   }

   public final void update() {
   }
}
