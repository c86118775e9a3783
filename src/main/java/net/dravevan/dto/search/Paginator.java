/*
 * Tracks paging over a fixed item count and page size. Only the current page index can change. The
 * move methods return true only when they change the index. toBuilder lets callers copy a
 * paginator with altered values.
 */
package net.dravevan.dto.search;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@Getter
@Setter
@Builder(toBuilder = true)
public class Paginator {

    private final long itemCount;
    private long currentPageIndex;
    private final long pageSize;

    /**
     * Zero-based: with page size 10, index 2 gives offset 20.
     */
    public long getOffset() {
        if (this.currentPageIndex == 0) {
            return 0;
        }

        return this.currentPageIndex * this.pageSize;
    }

    /**
     * Rounds up. For example, 25 items with page size 10 gives 25 % 10 = 5 > 0, so 2 + 1 = 3
     * pages. A page size of 0 returns 0 pages, which avoids dividing by zero.
     */
    public long getPageCount() {
        if (pageSize == 0) {
            return 0;
        }

        return itemCount % pageSize > 0 ? (itemCount / pageSize) + 1 : itemCount / pageSize;
    }

    public boolean atStart() {
        if (this.currentPageIndex > 0) {
            this.currentPageIndex = 0;
            return true;
        } else {
            return false;
        }
    }

    public boolean nextPage() {
        // With 3 pages and index 2, the check 2 + 1 < 3 fails, so the index stays on the last
        // page.
        if (this.currentPageIndex + 1 < this.getPageCount()) {
            this.currentPageIndex += 1;
            return true;
        } else {
            return false;
        }
    }

    public boolean prevPage() {
        if (this.currentPageIndex > 0) {
            this.currentPageIndex -= 1;
            return true;
        } else {
            return false;
        }
    }

    public boolean atEnd() {
        // With zero pages this is -1, so the check below fails and the index is left unchanged.
        long maxPageIndex = this.getPageCount() - 1;

        if (this.currentPageIndex < maxPageIndex) {
            this.currentPageIndex = maxPageIndex;
            return true;
        } else {
            return false;
        }
    }

}
