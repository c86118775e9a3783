/*
 * Runs a backup search for an account, exports the matches to a file and sends that file to
 * notification targets. `sendBackupSearch` works in three ordered steps: resolve the account,
 * search and export, then dispatch. The account must come first because its username is passed to
 * the exporter. Errors in the first two steps become `BackupUseCaseException`, while dispatch
 * errors are left unwrapped.
 */
package net.dravevan._new.application.backup.use_case.backup.backup_search_send;

import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.backup.adapter.component.export.BackupExportRequest;
import net.dravevan._new.application.backup.adapter.component.export.BackupExporter;
import net.dravevan._new.application.backup.adapter.component.export.BackupFile;
import net.dravevan._new.application.backup.adapter.component.export.processor.file.BackupFileProcessorException;
import net.dravevan._new.application.backup.adapter.component.export.processor.text.BackupTextProcessorException;
import net.dravevan._new.application.backup.adapter.component.search.BackupSearchComponent;
import net.dravevan._new.application.backup.adapter.component.search.BackupSearchException;
import net.dravevan._new.application.backup.use_case.backup.BackupNotificationResult;
import net.dravevan._new.application.backup.use_case.backup.BackupUseCaseException;
import net.dravevan.business.notifications.NotificationDispatcher;
import net.dravevan.business.notifications.senders.SenderResult;
import net.dravevan.business.notifications.senders.SenderType;
import net.dravevan.data.repository.backup.search.BackupSearchRequest;
import net.dravevan.data.repository.backup.search.BackupSearchResult;

import software.pritanor.common.domain.error.operation.OperationResult;
import software.pritanor.dravevan.persistence.spi.account.SystemAccount;
import software.pritanor.dravevan.persistence.spi.account.SystemAccountDatabaseService;

@Slf4j
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public final class BackupSearchSendUseCaseImpl implements BackupSearchSendUseCase {

    @NonNull
    private final SystemAccountDatabaseService accountDatabaseService;

    @NonNull
    private final BackupSearchComponent backupSearchComponent;

    @NonNull
    private final BackupExporter backupExporterComponent;

    @NonNull
    private final NotificationDispatcher notificationDispatcher;

    @Override
    public BackupNotificationResult sendBackupSearch(@NonNull final BackupSearchSendCommand command) throws BackupUseCaseException {
        log.debug("[sendBackupSearch] send backup search command = '{}'", command);

        final SystemAccount systemAccount;
        // Any exception here becomes the same "Account not found" error, including the one thrown
        // for a failure result, which the catch below rethrows with that message.
        try {
            final OperationResult<SystemAccount> account = accountDatabaseService.findByIdentity(command.getBackupExportRequest().getAccountIdentity());
            if (account.isFailure()) {
                throw new BackupUseCaseException("Account not found");
            }
            systemAccount = account.getData();
        } catch (final Exception e) {
            throw new BackupUseCaseException("Account not found");
        }

        final BackupFile backupFile;
        // The search takes its specification, device filter, backup filter and account identity
        // all from the export request, so search and export describe the same data.
        try {
            final BackupExportRequest exportRequest = command.getBackupExportRequest();
            final BackupSearchResult result = backupSearchComponent.searchAll(BackupSearchRequest.builder()
                    .searchSpecification(exportRequest.getSearchSpecification())
                    .deviceFilter(exportRequest.getDeviceFilter())
                    .backupFilter(exportRequest.getBackupFilter())
                    .accountIdentity(exportRequest.getAccountIdentity())
                    .build());

            // The exporter receives every candidate from `searchAll` together with the command's
            // export options and the account's username.
            backupFile = backupExporterComponent.export(
                    exportRequest,
                    result.getSearchCandidates(),
                    command.getSearchExportOptions(),
                    systemAccount.getUsername()
            );
        } catch (BackupSearchException | BackupTextProcessorException | BackupFileProcessorException e) {
            log.warn("Failed to export config search.", e);
            log.debug("[sendBackupSearch] stack trace:", e);
            throw new BackupUseCaseException(e.getMessage(), e);
        }

        // Runs outside any try block, so dispatcher exceptions reach the caller as-is; the search
        // term from the specification is sent along with the exported file.
        final Map<SenderType, SenderResult> senderResultMap = notificationDispatcher.sendConfigSearchNotification(
                command.getBackupExportRequest().getSearchSpecification().getSearchTerm(), backupFile, command.getSenderTargets());

        // The map is keyed by `SenderType`, so it holds one outcome per sender type.
        return BackupNotificationResult.builder().notificationResult(senderResultMap).build();
    }
}
