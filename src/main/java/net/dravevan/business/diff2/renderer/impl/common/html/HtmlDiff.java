/*
 * Holds the rendered HTML of a diff in two layouts: a unified view in one buffer, and a split view
 * with separate original and revised buffers, each paired with its row count.
 */
package net.dravevan.business.diff2.renderer.impl.common.html;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Utility class, that holds HTML diff representation
 *
 */
@Getter
@Builder
@AllArgsConstructor
public final class HtmlDiff {

    /**
     * The Lombok builder leaves a layout null unless the caller supplies it, so either field may
     * be null.
     */
    private final Unified unified;

    private final Split split;

    @Getter
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    public static class Unified {

        private int rowsCount;

        private StringBuilder unified;
    }

    @Getter
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    public static class Split {

        private int rowsCount;

        private StringBuilder original;

        private StringBuilder revised;
    }
}
