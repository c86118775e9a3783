/*
 * Immutable settings for CsvImporter: the full file text, whether its first line is a header to
 * skip, and the zone id for the resulting container.
 */
package net.dravevan._new.application.sync.adapter.importer.csv;

import lombok.NonNull;
import lombok.ToString;

import org.springframework.util.Assert;

/**
 * The generated toString includes the entire CSV text, so its length grows with the file.
 */
@ToString
public class CsvImporterConfig {
    private final String csvFileString;
    private final boolean firstLineSkipped;
    private final Long defaultZoneId;
    
    public CsvImporterConfig(@NonNull String csvFileString, boolean firstLineSkipped, @NonNull Long defaultZoneId) {
        // Null, empty or whitespace-only file text fails construction before any field is set.
        Assert.hasText(csvFileString, "Csv file string must not be null and must contain at least one "
                + "non-whitespace character.");
        this.csvFileString = csvFileString;
        
        this.firstLineSkipped = firstLineSkipped;
        this.defaultZoneId = defaultZoneId;
    }
    
    public String getCsvFileString() {
        return csvFileString;
    }
    
    public boolean isFirstLineSkipped() {
        return firstLineSkipped;
    }
    
    public Long getDefaultZoneId() {
        return defaultZoneId;
    }
}
