/*
 * Spring-registered navigator view at menu/import/basic that shows two stack panels, one for
 * address-list import and one for CSV file import. Each panel gets its content in its open
 * callback: a new import widget is built with the view's role and API, registered through
 * addEventListener, and wrapped in a styled panel.
 */
package net.dravevan._new.ui.view._import.basic;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.UI;

import net.dravevan._new.ui.AbstractApplicationView;
import net.dravevan.common.ui.UiUtils;

import org.vaadin.viritin.layouts.MPanel;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

@SpringView(name = BasicImportView.VIEW)
public class BasicImportView extends AbstractApplicationView {

    private static final long serialVersionUID = -1565687216771712038L;

    public static final String VIEW = "menu/import/basic";

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent e) {
        super.enter(e);
        // The UI is rebuilt on every enter, so returning to the view drops any widgets that were
        // opened earlier.
        buildUi(this.getRole());
    }

    @Override
    protected void buildUi(Role role) {
        removeAllComponents();

        UI ui = getUI();

        MPanel listAddressImportStack = UiUtils.createStackPanel(ui, "Address list import", true, this::onAddressListImportStackOpened);
        MPanel csvFileImportStack = UiUtils.createStackPanel(ui, "CSV file import", true, this::onCsvFiledImportStackOpened);

        add(listAddressImportStack, csvFileImportStack);
        // Only a top margin is applied, because MarginInfo's arguments run top, right, bottom,
        // left.
        this.withMargin(new MarginInfo(true, false, false, false));
    }

    private void onAddressListImportStackOpened(MPanel stack) {
        AddressListImportWidget addressImportWidget = new AddressListImportWidget(getRole(), getDravevanApi());
        // Each callback call creates a new widget and registers it before placing it in the panel.
        addEventListener(addressImportWidget);
        stack.setContent(new MPanel()
                .withContent(addressImportWidget)
                .withStyleName("stackpanel-content"));
    }

    private void onCsvFiledImportStackOpened(MPanel stack) {
        CsvFileImportWidget csvFileImportWidget = new CsvFileImportWidget(getRole(), getDravevanApi());
        addEventListener(csvFileImportWidget);
        stack.setContent(new MPanel()
                .withContent(csvFileImportWidget)
                .withStyleName("stackpanel-content"));
    }

}
