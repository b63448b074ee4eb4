/*
 * Static helpers for the rest of the program: big-endian decoding of 16-bit, 32-bit and float
 * values from byte arrays, bit scanning, and building a flat textured quad sprite. Other helpers
 * compute a scale that fits a point set into a 16-bit coordinate range, sort a long range in
 * place, and write a number as zero-padded ASCII digits. No state is kept between calls apart from
 * constant arrays shared by every sprite created here.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;

public final class ByteUtils {
	static {
		byte[] pattern = { 1, 0, 1, 1, 0, 0, 0, 1 };
	}

	/**
	 * Big-endian: bytes 0x01,0x02 give 258; the cast to short makes results of 0x8000 and above
	 * negative.
	 */
	public static final short readLength(byte[] data, int offset) {
		return (short) ((data[offset + 1] & 0xFF)
			+ ((data[offset] & 0xFF) << 8));
	}

	public static final short readShort(byte[] data, int offset) {
		return (short) ((data[offset + 1] & 0xFF)
			+ ((data[offset] & 0xFF) << 8));
	}

	/**
	 * The masked bytes fill separate bit ranges, so adding them equals OR-ing them; bytes 0,0,1,0
	 * give 256.
	 */
	public static final int readInt(byte[] data, int offset) {
		return (data[offset + 3] & 0xFF)
			+ ((data[offset + 2] & 0xFF) << 8)
			+ ((data[offset + 1] & 0xFF) << 16)
			+ ((data[offset] & 0xFF) << 24);
	}

	public static final boolean isEnabled(int value, int bit) {
		// Java uses only the low five bits of a shift count, so bit 33 tests bit 1.
		if ((value & 1 << bit) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Scans up from bit 0; 12 gives 2. A value of 0 also returns 0, the same as for an odd value.
	 */
	public static final int lowestSetBit(int value) {
		for (int i = 0; i < 32; i++) {
			if ((value >> i & 0x1) != 0) {
				return i;
			}
		}
		return 0;
	}

	public static final int highestSetBit(int value) {
		for (int i = 0; i < 32; i++) {
			// Shifts left until the top bit is set; 12 first sets it at i=28, giving 3. Zero
			// returns 0.
			if ((value << i & 0x80000000) != 0) {
				return 31 - i;
			}
		}
		return 0;
	}

	public static final int readFloatBits(byte[] data, int offset) {
		return (data[offset + 3] & 0xFF)
			+ ((data[offset + 2] & 0xFF) << 8)
			+ ((data[offset + 1] & 0xFF) << 16)
			+ ((data[offset] & 0xFF) << 24);
	}

	public static final short readShortSigned(byte[] data,
			int offset) {
		// The high byte stays sign-extended, so 0xFF,0x80 gives -128, the same result readShort
		// returns.
		int high = data[offset] << 8;
		int low = data[offset + 1];
		return (short) (high | low & 0xFF);
	}

	public static final Image2D decodeImage(long imageId,
			int format) {
		Image image;
		// Returns null when no image is found for the id.
		if ((image = GameCore.resources
				.getImage(imageId)) != null) {
			return new Image2D(format, image);
		}
		return null;
	}

	/**
	 * Stores the half extents of the points' bounding box in halfSizes and
	 * returns 16383 divided by the largest absolute coordinate.
	 */
	public static final float computePositionScale(Vector3[] points,
			int count, float[] halfSizes) {
		// With count 0 the bounds stay at ±1000, so every half size is -1000 and the result is
		// -16.383.
		float minX = 1000.0F;
		float minY = 1000.0F;
		float minZ = 1000.0F;
		float maxX = -1000.0F;
		float maxY = -1000.0F;
		float maxZ = -1000.0F;
		int i = 0;
		for (i = 0; i < count; i++) {
			if (points[i].x < minX) {
				minX = points[i].x;
			}
			if (points[i].x > maxX) {
				maxX = points[i].x;
			}
			if (points[i].y < minY) {
				minY = points[i].y;
			}
			if (points[i].y > maxY) {
				maxY = points[i].y;
			}
			if (points[i].z < minZ) {
				minZ = points[i].z;
			}
			if (points[i].z > maxZ) {
				maxZ = points[i].z;
			}
		}
		float halfX = (maxX - minX) / 2.0F;
		float halfY = (maxY - minY) / 2.0F;
		float halfZ = (maxZ - minZ) / 2.0F;
		halfSizes[0] = halfX;
		halfSizes[1] = halfY;
		halfSizes[2] = halfZ;
		float extentX = 0.0F;
		// Largest absolute value per axis: x in [-2,4] gives 4, so if that is the largest, 16383/4
		// = 4095.75.
		extentX = -minX > maxX ? -minX : maxX;
		float extentY = -minY > maxY ? -minY : maxY;
		float extentZ = -minZ > maxZ ? -minZ : maxZ;
		float extent = extentX;
		if (extentY > extent) {
			extent = extentY;
		}
		if (extentZ > extent) {
			extent = extentZ;
		}
		return 16383.0F / extent;
	}

	/**
	 * Four x,y,z corners at (±1,0,±1), read by setPositions as four vertices.
	 */
	private static final short[] OFFSETS = { -1, 0, -1, -1, 0, 1, 1, 0, -1, 1,
			0, 1 };
	/**
	 * One strip over all four vertices, giving two triangles.
	 */
	public static final int[] QUAD_STRIP_INDICES = { 0, 1, 2, 3 };
	public static final int[] QUAD_STRIP_LENGTHS = { QUAD_STRIP_INDICES.length };

	public static final Sprite createSprite(float width,
			float length, byte u0, byte v0,
			byte u1, byte v1) {
		Sprite localSprite = createBaseSprite(width,
				length);
		byte[] coords = new byte[8];
		// Texture pairs follow the corner order of OFFSETS: (u1,v1), (u1,v0), (u0,v1), (u0,v0).
		coords[0] = u1;
		coords[1] = v1;
		coords[2] = u1;
		coords[3] = v0;
		coords[4] = u0;
		coords[5] = v1;
		coords[6] = u0;
		coords[7] = v0;
		localSprite.setByteCoords(coords, 0, 4);
		return localSprite;
	}

	private static Sprite createBaseSprite(float width,
			float length) {
		Sprite localSprite;
		(localSprite = new Sprite(4, true, null, 1.0F, false, null,
				0.007874016F)).setStrips(QUAD_STRIP_INDICES, QUAD_STRIP_LENGTHS);
		localSprite.setPositions(OFFSETS, 0, 4);
		localSprite.setHalfExtents(width / 2.0F, 1.0F, length / 2.0F);
		return localSprite;
	}

	/**
	 * Sorts values[low..high] in ascending order (quicksort).
	 */
	public static final void sortRange(long[] values, int low,
			int high) {
		int left = low;
		int right = high;
		// The pivot value is read once from the middle slot; values are swapped across it, and
		// recursion runs only on subranges still holding two or more elements.
		long pivot = values[(left + right) / 2];
		int rightBound = high + 1;
		int leftBound = low - 1;
		while (leftBound + 1 < rightBound) {
			long leftValue = values[left];
			for (; left < rightBound && leftValue < pivot; left++, leftValue = values[left]) {
				leftBound = left;
			}
			long rightValue;
			while (true) {
				rightValue = values[right];
				if (leftBound > right || rightValue <= pivot) {
					break;
				}
				rightBound = right;
				right--;
			}
			if (left == right) {
				leftBound = left;
			} else if (left < right && leftValue >= rightValue) {
				long swap = leftValue;
				values[left] = rightValue;
				values[right] = swap;
				rightBound = right;
				leftBound = left;
				left++;
				right--;
			}
		}
		if (low < leftBound) {
			sortRange(values, low, leftBound);
		}
		if (rightBound < high) {
			sortRange(values, rightBound, high);
		}
	}

	/**
	 * Writes value as decimal digits, most significant first, zero-padded to
	 * length bytes. Returns the index after the last written byte.
	 */
	public static final int intToBytes(long value, byte[] buffer,
			int offset, int length) {
		int end = offset + length;
		int pos = offset;
		// The do-while writes at least one digit, so 0 becomes "0". Digits are written least
		// significant first, padded, then reversed: 42 with length 5 gives "24000" and then
		// "00042", returning offset+5. Values with more digits than length write past
		// offset+length.
		do {
			long digit = value % 10L;
			buffer[pos++] = (byte) (48L + digit);
			value /= 10L;
		} while (value > 0L);
		for (; pos < end; pos++) {
			buffer[pos] = 48;
		}
		int written = pos;
		pos--;
		int start = offset;
		for (; pos > start; pos--, start++) {
			byte swap = buffer[pos];
			buffer[pos] = buffer[start];
			buffer[start] = swap;
		}
		return written;
	}

	public static final float readFloat(ByteRange range, int offset) {
		// The offset indexes range.data directly.
		return readFloat(range.data, offset);
	}

	public static final float readFloat(byte[] data,
			int offset) {
		// Reads the four bytes big-endian as IEEE 754 bits.
		return Float.intBitsToFloat(readFloatBits(data, offset));
	}
}
