/*
 * Rejects a null search specification and one whose search term is blank, throwing
 * ValidationException in both cases.
 */
package net.dravevan._new.application.backup.use_case.command.validation;

import java.util.Objects;

import net.dravevan._new.ValidationException;
import net.dravevan._new.Validator;
import net.dravevan._new.application.backup.use_case.command.SearchSpecification;

import org.apache.commons.lang3.StringUtils;

public class SearchSpecificationValidator implements Validator<SearchSpecification> {

    @Override
    public void validate(SearchSpecification searchSpecification) throws ValidationException {
        if (Objects.isNull(searchSpecification)) {
            throw new ValidationException("Search specification is not valid");
        }

        // StringUtils.isBlank is true for null, empty and whitespace-only text, so a term of three
        // spaces fails here while " a " passes.
        if (StringUtils.isBlank(searchSpecification.getSearchTerm())) {
            throw new ValidationException("Search text cannot be blank");
        }
    }
}
