/*
 * Runs the custom comment queries through QueryDSL against the generated commentEntity path, with
 * the entity class registered through the QuerydslRepositorySupport base. Each public find and
 * count method builds one equality predicate on the id of a single association of the comment and
 * passes it to doFind or doCount, so each pair filters identically. Removals and the owner reset
 * are bulk JPQL statements: they skip entity callbacks and cascades and leave CommentEntity
 * instances already loaded in the current persistence context unchanged.
 */
package net.dravevan.data.repository.comment;

import static net.dravevan.data.schema.comment.QCommentEntity.commentEntity;

import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.jpa.JPQLQuery;

import java.util.Objects;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.account.account_to_tag.SystemAccountToTagEntity;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.comment.CommentEntity;
import net.dravevan.data.schema.comment.QCommentEntity;
import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.system.ApiTokenEntity;
import net.dravevan.data.schema.tag.TagEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.support.Querydsl;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.data.support.PageableExecutionUtils;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Repository
public class CommentRepositoryCustomImpl extends QuerydslRepositorySupport implements CommentRepositoryCustom {

    /**
     * Registering CommentEntity lets the support base build queries for it; its Querydsl helper
     * only exists once the EntityManager has been injected after construction.
     */
    public CommentRepositoryCustomImpl() {
        super(CommentEntity.class);
    }

    /**
     * A single bulk DELETE that loads nothing; zero matching rows is not an error.
     */
    @Override
    @Transactional
    public void deleteById(@NonNull Long id) {

        delete(commentEntity)
                .where(commentEntity.id.eq(id))
                .execute();
    }

    /**
     * Both statements share one transaction, so they commit or roll back together. Example for
     * account 7: comment A owned by 7 but attached to a device keeps existing with a null owner;
     * comment B attached to account 7 is deleted, even if it was also owned by 7 and was nulled
     * first.
     */
    @Override
    @Transactional
    public void deleteAllByAccountId(@NonNull Long accountId) {
        // detach the account as owner of its comments, the comments themselves are kept
        update(commentEntity)
                .setNull(commentEntity.owner)
                .where(commentEntity.owner.id.eq(accountId))
                .execute();
        // delete comments attached to the given account
        delete(commentEntity)
                .where(commentEntity.account.id.eq(accountId))
                .execute();
    }

    /**
     * Comparing the association's id lets the caller pass any entity carrying that id, managed or
     * not.
     */
    @Override
    @Transactional(readOnly = true)
    public Page<CommentEntity> findAllByBackup(@NonNull BackupEntity backup, @NonNull Pageable pageable) {

        return doFind(commentEntity.backup.id.eq(backup.getId()), pageable);
    }

    /**
     * Shares its predicate with findAllByBackup, so this total equals the number of rows that
     * listing would return across all pages.
     */
    @Override
    @Transactional(readOnly = true)
    public long countAllByBackup(@NonNull BackupEntity backup) {

        return doCount(commentEntity.backup.id.eq(backup.getId()));
    }

    @Override
    @Transactional(readOnly = true)
    public Page<CommentEntity> findAllByDeviceCredential(@NonNull DeviceCredentialEntity deviceCredential, @NonNull Pageable pageable) {

        return doFind(commentEntity.deviceCredential.id.eq(deviceCredential.getId()), pageable);
    }

    @Override
    @Transactional(readOnly = true)
    public long countAllByDeviceCredential(@NonNull DeviceCredentialEntity deviceCredential) {

        return doCount(commentEntity.deviceCredential.id.eq(deviceCredential.getId()));
    }

    @Override
    @Transactional(readOnly = true)
    public Page<CommentEntity> findAllBySchedule(@NonNull ScheduleEntity schedule, @NonNull Pageable pageable) {

        return doFind(commentEntity.schedule.id.eq(schedule.getId()), pageable);
    }

    @Override
    @Transactional(readOnly = true)
    public long countAllBySchedule(@NonNull ScheduleEntity schedule) {

        return doCount(commentEntity.schedule.id.eq(schedule.getId()));
    }

    @Override
    @Transactional(readOnly = true)
    public Page<CommentEntity> findAllByDevice(@NonNull DeviceEntity device, @NonNull Pageable pageable) {

        return doFind(commentEntity.device.id.eq(device.getId()), pageable);
    }

    @Override
    @Transactional(readOnly = true)
    public long countAllByDevice(@NonNull DeviceEntity device) {

        return doCount(commentEntity.device.id.eq(device.getId()));
    }

    @Override
    @Transactional(readOnly = true)
    public Page<CommentEntity> findAllByToken(@NonNull ApiTokenEntity token, @NonNull Pageable pageable) {

        return doFind(commentEntity.token.id.eq(token.getId()), pageable);
    }

    @Override
    @Transactional(readOnly = true)
    public long countAllByToken(@NonNull ApiTokenEntity token) {

        return doCount(commentEntity.token.id.eq(token.getId()));
    }

    @Override
    @Transactional(readOnly = true)
    public Page<CommentEntity> findAllByTag(@NonNull TagEntity tag, @NonNull Pageable pageable) {

        return doFind(commentEntity.tag.id.eq(tag.getId()), pageable);
    }

    @Override
    @Transactional(readOnly = true)
    public long countAllByTag(@NonNull TagEntity tag) {

        return doCount(commentEntity.tag.id.eq(tag.getId()));
    }

    @Override
    @Transactional(readOnly = true)
    public Page<CommentEntity> findAllByAccount(@NonNull SystemAccountEntity account, @NonNull Pageable pageable) {

        return doFind(commentEntity.account.id.eq(account.getId()), pageable);
    }

    @Override
    @Transactional(readOnly = true)
    public long countAllByAccount(@NonNull SystemAccountEntity account) {

        return doCount(commentEntity.account.id.eq(account.getId()));
    }

    @Override
    @Transactional(readOnly = true)
    public Page<CommentEntity> findAllByEnablePassword(@NonNull CliModeChangePasswordEntity cliModeChangePassword, @NonNull Pageable pageable) {

        // The parameter type and the path name differ: the enablePassword association is matched
        // against the given CliModeChangePasswordEntity id.
        return doFind(commentEntity.enablePassword.id.eq(cliModeChangePassword.getId()), pageable);
    }

    @Override
    @Transactional(readOnly = true)
    public long countAllByEnablePassword(@NonNull CliModeChangePasswordEntity cliModeChangePassword) {

        return doCount(commentEntity.enablePassword.id.eq(cliModeChangePassword.getId()));
    }

    @Override
    @Transactional(readOnly = true)
    public Page<CommentEntity> findAllByAccountToTag(@NonNull SystemAccountToTagEntity accountToTag, @NonNull Pageable pageable) {

        return doFind(commentEntity.accountToTag.id.eq(accountToTag.getId()), pageable);
    }

    @Override
    @Transactional(readOnly = true)
    public long countAllByAccountToTag(@NonNull SystemAccountToTagEntity accountToTag) {

        return doCount(commentEntity.accountToTag.id.eq(accountToTag.getId()));
    }

    @Override
    @Transactional(readOnly = true)
    public Page<CommentEntity> findAllByConnectorConfigGroup(@NonNull ConnectorConfigGroupEntity connectorConfigGroup, @NonNull Pageable pageable) {

        return doFind(commentEntity.connectorConfigGroup.id.eq(connectorConfigGroup.getId()), pageable);
    }

    @Override
    @Transactional(readOnly = true)
    public long countAllByConnectorConfigGroup(@NonNull ConnectorConfigGroupEntity connectorConfigGroup) {

        return doCount(commentEntity.connectorConfigGroup.id.eq(connectorConfigGroup.getId()));
    }

    /**
     * Counts every row matching the predicate, with no paging or sorting applied.
     */
    private long doCount(BooleanExpression where) {
        // Local alias for the static path, the same instance used to build the predicate.
        QCommentEntity comment = commentEntity;

        return from(comment)
                .where(where)
                .fetchCount();
    }

    /**
     * Builds select-from-where, adds paging, then lets Spring compute the total lazily.
     */
    private Page<CommentEntity> doFind(BooleanExpression where, Pageable pageable) {
        QCommentEntity comment = commentEntity;

        // getQuerydsl may return null until the EntityManager is set, so this fails fast with a
        // NullPointerException rather than later inside query building.
        Querydsl querydsl = Objects.requireNonNull(this.getQuerydsl());
        JPQLQuery<CommentEntity> query = querydsl.createQuery()
                .select(comment)
                .from(comment)
                .where(where);
        // Changes the query in place, adding offset, limit and the Pageable's sort; page 2 with
        // size 20 becomes offset 40, limit 20. It must run before fetch.
        querydsl.applyPagination(pageable, query);

        // The count supplier is called only when the total cannot be inferred from the fetched
        // rows: page 0 of size 20 returning 7 rows yields a total of 7 with no count query, while
        // a full page triggers fetchCount.
        return PageableExecutionUtils.getPage(query.fetch(), pageable, query::fetchCount);
    }
}
