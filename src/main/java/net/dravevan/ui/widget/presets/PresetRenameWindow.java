/*
 * Dialog that edits a preset's name and description. Both fields are bound to a Bean seeded with
 * the current values; OK validates, hands the edited values to the RenameOp and closes, while
 * Cancel closes without calling it.
 */
package net.dravevan.ui.widget.presets;

import com.vaadin.data.BeanValidationBinder;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.TextArea;

import java.util.Objects;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import net.dravevan.common.ui.widget.FWindow;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

public final class PresetRenameWindow extends FWindow {

    private static final long serialVersionUID = 1953300576852708885L;

    public PresetRenameWindow(
            @NonNull String name,
            String description,
            int nameMaxLength,
            int descMaxLength,
            @NonNull RenameOp renameOp) {

        this.withCaptionAsOneLine("Rename: " + name);
        this.withResizable(false);
        this.withStyleName("preset-rename-window");

        MTextField nameField = new MTextField("Name")
                .withValue(name)
                .withFullWidth();
        nameField.setMaxLength(nameMaxLength);

        TextArea descriptionArea = new TextArea("Description");
        descriptionArea.setWidthFull();
        // The description is optional; when it is null the area keeps its default empty value.
        if (Objects.nonNull(description)) {
            descriptionArea.setValue(description);
        }
        descriptionArea.setMaxLength(descMaxLength);
        descriptionArea.setRows(2);

        BeanValidationBinder<PresetRenameWindow.Bean> binder = new BeanValidationBinder<>(Bean.class);

        binder.forField(nameField)
                .asRequired("Preset name is required")
                .bind(Bean::getName, Bean::setName);
        binder.forField(descriptionArea)
                .bind(Bean::getDescription, Bean::setDescription);

        // setBean binds unbuffered, so edits are written straight into this bean, and getBean on
        // OK returns the edited values.
        binder.setBean(new Bean(name, description));

        MButton cancelBtn = new MButton("Cancel")
                .withListener(event -> this.close());

        MButton okBtn = new MButton("OK")
                .withListener(event -> {
                    // If validation fails, for example because the name is empty, the window stays
                    // open and renameOp is not called.
                    if (binder.validate().isOk()) {
                        Bean bean = binder.getBean();
                        renameOp.rename(bean.getName(), bean.getDescription());
                        this.close();
                    }
                });

        this.setContent(
                new MVerticalLayout()
                        .add(nameField)
                        .add(descriptionArea)
                        .add(new MHorizontalLayout()
                                        .add(cancelBtn)
                                        .add(okBtn),
                                Alignment.MIDDLE_RIGHT
                        )
        );
    }

    @FunctionalInterface
    public interface RenameOp {
        /**
         * The name is never null, while the description may be null.
         */
        void rename(@NonNull String name, String description);
    }

    @Getter
    @Setter
    public static class Bean {
        private String name;
        private String description;

        public Bean() {
        }

        public Bean(final String name, final String description) {
            this.name = name;
            this.description = description;
        }
    }
}
