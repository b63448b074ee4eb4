import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Writes the game's data: the pack res/M_3D.spg, the files its entries name, and the texts
 * res/cUItext_LANG.bin. Usage: java DataGen.java SOURCE_DIR OUT_DIR (OUT_DIR is the res folder).
 *
 * Pack entry at the offset (high word) of each key: int size, int id (the key's low word), byte type,
 * payload; big-endian. Type | 0x80: the payload is int fileSize + a file name under /res/ (size - 4
 * chars). An entry is kept in the pack when it fits before the next key, else it goes to a file.
 */
public class DataGen {

    // Upper-case glyphs for the characters 32..95, 16 a row, 5 columns each (# = ink), left-aligned:
    //  !"#$%&'()*+,-./  0123456789:;<=>?  @ABCDEFGHIJKLMNO  PQRSTUVWXYZ[\]^_
    static final String GLYPHS = """
        ..... #.... #.#.. .#.#. ..#.. ##... .##.. #.... .#... #.... ..... ..... ..... ..... ..... ...#.
        ..... #.... #.#.. .#.#. .#### ##..# #..#. #.... #.... .#... #.#.. ..... ..... ..... ..... ...#.
        ..... #.... ..... ##### #.#.. ...#. #.#.. ..... #.... .#... .#... .#... ..... ..... ..... ..#..
        ..... #.... ..... .#.#. .###. ..#.. .#... ..... #.... .#... ###.. ###.. ..... ###.. ..... ..#..
        ..... #.... ..... ##### ..#.# .#... #.#.# ..... #.... .#... .#... .#... ..... ..... ..... .#...
        ..... ..... ..... .#.#. ####. #..## #..#. ..... #.... .#... #.#.. ..... .#... ..... ..... .#...
        ..... #.... ..... .#.#. ..#.. ...## .##.# ..... .#... #.... ..... ..... #.... ..... #.... #....
        .##.. .#... .##.. ###.. #..#. ####. .##.. ####. .##.. .##.. ..... ..... ..... ..... ..... .##..
        #..#. ##... #..#. ...#. #..#. #.... #.... ...#. #..#. #..#. ..... ..... ..#.. ..... #.... #..#.
        #..#. .#... ...#. ...#. #..#. #.... #.... ...#. #..#. #..#. #.... .#... .#... ###.. .#... ...#.
        #.##. .#... ..#.. .##.. ####. ###.. ###.. ..#.. .##.. .###. ..... ..... #.... ..... ..#.. ..#..
        ##.#. .#... .#... ...#. ...#. ...#. #..#. .#... #..#. ...#. ..... ..... .#... ###.. .#... .#...
        #..#. .#... #.... ...#. ...#. ...#. #..#. .#... #..#. ...#. #.... .#... ..#.. ..... #.... .....
        .##.. ###.. ####. ###.. ...#. ###.. .##.. .#... .##.. .##.. ..... #.... ..... ..... ..... .#...
        .###. .##.. ###.. .##.. ###.. ####. ####. .##.. #..#. ###.. ..##. #..#. #.... #...# #..#. .##..
        #...# #..#. #..#. #..#. #..#. #.... #.... #..#. #..#. .#... ...#. #..#. #.... ##.## ##.#. #..#.
        #.### #..#. #..#. #.... #..#. #.... #.... #.... #..#. .#... ...#. #.#.. #.... #.#.# ##.#. #..#.
        #.#.# ####. ###.. #.... #..#. ###.. ###.. #.##. ####. .#... ...#. ##... #.... #.#.# #.##. #..#.
        #.### #..#. #..#. #.... #..#. #.... #.... #..#. #..#. .#... #..#. #.#.. #.... #...# #.##. #..#.
        #.... #..#. #..#. #..#. #..#. #.... #.... #..#. #..#. .#... #..#. #..#. #.... #...# #..#. #..#.
        .###. #..#. ###.. .##.. ###.. ####. #.... .###. #..#. ###.. .##.. #..#. ####. #...# #..#. .##..
        ###.. .###. ###.. .###. ##### #..#. #...# #...# #...# #...# ####. ##... #.... ##... .#... .....
        #..#. #...# #..#. #.... ..#.. #..#. #...# #...# #...# #...# ...#. #.... #.... .#... #.#.. .....
        #..#. #...# #..#. #.... ..#.. #..#. #...# #...# .#.#. .#.#. ...#. #.... .#... .#... ..... .....
        ###.. #...# ###.. .##.. ..#.. #..#. #...# #.#.# ..#.. ..#.. ..#.. #.... .#... .#... ..... .....
        #.... #.#.# #.#.. ...#. ..#.. #..#. .#.#. #.#.# .#.#. ..#.. .#... #.... ..#.. .#... ..... .....
        #.... #..#. #..#. ...#. ..#.. #..#. .#.#. ##.## #...# ..#.. #.... #.... ..#.. .#... ..... .....
        #.... .##.# #..#. ###.. ..#.. .##.. ..#.. #...# #...# ..#.. ####. ##... ...#. ##... ..... ####.
        """;
    // Characters the fonts also hold (glyph 64 + i), drawn as their base letter where they have one.
    static final String EXTRA = "\u00a1\u00b4\u00bf\u00c0\u00c1\u00c4\u0152\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00d1\u00d2\u00d3\u00d6\u00d9\u00da\u00dc\u00d4";

    /**
     * Pack key: the high 32 bits are the entry's offset in the pack, the low 32 bits its id (split
     * in add).
     */
    static final long[] FONTS = {21057994471L, 6574619291585L, 15758520667983L};
    // M3G appearances (type 12) and scene nodes (type 5): blank model files (the stand-in Loader builds the graph).
    static final long[] APPEARANCES = {25186896711692L, 25249436713930L, 25308608524189L, 25426630275440L,
        25971613891066L, 27733251272915L, 27799596527827L, 27861969411188L, 27928974539169L, 27992498178883L,
        28055697370900L, 28120204590383L};
    static final long[] NODES = {25369934432860L, 25487914712753L, 25548308307649L, 25608572077331L,
        25668270129757L, 25726869599011L, 25789139606579L, 25849887580713L, 25910750620659L, 26028418181164L,
        26089806574899L, 26148813196757L, 26208082186446L, 26271126921913L, 26330938084732L, 26391647021994L,
        26449020398079L, 26510196474686L, 26575345177766L, 26641207671774L, 26702149936805L, 26766851416045L,
        26834176504441L, 26896064043238L, 26959626263621L, 27025704657391L, 27090567658816L, 27153486052173L,
        27220240128215L, 27285877549091L, 27346411488319L, 27412879697191L, 27475069230328L, 27540966463619L,
        27605032720460L, 27670455908621L};
    /**
     * The same bytes go to every appearance and node entry, and all of them are named "m".
     */
    static final byte[] M3G = {(byte) 0xAB, 'J', 'S', 'R', '1', '8', '4', (byte) 0xBB, 13, 10, 26, 10};
    // Track ranges (type 2), in track order.
    static final long[] TRACKS = {28187653481560L, 46400209744630L, 62888990572122L, 79524876210743L,
        90072299569787L, 100178396314303L, 111688714271847L, 128410786420782L, 141180415939353L};
    // Track shapes: x stretch, then amplitude and phase of the 2nd..5th harmonic of the radius.
    static final double[][] SHAPES = {
        {1.4, .2, .5, .15, 1, 0, 0, 0, 0}, {2.2, -.3, 0, 0, 0, 0, 0, 0, 0}, {1.2, .2, 1, .14, 2, 0, 0, .07, 1},
        {1.7, 0, 0, 0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, .12, 0, 0, 0}, {1.3, .25, .3, 0, 0, 0, 0, .08, 0},
        {1.1, 0, 0, .16, .4, .14, 0, 0, 0}, {1, 0, 0, .25, 0, 0, 0, 0, 0}, {1.1, .15, 0, .22, .7, 0, 0, 0, 0}};
    // Surface kinds of the second and fourth section of each track (the others are kind 0).
    static final int[][] KINDS = {{7, 6}, {6, 1}, {2, 7}, {5, 2}, {2, 5}, {7, 3}, {3, 4}, {4, 3}, {3, 4}};
    // Finish camera spot (x, z) of each track (RaceCamera.POSITIONS).
    static final int[][] SPOTS = {{-270, -100}, {481, 366}, {-301, -52}, {-572, -63}, {-419, 363}, {-511, 181},
        {632, 345}, {-515, -155}, {215, 291}};
    // Road height of each track, 3 m under its finish camera (RaceCamera.POSITIONS y less SceneModel.yOffsets).
    static final double[] ROAD_Y = {-7.75, -42.5, -24, -27, 12, -38.5, -19.5, -28, 19.5};
    // Race sign cells of right bends, gentle to sharpest (the AI's speed caps: none, 60, 50, 40 m/s); + 1: left.
    static final int[] BEND_CELLS = {0, 4, 12, 15};
    /**
     * Worked example: sound 2 sits at offset 44849 + 30 with id 0x5302.
     */
    static final long SOUND_KEY = 44849L << 32 | 0x5300; // sound i: offset + 15 * i, id + i
    // Sounds by Feedback index (0 music, 1 engine, 4 splash, 13 win, 14/15 skids, 16 finish, 17-20 countdown):
    // MIDI program, note length in ticks (96 a beat), notes.
    static final int[][] SOUNDS = {
        {80, 48, 60, 64, 67, 64, 65, 69, 72, 69, 67, 71, 74, 71, 72, 67, 64, 60}, // music
        {38, 192, 36, 38}, {80, 24, 72, 76}, {80, 24, 76, 72}, {122, 96, 40}, {80, 24, 67}, {80, 24, 69},
        {80, 24, 71}, {80, 24, 72}, {80, 24, 74}, {80, 24, 76}, {80, 24, 77}, {80, 24, 79},
        {56, 48, 72, 76, 79, 84}, {121, 72, 45}, {121, 72, 43}, {56, 48, 67, 72, 76}, {80, 48, 69},
        {80, 48, 69}, {80, 48, 69}, {80, 96, 81}, {80, 24, 60}};

    /**
     * Bit x of g[y + 1] is column x of row y; g[0] is the rightmost inked column + 1, so a blank
     * glyph such as the space has width 0.
     */
    static int[][] glyphs = new int[64][]; // per glyph: width, then one bit row each
    /**
     * The TreeMap keeps offsets ascending, which the pack loop needs to find the room before the
     * next key. A second entry at the same offset replaces the first.
     */
    static final Map<Long, Object[]> entries = new java.util.TreeMap<>(); // offset -> id, type, payload, file
    /**
     * Keeps write order. Entries sharing a file name (all models use "m") write one file, holding
     * the last body put.
     */
    static final Map<String, byte[]> files = new LinkedHashMap<>();

    /**
     * args[0] holds texts_en.txt and texts_fr.txt; args[1] is created if absent.
     */
    public static void main(String[] args) throws IOException {
        Path src = Path.of(args[0]), out = Path.of(args[1]);
        String[] rows = GLYPHS.split("\n");
        for (int c = 0; c < 64; c++) {
            int[] g = glyphs[c] = new int[8];
            for (int y = 0; y < 7; y++) {
                // Each band of 7 rows holds 16 glyphs in 6-char cells (5 columns and a space). For
                // 'A' (c = 33): rows 14..20, chars 6..10.
                String cell = rows[c / 16 * 7 + y].substring(c % 16 * 6, c % 16 * 6 + 5);
                for (int x = 0; x < 5; x++) {
                    if (cell.charAt(x) == '#') { g[y + 1] |= 1 << x; g[0] = Math.max(g[0], x + 1); }
                }
            }
        }
        // Type 11 is a sprite sheet. Font 0 is scale 1, fonts 1 and 2 are scale 2 in white and
        // gold.
        add(FONTS[0], 11, font(1, 0xFFFFFF), "f0");
        add(FONTS[1], 11, font(2, 0xFFFFFF), "f1");
        add(FONTS[2], 11, font(2, 0xFFD040), "f2");
        for (long k : APPEARANCES) add(k, 12, M3G, "m");
        for (long k : NODES) add(k, 5, M3G, "m");
        for (int t = 0; t < 9; t++) add(TRACKS[t], 2, track(t), "t" + t);
        images();
        // Shift before adding so that 15 * i moves the offset while i moves the id. The base-36
        // index gives names "s0".."sl".
        for (int i = 0; i < SOUNDS.length; i++) add(SOUND_KEY + ((15L * i) << 32) + i, 2, midi(SOUNDS[i]), "s" + Integer.toString(i, 36));

        ByteArrayOutputStream pack = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(pack);
        List<Long> offsets = new ArrayList<>(entries.keySet());
        HashSet<Integer> ids = new HashSet<>();
        for (int i = 0; i < offsets.size(); i++) {
            // The last entry gets 15 bytes of room.
            long at = offsets.get(i), next = i + 1 < offsets.size() ? offsets.get(i + 1) : at + 15;
            Object[] e = entries.get(at);
            byte[] body = (byte[]) e[2];
            // Ids must be unique and nonzero, and an entry may not start inside the previous one.
            if (!ids.add((Integer) e[0]) || (Integer) e[0] == 0 || pack.size() > at) throw new IllegalStateException("entry " + at);
            while (pack.size() < at) d.write(0);
            String name = (String) e[3];
            // Inline needs int size + int id + type byte + payload = 9 + length bytes before the
            // next key. With 15 bytes of room, payloads up to 6 bytes fit.
            boolean inline = 9 + body.length <= next - at;
            // A file reference takes 9 + int fileSize + name = 13 + name length bytes.
            if (!inline && 13 + name.length() > next - at) throw new IllegalStateException("name " + name + " at " + at);
            // Size counts only the payload: the body, or fileSize plus the name.
            d.writeInt(inline ? body.length : 4 + name.length());
            d.writeInt((Integer) e[0]);
            d.write(inline ? (Integer) e[1] : (Integer) e[1] | 0x80);
            if (inline) {
                d.write(body);
            } else {
                files.put(name, body);
                d.writeInt(body.length);
                // writeBytes keeps only the low byte of each char, so names must be ASCII.
                d.writeBytes(name);
            }
        }
        Files.createDirectories(out);
        // The pack is added after the loop has filed every spilled body, so it is written along
        // with them.
        files.put("M_3D.spg", pack.toByteArray());
        for (String lang : new String[] {"en", "fr"}) files.put("cUItext_" + lang + ".bin", texts(src.resolve("texts_" + lang + ".txt")));
        for (Map.Entry<String, byte[]> f : files.entrySet()) Files.write(out.resolve(f.getKey()), f.getValue());
    }

    static void add(long key, int type, byte[] payload, String file) {
        // >>> keeps the offset non-negative; the (int) cast keeps the low word as the id.
        entries.put(key >>> 32, new Object[] {(int) key, type, payload, file});
    }

    /** Sprite sheet: int palette bytes, palette (frame count, then u, v, w, h, offX, offY per frame), PNG. */
    static byte[] font(int s, int rgb) throws IOException {
        // 64 ASCII glyphs, 22 EXTRA characters and one blank frame at the end: n = 87.
        int n = 64 + EXTRA.length() + 1, u = 0;
        int[] map = new int[n];
        for (int i = 64; i < n - 1; i++) {
            int c = Normalizer.normalize(EXTRA.substring(i - 64, i - 63), Normalizer.Form.NFD).charAt(0) - 32;
            map[i] = c > 0 && c < 64 ? c : 0;
        }
        // The first pass only sizes the sheet; it also sets map[i] = i for the ASCII glyphs.
        for (int i = 0; i < n; i++) u += advance(map[i] = i < 64 ? i : map[i], s);
        // Width at least 1, since BufferedImage rejects 0. The extra row is the shadow's 1 px
        // offset: 8 px high at scale 1, 13 at scale 2.
        BufferedImage img = new BufferedImage(Math.max(u, 1), top(7, s) + 1, BufferedImage.TYPE_INT_ARGB);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // Palette bytes: a short frame count plus 6 shorts per frame, 2 + 12 * 87 = 1046.
        d.writeInt(2 + 12 * n);
        d.writeShort(n);
        u = 0;
        for (int i = 0; i < n; i++) {
            int w = advance(map[i], s);
            for (int v : new int[] {u, 0, w, top(7, s) + s - 1, 0, 0}) d.writeShort(v); // small: no shadow row below
            glyph(img, map[i], u, 0, s, 0xFF000000 | rgb, true);
            u += w;
        }
        d.write(png(img));
        return b.toByteArray();
    }

    /** Glyph width with its gap; 0 for a blank glyph (the text code then uses half the space width). */
    static int advance(int g, int s) {
        // Inked width plus a one-column gap, times the scale: a 4-column 'A' advances 5 px at
        // scale 1, 10 at scale 2.
        return glyphs[g][0] == 0 ? 0 : (glyphs[g][0] + 1) * s;
    }

    static void glyph(BufferedImage img, int g, int x, int y, int s, int argb, boolean shadow) {
        // Pass 0 draws a black copy 1 px right and down; pass 1 draws the colour over it. Each
        // inked cell fills s columns by its row's height.
        for (int pass = shadow ? 0 : 1; pass < 2; pass++)
            for (int r = 0; r < 7; r++)
                for (int c = 0; c < 5; c++)
                    for (int i = 0; (glyphs[g][r + 1] >> c & 1) != 0 && i < s * (top(r + 1, s) - top(r, s)); i++)
                        img.setRGB(x + c * s + i % s + 1 - pass, y + top(r, s) + i / s + 1 - pass, pass == 0 ? 0xFF000000 : argb);
    }

    /** Top of glyph row r at scale s; at scale 2 rows 2 and 4 are 1 px high (12 px glyphs, a gap in a line of 14). */
    static int top(int r, int s) {
        // Scale 2 row heights are 2, 2, 1, 2, 1, 2, 2 = 12.
        return s == 2 ? new int[] {0, 2, 4, 5, 7, 8, 10, 12}[r] : r * s;
    }

    static void label(BufferedImage img, String text, int cx, int y, int s, int argb) {
        // Starts at -s to drop the gap after the last character. A space counts 3 * s because its
        // glyph has width 0.
        int w = -s;
        for (char ch : text.toCharArray()) w += ch == ' ' ? 3 * s : advance(ch - 32, s);
        int x = cx - w / 2;
        for (char ch : text.toCharArray()) {
            // Only characters 32..95 work; any other indexes past glyphs and throws.
            glyph(img, ch - 32, x, y, s, argb, false);
            x += ch == ' ' ? 3 * s : advance(ch - 32, s);
        }
    }

    static BufferedImage image(int w, int h, int argb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        // A fill of 0 leaves the image transparent.
        for (int i = 0; i < w * h; i++) img.setRGB(i % w, i / w, argb);
        return img;
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    /** Placeholder images (type 1) of the sizes the screens draw or clip: key, width, height, fill (ARGB). */
    static void images() throws IOException {
        // The ARGB values sit in a long array; the (int) cast below brings back the 32-bit colour,
        // e.g. 0xA0600000.
        long[][] plain = {
            {175514188918240L, 10, 10, 0xFFFFD040}, // player row in the results
            {191405198143912L, 32, 32, 0}, // backdrop tile
            {191532178342139L, 176, 16, 0xA0600000}, // locked band
            {191658942775245L, 12, 16, 0xFFC0C0C0}, // padlock
            {191790971815112L, 14, 14, 0xFF303030}, // race number box
            {191854946950651L, 22, 30, 0xFFE0B000}, {191917891489903L, 22, 30, 0xFFC0C0C0},
            {191981989662205L, 22, 30, 0xFFB06020}, // gold, silver, bronze medal
            {192049436880565L, 64, 16, 0}, // credits picture
            {192176330623324L, 120, 60, 0xFF404850}, {192242077681652L, 120, 60, 0xFF404850}, // car portraits
            {192306319375377L, 120, 60, 0xFF404850}, {192371443414013L, 120, 60, 0xFF404850},
            {192435960961136L, 120, 60, 0xFF404850}, {192499478220295L, 120, 60, 0xFF404850},
            {192563877227069L, 120, 60, 0xFF404850}};
        for (long[] p : plain) addImage(p[0], image((int) p[1], (int) p[2], (int) p[3]));
        long[] banners = {190951496940357L, 191017875544842L, 191146213041305L, 191080841182655L, 191209990591982L, 183121121401789L};
        String[] results = {"1ST", "2ND", "3RD", "FINISHED", "TIME TRIAL", "ELIMINATED"}; // OverlayRenderer.RESULT_IMAGE_KEYS by place, then out
        for (int i = 0; i < 6; i++) {
            BufferedImage banner = image(120, 32, 0xC0000000);
            label(banner, results[i], 60, 9, 2, 0xFFFFD040);
            addImage(banners[i], banner);
        }
        BufferedImage img = image(163, 36, 0); // countdown: 3, 2, 1, GO in cells of width 31, 34, 21, 77
        String[] count = {"3", "2", "1", "GO"};
        // Each label is centred in its cell, then x moves on by that cell's width. 31 + 34 + 21 +
        // 77 = 163, the image width.
        for (int i = 0, x = 0; i < 4; x += new int[] {31, 34, 21, 77}[i++]) label(img, count[i], x + new int[] {31, 34, 21, 77}[i] / 2, 4, 4, 0xFFFFD040);
        addImage(176793066567516L, img);
        img = image(160, 40, 0);
        label(img, "RACER 3D", 80, 9, 3, 0xFFFFD040);
        addImage(191275129328658L, img);
        img = image(68, 19, 0); // arrows: left, right, then both dimmed, in cells of 17
        // Cell centres 9, 26, 43, 60.
        for (int i = 0; i < 4; i++) label(img, i % 2 == 0 ? "<" : ">", 17 * i + 9, 2, 2, i < 2 ? 0xFFFFFFFF : 0xFF606060);
        addImage(191338727465186L, img);
        img = image(20, 10, 0); // volume bar: a full cell, then an empty one
        // Two 9x10 cells; column 9 stays transparent as the gap.
        for (int i = 0; i < 90; i++) { img.setRGB(i % 9, i / 9, 0xFFFFD040); img.setRGB(10 + i % 9, i / 9, 0xFF505050); }
        addImage(191595249453060L, img);
        img = image(16, 16, 0);
        label(img, "*", 8, 1, 2, 0xFFFFD040);
        addImage(192112884144485L, img);
        // LAP/REC are centred at 560, the middle of cell 17 (17 * 32 + 16).
        img = image(576, 36, 0); // race signs, 18 cells of 32x36: the last one flags a new lap record
        label(img, "LAP", 560, 8, 1, 0xFFFFD040);
        label(img, "REC", 560, 20, 1, 0xFFFFD040);
        // i / 2 picks the BEND_CELLS entry and the chevron count (1..4); odd i uses the next,
        // left-bend cell. For i = 5: cell 13, "<<<", centre 432.
        for (int i = 0; i < 8; i++) // bend signs: a chevron more each, right (>) then left (<)
            label(img, (i % 2 == 0 ? ">" : "<").repeat(i / 2 + 1), 32 * (BEND_CELLS[i / 2] + i % 2) + 16, 12, 2, 0xFFFFD040);
        addImage(157610468957198L, img);
    }

    static int imageCount;

    static void addImage(long key, BufferedImage img) throws IOException {
        add(key, 1, png(img), "i" + Integer.toString(imageCount++, 36));
    }

    /** Track range: byte 0, float width, 4 unused bytes, int 12 * N, N points (x, y, z), int 0, int table size, table. */
    static byte[] track(int t) throws IOException {
        double[] h = SHAPES[t];
        // 3601 samples of the closed curve; sample m (angle 2 pi) repeats sample 0, closing the
        // loop.
        int m = 3600;
        double[] x = new double[m + 1], z = new double[m + 1], at = new double[m + 1];
        double minX = 0, maxX = 0, minZ = 0, maxZ = 0;
        for (int i = 0; i <= m; i++) {
            double a = 2 * Math.PI * i / m, r = 1;
            // Radius 1 + sum of amp * cos(k a + phase) for k = 2..5, read from h[1], h[2] up to
            // h[7], h[8].
            for (int k = 2; k <= 5; k++) r += h[2 * k - 3] * Math.cos(k * a + h[2 * k - 2]);
            x[i] = h[0] * r * Math.cos(a);
            z[i] = r * Math.sin(a);
            minX = Math.min(minX, x[i]); maxX = Math.max(maxX, x[i]); minZ = Math.min(minZ, z[i]); maxZ = Math.max(maxZ, z[i]);
        }
        // at[i] is the arc length up to sample i; at[m] is the whole loop.
        for (int i = 1; i <= m; i++) at[i] = at[i - 1] + Math.hypot(x[i] - x[i - 1], z[i] - z[i - 1]);
        // at most 1200 m across and 2950 m long: 272 centre points at most 11 m apart (a range that does not fit goes to a file)
        double scale = Math.min(1200 / Math.max(maxX - minX, maxZ - minZ), 2950 / at[m]);
        int n = 272;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.write(0);
        // Road width 18, 20 or 22 m, cycling by track.
        d.writeFloat(18 + 2 * (t % 3));
        d.writeInt(0);
        d.writeInt(12 * n);
        double[] px = new double[n], pz = new double[n];
        double area = 0;
        // n points evenly spaced by arc length, interpolated between samples. Only the sign of
        // area is used, as the loop's winding.
        for (int j = 0, i = 0; j < n; j++) {
            double s = at[m] * j / n;
            while (at[i + 1] < s) i++;
            double f = (s - at[i]) / (at[i + 1] - at[i]);
            px[j] = scale * (x[i] + f * (x[i + 1] - x[i]));
            pz[j] = scale * (z[i] + f * (z[i + 1] - z[i]));
            area += x[i] * z[i + 1] - x[i + 1] * z[i];
        }
        // Move the track so that the finish camera's spot lies 25 m outside it, 125 m after the start line,
        // and turn it about the spot so that its middle lies towards the origin.
        int k = (int) Math.round(125 / (scale * at[m] / n));
        // tl carries the winding sign, so the 25 m offset lands on the outside for either
        // direction.
        double tx = px[k + 1] - px[k - 1], tz = pz[k + 1] - pz[k - 1], tl = Math.hypot(tx, tz) * Math.signum(area);
        double sx = SPOTS[t][0], sz = SPOTS[t][1], cx = 0, cz = 0;
        double dx = sx - px[k] - 25 * tz / tl, dz = sz - pz[k] + 25 * tx / tl;
        // Centroid of the moved points, relative to the spot.
        for (int j = 0; j < n; j++) { cx += (px[j] + dx - sx) / n; cz += (pz[j] + dz - sz) / n; }
        // The rotation turns the centroid's direction onto the direction from the spot towards the
        // origin. Turning about the spot keeps it 25 m from point k.
        double turn = Math.atan2(-sz, -sx) - Math.atan2(cz, cx), cos = Math.cos(turn), sin = Math.sin(turn);
        for (int j = 0; j < n; j++) {
            double rx = px[j] + dx - sx, rz = pz[j] + dz - sz;
            d.writeFloat((float) (sx + rx * cos - rz * sin));
            // The road is flat: every point sits at the track's ROAD_Y.
            d.writeFloat((float) ROAD_Y[t]);
            d.writeFloat((float) (sz + rx * sin + rz * cos));
        }
        d.writeInt(0);
        // Race signs (type 2, a byte; the HUD and the AI drivers read it): sign cell + 1 up to 12 segments before
        // each bend, 0 after it. A bend turns more than 1 deg every 12 m, 15 deg in all; its cell by its direction
        // and tightest radius.
        double len = scale * at[m] / n;
        double[] curve = new double[n];
        for (int j = 0; j < n; j++) {
            // Neighbours wrap around the closed loop.
            int p = (j + n - 1) % n, q = (j + 1) % n;
            double ax = px[j] - px[p], az = pz[j] - pz[p], bx = px[q] - px[j], bz = pz[q] - pz[j];
            curve[j] = Math.atan2(ax * bz - az * bx, ax * bx + az * bz); // > 0: right (x is right facing -z)
        }
        // 1 deg per 12 m scaled to the segment length, e.g. 0.9 deg at 10.8 m.
        double bend = Math.toRadians(1) * len / 12;
        int j0 = 0;
        while (Math.abs(curve[j0]) > bend) j0++;
        List<int[]> bends = new ArrayList<>(); // first segment, segment after it, cell
        // Indices run from j0 + 1 to j0 + n - 1, taken mod n. s ends a run of same-side points
        // over the threshold, and the scan resumes there.
        for (int j = j0 + 1, s; j < j0 + n; j = Math.max(j + 1, s)) {
            double side = Math.signum(curve[j % n]), tight = 0, total = 0;
            for (s = j; s < j0 + n && Math.abs(curve[s % n]) > bend && Math.signum(curve[s % n]) == side; s++) {
                tight = Math.max(tight, Math.abs(curve[s % n]));
                total += curve[s % n];
            }
            // On a straight point tight is 0, so r is infinite and total is 0; no bend is added.
            double r = len / tight;
            // Radius under 150 gives cell 15, under 220 cell 12, under 320 cell 4, else cell 0;
            // left adds 1. A left bend of radius 200 gives cell 13.
            if (Math.abs(total) > Math.toRadians(15)) bends.add(new int[] {j, s, BEND_CELLS[r < 150 ? 3 : r < 220 ? 2 : r < 320 ? 1 : 0] + (side < 0 ? 1 : 0)});
        }
        Map<Integer, Integer> signs = new java.util.TreeMap<>();
        for (int i = 0; i < bends.size(); i++) {
            int[] e = bends.get(i), before = bends.get((i + bends.size() - 1) % bends.size());
            // Cell + 1 keeps 0 free for "no sign". Example: a bend starting at 100 after one
            // ending at 95 gets its sign at 95. A lone bend is its own "before" and gets the full
            // 12.
            signs.put((e[0] - Math.min(12, (e[0] - before[1] + n) % n) + n) % n, e[2] + 1); // not before the last bend ends
            // Clears the sign after the bend unless another bend's sign already starts there.
            signs.putIfAbsent(e[1] % n, 0);
        }
        // Attribute table, a record per segment: int slot, byte count, then per attribute int type and value;
        // surface kinds (type 3, a short) in five sections, race signs.
        Map<Integer, List<byte[]>> table = new java.util.TreeMap<>();
        // For n = 272 the slots are 0, 81, 108, 176 and 190.
        int[] slots = {0, n * 3 / 10, n * 4 / 10, n * 65 / 100, n * 7 / 10}, kinds = {0, KINDS[t][0], 0, KINDS[t][1], 0};
        // Int type 3, then a short kind.
        for (int i = 0; i < 5; i++) table.computeIfAbsent(slots[i], s -> new ArrayList<>()).add(new byte[] {0, 0, 0, 3, 0, (byte) kinds[i]});
        // Int type 2, then a byte.
        for (Map.Entry<Integer, Integer> e : signs.entrySet()) table.computeIfAbsent(e.getKey(), s -> new ArrayList<>()).add(new byte[] {0, 0, 0, 2, (byte) (int) e.getValue()});
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        DataOutputStream w = new DataOutputStream(records);
        // Sorted by slot; a slot holding a surface and a sign gets a count of 2.
        for (Map.Entry<Integer, List<byte[]>> e : table.entrySet()) {
            w.writeInt(e.getKey());
            w.write(e.getValue().size());
            for (byte[] attribute : e.getValue()) w.write(attribute);
        }
        d.writeInt(records.size());
        records.writeTo(d);
        return b.toByteArray();
    }

    /** One-track MIDI file: program, then the notes one after another. */
    static byte[] midi(int[] s) throws IOException {
        ByteArrayOutputStream t = new ByteArrayOutputStream();
        // Delta 0, program change on channel 0.
        t.write(new byte[] {0, (byte) 0xC0, (byte) s[0]});
        for (int i = 2; i < s.length; i++) {
            t.write(new byte[] {0, (byte) 0x90, (byte) s[i], 100});
            // Variable-length delta: a length over 127 takes two bytes, e.g. 192 is 0x81 0x40.
            // This only covers lengths up to 16383.
            if (s[1] > 127) t.write(0x80 | s[1] >> 7);
            t.write(new byte[] {(byte) (s[1] & 127), (byte) 0x80, (byte) s[i], 0});
        }
        t.write(new byte[] {0, (byte) 0xFF, 0x2F, 0});
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeBytes("MThd");
        d.writeInt(6);
        // Format 0, one track, 96 ticks per quarter note.
        d.writeShort(0);
        d.writeShort(1);
        d.writeShort(96);
        d.writeBytes("MTrk");
        d.writeInt(t.size());
        t.writeTo(d);
        return b.toByteArray();
    }

    /** Texts: a line "NNN TEXT" per index; records of short length (with the ending 0) and Latin-1 bytes. */
    static byte[] texts(Path p) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        int n = 0;
        for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
            // Line i must start with index i, counting from 0; the message gives the 1-based line.
            // Lines under 3 chars throw.
            if (Integer.parseInt(line.substring(0, 3)) != n++) throw new IllegalStateException(p + ": line " + n);
            // Upper-cased because the fonts hold only upper-case glyphs. Characters outside
            // Latin-1 become '?'.
            byte[] s = (line.length() > 4 ? line.substring(4) : "").toUpperCase(java.util.Locale.ROOT).getBytes(StandardCharsets.ISO_8859_1);
            d.writeShort(s.length + 1);
            d.write(s);
            d.write(0);
        }
        return b.toByteArray();
    }
}
