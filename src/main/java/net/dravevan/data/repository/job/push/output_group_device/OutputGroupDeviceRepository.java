/*
 * Joins base repository operations on output-group device entities with the custom queries into
 * one Spring repository bean.
 */
package net.dravevan.data.repository.job.push.output_group_device;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.job.push.OutputGroupDeviceEntity;

import org.springframework.stereotype.Repository;

@Repository
public interface OutputGroupDeviceRepository extends BaseRepository<OutputGroupDeviceEntity>, OutputGroupDeviceRepositoryCustom {
}
