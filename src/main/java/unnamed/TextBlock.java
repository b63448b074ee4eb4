package unnamed;

/*
 * A text held as bytes ending in 0, with '#'-style placeholders filled in place.
 */
public final class TextBlock {

    public byte[] data; // the text, ending in 0

    // Copies a text up to its terminating 0.
    public TextBlock(byte[] text) {
        // Stops at the first 0 or at the end of the array.
        this(text, 0, text.length);
    }

    public TextBlock(String text) {
        // The string is encoded with the platform's default charset.
        this(text.getBytes());
    }

    // Copies len bytes from off, stopping at a 0; the copy always ends in 0.
    public TextBlock(byte[] text, int off, int len) {
        int n = 0;
        while (n < len && text[off + n] != 0) {
            n++;
        }
        // The extra byte stays 0 from allocation. For "ab\0cd", data becomes a, b, 0.
        data = new byte[n + 1];
        System.arraycopy(text, off, data, 0, n);
    }

    // Replaces the first marker by insert (up to a 0 in insert); no marker, no change.
    public final void replace(byte[] insert, byte[] marker) {
        int pos = indexOf(marker, 0);
        if (pos < 0) {
            return;
        }
        int n = 0;
        while (n < insert.length && insert[n] != 0) {
            n++;
        }
        // The length keeps the terminator. For "a#b\0" with marker "#" and insert "xy", the result
        // is "axyb\0", 5 bytes.
        byte[] result = new byte[data.length - marker.length + n];
        System.arraycopy(data, 0, result, 0, pos);
        System.arraycopy(insert, 0, result, pos, n);
        System.arraycopy(data, pos + marker.length, result, pos + n, data.length - pos - marker.length);
        data = result;
    }

    // Index of the first occurrence of pattern at or after from, or -1.
    public final int indexOf(byte[] pattern, int from) {
        // The scan ends at the terminator. An empty pattern matches at from at once.
        for (int i = from; data[i] != 0; i++) {
            int k = 0;
            while (k < pattern.length && data[i + k] == pattern[k]) {
                k++;
            }
            if (k == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    // Removes the bytes from start up to (not including) end.
    public final void delete(int start, int end) {
        // end is exclusive. The terminator survives as long as end is below data.length.
        byte[] result = new byte[data.length - (end - start)];
        System.arraycopy(data, 0, result, 0, start);
        System.arraycopy(data, end, result, start, data.length - end);
        data = result;
    }
}
