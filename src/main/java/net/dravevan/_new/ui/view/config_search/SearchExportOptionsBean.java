/*
 * Holds the user's export choices as a mutable bean of plain getters and setters. A new bean
 * starts with the HTML file type, all three include flags set to true and a context size of 2.
 */
package net.dravevan._new.ui.view.config_search;

import net.dravevan._new.application.backup.use_case.command.ExportFileType;

final class SearchExportOptionsBean {

    private ExportFileType fileType = ExportFileType.HTML;
    private boolean includeConfiguration = true;
    private boolean includeGeneratedBy = true;
    private boolean includeTimestamp = true;
    /**
     * Neither this field nor setContextSize checks the range, so any int, including zero or a
     * negative value, is stored as given.
     */
    private int contextSize = 2;

    @Override
    public String toString() {
        // Renders all five fields, with fileType printed through its own toString; a new bean
        // shows includeConfiguration=true, includeGeneratedBy=true, includeTimestamp=true and
        // contextSize=2.
        return "SearchExportOptionsBean{" +
                "fileType=" + fileType +
                ", includeConfiguration=" + includeConfiguration +
                ", includeGeneratedBy=" + includeGeneratedBy +
                ", includeTimestamp=" + includeTimestamp +
                ", contextSize=" + contextSize +
                '}';
    }

    public ExportFileType getFileType() {
        return fileType;
    }

    public boolean isIncludeConfiguration() {
        return includeConfiguration;
    }

    public boolean isIncludeGeneratedBy() {
        return includeGeneratedBy;
    }

    public boolean isIncludeTimestamp() {
        return includeTimestamp;
    }

    public int getContextSize() {
        return contextSize;
    }

    /**
     * No null check is made; the field keeps whatever value is passed.
     */
    public void setFileType(final ExportFileType fileType) {
        this.fileType = fileType;
    }

    public void setIncludeConfiguration(final boolean includeConfiguration) {
        this.includeConfiguration = includeConfiguration;
    }

    public void setIncludeGeneratedBy(final boolean includeGeneratedBy) {
        this.includeGeneratedBy = includeGeneratedBy;
    }

    public void setIncludeTimestamp(final boolean includeTimestamp) {
        this.includeTimestamp = includeTimestamp;
    }

    public void setContextSize(final int contextSize) {
        this.contextSize = contextSize;
    }
}
