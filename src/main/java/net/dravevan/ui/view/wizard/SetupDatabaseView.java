/*
 * Wizard step for choosing a database type and entering its connection settings. buildBody creates
 * one configuration widget per supported type and a combo box whose four display names map to
 * those widgets; selecting a name swaps the matching widget into the panel and records it as the
 * active one. displayDataFromStorage preselects the stored type and loads its config, or falls
 * back to the file-based HSQL type with a path from the environment. On confirmation, the active
 * widget's config is saved to WizardDataStorage only when that widget reports it valid.
 */
package net.dravevan.ui.view.wizard;

import com.vaadin.data.HasValue;
import com.vaadin.event.ShortcutAction;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.spring.annotation.VaadinSessionScope;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.ui.AbstractWizardView;
import net.dravevan.unsorted.ApplicationName;
import net.dravevan.common.ui.components.html.h1.H1;
import net.dravevan.common.ui.components.html.paragraph.Paragraph;
import net.dravevan.common.ui.widget.FComboBox;
import net.dravevan.data.database.config.AbstractDatabaseConfig;
import net.dravevan.data.database.config.HsqlConfig;
import net.dravevan.data.database.config.MSSQLConfig;
import net.dravevan.data.database.config.MysqlConfig;
import net.dravevan.data.database.config.PostgreSQLConfig;
import net.dravevan.ui.view.wizard.support.WizardDataStorage;
import net.dravevan.ui.widget.database.HasDatabaseConfiguration;
import net.dravevan.ui.widget.database.HsqlDatabaseConfigurationWidget;
import net.dravevan.ui.widget.database.MSSQLConfigurationWidget;
import net.dravevan.ui.widget.database.MySQLConfigurationWidget;
import net.dravevan.ui.widget.database.PostgreSQLConfigurationWidget;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MPanel;
import org.vaadin.viritin.layouts.MVerticalLayout;

@Slf4j
@VaadinSessionScope
@SpringView(name = SetupDatabaseView.VIEW)
public class SetupDatabaseView extends AbstractWizardView {

  private static final long serialVersionUID = -8998279435692977448L;

  public static final String VIEW = "wizard/database";
  /**
   * These display names serve both as the combo box items and as the switch keys in
   * displayDataFromStorage and onDatabaseTypeValueChange, so renaming one changes all three uses
   * at once.
   */
  private static final String HSQL_NAME = "File (Hsql)";
  private static final String MYSQL_NAME = "Mysql";
  private static final String POSTGRESQL_NAME = "PostgreSQL";
  private static final String MSSQL_NAME = "MSSQL";

  private ComboBox<String> databaseTypeComboBox;

  private HasDatabaseConfiguration<HsqlConfig> hsqlConfigurationWidget;
  private HasDatabaseConfiguration<MysqlConfig> mysqlConfigurationWidget;
  private HasDatabaseConfiguration<PostgreSQLConfig> postgreSqlConfigurationWidget;
  private HasDatabaseConfiguration<MSSQLConfig> mssqlConfigurationWidget;

  /**
   * Set only by showConfigurationWidget; it stays null until the combo box has a value, and while
   * it is null onUserConfirmation does nothing.
   */
  private HasDatabaseConfiguration<? extends AbstractDatabaseConfig> activeConfigurationWidget;

  private MPanel databaseConfigurationContainer;
  /**
   * Transient, so it is left out of the view's serialized state; it supplies the default HSQL
   * path.
   */
  private final transient Environment environment;

  @Autowired
  public SetupDatabaseView(Environment environment, WizardDataStorage dataStorage) {
    super(dataStorage);
    this.environment = environment;
  }

  @Override
  public String getViewName() {
    return VIEW;
  }

  @Override
  protected void displayDataFromStorage() {
    AbstractDatabaseConfig config = dataStorage.getDatabaseConfig();
    if (config != null) {
      // Setting the combo value fires its value change listener, which shows and activates the
      // matching widget before setConfig fills that widget.
      switch (config.getType()) {
        case HSQL:
          databaseTypeComboBox.setValue(HSQL_NAME);
          hsqlConfigurationWidget.setConfig((HsqlConfig) config);
          break;
        case MYSQL:
          databaseTypeComboBox.setValue(MYSQL_NAME);
          mysqlConfigurationWidget.setConfig((MysqlConfig) config);
          break;
        case POSTGRESQL:
          databaseTypeComboBox.setValue(POSTGRESQL_NAME);
          postgreSqlConfigurationWidget.setConfig((PostgreSQLConfig) config);
          break;
        case MSSQL:
          databaseTypeComboBox.setValue(MSSQL_NAME);
          mssqlConfigurationWidget.setConfig((MSSQLConfig) config);
          break;
        default:
          // A type with no widget here fails with an exception instead of showing an unrelated
          // form.
          throw new IllegalStateException("Unsupported database type '" + config.getType() + "'");
      }
    } else {
      databaseTypeComboBox.setValue(HSQL_NAME);
      // The default path comes from the hsql.path.default property, the same value the HSQL widget
      // is built with; the second argument is left empty.
      HsqlConfig hsqlConfig = new HsqlConfig(environment.getProperty("hsql.path.default"), "");
      hsqlConfigurationWidget.setConfig(hsqlConfig);
    }
  }

  @Override
  protected MCssLayout getHeaderDescriptionLayout() {
    return new MCssLayout()
        .add(new H1("Configure the database"))
        .add(new Paragraph("You can configure the database connection here."))
        .add(
            new Paragraph(
                "If you don't want to deal with a database setup (or don't know how to setup a "
                    + "database), don't worry. You can just fill in the encryption key and click"
                    + " 'Continue setup' and the default settings will work just fine."))
        .add(
            new Paragraph(
                "The encryption key will be used to encrypt sensitive data in the database using "
                    + "AES128. Please make sure to store it securely, as it will be required "
                    + "if you are migrating the database or "
                    + ApplicationName.VALUE
                    + " server."))
        .add(
            new Paragraph(
                "If you are adding more than 100 device into "
                    + ApplicationName.VALUE
                    + ", we do however recommend using an external database."));
  }

  @Override
  protected Component buildBody() {
    // Each widget is created once per build and kept in a field, so values typed into one type's
    // form survive switching to another type and back.
    hsqlConfigurationWidget =
        new HsqlDatabaseConfigurationWidget(environment.getProperty("hsql.path.default"));
    mysqlConfigurationWidget = new MySQLConfigurationWidget();
    postgreSqlConfigurationWidget = new PostgreSQLConfigurationWidget();
    mssqlConfigurationWidget = new MSSQLConfigurationWidget();

    H1 configurationTitleLabel = new H1("Database config").withStyleName("text-center");

    List<String> databases = new ArrayList<>();
    databases.add(HSQL_NAME);
    databases.add(MYSQL_NAME);
    databases.add(POSTGRESQL_NAME);
    databases.add(MSSQL_NAME);

    databaseTypeComboBox = new FComboBox("Database type");
    databaseTypeComboBox.setSizeUndefined();
    databaseTypeComboBox.setTextInputAllowed(true);
    databaseTypeComboBox.setItems(databases);
    databaseTypeComboBox.focus();
    // No empty item is offered, so the listener's switch, which would throw on a null String,
    // receives one of the names listed above.
    databaseTypeComboBox.setEmptySelectionAllowed(false);
    databaseTypeComboBox.addValueChangeListener(
        (HasValue.ValueChangeListener & Serializable) this::onDatabaseTypeValueChange);

    databaseConfigurationContainer =
        new MPanel().withStyleName("borderless").withUndefinedSize();

    MButton continueButton =
        new MButton("Continue setup")
            .withListener(
                (Button.ClickListener & Serializable) event -> onUserConfirmation())
            .withClickShortcut(ShortcutAction.KeyCode.ENTER);

    return new MVerticalLayout()
        .withStyleName("wizard-body")
        .withDefaultComponentAlignment(Alignment.MIDDLE_CENTER)
        .add(configurationTitleLabel)
        .add(databaseTypeComboBox)
        .add(databaseConfigurationContainer)
        .add(continueButton)
        .withUndefinedSize()
        .withMargin(false);
  }

  private void showConfigurationWidget(
      HasDatabaseConfiguration<? extends AbstractDatabaseConfig> configurationWidget) {
    // The panel holds one widget at a time, and the active field changes together with the
    // content, so confirmation reads the form the user sees.
    databaseConfigurationContainer.setContent(configurationWidget);
    activeConfigurationWidget = configurationWidget;
  }

  @Override
  protected void onUserConfirmation() {

    // A missing or invalid widget keeps the user on this step and saves nothing.
    if (Objects.nonNull(activeConfigurationWidget) && activeConfigurationWidget.isValid()) {
      // Only the active type's config is stored, replacing any earlier one; settings typed into
      // the other widgets are not kept.
      dataStorage.setDatabaseConfig(activeConfigurationWidget.getConfig());
      super.navigateNext();
    }
  }

  private void onDatabaseTypeValueChange(HasValue.ValueChangeEvent<String> event) {
    String selectedDatabaseName = event.getValue();

    // Maps the selected display name to its widget; for example, 'PostgreSQL' puts
    // postgreSqlConfigurationWidget into the panel.
    switch (selectedDatabaseName) {
      case HSQL_NAME:
        showConfigurationWidget(hsqlConfigurationWidget);
        break;
      case MYSQL_NAME:
        showConfigurationWidget(mysqlConfigurationWidget);
        break;
      case POSTGRESQL_NAME:
        showConfigurationWidget(postgreSqlConfigurationWidget);
        break;
      case MSSQL_NAME:
        showConfigurationWidget(mssqlConfigurationWidget);
        break;
      default:
        // An unknown name throws, so a name added to the list without a case here fails as soon as
        // it is selected.
        throw new IllegalStateException("Unsupported database type '" + selectedDatabaseName + "'");
    }
  }
}
