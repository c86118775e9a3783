package net.dravevan.business.diff2.renderer.impl.common.html;

import lombok.Getter;
import lombok.Setter;

/**
 * Utility DTO class used to hold the diff result
 *
 */
@Getter
@Setter
public final class DiffResultBuilder {
    /**
     * Starts at zero rows and empty text, so a builder nobody writes to gives an empty result.
     */
    private int rowsCount;
    private StringBuilder diffLines = new StringBuilder();
}
