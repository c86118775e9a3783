/*
 * Shows a list of sync rules as rows, with a footer button that opens a form window for new rules,
 * and tracks every edit against the rules it loaded. Each rule UUID maps to a pair: the left side
 * holds the bean as loaded (null for rules created in this session) and the right side holds the
 * working copy (null once a loaded rule is deleted). updateSyncRules rebuilds both registers from
 * the superclass model. Form saves, row deletes and zone-access losses then change the right sides
 * and the rows, and notify the modification listener. getModel and isModified read only the pair
 * register, while the state field decides whether the rules layout or a warning occupies the first
 * child slot.
 */
package net.dravevan._new.ui.view._import.nms.rules;

import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;

import net.dravevan._new.ui.view._import.nms.ModificationListener;
import net.dravevan._new.ui.view._import.nms.SecurityInfoMetadata;
import net.dravevan._new.ui.view._import.nms.rules.bean.SyncRuleBean;
import net.dravevan._new.ui.view._import.nms.rules.bean.SyncRulesBean;
import net.dravevan.DocumentationProperties;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.html.element.AbstractHTMLElement;
import net.dravevan.common.ui.html.element.DivElement;
import net.dravevan.common.ui.html.element.TextElement;
import net.dravevan.common.ui.html.element.brs.LineBreakElement;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.service.pub.vaadin.DravevanApi;

import org.apache.commons.lang3.tuple.MutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

/**
 * Container layout for multiple sync rules
 */
final class MultipleSyncRulesLayout extends AbstractSyncRulesLayout implements SyncRulesLayout {

    private static final Logger log = LoggerFactory.getLogger(MultipleSyncRulesLayout.class);

    private static final long serialVersionUID = -351763382511211323L;

    /**
     * Container layout states
     */
    private enum State {
        /**
         * The rules layout is shown and the registers were last rebuilt from the model.
         */
        NORMAL,
        /**
         * Is rendered for the first time
         */
        INITIAL,
        /**
         * Container layout states if user's account has no access to any zones
         */
        NO_ACCESS_TO_ZONES,
        /**
         * Container layout states if user's account has no access to some zones used by sync rules
         */
        NO_ACCESS_TO_SYNC_RULES_ZONES
    }

    /**
     * Container layout state
     */
    private State state = State.INITIAL;

    /**
     * Modification listener
     */
    private ModificationListener modificationListener;

    /**
     * Sync rule form window
     */
    private final SyncRuleFormWindow syncRuleFormWindow;

    /**
     * Component that contains the {@link SyncRuleRow}s
     */
    private final MVerticalLayout rowsContainer = new MVerticalLayout()
            .withSpacing(true)
            .withMargin(false)
            .withFullWidth();

    /**
     * Layout containing the {@link #rowsContainer} and the {@link #controlsLayout}
     */
    private Component rulesLayout;

    /**
     * Layout containing the controls of the sync rule layout
     */
    private Component controlsLayout;

    /**
     * Register of the {@link SyncRuleRow}s
     */
    private final Map<String, SyncRuleRow> syncRuleRowsRegister = new HashMap<>();

    /**
     * Registry of the sync rules
     */
    private final Map<String, MutablePair<SyncRuleBean, SyncRuleBean>> syncRulesRegister = new LinkedHashMap<>();

    /**
     * Create instance of container for multiple sync rules
     *
     * @param role user's account role
     * @param dravevanApi API used by Dravevan backend services
     * @param importerType sync preset type for which the sync rules are configured
     * @param documentationProperties documentation properties
     */
    public MultipleSyncRulesLayout(
            @NonNull Role role,
            @NonNull DravevanApi dravevanApi,
            @NonNull ImporterType importerType,
            @NonNull DocumentationProperties documentationProperties) {

        super(role);

        syncRuleFormWindow = new SyncRuleFormWindow(
                this.getRole(),
                dravevanApi,
                importerType,
                documentationProperties);

        // A save from the window goes through saveSyncRule with the cloneBean result rather than
        // the form's own bean instance.
        syncRuleFormWindow.setSaveListener(syncRuleBean -> saveSyncRule(syncRuleBean.cloneBean()));

        // Building here gives rulesLayout and controlsLayout their values before setReadOnly or
        // showSyncRules dereference them.
        build();
    }

    @Override
    public void build() {
        // Clearing first lets build run again without stacking a second copy of the layout.
        removeAllComponents();

        this.withMargin(false);
        this.withUndefinedWidth();

        this.withStyleName("multiple-sync-rules-layout");

        // rulesLayout and controlsLayout are assigned inside this expression; rowsContainer is the
        // same final instance on every call, so its rows survive a rebuild.
        this.add(
                rulesLayout = new MCssLayout()
                        .add(rowsContainer)
                        .add(controlsLayout = new MCssLayout()
                                .withStyleName("footer")
                                .add(new MButton("New sync rule")
                                        .withListener((Button.ClickListener & Serializable) event -> {
                                            syncRuleFormWindow.withCaptionAsOneLine("New sync rule");

                                            // saveSyncRule treats a UUID that is not in the
                                            // register as a new rule, so saving this bean adds a
                                            // row rather than refreshing one.
                                            syncRuleFormWindow.show(new SyncRuleBean());
                                        }))
                        )
        );
    }

    @Override
    public void setModificationListener(@NonNull ModificationListener modificationListener) {
        this.modificationListener = modificationListener;
    }

    @Override
    protected void delegateSecurityInfoMetadata(@NonNull SecurityInfoMetadata securityInfoMetadata) {
        syncRuleFormWindow.setSecurityInfoMetadata(securityInfoMetadata);
    }

    @Override
    public SyncRulesBean getModel() {
        // Only pairs with a working copy contribute, so deleted loaded rules are left out; the
        // LinkedHashSet keeps register order, which is loaded rules in model order followed by new
        // ones in the order they were saved.
        return SyncRulesBean.builder()
                .syncRuleBeans(syncRulesRegister.values()
                        .stream()
                        .filter(syncPair -> Objects.nonNull(syncPair.getRight()))
                        .map(MutablePair::getRight)
                        .collect(Collectors.toCollection(LinkedHashSet::new)))
                .build();
    }

    @Override
    public boolean isModified() {
        // A pair counts as changed when it was added (left null), deleted (right null), or the
        // loaded bean reports a difference from its working copy; e.g. a loaded rule whose zone
        // was edited has both sides set, so left.isModified(right) decides.
        return syncRulesRegister.values()
                .stream()
                .anyMatch(pair ->
                        (pair.getLeft() == null && pair.getRight() != null) ||
                        (pair.getLeft() != null && pair.getRight() == null) ||
                        (pair.getLeft()).isModified(pair.getRight()));
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        syncRuleRowsRegister.values()
                .forEach(row -> {
                    row.setReadOnly(readOnly);
                });

        if (readOnly) {
            // close sync rule form window in case it is open
            syncRuleFormWindow.close();
        }

        // Disabling the footer blocks the New sync rule button while read-only; passing false
        // enables it again.
        controlsLayout.setEnabled(!readOnly);
    }

    @Override
    public void refreshZones() {
        syncRuleFormWindow.refreshZones();
    }

    @Override
    protected void updateSyncRules() {
        log.debug("[updateSyncRules] Updating sync rules layout...");

        // Rows and both registers are dropped before rebuilding, so all pending adds, edits and
        // deletes are lost and the current model becomes the new baseline.
        rowsContainer.removeAllComponents();

        syncRuleRowsRegister.clear();
        syncRulesRegister.clear();

        log.debug("[updateSyncRules] Sync rules layout & registers cleared");

        getSyncRulesBean().getSyncRuleBeans().forEach(syncRuleBean -> {
            SyncRuleBean beanClone = syncRuleBean.cloneBean();

            // The left side is the model bean and the right side a clone that edits replace, so
            // isModified has an unchanged original to compare with.
            syncRulesRegister.put(syncRuleBean.getUuid(), MutablePair.of(syncRuleBean, beanClone));

            addSyncRuleRow(syncRuleBean);
        });

        log.debug("[updateSyncRules] Sync rules layout updated");
    }

    @Override
    protected void showSyncRules() {
        // Repeated calls while NORMAL do nothing; from INITIAL or a warning, child 0 (the rules
        // layout from build, or the warning) is replaced by rulesLayout and the rules are
        // reloaded, discarding pending changes.
        if (state != State.NORMAL) {
            removeComponent(getComponent(0));

            this.add(rulesLayout);

            updateSyncRules();

            state = State.NORMAL;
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
    protected void onZoneAccessLost(Set<Long> zoneIds) {
        log.info("[onZoneAccessLost] Zone IDs = '{}'", Arrays.toString(zoneIds.toArray()));

        // UUIDs are collected first and applied after the loops, because deleteSyncRule removes
        // register entries and would break iteration over its values.
        Set<String> toDiscardSyncRuleZoneChanges = new HashSet<>();
        Set<String> toDeleteSyncRules = new HashSet<>();

        for (Long zoneId : zoneIds) {
            for (MutablePair<SyncRuleBean, SyncRuleBean> pair : syncRulesRegister.values()) {
                SyncRuleBean originalBean = pair.getLeft();
                SyncRuleBean workingBean = pair.getRight();

                // A loaded rule whose working copy uses a lost zone gets its zone reverted; a rule
                // created in this session with such a zone is deleted; deleted loaded rules (right
                // null) are skipped.
                if (originalBean != null && workingBean != null) {
                    if (Objects.equals(zoneId, workingBean.getZone().getId())) {
                        toDiscardSyncRuleZoneChanges.add(originalBean.getUuid());
                    }
                } else if (workingBean != null) {
                    if (Objects.equals(zoneId, workingBean.getZone().getId())) {
                        toDeleteSyncRules.add(workingBean.getUuid());
                    }
                }
            }
        }

        // Example: zoneIds {7}, a loaded rule edited to zone 7 and a new rule in zone 7 give one
        // revert, one delete and a notice reading 1 discarded, 1 deleted; with no match nothing
        // changes and no notice appears.
        if (!toDiscardSyncRuleZoneChanges.isEmpty() || !toDeleteSyncRules.isEmpty()) {
            toDiscardSyncRuleZoneChanges.forEach(this::discardSyncRuleZoneChanges);
            toDeleteSyncRules.forEach(this::deleteSyncRule);

            UiUtils.showSanitizedNotification(
                    "Warning",
                    new DivElement()
                            .withContent(TextElement.of("Changes rolled-back due to zone access changes:"))
                            .withContent(new LineBreakElement())
                            .withContent(TextElement.of(toDiscardSyncRuleZoneChanges.size() + " discarded"))
                            .withContent(new LineBreakElement())
                            .withContent(TextElement.of(toDeleteSyncRules.size() + " deleted")),
                    Notification.Type.WARNING_MESSAGE);

            if (modificationListener != null) {
                modificationListener.onModified();
            }
        }
    }

    @Override
    protected void onZoneAccessGained(Set<Long> zoneIds) {
        // This reloads the rules from the model only when a warning is currently shown, since
        // showSyncRules ignores the NORMAL state.
        showSyncRules();
    }

    /**
     * Delete sync rule
     *
     * @param syncRuleBeanUuid sync rule UUID
     */
    private void deleteSyncRule(String syncRuleBeanUuid) {
        deleteSyncRuleRow(syncRuleBeanUuid);

        // The UUID must be in the register; callers pass UUIDs taken from rows or from the
        // register itself.
        MutablePair<SyncRuleBean, SyncRuleBean> syncRuleBeanPair = syncRulesRegister.get(syncRuleBeanUuid);

        // A rule created in this session disappears entirely, leaving nothing for isModified to
        // report; a loaded rule keeps its left side so the deletion registers as a change and
        // getModel omits it.
        if (syncRuleBeanPair.getLeft() == null) {
            syncRulesRegister.remove(syncRuleBeanUuid);
        } else {
            syncRuleBeanPair.setRight(null);
        }

        if (modificationListener != null) {
            modificationListener.onModified();
        }
    }

    /**
     * Save sync rule to the registry
     *
     * @param syncRuleBean sync rule to be saved
     */
    private void saveSyncRule(@NonNull SyncRuleBean syncRuleBean) {
        // The UUID lookup picks between adding a new rule and replacing the working copy of an
        // existing one, whose loaded left side stays as the comparison baseline.
        MutablePair<SyncRuleBean, SyncRuleBean> ruleBeanPair = syncRulesRegister.get(syncRuleBean.getUuid());

        if (ruleBeanPair == null) {
            syncRulesRegister.put(syncRuleBean.getUuid(), MutablePair.of(null, syncRuleBean));

            addSyncRuleRow(syncRuleBean);
        } else {
            ruleBeanPair.setRight(syncRuleBean);

            // The row must already exist for this UUID, which holds for any rule in the register
            // that has not been deleted.
            syncRuleRowsRegister.get(syncRuleBean.getUuid()).refresh(syncRuleBean);
        }

        if (modificationListener != null) {
            modificationListener.onModified();
        }
    }

    /**
     * Delete sync rule from the layout
     *
     * @param syncRuleBeanUuid sync rule UUID
     */
    private void deleteSyncRuleRow(String syncRuleBeanUuid) {
        SyncRuleRow syncRuleRow = syncRuleRowsRegister.get(syncRuleBeanUuid);

        syncRuleRowsRegister.remove(syncRuleBeanUuid);

        rowsContainer.removeComponent(syncRuleRow);
    }

    /**
     * Add sync rule to the layout
     *
     * @param syncRuleBean sync rule to be added
     */
    private void addSyncRuleRow(SyncRuleBean syncRuleBean) {
        SyncRuleRow syncRuleRow = new SyncRuleRow(syncRuleBean);

        // The working copy is looked up by UUID at click time rather than captured, so the form
        // shows the latest saved edits; the window receives a cloneBean result, and the register
        // changes only when the window saves.
        syncRuleRow.setOpenEditFormListener(syncRuleBeanUuid -> {
            syncRuleFormWindow.withCaptionAsOneLine("Edit Sync Rule");

            syncRuleFormWindow.show(syncRulesRegister.get(syncRuleBeanUuid).getRight().cloneBean());
        });

        syncRuleRow.setDeleteListener(this::deleteSyncRule);

        // Rows are keyed by rule UUID so deleteSyncRuleRow, saveSyncRule and
        // discardSyncRuleZoneChanges can find them.
        syncRuleRowsRegister.put(syncRuleBean.getUuid(), syncRuleRow);

        rowsContainer.add(syncRuleRow);

        log.debug("[addSyncRuleRow] Sync rule row added to the layout. Sync rule = '{}'", syncRuleBean);
    }

    /**
     * Discard sync rule zone changes
     *
     * @param syncRuleBeanUuid sync rule UUID
     */
    private void discardSyncRuleZoneChanges(String syncRuleBeanUuid) {
        // Both sides must be non-null, as onZoneAccessLost ensures; only the zone is reverted, and
        // other edits on the working copy are kept.
        MutablePair<SyncRuleBean, SyncRuleBean> pair = syncRulesRegister.get(syncRuleBeanUuid);

        SyncRuleBean originalBean = pair.getLeft();
        SyncRuleBean workingBean = pair.getRight();

        workingBean.setZone(originalBean.getZone());

        syncRuleRowsRegister.get(workingBean.getUuid()).refresh(workingBean);
    }

}
