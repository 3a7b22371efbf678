/*
 * Holds one message for the Find dialog's user interface, built through the nested Builder. The
 * builder's constructor takes the required MessageType and stores it as its string form. Chained
 * setters fill in the optional fields, and createMessageToUpdateUI copies them all into a new
 * instance. Once built, a message cannot be changed, because every field is final and there are no
 * setters.
 */
package com.mathworks.mde.find;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
public final class MessageToUpdateUI {
    /**
     * Holds the MessageType's string form rather than the enum itself; for example,
     * MessageType.SHOW_ERROR is stored as "showError".
     */
    private final String type;
    private final String errorMessage;
    private final String searchResultFileName;
    private final String searchResultFullPath;
    private final String searchResultLine;
    private final String searchResultText;
    private final String searchLabelText;
    private final String resultsLabelText;
    private final String lookInLabel;
    /**
     * This is a boxed Boolean, so it stays null when lookInSelect is never called;
     * includeEditorOptions is a primitive and falls back to false.
     */
    private final Boolean lookInSelect;
    private final String lookInValue;
    private final boolean includeEditorOptions;

    /**
     * Collects values before a message is built. Each setter returns the same builder so calls can
     * be chained in any order. Calling a setter twice keeps only the later value.
     */
    public static class Builder {
        // Required parameter
        private String type;

        // Optional parameter
        private String errorMessage;
        private String searchResultFileName;
        private String searchResultFullPath;
        private String searchResultLine;
        private String searchResultText;
        private String searchLabelText;
        private String resultsLabelText;
        private String lookInLabel;
        private Boolean lookInSelect;
        private String lookInValue;
        private boolean includeEditorOptions;

        /**
         * The type is converted to its string at once, so a null type throws here rather than at
         * build time.
         */
        public Builder(@NotNull final MessageType type) {
            this.type = type.toString();
        }

        public Builder errorMessage(final String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        public Builder searchResultFileName(final String searchResultFileName) {
            this.searchResultFileName = searchResultFileName;
            return this;
        }

        public Builder searchResultFullPath(final String searchResultFullPath) {
            this.searchResultFullPath = searchResultFullPath;
            return this;
        }

        public Builder searchResultLine(final String searchResultLine) {
            this.searchResultLine = searchResultLine;
            return this;
        }

        public Builder searchResultText(final String searchResultText) {
            this.searchResultText = searchResultText;
            return this;
        }

        public Builder searchLabelText(final String searchLabelText) {
            this.searchLabelText = searchLabelText;
            return this;
        }

        public Builder resultsLabelText(final String resultsLabelText) {
            this.resultsLabelText = resultsLabelText;
            return this;
        }

        public Builder lookInLabel(final String lookInLabel) {
            this.lookInLabel = lookInLabel;
            return this;
        }

        /**
         * The primitive argument is autoboxed, so once this is called the field is never null.
         */
        public Builder lookInSelect(final boolean lookInSelect) {
            this.lookInSelect = lookInSelect;
            return this;
        }

        public Builder lookInValue(final String lookInValue) {
            this.lookInValue = lookInValue;
            return this;
        }

        public Builder includeEditorOptions(final boolean includeEditorOptions) {
            this.includeEditorOptions = includeEditorOptions;
            return this;
        }

        /**
         * Each call makes a new message from the builder's current values, so one builder can
         * produce several messages. Setters called on the builder afterwards do not affect
         * messages already built.
         */
        @NotNull
        public MessageToUpdateUI createMessageToUpdateUI() {
            return new MessageToUpdateUI(this);
        }
    }

    /**
     * The constructor is private, so the Builder is the only way to create an instance.
     */
    private MessageToUpdateUI(@NotNull final Builder builder) {
        this.type = builder.type;
        this.errorMessage = builder.errorMessage;
        this.searchResultFileName = builder.searchResultFileName;
        this.searchResultFullPath = builder.searchResultFullPath;
        this.searchResultLine = builder.searchResultLine;
        this.searchResultText = builder.searchResultText;
        this.searchLabelText = builder.searchLabelText;
        this.resultsLabelText = builder.resultsLabelText;
        this.lookInLabel = builder.lookInLabel;
        this.lookInSelect = builder.lookInSelect;
        this.lookInValue = builder.lookInValue;
        this.includeEditorOptions = builder.includeEditorOptions;
    }
}
