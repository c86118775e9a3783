/*
 * Registers the backup screen under the navigator name menu/backup and rebuilds it on each entry.
 * Earlier components are removed, then a tab sheet with a Backups tab and a Configuration tab is
 * added. The Backups widget is registered as an event listener of the view. The configuration
 * widget instead receives the view's event listener register.
 */
package net.dravevan._new.ui.view.backup;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.TabSheet;

import java.io.Serializable;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.ui.AbstractApplicationView;
import net.dravevan.DocumentationProperties;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

@Slf4j
@RequiredArgsConstructor
@SpringView(name = BackupView.VIEW)
public class BackupView extends AbstractApplicationView {

    private static final long serialVersionUID = -4093984409786294534L;

    public static final String VIEW = "menu/backup";

    @NonNull
    private final transient DocumentationProperties documentationProperties;

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        super.enter(event);

        buildUi(getRole());
    }

    @Override
    protected void buildUi(Role role) {

        // Clearing first keeps a repeated entry from stacking a second tab sheet under the first.
        this.removeAllComponents();

        BackupWidget backupWidget = new BackupWidget(getRole(), getDravevanApi(), getUser(), documentationProperties);
        addEventListener(backupWidget);

        BackupConfigWidget backupConfigWidget = new BackupConfigWidget(
                getRole(),
                getDravevanApi(),
                getEventListenersRegister(),
                documentationProperties);

        TabSheet tabSheet = new TabSheet();
        tabSheet.addStyleName("framed");
        tabSheet.setSizeFull();

        tabSheet.addTab(backupWidget, "Backups");
        tabSheet.addTab(backupConfigWidget, "Configuration");

        // On every tab switch, the newly selected tab is detached and reattached, re-running its
        // detach and attach handling. The intersection cast with Serializable makes the lambda
        // serializable along with the component.
        tabSheet.addSelectedTabChangeListener((TabSheet.SelectedTabChangeListener & Serializable) selectedTabChangeEvent -> {
            tabSheet.getSelectedTab().detach();
            tabSheet.getSelectedTab().attach();
        });

        this.add(tabSheet);
        this.setSizeFull();
    }
}
