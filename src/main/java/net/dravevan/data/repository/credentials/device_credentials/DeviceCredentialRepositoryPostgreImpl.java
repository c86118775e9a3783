/*
 * Gives PostgreSQL its own find-by-identities lookup. Small lists use the inherited query, while
 * lists of 37000 or more are split, queried chunk by chunk, merged, and sorted by id into a single
 * page.
 */
package net.dravevan.data.repository.credentials.device_credentials;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.stereotype.Repository;

@Repository
public class DeviceCredentialRepositoryPostgreImpl extends DeviceCredentialRepositoryDefaultImpl {

    @Override
    public Page<DeviceCredentialEntity> findAllByIdentityIn(final List<Identity> identities) {
        // With fewer than 37000 identities the inherited single query runs unchanged.
        if (identities.size() < 37000) {
            return super.findAllByIdentityIn(identities);
        }

        final int partitionSize;
        if (identities.size() > 37000) {
            partitionSize = (identities.size() / 37000);
        } else {
            // Reached only when the size is exactly 37000, which makes one chunk holding all of
            // them.
            partitionSize = identities.size();
        }
        // The list is copied first, so the chunks are views over the copy rather than over the
        // caller's list.
        final List<List<Identity>> partitions = Lists.partition(new ArrayList<>(identities), partitionSize);

        final List<DeviceCredentialEntity> allCredentials = new LinkedList<>();
        for (final List<Identity> partition : partitions) {
            allCredentials.addAll(getFindAllQuery().where(asWhere(partition)).fetch());
        }

        // Chunk results are concatenated, so sorting by id restores one ascending order before
        // everything is returned as a single PageImpl.
        allCredentials.sort(Comparator.comparingLong(DeviceCredentialEntity::getId));
        return new PageImpl<>(allCredentials);
    }
}
