/*
 * Holds filter, paging and caller details for a tag list request; TagListUseCaseImpl hands it
 * unchanged to TagPersistence.findTagsByFilter.
 */
package net.dravevan._new.application.tag.use_case.tag_list;

import java.util.List;

import lombok.Builder;
import lombok.Data;

import net.dravevan._new.application.Principal;

import org.springframework.data.domain.Pageable;

/**
 * Delegate intended for unification of possible search criteria of LIST endpoint
 *
 */
@Data
@Builder
public final class TagListCommand {

	/**
	 * No field is null-checked, so any criterion left out of the builder stays null.
	 */
	private final List<String> names;
	private final List<String> backupStrippingPolicies;
	private final Boolean fetchUsageStatistics;
	private final List<Integer> taggedDevicesDirectlyCounts;
	private final List<Integer> taggedDevicesByZoneCounts;
	private final List<Integer> pushPresetsCounts;
	private final Principal commandExecutor;
	private final Pageable pageable;
}
