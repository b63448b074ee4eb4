/*
 * A singleton table of attribute arrays per segment, filled by load from a byte buffer and
 * searched by find. Each record is a four-byte slot index and a one-byte count. Then come count
 * entries, each a four-byte type followed by an attribute body whose length the attribute reports.
 */
package unnamed;

public final class ObjectTable {

	private static ObjectTable instance = null;
	private Attribute[][] slots;

	public static ObjectTable getInstance() {
		if (instance == null) {
			instance = new ObjectTable();
		}
		return instance;
	}

	private ObjectTable() {
	}

	public final Attribute[] get(int i) {
		return slots[i];
	}

	public final void clear() {
		slots = null;
	}

	public final void load(int segmentCount, byte[] data, int pos, int size) {
		slots = new Attribute[segmentCount][];
		if (size == 0) {
			return;
		}
		final int start = pos;
		while (pos - start < size) {
			int slot = ByteUtils.readInt(data, pos);
			pos += 4;
			// The count byte is signed, so a count above 127 becomes negative and the array
			// allocation throws.
			int count = data[pos++];
			slots[slot] = new Attribute[count];
			for (int i = 0; i < count; i++) {
				int type = ByteUtils.readInt(data, pos);
				pos += 4;
				int read = readAttribute(slot, i, type, data, pos);
				pos += read;
			}
		}
	}

	private int readAttribute(int slot, int index, int type, byte[] data, int offset) {
		Attribute attribute;
		switch (type) {
			case 1:
				attribute = new EmptyAttribute(data, offset);
				break;
			case 2:
				attribute = new ByteAttribute(data, offset);
				break;
			case 3:
				attribute = new ShortAttribute(data, offset);
				break;
			case 4:
				attribute = new AnimationAttribute(data, offset);
				break;
			default:
				// An unknown type consumes no body bytes and leaves its entry null.
				return 0;
		}
		slots[slot][index] = attribute;
		return attribute.getLength();
	}

	public final Attribute find(int type, int segment) {
		// Segments below the given one are searched downward, then segments from the last down to
		// just above it. The given segment itself is skipped. With five slots and segment 2, the
		// order is 1, 0, 4, 3.
		for (int i = segment - 1; i >= 0; i--) {
			Attribute[] attrs;
			if ((attrs = get(i)) != null) {
				for (int a = 0; a < attrs.length; a++) {
					Attribute attribute;
					if ((attribute = attrs[a]).getType() == type) {
						return attribute;
					}
				}
			}
		}
		for (int i = slots.length - 1; i > segment; i--) {
			Attribute[] attrs;
			if ((attrs = get(i)) != null) {
				for (int a = 0; a < attrs.length; a++) {
					Attribute attribute;
					if ((attribute = attrs[a]).getType() == type) {
						return attribute;
					}
				}
			}
		}
		return null;
	}
}
