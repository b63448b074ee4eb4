// Stand-in for the JSR-184 (M3G) API: it keeps the values the game reads back and draws nothing.
package javax.microedition.m3g;

/** A mesh of one submesh. */
public class Mesh extends Node {
    private final VertexBuffer vertices;
    private final IndexBuffer triangles;
    private Appearance appearance;

    public Mesh(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance) {
        this.vertices = vertices;
        this.triangles = triangles;
        this.appearance = appearance;
    }

    public Appearance getAppearance(int index) {
        return appearance;
    }

    public void setAppearance(int index, Appearance appearance) {
        this.appearance = appearance;
    }
}
