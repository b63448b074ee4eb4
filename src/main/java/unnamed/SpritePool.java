package unnamed;

public final class SpritePool {

    private int capacity = 40; // pool size
    public Sprite[] sprites; // object pool
    private boolean[] active; // per-sprite active flag
    private long[] expireTimes; // per-sprite expiration timestamps
    private int nextFree; // next slot to use, -1 when the pool is full
    private short[] vertexShorts; // short-format vertex array
    private float[] vertices; // float vertex storage: previous pair (0-5), current pair (6-11)
    private static final byte[][] frameTable = { // sprite frame UV coordinates for 3 styles
        {0x5F, 0x76, 0x5F, 0x6E, 0x7F, 0x76, 0x7F, 0x6E},
        {0x60, 0x7F, 0x60, 0x77, 0x7F, 0x7F, 0x7F, 0x77},
        {0x5F, 0x6D, 0x5F, 0x65, 0x7F, 0x6D, 0x7F, 0x65}};
    private boolean started; // whether a previous pair of endpoints has been recorded
    public int surface = -1; // current skin mode (4-6), -1 = uninitialized
    private int spawnIndex = 0;

    // Creates a sprite pool with the given capacity and sets up all sprites.
    public SpritePool(int cap) {
        capacity = cap;
        sprites = new Sprite[capacity];
        active = new boolean[capacity];
        expireTimes = new long[capacity];
        vertexShorts = new short[12];
        vertices = new float[12];
        for (int i = 0; i < capacity; i++) {
            sprites[i] = new Sprite(4);
            sprites[i].setStrips(ByteUtils.QUAD_STRIP_INDICES, ByteUtils.QUAD_STRIP_LENGTHS);
            active[i] = false;
        }
        nextFree = 0;
        started = false;
    }

    // Switches all sprites to the frame of the given skin mode (4-6).
    public final void setSurface(int skinType) {
        for (int i = 0; i < capacity; i++) {
            // skinType must be 4 to 6; any other value indexes outside frameTable.
            sprites[i].setByteCoords(frameTable[skinType - 4], 0, 4);
        }
        surface = skinType;
    }

    // Adds all pooled sprites to the scene.
    public final void addTo(AppearanceHolder appearance) {
        for (int i = 0; i < capacity; i++) {
            sprites[i].setAppearance(appearance);
        }
    }

    // Expires sprites that have lived past their expireTime,
    // removing them from the layer and moving them to the origin.
    public final void update() {
        for (int i = 0; i < capacity; i++) {
            // An expired slot becomes nextFree only when the pool was full; otherwise nextFree
            // keeps moving forward.
            if (active[i] && expireTimes[i] < AppConfig.currentTime) {
                active[i] = false;
                Engine.world.removeNode(sprites[i]);
                sprites[i].setPosition(0.0F, 0.0F, 0.0F);
                if (nextFree == -1) {
                    nextFree = i;
                }
            }
        }
    }

    public final void reset() {
        clearAll();
        surface = -1;
    }

    private void clearAll() {
        for (int i = 0; i < capacity; i++) {
            active[i] = false;
            Engine.world.removeNode(sprites[i]);
        }
        // nextFree and started are reset, but spawnIndex and expireTimes are not. Old times are
        // ignored because every slot is now inactive.
        nextFree = 0;
        started = false;
    }

    // Initializes the next three sprites with the first frame.
    public final void spawnTriple() {
        // Three slots are needed. spawnIndex is never reset, so once it reaches the end further
        // calls do nothing.
        if (spawnIndex + 2 >= capacity) return;
        sprites[spawnIndex].init(true, Engine.sceneModel.positionBias, Engine.sceneModel.invPositionScale, false, null, 0.0078125F);
        sprites[spawnIndex].setByteCoords(frameTable[0], 0, 4);
        sprites[spawnIndex + 1].init(true, Engine.sceneModel.positionBias, Engine.sceneModel.invPositionScale, false, null, 0.0078125F);
        sprites[spawnIndex + 1].setByteCoords(frameTable[0], 0, 4);
        sprites[spawnIndex + 2].init(true, Engine.sceneModel.positionBias, Engine.sceneModel.invPositionScale, false, null, 0.0078125F);
        sprites[spawnIndex + 2].setByteCoords(frameTable[0], 0, 4);
        spawnIndex += 3;
    }

    public final void updateSprites() {
        for (int i = 0; i < capacity; i++) {
            sprites[i].setPositionScale(Engine.sceneModel.positionBias, Engine.sceneModel.invPositionScale);
        }
    }

    // Records a new pair of trail endpoints relative to the viewport, lifted by 0.1 on Y.
    // The previous pair is kept in slots 0-5, the new one in slots 6-11. From the second
    // call on, the next free sprite gets a quad spanning both pairs, lives for one second
    // and is added to the layer for rendering. When the pool is full, recording restarts.
    public final void setEndpoints(float lx, float ly, float lz, float rx, float ry, float rz) {
        // While the pool is full the trail restarts, so the next quad does not stretch back to
        // endpoints recorded before the gap.
        if (nextFree == -1) {
            resetFlags();
            return;
        }
        if (started) {
            // The current pair becomes the previous pair before the new one overwrites slots 6-11.
            vertices[0] = vertices[6]; vertices[1] = vertices[7]; vertices[2] = vertices[8];
            vertices[3] = vertices[9]; vertices[4] = vertices[10]; vertices[5] = vertices[11];
        }
        // Positions are stored relative to positionBias, the same bias given to each sprite in
        // spawnTriple and updateSprites.
        vertices[6] = rx - Engine.sceneModel.positionBias[0];
        vertices[7] = ry + 0.1F - Engine.sceneModel.positionBias[1];
        vertices[8] = rz - Engine.sceneModel.positionBias[2];
        vertices[9] = lx - Engine.sceneModel.positionBias[0];
        vertices[10] = ly + 0.1F - Engine.sceneModel.positionBias[1];
        vertices[11] = lz - Engine.sceneModel.positionBias[2];
        if (!started) {
            started = true;
            return;
        }
        Sprite sprite = sprites[nextFree];
        active[nextFree] = true;
        expireTimes[nextFree] = AppConfig.currentTime + 1000L;
        // After the last slot, nextFree wraps to 0 only if slot 0 is free. Otherwise -1 marks the
        // pool full until update frees a slot.
        if (++nextFree == capacity) {
            if (!active[0]) nextFree = 0;
            else nextFree = -1;
        }
        for (int i = 0; i < 12; i++) {
            // Values are scaled by positionScale and narrowed to short. The cast truncates toward
            // zero and wraps values beyond the short range.
            vertexShorts[i] = (short)(vertices[i] * Engine.sceneModel.positionScale);
        }
        sprite.setPositions(vertexShorts, 0, 4);
        // A sprite in a reused slot may still be in the world from its earlier use, so it is
        // removed before being added again.
        Engine.world.removeNode(sprite);
        Engine.world.addNode(sprite);
    }

    public final void resetFlags() {
        started = false;
    }
}
