/*
 * Base for forms that edit a single sync rule through a validating Vaadin binder. setModel keeps
 * the given bean as the baseline and hands the binder a clone, so all edits land on the clone.
 * isModified compares the clone against the baseline, and discard restores a fresh clone from it.
 * refreshZones reloads the subclass's zone box and clears the selected zone when the security
 * metadata no longer lists it as accessible. setModel has to run before isModified or discard,
 * since both read the baseline.
 */
package net.dravevan._new.ui.view._import.nms.rules;

import com.vaadin.data.BeanValidationBinder;

import java.util.Arrays;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.ui.view._import.nms.SecurityInfoMetadata;
import net.dravevan._new.ui.view._import.nms.rules.bean.SyncRuleBean;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.widget.AbstractWidget;
import net.dravevan.ui.widget.HasModel;
import net.dravevan.ui.widget.zone.ZoneComboBox;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

@Slf4j
abstract class AbstractSyncRuleForm extends AbstractWidget implements HasModel<SyncRuleBean> {

    private static final long serialVersionUID = -7195269174974522334L;

    /**
     * Binder whose bean validation comes from the SyncRuleBean class; subclasses add their field
     * bindings through getBinder.
     */
    private final BeanValidationBinder<SyncRuleBean> binder = new BeanValidationBinder<>(SyncRuleBean.class);
    private final DravevanApi dravevanApi;
    private SecurityInfoMetadata securityInfo;
    private SyncRuleBean bean;

    AbstractSyncRuleForm(@NonNull Role role, @NonNull DravevanApi dravevanApi) {
        super(role);

        this.dravevanApi = dravevanApi;
    }

    @Override
    public SyncRuleBean getModel() {
        // Returns the binder's working clone, not the baseline passed to setModel.
        return binder.getBean();
    }

    @Override
    public void setModel(@NonNull SyncRuleBean bean) {
        log.debug("[setModel] '{}'", bean);

        this.bean = bean;
        this.binder.setBean(bean.cloneBean());
    }

    @Override
    public boolean isModified() {
        return this.bean.isModified(binder.getBean());
    }

    @Override
    public boolean isValid() {
        return binder.validate()
                .isOk();
    }

    /**
     * Unlike isValid, runs the validators without pushing error status to the bound fields, so
     * nothing is shown to the user.
     */
    public boolean isValidSilently() {
        return this.binder.isValid();
    }

    @Override
    public void discard() {
        this.binder.setBean(this.bean.cloneBean());
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        this.binder.setReadOnly(readOnly);
    }

    public void setSecurityInfoMetadata(@NonNull SecurityInfoMetadata securityInfo) {
        log.debug("[setSecurityInfoMetadata] '{}'", securityInfo);

        this.securityInfo = securityInfo;
    }

    /**
     * Example: with accessible zones 1 and 2 and zone 3 selected, the working bean's zone is set
     * to null and rebound. The box then shows empty, any required check on it fails, and
     * isModified turns true against the baseline. With no metadata or nothing selected, only the
     * refresh happens.
     */
    public void refreshZones() {
        log.debug("[refreshZones] ...");

        ZoneComboBox zoneComboBox = getZoneComboBox();
        zoneComboBox.refresh();

        if (zoneComboBox.getValue() != null && getSecurityInfo() != null) {
            if (getSecurityInfo().getAccessibleZones()
                    .stream()
                    .noneMatch(zoneId -> zoneId.equals(getZoneComboBox().getValue().getId()))) {
                log.debug("[refreshZones] Currently selected zone with ID '{}' not found within accessible zones '{}'. Zone unselected",
                        getZoneComboBox().getValue().getId(), Arrays.toString(securityInfo.getAccessibleZones().toArray()));

                SyncRuleBean bean = getModel();
                bean.setZone(null);

                binder.setBean(bean);
            }
        }
    }

    abstract ZoneComboBox getZoneComboBox();

    protected BeanValidationBinder<SyncRuleBean> getBinder() {
        return binder;
    }

    protected DravevanApi getDravevanApi() {
        return dravevanApi;
    }

    protected SecurityInfoMetadata getSecurityInfo() {
        return securityInfo;
    }
}
