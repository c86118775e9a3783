/*
 * Contract for a component that edits a SyncRulesBean model and offers hooks for change
 * notification, read-only mode, security metadata and reloading zone choices.
 */
package net.dravevan._new.ui.view._import.nms.rules;

import com.vaadin.ui.Component;

import lombok.NonNull;

import net.dravevan._new.ui.view._import.nms.ModificationListener;
import net.dravevan._new.ui.view._import.nms.SecurityInfoMetadata;
import net.dravevan._new.ui.view._import.nms.rules.bean.SyncRulesBean;
import net.dravevan.ui.widget.HasModel;

public interface SyncRulesLayout extends HasModel<SyncRulesBean>, Component {

    void setModificationListener(@NonNull ModificationListener modificationListener);

    void setReadOnly(boolean readOnly);

    void setSecurityInfoMetadata(@NonNull SecurityInfoMetadata securityInfoMetadata);

    /**
     * Reloads the zones offered for selection.
     */
    void refreshZones();
}
