package net.dravevan.business.diff2.generator;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.business.diff2.generator.rows.split.AbstractSplitRow;
import net.dravevan.business.diff2.generator.rows.unified.AbstractUnifiedRow;

/**
 * This class represents the output of a {@link DiffGenerator}.
 * It consists of two types of rows: {@link AbstractSplitRow} and {@link AbstractUnifiedRow}
 */
@Getter
@Builder
public final class Diff {

    /**
     * With Lombok's builder, build() throws NullPointerException if split or unified was not set.
     */
    @NonNull
    private final Split split;
    @NonNull
    private final Unified unified;

    /**
     * {@link DiffGenerator} result for 'split' view difference (original - on the left side, revised - on the right)
     */
    @Getter
    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    public static class Split {

        /**
         * Original and revised lists belong to the left and right panes.
         */
        @NonNull
        private final List<AbstractSplitRow> original;
        @NonNull
        private final List<AbstractSplitRow> revised;
    }

    /**
     * {@link DiffGenerator} result for 'unified' view difference (changes inline)
     */
    @Getter
    @Builder
    public static class Unified {

        @NonNull
        private final List<AbstractUnifiedRow> rows;
    }
}
