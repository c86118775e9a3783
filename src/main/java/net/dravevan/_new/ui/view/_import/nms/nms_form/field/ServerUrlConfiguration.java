package net.dravevan._new.ui.view._import.nms.nms_form.field;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

/**
 * <code>ServerUrlConfiguration</code>
 *
 * Configuration object for the server url field
 *
 * i.e. server url field caption, server url field maximum length
 */
@Builder
@Getter
public final class ServerUrlConfiguration {
    @NonNull
    private final String serverUrlCaption;
    @Builder.Default
    private final int maxLength = 255;

    public static ServerUrlConfiguration serverUrlCaption(@NonNull final String serverUrlCaption) {
        return ServerUrlConfiguration.builder()
                .serverUrlCaption(serverUrlCaption)
                .build();
    }
}
