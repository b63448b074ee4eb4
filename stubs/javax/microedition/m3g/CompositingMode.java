// Stand-in for the JSR-184 (M3G) API: it keeps the values the game reads back and draws nothing.
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
    private boolean depthTest = true, depthWrite = true, alphaWrite = true;
    private float alphaThreshold;

    public void setDepthTestEnable(boolean enable) {
        depthTest = enable;
    }

    public void setDepthWriteEnable(boolean enable) {
        depthWrite = enable;
    }

    public void setAlphaThreshold(float threshold) {
        alphaThreshold = threshold;
    }

    public void setAlphaWriteEnable(boolean enable) {
        alphaWrite = enable;
    }
}
