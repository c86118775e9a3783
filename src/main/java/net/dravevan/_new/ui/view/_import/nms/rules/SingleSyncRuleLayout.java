/*
 * Presents one sync rule directly in an embedded form rather than a list, and swaps its single
 * child component according to a state field. updateSyncRules loads the model's first rule into
 * the form, or replaces the form with a warning panel when the model has no rule; that panel's
 * Configure button puts an empty rule in the form and enters a configuration state. isModified,
 * isValid and discard answer per state, and zone-access warnings leave the layout in a warning
 * state until showSyncRules brings the form back.
 */
package net.dravevan._new.ui.view._import.nms.rules;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.ui.view._import.nms.ModificationListener;
import net.dravevan._new.ui.view._import.nms.SecurityInfoMetadata;
import net.dravevan._new.ui.view._import.nms.rules.bean.SyncRuleBean;
import net.dravevan._new.ui.view._import.nms.rules.bean.SyncRulesBean;
import net.dravevan.common.ui.components.html.bold.Bold;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.service.pub.vaadin.DravevanApi;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

/**
 * Container layout for single sync rule
 */
final class SingleSyncRuleLayout extends AbstractSyncRulesLayout implements SyncRulesLayout {

    private static final long serialVersionUID = 6074175465550401355L;

    /**
     * Mutable container layout states
     */
    private enum State {
        /**
         * Is rendered for the first time
         */
        INITIAL,
        /**
         * The form is shown holding the model's rule.
         */
        NORMAL,
        /**
         * State if sync rule-related zone is deleted
         */
        MISSING_RULE_WARNING,
        /**
         * State if sync rule-related zone is deleted and user has clicked on "configure" button to create missing sync rule
         */
        MISSING_RULE_CONFIGURATION,
        /**
         * State if user's account has no zone access
         */
        NO_ACCESS_TO_ZONES,
        /**
         * Container layout states if user's account has no access to zone used by sync rule
         */
        NO_ACCESS_TO_SYNC_RULES_ZONES
    }

    /**
     * Mutable container layout state
     */
    private State state = State.INITIAL;

    /**
     * Modification listener
     */
    private ModificationListener modificationListener;

    /**
     * Container less form for sync rule
     */
    @NonNull
    private final ContainerlessSyncRuleForm containerlessSyncRuleForm;

    /**
     * Layout that contains warning about missing sync rule
     */
    private Component syncRuleMissingWarning;

    /**
     * Create instance of container layout for single sync rule
     *
     * @param role user's account role
     * @param dravevanApi API used by Dravevan backend services
     * @param importerType importer type of preset for which the sync rule is configured
     */
    SingleSyncRuleLayout(
            @NonNull Role role,
            @NonNull DravevanApi dravevanApi,
            @NonNull ImporterType importerType) {

        super(role);

        // The form is created once and reused; each time it is shown again it gets a new
        // MCssLayout wrapper.
        containerlessSyncRuleForm = new ContainerlessSyncRuleForm(this.getRole(), importerType, dravevanApi);

        build();
    }

    @Override
    public void build() {
        // Clearing leaves the wrapper as the only child, which state switches rely on when they
        // replace child 0.
        removeAllComponents();

        withMargin(false);
        withFullWidth();

        withStyleName("single-sync-rule-layout");

        add(
                new MCssLayout()
                        .add(containerlessSyncRuleForm));
    }

    @Override
    public void setModificationListener(@NonNull ModificationListener modificationListener) {
        this.modificationListener = modificationListener;

        // The form gets the same listener so field edits report changes directly, while this
        // layout itself reports entering the configuration state.
        containerlessSyncRuleForm.setModificationListener(modificationListener);
    }

    @Override
    protected void delegateSecurityInfoMetadata(@NonNull SecurityInfoMetadata securityInfoMetadata) {
        containerlessSyncRuleForm.setSecurityInfoMetadata(securityInfoMetadata);
    }

    @Override
    public void setModel(@NonNull SyncRulesBean syncRulesBean) {
        // More than one rule throws before the superclass stores the model; zero or one rule is
        // accepted.
        if (syncRulesBean.getSyncRuleBeans().size() > 1) {
            throw new IllegalStateException("Only one sync rule is allowed");
        }

        super.setModel(syncRulesBean);
    }

    @Override
    public void refreshZones() {
        containerlessSyncRuleForm.refreshZones();
    }

    @Override
    public SyncRulesBean getModel() {
        // The result is a one-element set holding the form's bean whatever the state, including
        // while the warning panel is shown.
        return SyncRulesBean.builder()
                .syncRuleBeans(Collections.singleton(containerlessSyncRuleForm.getModel()))
                .build();
    }

    @Override
    public boolean isModified() {
        // Warning states hold no edits; the configuration state counts as modified even if the
        // empty rule is untouched; INITIAL falls to the default branch and throws.
        switch (state) {
            case MISSING_RULE_WARNING:
            case NO_ACCESS_TO_ZONES:
            case NO_ACCESS_TO_SYNC_RULES_ZONES:
                return false;
            case MISSING_RULE_CONFIGURATION:
                return true;
            case NORMAL:
                return containerlessSyncRuleForm.isModified();
            default:
                throw new IllegalStateException("Unhandled single sync rule layout state");
        }
    }

    @Override
    public boolean isValid() {
        // In the configuration state the form is checked with isValidSilently, whereas NORMAL uses
        // isValid; warning states are never valid.
        switch (state) {
            case MISSING_RULE_WARNING:
            case NO_ACCESS_TO_ZONES:
            case NO_ACCESS_TO_SYNC_RULES_ZONES:
                return false;
            case MISSING_RULE_CONFIGURATION:
                return containerlessSyncRuleForm.isValidSilently();
            case NORMAL:
                return containerlessSyncRuleForm.isValid();
            default:
                throw new IllegalStateException("Unhandled single sync rule layout state");
        }
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        containerlessSyncRuleForm.setReadOnly(readOnly);

        // The warning panel exists only after it was first shown; its setEnabled only toggles the
        // Configure button.
        if (syncRuleMissingWarning != null) {
            syncRuleMissingWarning.setEnabled(!readOnly);
        }
    }

    @Override
    public void discard() {
        // Discarding during configuration drops the empty rule by returning to the warning panel;
        // in the zone-access warning states discard throws.
        switch (state) {
            case MISSING_RULE_WARNING:
                break;
            case MISSING_RULE_CONFIGURATION:
                showSyncRuleMissingWarning();
                break;
            case NORMAL:
                containerlessSyncRuleForm.discard();
                break;
            case NO_ACCESS_TO_ZONES:
            case NO_ACCESS_TO_SYNC_RULES_ZONES:
                throw new IllegalStateException("Operation not allowed");
            default:
                throw new IllegalStateException("Unhandled single sync rule layout state");
        }
    }

    @Override
    protected void updateSyncRules() {
        // Outside NORMAL and INITIAL the call is ignored, so the model is not pushed into the form
        // while a warning is displayed.
        if (state == State.NORMAL || state == State.INITIAL) {
            if (getSyncRulesBean().getSyncRuleBeans().isEmpty()) {
                showSyncRuleMissingWarning();
            } else {
                containerlessSyncRuleForm.setModel(getSyncRulesBean().getFirstSyncRule());
            }
        }
    }

    @Override
    protected void showSyncRules() {
        // State is set to NORMAL before updateSyncRules so its guard passes; e.g. from
        // NO_ACCESS_TO_ZONES the form returns, then either the first rule loads or an empty model
        // switches to the missing-rule warning.
        if (state != State.NORMAL) {
            removeComponent(getComponent(0));

            add(new MCssLayout()
                    .add(containerlessSyncRuleForm));

            state = State.NORMAL;

            updateSyncRules();
        }
    }

    @Override
    protected void showNoAccessToSyncRulesZonesWarning() {
        // The guard keeps repeated calls in this state from showing the warning again.
        if (state != State.NO_ACCESS_TO_SYNC_RULES_ZONES) {
            showWarning(
                    "Sync preset in read-only mode.",
                    "You must have access to all zones used by this sync preset's rules");

            state = State.NO_ACCESS_TO_SYNC_RULES_ZONES;
        }
    }

    @Override
    protected void showNoAccessToZonesWarning() {
        if (state != State.NO_ACCESS_TO_ZONES) {
            showWarning(
                    "Sync preset in read-only mode.",
                    "Your account doesn't have access to any zone.");

            state = State.NO_ACCESS_TO_ZONES;
        }
    }

    @Override
    protected void onZoneAccessGained(Set<Long> zoneIds) {
        // Regaining access reshows the form and reloads it from the model via showSyncRules.
        showSyncRules();
    }

    /**
     * Show sync rule missing warning
     */
    private void showSyncRuleMissingWarning() {
        // The panel is created once and reused on later switches; it replaces whatever child
        // currently occupies slot 0.
        if (state != State.MISSING_RULE_WARNING) {
            removeComponent(getComponent(0));

            if (syncRuleMissingWarning == null) {
                syncRuleMissingWarning = new SingleSyncRuleMissing();
            }

            add(syncRuleMissingWarning);

            state = State.MISSING_RULE_WARNING;
        }
    }

    /**
     * Container sync rule missing layout
     */
    private class SingleSyncRuleMissing extends MVerticalLayout {

        private static final long serialVersionUID = -2820078172160084166L;

        /**
         * Button that displays sync rule configuration form on click
         */
        private final MButton configureBtn;

        /**
         * Create instance of container layout for missing sync rule
         */
        public SingleSyncRuleMissing() {
            this.withMargin(false);

            this.add(new MCssLayout()
                            .add(new Bold("The Zone originally configured for this Sync Preset " +
                                    "has been deleted."))
                            .add(new Br())
                            .add(new Bold("This Sync Preset will not function until a new " +
                                    "Zone is configured."))
                            .withStyleName("message-warning"),
                    Alignment.MIDDLE_CENTER);

            // Clicking Configure swaps the warning for the form holding a new empty rule.
            this.add(configureBtn = new MButton("Configure")
                            .withListener((Button.ClickListener & Serializable) clickEvent -> showMissingRuleConfigurationForm()),
                    Alignment.MIDDLE_CENTER);
        }

        @Override
        public void setEnabled(boolean enabled) {
            // super.setEnabled is not called, so the panel itself stays enabled and only the
            // button changes.
            configureBtn.setEnabled(enabled);
        }

        /**
         * Show sync rule missing configuration layout
         */
        private void showMissingRuleConfigurationForm() {
            // Only the warning panel is removed, which must be the current child; the listener is
            // notified so the owner sees a change before any field is filled in.
            if (state != State.MISSING_RULE_CONFIGURATION) {
                SingleSyncRuleLayout.this.removeComponent(syncRuleMissingWarning);

                SingleSyncRuleLayout.this.add(new MCssLayout()
                        .add(containerlessSyncRuleForm));

                containerlessSyncRuleForm.setModel(new SyncRuleBean());

                state = State.MISSING_RULE_CONFIGURATION;

                if (modificationListener != null) {
                    modificationListener.onModified();
                }
            }
        }
    }

}
