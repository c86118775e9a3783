package software.pritanor.core.backup.filter;

import lombok.NonNull;

/**
 * A backup content filter that receives data of type "T", filters the content depending on the implementation
 * and returns the filtered data.
 */
public interface Filter<T> {

    /**
     * Applies the dynamic content filter(s) represented by implementations of the filter.
     *
     * @return the filtered backup
     * @throws NullPointerException if the given backup content is null
     */
    T filterDynamicContent(@NonNull T original);
}
