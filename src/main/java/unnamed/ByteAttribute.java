package unnamed;

// Attribute subtype holding an 8-bit value; type 2, length 1.
public final class ByteAttribute extends Attribute {

    public byte value;

    public ByteAttribute(byte[] data, int offset) {
        // Reads exactly one byte, so offset must be within data.
        value = data[offset];
    }

    public final int getType() {
        return 2;
    }

    public final int getLength() {
        return 1;
    }
}
