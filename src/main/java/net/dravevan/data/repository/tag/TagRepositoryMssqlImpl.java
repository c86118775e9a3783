/*
 * Runs tag lookups, counts and policy updates on MSSQL by splitting each identity list into
 * sublists no longer than the configured parameter limit. The inherited default query then runs
 * once per sublist. Row lookups merge the per-batch pages into one page ordered by id, while
 * counts and update totals are summed across batches. The limit is read from the data properties
 * on every call, so a changed value applies from the next call on.
 */
package net.dravevan.data.repository.tag;

import com.google.common.collect.Lists;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.DataProperties;
import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.backup.BackupStrippingPolicy;
import net.dravevan.data.schema.tag.TagEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.util.Streamable;
import org.springframework.stereotype.Repository;

/**
 * A variant of {@link TagRepository} implementation solely for MSSQL databases, which
 * has a low limit to the number of parameters you can send in a single operation.
 *
 */
@Repository
@RequiredArgsConstructor
public class TagRepositoryMssqlImpl extends TagRepositoryDefaultImpl {

    /**
     * An instance of {@link DataProperties} used to retrieve the MSSQL parameter batch
     * size from.
     */
    @NonNull
    private final DataProperties dataProperties;

    @Override
    public Page<TagEntity> findAllByIdentityIn(@NonNull final List<Identity> identities) {

        // Lists.partition yields sublists of at most the limit each. For example, 4500 identities
        // with a limit of 2000 give batches of 2000, 2000 and 500, so three queries run. An empty
        // list gives no batches and an empty page, and a limit below one makes partition throw.
        // Sorting by id puts the concatenated batches into one ordering, and a PageImpl built from
        // a bare list holds everything as a single page whose total is the list size.
        return new PageImpl<>(Lists.partition(identities, this.dataProperties.getMssqlMaxParameterCount())
                .stream()
                .map(super::findAllByIdentityIn)
                .flatMap(Streamable::stream)
                .sorted(Comparator.comparingLong(AbstractEntity::getId))
                .collect(Collectors.toList()));
    }

    @Override
    public long countByZonesIn(@NonNull final List<Identity> zoneIdentities) {

        // The counts of all batches are added together, so an empty zone list issues no query and
        // returns 0.
        return Lists.partition(zoneIdentities, this.dataProperties.getMssqlMaxParameterCount())
                .stream()
                .mapToLong(super::countByZonesIn)
                .sum();
    }

    @Override
    public long countDevicesAccountHasAccessTo(
            @NonNull final Identity accountIdentity,
            @NonNull final List<Identity> deviceIdentities) {

        // The account identity is passed unchanged to every batch; only the device list is split.
        return Lists.partition(deviceIdentities, this.dataProperties.getMssqlMaxParameterCount())
                .stream()
                .mapToLong(ds -> super.countDevicesAccountHasAccessTo(accountIdentity, ds))
                .sum();
    }

    @Override
    public long updateStrippingPolicy(
            @NonNull final List<Identity> identities,
            @NonNull final BackupStrippingPolicy newPolicy) {

        // Returns the sum of the row counts reported by each batch update. Batches run one after
        // another, so an exception in one batch stops the remaining batches from running.
        return Lists.partition(identities, this.dataProperties.getMssqlMaxParameterCount())
                .stream()
                .mapToLong(p -> super.updateStrippingPolicy(p, newPolicy))
                .sum();
    }

}
