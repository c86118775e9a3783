/*
 * Holds the settings for sending a diff notification. The four boolean flags are fixed by the
 * constructor, while the recipient and context size are optional and set afterwards. Null marks
 * either optional value as unset, which hasRecipient and hasNoContextSize test.
 */
package net.dravevan.business.notifications.senders;

import java.util.Objects;

public final class DiffSendOptions {

    /**
     * These flags are final, so only the recipient and context size can change after construction.
     */
    private final boolean onlyChangedLines;
    private final boolean ignoreEmptyLines;
    private final boolean changeByBlock;
    private final boolean filterDynamicContent;

    private String recipient;
    /**
     * Boxed Integer so null can mean "no context size"; zero is a real value, so setContextSize(0)
     * makes hasNoContextSize return false.
     */
    private Integer contextSize;

    public DiffSendOptions(boolean onlyChangedLines, boolean ignoreEmptyLines, boolean changeByBlock, boolean filterDynamicContent) {
        this.onlyChangedLines = onlyChangedLines;
        this.ignoreEmptyLines = ignoreEmptyLines;
        this.changeByBlock = changeByBlock;
        this.filterDynamicContent = filterDynamicContent;
    }

    public boolean hasRecipient() {
        return Objects.nonNull(recipient);
    }

    public boolean hasNoContextSize() {
        return Objects.isNull(contextSize);
    }

    @Override
    public String toString() {
        return "DiffSendOptions{"
                + "onlyChangedLines=" + onlyChangedLines
                + ", ignoreEmptyLines=" + ignoreEmptyLines
                + ", filterDynamicContent=" + filterDynamicContent
                + ", recipient='" + recipient + '\''
                + ", contextSize=" + contextSize + '}';
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Getters & Setters">
    public boolean isOnlyChangedLines() {
        return onlyChangedLines;
    }

    public boolean isIgnoreEmptyLines() {
        return ignoreEmptyLines;
    }

    public boolean isChangeByBlock() {
        return changeByBlock;
    }

    public boolean isFilterDynamicContent() {
        return filterDynamicContent;
    }

    public String getRecipient() {
        return recipient;
    }

    public Integer getContextSize() {
        return contextSize;
    }

    public void setRecipient(final String recipient) {
        this.recipient = recipient;
    }

    /**
     * Passing null clears the context size, making hasNoContextSize true again.
     */
    public void setContextSize(final Integer contextSize) {
        this.contextSize = contextSize;
    }
    // </editor-fold>
}
