/*
 * Shows a set of schedules in a combo box where typing is turned off, and the default schedule
 * appears twice: once as an entry that tracks whatever the default is, and once pinned as itself.
 * setSchedules refills the list behind the ListDataProvider, picks the value and refreshes the
 * provider, and getSelected scans that same list. Each value change goes to one optional listener
 * as a tuple of schedule and tracks-default, or as null when cleared.
 */
package net.dravevan.ui.widget.schedule;

import com.vaadin.data.HasValue;
import com.vaadin.data.provider.ListDataProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.common.ui.Tuple;
import net.dravevan.common.ui.widget.FComboBox;
import net.dravevan.data.schema.schedule.ScheduleEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduleComboBox extends FComboBox<ScheduleComboBox.ScheduleWrapper> {

    private static final Logger log = LoggerFactory.getLogger(ScheduleComboBox.class);

    @FunctionalInterface
    public interface SelectionListener {
        void onSelection(Tuple<ScheduleEntity, Boolean> tuple);
    }

    private static final long serialVersionUID = -7070585359690183022L;

    /**
     * Backing collection of the ListDataProvider; it is changed in place, so setSchedules has to
     * call refreshAll afterwards.
     */
    private final Collection<ScheduleWrapper> items = new ArrayList<>();

    private SelectionListener selectionListener;

    public ScheduleComboBox(@NonNull String caption) {
        super(caption);
        setTextInputAllowed(false);
        setDataProvider(new ListDataProvider<>(items));
        // The intersection cast makes the listener Serializable, so the component stays
        // serializable along with the Vaadin session.
        addValueChangeListener((HasValue.ValueChangeListener<ScheduleWrapper> & Serializable) this::onScheduleValueChange);
    }

    private void onScheduleValueChange(HasValue.ValueChangeEvent<ScheduleWrapper> event) {
        ScheduleWrapper wrapper = event.getValue();
        if (wrapper == null) {
            if (selectionListener != null) {
                selectionListener.onSelection(null);
            }
            return;
        }

        if (selectionListener != null) {
            selectionListener.onSelection(new Tuple<>(wrapper.schedule, wrapper.tracksDefault));
        }
    }

    /**
     * Set {@link ScheduleEntity} items to the ComboBox.
     *
     * @param schedules      {@link ScheduleEntity} to set
     * @param select         schedule which will be selected
     * @param trackingFormat whether the entry tracking the default schedule should be selected
     */
    public void setSchedules(Set<ScheduleEntity> schedules, ScheduleEntity select, Boolean trackingFormat) {
        items.clear();

        ScheduleWrapper use = null;

        // A null flag counts as false.
        trackingFormat = trackingFormat != null && trackingFormat;

        // put up the default schedule
        for (ScheduleEntity schedule : schedules) {
            // Only the first schedule whose flag is TRUE gets the two wrappers, because of the
            // break below; further defaults, and schedules with a null flag, are listed by neither
            // loop.
            if (!Boolean.TRUE.equals(schedule.getIsDefault())) {
                continue;
            }

            ScheduleWrapper tracking = new ScheduleWrapper(true, schedule);
            items.add(tracking);
            log.trace("Created wrapper '{}'", tracking);

            // preselect default only if track format enabled or nothing selected
            if (trackingFormat || select == null) {
                setValue(tracking);
                log.trace("Selected '{}'", tracking);
            }

            ScheduleWrapper not = new ScheduleWrapper(false, schedule);
            log.trace("Created wrapper '{}'", not);
            items.add(not);
            // Selecting the default schedule itself without tracking uses the pinned entry, not
            // the tracking one.
            if (schedule.equals(select)) {
                use = not;
            }
            break;
        }

        for (ScheduleEntity schedule : schedules) {
            if (Boolean.FALSE.equals(schedule.getIsDefault())) {
                ScheduleWrapper wrapper = new ScheduleWrapper(false, schedule);
                log.trace("Created wrapper '{}'", wrapper);
                items.add(wrapper);

                if (schedule.equals(select)) {
                    use = wrapper;
                }
            }
        }

        // select the chosen schedule when the default is not tracked
        if (!Boolean.TRUE.equals(trackingFormat) && use != null) {
            setValue(use);
            log.trace("Selected '{}'", use);
        }

        getDataProvider().refreshAll();
    }

    /**
     * Get selected schedule
     *
     * @return selected {@link ScheduleEntity} and whether it tracks the default, or {@code null}
     */
    public Tuple<ScheduleEntity, Boolean> getSelected() {
        ScheduleWrapper selected = null;

        // find and return selected
        for (ScheduleWrapper item : items) {
            // If more than one entry reports selected, the last one in list order wins; if none
            // does, the result is null.
            if (isSelected(item)) {
                selected = item;
            }
        }

        if (selected == null) {
            return null;
        }

        return new Tuple<>(selected.schedule, selected.tracksDefault);
    }

    public ScheduleComboBox withEmptySelectionAllowed(boolean emptySelectionAllowed) {
        super.setEmptySelectionAllowed(emptySelectionAllowed);
        return this;
    }

    public ScheduleComboBox withFullWidth() {
        super.setWidth("100%");
        return this;
    }

    /**
     * Holds one listener; a new call replaces the old one, and null stops notifications.
     */
    public void setSelectionListener(final SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Wrapper class of {@link ScheduleEntity} used to tell the entry tracking the default schedule apart.
     */
    @Builder
    @Getter
    @EqualsAndHashCode
    public static class ScheduleWrapper {
        /**
         * Part of equality, so the tracking and pinned entries of the same schedule stay distinct
         * items.
         */
        boolean tracksDefault;
        ScheduleEntity schedule;

        @Override
        public String toString() {
            // The tracking entry shows "Default" in place of the schedule name.
            return tracksDefault ? "Default" : schedule.getName();
        }
    }

}
