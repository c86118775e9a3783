/*
 * Creates a tag by copying the command's name and backup stripping policy into a new TagModel and
 * saving it through TagPersistence. On success it publishes a TagCreatedEvent and returns the
 * identity of the saved model.
 */
package net.dravevan._new.application.tag.use_case.tag_create;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.tag.adapter.persistence.TagPersistence;
import net.dravevan._new.application.tag.use_case.event.TagCreatedEvent;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.data.repository.tag.TagModel;

import org.springframework.context.ApplicationEventPublisher;

/**
 * Implementation of {@link TagCreateUseCase}
 */
@Slf4j
@Builder
public final class TagCreateUseCaseImpl implements TagCreateUseCase {

    @NonNull
    private final TagPersistence tagPersistence;

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @Override
    public Result<Identity> create(
            @NonNull
                    TagCreateCommand command
    ) {

        log.debug("[create] creating tag with command = '{}'", command);

        TagModel model = new TagModel();
        model.setName(command.getName());
        model.setBackupStrippingPolicy(command.getBackupStrippingPolicy());

        // A failed save is returned as a failed Result carrying the persistence error rather than
        // thrown, and no event is published for it.
        Result<TagModel> saveResult = tagPersistence.save(model);
        if (!saveResult.isSuccess()) {

            Result<Identity> result = Result.failure(saveResult.error());
            log.debug("[create] returning '{}'", result);

            return result;
        }

        eventPublisher.publishEvent(new TagCreatedEvent());

        // The identity is read from the model returned by persistence, not from the locally built
        // model, which only had its name and policy set.
        Result<Identity> result = Result.success(saveResult.get().getIdentity());
        log.debug("[create] returning '{}'", result);
        
        return result;
    }
}
