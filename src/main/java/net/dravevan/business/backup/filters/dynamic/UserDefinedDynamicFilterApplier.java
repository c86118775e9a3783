/*
 * Strips user-defined content from a backup text by running each dynamic filter over it in turn,
 * each pass taking the previous pass's output. The filter's condition picks the pass: REGEX hands
 * the text, the pattern and filteredTextRepresentation to RegexFilterApplier, while the two line
 * passes split on newlines and drop matching lines.
 */
package net.dravevan.business.backup.filters.dynamic;

import java.util.Objects;
import java.util.Set;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.data.repository.backup.filter.DeviceDynamicBackupFilterDto;
import net.dravevan.data.schema.backup.filter.BackupFilterConditionType;

import software.pritanor.core.backup.filter.Filter;
import software.pritanor.core.backup.filter.RegexFilterApplier;

@Builder
public final class UserDefinedDynamicFilterApplier implements Filter<String> {

    @NonNull
    private final Set<DeviceDynamicBackupFilterDto> filters;
    @NonNull
    private final String filteredTextRepresentation;

    @Override
    public String filterDynamicContent(@NonNull String backupString) {

        if (!filters.isEmpty()) {
            for (DeviceDynamicBackupFilterDto filter : filters) {
                if (Objects.equals(filter.getCondition(), BackupFilterConditionType.REGEX)) {
                    backupString = RegexFilterApplier.apply(backupString, filter.getText(), filteredTextRepresentation);
                } else if (Objects.equals(filter.getCondition(), BackupFilterConditionType.STARTS_WITH)) {
                    backupString = applyStartWithFilter(backupString, filter.getText());
                } else {
                    // Any condition other than REGEX or STARTS_WITH falls through to the ends-with
                    // pass, and so does a null condition.
                    backupString = applyEndsWithFilter(backupString, filter.getText());
                }
            }
        }
        return backupString;
    }

    String applyStartWithFilter(String backupString, String filterText) {
        final String[] backupStringLines = backupString.split("\\n");
        final StringBuilder sb = new StringBuilder();
        for (String line : backupStringLines) {
            if (!line.startsWith(filterText)) {
                // Every kept line gets a newline appended, so the result ends with one even if the
                // input did not. For lines "ab" and "cd" with prefix "a", the result is "cd" plus
                // a newline; if no line survives, the result is empty.
                sb.append(line).append("\n");
            }
        }
        return sb.toString();
    }

    String applyEndsWithFilter(String backupString, String filterText) {
        final String[] backupStringLines = backupString.split("\\n");
        final StringBuilder sb = new StringBuilder();
        for (String line : backupStringLines) {
            if (!line.endsWith(filterText)) {
                sb.append(line).append("\n");
            }
        }
        return sb.toString();
    }
}
