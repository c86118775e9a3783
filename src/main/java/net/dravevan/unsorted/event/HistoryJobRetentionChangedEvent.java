/*
 * Event carrying the changed retention settings for job history, with a Lombok getter and an
 * all-fields constructor.
 */
package net.dravevan.unsorted.event;

import lombok.AllArgsConstructor;
import lombok.Getter;

import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.schema.job.HistoryJobsRetention;

@Getter
@AllArgsConstructor
public class HistoryJobRetentionChangedEvent extends AbstractDravevanEvent {

    private final HistoryJobsRetention retention;
}
