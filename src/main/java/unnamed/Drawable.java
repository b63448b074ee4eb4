package unnamed;

import javax.microedition.m3g.Graphics3D;

// An object that can be drawn to the screen.
public interface Drawable {
   void render(Graphics3D g);

   void update();
}
