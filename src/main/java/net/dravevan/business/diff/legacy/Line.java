/*
 * One display row of the lined diff; fields the builder leaves unset stay 0 or null, so an unused
 * position reads 0.
 */
package net.dravevan.business.diff.legacy;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@Getter
public class Line {

    private LineType type;
    private String text;
    private int originalPosition;
    private int revisedPosition;
    private int hiddenLines;
}
