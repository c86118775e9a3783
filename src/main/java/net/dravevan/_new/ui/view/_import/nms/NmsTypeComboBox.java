/*
 * A combo box for picking the importer type. It offers the NMS import types in enum declaration
 * order, with no typing and no empty choice.
 */
package net.dravevan._new.ui.view._import.nms;

import com.vaadin.event.selection.SingleSelectionListener;
import com.vaadin.ui.Window;

import java.io.Serializable;
import java.util.ArrayList;

import net.dravevan.common.ui.widget.FComboBox;
import net.dravevan.data.schema.job.sync.ImporterType;

final class NmsTypeComboBox extends FComboBox<ImporterType> {

    //  MEMBERS

    private static final long serialVersionUID = 4824818715362185771L;

    //  CONSTRUCTORS

    NmsTypeComboBox() {
        setCaption("Sync from");
        setTextInputAllowed(false);
        setEmptySelectionAllowed(false);
        setWidthUndefined();
        setItems(ImporterType.NMS_IMPORT_TYPES.stream().sorted());
        // Any selection closes every open window. The windows are copied into a list first so
        // closing one does not change the collection being iterated.
        addSelectionListener(((SingleSelectionListener<ImporterType> & Serializable) event -> new ArrayList<>(getUI().getWindows()).forEach(Window::close)));
    }
}
