/*
 * Immutable request to fetch one push preset preview, carrying the preset id and the acting
 * principal; Lombok null checks make building with either one missing throw NullPointerException.
 */
package net.dravevan._new.application.push.use_case.preset_get.preview;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan._new.application.Principal;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@EqualsAndHashCode
@ToString
@Getter
public final class GetPushPresetPreviewCommand {

    @NonNull
    private final Long pushPresetId;
    @NonNull
    private final Principal principal;

}
