/*
 * Searches backup contents by first counting the backups that pass the request's backup and device
 * filters, then reading them in batches of queryPageSize and running the search processor over
 * each decoded content. Matches are numbered across all batches. Only those whose number falls
 * inside the requested page window are kept, while every match is counted, so the returned Page
 * reports the full match total. getBackupsContent hands straight to the repository. Both methods
 * look up BackupRepository from the RepositoryProvider on each call.
 */
package net.dravevan._new.application.backup.adapter.persistence.impl;

import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.CommandExecutor;
import net.dravevan._new.application.backup.adapter.persistence.BackupPersistence;
import net.dravevan._new.application.backup.adapter.persistence.impl.projection.SearchBackupCandidate;
import net.dravevan._new.application.backup.adapter.persistence.impl.repository.BackupRepository;
import net.dravevan._new.application.backup.domain.BackupModel;
import net.dravevan._new.application.backup.projection.SearchAdjustedBackup;
import net.dravevan._new.application.backup.use_case.BackupSearchResult;
import net.dravevan._new.application.backup.use_case.command.BackupSearchRequest;
import net.dravevan._new.infrastructure.search.SearchOutput;
import net.dravevan._new.infrastructure.search.SearchProcessor;
import net.dravevan._new.infrastructure.search.SearchProcessorException;
import net.dravevan._new.infrastructure.search.Searchable;
import net.dravevan.business.database.RepositoryProvider;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;

@Builder
@Slf4j
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class BackupPersistenceImpl implements BackupPersistence {

    @NonNull
    RepositoryProvider repositoryProvider;
    /**
     * Used both as the limit of each batch query and as the step by which the query offset
     * advances.
     */
    int queryPageSize;

    @Override
    public BackupSearchResult search(@NonNull BackupSearchRequest request,
                                     @NonNull SearchProcessor searchProcessor) throws SearchProcessorException {

        log.debug("[search] searching for backups defined by request = '{}'", request);

        final BackupRepository backupRepository = repositoryProvider.lookup(BackupRepository.class);

        // Stays null unless the principal is a CommandExecutor; the same value goes to the count
        // query and every batch query, so both apply the same owner restriction.
        Long deviceOwner = null;
        if (request.getPrincipal() != null && request.getPrincipal() instanceof CommandExecutor) {
            deviceOwner = ((CommandExecutor) request.getPrincipal()).getAccountId();
        }

        final long totalBackupCount = backupRepository.getBackupsCountByBackupAndDeviceFilters(
                request.getBackupFilter(),
                request.getDeviceFilter(), deviceOwner);

        // With no candidates, no batch is read and no search runs; the result is an empty page
        // alongside the original request.
        if (totalBackupCount == 0) {
            // there is no point in searching still
            return BackupSearchResult.builder()
                    .backupSearchRequest(request)
                    .searchAdjustedBackups(Page.empty())
                    .build();
        }

        // figure out the search idx boundaries for all matched items based on the pagination request, so they can be filtered
        // accordingly when adding to the final search result
        long firstItemToAddIndex = 0;
        // Without pagination, the window reaches the backup count, which the number of matches can
        // never exceed, so every match is kept.
        long lastItemToAddIndex = totalBackupCount;

        long queryOffset = 0;
        long queryLimit = queryPageSize;

        long currentMatchedItemIndex = 0;
        long totalMatchedItemCount = 0;

        Pageable pageable;

        if (request.getPageable() != null) { // with pagination
            pageable = request.getPageable();

            // The window is [page number × page size, + page size); for page 2 with size 10,
            // matches numbered 20 through 29 are kept.
            firstItemToAddIndex = (long) pageable.getPageNumber() * pageable.getPageSize();
            lastItemToAddIndex = firstItemToAddIndex + pageable.getPageSize();
        } else { // no pagination
            // Unpaged results are described as one page sized to the backup count, which is at
            // least 1 here because of the early return above.
            pageable = PageRequest.of(0, (int) totalBackupCount);
        }

        final List<SearchAdjustedBackup> searchAdjustedBackupList = new LinkedList<>();

        // Example: 25 backups with a page size of 10 are read at offsets 0, 10 and 20, so three
        // queries run.
        while (queryOffset < totalBackupCount) {

            // Match numbers are assigned in the iteration order of this set, so which backups land
            // on a page follows that order.
            final Set<SearchBackupCandidate> backups = backupRepository.getBackupsByBackupAndDeviceFilters(
                    request.getBackupFilter(),
                    request.getDeviceFilter(),
                    queryLimit,
                    queryOffset, deviceOwner);

            searchLoop:
            for (SearchBackupCandidate b : backups) {

                // Every candidate is checked with the same search settings from the request; only
                // the text changes, decoded from the stored bytes as UTF-8.
                final Searchable searchable = Searchable.builder()
                        .regexSearch(request.getSearchSpecification().isRegexSearch())
                        .invertSearch(request.getSearchSpecification().isInvertSearch())
                        .contextSize(request.getSearchSpecification().getContextSize())
                        .searchTerm(request.getSearchSpecification().getSearchTerm())
                        .text(new String(b.getContent(), StandardCharsets.UTF_8))
                        .build();

                // Backups without a match are skipped before any counting, so they affect neither
                // the total nor the match numbering.
                if (!searchProcessor.hasMatch(searchable)) {
                    // text does not contain matches
                    continue searchLoop;
                }

                // Counted before the page check, so matches outside the window still add to the
                // total that PageImpl reports.
                totalMatchedItemCount++;

                final SearchOutput searchOutput = searchProcessor.search(searchable);

                // search pagination
                if (currentMatchedItemIndex < firstItemToAddIndex) {
                    // backup still out of page
                    currentMatchedItemIndex++;
                    continue searchLoop;
                }

                // Matches past the window are only counted, and the loop keeps reading all batches
                // so that the total stays complete.
                if (currentMatchedItemIndex >= lastItemToAddIndex) {
                    // backup out of page
                    currentMatchedItemIndex++;
                    continue searchLoop;
                }

                // The page entry takes the candidate's backup, device and zone metadata, minus
                // zoneId and the raw content, together with the search output.
                final SearchAdjustedBackup searchAdjustedBackup = SearchAdjustedBackup.builder()
                        .backupId(b.getBackupId())
                        .backupCreateTime(b.getBackupCreateTime())
                        .backupValidUntil(b.getBackupValidUntil())
                        .deviceId(b.getDeviceId())
                        .deviceAddress(b.getDeviceAddress())
                        .zoneName(b.getZoneName())
                        .searchOutput(searchOutput)
                        .build();

                searchAdjustedBackupList.add(searchAdjustedBackup);
                currentMatchedItemIndex++;
            }

            queryOffset += queryLimit;
        }

        // The echoed request is rebuilt from only the pageable, specification and both filters, so
        // the principal is left out. The page uses the request's pageable or the single unpaged
        // one, with totalMatchedItemCount as its total.
        final BackupSearchResult backupSearchResult = BackupSearchResult.builder()
                .backupSearchRequest(BackupSearchRequest.builder()
                        .pageable(request.getPageable())
                        .searchSpecification(request.getSearchSpecification())
                        .deviceFilter(request.getDeviceFilter())
                        .backupFilter(request.getBackupFilter())
                        .build())
                .searchAdjustedBackups(new PageImpl<>(searchAdjustedBackupList, pageable, totalMatchedItemCount))
                .build();

        log.debug("[search] result = '{}'", backupSearchResult);

        return backupSearchResult;
    }

    @Override
    public Set<BackupModel> getBackupsContent(@NonNull Set<Long> backupIds) {
        log.debug("[getBackupsContent] fetching backups with ids = '{}'", backupIds);

        final Set<BackupModel> backups = repositoryProvider.lookup(BackupRepository.class)
                .getBackupsContent(backupIds);

        log.debug("[getBackupsContent] fetched backups = '{}'", backups);

        return backups;
    }
}
