/*
 * Exposes comment checks, paging, saving and deleting to the Vaadin layer by forwarding every call
 * to a PrivateCommentService after logging which user made it. The hasComments and getComments
 * overloads differ only in the entity type they accept. Each logs at trace level, then passes the
 * entity (and, for getComments, the Pageable) straight through, without the user. saveComment and
 * deleteComment log at info level and pass the user to the delegate twice: once as the acting user
 * and once through getAccount as the account argument. The delegate is the only state the class
 * holds, so calls have no required order.
 */
package net.dravevan.service.pub.vaadin.impl;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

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
import net.dravevan.service.priv.PrivateCommentService;
import net.dravevan.service.pub.vaadin.VaadinCommentService;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Implementation of the {@link VaadinCommentService}
 */
@Slf4j
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public class VaadinCommentServiceImpl implements VaadinCommentService {

    /**
     * SLF4J pattern shared by every hasComments overload: the first placeholder takes the username
     * and the second the entity. The entity's toString is only built when trace logging is
     * enabled.
     */
    private static final String USER_CHECKING_IF_HAS_COMMENTS = "User '{}' checking if '{}' has comments ";

    /**
     * Lombok puts a null check for this field into the generated constructor, and the builder's
     * build() goes through that constructor, so both throw NullPointerException when no delegate
     * is set.
     */
    @NonNull
    private final PrivateCommentService privateCommentService;

    @Override
    public boolean hasComments(@NonNull BackupEntity backup, @NonNull DravevanUser dravevanUser) {
        // getUsername() runs on every call even when trace is off; only the formatting of the
        // message is skipped.
        log.trace(USER_CHECKING_IF_HAS_COMMENTS, dravevanUser.getUsername(), backup);
        // The user serves only the log line; the delegate receives the backup alone.
        return privateCommentService.hasComments(backup);
    }

    @Override
    public boolean hasComments(@NonNull DeviceCredentialEntity deviceCredential, @NonNull DravevanUser dravevanUser) {
        log.trace(USER_CHECKING_IF_HAS_COMMENTS, dravevanUser.getUsername(), deviceCredential);
        return privateCommentService.hasComments(deviceCredential);
    }

    @Override
    public boolean hasComments(@NonNull TagEntity tag, @NonNull DravevanUser dravevanUser) {
        log.trace(USER_CHECKING_IF_HAS_COMMENTS, dravevanUser.getUsername(), tag);
        return privateCommentService.hasComments(tag);
    }

    @Override
    public boolean hasComments(@NonNull ScheduleEntity schedule, @NonNull DravevanUser dravevanUser) {
        log.trace(USER_CHECKING_IF_HAS_COMMENTS, dravevanUser.getUsername(), schedule);
        return privateCommentService.hasComments(schedule);
    }

    @Override
    public boolean hasComments(@NonNull DeviceEntity device, @NonNull DravevanUser dravevanUser) {
        log.trace(USER_CHECKING_IF_HAS_COMMENTS, dravevanUser.getUsername(), device);
        return privateCommentService.hasComments(device);
    }

    @Override
    public boolean hasComments(@NonNull ApiTokenEntity token, @NonNull DravevanUser dravevanUser) {
        log.trace(USER_CHECKING_IF_HAS_COMMENTS, dravevanUser.getUsername(), token);
        return privateCommentService.hasComments(token);
    }

    @Override
    public boolean hasComments(@NonNull SystemAccountEntity account, @NonNull DravevanUser dravevanUser) {
        log.trace(USER_CHECKING_IF_HAS_COMMENTS, dravevanUser.getUsername(), account);
        return privateCommentService.hasComments(account);
    }

    /**
     * Same pattern as the backup overload: a trace log of user and entity, then a plain forward of
     * the entity whose result is returned unchanged.
     */
    @Override
    public boolean hasComments(@NonNull CliModeChangePasswordEntity cliModeChangePassword,
                               @NonNull DravevanUser dravevanUser) {
        log.trace(USER_CHECKING_IF_HAS_COMMENTS, dravevanUser.getUsername(), cliModeChangePassword);
        return privateCommentService.hasComments(cliModeChangePassword);
    }

    @Override
    public boolean hasComments(@NonNull SystemAccountToTagEntity systemAccountToTag,
                               @NonNull DravevanUser dravevanUser) {
        log.trace(USER_CHECKING_IF_HAS_COMMENTS, dravevanUser.getUsername(), systemAccountToTag);
        return privateCommentService.hasComments(systemAccountToTag);
    }

    @Override
    public boolean hasComments(@NonNull ConnectorConfigGroupEntity connectorConfigGroup,
                               @NonNull DravevanUser dravevanUser) {
        log.trace(USER_CHECKING_IF_HAS_COMMENTS, dravevanUser.getUsername(), connectorConfigGroup);
        return privateCommentService.hasComments(connectorConfigGroup);
    }

    /**
     * Paging is left entirely to the delegate: the Pageable goes through unchanged, so page size,
     * index and sort come from the caller, and the returned Page is handed back as is.
     */
    @Override
    public Page<CommentEntity> getComments(@NonNull BackupEntity backup,
                                           @NonNull Pageable pageable,
                                           @NonNull DravevanUser dravevanUser) {
        // Unlike the hasComments log, this message names only the kind of entity, not the entity
        // itself, so the line does not depend on the entity's toString.
        log.trace("User '{}' getting backup comments", dravevanUser.getUsername());
        return privateCommentService.getComments(backup, pageable);
    }

    @Override
    public Page<CommentEntity> getComments(@NonNull DeviceCredentialEntity deviceCredential,
                                           @NonNull Pageable pageable,
                                           @NonNull DravevanUser dravevanUser) {
        log.trace("User '{}' getting device credential comments", dravevanUser.getUsername());
        return privateCommentService.getComments(deviceCredential, pageable);
    }

    @Override
    public Page<CommentEntity> getComments(@NonNull TagEntity tag,
                                           @NonNull Pageable pageable,
                                           @NonNull DravevanUser dravevanUser) {
        log.trace("User '{}' getting tag comments", dravevanUser.getUsername());
        return privateCommentService.getComments(tag, pageable);
    }

    @Override
    public Page<CommentEntity> getComments(@NonNull ScheduleEntity schedule,
                                           @NonNull Pageable pageable,
                                           @NonNull DravevanUser dravevanUser) {
        log.trace("User '{}' getting schedule comments", dravevanUser.getUsername());
        return privateCommentService.getComments(schedule, pageable);
    }

    @Override
    public Page<CommentEntity> getComments(@NonNull DeviceEntity device,
                                           @NonNull Pageable pageable,
                                           @NonNull DravevanUser dravevanUser) {
        log.trace("User '{}' getting device comments", dravevanUser.getUsername());
        return privateCommentService.getComments(device, pageable);
    }

    @Override
    public Page<CommentEntity> getComments(@NonNull ApiTokenEntity token,
                                           @NonNull Pageable pageable,
                                           @NonNull DravevanUser dravevanUser) {
        log.trace("User '{}' getting api token comments", dravevanUser.getUsername());
        return privateCommentService.getComments(token, pageable);
    }

    @Override
    public Page<CommentEntity> getComments(@NonNull SystemAccountEntity account,
                                           @NonNull Pageable pageable,
                                           @NonNull DravevanUser dravevanUser) {
        log.trace("User '{}' getting system account comments", dravevanUser.getUsername());
        return privateCommentService.getComments(account, pageable);
    }

    @Override
    public Page<CommentEntity> getComments(@NonNull CliModeChangePasswordEntity cliModeChangePassword,
                                           @NonNull Pageable pageable,
                                           @NonNull DravevanUser dravevanUser) {
        log.trace("User '{}' getting cli mode change password comments", dravevanUser.getUsername());
        return privateCommentService.getComments(cliModeChangePassword, pageable);
    }

    @Override
    public Page<CommentEntity> getComments(@NonNull SystemAccountToTagEntity systemAccountToTag,
                                           @NonNull Pageable pageable,
                                           @NonNull DravevanUser dravevanUser) {
        log.trace("User '{}' getting system account to tag relationship comments", dravevanUser.getUsername());
        return privateCommentService.getComments(systemAccountToTag, pageable);
    }

    /**
     * Last getComments overload; as in all of them, the user appears only in the trace log and is
     * not passed to the delegate.
     */
    @Override
    public Page<CommentEntity> getComments(@NonNull ConnectorConfigGroupEntity connectorConfigGroup,
                                           @NonNull Pageable pageable,
                                           @NonNull DravevanUser dravevanUser) {
        log.trace("User '{}' getting connector config group comments", dravevanUser.getUsername());
        return privateCommentService.getComments(connectorConfigGroup, pageable);
    }

    /**
     * commentTarget is typed as AbstractEntity, so this one method covers every entity kind the
     * read overloads handle, and no type check on it is made here.
     */
    @Override
    public CommentEntity saveComment(@NonNull CommentEntity comment,
                                     @NonNull AbstractEntity commentTarget,
                                     @NonNull DravevanUser dravevanUser) {
        // Logged at info, one level above the read methods' trace logs, with the comment and the
        // target rendered through their toString.
        log.info("User '{}' adding new '{}' for '{}'", dravevanUser.getUsername(), comment, commentTarget);
        // The account argument is taken from the acting user rather than supplied by the caller,
        // so the caller cannot pass a different account; the saved entity returned by the delegate
        // is passed back unchanged.
        return privateCommentService.saveComment(dravevanUser.getAccount(), comment, commentTarget, dravevanUser);
    }

    @Override
    public void deleteComment(@NonNull CommentEntity comment,
                              @NonNull AbstractEntity commentTarget,
                              @NonNull DravevanUser dravevanUser) {
        // Mirrors saveComment's logging at info with user, comment and target.
        log.info("User '{}' deleting '{}' for '{}'", dravevanUser.getUsername(), comment, commentTarget);
        // As in saveComment, the account comes from the user. Nothing is returned, so a failure
        // reaches the caller only if the delegate throws.
        privateCommentService.deleteComment(dravevanUser.getAccount(), comment, commentTarget, dravevanUser);
    }

}
