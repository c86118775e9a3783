/*
 * Adapts the private tag service for the user interface: each method hands its call to the one
 * PrivateTagService it was built with. The methods that change tags, devices, accounts or policies
 * first write an info log line naming the acting user and the targets. The two filtered reads
 * first apply the securedFetch choice to the caller's TagFilter, so that filter object is changed
 * in place. The wrapped service is set once through the builder and is the only state.
 */
package net.dravevan.service.tag;

import java.util.Collection;
import java.util.List;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.exception.ServiceException;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.tag.TagFilter;
import net.dravevan.data.schema.backup.BackupStrippingPolicy;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.dto.SystemAccountToTagDto;

import org.springframework.data.domain.Pageable;

/**
 * Lombok generates the static log field and a builder whose build() calls a constructor that
 * throws NullPointerException when privateTagService is null.
 */
@Slf4j
@Builder
public class VaadinTagServiceImpl implements VaadinTagService {

    @NonNull
    private final PrivateTagService privateTagService;

    @Override
    public Collection<TagEntity> getTags() {
        return privateTagService.getTags();
    }

    @Override
    public List<TagEntity> getTags(@NonNull final TagFilter filter, @NonNull final DravevanUser dravevanUser, boolean securedFetch) {
        
        // The existing restriction object is reused, so getAccessRestriction() must not return
        // null; only its account is set and its other settings are kept.
        if (securedFetch) {
            filter.getAccessRestriction().setAccount(dravevanUser.getAccount());
        } else {
            // The restriction is replaced, so a filter reused after a secured call, e.g. one whose
            // restriction held user A's account, is then queried with no account restriction at
            // all.
            filter.setAccessRestriction(TagFilter.AccessRestriction.noRestriction());
        }
        
        return privateTagService.getTags(filter);
    }

    @Override
    public long countTags() {
        return privateTagService.countTags();
    }

    @Override
    public int countTags(@NonNull final TagFilter filter, @NonNull final DravevanUser dravevanUser, boolean securedFetch) {
        // Applies the same restriction rule as getTags, so a count matches the list fetched with
        // the same filter and flag.
        if (securedFetch) {
            filter.getAccessRestriction().setAccount(dravevanUser.getAccount());
        } else {
            filter.setAccessRestriction(TagFilter.AccessRestriction.noRestriction());
        }
        return privateTagService.countTags(filter);
    }

    @Override
    public List<TagEntity> findAllTags() {
        return privateTagService.findAllTags();
    }

    @Override
    public List<TagEntity> findAllTags(final String username) {
        return privateTagService.findAllTags(username);
    }

    @Override
    public void createTag(@NonNull final TagEntity tag, @NonNull final DravevanUser dravevanUser) throws ServiceException {
        // Logs before delegating, so the line is written even when the create then throws
        // ServiceException.
        log.info("User '{}' creating new '{}'", dravevanUser.getUsername(), tag.getName());
        privateTagService.createTag(tag);
    }

    @Override
    public void tagDevice(@NonNull final DeviceEntity device, @NonNull final String tagName, @NonNull final DravevanUser dravevanUser) throws ServiceException {
        log.info("User '{}' tagging '{}' with tag '{}'", dravevanUser.getUsername(), device, tagName);
        privateTagService.tagDevice(device, tagName);
    }

    @Override
    public void tagDevices(@NonNull final Collection<DeviceEntity> devices, @NonNull final TagEntity tag, @NonNull final DravevanUser dravevanUser) throws ServiceException {
        // The log prints the count and then the whole collection through its toString; e.g. three
        // devices give 3 followed by all three device strings, so large selections make long
        // lines.
        log.info("User '{}' tagging with '{}' '{}' device(s) : '{}'", dravevanUser.getUsername(), tag.getName(), devices.size(), devices);
        privateTagService.tagDevices(devices, tag);
    }

    @Override
    public void unTagDevice(@NonNull final DeviceEntity device, @NonNull final Collection<TagEntity> tags, @NonNull final DravevanUser dravevanUser) throws ServiceException {
        log.info("User '{}' un-tagging '{}' with '{}' tag(s) : '{}'", dravevanUser.getUsername(), device, tags.size(), tags);
        privateTagService.unTagDevice(device, tags);
    }

    @Override
    public void unTagDevices(@NonNull final Collection<DeviceEntity> devices, @NonNull final TagEntity tag, @NonNull final DravevanUser dravevanUser) throws ServiceException {
        log.info("User '{}' un-tagging with '{}' '{}' device(s) : '{}'", dravevanUser.getUsername(), tag.getName(), devices.size(), devices);
        privateTagService.unTagDevices(devices, tag);
    }

    @Override
    public void updateStripingPolicy(@NonNull List<TagEntity> tags, @NonNull BackupStrippingPolicy newPolicy, @NonNull final DravevanUser dravevanUser) {
        log.info("User '{}' setting backup stripping policy '{}' for '{}' tag(s) : '{}'", dravevanUser.getUsername(), newPolicy, tags.size(), tags);
        privateTagService.updateStripingPolicy(tags, newPolicy);
    }

    @Override
    public List<SystemAccountToTagDto> pageSystemAccountToTag(final String searchText, @NonNull final Pageable pageable) {
        return privateTagService.pageSystemAccountToTag(searchText, pageable);
    }

    @Override
    public long countSystemAccountToTag(final String searchText) {
        return privateTagService.countSystemAccountToTag(searchText);
    }

    @Override
    public void unTagAccounts(final List<SystemAccountToTagDto> systemAccountToTagDtos, @NonNull final DravevanUser dravevanUser) {
        // The list has no null check, so a null list fails with NullPointerException at size()
        // before anything reaches the private service.
        log.info("User '{}' un-tagging '{}' account(s) : '{}'", dravevanUser.getUsername(), systemAccountToTagDtos.size(), systemAccountToTagDtos);
        privateTagService.unTagAccounts(systemAccountToTagDtos);
    }

    @Override
    public void tagAccount(@NonNull final String username, @NonNull final String tagName, @NonNull final DravevanUser dravevanUser) throws ServiceException {
        // The username names the account being tagged; the DravevanUser is only the actor recorded
        // in the log.
        log.info("User '{}' tagging '{}' account with tag '{}'", dravevanUser.getUsername(), username, tagName);
        privateTagService.tagAccount(username, tagName);
    }

    @Override
    public TagEntity findByName(final String name) {
        // Passes the name through unchanged, null included, with no logging because nothing is
        // modified.
        return privateTagService.findByName(name);
    }
    
}
