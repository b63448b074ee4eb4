// Stand-in for the JSR-184 (M3G) API: it keeps the values the game reads back and draws nothing.
package javax.microedition.m3g;

import java.io.IOException;
import javax.microedition.lcdui.Image;

/**
 * PNG data gives one Image2D. Any other data is a blank model placeholder and gives one World:
 * child 0 a Mesh (user ID 0) whose Appearance holds a Texture2D in unit 0, a CompositingMode and a
 * PolygonMode; child 1 a Group (user ID 1) holding the Meshes with user IDs 3 and 4.
 * Each Mesh has one animation track of one second.
 */
public class Loader {
    public static Object3D[] load(byte[] data, int offset) throws IOException {
        if (data.length - offset > 25 && data[offset] == (byte) 0x89 && data[offset + 1] == 'P'
                && data[offset + 2] == 'N' && data[offset + 3] == 'G') {
            Image image = Image.createImage(data, offset, data.length - offset);
            // colour types 4 and 6 carry alpha: RGBA (100), else RGB (99)
            return new Object3D[] {new Image2D((data[offset + 25] & 4) != 0 ? 100 : 99, image)};
        }
        KeyframeSequence keyframes = new KeyframeSequence(1, 3, 176);
        keyframes.setDuration(1000);
        AnimationTrack track = new AnimationTrack(keyframes, 275);

        Appearance appearance = new Appearance();
        appearance.setTexture(0, new Texture2D(new Image2D(99, 1, 1)));
        appearance.setCompositingMode(new CompositingMode());
        appearance.setPolygonMode(new PolygonMode());
        Mesh body = new Mesh(null, null, appearance);
        body.addAnimationTrack(track);

        Group root = new Group();
        root.setUserID(1);
        for (int id = 3; id <= 4; id++) {
            Mesh wheel = new Mesh(null, null, null);
            wheel.setUserID(id);
            wheel.addAnimationTrack(track);
            root.addChild(wheel);
        }

        World world = new World();
        world.addChild(body);
        world.addChild(root);
        return new Object3D[] {world};
    }
}
