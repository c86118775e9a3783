package net.dravevan.data.repository;

import java.util.Optional;

import org.springframework.data.domain.Pageable;

/**
 * Optional search text and paging that a repository get query may apply.
 */
public interface GetFilter {

    /**
     * Search horizontally across columns that have {@link FieldDescriptor#isSearchable()}
     * set to <code>true</code>.
     *
     * @return optional string to horizontally search dataset with
     */
    Optional<String> getSearch();

    Optional<Pageable> getPageable();

}
