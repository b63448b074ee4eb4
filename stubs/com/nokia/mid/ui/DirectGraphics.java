// Stand-in for the Nokia UI API (com.nokia.mid.ui): draws through MIDP Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** Nokia turns counter-clockwise; MIDP's Sprite transforms turn clockwise. */
public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 8192;
    public static final int FLIP_VERTICAL = 16384;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int transform;
        switch (manipulation) {
            case 90: transform = Sprite.TRANS_ROT270; break;
            case 180: transform = Sprite.TRANS_ROT180; break;
            case 270: transform = Sprite.TRANS_ROT90; break;
            case FLIP_HORIZONTAL: transform = Sprite.TRANS_MIRROR; break;
            case FLIP_VERTICAL: transform = Sprite.TRANS_MIRROR_ROT180; break;
            case FLIP_HORIZONTAL + 90: transform = Sprite.TRANS_MIRROR_ROT90; break;
            case FLIP_HORIZONTAL + 270: transform = Sprite.TRANS_MIRROR_ROT270; break;
            // Any other combination, such as FLIP_VERTICAL plus 90 or FLIP_HORIZONTAL plus 180,
            // draws unturned in this stub, unlike Nokia's DirectGraphics, which applies the flip
            // and the rotation together.
            default: transform = Sprite.TRANS_NONE;
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }
}
