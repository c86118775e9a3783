/*
 * Runs backup searches either as a database query or as an in-memory search, chosen by database
 * type. search validates the request, gets the database lazily from the provider and picks the
 * path. A validation failure or a missing database comes back as a result carrying only an error
 * message, not as an exception. searchAll builds on search: a one-item probe reads the total match
 * count, then pages of queryPageSize are requested until that count is covered and merged into one
 * result.
 */
package net.dravevan._new.application.backup.adapter.component.search;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Result;
import net.dravevan.data.database.Database;
import net.dravevan.data.database.config.DatabaseType;
import net.dravevan.data.repository.backup.search.BackupSearchRequest;
import net.dravevan.data.repository.backup.search.BackupSearchResult;
import net.dravevan.data.repository.backup.search.SearchBackupCandidate;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.InvalidDataAccessResourceUsageException;
import org.springframework.data.domain.PageRequest;
import org.springframework.orm.hibernate5.HibernateJdbcException;

import software.pritanor.common.domain.error.operation.OperationResult;
import software.pritanor.dravevan.persistence.spi.backup.BackupDatabaseService;

@Builder
@Slf4j
public class BackupSearchComponentImpl implements BackupSearchComponent {

    @NonNull
    private final ObjectProvider<Database> databaseProvider;

    @NonNull
    private final BackupDatabaseService backupDatabaseService;

    @NonNull
    private final BackupSearchRequestValidator backupSearchRequestValidator;

    /**
     * Page size for the paging loop in searchAll; PageRequest rejects sizes below one, so it must
     * be positive.
     */
    private final int queryPageSize;

    @Override
    public BackupSearchResult search(@NonNull BackupSearchRequest request){
        log.debug("[search] backup search request = '{}'", request);

        Result<BackupSearchRequest> commandValidatorResult = backupSearchRequestValidator.validate(request);

        if (!commandValidatorResult.isSuccess()) {
            log.debug("[search] backup search validation failed");
            return BackupSearchResult.builder()
                    .errorMessage(commandValidatorResult.error().getDetails())
                    .build();
        }

        // getIfAvailable returns null when no Database bean exists, and that case becomes an error
        // result instead of a failure.
        var database = databaseProvider.getIfAvailable();
        if (Objects.isNull(database)) {
            log.debug("[search] database is null");
            return BackupSearchResult.builder()
                    .errorMessage("database is null")
                    .build();
        }
        var databaseType = database
                .getDatabaseConfig()
                .getType();

        OperationResult<BackupSearchResult> searchResult;
        // HSQL always uses the in-memory search, and MSSQL uses it only for regex searches; every
        // other type tries the database query first.
        if (
                databaseType.equals(DatabaseType.HSQL)
                        || (databaseType.equals(DatabaseType.MSSQL)
                        && request.getSearchSpecification().isRegexSearch())
        ) {
            searchResult = backupDatabaseService.inMemorySearchInBackups(
                    request.getSearchSpecification(),
                    request.getDeviceFilter(),
                    request.getBackupFilter(),
                    request.getPageable(),
                    request.getAccountIdentity()
            );
        } else {
            try {
                searchResult = backupDatabaseService.databaseSearchInBackups(
                        request.getSearchSpecification(),
                        request.getDeviceFilter(),
                        request.getBackupFilter(),
                        request.getPageable(),
                        request.getAccountIdentity()
                );
            } catch (InvalidDataAccessResourceUsageException | DataIntegrityViolationException | HibernateJdbcException e) {
                // If the database query throws one of these data-access errors, the same request
                // is run in memory, so the caller gets a result instead of the exception.
                searchResult = backupDatabaseService.inMemorySearchInBackups(
                        request.getSearchSpecification(),
                        request.getDeviceFilter(),
                        request.getBackupFilter(),
                        request.getPageable(),
                        request.getAccountIdentity()
                );
            }
        }

        log.debug("[search] backup search result is fetched");

        return searchResult.getData();
    }

    @Override
    public BackupSearchResult searchAll(@NonNull BackupSearchRequest backupSearchRequest) throws BackupSearchException {

        // LinkedHashSet keeps candidates in page order and drops any candidate that shows up on
        // more than one page.
        Set<SearchBackupCandidate> backups = new LinkedHashSet<>();
        // Pageable is left unset here; each later call sets it before build, so the caller's own
        // paging is ignored.
        BackupSearchRequest.BackupSearchRequestBuilder backupSearchRequestBuilder = BackupSearchRequest.builder()
                .searchSpecification(backupSearchRequest.getSearchSpecification())
                .backupFilter(backupSearchRequest.getBackupFilter())
                .deviceFilter(backupSearchRequest.getDeviceFilter())
                .accountIdentity(backupSearchRequest.getAccountIdentity());

        // A one-item first page is enough to learn the total match count and to turn a validation
        // or database error into an exception.
        BackupSearchResult backupSearchResult = search(backupSearchRequestBuilder.pageable(PageRequest.of(0, 1)).build());

        if (backupSearchResult.hasError()) {
            throw new BackupSearchException(backupSearchResult.getErrorMessage());
        }

        long queryOffset = 0;
        int pageNumber = 0;

        // Example: with 25 matches and a page size of 10, pages 0, 1 and 2 are fetched at offsets
        // 0, 10 and 20, and the loop stops at offset 30.
        while (queryOffset < backupSearchResult.getTotalMatchedItemCount()) {

            BackupSearchResult backupSearchPageResult = search(
                    backupSearchRequestBuilder
                            .pageable(PageRequest.of(pageNumber, queryPageSize))
                            .build());

            backups.addAll(backupSearchPageResult.getSearchCandidates());

            queryOffset += queryPageSize;
            pageNumber += 1;
        }

        // The total is taken from the probe, not from the number of candidates collected.
        return BackupSearchResult.builder()
                .searchCandidates(backups)
                .totalMatchedItemCount(backupSearchResult.getTotalMatchedItemCount())
                .build();
    }
}
