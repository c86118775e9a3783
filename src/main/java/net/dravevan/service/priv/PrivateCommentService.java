/*
 * Declares comment handling for ten entity kinds: a boolean existence check and a paged read for
 * each target type, plus save and delete that accept any target as a generic AbstractEntity. Reads
 * always go through a Pageable, so a caller fetches a bounded slice of one entity's comments
 * instead of every record. hasComments lets a caller learn whether any comment exists without
 * loading a page.
 */
package net.dravevan.service.priv;

import lombok.NonNull;

import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.account.account_to_tag.SystemAccountToTagEntity;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.comment.CommentEntity;
import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.system.ApiTokenEntity;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.service.PrivateService;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * This service provides logic for handling comments on device. It ensures all interaction with database
 * will not return all available records for comments per device.
 */
public interface PrivateCommentService extends PrivateService {

    /**
     * The hasComments and getComments overloads are picked at compile time from the argument's
     * static type, so a reference typed only as AbstractEntity matches none of them and the caller
     * must hold the concrete entity type.
     */
    boolean hasComments(@NonNull BackupEntity backup);

    boolean hasComments(@NonNull DeviceCredentialEntity credential);

    boolean hasComments(@NonNull TagEntity tag);

    boolean hasComments(@NonNull ScheduleEntity schedule);

    boolean hasComments(@NonNull DeviceEntity device);

    boolean hasComments(@NonNull ApiTokenEntity apiToken);

    boolean hasComments(@NonNull SystemAccountEntity account);

    boolean hasComments(@NonNull CliModeChangePasswordEntity password);

    boolean hasComments(@NonNull SystemAccountToTagEntity credential);

    boolean hasComments(@NonNull ConnectorConfigGroupEntity connector);

    /**
     * A Spring Data Page carries the total element count along with the slice, so unlike the
     * list-and-count pairs in the credential and history services no separate count method is
     * needed here.
     */
    Page<CommentEntity> getComments(@NonNull BackupEntity backup, @NonNull Pageable pageable);

    Page<CommentEntity> getComments(@NonNull DeviceCredentialEntity credential, @NonNull Pageable pageable);

    Page<CommentEntity> getComments(TagEntity tag, Pageable pageable);

    Page<CommentEntity> getComments(@NonNull ScheduleEntity schedule, @NonNull Pageable pageable);

    Page<CommentEntity> getComments(@NonNull DeviceEntity device, @NonNull Pageable pageable);

    Page<CommentEntity> getComments(@NonNull ApiTokenEntity apiToken, @NonNull Pageable pageable);

    Page<CommentEntity> getComments(@NonNull SystemAccountEntity account, @NonNull Pageable pageable);

    Page<CommentEntity> getComments(@NonNull CliModeChangePasswordEntity password, @NonNull Pageable pageable);

    Page<CommentEntity> getComments(@NonNull SystemAccountToTagEntity credential, @NonNull Pageable pageable);

    Page<CommentEntity> getComments(@NonNull ConnectorConfigGroupEntity connector, @NonNull Pageable pageable);

    /**
     * Save and delete take both the system account and the DravevanUser, and the target as
     * AbstractEntity, so one method covers every entity kind; which target types an implementation
     * accepts is not fixed by this signature.
     */
    CommentEntity saveComment(@NonNull SystemAccountEntity account,
                              @NonNull CommentEntity comment,
                              @NonNull AbstractEntity target,
                              @NonNull DravevanUser userDetails);

    void deleteComment(@NonNull SystemAccountEntity account,
                       @NonNull CommentEntity comment,
                       @NonNull AbstractEntity target,
                       @NonNull DravevanUser userDetails);

}
