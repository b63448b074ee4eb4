package unnamed;

import javax.microedition.lcdui.Graphics;

/*
 * Menu engine over a screen table (GameScreen.screens). Row r of a screen:
 * r[0] id, r[1] 1 page / 5 popup, r[2] title text, r[3]/r[4] left soft label/action,
 * r[5]/r[6] right soft label/action, r[7] content layout, r[8] item count, r[9] item layout,
 * r[10] axis (1 up/down, 2 left/right), then per item r[11+3i] text, r[12+3i] action, r[13+3i] value.
 * An action < 0 goes to handleAction, > 0 shows that screen, 0 does nothing.
 */
public abstract class MenuBase
{
    public static final int FONT_MAIN = 0;
    public static final int FONT_LARGE = 1;

    // Indexes into yOffsets
    public static final int Y_TOP = 0;
    public static final int Y_BOTTOM = 1;
    public static final int Y_GAP = 2;

    public static BitmapFont[] fonts;
    public static int fontIndex;
    public static int width;
    public static int height;
    public static int centerX;
    public static int centerY;
    public static int[] yOffsets;
    public static int[] colors;

    // Scratch lines for wrapped text
    public static byte[] wrapScratch;
    public static byte[] lineBuffer;
    public static int textAreaWidth;

    // Selection remembered per screen
    public static int[] savedSelections;

    // Text screens: scroll position and whether more text lies above / below
    public static int scrollOffset;
    public static boolean canScrollUp;
    public static boolean canScrollDown;

    // Result image of the finished race
    public static int resultIndex;

    private static int[] fontStack = new int[8];
    private static int fontDepth;

    public int[][] screenTable;
    public int screenIndex;
    public int selectedIndex;
    public int cursor;
    private int previousIndex;

    public abstract void handleAction(int action);

    public abstract void paintScreen(Graphics g, int layout);

    public abstract void drawMenuItems(Graphics g, int[] row);

    public abstract void drawSoftKeys(Graphics g);

    public abstract void drawBackdrop(Graphics g);

    public void init(GameCore core, int n, int[][] table, int colourCount)
    {
        screenTable = table;
        savedSelections = new int[n];
        colors = new int[colourCount];
        width = core.getWidth();
        height = core.getHeight();
        centerX = width >> 1;
        centerY = height >> 1;
        wrapScratch = new byte[256];
        lineBuffer = new byte[2048];
        // The text area leaves an 8 px margin on each side.
        textAreaWidth = width - 16;
    }

    // Moves the selection, scrolls text screens and runs the actions of the keys pressed
    public void update()
    {
        int[] r = screenTable[screenIndex];
        int key = GameCore.lastKey;
        // A screen with no items is a text screen. Held keys scroll it 4 px per update, and down
        // lowers the offset.
        if (r[8] == 0)
        {
            if ((GameCore.heldKeys & 2) != 0 && canScrollDown)
                scrollOffset -= 4;
            else if ((GameCore.heldKeys & 1) != 0 && canScrollUp)
                scrollOffset += 4;
        }
        else if ((key & (r[10] == 1 ? 1 : 4)) != 0 && selectedIndex > 0)
        {
            selectedIndex--;
        }
        else if ((key & (r[10] == 1 ? 2 : 8)) != 0 && selectedIndex < r[8] - 1)
        {
            selectedIndex++;
        }
        // Either of these key bits runs the selected item's action, or the left soft action when
        // the screen has no items.
        if ((key & 0x110) != 0)
        {
            // The press is cleared before goTo so it is not handled a second time once another
            // screen is showing.
            GameCore.lastKey = 0;
            goTo(r[8] > 0 ? r[12 + 3 * selectedIndex] : r[4]);
        }
        else if ((key & 0x200) != 0)
        {
            GameCore.lastKey = 0;
            goTo(r[6]);
        }
    }

    public final int screenId()
    {
        return screenTable[screenIndex][0];
    }

    public final void showScreen(int id)
    {
        // If the id is not in the table, nothing changes.
        for (int i = 0; i < screenTable.length; i++)
        {
            if (screenTable[i][0] == id)
            {
                // The page index is remembered only when a page opens a popup. A popup opened from
                // another popup still returns to the page underneath.
                if (screenTable[i][1] == 5 && screenTable[screenIndex][1] != 5)
                    previousIndex = screenIndex;
                savedSelections[screenIndex] = selectedIndex;
                screenIndex = i;
                // Popups always open at their first item, while pages return to the selection
                // saved when they were left.
                selectedIndex = screenTable[i][1] == 5 ? 0 : savedSelections[i];
                scrollOffset = 0;
                canScrollUp = false;
                canScrollDown = false;
                GameCore.needsRedraw = true;
                return;
            }
        }
    }

    public final void goTo(int id)
    {
        if (id < 0)
            handleAction(id);
        else if (id > 0)
            showScreen(id);
    }

    // A popup goes back to the page under it; a page starts over at its first item
    public final void resetScreen()
    {
        if (screenTable[screenIndex][1] == 5)
        {
            showScreen(screenTable[previousIndex][0]);
            return;
        }
        selectedIndex = 0;
        scrollOffset = 0;
    }

    public final int selectedItemField(int k)
    {
        // k selects the item field: 0 is the text, 1 the action, 2 the value.
        return screenTable[screenIndex][11 + 3 * selectedIndex + k];
    }

    public final void paint(Graphics g)
    {
        int[] r = screenTable[screenIndex];
        g.setClip(0, 0, width, height);
        drawBackdrop(g);
        if (r[1] == 5)
        {
            int top = yOffsets[Y_TOP];
            g.setColor(colors[9]);
            // The popup box spans from Y_TOP to Y_BOTTOM with an 8 px margin on each side. Its
            // outline ends one pixel beyond the fill.
            g.fillRect(leftMargin(), top, width - (leftMargin() << 1), yOffsets[Y_BOTTOM] - top);
            g.setColor(colors[8]);
            g.drawRect(leftMargin(), top, width - (leftMargin() << 1), yOffsets[Y_BOTTOM] - top);
        }
        paintScreen(g, r[7]);
        drawMenuItems(g, r);
        drawSoftKeys(g);
    }

    public final void useFont(int index)
    {
        fontIndex = index;
    }

    public final void pushFont()
    {
        // The stack holds at most 8 fonts, so every push must be matched by a pop.
        fontStack[fontDepth++] = fontIndex;
    }

    public final void popFont()
    {
        fontIndex = fontStack[--fontDepth];
    }

    public final int leftMargin()
    {
        return 8;
    }

    public final int lineOffset()
    {
        return 4;
    }

    // Top of the soft key labels
    public int getContentBottom()
    {
        return getContentBottomY();
    }

    public final int getContentBottomY()
    {
        // With a height of 208, this gives 208 - 4 - 14 = 190.
        return height - lineOffset() - 14;
    }

    public final int leftSoftKeyX(int text)
    {
        return leftMargin();
    }

    public final int rightSoftKeyX(int text)
    {
        return width - leftMargin() - fonts[fontIndex].width(ResourceLoader.strings[text]);
    }

    // x of a soft key label in the system font
    public final int leftLabelX(Graphics g, String label)
    {
        return leftMargin();
    }

    public final int rightLabelX(Graphics g, String label)
    {
        return width - leftMargin() - g.getFont().stringWidth(label);
    }

    // One line centred on the screen in the current font
    public final void drawTextLine(Graphics g, TextBlock text, int y)
    {
        fonts[fontIndex].drawCentered(g, centerX, y, text.data);
    }

    public final void drawNumber(Graphics g, int value, int x, int y, int font)
    {
        fonts[font].drawNumber(g, x, y, value, 1);
    }

    // A time in ms as m:ss.cc
    public static void drawTime(Graphics g, long ms, int x, int y, int font)
    {
        // For example, 83456 ms gives 1:23.45. Minutes are neither padded nor wrapped.
        int cs = (int) (ms / 10 % 100);
        int s = (int) (ms / 1000 % 60);
        fonts[font].draw(g, x, y, new TextBlock(ms / 60000 + ":" + (s < 10 ? "0" : "") + s + "." + (cs < 10 ? "0" : "") + cs).data);
    }
}
