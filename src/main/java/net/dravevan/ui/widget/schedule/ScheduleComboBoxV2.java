/*
 * Pages schedules lazily into a combo box, by default from the DravevanApi schedule service. When
 * default tracking is on, the provider is wrapped so page 0 starts with a synthetic entity built
 * from a random UUID string and "Default". setValue(null) selects that entry and getValue hides
 * it, so null stands for tracking the default. The wrapper shifts every later page by one to make
 * room and reports a size one larger.
 */
package net.dravevan.ui.widget.schedule;

import com.vaadin.ui.ItemCaptionGenerator;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import lombok.NonNull;

import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.widget.AbstractLazyComboBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;

public class ScheduleComboBoxV2 extends AbstractLazyComboBox<ScheduleEntity, ScheduleComboBoxV2> {

    private static final Logger log = LoggerFactory.getLogger(ScheduleComboBoxV2.class);

    private static final long serialVersionUID = -7070585359690183022L;

    /**
     * Generated on each class load; getValue spots the synthetic entry by comparing a value's cron
     * expression with this string.
     */
    private static final String TRACKING_DEFAULT_SCHEDULE_UUID = UUID.randomUUID().toString();
    private static final String ORDER_PROPERTY = "name";
    private static final ScheduleEntity DEFAULT_SCHEDULE = new ScheduleEntity(TRACKING_DEFAULT_SCHEDULE_UUID, "Default");

    private final boolean enableTrackDefaultSchedule;

    public ScheduleComboBoxV2(@NonNull DravevanApi dravevanApi, boolean enableTrackDefaultSchedule) {
        this(new DefaultScheduleEntityProvider(dravevanApi), enableTrackDefaultSchedule);
    }

    public ScheduleComboBoxV2(@NonNull EntityProvider<ScheduleEntity> entityProvider, boolean enableTrackDefaultSchedule) {
        // Wrapping is fixed here; selectDefault and getDefault cast to the wrapper and so rely on
        // tracking being enabled.
        super(enableTrackDefaultSchedule ? new ScheduleProviderWrapper(entityProvider, DEFAULT_SCHEDULE) : entityProvider, ORDER_PROPERTY);

        this.enableTrackDefaultSchedule = enableTrackDefaultSchedule;
        setItemCaptionGenerator((ItemCaptionGenerator<ScheduleEntity> & Serializable) ScheduleEntity::getName);
        // Empty selection is off; with tracking, null is shown as the Default entry instead.
        setEmptySelectionAllowed(false);
    }

    @Override
    public void setValue(ScheduleEntity value) {
        // Without tracking, null goes straight to the base box.
        if (Objects.isNull(value) && enableTrackDefaultSchedule) {
            selectDefault();
        } else {
            super.setValue(value);
        }
    }

    @Override
    public ScheduleEntity getValue() {
        // True only when a value is set and it is not the synthetic entry, so both an empty box
        // and Default give null.
        final boolean isTrackedValue = super.getValue() != null && !Objects.equals(super.getValue().getCronExpression(), TRACKING_DEFAULT_SCHEDULE_UUID);
        return isTrackedValue ? super.getValue() : null;
    }

    public void selectDefault() {
        assert enableTrackDefaultSchedule : "Track default schedule not enabled";
        super.setValue(((ScheduleProviderWrapper) getEntityProvider()).getTrackingDefaultSchedule());
    }

    public boolean isDefaultSelected() {
        assert enableTrackDefaultSchedule : "Track default schedule not enabled";
        // Also true when nothing is selected, because getValue returns null in both cases.
        return Objects.isNull(getValue());
    }

    public ScheduleEntity getDefault() {
        assert enableTrackDefaultSchedule : "Track default schedule not enabled";
        return ((ScheduleProviderWrapper) getEntityProvider()).getTrackingDefaultSchedule();
    }

    private static final class DefaultScheduleEntityProvider implements EntityProvider<ScheduleEntity> {

        private final DravevanApi dravevanApi;

        public DefaultScheduleEntityProvider(final DravevanApi dravevanApi) {
            this.dravevanApi = dravevanApi;
        }

        @Override
        public List<ScheduleEntity> getEntities(String searchText, @NonNull Pageable pageable) {
            return dravevanApi.getScheduleService().pageAndSearchSchedules(searchText, pageable);
        }

        @Override
        public int size(String searchText) {
            // The long count is narrowed to int to fit the provider contract.
            return (int) dravevanApi.getScheduleService().countAndSearchSchedules(searchText);
        }
    }

    private static final class ScheduleProviderWrapper implements EntityProvider<ScheduleEntity> {

        private final EntityProvider<ScheduleEntity> entityProvider;

        private final ScheduleEntity trackingDefaultSchedule;
        private ScheduleEntity cached;

        private ScheduleProviderWrapper(@NonNull EntityProvider<ScheduleEntity> entityProvider, @NonNull ScheduleEntity trackingDefaultSchedule) {
            this.entityProvider = entityProvider;
            this.trackingDefaultSchedule = trackingDefaultSchedule;
        }

        /**
         * Example with page size 10. Page 0 holds 10 fetched items plus "Default", which makes 11.
         * The 11th is cached and 10 are returned. Page 1 reads the wrapped page 0 again, puts its
         * last item before its own 10 fetched items and trims the same way.
         */
        @Override
        public List<ScheduleEntity> getEntities(String searchText, @NonNull Pageable pageable) {
            // The wrapped provider must return a mutable list, because entries are inserted at
            // index 0.
            List<ScheduleEntity> result = entityProvider.getEntities(searchText, pageable);
            // pages are shifted by one to make room for the tracking default entry
            if (pageable.getPageNumber() == 0) {
                result.add(0, trackingDefaultSchedule);
            } else {
                // Example with page size 10 and 25 schedules: page 0 is Default plus schedules
                // 0-8, dropping 9; page 1 reloads page 0, puts 9 before 10-19 and trims to 9-18;
                // page 2 puts 19 before 20-24, six items, so 26 entries match the reported size.
                List<ScheduleEntity> previous = entityProvider.getEntities(searchText, pageable.previousOrFirst());
                // A short previous page means nothing was dropped from it, so nothing is carried
                // over.
                cached = previous.size() >= pageable.getPageSize() ? previous.get(pageable.getPageSize() - 1) : null;
                if (Objects.nonNull(cached)) {
                    result.add(0, cached);
                }
            }

            if (result.size() > pageable.getPageSize()) {
                cached = result.get(result.size() - 1);
                // subList returns a view of the longer list, cut to one page.
                result = result.subList(0, pageable.getPageSize());
            }

            if (log.isDebugEnabled()) {
                log.debug("[getEntities] Fetched entities. Search text = '{}', '{}', '{}'", searchText, pageable, result.size());
            }

            return result;
        }

        @Override
        public int size(String searchText) {
            // Plus one for the Default entry, which page 0 always holds whatever the search text.
            int size = entityProvider.size(searchText) + 1;
            if (log.isDebugEnabled()) {
                log.debug("[size] Fetched entities size = '{}'. Search text = '{}'", size, searchText);
            }

            return size;
        }

        private ScheduleEntity getTrackingDefaultSchedule() {
            return trackingDefaultSchedule;
        }
    }
}
