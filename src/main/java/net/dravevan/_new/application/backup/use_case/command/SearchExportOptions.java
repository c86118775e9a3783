/*
 * Holds the settings for exporting search results: the output file type, three include flags
 * (configuration, generated-by, timestamp) and a context size. The nested builder collects them,
 * and build() passes them to the package-private constructor. When they were never set, the file
 * type becomes HTML and the context size becomes 2. The three flags have no set-tracking, so they
 * default to false. Every field is final, so an options object cannot change after build().
 */
package net.dravevan._new.application.backup.use_case.command;

import lombok.Getter;

@Getter
public class SearchExportOptions {

    private final ExportFileType fileType;
    private final boolean includeConfiguration;
    private final boolean includeGeneratedBy;
    private final boolean includeTimestamp;
    /**
     * Defaults to 2, like the context size in SearchSpecification, but the two are separate values
     * and a caller can set them differently.
     */
    private final int contextSize;

    // defaults used by the builder when a value was not set
    private static ExportFileType defaultFileType() {
        return ExportFileType.HTML;
    }

    private static int defaultContextSize() {
        return 2;
    }

    SearchExportOptions(final ExportFileType fileType, final boolean includeConfiguration,
                        final boolean includeGeneratedBy, final boolean includeTimestamp, final int contextSize) {
        this.fileType = fileType;
        this.includeConfiguration = includeConfiguration;
        this.includeGeneratedBy = includeGeneratedBy;
        this.includeTimestamp = includeTimestamp;
        this.contextSize = contextSize;
    }

    public static SearchExportOptionsBuilder builder() {
        return new SearchExportOptionsBuilder();
    }

    @Override
    public String toString() {
        return "SearchExportOptions{fileType=" + fileType + ", includeConfiguration=" + includeConfiguration
                + ", includeGeneratedBy=" + includeGeneratedBy + ", includeTimestamp=" + includeTimestamp
                + ", contextSize=" + contextSize + '}';
    }

    public static class SearchExportOptionsBuilder {
        /**
         * Only fileType and contextSize carry *Set flags, because their defaults differ from
         * Java's zero values; the booleans need none, since false is both their default and their
         * zero value.
         */
        private boolean fileTypeSet;
        private ExportFileType fileTypeValue;
        private boolean includeConfiguration;
        private boolean includeGeneratedBy;
        private boolean includeTimestamp;
        private boolean contextSizeSet;
        private int contextSizeValue;

        SearchExportOptionsBuilder() {
        }

        public SearchExportOptions.SearchExportOptionsBuilder fileType(final ExportFileType fileType) {
            this.fileTypeValue = fileType;
            fileTypeSet = true;
            return this;
        }

        public SearchExportOptions.SearchExportOptionsBuilder includeConfiguration(final boolean includeConfiguration) {
            this.includeConfiguration = includeConfiguration;
            return this;
        }

        public SearchExportOptions.SearchExportOptionsBuilder includeGeneratedBy(final boolean includeGeneratedBy) {
            this.includeGeneratedBy = includeGeneratedBy;
            return this;
        }

        public SearchExportOptions.SearchExportOptionsBuilder includeTimestamp(final boolean includeTimestamp) {
            this.includeTimestamp = includeTimestamp;
            return this;
        }

        /**
         * There is no range check: zero or negative sizes pass through to the options unchanged.
         */
        public SearchExportOptions.SearchExportOptionsBuilder contextSize(final int contextSize) {
            this.contextSizeValue = contextSize;
            contextSizeSet = true;
            return this;
        }

        /**
         * For example, builder().contextSize(0).build() keeps 0 because the flag marks it as set,
         * while builder().build() gives HTML and 2. Likewise, a fileType(null) call keeps null.
         */
        public SearchExportOptions build() {
            ExportFileType fileTypeValue = this.fileTypeValue;
            if (!fileTypeSet) {
                fileTypeValue = SearchExportOptions.defaultFileType();
            }
            int contextSizeValue = this.contextSizeValue;
            if (!contextSizeSet) {
                contextSizeValue = SearchExportOptions.defaultContextSize();
            }
            return new SearchExportOptions(fileTypeValue, includeConfiguration, includeGeneratedBy, includeTimestamp, contextSizeValue);
        }

        @SuppressWarnings("all")
        public String toString() {
            return "SearchExportOptions.SearchExportOptionsBuilder(fileType$value=" + this.fileTypeValue + ", includeConfiguration=" + this.includeConfiguration + ", includeGeneratedBy=" + this.includeGeneratedBy + ", includeTimestamp=" + this.includeTimestamp + ", contextSize$value=" + this.contextSizeValue + ")";
        }
    }
}
