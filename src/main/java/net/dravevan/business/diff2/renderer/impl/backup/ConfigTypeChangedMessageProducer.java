/*
 * Builds the notice shown when two backups have different types and cannot be diffed, either as an
 * HTML fragment or as plain text. Both forms hold the same two sentences, with the backup type
 * names lowercased and the application name inserted.
 */
package net.dravevan.business.diff2.renderer.impl.backup;

import lombok.NonNull;

import net.dravevan.unsorted.ApplicationName;
import net.dravevan.data.schema.backup.BackupEntity;

public final class ConfigTypeChangedMessageProducer {

    private static final String HTML_TEMPLATE = "<div><span>%s</br><span>%s</span></div>";
    private static final String FIRST_SENTENCE = "Device configuration changed from %s to %s.";
    private static final String SECOND_SENTENCE = "%s cannot generate a diff due to different config format.";

    public static String getMessageAsHtml(@NonNull BackupEntity original, @NonNull BackupEntity revised) {
        final String firstSentence = String.format(FIRST_SENTENCE, original.getType().toString().toLowerCase(), revised.getType().toString().toLowerCase());
        return String.format(HTML_TEMPLATE, firstSentence, String.format(SECOND_SENTENCE, ApplicationName.VALUE));
    }

    public static String getMessage(@NonNull BackupEntity original, @NonNull BackupEntity revised) {
        final String firstSentence = String.format(FIRST_SENTENCE, original.getType().toString().toLowerCase(), revised.getType().toString().toLowerCase());
        // Unlike the HTML variant, the plain form separates the two sentences with a newline
        // instead of a line break tag.
        return firstSentence + "\n" + String.format(SECOND_SENTENCE, ApplicationName.VALUE);
    }
}
