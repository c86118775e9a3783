/*
 * Configures the shared retention widget for history jobs, which support only the
 * delete-older-than policy. With a single policy, build() never creates the drop-down. Instead,
 * setRetention passes the stored policy straight to handlePolicyChange, so the captions and value
 * field are filled on every reload. Each caption method ignores its policy argument and returns
 * fixed text. Incoming HistoryJobRetentionChangedEvent instances feed setRetention, which relies
 * on the binder that build() creates.
 */
package net.dravevan.ui.widget.retention;

import net.dravevan.unsorted.ApplicationName;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.data.schema.RetentionPolicy;
import net.dravevan.data.schema.job.HistoryJobsRetention;
import net.dravevan.unsorted.event.HistoryJobRetentionChangedEvent;

import org.vaadin.viritin.layouts.MCssLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

public class HistoryJobRetentionWidget extends AbstractRetentionWidget<HistoryJobsRetention>
        implements EventListener<HistoryJobRetentionChangedEvent> {

    private static final long serialVersionUID = 6276043851198875737L;

    public HistoryJobRetentionWidget(Role role) {
        super(role, HistoryJobsRetention.class);
    }

    /**
     * One entry means no policy drop-down, and setRetention applies the captions for the
     * retention's own policy.
     */
    @Override
    RetentionPolicy[] getSupportedPolicies() {
        return new RetentionPolicy[]{
                RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS
        };
    }

    @Override
    String getRunOpNowButtonCaption(RetentionPolicy policy) {
        return "Remove old history job(s) now";
    }

    @Override
    String getInputCaption(RetentionPolicy policy) {
        return "Delete history job(s) older than ";
    }

    @Override
    String getPostInputCaption(RetentionPolicy policy) {
        return "Day(s)";
    }

    @Override
    MCssLayout getDescriptionLayout(RetentionPolicy policy) {
        return new MCssLayout()
                .add(new Span("If enabled, " + ApplicationName.VALUE +
                        " will automatically remove history jobs that are older " +
                        "than the configured time period."))
                .add(new Br())
                .add(new Span("The removal will run using the default schedule."));
    }

    @Override
    String getCheckBoxCaption(RetentionPolicy policy) {
        return "Automatically remove old history jobs";
    }

    @Override
    String getPolicyBoxCaption(RetentionPolicy policy) {
        // Returning null causes no error, because only the drop-down's caption generator calls
        // this, and that drop-down exists only when more than one policy is supported.
        return null; // policy box will not be rendered for this type of retention
    }

    /**
     * Replaces the origin and bound copies with the event's retention and re-evaluates the Save,
     * Discard and run-now button states.
     */
    @Override
    public void onEvent(HistoryJobRetentionChangedEvent event) {
        setRetention(event.getRetention());
    }
}
