package net.dravevan.business.diff2.generator;

import lombok.NonNull;

/**
 * Interface used for finding particular lines
 *
 * @param <C> type of the context to use
 */
public interface SearchEngine<C extends SearchContext> {

    /**
     * Takes both texts, as the diff generator does, but with a search context.
     */
    SearchResult search(@NonNull C context, @NonNull String original, @NonNull String revised);
}
