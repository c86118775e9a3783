/*
 * Editor for one NMS sync preset whose importer type is fixed when the widget is built. It
 * combines a connection form, a schedule form, an optional advanced settings form and a sync rules
 * layout, with factories choosing each part by importer type. `setModel` splits a `SyncPresetBean`
 * among these parts, and `getModel` reassembles one from them. Validation, modification checks,
 * discard, read-only mode and the modification listener are passed to each part, and the advanced
 * form is skipped whenever it is null.
 */
package net.dravevan._new.ui.view._import.nms;

import com.vaadin.ui.Alignment;

import java.io.Serializable;

import lombok.NonNull;

import net.dravevan._new.ui.view._import.nms.advance_settings.AdvancedSettingsFormFactory;
import net.dravevan._new.ui.view._import.nms.nms_form.NMSFormFactory;
import net.dravevan._new.ui.view._import.nms.nms_form.ScheduleFormFactory;
import net.dravevan._new.ui.view._import.nms.nms_form.bean.ScheduleBean;
import net.dravevan._new.ui.view._import.nms.rules.SyncRulesLayout;
import net.dravevan._new.ui.view._import.nms.rules.SyncRulesLayoutFactory;
import net.dravevan._new.ui.view._import.nms.rules.bean.SyncRulesBean;
import net.dravevan.DocumentationProperties;
import net.dravevan.common.ui.components.html.bold.Bold;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.widget.AbstractWidget;
import net.dravevan.ui.widget.HasModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

/**
 * The connection and advanced forms are held as raw `Form` types, so `getModel` casts their models
 * to `Bean`.
 */
final class SyncPresetWidget extends AbstractWidget implements HasModel<SyncPresetBean> {

    private static final Logger log = LoggerFactory.getLogger(SyncPresetWidget.class);
    private static final long serialVersionUID = 1365745580580082646L;

    @NonNull
    private final ImporterType importerType;
    @NonNull
    private final Form nmsForm;
    @NonNull
    private final Form<ScheduleBean> scheduleForm;
    /**
     * May be null; every method that uses it checks for null first and treats null as having no
     * advanced settings.
     */
    private final Form advancedSettingsForm;
    @NonNull
    private final SyncRulesLayout syncRulesLayout;
    /**
     * Its only use is to decide whether the numbered step headings are shown.
     */
    private final Configuration configuration;

    /**
     * Kept so that `discard` can notify it. It stays null until `setModificationListener` is
     * called.
     */
    private ModificationListener modificationListener;

    SyncPresetWidget(
            @NonNull Role role,
            @NonNull DravevanApi dravevanApi,
            @NonNull ImporterType importerType,
            @NonNull DocumentationProperties documentationProperties,
            @NonNull Configuration configuration
    ) {
        // A new preset starts from the empty bean for the given importer type.
        this(
                role,
                dravevanApi,
                EmptySyncPresetBeanProvider.getBean(importerType),
                        documentationProperties,
                        configuration
        );
    }

    SyncPresetWidget(
            @NonNull Role role,
            @NonNull DravevanApi dravevanApi,
            @NonNull SyncPresetBean bean,
            @NonNull DocumentationProperties documentationProperties,
            @NonNull Configuration configuration
    ) {
        super(role);
        this.configuration = configuration;

        // The importer type is taken from the bean before the factory calls below, because they
        // read this field. `setModel` asserts that it never changes.
        this.importerType = bean.getImporterType();

        this.nmsForm = NMSFormFactory.getForm(role, dravevanApi, importerType);
        this.advancedSettingsForm = AdvancedSettingsFormFactory.getForm(role, importerType);

        this.scheduleForm = ScheduleFormFactory.getForm(role, dravevanApi);
        this.syncRulesLayout = SyncRulesLayoutFactory.getLayout(role, dravevanApi, importerType, documentationProperties);

        // The layout is built first and then filled from the bean, so each part has its model when
        // the constructor returns.
        build();

        this.setModel(bean);
    }

    @Override
    public void build() {
        // Clearing first means a repeated call to `build` replaces the layout instead of adding a
        // second copy.
        removeAllComponents();

        this.withFullWidth()
                .withResponsive(true)
                .withStyleName("sync-preset-widget");

        MVerticalLayout leftLayout = new MVerticalLayout()
                .withMargin(false)
                .alignAll(Alignment.MIDDLE_LEFT)
                .add(nmsForm)
                .add(scheduleForm);

        if (advancedSettingsForm != null) {
            leftLayout.add(advancedSettingsForm);
        }

        add(new MCssLayout()
                .withFullWidth()
                .withResponsive(true)
                .withStyleName("container")
                .add(new MCssLayout()
                        .withStyleName("tile", "left")
                        .add(new MCssLayout().add(new Bold("2) Configure NMS connection details"))
                                .withVisible(configuration.isHelpStepsVisible())
                                .withStyleName("description")
                                .withFullWidth()
                        )
                        .add(new MCssLayout()
                                .withStyleName("content")
                                .add(leftLayout)
                        )
                )
                .add(new MCssLayout()
                        .withStyleName("tile", "right")
                        .add(new MCssLayout().add(new Bold("3) Configure sync rules"))
                                .withVisible(configuration.isHelpStepsVisible())
                                .withStyleName("description")
                                .withFullWidth()
                        )
                        .add(new MCssLayout()
                                .withStyleName("content")
                                .add(syncRulesLayout)
                        )
                )
        );
    }

    /**
     * Hands the same listener to every part, so an edit in any of them reports through one
     * callback.
     */
    public void setModificationListener(@NonNull ModificationListener modificationListener) {
        this.modificationListener = modificationListener;
        nmsForm.setModificationListener(modificationListener);
        scheduleForm.setModificationListener(modificationListener);
        if (advancedSettingsForm != null) {
            advancedSettingsForm.setModificationListener(modificationListener);
        }
        syncRulesLayout.setModificationListener(modificationListener);
    }

    public void setSecurityInfoMetadata(@NonNull SecurityInfoMetadata securityInfo) {
        syncRulesLayout.setSecurityInfoMetadata(securityInfo);
    }

    @Override
    public void setModel(@NonNull SyncPresetBean bean) {
        // This assertion is checked only when Java assertions are enabled; otherwise a bean of
        // another type goes on without a check.
        assert importerType == bean.getImporterType() : "Importer type cannot be changed";

        this.nmsForm.setModel(bean.getNmsFormBean());
        // The schedule and advanced models are replaced only when the bean carries them; a null
        // leaves those forms as they are.
        if (bean.getScheduleBean() != null) {
            this.scheduleForm.setModel(bean.getScheduleBean());
        }
        if (bean.getAdvancedSettingsBean() != null) {
            this.advancedSettingsForm.setModel(bean.getAdvancedSettingsBean());
        }
        // The rule list is wrapped in a `SyncRulesBean` because the rules layout takes that type
        // as its model.
        this.syncRulesLayout.setModel(SyncRulesBean.builder()
                .syncRuleBeans(bean.getSyncRuleBeans())
                .build()
        );
    }

    public void refreshZones() {
        syncRulesLayout.refreshZones();
    }

    @Override
    public SyncPresetBean getModel() {
        // The advanced settings bean is null when there is no advanced form, matching how
        // `setModel` skips a null bean.
        return SyncPresetBean.builder()
                .importerType(importerType)
                .nmsFormBean((Bean) this.nmsForm.getModel())
                .scheduleBean(this.scheduleForm.getModel())
                .advancedSettingsBean(this.advancedSettingsForm == null ? null : (Bean) this.advancedSettingsForm.getModel())
                .syncRuleBeans(syncRulesLayout.getModel().getSyncRuleBeans())
                .build();
    }

    @Override
    public boolean isValid() {
        boolean isValid = true;

        // The `&&` chain stops at the first invalid part, so `isValid` is not called on the parts
        // after it.
        isValid = isValid && nmsForm.isValid();
        isValid = isValid && scheduleForm.isValid();
        if (advancedSettingsForm != null) {
            isValid = isValid && advancedSettingsForm.isValid();
        }
        isValid = isValid && syncRulesLayout.isValid();

        log.trace("[isValid] '{}'", isValid);

        return isValid;
    }

    @Override
    public boolean isModified() {
        boolean isModified = false;

        // The `||` chain stops at the first modified part, so later parts are not asked.
        isModified = isModified || nmsForm.isModified();
        isModified = isModified || scheduleForm.isModified();
        if (advancedSettingsForm != null) {
            isModified = isModified || advancedSettingsForm.isModified();
        }
        isModified = isModified || syncRulesLayout.isModified();

        log.trace("[isModified] '{}'", isModified);

        return isModified;
    }

    @Override
    public void discard() {
        nmsForm.discard();
        scheduleForm.discard();
        if (advancedSettingsForm != null) {
            advancedSettingsForm.discard();
        }
        syncRulesLayout.discard();

        // The listener is notified once, after every part has been reset.
        notifyModificationListener();
    }

    @Override
    protected void setReadOnly(boolean readOnly) {
        nmsForm.setReadOnly(readOnly);
        scheduleForm.setReadOnly(readOnly);
        if (advancedSettingsForm != null) {
            advancedSettingsForm.setReadOnly(readOnly);
        }
        syncRulesLayout.setReadOnly(readOnly);
    }

    /**
     * Does nothing until a listener has been set.
     */
    private void notifyModificationListener() {
        if (modificationListener != null) {
            modificationListener.onModified();
        }
    }

    /**
     * Lombok generates the builder and getter. If the builder never sets `helpStepsVisible`, it
     * defaults to false and the step headings are hidden.
     */
    @lombok.Builder
    @lombok.Getter
    static final class Configuration implements Serializable {

        private static final long serialVersionUID = -6117800781085955081L;

        private final boolean helpStepsVisible;
    }
}
