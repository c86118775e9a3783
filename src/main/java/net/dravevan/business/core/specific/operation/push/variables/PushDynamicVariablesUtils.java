/*
 * Finds ${name} placeholders in push command text, checks them against a device's stored
 * variables, and produces per-device command text. getAllVariables maps each unescaped placeholder
 * name to its literal text, and isDeviceMissingVariables tests that map against a device's
 * variables. substituteVariables uses the same map to fill in each device's values, strips the
 * backslash from escaped \${name} forms and groups devices by their resulting text. A placeholder
 * preceded by a backslash is never substituted and appears in the output without that backslash.
 */
package net.dravevan.business.core.specific.operation.push.variables;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.NonNull;

import net.dravevan.data.schema.device.DeviceEntity;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import software.pritanor.core_api.data.DeviceDto;
import software.pritanor.dravevan.persistence.spi.device.variable.DeviceVariable;

public final class PushDynamicVariablesUtils {

    /**
     * Negative lookbehind: the match that follows may not start right after a backslash; used by
     * CHECK_VARIABLES_REGEX and by doSubstitution.
     */
    private static final String MUST_NOT_BE_ESCAPED = "(?<!\\\\)";

    /**
     * Names are 1 to 256 letters, digits, hyphens or underscores, so "${}" or "${a b}" never
     * match.
     */
    private static final Pattern CHECK_VARIABLES_REGEX = Pattern.compile(
            MUST_NOT_BE_ESCAPED + "\\$\\{([a-zA-Z\\-_0-9]{1,256}?)\\}"); // Just check if there is a variable that is not marked as escaped.

    /**
     * Group 1 captures an optional leading backslash and group 2 the name, so one scan sees
     * escaped and unescaped placeholders alike; in "\${host}" group 1 is "\" and group 2 is
     * "host".
     */
    private static final Pattern VARIABLES_REGEX = Pattern.compile(
            "(\\\\)?\\$\\{([a-zA-Z\\-_0-9]{1,256}?)\\}"); // If the group 1 == null, then variable is not escaped substitute it.

    private PushDynamicVariablesUtils() {
    }

    /**
     * True as soon as one unescaped placeholder is found; text holding only "\${x}" gives false.
     */
    public static boolean isDynamicVariablePresent(@NonNull String commands) {
        return CHECK_VARIABLES_REGEX.matcher(commands).find();
    }

    /**
     * Returns true when some key of the map has no stored variable with an equal key; only keys
     * are compared, values are ignored, and an empty map gives false.
     */
    public static boolean isDeviceMissingVariables(@NonNull Set<DeviceVariable> storedDeviceVariables, @NonNull Map<String, String> commandsVariablesMap) {
        for (String deviceVariableInCommand : commandsVariablesMap.keySet()) {

            // Becomes true once a stored key equals the command variable, and stays false only
            // when none does.
            boolean deviceVariableInCommandNotFound = false;
            for (DeviceVariable storedDeviceVariable : storedDeviceVariables) {
                if (storedDeviceVariable.getKey().equals(deviceVariableInCommand)) {
                    deviceVariableInCommandNotFound = true;
                    break;
                }
            }

            if (!deviceVariableInCommandNotFound) {
                return true;
            }
        }

        return false;
    }


    /**
     * For each device pair, starts from the unchanged command text, replaces every entry of
     * variableNames (name to placeholder text, as built by getAllVariables) with that device's
     * value, then unescapes. Devices whose final text is equal share one key, in first-seen order
     * of the LinkedMultiValueMap; two devices both with port=22 land under one command. Each
     * device's variable set must hold every name, or an IllegalStateException naming the device's
     * address and zone is thrown.
     */
    public static MultiValueMap<String, DeviceDto> substituteVariables(@NonNull final String commands,
                                                                       @NonNull final Map<String, String> variableNames,
                                                                       @NonNull final Set<Pair<DeviceEntity, DeviceDto>> deviceToDeviceDTO,
                                                                       @NonNull final Map<DeviceEntity, Set<DeviceVariable>> device2VariablesMap) {
        final MultiValueMap<String, DeviceDto> devicesToCommand = new LinkedMultiValueMap<>();

        for (final Pair<DeviceEntity, DeviceDto> devicePair : deviceToDeviceDTO) {
            String deviceCommands = commands; //Save original commands for next iteration

            for (final Map.Entry<String, String> variableEntry : variableNames.entrySet()) {
                String variableValue = null;

                final Set<DeviceVariable> deviceVariables = device2VariablesMap.get(devicePair.getKey());

                // Takes the first stored variable whose key matches and whose value is non-null; a
                // matching key with a null value does not end the scan.
                for (final DeviceVariable deviceVariable : deviceVariables) {
                    if (deviceVariable.getKey().equals(variableEntry.getKey())) {
                        variableValue = deviceVariable.getValue();
                    }

                    if (variableValue != null) {
                        break;
                    }
                }

                if (variableValue == null) { //Should never happen but here as safety precaution
                    throw new IllegalStateException("Device: " + devicePair.getKey().getAddress() + " in Zone:" + devicePair.getKey().getZone().getNumber() + " is missing variable '" + variableEntry.getKey() + "'");
                }

                // Only unescaped occurrences of the literal placeholder text are replaced, and the
                // value is inserted verbatim.
                deviceCommands = doSubstitution(deviceCommands, variableEntry.getValue(), variableValue);
            }


            devicesToCommand.add(removeEscapesOnVariables(deviceCommands), devicePair.getValue());
        }

        return devicesToCommand;
    }

    /**
     * @param commands to remove escape on variables
     * @return string with removed escapes of variables in regex format.
     */
    public static String removeEscapesOnVariables(@NonNull String commands) {
        // Rebuilds the text: for each escaped match it copies from lastIndex up to the backslash,
        // then the rest of the match without it; unescaped matches leave lastIndex unchanged, so
        // the next append copies them as they are.
        final StringBuilder sb = new StringBuilder();

        final Matcher m = VARIABLES_REGEX.matcher(commands);

        boolean escapeFound = false;
        int lastIndex = 0;
        while (m.find()) {
            if (m.group(1) != null) {
                sb.append(commands, lastIndex, m.start(1));
                sb.append(commands, m.end(1), m.end());
                lastIndex = m.end();
                escapeFound = true;
            }
        }
        // Appends what follows the last escaped placeholder, or the whole input when none was
        // found.
        sb.append(commands.substring(lastIndex));

        if (escapeFound) {
            return sb.toString();
        } else {
            return removeEscapeOnDollar(sb.toString()); //Remove escape on variables without escape.
        }

    }

    /**
     * Strips the backslash in front of each \${name} and leaves all other text as it is.
     */
    private static String removeEscapeOnDollar(@NonNull String commands) {
        final StringBuilder sb = new StringBuilder();

        final Matcher m = VARIABLES_REGEX.matcher(commands);

        int lastIndex = 0;
        while (m.find()) {
            if (m.group(1) != null) {
                sb.append(commands, lastIndex, m.start(1));
                sb.append(commands, m.end(1), m.end());
                lastIndex = m.end();
            }
        }
        sb.append(commands.substring(lastIndex));

        return sb.toString();
    }

    /**
     * Quoting makes the placeholder match literally, and quoteReplacement stops $ or \ in the
     * value from being read as group references.
     */
    private static String doSubstitution(@NonNull String commands, @NonNull String variableNameRegex, @NonNull String variableValue) {
        return commands
                .replaceAll(MUST_NOT_BE_ESCAPED + Pattern.quote(variableNameRegex), Matcher.quoteReplacement(variableValue)); // (?<!\\) pattern that should not precede the matched pattern
    }

    /**
     * Maps each unescaped placeholder's name to its full matched text: "a ${x} ${x} \${y}" gives
     * {x="${x}"}, since repeats collapse into one entry and escaped ones are skipped. HashMap
     * order is unspecified, and it sets the order in which substitutions run.
     */
    public static Map<String, String> getAllVariables(@NonNull String commands) {
        final Map<String, String> variables = new HashMap<>();

        //Find all variables
        final Matcher variableMatcher = VARIABLES_REGEX.matcher(commands);

        while (variableMatcher.find()) {
            if (variableMatcher.group(1) == null) {
                variables.put(variableMatcher.group(2), variableMatcher.group(0));
            }
        }
        return variables;
    }
}
