/*
 * Adapts backup queries for MSSQL by splitting large identity lists into chunks no bigger than a
 * configured parameter limit. Each chunk is queried separately and the results are merged. Two
 * lookup methods are overridden this way. The text search builds byte-based LIKE or NOT LIKE
 * templates and then hands off to the inherited result builder. Everything else is inherited from
 * the default implementation.
 */
package net.dravevan.data.repository.backup;

import com.google.common.collect.Lists;
import com.querydsl.core.types.dsl.BooleanTemplate;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.jpa.JPAExpressions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.DataProperties;
import net.dravevan.data.repository.RepositoryUtils;
import net.dravevan.data.repository.backup.search.BackupFilter;
import net.dravevan.data.repository.backup.search.BackupSearchResult;
import net.dravevan.data.repository.backup.search.DeviceFilter;
import net.dravevan.data.repository.backup.search.SearchSpecification;
import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.backup.QBackupEntity;
import net.dravevan.data.schema.device.QDeviceEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.util.Streamable;
import org.springframework.stereotype.Repository;

/**
 * @see net.dravevan.data.repository.backup.BackupRepositoryDefaultImpl
 * Unique implementations for MSSQL server.
 * <p>
 * Identity lists are split into partitions so that no query exceeds the configured
 * maximum parameter count.
 */
@Repository
public class BackupRepositoryMssqlImpl extends BackupRepositoryDefaultImpl {

    /**
     * Supplies getMssqlMaxParameterCount(), which is used as the chunk size in both partitioning
     * methods.
     */
    @NonNull
    private final DataProperties dataProperties;

    public BackupRepositoryMssqlImpl(@NonNull final DataProperties dataProperties) {
        this.dataProperties = dataProperties;
    }

    @Override
    public Page<BackupEntity> findAllByIdentityInAndFetchDevice(@NonNull List<Identity> identities) {
        // Example with a limit of 1000 and 2500 identities: the list splits into chunks of 1000,
        // 1000 and 500, giving three inherited queries. Their pages are flattened and sorted by
        // entity id. An empty list produces no chunks and an empty page. The PageImpl is built
        // without a Pageable, so it describes all merged rows as one page.
        return new PageImpl(
                Lists.partition(identities, dataProperties.getMssqlMaxParameterCount())
                        .stream()
                        .map(partition -> super.findAllByIdentityInAndFetchDevice(partition))
                        .flatMap(Streamable::stream)
                        .sorted(Comparator.comparingLong(AbstractEntity::getId))
                        .collect(Collectors.toList()));
    }

    @Override
    public Page<BackupEntity> findAllLatestBackupsByDeviceIdentityIn(@NonNull List<Identity> deviceIdentities, @NonNull Pageable pageable) {
        // Lists within the limit go straight to the inherited query, with its own paging.
        if (deviceIdentities.size() <= dataProperties.getMssqlMaxParameterCount()) {
            return super.findAllLatestBackupsByDeviceIdentityIn(deviceIdentities, pageable);
        }

        // An offset at or past the end returns an empty page whose total is still the number of
        // device identities.
        if (pageable.getOffset() >= deviceIdentities.size()) {
            return new PageImpl<>(Collections.emptyList(), pageable, deviceIdentities.size());
        }

        // The page is cut from the identity list itself, not from the backups. For example, offset
        // 20 and page size 10 on 25 identities gives indexes 20 to 25. Math.toIntExact throws
        // ArithmeticException if either bound exceeds int range.
        int startIndex = Math.toIntExact(pageable.getOffset());
        int endIndex = Math.toIntExact(Math.min(pageable.getOffset() + pageable.getPageSize(), deviceIdentities.size()));

        // Copying first means subList is taken from a fresh ArrayList, whatever kind of List the
        // caller passed.
        List<Identity> identityList = new ArrayList<>(deviceIdentities).subList(startIndex, endIndex);

        List<BackupEntity> result = new ArrayList<>();

        QDeviceEntity qDevice = QDeviceEntity.deviceEntity;
        QBackupEntity qBackup = QBackupEntity.backupEntity;
        QBackupEntity backupSubSelect = QBackupEntity.backupEntity; // dummy select in subquery

        // The page slice only needs more than one chunk when the page size itself exceeds the
        // parameter limit.
        List<List<Identity>> partitions = Lists.partition(identityList, dataProperties.getMssqlMaxParameterCount());

        for (List<Identity> identityPartition : partitions) {

            // situations where multiple backup entities created at create time
            // will result in multiple results in the ResultSet
            List<BackupEntity> entities = this.from(qBackup)
                    .join(qBackup.device, qDevice)
                    .fetchJoin()
                    .where(
                            qBackup.createTime.eq(
                                    JPAExpressions
                                            .select(backupSubSelect.createTime.max())
                                            .from(backupSubSelect)
                                            .where(backupSubSelect.device.id.eq(qDevice.id))
                            ).and(RepositoryUtils.toInPredicate(identityPartition, qBackup.device.id))
                    ).fetch();

            // Results are appended in chunk order without sorting. Because of ties on create time,
            // a page can hold more backups than it has devices.
            result.addAll(entities);
        }

        // The total reported is the number of device identities, not the number of backups
        // returned, which matches how the page was sliced.
        return new PageImpl<>(result, pageable, deviceIdentities.size());
    }

    @Override
    public BackupSearchResult databaseSearch(@NonNull SearchSpecification searchSpecs, @NonNull DeviceFilter deviceFilter,
                                             @NonNull BackupFilter backupFilter, Pageable pageable, @NonNull Identity ownerIdentity) {
        QBackupEntity backup = QBackupEntity.backupEntity;

        // Only the two non-regex modes build a template. When regex search is requested, the
        // template stays null and null is what is passed to databaseSearchResult.
        BooleanTemplate template = null;
        // The term is wrapped in % on both sides and encoded with the platform default charset
        // through getBytes(), so the pattern is compared against the bytes of the backup column.
        if (!searchSpecs.isInvertSearch() && !searchSpecs.isRegexSearch()) {
            //@formatter:off
            template = Expressions.booleanTemplate("{0} like {1}",
                    backup.bytesBackup, ("%" + searchSpecs.getSearchTerm() + "%").getBytes());
            //@formatter:on
        } else if (searchSpecs.isInvertSearch() && !searchSpecs.isRegexSearch()) {
            //@formatter:off
            template = Expressions.booleanTemplate("{0} not like {1}",
                    backup.bytesBackup, ("%" + searchSpecs.getSearchTerm() + "%").getBytes());
            //@formatter:on
        }
        return super.databaseSearchResult(template, deviceFilter, backupFilter, pageable, ownerIdentity);
    }
}
