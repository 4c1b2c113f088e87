/*
 * Stores ints in an array that doubles when full; size counts them and get reads by index.
 */
package unnamed;

/**
 * A growing list of ints.
 */
public final class IntList {
    public int size;
    private int[] values;

    public IntList(int capacity) {
        this.values = new int[capacity];
    }

    public final void add(int value) {
        // Capacity 4, for example, grows to 8 on the fifth add.
        if (this.size == this.values.length) {
            int[] grown = new int[this.size * 2];
            System.arraycopy(this.values, 0, grown, 0, this.size);
            this.values = grown;
        }
        this.values[this.size++] = value;
    }

    public final int get(int index) {
        return this.values[index];
    }
}
