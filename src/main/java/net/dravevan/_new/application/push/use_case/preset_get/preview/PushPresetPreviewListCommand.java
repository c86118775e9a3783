/*
 * Input for listing push preset previews: the principal is required, while paging, free-text
 * search and the regular flag are optional and may be null or false. toString is written by hand
 * and quotes the search text, so leading or trailing spaces stay visible in logs.
 */
package net.dravevan._new.application.push.use_case.preset_get.preview;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan._new.application.Principal;

import org.springframework.data.domain.Pageable;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@EqualsAndHashCode
@Getter
public final class PushPresetPreviewListCommand {

    @NonNull
    private final Principal principal;
    private final Pageable pageable;
    private final String searchText;
    private final boolean regular;

    @Override
    public String toString() {
        return "PushPresetPreviewListCommand{" +
                "principal=" + principal +
                ", pageable=" + pageable +
                ", searchText='" + searchText + '\'' +
                ", regular=" + regular +
                '}';
    }
}
