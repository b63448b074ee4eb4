/*
 * Holds a frame table for one image and draws frames with DirectGraphics transforms, clipped to
 * the frame. After load, data[0] holds the frame count, and frame f occupies six shorts from 1 +
 * 6f: u, v, w, h and the two anchor offsets. A first value of -2 marks a composite frame that
 * lists up to five other frame indices, ended by -1, all drawn at the same point.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {

	private Image image;
	private short[] data;
	private int frameCount;

	public final void load(Image image, short[] data) {
		this.image = image;
		
		final int FRAME_COUNT = data[0] & 0x03FF;
		final int SUBFRAME_HEADER_SIZE = 1;
		final int SUBFRAME_SIZE = 6;
		
		// A header with no bits above the low ten is taken as an already expanded table.
		// Otherwise, a header such as 0x2805 gives 5 frames, format 2 from bits 12 up, and bit 11
		// set for byte-packed fields.
		if ((data[0] & 0x03ff) == data[0]) {
			this.data = data;
			this.frameCount = data[0];
			return;
		}

		this.frameCount = data[0] & 0x03ff;
		this.data = new short[SUBFRAME_HEADER_SIZE + SUBFRAME_SIZE * FRAME_COUNT];

		int src = 1;
		if (data[0] >> 12 == 2) {
			boolean byteFields = (data[0] >> 11 & 0x0001) == 1;
			for (int subframe = 0; subframe < FRAME_COUNT; subframe++) {
				// A -1 entry takes one short and leaves that frame zero-filled.
				if (data[src] == -1) {
					src += 1;
					continue;
				}

				int dst = SUBFRAME_HEADER_SIZE + SUBFRAME_SIZE * subframe;
				if (byteFields && data[src] != -2) {
					this.data[dst] = (short) (data[src] >> 8 & 0x00ff);
					this.data[dst + 1] = (short) (data[src] & 0x00ff);
					this.data[dst + 2] = (short) (data[src + 1] >> 8 & 0x00ff);
					this.data[dst + 3] = (short) (data[src + 1] & 0x00ff);
					// Packed offsets are stored plus 128, so a short of 0x8A7E yields offsets 10
					// and -2.
					this.data[dst + 4] = (short) ((data[src + 2] >> 8 & 0x00ff) - 128);
					this.data[dst + 5] = (short) ((data[src + 2] & 0x00ff) - 128);
					src += 3;
				}
				else {
					this.data[dst] = data[src];
					this.data[dst + 1] = data[src + 1];
					this.data[dst + 2] = data[src + 2];
					this.data[dst + 3] = data[src + 3];
					this.data[dst + 4] = data[src + 4];
					this.data[dst + 5] = data[src + 5];
					src += 6;
				}
			}
		}
	}

	private void drawFrame(Graphics g, int x, int y, int frame) {
		drawFrame(g, x, y, frame, 0);
	}

	public final void drawFrame(Graphics g, int x, int y, int frame, int transform) {
		if (image == null) {
			return;
		}
		
		int imgW, imgH;
		int dx, dy, dw, dh;
		// Frames past the end wrap modulo frameCount, and negative frames clamp to 0.
		if (frame >= frameCount) {
			frame = frame % frameCount;
		}
		else if (frame < 0) {
			frame = 0;
		}

		int subframe = 1 + 6 * frame;
		
		if (data[subframe] == -2) {
			for (int i = subframe + 1; i < subframe + 6; i++) {
				if (data[i] == -1) {
					break;
				}
				drawFrame(g, x, y, data[i]);
			}
			return;
		}

		int u = data[subframe++];
		int v = data[subframe++];
		int w = data[subframe++];
		int h = data[subframe++];
		int offX = data[subframe++];
		int offY = data[subframe];

		imgW = image.getWidth();
		imgH = image.getHeight();

		dx = u;
		dy = v;
		dw = w;
		dh = h;
		// Each case moves the frame's rectangle to where it lies in the transformed image,
		// swapping width and height where the transform does.
		switch (transform) {
			case 90:
				dx = v;
				dy = imgW - u - w;
				dw = h;
				dh = w;
				break;
			case 180:
				dx = imgW - u - w;
				dy = imgH - v - h;
				break;
			case 270:
				dx = imgH - v - h;
				dy = u;
				dw = h;
				dh = w;
				break;
			case DirectGraphics.FLIP_HORIZONTAL:
				dx = imgW - u - w;
				dy = v;
				break;
			case 8282:
				dx = imgH - v - h;
				dy = imgW - u - w;
				dw = h;
				dh = w;
				break;
			case 8462:
				dx = v;
				dy = u;
				dw = h;
				dh = w;
				break;
			case DirectGraphics.FLIP_VERTICAL:
				dx = u;
				dy = imgH - v - h;
		}

		int drawX = x - offX;
		int drawY = y - offY;

		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();

		// The clip is narrowed to the frame, and the whole image is drawn shifted so the frame
		// lands there. The caller's clip is then restored.
		g.clipRect(drawX, drawY, dw, dh);
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		dg.drawImage(image, drawX - dx, drawY - dy, Graphics.TOP | Graphics.LEFT, transform);
		g.setClip(clipX, clipY, clipW, clipH);
	}

	private int getFrameExtent(int frame, int field) {
		int base = 1 + 6 * frame;
		int value = data[base + field];
		// For a composite frame, field 3 becomes the union of its parts' spans from -offY to -offY
		// + h. Parts at offY 10, h 20 and offY 5, h 30 cover -10 to 25, giving 35. Other fields
		// come from the first part.
		if (data[base] == -2) {
			switch (field) {
				case 3:
					int l = -getFrameExtent(data[base + 1], 5);
					int r = l + getFrameExtent(data[base + 1], 3);
					for (int i = 2; i < 6 && data[base + i] != -1; i++) {
						int left = -getFrameExtent(data[base + i], 5);
						int right = left + getFrameExtent(data[base + i], 3);
						if (l == -1 || left < l) {
							l = left;
						}
						if (r < right) {
							r = right;
						}
					}
					value = r - l;
					break;
				default:
					value = getFrameExtent(data[base + 1], field);
			}
		}
		return value;
	}

	/**
	 * Returns the pixel width of a frame.
	 */
	public final int getFrameWidth(int frame) {
		return getFrameExtent(frame, 2);
	}
}
