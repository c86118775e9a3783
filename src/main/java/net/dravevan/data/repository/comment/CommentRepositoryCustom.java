/*
 * Declares the comment queries that are written by hand instead of derived from method names: two
 * bulk removals keyed by an account id and, for each kind of object a comment can be attached to,
 * a paged listing plus a count. Each findAllBy method returns one Page for the Pageable, and its
 * countAllBy partner uses the same condition without paging, so callers can ask for just a total
 * without loading rows.
 */
package net.dravevan.data.repository.comment;

import lombok.NonNull;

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

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Spring Data binds this fragment to CommentRepositoryCustomImpl by name, so every method here is
 * backed by the QueryDSL code in that class.
 */
public interface CommentRepositoryCustom {

    /**
     * Removes one comment by primary key; an id with no matching row removes nothing and raises no
     * error.
     */
    void deleteById(@NonNull Long id);

    /**
     * Acts on two links: comments owned by the account lose their owner but stay, while comments
     * attached to the account are deleted.
     */
    void deleteAllByAccountId(@NonNull Long accountId);

    /**
     * Matches on the backup's id only, so the entity passed in needs just its id set; the same
     * holds for every lookup below.
     */
    Page<CommentEntity> findAllByBackup(@NonNull BackupEntity backup, @NonNull Pageable pageable);

    /**
     * Total of the rows findAllByBackup would page through, regardless of any page size.
     */
    long countAllByBackup(@NonNull BackupEntity backup);

    Page<CommentEntity> findAllByDeviceCredential(@NonNull DeviceCredentialEntity deviceCredential, @NonNull Pageable pageable);

    long countAllByDeviceCredential(@NonNull DeviceCredentialEntity deviceCredential);

    Page<CommentEntity> findAllBySchedule(@NonNull ScheduleEntity schedule, @NonNull Pageable pageable);

    long countAllBySchedule(@NonNull ScheduleEntity schedule);

    Page<CommentEntity> findAllByDevice(@NonNull DeviceEntity device, @NonNull Pageable pageable);

    long countAllByDevice(@NonNull DeviceEntity device);

    Page<CommentEntity> findAllByToken(@NonNull ApiTokenEntity token, @NonNull Pageable pageable);

    long countAllByToken(@NonNull ApiTokenEntity token);

    Page<CommentEntity> findAllByTag(@NonNull TagEntity tag, @NonNull Pageable pageable);

    long countAllByTag(@NonNull TagEntity tag);

    Page<CommentEntity> findAllByAccount(@NonNull SystemAccountEntity account, @NonNull Pageable pageable);

    long countAllByAccount(@NonNull SystemAccountEntity account);

    /**
     * Filters on the comment's enablePassword association, which holds CliModeChangePasswordEntity
     * values.
     */
    Page<CommentEntity> findAllByEnablePassword(@NonNull CliModeChangePasswordEntity cliModeChangePassword, @NonNull Pageable pageable);

    long countAllByEnablePassword(@NonNull CliModeChangePasswordEntity cliModeChangePassword);

    Page<CommentEntity> findAllByAccountToTag(@NonNull SystemAccountToTagEntity accountToTag, @NonNull Pageable pageable);

    long countAllByAccountToTag(@NonNull SystemAccountToTagEntity accountToTag);

    Page<CommentEntity> findAllByConnectorConfigGroup(@NonNull ConnectorConfigGroupEntity connectorConfigGroup, @NonNull Pageable pageable);

    long countAllByConnectorConfigGroup(@NonNull ConnectorConfigGroupEntity connectorConfigGroup);
}
