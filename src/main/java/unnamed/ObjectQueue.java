package unnamed;

/**
 * A first-in first-out list of objects that grows past its first capacity.
 */
public final class ObjectQueue {
    public int size;
    private Object[] items;

    public ObjectQueue(int capacity) {
        this.items = new Object[capacity];
    }

    public final void add(Object item) {
        if (this.size == this.items.length) {
            Object[] grown = new Object[this.size * 2];
            System.arraycopy(this.items, 0, grown, 0, this.size);
            this.items = grown;
        }
        this.items[this.size++] = item;
    }

    public final Object get(int index) {
        return this.items[index];
    }

    /**
     * Removes and returns the first object, or null when the queue is empty.
     */
    public final Object poll() {
        if (this.size == 0) return null;
        Object first = this.items[0];
        System.arraycopy(this.items, 1, this.items, 0, --this.size);
        this.items[this.size] = null;
        return first;
    }

    public final void clear() {
        while (this.size > 0) this.items[--this.size] = null;
    }
}
