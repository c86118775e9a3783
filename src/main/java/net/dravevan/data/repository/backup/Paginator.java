/*
 * Tracks a zero-based page index over itemCount items cut into pages of pageSize. The four moves
 * change that index and return true only when it actually moved, and getOffset turns the current
 * index into a row offset.
 */
package net.dravevan.data.repository.backup;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Builder(toBuilder = true)
@ToString
@Getter
public class Paginator {
    private final long itemCount;
    @Setter
    private long currentPageIndex;
    private final long pageSize;

    public long getOffset() {
        if (currentPageIndex == 0) {
            return 0;
        } else {
            return currentPageIndex * pageSize;
        }
    }

    public long getPageCount() {
        if (pageSize == 0)
            return 0;

        // Rounds up so that a partial last page still counts: 25 items at 10 per page give 2 full
        // pages plus one, so 3.
        return (itemCount % pageSize > 0) ? (itemCount / pageSize) + 1 : itemCount / pageSize;
    }

    public boolean atStart() {
        if (currentPageIndex > 0) {
            currentPageIndex = 0;
            return true;
        } else {
            return false;
        }
    }

    public boolean nextPage() {
        if ((currentPageIndex + 1) < getPageCount()) {
            currentPageIndex++;
            return true;
        } else {
            return false;
        }
    }

    public boolean prevPage() {
        if (currentPageIndex > 0) {
            currentPageIndex--;
            return true;
        } else {
            return false;
        }
    }

    public boolean atEnd() {
        // With zero pages this is -1, so no index passes the check and the method returns false.
        final long maxPageIndex = getPageCount() - 1;

        if (currentPageIndex < maxPageIndex) {
            currentPageIndex = maxPageIndex;
            return true;
        } else {
            return false;
        }
    }
}
