/*
 * Event that carries a newly created tag entity. Lombok's builder and non-null check reject a
 * missing tag.
 */
package net.dravevan.service.tag.event;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.schema.tag.TagEntity;

@Builder
@Getter
@ToString
public class TagCreatedEvent extends AbstractDravevanEvent {

    @NonNull
    private final TagEntity tag;
}
