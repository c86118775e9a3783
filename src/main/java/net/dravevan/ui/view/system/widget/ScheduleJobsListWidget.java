/*
 * Lists the jobs known to the scheduler as one HTML label under a heading, with one small table
 * per job. The refresh method rebuilds the whole widget from scratch. It runs from the
 * constructor, from every job-scheduling event delivered to onEvent, and from the Refresh or Retry
 * button. Jobs are sorted by name and null entries are skipped. If the scheduler throws, the label
 * shows the reason and a Retry button takes the place of Refresh.
 */
package net.dravevan.ui.view.system.widget;

import com.vaadin.icons.VaadinIcons;
import com.vaadin.shared.ui.ContentMode;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import lombok.NonNull;

import net.dravevan.common.ui.components.html.h2.H2;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.html.common.style.EHTMLElementStyle;
import net.dravevan.common.ui.html.common.type.EHTMLElementStylePropertyType;
import net.dravevan.common.ui.html.element.AbstractHTMLElement;
import net.dravevan.common.ui.html.element.BoldElement;
import net.dravevan.common.ui.html.element.DivElement;
import net.dravevan.common.ui.html.element.SpanElement;
import net.dravevan.common.ui.html.element.TextElement;
import net.dravevan.common.ui.html.element.brs.LineBreakElement;
import net.dravevan.common.ui.html.element.table.TableDataElement;
import net.dravevan.common.ui.html.element.table.TableElement;
import net.dravevan.common.ui.html.element.table.TableRowElement;
import net.dravevan.ui.widget.Refreshable;

import org.quartz.SchedulerException;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.scheduler.JobInfo;
import software.pritanor.scheduler.Scheduler;
import software.pritanor.scheduler.event.AbstractJobSchedulingEvent;

public class ScheduleJobsListWidget extends MVerticalLayout
        implements EventListener<AbstractJobSchedulingEvent>, Refreshable {

    private static final long serialVersionUID = 3859937800439571509L;

    /**
     * One label instance is reused across refreshes: removeAllComponents detaches it and refresh
     * adds it back before setting new HTML; HTML mode makes the composed markup render as elements
     * rather than as text.
     */
    private final MLabel scheduleJobsLabel = new MLabel()
            .withContentMode(ContentMode.HTML)
            .withFullWidth();
    /**
     * Transient, so serialization skips it and a deserialized widget holds null here.
     */
    private final transient Scheduler scheduler;

    public ScheduleJobsListWidget(@NonNull Scheduler scheduler) {
        this.scheduler = scheduler;
        refresh();
    }

    @Override
    public void onEvent(AbstractJobSchedulingEvent jobSchedulingEvent) {
        refresh();
    }

    @Override
    public void refresh() {
        // Every component is removed first, so repeated refreshes replace the heading, button and
        // label instead of appending new copies.
        this.removeAllComponents();
        this.setWidth("600px");

        add(new H2("Scheduled jobs"));

        try {
            List<JobInfo> scheduledJobs = this.scheduler.getScheduledJobs();
            // nullsLast moves null entries to the end, where the loop below skips them; non-null
            // jobs are ordered by name. The sort works in place on the list the scheduler
            // returned.
            scheduledJobs.sort(Comparator.nullsLast(Comparator.comparing(JobInfo::getJobName)));

            List<AbstractHTMLElement<?>> elements = new LinkedList<>();
            for (JobInfo jobInfo : scheduledJobs) {
                if (Objects.nonNull(jobInfo)) {
                    elements.add(buildJobInfo(jobInfo));
                    // A line break after each table separates consecutive jobs; an empty job list
                    // leaves an empty div, so only the heading, the button and an empty label
                    // show.
                    elements.add(new LineBreakElement());
                }
            }

            DivElement divElement = new DivElement();
            elements.forEach(divElement::withContent);

            this.add(new MButton("Refresh")
                    .withIcon(VaadinIcons.REFRESH)
                    .withListener(clickEvent -> refresh()));

            this.add(scheduleJobsLabel);
            this.scheduleJobsLabel.setValue(divElement
                    .composeHTMLElement());
        } catch (SchedulerException e) {
            this.add(scheduleJobsLabel);
            this.scheduleJobsLabel.setValue(new SpanElement()
                    .withContent(TextElement.of("Failed to get scheduled jobs."))
                    .withContent(new LineBreakElement())
                    .withContent(TextElement.of("Reason = '" + e.getMessage() + "'"))
                    .withContent(new LineBreakElement())
                    .composeHTMLElement());

            // Retry calls refresh, so a retry that succeeds swaps this error content for the
            // normal list.
            this.add(new MButton("Retry")
                    .withIcon(VaadinIcons.REFRESH)
                    .withListener(clickEvent -> refresh()));
        }
    }

    private AbstractHTMLElement buildJobInfo(JobInfo jobInfo) {
        // Four rows are always present: job name, group name, trigger type and next run, each with
        // a bold caption in a 200px cell and the value beside it.
        TableElement table = new TableElement()
                .withStyle(EHTMLElementStyle.of(EHTMLElementStylePropertyType.TEXT_ALIGN, "left"))
                .withContent(
                        new TableRowElement().withContent(new TableDataElement()
                                        .withStyle(EHTMLElementStyle.of(EHTMLElementStylePropertyType.WIDTH, "200px"))
                                        .withContent(new BoldElement().withContent(TextElement.of("Job name"))))
                                .withContent(new TableDataElement()
                                        .withContent(TextElement.of(jobInfo.getJobName()))))
                .withContent(
                        new TableRowElement().withContent(new TableDataElement()
                                        .withStyle(EHTMLElementStyle.of(EHTMLElementStylePropertyType.WIDTH, "200px"))
                                        .withContent(new BoldElement().withContent(TextElement.of("Job group name"))))
                                .withContent(new TableDataElement()
                                        .withContent(TextElement.of(jobInfo.getJobGroupName()))))
                .withContent(
                        new TableRowElement().withContent(new TableDataElement()
                                        .withStyle(EHTMLElementStyle.of(EHTMLElementStylePropertyType.WIDTH, "200px"))
                                        .withContent(new BoldElement().withContent(TextElement.of("Trigger type"))))
                                .withContent(new TableDataElement()
                                        .withContent(TextElement.of(jobInfo.getTriggerType()))))
                .withContent(
                        new TableRowElement().withContent(new TableDataElement()
                                        .withStyle(EHTMLElementStyle.of(EHTMLElementStylePropertyType.WIDTH, "200px"))
                                        .withContent(new BoldElement().withContent(TextElement.of("Next run"))))
                                .withContent(new TableDataElement()
                                        .withContent(TextElement.of(jobInfo.getNextJobDate().toString()))));

        // The Interval row is added only when the job reports a repeat interval; otherwise the
        // table keeps its four rows.
        if (jobInfo.getRepeatInterval() != null) {
            table.addContent(
                    new TableRowElement().withContent(new TableDataElement()
                                    .withStyle(EHTMLElementStyle.of(EHTMLElementStylePropertyType.WIDTH, "200px"))
                                    .withContent(new BoldElement().withContent(TextElement.of("Interval"))))
                            .withContent(new TableDataElement()
                                    .withContent(TextElement.of(jobInfo.getRepeatInterval()))));
        }

        return table;
    }
}
