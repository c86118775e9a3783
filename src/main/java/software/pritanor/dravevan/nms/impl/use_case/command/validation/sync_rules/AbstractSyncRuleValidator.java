/*
 * Shared checks for sync rule sets: the set must be non-empty, and each rule's syncFrom goes
 * through a presence check, the subclass's format check and a combined length limit, stopping at
 * the first failing rule. Subclasses supply validateSyncFromFormat and may override
 * isSyncFromRequired to allow a null syncFrom.
 */
package software.pritanor.dravevan.nms.impl.use_case.command.validation.sync_rules;

import java.util.Objects;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.Validator;
import net.dravevan.common.lang.Error;
import net.dravevan.common.lang.Result;
import net.dravevan.common.lang.ValidationErrorCodes;

import software.pritanor.dravevan.nms.spi.use_case.SyncRule;

abstract class AbstractSyncRuleValidator implements Validator<Set<SyncRule>> {

    @Override
    public Result<Set<SyncRule>> validate(@NonNull Set<SyncRule> rules) {

        if (rules.isEmpty()) {
            return Result.failure(Error.error(ValidationErrorCodes.INVALID, "Sync from field is required"));
        }

        for (SyncRule rule : rules) {

            // When syncFrom is optional, a null value reaches validateSyncFromFormat, so an
            // overriding subclass must handle null itself.
            if (isSyncFromRequired() && Objects.isNull(rule.getSyncFrom())) {
                return Result.failure(Error.error(ValidationErrorCodes.INVALID, "Sync from field is required"));
            }

            Result<Set<String>> validateSyncFromFormatResult = validateSyncFromFormat(rule.getSyncFrom());
            if (!validateSyncFromFormatResult.isSuccess()) {
                return Result.failure(validateSyncFromFormatResult.error());
            }

            Result<Set<String>> validateSyncFromMaxLengthResult = validateSyncFromMaxLength(rule.getSyncFrom());
            // The length result is always computed, but its null failure is ignored here; a null
            // syncFrom only gets this far when it is optional, and then it passes.
            if (Objects.nonNull(rule.getSyncFrom()) && !validateSyncFromMaxLengthResult.isSuccess()) {
                return Result.failure(validateSyncFromMaxLengthResult.error());
            }
        }

        return Result.success(rules);
    }

    boolean isSyncFromRequired() {
        return true;
    }

    abstract Result<Set<String>> validateSyncFromFormat(Set<String> syncFrom);

    private Result<Set<String>> validateSyncFromMaxLength(Set<String> syncFrom) {

        if (syncFrom == null) {
            return Result.failure(Error.error(ValidationErrorCodes.INVALID, "Sync from field is required"));
        }

        // The limit applies to the sum of all entries' lengths, not to each entry: {"#12",
        // "#3456"} totals 3 + 5 = 8.
        if (255 < syncFrom.stream().mapToInt(String::length).sum()) {
            return Result.failure(Error.error(ValidationErrorCodes.INVALID, "Sync from max allowed length is 255 characters"));
        }

        return Result.success(syncFrom);
    }
}
