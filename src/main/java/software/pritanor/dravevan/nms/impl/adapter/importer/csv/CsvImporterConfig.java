/*
 * Carries the raw CSV text, whether its first line is a header to skip, and the zone that
 * CsvImporter assigns to every parsed device. Null arguments fail Lombok's generated checks, and
 * blank text fails Assert.hasText with an IllegalArgumentException.
 */
package software.pritanor.dravevan.nms.impl.adapter.importer.csv;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import org.springframework.util.Assert;

/**
 * Configuration object for {@link CsvImporter}.
 *
 */
@Getter
@ToString
public class CsvImporterConfig {

    private final String csvFileString;
    private final boolean firstLineSkipped;
    private final Long defaultZoneId;

    public CsvImporterConfig(@NonNull String csvFileString, boolean firstLineSkipped, @NonNull Long defaultZoneId) {
        Assert.hasText(csvFileString, "Csv file string must not be null and must contain at least one non-whitespace character.");

        this.csvFileString = csvFileString;
        this.firstLineSkipped = firstLineSkipped;
        this.defaultZoneId = defaultZoneId;
    }
}
