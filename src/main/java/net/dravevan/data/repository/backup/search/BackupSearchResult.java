/*
 * Carries a search outcome: matched candidates, paging, total match count, or an error message.
 * hasError is true whenever errorMessage is non-null; isEmpty treats a null candidate set as
 * empty.
 */
package net.dravevan.data.repository.backup.search;

import java.util.Objects;
import java.util.Set;

import lombok.Builder;
import lombok.Getter;

import org.springframework.data.domain.Pageable;

@Getter
@Builder
public class BackupSearchResult {

    private final Set<SearchBackupCandidate> searchCandidates;

    private final String errorMessage;

    private final Pageable pageable;

    private final long totalMatchedItemCount;

    public boolean hasError() {
        return Objects.nonNull(this.errorMessage);
    }

    public boolean isEmpty() {
        return Objects.isNull(this.searchCandidates) || this.searchCandidates.isEmpty();
    }

}
