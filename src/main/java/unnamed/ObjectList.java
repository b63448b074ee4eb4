package unnamed;

/*
 * A growable array-backed list with direct index access.
 */
public final class ObjectList {

    private Object[] elements; // backing array
    private int growth; // number of slots added when array is full
    /**
     * Writing size directly bypasses the slot nulling done by removeAt, remove and clear.
     */
    public int size; // current number of elements

    // Creates a list with default capacity (32) and growth increment (32).
    public ObjectList() {
        this(32, 32);
    }

    // Creates a list with initial capacity and growth increment.
    public ObjectList(int capacity, int growthSize) {
        elements = new Object[capacity];
        growth = growthSize;
    }

    // Returns element at the given index.
    public final Object get(int index) {
        // There is no check against size, so an index from size up to capacity reads the array
        // slot instead of throwing.
        return elements[index];
    }

    // Removes element at index, shifting subsequent elements left. Returns the removed element.
    public final Object removeAt(int index) {
        // index must be in 0..size-1.
        Object o = elements[index];
        for (int i = index + 1; i < size; i++) {
            elements[i - 1] = elements[i];
        }
        size--;
        // Nulling the vacated last slot drops the list's reference to the moved element.
        elements[size] = null;
        return o;
    }

    // Removes the first element equal to target, shifting subsequent elements left.
    // Returns true if element was found and removed.
    public final boolean remove(Object target) {
        int idx = -1;
        for (int i = 0; i < size; i++) {
            // equals is called on the stored element, so a null entry before the match throws
            // NullPointerException.
            if (elements[i].equals(target)) {
                idx = i;
                break;
            }
        }
        if (idx == -1) {
            return false;
        }
        for (int i = idx + 1; i < size; i++) {
            elements[i - 1] = elements[i];
        }
        size--;
        elements[size] = null;
        return true;
    }

    // Resets the list to empty. Nulls out all element references so GC can collect them.
    public final void clear() {
        for (int i = 0; i < size; i++) elements[i] = null;
        size = 0;
    }

    // Appends o, growing the array if needed.
    public final void add(Object o) {
        if (size >= elements.length) {
            grow();
        }
        elements[size] = o;
        ++size;
    }

    // Grows the backing array by `growth` slots, or by one slot if `growth` is zero.
    private void grow() {
        int oldCapacity;
        int newCapacity;
        // Growth 0 would keep the same length and leave no room, so one slot is added instead.
        // With the default of 32, capacity goes 32 -> 64 -> 96.
        if ((newCapacity = (oldCapacity = elements.length) + growth) == oldCapacity) {
            newCapacity += 1;
        }
        Object[] newArray = new Object[newCapacity];
        System.arraycopy(elements, 0, newArray, 0, size);
        elements = newArray;
    }
}
