package net.dravevan._new.ui.view._import.nms.nms_form.field;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

/**
 * <code>TokenConfiguration</code>
 *
 * Configuration object for authentication token configuration
 *
 * i.e. "Token" field caption, "Token" field maximum length
 */
@Builder
@Getter
public final class TokenConfiguration {
    @NonNull
    private final String tokenCaption;
    @Builder.Default
    private final int maxLength = 255;
}
