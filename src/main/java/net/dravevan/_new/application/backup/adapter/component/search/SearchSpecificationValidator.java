/*
 * Checks a search specification before a search. It fails when the specification is null or its
 * search term is blank, and otherwise returns the specification unchanged as success.
 */
package net.dravevan._new.application.backup.adapter.component.search;

import static net.dravevan.common.lang.Error.error;
import static net.dravevan.common.lang.ValidationErrorCodes.INVALID;

import java.util.Objects;

import net.dravevan.common.Validator;
import net.dravevan.common.lang.Result;
import net.dravevan.data.repository.backup.search.SearchSpecification;

import org.apache.commons.lang3.StringUtils;

public class SearchSpecificationValidator implements Validator<SearchSpecification> {

    @Override
    public Result<SearchSpecification> validate(SearchSpecification searchSpecification) {

        if(Objects.isNull(searchSpecification)) {
            return Result.failure(error(INVALID, "Search specification is not valid"));
        }

        // StringUtils.isBlank counts null, empty and whitespace-only text as blank, so a term made
        // of three spaces fails here.
        if (StringUtils.isBlank(searchSpecification.getSearchTerm())) {
            return Result.failure(error(INVALID, "Search text cannot be blank"));
        }

        return Result.success(searchSpecification);
    }
}
