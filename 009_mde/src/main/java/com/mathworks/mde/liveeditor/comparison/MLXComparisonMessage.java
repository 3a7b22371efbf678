/*
 * Holds one message describing a difference between two live code files: a type, a tag,
 * single-line or start/end line ids for each side stored as numeric text, and per-side arrays of
 * offsets and lengths. The nested Builder takes type and tag first and the rest through chained
 * calls, and createMLXComparisonMessage hands its values to the private constructor. After
 * building, makeLineIndicesZeroBased rewrites the line ids in place, and isEmptyEditMessage tells
 * whether an edit carries no ranges at all.
 */
package com.mathworks.mde.liveeditor.comparison;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Java wrapper for MLXComparisonMessage
 */
public class MLXComparisonMessage {
    /**
     * Declared not null on the builder; isEmptyEditMessage compares it with "edit".
     */
    private String type;
    private String tag;
    /**
     * Line ids are kept as text but must hold whole numbers when makeLineIndicesZeroBased runs,
     * since it parses them.
     */
    private String left_line_id;
    private String right_line_id;
    private String left_start_line_id;
    private String left_end_line_id;
    private String right_start_line_id;
    private String right_end_line_id;
    /**
     * Offset and length arrays stay null unless set on the builder; isEmptyEditMessage treats null
     * and empty the same.
     */
    private Integer[] left_offsets;
    private Integer[] left_lengths;
    private Integer[] right_offsets;
    private Integer[] right_lengths;

    /**
     * Every field stays null until its setter runs, and every setter returns this so calls can be
     * chained before createMLXComparisonMessage.
     */
    public static class Builder {
        private String type;
        private String tag;
        private String left_line_id;
        private String right_line_id;
        private String left_start_line_id;
        private String left_end_line_id;
        private String right_start_line_id;
        private String right_end_line_id;
        private Integer[] left_offsets;
        private Integer[] left_lengths;
        private Integer[] right_offsets;
        private Integer[] right_lengths;

        public Builder(@NotNull String type, String tag) {
            this.type = type;
            this.tag = tag;
        }

        public Builder left_line_id(String left) { this.left_line_id = left; return this; }
        public Builder right_line_id(String right) { this.right_line_id = right; return this; }
        public Builder left_start_line_id(String left) { this.left_start_line_id = left; return this; }
        public Builder left_end_line_id(String left) { this.left_end_line_id = left; return this; }
        public Builder right_start_line_id(String right) { this.right_start_line_id = right; return this; }
        public Builder right_end_line_id(String right) { this.right_end_line_id = right; return this; }

        /**
         * Copies the list into a fresh array sized to it, so later changes to the list don't reach
         * the message; a null list throws NullPointerException at size(). Calling again replaces
         * the earlier array.
         */
        public Builder left_offsets(List<Integer> left) {
            this.left_offsets = left.toArray(new Integer[left.size()]);
            return this;
        }

        public Builder left_lengths(List<Integer> left) {
            this.left_lengths = left.toArray(new Integer[left.size()]);
            return this;
        }

        public Builder right_offsets(List<Integer> right) {
            this.right_offsets = right.toArray(new Integer[right.size()]);
            return this;
        }

        public Builder right_lengths(List<Integer> right) {
            this.right_lengths = right.toArray(new Integer[right.size()]);
            return this;
        }

        /**
         * The array overloads copy with Arrays.copyOf for the same reason; a null array throws
         * NullPointerException at length.
         */
        public Builder left_offsets(Integer[] left) {
            this.left_offsets = Arrays.copyOf(left, left.length);
            return this;
        }

        public Builder left_lengths(Integer[] left) {
            this.left_lengths = Arrays.copyOf(left, left.length);
            return this;
        }

        public Builder right_offsets(Integer[] right) {
            this.right_offsets = Arrays.copyOf(right, right.length);
            return this;
        }

        public Builder right_lengths(Integer[] right) {
            this.right_lengths = Arrays.copyOf(right, right.length);
            return this;
        }

        public @NotNull MLXComparisonMessage createMLXComparisonMessage() {
            return new MLXComparisonMessage(this);
        }
    }

    /**
     * Copies references, not contents, so messages built from one builder share its arrays.
     */
    private MLXComparisonMessage(@NotNull Builder builder) {
        this.type               = builder.type;
        this.tag                = builder.tag;
        this.left_line_id       = builder.left_line_id;
        this.right_line_id      = builder.right_line_id;
        this.left_start_line_id = builder.left_start_line_id;
        this.left_end_line_id   = builder.left_end_line_id;
        this.right_start_line_id = builder.right_start_line_id;
        this.right_end_line_id   = builder.right_end_line_id;
        this.left_offsets       = builder.left_offsets;
        this.left_lengths       = builder.left_lengths;
        this.right_offsets      = builder.right_offsets;
        this.right_lengths      = builder.right_lengths;
    }

    /**
     * Parses each non-null line id, subtracts one and stores it back as text, so "5" becomes "4"
     * and "1" becomes "0". Null ids are skipped. Text that isn't a whole number makes
     * Integer.valueOf throw NumberFormatException, leaving the ids already handled changed. Each
     * call subtracts again, so call it once per message.
     */
    public void makeLineIndicesZeroBased() {
        if (this.left_line_id != null)         this.left_line_id       = String.valueOf(Integer.valueOf(this.left_line_id)       - 1);
        if (this.right_line_id != null)        this.right_line_id      = String.valueOf(Integer.valueOf(this.right_line_id)      - 1);
        if (this.left_start_line_id != null)   this.left_start_line_id = String.valueOf(Integer.valueOf(this.left_start_line_id) - 1);
        if (this.left_end_line_id != null)     this.left_end_line_id   = String.valueOf(Integer.valueOf(this.left_end_line_id)   - 1);
        if (this.right_start_line_id != null)  this.right_start_line_id = String.valueOf(Integer.valueOf(this.right_start_line_id) - 1);
        if (this.right_end_line_id != null)    this.right_end_line_id = String.valueOf(Integer.valueOf(this.right_end_line_id)   - 1);
    }

    public String getType() { return this.type; }
    public String getTag() { return this.tag; }
    public String getLeftLineId() { return this.left_line_id; }
    public String getRightLineId() { return this.right_line_id; }
    public String getLeftStartLineId() { return this.left_start_line_id; }
    public String getRightStartLineId() { return this.right_start_line_id; }
    public String getLeftEndLineId() { return this.left_end_line_id; }
    public String getRightEndLineId() { return this.right_end_line_id; }
    /**
     * The array getters return the stored arrays themselves, so a caller changing an element
     * changes the message.
     */
    public Integer[] getLeftOffsets() { return this.left_offsets; }
    public Integer[] getLeftLengths() { return this.left_lengths; }
    public Integer[] getRightOffsets() { return this.right_offsets; }
    public Integer[] getRightLengths() { return this.right_lengths; }

    /**
     * Only the two single-line ids can be replaced after building.
     */
    public void setLeftLineId(String left_line_id) { this.left_line_id = left_line_id; }
    public void setRightLineId(String right_line_id) { this.right_line_id = right_line_id; }

    /**
     * True only when the type is exactly "edit" and all four range arrays are null or empty; a
     * null type gives false. Line ids are not looked at.
     */
    public boolean isEmptyEditMessage() {
        return "edit".equals(this.type) &&
                (this.left_offsets == null || this.left_offsets.length == 0) &&
                (this.left_lengths == null || this.left_lengths.length == 0) &&
                (this.right_offsets == null || this.right_offsets.length == 0) &&
                (this.right_lengths == null || this.right_lengths.length == 0);
    }

    /**
     * Writes each non-null field to standard output, arrays through Arrays.toString, then a blank
     * line.
     */
    public void print() {
        System.out.println("MLXComparisonMessage:");
        if (this.type != null)                 System.out.println("type:                 " + this.type);
        if (this.tag != null)                  System.out.println("tag:                  " + this.tag);
        if (this.left_line_id != null)         System.out.println("left_line_id:         " + this.left_line_id);
        if (this.right_line_id != null)        System.out.println("right_line_id:        " + this.right_line_id);
        if (this.left_start_line_id != null)   System.out.println("left_start_line_id:   " + this.left_start_line_id);
        if (this.left_end_line_id != null)     System.out.println("left_end_line_id:     " + this.left_end_line_id);
        if (this.right_start_line_id != null)  System.out.println("right_start_line_id:  " + this.right_start_line_id);
        if (this.right_end_line_id != null)    System.out.println("right_end_line_id:    " + this.right_end_line_id);
        if (this.left_offsets != null)         System.out.println("left_offsets:         " + Arrays.toString(this.left_offsets));
        if (this.left_lengths != null)         System.out.println("left_lengths:         " + Arrays.toString(this.left_lengths));
        if (this.right_offsets != null)        System.out.println("right_offsets:        " + Arrays.toString(this.right_offsets));
        if (this.right_lengths != null)        System.out.println("right_lengths:        " + Arrays.toString(this.right_lengths));
        System.out.println("");
    }

}
