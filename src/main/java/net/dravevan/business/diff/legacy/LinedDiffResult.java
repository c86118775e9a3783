/*
 * Ordered display rows; the builder's line method appends one row.
 */
package net.dravevan.business.diff.legacy;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;

@Builder
@Getter
public class LinedDiffResult {

    private @Singular List<Line> lines;
}
