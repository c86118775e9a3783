/*
 * Gives the shared retention widget the backup-specific wording and the two policies it offers,
 * and reloads itself whenever a backup retention change event arrives.
 * AbstractRetentionWidget.build() turns these answers into the enable check box, a policy
 * drop-down, the value field with its surrounding labels, and the Save, Discard and run-now
 * buttons. Picking a policy in the drop-down calls handlePolicyChange, which asks the caption
 * methods below for new text. Before build() runs, the save consumer and run-op notifier must be
 * set. Events should only arrive after build(), because setRetention writes into the binder that
 * build() creates.
 */
package net.dravevan.ui.widget.retention;

import lombok.extern.slf4j.Slf4j;

import net.dravevan.unsorted.ApplicationName;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.data.schema.RetentionPolicy;
import net.dravevan.data.schema.backup.retention.BackupsRetention;
import net.dravevan.unsorted.event.BackupRetentionChangeEvent;

import org.vaadin.viritin.layouts.MCssLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

@Slf4j
public class BackupRetentionWidget extends AbstractRetentionWidget<BackupsRetention>
        implements EventListener<BackupRetentionChangeEvent> {

    private static final long serialVersionUID = 8954863904245125954L;

    /**
     * Prefix for the exception in every default branch. Any policy other than the two handled here
     * throws once handlePolicyChange or the drop-down asks for its text.
     */
    private static final String UNHANDLED_POLICY = "Unhandled policy: ";

    public BackupRetentionWidget(Role role) {
        super(role, BackupsRetention.class);
    }

    /**
     * Two entries make build() render the policy drop-down with these items in this order. A
     * retention whose policy is not listed would have nothing to select.
     */
    @Override
    RetentionPolicy[] getSupportedPolicies() {
        return new RetentionPolicy[]{
                RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS,
                RetentionPolicy.KEEP_LAST_ENTITIES
        };
    }

    /**
     * Serves as the drop-down's item caption generator. For example, KEEP_LAST_ENTITIES is shown
     * as "Keep only last x backup(s)".
     */
    @Override
    public String getPolicyBoxCaption(RetentionPolicy policy) {
        switch (policy) {
            case DELETE_ENTITIES_OLDER_THAN_X_DAYS:
                return "Delete backups older than x days";
            case KEEP_LAST_ENTITIES:
                return "Keep only last x backup(s)";
            default:
                throw new IllegalStateException(UNHANDLED_POLICY + policy);
        }
    }

    @Override
    String getRunOpNowButtonCaption(RetentionPolicy policy) {
        switch (policy) {
            case DELETE_ENTITIES_OLDER_THAN_X_DAYS:
            case KEEP_LAST_ENTITIES:
                return "Remove old backup(s) now";
            default:
                throw new IllegalStateException(UNHANDLED_POLICY + policy);
        }
    }

    /**
     * Text shown before the value field, so KEEP_LAST_ENTITIES with value 5 reads "Keep up to 5
     * backup(s) of each device".
     */
    @Override
    String getInputCaption(RetentionPolicy policy) {
        switch (policy) {
            case DELETE_ENTITIES_OLDER_THAN_X_DAYS:
                return "Delete backup(s) older than";
            case KEEP_LAST_ENTITIES:
                return "Keep up to";
            default:
                throw new IllegalStateException(UNHANDLED_POLICY + policy);
        }
    }

    @Override
    String getPostInputCaption(RetentionPolicy policy) {
        switch (policy) {
            case DELETE_ENTITIES_OLDER_THAN_X_DAYS:
                return "day(s)";
            case KEEP_LAST_ENTITIES:
                return "backup(s) of each device";
            default:
                throw new IllegalStateException(UNHANDLED_POLICY + policy);
        }
    }
    
    /**
     * A fresh layout is built on each call because handlePolicyChange clears descriptionLayout and
     * then adds whatever this returns.
     */
    @Override
    protected MCssLayout getDescriptionLayout(RetentionPolicy policy) {
        switch (policy) {
            case DELETE_ENTITIES_OLDER_THAN_X_DAYS:
                return new MCssLayout()
                        .add(new Span("If enabled, " + ApplicationName.VALUE
                                + " will automatically remove backups that are older than "
                                + "the configured time period."))
                        .add(new Br())
                        .add(new Span("Backup removal will run using the default schedule."));
            case KEEP_LAST_ENTITIES:
                return new MCssLayout()
                        .add(new Span("If enabled, " + ApplicationName.VALUE
                                + " will only keep the configured number of backups for each device."))
                        .add(new Br())
                        .add(new Span("Backup removal will run using the default schedule."));
            default:
                throw new IllegalStateException(UNHANDLED_POLICY + policy);
        }
    }

    @Override
    String getCheckBoxCaption(RetentionPolicy policy) {
        switch (policy) {
            case DELETE_ENTITIES_OLDER_THAN_X_DAYS:
            case KEEP_LAST_ENTITIES:
                return "Automatically remove old backups";
            default:
                throw new IllegalStateException(UNHANDLED_POLICY + policy);
        }
    }

    /**
     * setRetention stores a copy as the origin, rebinds a second copy and re-evaluates button
     * states. For the read-only role it locks the binder again.
     */
    @Override
    public void onEvent(BackupRetentionChangeEvent event) {
        setRetention(event.getRetention());
    }
}
