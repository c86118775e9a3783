package net.dravevan.service.pub.vaadin;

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
import net.dravevan.service.PublicService;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Deprecated comment service with one hasComments and one getComments overload per commentable
 * entity type. Java picks an overload from the argument's static type at compile time. A variable
 * declared as AbstractEntity therefore matches none of them, and callers must hold the concrete
 * type. A new commentable entity needs a new pair of overloads here. saveComment and deleteComment
 * accept any AbstractEntity, so they also accept entity types that have no read overload. Every
 * method needs the acting user, even the read-only checks. Pageable values that the paging layer
 * rejects surface as IllegalArgumentException.
 */
@Deprecated
public interface VaadinCommentService extends PublicService {

    /**
     * Are there any comments attached to input BackupEntity instance?
     *
     * @param backup BackupEntity to check for comments
     * @return true if BackupEntity has some comments, false if not
     */
    boolean hasComments(@NonNull BackupEntity backup, @NonNull DravevanUser user);

    /**
     * Are there any comments attached to input DeviceCredentialEntity instance?
     *
     * @param credential DeviceCredentialEntity to check for comments
     * @return true if DeviceCredentialEntity has some comments, false if not
     */
    boolean hasComments(@NonNull DeviceCredentialEntity credential, @NonNull DravevanUser user);

    /**
     * Are there any comments attached to input TagEntity instance?
     *
     * @param tag TagEntity to check for comments
     * @return true if TagEntity has some comments, false if not
     */
    boolean hasComments(@NonNull TagEntity tag, @NonNull DravevanUser user);

    /**
     * Are there any comments attached to input ScheduleEntity instance?
     *
     * @param schedule ScheduleEntity to check for comments
     * @return true if ScheduleEntity has some comments, false if not
     */
    boolean hasComments(@NonNull ScheduleEntity schedule, @NonNull DravevanUser user);

    /**
     * Are there any comments attached to input DeviceEntity instance?
     *
     * @param device DeviceEntity to check for comments
     * @return true if DeviceEntity has some comments, false if not
     */
    boolean hasComments(@NonNull DeviceEntity device, @NonNull DravevanUser user);

    /**
     * Are there any comments attached to input ApiTokenEntity instance?
     *
     * @param apiToken ApiTokenEntity to check for comments
     * @return true if ApiTokenEntity has some comments, false if not
     */
    boolean hasComments(@NonNull ApiTokenEntity apiToken, @NonNull DravevanUser user);

    /**
     * Are there any comments attached to input SystemAccountEntity instance?
     *
     * @param systemAccount SystemAccountEntity to check for comments
     * @return true if SystemAccountEntity has some comments, false if not
     */
    boolean hasComments(@NonNull SystemAccountEntity systemAccount, @NonNull DravevanUser user);

    /**
     * Are there any comments attached to input CliModeChangePasswordEntity instance?
     *
     * @param cliModeChangePassword CliModeChangePasswordEntity to check for comments
     * @return true if CliModeChangePasswordEntity has some comments, false if not
     */
    boolean hasComments(@NonNull CliModeChangePasswordEntity cliModeChangePassword, @NonNull DravevanUser user);

    /**
     * Are there any comments attached to input SystemAccountToTagEntity instance?
     *
     * @param assignment SystemAccountToTagEntity to check for comments
     * @return true if SystemAccountToTagEntity has some comments, false if not
     */
    boolean hasComments(@NonNull SystemAccountToTagEntity assignment, @NonNull DravevanUser user);

    /**
     * Are there any comments attached to input ConnectorConfigGroupEntity instance?
     *
     * @param connectorConfigGroup ConnectorConfigGroupEntity to check for comments
     * @return true if ConnectorConfigGroupEntity has some comments, false if not
     */
    boolean hasComments(@NonNull ConnectorConfigGroupEntity connectorConfigGroup, @NonNull DravevanUser user);

    /**
     * Get a paged selection of comments attached to this BackupEntity instance.
     *
     * @param backup   BackupEntity to fetch comments for
     * @param pageable paging params
     * @param user     user to check business permissions
     * @return a non-null Page instance filled with relevant data, sorted by date descending
     * @throws NullPointerException     if not all method params are present
     * @throws IllegalArgumentException if illegal paging parameters were supplied
     */
    Page<CommentEntity> getComments(@NonNull BackupEntity backup, @NonNull Pageable pageable, @NonNull DravevanUser user);

    /**
     * Get a paged selection of comments attached to this DeviceCredentialEntity instance.
     *
     * @param credential DeviceCredentialEntity to fetch comments for
     * @param pageable   paging params
     * @param user       user to check business permissions
     * @return a non-null Page instance filled with relevant data, sorted by date descending
     * @throws NullPointerException     if not all method params are present
     * @throws IllegalArgumentException if illegal paging parameters were supplied
     */
    Page<CommentEntity> getComments(@NonNull DeviceCredentialEntity credential, @NonNull Pageable pageable, @NonNull DravevanUser user);

    /**
     * Get a paged selection of comments attached to this TagEntity instance.
     *
     * @param tag      TagEntity to fetch comments for
     * @param pageable paging params
     * @param user     user to check business permissions
     * @return a non-null Page instance filled with relevant data, sorted by date descending
     * @throws NullPointerException     if not all method params are present
     * @throws IllegalArgumentException if illegal paging parameters were supplied
     */
    Page<CommentEntity> getComments(@NonNull TagEntity tag, @NonNull Pageable pageable, @NonNull DravevanUser user);

    /**
     * Get a paged selection of comments attached to this ScheduleEntity instance.
     *
     * @param schedule ScheduleEntity to fetch comments for
     * @param pageable paging params
     * @param user     user to check business permissions
     * @return a non-null Page instance filled with relevant data, sorted by date descending
     * @throws NullPointerException     if not all method params are present
     * @throws IllegalArgumentException if illegal paging parameters were supplied
     */
    Page<CommentEntity> getComments(@NonNull ScheduleEntity schedule, @NonNull Pageable pageable, @NonNull DravevanUser user);

    /**
     * Get a paged selection of comments attached to this DeviceEntity instance.
     *
     * @param device   DeviceEntity to fetch comments for
     * @param pageable paging params
     * @param user     user to check business permissions
     * @return a non-null Page instance filled with relevant data, sorted by date descending
     * @throws NullPointerException     if not all method params are present
     * @throws IllegalArgumentException if illegal paging parameters were supplied
     */
    Page<CommentEntity> getComments(@NonNull DeviceEntity device, @NonNull Pageable pageable, @NonNull DravevanUser user);

    /**
     * Get a paged selection of comments attached to this ApiTokenEntity instance.
     *
     * @param apiToken ApiTokenEntity to fetch comments for
     * @param pageable paging params
     * @param user     user to check business permissions
     * @return a non-null Page instance filled with relevant data, sorted by date descending
     * @throws NullPointerException     if not all method params are present
     * @throws IllegalArgumentException if illegal paging parameters were supplied
     */
    Page<CommentEntity> getComments(@NonNull ApiTokenEntity apiToken, @NonNull Pageable pageable, @NonNull DravevanUser user);

    /**
     * Get a paged selection of comments attached to this SystemAccountEntity instance.
     *
     * @param systemAccount SystemAccountEntity to fetch comments for
     * @param pageable      paging params
     * @param user          user to check business permissions
     * @return a non-null Page instance filled with relevant data, sorted by date descending
     * @throws NullPointerException     if not all method params are present
     * @throws IllegalArgumentException if illegal paging parameters were supplied
     */
    Page<CommentEntity> getComments(@NonNull SystemAccountEntity systemAccount, @NonNull Pageable pageable, @NonNull DravevanUser user);

    /**
     * Get a paged selection of comments attached to this CliModeChangePasswordEntity instance.
     *
     * @param cliModeChangePassword CliModeChangePasswordEntity to fetch comments for
     * @param pageable              paging params
     * @param user                  user to check business permissions
     * @return a non-null Page instance filled with relevant data, sorted by date descending
     * @throws NullPointerException     if not all method params are present
     * @throws IllegalArgumentException if illegal paging parameters were supplied
     */
    Page<CommentEntity> getComments(@NonNull CliModeChangePasswordEntity cliModeChangePassword, @NonNull Pageable pageable, @NonNull DravevanUser user);

    /**
     * Get a paged selection of comments attached to this SystemAccountToTagEntity instance.
     *
     * @param assignment SystemAccountToTagEntity to fetch comments for
     * @param pageable   paging params
     * @param user       user to check business permissions
     * @return a non-null Page instance filled with relevant data, sorted by date descending
     * @throws NullPointerException     if not all method params are present
     * @throws IllegalArgumentException if illegal paging parameters were supplied
     */
    Page<CommentEntity> getComments(@NonNull SystemAccountToTagEntity assignment, @NonNull Pageable pageable, @NonNull DravevanUser user);

    /**
     * Get a paged selection of comments attached to this ConnectorConfigGroupEntity instance.
     *
     * @param connectorConfigGroup ConnectorConfigGroupEntity to fetch comments for
     * @param pageable             paging params
     * @param user                 user to check business permissions
     * @return a non-null Page instance filled with relevant data, sorted by date descending
     * @throws NullPointerException     if not all method params are present
     * @throws IllegalArgumentException if illegal paging parameters were supplied
     */
    Page<CommentEntity> getComments(@NonNull ConnectorConfigGroupEntity connectorConfigGroup, @NonNull Pageable pageable, @NonNull DravevanUser user);

    /**
     * Save a comment to an AbstractEntity instance. If the comment is new, a new revision is appended to the database,
     * otherwise it is simply updated. The ownership of the comment is checked, and a revision is saved with full
     * details.
     *
     * @param comment CommentEntity to save
     * @param entity  AbstractEntity instance the comment belongs to
     * @param user    user who is saving/editing the comment for audit reasons
     * @return saved CommentEntity, linked with associated revisions
     */
    CommentEntity saveComment(@NonNull CommentEntity comment, @NonNull AbstractEntity entity, @NonNull DravevanUser user);

    /**
     * Delete a comment from database. A new revision is saved for the associated AbstractEntity instance, with full
     * comment data. The comment is then removed from the database.
     *
     * @param comment CommentEntity to delete
     * @param entity  AbstractEntity instance the comment belongs to
     * @param user    user who is deleting the comment for audit reasons
     */
    void deleteComment(@NonNull CommentEntity comment, @NonNull AbstractEntity entity, @NonNull DravevanUser user);

}
