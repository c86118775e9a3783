/*
 * Holds one named attachment as a file name, MIME type and raw bytes. Only non-empty content
 * counts as valid, and copy gives each duplicate its own byte array.
 */
package net.dravevan.common.service.mail;

import java.util.Arrays;
import java.util.Objects;

import lombok.NonNull;

public class MailAttachment {

    private final String fileName;

    private final String mimeType;

    private final byte[] content;

    /**
     * Lombok adds null checks for fileName and mimeType; content may be null, which isValid
     * reports as invalid.
     */
    public MailAttachment(@NonNull String fileName, @NonNull String mimeType, byte[] content) {
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.content = content;
    }

    public boolean isValid() {
        return content != null && content.length > 0;
    }

    /**
     * A null content stays null; otherwise the bytes are duplicated, so later changes to the
     * source's array do not reach the copy.
     */
    MailAttachment copy() {
        return new MailAttachment(fileName, mimeType, content == null ? null : Arrays.copyOf(content, content.length));
    }

    /**
     * @return String instance containing info about {@link MailAttachment} instance
     */
    @Override
    @NonNull
    public String toString() {
        final StringBuilder sb = new StringBuilder("Attachment{");
        sb.append("fileName='").append(fileName).append('\'');
        sb.append(", mimeType='").append(mimeType).append('\'');
        // A 3-byte array appends "content size='3 byte(s)'"; the bytes themselves are never
        // printed.
        sb.append(", content size=").append(
                Objects.isNull(content)
                        ? "'null'"
                        : "'" + content.length + " byte(s)'");
        sb.append('}');
        return sb.toString();
    }

    public String getFileName() {
        return fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public byte[] getContent() {
        return content;
    }
}
