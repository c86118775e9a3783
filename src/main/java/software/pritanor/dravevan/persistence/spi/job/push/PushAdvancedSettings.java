/*
 * Immutable holder of a push's advanced settings: prompt matching mode, an optional timeout and
 * optional credentials. Lombok @Data generates a constructor over all final fields, getters,
 * equals, hashCode and toString, and @FieldNameConstants adds field-name constants.
 */
package software.pritanor.dravevan.persistence.spi.job.push;

import lombok.Data;
import lombok.experimental.FieldNameConstants;

import software.pritanor.core_api.operation.push.PromptMatchingMode;

/**
 * Represents advanced push settings done during push creation or editation
 *
 */
@FieldNameConstants
@Data
public final class PushAdvancedSettings {

    private final Long id;
    private final Long createTime;
    private final PromptMatchingMode promptMatchingMode;

    /**
     * Each override flag is paired with the values after it; this class stores both as given and
     * does not check one against the other.
     */
    private final boolean overrideTimeouts;
    private final Integer timeout;

    private final boolean overrideCredentials;
    private final String username;
    private final String password;
    private final String enablePassword;
    private final String configurePassword;
    private final PushPreset pushPreset;

}
