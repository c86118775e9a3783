/*
 * Loads and stores per-account widget metadata, keyed by widget class name, widget name and the
 * user's account, as a typed value alongside its JSON text. getMetadata looks up the record. If
 * none exists, it saves an empty one and publishes an ADD change event, then parses any stored
 * JSON into the requested value class. updateMetadata does the reverse: it serializes the typed
 * value to JSON, saves the entity and publishes a MODIFY event. Only these two conversions keep
 * the typed value and the JSON in step.
 */
package net.dravevan.service.priv.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.ui.User;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.account.SystemAccountRepository;
import net.dravevan.data.repository.system.widget.WidgetMetadataRepository;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.system.Metadata;
import net.dravevan.data.schema.system.WidgetMetadataEntity;
import net.dravevan.service.priv.PrivateWidgetMetadataService;
import net.dravevan.unsorted.event.EntityChangeEvent;
import net.dravevan.unsorted.event.EntityOperation;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.transaction.annotation.Transactional;

@Builder
@Slf4j
public class PrivateWidgetMetadataServiceImpl implements PrivateWidgetMetadataService {

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @NonNull
    private final ObjectMapper objectMapper;

    @NonNull
    private final WidgetMetadataRepository widgetMetadataRepo;

    @NonNull
    private final SystemAccountRepository systemAccountRepo;

    /**
     * The lookup, the possible creation and the parse share one transaction, so a new record's
     * save takes part in the caller's work.
     */
    @Override
    @Transactional
    public <T extends Metadata> WidgetMetadataEntity<T> getMetadata(@NonNull String widgetName, @NonNull Class<?> widgetClass, @NonNull Class<T> metadataValueClass, @NonNull DravevanUser dravevanUser) {

        final SystemAccountEntity account = dravevanUser.getAccount();

        try {
            // The cast is unchecked; the typed value is only filled in further down from
            // metadataValueClass, so nothing here verifies T.
            @SuppressWarnings("unchecked")
            WidgetMetadataEntity<T> widgetMetadata = (WidgetMetadataEntity<T>) this.widgetMetadataRepo.get(widgetClass.getName(), widgetName, account);

            // A missing record is created on demand with no JSON value, so the caller gets a saved
            // entity instead of null.
            if (widgetMetadata == null) {
                // systemAccount is looked up by username and used only in the trace log below.
                final SystemAccountEntity systemAccount = this.systemAccountRepo.findByUsername(account.getUsername());

                final WidgetMetadataEntity<T> newWidgetMetadata = new WidgetMetadataEntity<>();
                newWidgetMetadata.setWidgetClassName(widgetClass.getName());
                newWidgetMetadata.setWidgetName(widgetName);
                newWidgetMetadata.setAccount(account);

                // The instance returned by save replaces the local one, so the event and the
                // return value refer to the persisted entity.
                widgetMetadata = this.widgetMetadataRepo.save(newWidgetMetadata);
                log.trace("[getMetadata] Created widget metadata. '{}'. '{}'", widgetMetadata, systemAccount);

                // The cast requires dravevanUser to also be a User; otherwise a ClassCastException
                // is logged and rethrown by the outer catch.
                this.eventPublisher.publishEvent(
                        new EntityChangeEvent(EntityOperation.ADD, widgetMetadata, WidgetMetadataEntity.class)
                                .withUserInfo((User) dravevanUser)
                );
            }

            // A newly created record has no JSON, so its value stays unset; a parse failure is
            // only logged and the entity is still returned without a value.
            if (widgetMetadata.getJsonValue() != null) {
                try {
                    T value = objectMapper.readValue(widgetMetadata.getJsonValue(), metadataValueClass);
                    widgetMetadata.setValue(value);
                } catch (IOException e) {
                    log.error("[getMetadata] Failed to read metadata json value. '{}'. Value class name = '{}'. Json value = '{}'", account, metadataValueClass.getName(), widgetMetadata.getJsonValue());
                }
            }

            return widgetMetadata;
        } catch (final Exception ex) {
            log.warn("[getMetadata] Failed to get metadata. '{}'. '{}'. '{}'. '{}'. Reason = '{}'", widgetName, widgetClass.getName(), metadataValueClass.getName(), account, ex.getMessage(), ex);
            throw ex;
        }
    }

    @Override
    public <T extends Metadata> void updateMetadata(@NonNull WidgetMetadataEntity<T> widgetMetadata, @NonNull DravevanUser dravevanUser) {

        final SystemAccountEntity account = dravevanUser.getAccount();

        try {
            // A null value leaves the stored JSON unchanged rather than clearing it; on a
            // serialization failure the entity is saved with its previous JSON.
            if (widgetMetadata.getValue() != null) {
                try {
                    String jsonValue = objectMapper.writeValueAsString(widgetMetadata.getValue());
                    widgetMetadata.setJsonValue(jsonValue);
                } catch (JsonProcessingException e) {
                    log.error("[updateMetadata] Failed to write metadata value as json. '{}'. '{}'", widgetMetadata, account);
                }
            }

            // Reassigned to the saved instance so the log and the MODIFY event describe what was
            // persisted.
            widgetMetadata = this.widgetMetadataRepo.save(widgetMetadata);
            log.trace("[updateMetadata] Metadata updated. {}. {}", widgetMetadata, account);

            this.eventPublisher.publishEvent(
                    new EntityChangeEvent(EntityOperation.MODIFY, widgetMetadata, WidgetMetadataEntity.class)
                            .withUserInfo((User) dravevanUser)
            );
        } catch (final Exception ex) {
            // As in getMetadata, failures here are logged and then rethrown.
            log.warn("[updateMetadata] Failed to update metadata. '{}'. '{}'. Reason = '{}'", widgetMetadata, account, ex.getMessage(), ex);
            throw ex;
        }
    }
}
