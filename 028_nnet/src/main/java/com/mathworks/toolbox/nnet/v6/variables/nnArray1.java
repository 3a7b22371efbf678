package com.mathworks.toolbox.nnet.v6.variables;

/**
 * Resizable array whose length is an observable variable. Storage is reallocated whenever that
 * variable changes.
 */
final public class nnArray1<ElementType> {
    /**
     * The number of elements in the array.
     */
    private final nnVariable<Integer> length = new nnVariable<Integer>(0);

    /**
     * Caches for dimensional values for fast element manipulation.
     */
    private int cacheLength = 0;

    /**
     * The internal array of elements.
     */
    private ElementType[] elements;

    /**
     * The watcher for changes in the dimensions.
     */
    final private nnChangeWatcher dimensionWatcher = new nnChangeWatcher() {
        public void changed() {
            updateDimensions();
        }
    };

    /**
     * Class constructor.
     */
    public nnArray1() {
        this(0);
    }

    /**
     * Class constructor.
     *
     * @param length
     */
    @SuppressWarnings("unchecked")
    public nnArray1(int length) {
        // The watcher is attached only afterwards, so this first set does not trigger a resize. A
        // negative length fails at the allocation below.
        this.length.set(length);
        this.elements = (ElementType[])new Object[length];
        cacheDimensions();
        this.length.addWatcher(dimensionWatcher);
    }

    /**
     * @return The length
     */
    public nnVariable<Integer> length() {
        return length;
    }

    /**
     * @param row
     * @return The element at the given index.
     */
    public ElementType get(int row) {
        return elements[row];
    }

    /**
     * @param row
     * @param element The element to which to set the given index.
     */
    public void set(int row, ElementType element) {
        elements[row] = element;
    }

    /**
     * Appends an element, growing the length by one.
     *
     * @param element The element to append.
     */
    public void add(ElementType element) {
        int currentLength = length.get();
        // Growing the length first lets the watcher reallocate, so index currentLength is in range
        // for the store that follows.
        length.set(currentLength + 1);
        set(currentLength, element);
    }

    /**
     * Caches the current dimension values.
     */
    private void cacheDimensions() {
        cacheLength = length.get();
    }

    /**
     * Updates the array in keeping with the current dimension values.
     */
    @SuppressWarnings("unchecked")
    private void updateDimensions() {
        int rows = length.get();
        Object[] newElements = new Object[rows];
        // The old length comes from the cache because the variable already holds the new one.
        // Shrinking 5 to 3 keeps indexes 0 to 2; growing pads with null.
        int copyLength = (rows < cacheLength) ? rows : cacheLength;
        for (int i = 0; i < copyLength; ++i) {
            newElements[i] = elements[i];
        }
        elements = (ElementType[])newElements;
        cacheDimensions();
    }
}
