/*
 * One numbered line on one side of a diff row; number -1 with null text marks a null line, which
 * pads the side that has no line there.
 */
package net.dravevan.business.diff.legacy;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@Getter
@EqualsAndHashCode
public class SimpleLine {

    private final int number;
    private final String text;

    static SimpleLine buildNullLine() {
        return SimpleLine.builder()
                .number(-1)
                .build();
    }

    public boolean isNullLine() {
        return number == -1;
    }

    public boolean isEmptyLine() {
        return "".equals(text);
    }
}
