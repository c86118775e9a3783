package net.dravevan.core.cli.formatting;

import java.util.regex.Pattern;

import lombok.Builder;
import lombok.NonNull;

/**
 * Removes the pager prompts left in a collected output.
 */
public final class PaginationRemoverImpl {

    private final Pattern paginationRegex;
    private final String replaceWith;

    @Builder
    public PaginationRemoverImpl(@NonNull String paginationRegex, @NonNull String replaceWith) {
        this.paginationRegex = Pattern.compile(paginationRegex);
        this.replaceWith = replaceWith;
    }

    public String removePagination(String output) {
        return paginationRegex.matcher(output).replaceAll(replaceWith);
    }
}
