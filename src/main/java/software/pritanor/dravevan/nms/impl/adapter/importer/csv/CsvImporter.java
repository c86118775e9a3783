/*
 * Parses CSV text of the form address[,description] into an import result with a single zone.
 * doImport rejects blank input with a NO_DATA_PROVIDED failure; otherwise parseCsv reads the text
 * line by line with a Scanner, optionally skips a header line, and builds one managed NmsDevice
 * per data line. The first malformed line aborts the whole import with an INVALID_FILE failure
 * that names its 1-based line number. Otherwise every device goes into one container for the
 * configured default zone.
 */
package software.pritanor.dravevan.nms.impl.adapter.importer.csv;

import com.google.common.collect.Sets;

import java.util.Scanner;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.DeviceAddressValidator;
import net.dravevan.common.lang.Error;
import net.dravevan.common.lang.Result;
import net.dravevan.data.schema.job.sync.ImporterType;

import org.springframework.util.StringUtils;

import software.pritanor.dravevan.nms.impl.SyncErrorCodes;
import software.pritanor.dravevan.nms.impl.adapter.importer.Importer;
import software.pritanor.dravevan.nms.impl.sync_operation.NetworkMonitoringSystem;
import software.pritanor.dravevan.nms.impl.sync_operation.NmsAddress;
import software.pritanor.dravevan.nms.impl.sync_operation.NmsContainer;
import software.pritanor.dravevan.nms.impl.sync_operation.NmsDevice;

@Slf4j
@RequiredArgsConstructor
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

        if (this.config.getCsvFileString().trim().equals("")) {
            log.debug("Provided .csv file for import didn't contain any data after trimming");
            return Result.failure(Error.error(SyncErrorCodes.NO_DATA_PROVIDED,
                    "Provided .csv file didn't contain any data"));
        }

        return parseCsv(config.getCsvFileString(), config.isFirstLineSkipped());
    }

    private Result<NetworkMonitoringSystem> parseCsv(String csvFileString, boolean skipFirstLine) {
        Scanner scanner = new Scanner(csvFileString);
        int processedLine = 0;
        // The newline count only sizes the set; a file without a trailing newline has one more
        // line than this count.
        int lines = StringUtils.countOccurrencesOf(csvFileString, "\n");

        Set<NmsDevice> importDevices = Sets.newHashSetWithExpectedSize(lines);

        while (scanner.hasNextLine()) {
            processedLine++;
            // A file holding only a header line is reported as having no data, not as an empty
            // success.
            if (processedLine == 1 && skipFirstLine) {
                scanner.nextLine();

                if (!scanner.hasNextLine()) {
                    scanner.close();

                    log.debug("Provided .csv file for import didn't contain any data after skipping 1st line.");
                    return Result.failure(Error.error(SyncErrorCodes.NO_DATA_PROVIDED, "Provided .csv file didn't contain any data"));
                }

                continue;
            }

            String line = scanner.nextLine().trim();

            String[] elements = line.split(SEPARATOR_REGEX);
            if (elements.length == 0 || elements[0].trim().isEmpty()) {
                continue;
            }

            String description = null;

            String address;
            if (elements.length == 1 && line.contains(SEPARATOR_REGEX)) {
                address = elements[0].trim();                           // trim address

            } else if (elements.length == 2) {                          // line contains two elements [address],[description]
                address = elements[0].trim();                           // trim address
                description = elements[1].trim();                       // trim description
            } else {
                // The Scanner is closed before the early return because the close after the loop
                // is never reached on this path.
                scanner.close();

                log.warn("Provided .csv file has an error on line '{}'", processedLine);
                return Result.failure(Error.error(SyncErrorCodes.INVALID_FILE, "Provided .csv file has an error on line " + processedLine));
            }

            importDevices.add(
                    NmsDevice.newInstance(null,
                            NmsAddress.newInstance(address, DeviceAddressValidator.isValid(address)),
                            description, true)
            );

        }

        scanner.close();

        Set<NmsContainer> containers = Sets.newHashSetWithExpectedSize(1);
        Long zoneId = config.getDefaultZoneId();
        containers.add(NmsContainer.newInstance(zoneId, importDevices));

        log.debug("Importer returning '{}' addresses", importDevices.size());
        return Result.success(NetworkMonitoringSystem.newInstance(this.getUniqueName(), containers));
    }
}
