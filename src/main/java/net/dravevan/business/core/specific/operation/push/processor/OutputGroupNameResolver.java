/*
 * Labels push job results: an error-free result gets "Output-" plus a number shared by results
 * with identical full output, numbered in first-seen order, while a failed result is labeled with
 * its error's string form; the numbering lives in this instance only.
 */
package net.dravevan.business.core.specific.operation.push.processor;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.operation.push.PushJobResult;

public class OutputGroupNameResolver {

    private static final Logger log = LoggerFactory.getLogger(OutputGroupNameResolver.class);

    private static final String NON_ERROR_GROUP_PREFIX = "Output-";

    private final Map<String, Integer> mapping = Maps.newHashMap();
    private Integer nextOutputGroupNumber = 1;

    String resolveNameFor(PushJobResult result) {
        log.trace("Resolving output group name for '{}'", result);
        if (result.getError() == null) {
            // An unseen output takes the counter and advances it, a seen one keeps its number:
            // outputs "a", "b", "a" resolve to 1, 2, 1.
            var groupNumber = mapping.compute(result.getFullOutput(true), (key, existingNumber) -> {
                Integer number;
                if (Objects.isNull(existingNumber)) {
                    Integer nextOutputGroupNumber = this.nextOutputGroupNumber;
                    this.nextOutputGroupNumber++;
                    number = nextOutputGroupNumber;
                } else {
                    number = existingNumber;
                }
                return number;
            });
            return NON_ERROR_GROUP_PREFIX + groupNumber;
        }

        return result.getError().toString();
    }

}
