package unnamed;

// Attribute subtype holding a 16-bit short value; tag 3, length 2.
public final class ShortAttribute extends Attribute {

    public short value; // the short value read from the stream

    // Reads a short from data at the given offset.
    public ShortAttribute(byte[] data, int offset) {
        value = ByteUtils.readShortSigned(data, offset);
    }

    public final int getType() {
        return 3;
    }

    public final int getLength() {
        return 2;
    }
}
