/*
 * Settings form for the file-based database. It shows a path field, which has no validator, plus
 * the shared key field, both bound to an HsqlConfigBean seeded with the default path.
 */
package net.dravevan.ui.widget.database;

import com.vaadin.data.BinderValidationStatus;
import com.vaadin.shared.ui.ValueChangeMode;

import lombok.NonNull;

import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.data.database.config.HsqlConfig;

import org.vaadin.viritin.fields.MTextField;

public class HsqlDatabaseConfigurationWidget extends AbstractDatabaseConfigurationWidget<HsqlConfig, HsqlConfigBean> {

    private static final long serialVersionUID = 1555352642839286390L;

    public HsqlDatabaseConfigurationWidget(@NonNull final String defaultPath) {
        super(HsqlConfigBean.class);

        final MTextField databasePathTextField = new MTextField("Database path");
        databasePathTextField.setMaxLength(255);
        databasePathTextField.setValueChangeMode(ValueChangeMode.EAGER);
        this.getBinder().forField(databasePathTextField)
                .bind(HsqlConfigBean::getPath, HsqlConfigBean::setPath);
        // This must run after the bindings so the fields show the bean. From then on valid edits
        // are written into the bean and invalid ones are not, so check isValid before getConfig.
        this.getBinder().setBean(HsqlConfigBean.builder().path(defaultPath).build());

        this.add(databasePathTextField, this.encryptionKeyTextField);
        this.add(new Br());
    }

    @Override
    public HsqlConfig getConfig() {
        final HsqlConfigBean dto = this.getBinder().getBean();
        return dto.toEntity();
    }

    @Override
    public void setConfig(final HsqlConfig config) {
        this.getBinder().setBean(HsqlConfigBean.fromEntity(config));
    }

    @Override
    public boolean isValid() {
        final BinderValidationStatus<HsqlConfigBean> status = this.getBinder().validate();
        return status.isOk();
    }
}
