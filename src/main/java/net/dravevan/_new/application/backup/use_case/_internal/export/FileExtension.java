/*
 * Export file kinds, each pairing the extension used in file and zip-entry names with its MIME
 * type; Lombok's constructor null-checks both strings.
 */
package net.dravevan._new.application.backup.use_case._internal.export;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@AllArgsConstructor
public enum FileExtension {
    HTML("html", "text/html"),
    YAML("yml", "application/x-yaml"),
    ZIP("zip", "application/zip");

    @Getter
    @NonNull
    private final String fileExtension;

    @Getter
    @NonNull
    private final String mimeType;
}
