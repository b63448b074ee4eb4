/*
 * Draws zero-terminated byte strings with glyphs from a sprite sheet. Each byte is mapped to a
 * frame index, and the pen advances by that frame's width plus letterSpacing. draw measures a
 * string with width to shift it for center or right alignment. The wrapping methods split text
 * into lines in a scratch buffer and call draw for each line, while lineWidth, maxWidth and
 * lineCount keep the results of the last call. init must run first to supply the sprite sheet.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
   /**
    * Pen advance of the last string drawn by draw, or the width measured by the centering and
    * wrapping methods.
    */
   public int lineWidth;
   public int maxWidth;
   public int lineCount;
   /**
    * Vertical window shared by all instances: drawWrapped draws only lines whose top is at least
    * minY and whose bottom stays below maxY.
    */
   public static int minY;
   public static int maxY;
   private SpriteSheet font;
   private int spaceWidth;
   public int lineHeight;
   private int rotation;
   public int alignment;
   public int letterSpacing = 0;
   /**
    * When set, a glyph frame of zero width advances by half the space width instead; nothing in
    * this class clears it.
    */
   private boolean halfSpaceFallback = true;
   // Extended characters; the glyph for extraChars[i] is stored at index 64 + i.
   public static int[] extraChars = new int[]{192, 193, 194, 196, 200, 201, 204, 205, 209, 211, 214, 217, 218, 219, 220, 161, 176, 186, 191};
   // Scratch buffer for formatting numbers.
   private static byte[] buffer = new byte[21];

   /**
    * Must run before any measuring or drawing, since every glyph width comes from the sheet;
    * rotation keeps only its low four bits.
    */
   public final void init(SpriteSheet newFont, int newSpaceWidth, int newLineHeight, int newRotation) {
      this.font = newFont;
      this.rotation = newRotation & 15;
      this.spaceWidth = newSpaceWidth;
      this.lineHeight = newLineHeight;
      this.lineWidth = 0;
   }

   /**
    * Bytes below 32 and '|' (124) give frame 0, and bytes 32..95 give frames 0..63. Any other byte
    * is looked up in extraChars: for example, 201 is entry 5 and gives frame 69.
    */
   private static int charIndex(byte ch) {
      int unsignedCh;
      if ((unsignedCh = ch & 255) < 32 || unsignedCh == 124) {
         return 0;
      }
      else if (unsignedCh < 96) {
         return unsignedCh - 32;
      }
      else {
         int i;
         for (i = 0; i < extraChars.length; i++) {
            if (unsignedCh == extraChars[i]) {

               break;
            }
         }

         if (i < 0) {
            return 64;
         }
         else {
            return 64 + i;
         }
      }
   }

   public final int width(TextBlock block) {
      return this.width(block.data);
   }

   /**
    * Sums the advance of each byte up to the zero terminator, so text must contain one. With
    * spaceWidth 8 and letterSpacing 1, a zero-width glyph adds 8/2 + 1 = 5.
    */
   public final int width(byte[] text) {
      int total = 0;
      for (int i = 0; text[i] != 0; i++) {
         int index = charIndex(text[i]);
         int w;
         if ((w = this.font.getFrameWidth(index)) == 0 && this.halfSpaceFallback) {
            total += this.spaceWidth / 2 + this.letterSpacing;
         }
         else {
            total += w + this.letterSpacing;
         }
      }
      return total;
   }

   private int charWidth(byte ch) {
      int index = charIndex(ch);
      return (this.font.getFrameWidth(index));
   }

   /**
    * Returns the pen advance: the frame width, or half the space width for a zero-width frame,
    * plus letterSpacing. Without the fallback, every character advances by spaceWidth.
    */
   public final int drawChar(Graphics g, int x, int y, byte ch) {
      int index = charIndex(ch);
      this.font.drawFrame(g, x, y, index, this.rotation);
      if (this.halfSpaceFallback) {
         int w;
         if ((w = this.font.getFrameWidth(index)) == 0) {
            w = this.spaceWidth / 2;
         }
         return w + this.letterSpacing;
      }
      else {
         return this.spaceWidth;
      }
   }

   public final int drawNumber(Graphics g, int x, int y, int value, int width) {
      return this.renderNumber(g, x, y, value, width);
   }

   /**
    * The digits go into the static buffer shared by all instances and are zero-terminated at len,
    * so draw knows where to stop.
    */
   private int renderNumber(Graphics g, int x, int y, int value, int width) {
      int len = ByteUtils.intToBytes(value, buffer, 0, width);
      buffer[len] = 0;
      return this.draw(g, x, y, buffer);
   }

   public final int drawBlock(Graphics g, int x, int y, TextBlock block) {
      return this.draw(g, x, y, block.data);
   }

   /**
    * Draws the string stored at the given index of ResourceLoader.strings.
    */
   public final int drawIndex(Graphics g, int x, int y, int index) {
      return this.draw(g, x, y, ResourceLoader.strings[index].data);
   }

   public final int draw(Graphics g, int x, int y, byte[] str) {
      this.lineWidth = 0;
      int idx = 0;
      int offset = 0;
      // Alignment 1 starts half the measured width left of x, and alignment 2 the full width left;
      // other values draw from x.
      switch (this.alignment) {
         case 1: {
            offset = -(this.width(str) >> 1);
            break;
         }
         case 2: {
            offset = -this.width(str);
         }
         default:
      }
      // Rotation 90 or 180 draws nothing and returns 0. Rotation 270 stacks glyphs downward from
      // y, skipping '|', and returns x - lineHeight. Any other value draws left to right and
      // returns y + lineHeight as the next line's y.
      switch (this.rotation) {
      case 90:
      case 180:
         return 0;
      case 270:
         for(; str[idx] != 0; ++idx) {
            if (str[idx] != 124) {
               y += this.drawChar(g, x + offset, y, str[idx]);
            }
         }

         return x - this.lineHeight;
      default:
         while (true) {
            if (str[idx] == 0) {
               return y + this.lineHeight;
            }

            if (str[idx] == 124) {
               this.lineWidth += 0;      // No-op
            }
            else {
               // lineWidth doubles as the pen offset, so after the loop it holds the string's
               // total advance.
               this.lineWidth += this.drawChar(g, x + this.lineWidth + offset, y, str[idx]);
            }

            idx++;
         }
      }
   }

   /**
    * Centers the string on x; draw resets lineWidth and rebuilds it as it advances.
    */
   public final int drawCentered(Graphics g, int x, int y, byte[] str) {
      this.lineWidth = this.width(str);
      this.draw(g, x - (this.lineWidth >> 1), y, str);
      return y + this.lineHeight;
   }

   public final int drawCenteredIn(Graphics g, int x, int y, byte[] str) {
      this.lineWidth = this.width(str);
      // By precedence the start is (x - lineWidth) >> 1, which centers the string within 0..x:
      // with x 240 and a 60-pixel string, it starts at 90.
      this.draw(g, x - this.lineWidth >> 1, y, str);
      return y + this.lineHeight;
   }

   /**
    * Markers that wrapText drops from drawn lines: '|' forces a break, and '{', '}' and '~' set
    * left, right and center alignment.
    */
   private static boolean isControlChar(byte ch) {
      return ch == 124 || ch == 123 || ch == 125 || ch == 126;
   }

   /**
    * Scans from cursor to the zero terminator of str. Each pass measures one line of at most width
    * pixels and copies it without markers into scratch, which is allocated at 128 bytes when null.
    * It draws that line if it still fits within height; with g null nothing is drawn, but lines
    * are still laid out.
    */
   public final int wrapText(Graphics g, int x, int y, int width, int height, byte[] str, byte[] scratch, int cursor) {
      boolean isAlignCode;
      int lineEnd = cursor;
      int lineStart = cursor;
      int scan = cursor;
      int lineY = y;
      this.lineCount = 0;
      this.maxWidth = 0;
      if (scratch == null) {
         scratch = new byte[128];
      }

      // lineEnd ends at the index of the terminator.
      while (str[scan++] != 0) {
         ++lineEnd;
      }

      while (lineStart < lineEnd) {
         int breakLength = 0;
         int lineWidth = 0;
         int pos = lineStart;
         // Measure until the line is full, a '|' break is found or the text ends;
         // drawX keeps the length up to the last break point.
         while (lineWidth < width) {
            if (pos >= lineEnd) {
               breakLength = pos - lineStart;
               break;
            }

            byte ch = str[pos];
            isAlignCode = false;
            // Alignment markers take no width and change alignment at once, so the last marker
            // measured before drawing decides where this line is placed.
            if (ch == 123) {
               this.alignment = 0;
               isAlignCode = true;
            }
            else if (ch == 125) {
               this.alignment = 2;
               isAlignCode = true;
            }
            else if (ch == 126) {
               this.alignment = 1;
               isAlignCode = true;
            }
            else {
               if (ch == 124) {
                  breakLength = pos - lineStart;
                  break;
               }

               // A space records a candidate break, but measuring goes on until the line is full.
               if (ch == 32) {
                  breakLength = pos - lineStart;
               }
            }

            if (!isAlignCode) {
               int w;
               if ((w = this.charWidth(ch)) == 0 && this.halfSpaceFallback) {
                  lineWidth += this.spaceWidth / 2 + this.letterSpacing;
               }
               else {
                  lineWidth += w + this.letterSpacing;
               }
            }

            pos++;
         }

         // Copies the measured part, then steps over one space or marker at the break so the next
         // line does not start with it.
         int i = 0;
         for (int k = lineStart; k < lineStart + breakLength; k++) {
            if (k < lineEnd && !isControlChar(str[k])) {
               scratch[i++] = str[k];
            }
         }
         scratch[i] = 0;

         lineStart += breakLength;
         if (lineStart < lineEnd && (str[lineStart] == 32 || isControlChar(str[lineStart]))) {
            ++lineStart;
         }

         // lineX is the left edge, the middle or the right edge of the box, and draw shifts the
         // text from there by the same alignment.
         if (lineY + this.lineHeight < y + height) {
            int lineX;
            if (this.alignment == 0) {
               lineX = x;
            }
            else if (this.alignment == 1) {
               lineX = x + (width >> 1);
            }
            else {
               lineX = x + width;
            }

            if (g != null) {
               this.draw(g, lineX, lineY, scratch);
            }
            lineY += this.lineHeight;
         }
         else {
            // Out of room: returns the advanced start minus the undrawn line's length and one
            // more.
            return lineStart - breakLength - 1;
         }
      }

      // All text placed: returns the index of the terminator.
      return lineStart;
   }

   /**
    * Breaks text by character count rather than pixel width: each line holds at most width /
    * spaceWidth bytes and ends at the last space in that window. Lines are spaced lineHeight + 1
    * apart and are counted even when they fall outside the minY..maxY window.
    */
   public final int drawWrapped(Graphics g, int x, int y, byte[] text, byte[] scratch, int width, boolean leftAligned) {
      int pos = 0;
      int lineY = y;
      this.lineCount = 0;
      this.maxWidth = 0;
      int charsPerLine = width / this.spaceWidth;
      int k = 0;
      int len = 0;
      while (text[k++] != 0) {
         len++;
      }

      // Short text is drawn as one line at y, but only if that line lies within the window.
      if (len <= charsPerLine) {
         if (y >= minY && y + this.lineHeight < maxY) {
            if (leftAligned) {
               this.draw(g, x, y, text);
            }
            else {
               this.drawCenteredIn(g, x, y, text);
            }
            this.lineWidth = this.width(text);
            this.maxWidth = this.lineWidth;
            this.lineCount = 1;
         }
      }
      else {
         while (pos < len) {
            int breakEnd = pos + charsPerLine;
            int m = pos;
            // Positions past the end count as spaces. With width 80 and spaceWidth 8 (10 per
            // line), "HELLO BIG WORLD" breaks at the space at index 9, giving "HELLO BIG"; "WORLD"
            // then follows with breakEnd 19.
            while (m < pos + charsPerLine) {
               byte c;
               if (m >= len) {
                  c = 32;
               }
               else {
                  c = text[m];
               }
               if (c == 32) {
                  breakEnd = m;
               }
               m++;
            }

            int bufLen = 0;
            int q = pos;
            while (q < breakEnd) {
               if (q < len) {
                  scratch[bufLen++] = text[q];
               }
               q++;
            }
            scratch[bufLen] = 0;

            pos = breakEnd;
            // Skips the space at the break so the next line starts on a word.
            if (breakEnd < len && text[breakEnd] == 32) {
               pos++;
            }

            lineY = y + (this.lineHeight + 1) * this.lineCount;
            if (lineY >= minY) {
               if (lineY + this.lineHeight < maxY) {
                  if (leftAligned) {
                     this.draw(g, x, lineY, scratch);
                  }
                  else {
                     this.drawCenteredIn(g, x, lineY, scratch);
                  }
                  this.lineWidth = this.width(scratch);
                  if (this.lineWidth > this.maxWidth) {
                     this.maxWidth = this.lineWidth;
                  }
               }
            }
            this.lineCount++;
         }
      }
      // Returns the y below the last laid-out line; in the single-line case that is y + lineHeight
      // whether or not the line was drawn.
      return lineY + this.lineHeight;
   }
}
