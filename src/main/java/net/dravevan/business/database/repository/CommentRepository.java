/*
 * Repository for comments attached to several kinds of owner, such as backups, devices, tokens,
 * tags and accounts. For each owner type it pairs a paged lookup with a count of that owner's
 * comments. It runs read-only by default, and only deletion by id opens a writable transaction.
 */
package net.dravevan.business.database.repository;

import net.dravevan.schema.ApiToken;
import net.dravevan.schema.Backup;
import net.dravevan.schema.CliModeChangePassword;
import net.dravevan.schema.Comment;
import net.dravevan.schema.ConnectorConfigGroup;
import net.dravevan.schema.Device;
import net.dravevan.schema.DeviceCredential;
import net.dravevan.schema.Schedule;
import net.dravevan.schema.SystemAccount;
import net.dravevan.schema.SystemAccountToTag;
import net.dravevan.schema.Tag;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly = true)
public interface CommentRepository extends BaseRepository<Comment> {
    /**
     * Each page lists that owner's comments newest first by create time, and the count method that
     * follows returns the total for the same owner.
     */
    Page<Comment> findAllByBackupOrderByCreateTimeDesc(Backup backup, Pageable pageable);

    int countAllByBackup(Backup backup);

    Page<Comment> findAllByDeviceCredentialOrderByCreateTimeDesc(DeviceCredential deviceCredential, Pageable pageable);

    int countAllByDeviceCredential(DeviceCredential deviceCredential);

    Page<Comment> findAllByScheduleOrderByCreateTimeDesc(Schedule schedule, Pageable pageable);

    int countAllBySchedule(Schedule schedule);

    Page<Comment> findAllByDeviceOrderByCreateTimeDesc(Device device, Pageable pageable);

    int countAllByDevice(Device device);

    Page<Comment> findAllByTokenOrderByCreateTimeDesc(ApiToken apiToken, Pageable pageable);

    int countAllByToken(ApiToken apiToken);

    Page<Comment> findAllByTagOrderByCreateTimeDesc(Tag tag, Pageable pageable);

    int countAllByTag(Tag tag);

    Page<Comment> findAllByAccountOrderByCreateTimeDesc(SystemAccount account, Pageable pageable);

    int countAllByAccount(SystemAccount account);

    Page<Comment> findAllByEnablePasswordOrderByCreateTimeDesc(CliModeChangePassword enablePassword, Pageable pageable);

    int countAllByEnablePassword(CliModeChangePassword enablePassword);

    /**
     * Unlike the earlier lookups, this one and the connector config group lookup have no derived
     * ordering, so order depends only on any sort in the pageable.
     */
    Page<Comment> findAllByAccountToTag(SystemAccountToTag accountToTag, Pageable pageable);

    int countAllByAccountToTag(SystemAccountToTag accountToTag);

    Page<Comment> findAllByConnectorConfigGroup(ConnectorConfigGroup connectorConfigGroup, Pageable pageable);

    int countAllByConnectorConfigGroup(ConnectorConfigGroup connectorConfigGroup);

    /**
     * Overrides the read-only default on the interface so that the delete can write.
     */
    @Transactional
    void deleteById(Long id);
}
