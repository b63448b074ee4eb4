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
		
		if ((data[0] & 0x03ff) == data[0]) {
			this.data = data;
			this.frameCount = data[0];
			return;
		}

		this.frameCount = data[0] & 0x03ff;
		this.data = new short[SUBFRAME_HEADER_SIZE + SUBFRAME_SIZE * FRAME_COUNT];

		int b = 1;
		if (data[0] >> 12 == 2) {
			boolean dataNibble = (data[0] >> 11 & 0x0001) == 1;
			for (int subframe = 0; subframe < FRAME_COUNT; subframe++) {
				if (data[b] == -1) {
					b += 1;
					continue;
				}

				int subA = SUBFRAME_HEADER_SIZE + SUBFRAME_SIZE * subframe;
				if (dataNibble && data[b] != -2) {
					this.data[subA] = (short) (data[b] >> 8 & 0x00ff);
					this.data[subA + 1] = (short) (data[b] & 0x00ff);
					this.data[subA + 2] = (short) (data[b + 1] >> 8 & 0x00ff);
					this.data[subA + 3] = (short) (data[b + 1] & 0x00ff);
					this.data[subA + 4] = (short) ((data[b + 2] >> 8 & 0x00ff) - 128);
					this.data[subA + 5] = (short) ((data[b + 2] & 0x00ff) - 128);
					b += 3;
				}
				else {
					this.data[subA] = data[b];
					this.data[subA + 1] = data[b + 1];
					this.data[subA + 2] = data[b + 2];
					this.data[subA + 3] = data[b + 3];
					this.data[subA + 4] = data[b + 4];
					this.data[subA + 5] = data[b + 5];
					b += 6;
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
			case 8192:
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
			case 16384:
				dx = u;
				dy = imgH - v - h;
		}

		int drawX = x - offX;
		int drawY = y - offY;

		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();

		g.clipRect(drawX, drawY, dw, dh);
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		dg.drawImage(image, drawX - dx, drawY - dy, Graphics.TOP | Graphics.LEFT, transform);
		g.setClip(clipX, clipY, clipW, clipH);
	}

	private int getFrameExtent(int frame, int key) {
		int e = 1 + 6 * frame;
		int w = data[e + key];
		if (data[e] == -2) {
			switch (key) {
				case 3:
					int l = -getFrameExtent(data[e + 1], 5);
					int r = l + getFrameExtent(data[e + 1], 3);
					for (int i = 2; i < 6 && data[e + i] != -1; i++) {
						int left = -getFrameExtent(data[e + i], 5);
						int right = left + getFrameExtent(data[e + i], 3);
						if (l == -1 || left < l) {
							l = left;
						}
						if (r < right) {
							r = right;
						}
					}
					w = r - l;
					break;
				default:
					w = getFrameExtent(data[e + 1], key);
			}
		}
		return w;
	}

	/**
	 * Returns the pixel width of a frame.
	 */
	public final int getFrameWidth(int frame) {
		return getFrameExtent(frame, 2);
	}
}
