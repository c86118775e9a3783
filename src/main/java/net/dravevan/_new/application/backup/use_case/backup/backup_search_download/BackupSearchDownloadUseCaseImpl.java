/*
 * Produces a downloadable backup file from a search: it first resolves the requesting account by
 * identity, then runs a full search built from the export request, and hands the found candidates
 * to the exporter together with the account's username. The account lookup must succeed before any
 * searching starts, and the username it yields is only passed on to the exporter. Failures in
 * either stage surface as a use-case exception.
 */
package net.dravevan._new.application.backup.use_case.backup.backup_search_download;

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
import net.dravevan._new.application.backup.use_case.backup.BackupUseCaseException;
import net.dravevan.data.repository.backup.search.BackupSearchRequest;
import net.dravevan.data.repository.backup.search.BackupSearchResult;

import software.pritanor.common.domain.error.operation.OperationResult;
import software.pritanor.dravevan.persistence.spi.account.SystemAccount;
import software.pritanor.dravevan.persistence.spi.account.SystemAccountDatabaseService;

@Slf4j
@Builder
public final class BackupSearchDownloadUseCaseImpl implements BackupSearchDownloadUseCase {

    @NonNull
    private final SystemAccountDatabaseService accountDatabaseService;

    @NonNull
    private final BackupSearchComponent backupSearchComponent;

    @NonNull
    private final BackupExporter backupExporterComponent;

    @Override
    public BackupFile downloadBackupSearch(@NonNull BackupSearchDownloadCommand command) throws BackupUseCaseException {
        log.debug("[downloadBackupSearch] download Config search command = '{}'", command);
        SystemAccount systemAccount;
        // Any exception in this block, including the one thrown just below for a failed result, is
        // replaced by a plain "Account not found" exception without the original cause.
        try {
            OperationResult<SystemAccount> account = this.accountDatabaseService.findByIdentity(command.getBackupExportRequest().getAccountIdentity());
            if (account.isFailure()) {
                throw new BackupUseCaseException("Account not found");
            }
            systemAccount = account.getData();
        }
        catch (Exception e) {
            throw new BackupUseCaseException("Account not found");
        }

        try {
            BackupExportRequest exportRequest = command.getBackupExportRequest();
            // Only the specification, device filter, backup filter and account identity are copied
            // from the export request into the search; searchAll is used here, not the search call
            // the other use case makes.
            BackupSearchResult result = backupSearchComponent.searchAll(BackupSearchRequest.builder()
                    .searchSpecification(exportRequest.getSearchSpecification())
                    .deviceFilter(exportRequest.getDeviceFilter())
                    .backupFilter(exportRequest.getBackupFilter())
                    .accountIdentity(exportRequest.getAccountIdentity())
                    .build()
            );
            return backupExporterComponent.export(exportRequest, result.getSearchCandidates(),
                    command.getSearchExportOptions(), systemAccount.getUsername());
        }
        catch (BackupSearchException | BackupTextProcessorException | BackupFileProcessorException e) {
            log.warn("Failed to export config search.", e);
            log.debug("[downloadBackupSearch] stack trace:", e);
            throw new BackupUseCaseException(e.getMessage(), e);
        }
    }
}
