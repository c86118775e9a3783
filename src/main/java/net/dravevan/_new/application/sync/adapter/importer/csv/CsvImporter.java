/*
 * Parses an uploaded CSV of address,description rows into a network monitoring system snapshot.
 * doImport rejects content that is blank after trimming, then parseCsv reads it line by line.
 * parseCsv optionally skips a header, ignores rows whose address column is empty and fails on the
 * first malformed row. Each accepted row becomes a device whose address carries the
 * DeviceAddressValidator result, and all devices go into one container keyed by the configured
 * default zone id.
 */
package net.dravevan._new.application.sync.adapter.importer.csv;

import com.google.common.collect.Sets;

import java.util.Scanner;
import java.util.Set;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Result;
import net.dravevan._new.SyncErrorCodes;
import net.dravevan._new.application.sync.adapter.importer.Importer;
import net.dravevan._new.application.sync.domain.sync_operation.NetworkMonitoringSystem;
import net.dravevan._new.application.sync.domain.sync_operation.NmsAddress;
import net.dravevan._new.application.sync.domain.sync_operation.NmsContainer;
import net.dravevan._new.application.sync.domain.sync_operation.NmsDevice;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.service.priv.impl.device.DeviceAddressValidator;

import org.springframework.util.StringUtils;

@Slf4j
public class CsvImporter implements Importer {
    private static final String SEPARATOR_REGEX = ",";
    
    @NonNull
    private final CsvImporterConfig config;
    
    @Override
    public ImporterType getType() {
        return ImporterType.CSV_FILE;
    }
    
    @Override
    public String getUniqueName() {
        return "";
    }
    
    @Override
    public Result<NetworkMonitoringSystem> doImport() {
        log.debug("Started import from a provided .csv file");

        // Whitespace-only content yields a NO_DATA_PROVIDED failure here; parseCsv still receives
        // the untrimmed string.
        if (config.getCsvFileString().trim().equals("")) {
            log.debug("Provided .csv file for import didn't contain any data after trimming");

            return Result.failure(net.dravevan.common.lang.Error.error(
                    SyncErrorCodes.NO_DATA_PROVIDED,
                    "Provided .csv file didn't contain any data")
            );
        }

        return parseCsv(config.getCsvFileString(), config.isFirstLineSkipped());
    }
    
    /**
     * Method which parses all lines provided in a .csv file and returns with a new instance of NetworkMonitoringSystem.
     *
     * @param csvFileString string which contains the entire .csv file that's being imported
     * @param skipFirstLine boolean used to check if the first line of the .csv needs to be skipped
     * @return Result of NetworkMonitoringSystem object with the parsed devices, or a failure if the file is invalid
     */
    private Result<NetworkMonitoringSystem> parseCsv(String csvFileString, boolean skipFirstLine) {
        var scanner = new Scanner(csvFileString);
        // Counts every physical line, including the header and skipped blank rows, so error
        // messages give the 1-based line number in the original file.
        var processedLine = 0;
        // The newline count is only a capacity hint; a file without a trailing newline has one
        // more line than counted.
        var lines = StringUtils.countOccurrencesOf(csvFileString, "\n");
        
        Set<NmsDevice> importDevices = Sets.newHashSetWithExpectedSize(lines);
        
        while (scanner.hasNextLine()) {
            processedLine++;
            
            if (processedLine == 1 && skipFirstLine) {
                scanner.nextLine();
                
                // A header with no following line is a NO_DATA_PROVIDED failure. A header followed
                // only by blank lines reaches the end and succeeds with an empty device set.
                if (!scanner.hasNextLine()) {
                    scanner.close();

                    log.debug("Provided .csv file for import didn't contain any data after skipping 1st line.");

                    return Result.failure(net.dravevan.common.lang.Error.error(
                            SyncErrorCodes.NO_DATA_PROVIDED,
                            "Provided .csv file didn't contain any data")
                    );
                }
                
                continue;
            }
            
            var line = scanner.nextLine().trim();
            var elements = line.split(SEPARATOR_REGEX);
            
            // Blank lines and rows like ",desc", whose first element is empty, are skipped
            // silently rather than treated as errors.
            if (elements.length == 0 || elements[0].trim().isEmpty()) {
                continue;
            }
            
            String address;
            String description = null;
            
            // a single element is accepted only when followed by a separator (empty description)
            if (elements.length == 1 && line.contains(SEPARATOR_REGEX)) {
                address = elements[0].trim();
            } else if (elements.length == 2) {
                address = elements[0].trim();
                description = elements[1].trim();
            } else {
                // Any other shape, such as a row with no comma or with three columns like "a,,c",
                // fails the whole import; the scanner is closed before returning.
                scanner.close();

                log.warn("Provided .csv file has an error on line '{}'", processedLine);

                return Result.failure(net.dravevan.common.lang.Error.error(
                        SyncErrorCodes.INVALID_FILE,
                        "Provided .csv file has an error on line " + processedLine)
                );
            }
            
            // Addresses that fail validation are still imported, carrying false from isValid. The
            // description stays null for rows such as "a," that have none.
            importDevices.add(NmsDevice.newInstance(
                    null,
                    NmsAddress.newInstance(
                            address,
                            DeviceAddressValidator.isValid(address)
                    ),
                    description,
                    true)
            );
        }
        
        scanner.close();
        
        Set<NmsContainer> containers = Sets.newHashSetWithExpectedSize(1);
        var zoneId = config.getDefaultZoneId();
        
        containers.add(NmsContainer.newInstance(zoneId, importDevices));
        
        log.debug("Importer returning '{}' addresses", importDevices.size());
        
        return Result.success(NetworkMonitoringSystem.newInstance(getUniqueName(), containers));
    }

    public CsvImporter(@NonNull final CsvImporterConfig config) {
        if (config == null) {
            throw new NullPointerException("config is marked non-null but is null");
        }
        this.config = config;
    }
}
