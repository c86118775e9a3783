/*
 * Event that carries a finished backup search, with the request that was run and the result it
 * produced.
 */
package net.dravevan.dto.search;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.unsorted.event.AbstractDravevanEvent;

@Getter
@ToString
@Builder
public class BackupSearchFinishEvent extends AbstractDravevanEvent {

    @NonNull
    private final BackupSearchRequest request;

    @NonNull
    private final BackupSearchResult result;

    /**
     * Calls the base event's setIgnoreUserInfo(true) on every instance made through this
     * constructor.
     */
    public BackupSearchFinishEvent(BackupSearchRequest request, BackupSearchResult result) {
        this.request = request;
        this.result = result;
        setIgnoreUserInfo(true);

    }

}
