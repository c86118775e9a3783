/*
 * Turns console text into per-device variable sets plus the console line numbers of invalid lines.
 * parseInputData reads bulk text, where identifier header lines open device sections, while
 * parseSingleDeviceInputData files every line under one given device and flags header lines. Both
 * return ParsedDeviceVariableData, whose enrichWithIDs later copies database IDs onto the parsed
 * identifiers matched by their (address, zone) pair. Reported invalid line numbers are shifted by
 * the console's starting number.
 */
package net.dravevan._new.ui.widget.variables.parsing;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan._new.ui.widget.console.ResponsiveConsoleComponent;
import net.dravevan._new.ui.widget.variables.validation.IDeviceVariableConfigValidator;
import net.dravevan.data.repository.device.device_variable.DeviceIdentifier;

import org.apache.commons.lang3.tuple.Pair;

import software.pritanor.dravevan.persistence.spi.device.variable.DeviceVariable;
import software.pritanor.dravevan.persistence.spi.device.variable.DeviceVariablesData;

/**
 * <h4>
 * IDeviceVariableParser
 * </h4>
 * <p>
 * Interface containing static utility methods for parsing device variables from a user
 * input in a console.
 *
 */
public interface IDeviceVariableParser {

    /**
     * Result holder created through the static factory of. Lombok's forced private no-arg
     * constructor leaves the maps and set null and isEmpty false, which is why enrichWithIDs
     * checks for a null map.
     */
    @Getter
    @ToString
    @EqualsAndHashCode
    @NoArgsConstructor(access = AccessLevel.PRIVATE, force = true)
    @AllArgsConstructor(staticName = "of")
    static class ParsedDeviceVariableData {
        /* address, zone pair to DeviceVariablesData */
        private final Map<Pair<String, String>, DeviceVariablesData> addressZonePair2variablesData;
        /* address, zone pair to line number */
        private final Map<Pair<String, String>, Integer> addressZonePair2lineNumber;
        /* line numbers of lines with errors */
        private final Set<Integer> invalidConsoleLineNumbers;
        /**
         * True when the whole console content is blank after trimming, independent of the maps.
         * Whitespace-only content gives empty maps and true.
         */
        private final boolean isEmpty;

        /**
         * Looks up each database device by device.asPair(), so a match needs that pair to equal
         * the parser's (address, zone) key. Matched identifiers get the ID only when one is
         * present. Parsed devices with no database match keep their ID unset. The map is
         * unmodifiable, but the identifiers inside it are mutated in place.
         */
        public void enrichWithIDs(@NonNull Set<DeviceIdentifier> databaseDevices) {
            if (this.addressZonePair2variablesData == null || this.addressZonePair2variablesData.isEmpty()) {
                return;
            }

            for (DeviceIdentifier device : databaseDevices) {
                DeviceVariablesData data = this.addressZonePair2variablesData.get(device.asPair());
                if (data == null) {
                    continue;
                }

                if (device.getDeviceID().isPresent()) {
                    data.getDeviceIdentifier().setDeviceID(device.getDeviceID().get());
                }
            }
        }
    }

    /**
     * Parses input data string and returns the result of the parsing with lines with errors found.
     *
     * @param data to parse
     * @return ParsedDeviceVariableData object containing the parsed data and information for the errors
     */
    static ParsedDeviceVariableData parseInputData(@NonNull ResponsiveConsoleComponent.InputConsoleData data) {
        // The first map holds one entry per distinct header. The second stores each header's raw
        // 0-based line index, without the starting number that invalid line numbers add: with a
        // starting number of 1, the first line is stored as 0 there but flagged as 1.
        Map<Pair<String, String>, DeviceVariablesData> returnMap = new HashMap<>();
        Map<Pair<String, String>, Integer> deviceIdentifierHeaderMap = new HashMap<>();

        // The current section's set. It is replaced at each valid header and shared by reference
        // with the DeviceVariablesData stored for that header, so later adds land in that device's
        // data. Variables before any header go into this initial set, which is never returned, and
        // they carry a null identifier.
        Set<DeviceVariable> deviceVariables = new HashSet<>();
        Set<Integer> invalidConsoleLineNumbers = new HashSet<>();
        DeviceIdentifier deviceIdentifier = null;

        // Starts true so lines before the first header are read as variables. After an invalid
        // header it stays false, and every non-header line is skipped until the next header.
        boolean isIdentifierValid = true;
        for (int lineIndex = 0; lineIndex < data.getConsoleContentPerLine().size(); lineIndex++) {
            String line = data.getConsoleContentPerLine().get(lineIndex).trim();
            if (line.isEmpty()) {
                continue;
            }

            // Lines skipped here are not added to the invalid line numbers.
            if (!IDeviceVariablesIdentifierFormat.isPossibleIdentifier(line) && !isIdentifierValid) {
                IDeviceVariablesIdentifierFormat.LOGGER.debug("Device variable parser - skipping line (invalid device identifier content): '{}'", line);
                continue;
            }

            if (IDeviceVariablesIdentifierFormat.isPossibleIdentifier(line)) {
                isIdentifierValid = IDeviceVariablesIdentifierFormat.validateIdentifier(line);
                if (!isIdentifierValid) {
                    IDeviceVariablesIdentifierFormat.LOGGER.debug("Device variable parser - invalid line: '{}'", line);
                    invalidConsoleLineNumbers.add(lineIndex + data.getConsoleLinesStartingNumber());

                } else {
                    deviceVariables = new HashSet<>();
                    deviceIdentifier = IDeviceVariablesIdentifierFormat.fromIdentifierString(line);

                    Pair<String, String> deviceAddressZonePair = Pair.of(deviceIdentifier.getDeviceAddress(), deviceIdentifier.getDeviceZone());

                    // The fresh set and identifier assigned above are not stored for a repeated
                    // header. Variables under it are still collected and validated but are not
                    // returned.
                    if (returnMap.containsKey(deviceAddressZonePair)) {
                        // same identifier found more than once in input data
                        IDeviceVariablesIdentifierFormat.LOGGER.debug("Device variable parser - Same identifier found on line: '{}'", line);
                        invalidConsoleLineNumbers.add(lineIndex + data.getConsoleLinesStartingNumber());

                    } else {
                        DeviceVariablesData deviceVariablesData = DeviceVariablesData.of(deviceIdentifier, deviceVariables);
                        returnMap.put(deviceAddressZonePair, deviceVariablesData);
                        deviceIdentifierHeaderMap.put(deviceAddressZonePair, lineIndex);

                        IDeviceVariablesIdentifierFormat.LOGGER.debug("Device variable parser - Found valid device identifier: '{}'", deviceIdentifier);
                    }
                }

            } else {
                // variable row - key=value
                IDeviceVariableConfigValidator.EValidationResultType validationResult = IDeviceVariableConfigValidator.validateLine(line);
                // NOT_APPLICABLE adds a shared sentinel without flagging the line. INVALID adds
                // the invalid sentinel and flags the line. Since both are single instances in a
                // HashSet, repeats of either collapse to one entry.
                switch (validationResult) {
                    case NOT_APPLICABLE:
                        deviceVariables.add(DeviceVariable.NOT_APPLICABLE_INSTANCE);
                        break;

                    case INVALID:
                        deviceVariables.add(DeviceVariable.INVALID_INSTANCE);
                        invalidConsoleLineNumbers.add(lineIndex + data.getConsoleLinesStartingNumber());
                        break;

                    default:
                        // Splits at the first '=', so "foo = bar = baz" gives key "foo" and value
                        // "bar = baz".
                        String key = line.substring(0, line.indexOf("=")).trim();
                        String value = line.substring(line.indexOf("=") + 1).trim();

                        // When add returns false because an equal variable is already in the
                        // section, the later line is flagged and the earlier one is kept.
                        boolean isUnique = deviceVariables.add(DeviceVariable.of(deviceIdentifier, key, value, true));
                        if (!isUnique) {
                            invalidConsoleLineNumbers.add(lineIndex + data.getConsoleLinesStartingNumber());
                        }
                }
            }
        }

        // All collections are wrapped unmodifiable. The emptiness flag comes from the raw content,
        // not from the parsed results.
        return ParsedDeviceVariableData.of(
                Collections.unmodifiableMap(returnMap),
                Collections.unmodifiableMap(deviceIdentifierHeaderMap),
                Collections.unmodifiableSet(invalidConsoleLineNumbers),
                data.getConsoleContent().trim().isEmpty()
        );
    }

    /**
     * Has no header handling: any line that could be a header is flagged, and every other line
     * goes to the given device. The header line map is always empty here.
     */
    static ParsedDeviceVariableData parseSingleDeviceInputData(@NonNull DeviceIdentifier deviceIdentifier, @NonNull ResponsiveConsoleComponent.InputConsoleData data) {
        Set<DeviceVariable> deviceVariables = new HashSet<>();

        Set<Integer> invalidConsoleLineNumbers = new HashSet<>();

        for (int lineIndex = 0; lineIndex < data.getConsoleContentPerLine().size(); lineIndex++) {
            String line = data.getConsoleContentPerLine().get(lineIndex).trim();
            if (line.isEmpty()) {
                continue;
            }

            if (IDeviceVariablesIdentifierFormat.isPossibleIdentifier(line)) {
                IDeviceVariablesIdentifierFormat.LOGGER.debug("Device variable parser - invalid line containing header in single selection: '{}'", line);
                invalidConsoleLineNumbers.add(lineIndex + data.getConsoleLinesStartingNumber());

            } else {
                // variable row - key=value
                IDeviceVariableConfigValidator.EValidationResultType validationResult = IDeviceVariableConfigValidator.validateLine(line);
                switch (validationResult) {
                    case NOT_APPLICABLE:
                        deviceVariables.add(DeviceVariable.NOT_APPLICABLE_INSTANCE);
                        break;

                    case INVALID:
                        deviceVariables.add(DeviceVariable.INVALID_INSTANCE);
                        invalidConsoleLineNumbers.add(lineIndex + data.getConsoleLinesStartingNumber());
                        break;

                    default:
                        String key = line.substring(0, line.indexOf("=")).trim();
                        String value = line.substring(line.indexOf("=") + 1).trim();

                        boolean isUnique = deviceVariables.add(DeviceVariable.of(deviceIdentifier, key, value, true));
                        if (!isUnique) {
                            invalidConsoleLineNumbers.add(lineIndex + data.getConsoleLinesStartingNumber());
                        }
                }
            }
        }

        Map<Pair<String, String>, DeviceVariablesData> returnMap = new HashMap<>();
        // The single entry is created even when no variables were parsed, so the result always
        // contains the given device.
        returnMap.put(Pair.of(deviceIdentifier.getDeviceAddress(), deviceIdentifier.getDeviceZone()), DeviceVariablesData.of(deviceIdentifier, deviceVariables));

        return ParsedDeviceVariableData.of(
                Collections.unmodifiableMap(returnMap),
                Collections.emptyMap(),
                Collections.unmodifiableSet(invalidConsoleLineNumbers),
                data.getConsoleContent().trim().isEmpty()
        );
    }

}
