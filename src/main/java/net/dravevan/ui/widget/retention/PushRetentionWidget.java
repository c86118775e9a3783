/*
 * Gives the shared retention widget the wording for API push jobs and its two policies: delete
 * jobs older than a number of days, or keep the last N jobs. AbstractRetentionWidget.build() uses
 * these answers to lay out the check box, a policy drop-down, the labelled value field and the
 * buttons. Choosing another policy runs handlePolicyChange, which refreshes every caption and
 * resets the value field. It uses the stored value if the choice matches the saved policy, and
 * otherwise the policy's default. A PushRetentionUpdateEvent reloads the widget through
 * setRetention, which must follow build().
 */
package net.dravevan.ui.widget.retention;

import lombok.NonNull;

import net.dravevan._new.application.push.domain.event.PushRetentionUpdateEvent;
import net.dravevan.unsorted.ApplicationName;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.data.schema.RetentionPolicy;
import net.dravevan.data.schema.job.push.PushRetention;

import org.vaadin.viritin.layouts.MCssLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

public class PushRetentionWidget extends AbstractRetentionWidget<PushRetention>
        implements EventListener<PushRetentionUpdateEvent> {

    /**
     * Shared prefix for the exceptions thrown when a policy outside the two supported ones reaches
     * any caption method.
     */
    private static final String UNHANDLED_POLICY = "Unhandled policy: ";

    public PushRetentionWidget(@NonNull Role role) {
        super(role, PushRetention.class);
    }

    /**
     * Two entries make build() add the policy drop-down, so getPolicyBoxCaption must handle both.
     */
    @Override
    RetentionPolicy[] getSupportedPolicies() {
        return new RetentionPolicy[]{
                RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS,
                RetentionPolicy.KEEP_LAST_ENTITIES
        };
    }

    @Override
    String getRunOpNowButtonCaption(RetentionPolicy policy) {
        switch (policy) {
            case DELETE_ENTITIES_OLDER_THAN_X_DAYS:
            case KEEP_LAST_ENTITIES:
                return "Remove old API push job(s) now";
            default:
                throw new IllegalStateException(UNHANDLED_POLICY + policy);
        }
    }

    @Override
    String getInputCaption(RetentionPolicy policy) {
        switch (policy) {
            case DELETE_ENTITIES_OLDER_THAN_X_DAYS:
                return "Delete API push job(s) older than";
            case KEEP_LAST_ENTITIES:
                return "Keep up to";
            default:
                throw new IllegalStateException(UNHANDLED_POLICY + policy);
        }
    }

    /**
     * Text shown after the value field, so DELETE_ENTITIES_OLDER_THAN_X_DAYS with value 30 reads
     * "Delete API push job(s) older than 30 day(s)".
     */
    @Override
    String getPostInputCaption(RetentionPolicy policy) {
        switch (policy) {
            case DELETE_ENTITIES_OLDER_THAN_X_DAYS:
                return "day(s)";
            case KEEP_LAST_ENTITIES:
                return "API push job(s)";
            default:
                throw new IllegalStateException(UNHANDLED_POLICY + policy);
        }
    }

    /**
     * Returns a new layout each time, because handlePolicyChange removes the previous description
     * before adding this one.
     */
    @Override
    MCssLayout getDescriptionLayout(RetentionPolicy policy) {
        switch (policy) {
            case DELETE_ENTITIES_OLDER_THAN_X_DAYS:
                return new MCssLayout()
                        .add(new Span("If enabled, " + ApplicationName.VALUE +
                                " will automatically remove API push jobs that are older " +
                                "than the configured time period."))
                        .add(new Br())
                        .add(new Span("API push job removal will run using the default schedule."));
            case KEEP_LAST_ENTITIES:
                return new MCssLayout()
                        .add(new Span("If enabled, " + ApplicationName.VALUE +
                                " will only keep the configured number of API push jobs."))
                        .add(new Br())
                        .add(new Span("API push jobs removal " +
                                "will run using the default schedule."));
            default:
                throw new IllegalStateException(UNHANDLED_POLICY + policy);
        }

    }

    @Override
    String getCheckBoxCaption(RetentionPolicy policy) {
        switch (policy){
            case DELETE_ENTITIES_OLDER_THAN_X_DAYS:
            case KEEP_LAST_ENTITIES:
                return "Automatically remove old API push jobs";
            default:
                throw new IllegalStateException(UNHANDLED_POLICY + policy);
        }
    }

    /**
     * Item captions for the drop-down. An unhandled policy here would throw while the drop-down
     * renders its items.
     */
    @Override
    String getPolicyBoxCaption(RetentionPolicy policy) {
        switch (policy){
            case DELETE_ENTITIES_OLDER_THAN_X_DAYS:
                return "Delete API push jobs older than x days";
            case KEEP_LAST_ENTITIES:
                return "Keep only last x API push job(s)";
            default:
                throw new IllegalStateException(UNHANDLED_POLICY + policy);
        }
    }

    /**
     * Resets the widget to the event's retention, discarding unsaved edits. It also re-locks the
     * binder for the read-only role.
     */
    @Override
    public void onEvent(PushRetentionUpdateEvent event) {
        setRetention(event.getRetention());
    }
}
