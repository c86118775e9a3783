/*
 * Base for a panel that shows a set of sync rules or, depending on the user's zone permissions, a
 * warning in their place. The model and the security metadata arrive separately and both lead to
 * updateWithSecurityInfoMetadata. That method picks one of: showing the rules, one of two
 * warnings, or a zone refresh. setModel re-checks only when the model actually changed and
 * metadata is present. Subclasses supply the rendering and hooks, and a pending security change is
 * applied once and then cleared from the metadata.
 */
package net.dravevan._new.ui.view._import.nms.rules;

import com.vaadin.ui.Alignment;

import java.util.Objects;
import java.util.Set;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.ui.view._import.nms.SecurityChange;
import net.dravevan._new.ui.view._import.nms.SecurityInfoMetadata;
import net.dravevan._new.ui.view._import.nms.rules.bean.SyncRulesBean;
import net.dravevan.common.ui.components.html.bold.Bold;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.ui.widget.AbstractWidget;

import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

@Slf4j
abstract class AbstractSyncRulesLayout extends AbstractWidget implements SyncRulesLayout {

    private static final long serialVersionUID = -6006487769039939013L;

    /**
     * Log prefix for the branches taken when the metadata carries a security change.
     */
    private static final String SECURITY_CHANGE = "[updateWithSecurityInfoMetadata#securityChange] ";

    private SyncRulesBean syncRulesBean;
    private SecurityInfoMetadata securityInfoMetadata;

    AbstractSyncRulesLayout(@NonNull Role role) {
        super(role);
    }

    @Override
    public void setModel(@NonNull SyncRulesBean syncRulesBean) {
        log.debug("[setModel] '{}'", syncRulesBean);

        // Compared before the field is overwritten. An equal model re-renders the rules but does
        // not re-apply the security state, so a warning already on screen stays.
        boolean modelsNotEqual = !Objects.equals(this.syncRulesBean, syncRulesBean);
        this.syncRulesBean = syncRulesBean;

        updateSyncRules();

        if (modelsNotEqual && this.securityInfoMetadata != null) {
            log.debug("[setModel] Models not equal & security metadata present. Updating with security info metadata");
            updateWithSecurityInfoMetadata();
        }
    }

    @Override
    public void setSecurityInfoMetadata(@NonNull SecurityInfoMetadata securityInfoMetadata) {
        log.debug("[setSecurityInfoMetadata] '{}'", securityInfoMetadata);

        this.securityInfoMetadata = securityInfoMetadata;

        // Subclasses receive the metadata before the decision runs, so they already hold it when
        // the branches below call into them.
        delegateSecurityInfoMetadata(securityInfoMetadata);
        updateWithSecurityInfoMetadata();
        // Clearing afterwards makes the change one-shot. A later setModel with a new model then
        // takes the no-change branch and decides from the current permissions alone.
        securityInfoMetadata.clearSecurityChange();
    }

    /**
     * Needs securityInfoMetadata to be set: setModel checks it for null, and
     * setSecurityInfoMetadata assigns it first. Branches are tested in order and the first match
     * wins, so losing access to all sync rule zones takes precedence over a single lost zone.
     */
    private void updateWithSecurityInfoMetadata() {
        log.debug("[updateWithSecurityInfoMetadata] '{}'", securityInfoMetadata);

        if (securityInfoMetadata.hasSecurityChange()) {
            SecurityChange securityChange = securityInfoMetadata.getSecurityChange();

            if (securityChange.hasGainedAccessToAllSyncRulesZones()) {
                log.debug(SECURITY_CHANGE + "Access to all sync rules zones gained. Showing sync rules");
                showSyncRules();
            } else if (securityChange.hasLostAccessToAllSyncRulesZones()) {
                log.debug(SECURITY_CHANGE + "Access to all sync rules zones lost. Showing warning");
                // Unsaved edits are reset through updateSyncRules before the warning replaces the
                // rules.
                discard();
                showNoAccessToSyncRulesZonesWarning();
            } else if (securityChange.hasNoAccessToZones()) {
                log.debug(SECURITY_CHANGE + "Access to all zones lost. Showing warning");
                showNoAccessToZonesWarning();
            } else if (securityChange.hasLostZoneAccess()) {
                log.debug(SECURITY_CHANGE + "Access to zone lost. Refreshing zones");
                // The subclass hook sees the affected zone IDs before the zone lists are reloaded.
                onZoneAccessLost(securityChange.getLostAccessZoneIds());
                refreshZones();
            } else if (securityChange.hasGainedZoneAccess()) {
                log.debug(SECURITY_CHANGE + "Access to zone gained. Refreshing zones");
                onZoneAccessGained(securityChange.getGainedAccessZoneIds());
                refreshZones();
            } else {
                log.debug(SECURITY_CHANGE + "Nothing to update");
            }
        } else {
            if (securityInfoMetadata.canManageSyncRules()) {
                log.debug("[updateWithSecurityInfoMetadata] Can manage sync rules. Showing sync rules");
                showSyncRules();
            } else if (securityInfoMetadata.hasNoAccessToZones()) {
                log.debug("[updateWithSecurityInfoMetadata] No access to zones. Showing warning");
                showNoAccessToZonesWarning();
            } else {
                log.debug("[updateWithSecurityInfoMetadata] No access to sync rules zones. Show warning");
                showNoAccessToSyncRulesZonesWarning();
            }
        }
    }

    @Override
    public void discard() {
        updateSyncRules();
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
    }

    protected abstract void delegateSecurityInfoMetadata(@NonNull SecurityInfoMetadata securityInfoMetadata);

    protected abstract void updateSyncRules();

    protected abstract void showSyncRules();

    protected abstract void showNoAccessToSyncRulesZonesWarning();

    protected abstract void showNoAccessToZonesWarning();

    /**
     * Empty hooks; subclasses override them only when lost or gained zones need extra handling.
     */
    protected void onZoneAccessLost(Set<Long> zoneIds) {
        //nothing
    }

    protected void onZoneAccessGained(Set<Long> zoneIds) {
        //nothing
    }

    /**
     * Swaps the first child for a full-size warning with a bold title and a bold description. The
     * layout must already hold at least one component, since getComponent(0) is read first.
     */
    protected void showWarning(String warningText, String warningTextDescription) {
        removeComponent(getComponent(0));
        add(new MVerticalLayout()
                        .withFullSize()
                        .withStyleName("sync-preset-warning-layout")
                        .add(new MCssLayout()
                                .add(new Bold(warningText))
                                .add(new Br())
                                .add(new Bold(warningTextDescription))
                                .withStyleName("message-warning")),
                Alignment.TOP_LEFT);
    }

    /**
     * Returns the model last passed to setModel, or null before the first call.
     */
    protected SyncRulesBean getSyncRulesBean() {
        return syncRulesBean;
    }
}
