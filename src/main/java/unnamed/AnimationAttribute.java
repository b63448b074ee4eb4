package unnamed;

/**
 * An attribute holding a 16-bit type identifier and an 8-bit flags value.
 */
public final class AnimationAttribute extends Attribute {
	// Packet type identifier (16-bit signed integer)
	public short nodeId;

	// Packet flags (8-bit)
	public byte flags;

	/**
	 * Constructs a new AnimationAttribute from byte data.
	 * 
	 * @param data   The byte array containing the packet data
	 * @param offset The offset within the data array where the header begins
	 */
	public AnimationAttribute(byte[] data, int offset) {
		// Read the packet type from the first 2 bytes (big-endian)
		nodeId = ByteUtils.readShortSigned(data, offset);

		// Read the flags byte from the third byte
		flags = data[offset + 2];
	}

	/**
	 * Returns the type identifier for this attribute.
	 * 
	 * @return The attribute type ID (4)
	 */
	public final int getType() {
		// Type 4; getLength below must match the 3 bytes the constructor reads, which need offset
		// + 3 <= data.length.
		return 4;
	}

	/**
	 * Returns the size of this attribute in bytes.
	 * 
	 * @return The size of this attribute (3 bytes: 2 for type, 1 for flags)
	 */
	public final int getLength() {
		// A 2-byte signed short and one flags byte.
		return 3;
	}
}
