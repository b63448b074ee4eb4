// Stand-in for the JSR-184 (M3G) API: it keeps the values the game reads back and draws nothing.
package javax.microedition.m3g;

public class Appearance extends Object3D {
    /**
     * Two texture units are fixed here. In M3G the count depends on the device.
     */
    private Texture2D[] textures = new Texture2D[2];
    private CompositingMode compositingMode;
    private PolygonMode polygonMode;

    void copied() {
        super.copied();
        textures = textures.clone();
    }

    public Texture2D getTexture(int unit) {
        return textures[unit];
    }

    public void setTexture(int unit, Texture2D texture) {
        textures[unit] = texture;
    }

    public CompositingMode getCompositingMode() {
        return compositingMode;
    }

    public void setCompositingMode(CompositingMode mode) {
        compositingMode = mode;
    }

    public PolygonMode getPolygonMode() {
        return polygonMode;
    }

    public void setPolygonMode(PolygonMode mode) {
        polygonMode = mode;
    }
}
