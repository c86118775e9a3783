package net.dravevan.business.diff2.generator;

import java.util.List;
import java.util.regex.Pattern;

import lombok.NonNull;

/**
 * Functional interface used to split words in lines.
 * To be used as a part of the process of analyzing
 * changes on on a inline basis (somewhere inside the lines of code)
 *
 * @see DiffContext#getSplitByWordFunction()
 */
@FunctionalInterface
public interface SplitWordsFunction {

    /**
     * Word splitter function
     *
     * @param pattern regex pattern to use
     * @param text    string to split
     * @return list of split words
     */
    List<String> split(@NonNull Pattern pattern, @NonNull String text);
}
