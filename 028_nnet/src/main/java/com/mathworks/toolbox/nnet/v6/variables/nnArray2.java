package com.mathworks.toolbox.nnet.v6.variables;

/**
 * Two-dimensional array kept row-major in one flat array. Resizing goes through the rows and
 * columns variables.
 */
final public class nnArray2<ElementType> {
    /**
     * The number of rows in the array.
     */
    private final nnVariable<Integer> rows = new nnVariable<Integer>(0);

    /**
     * The number of columns in the array.
     */
    private final nnVariable<Integer> columns = new nnVariable<Integer>(0);

    /**
     * Caches for dimensional values for fast element manipulation.
     */
    private int cacheRows = 0;
    private int cacheColumns = 0;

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
    public nnArray2() {
        this(0, 0);
    }

    /**
     * Class constructor.
     *
     * @param rows
     * @param columns
     */
    @SuppressWarnings("unchecked")
    public nnArray2(int rows, int columns) {
        // Both sets happen before the watchers are attached, so neither triggers a resize.
        this.rows.set(rows);
        this.columns.set(columns);
        this.elements = (ElementType[])new Object[rows * columns];
        cacheDimensions();
        this.rows.addWatcher(dimensionWatcher);
        this.columns.addWatcher(dimensionWatcher);
    }

    /**
     * @return The rows
     */
    public nnVariable<Integer> rows() {
        return rows;
    }

    /**
     * @return The columns
     */
    public nnVariable<Integer> columns() {
        return columns;
    }

    /**
     * @param row
     * @param column
     * @return The element at the given row and column.
     */
    public ElementType get(int row, int column) {
        // Row-major index from the cached column count: with 3 columns, (1, 2) maps to 5.
        int i = row * cacheColumns + column;
        return elements[i];
    }

    /**
     * @param row
     * @param column
     * @param element The element to which to set the given row and column.
     */
    public void set(int row, int column, ElementType element) {
        int i = row * cacheColumns + column;
        elements[i] = element;
    }

    /**
     * Caches the current dimension values.
     */
    private void cacheDimensions() {
        cacheRows = rows.get();
        cacheColumns = columns.get();
    }

    /**
     * Updates the table in keeping with the current dimension values.
     */
    @SuppressWarnings("unchecked")
    private void updateDimensions() {
        // Runs once per changed dimension, so changing both rows and columns reallocates twice.
        int newRows = rows.get();
        int newColumns = columns.get();
        Object[] newElements = new Object[newRows * newColumns];
        // Keeps the top-left block common to both sizes; for example, 2x3 to 2x2 keeps columns 0
        // and 1, and new cells are null. Elements are copied one by one because a column change
        // shifts every row's offset.
        int copyRows = (newRows < cacheRows) ? newRows : cacheRows;
        int copyColumns = (newColumns < cacheColumns) ? newColumns : cacheColumns;
        for (int r = 0; r < copyRows; ++r) {
            for (int c = 0; c < copyColumns; ++c) {
                newElements[r * newColumns + c] = elements[r * cacheColumns + c];
            }
        }
        elements = (ElementType[])newElements;
        cacheDimensions();
    }
}
