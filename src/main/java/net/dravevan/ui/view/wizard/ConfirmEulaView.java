/*
 * Shows the license agreement as a wizard step and lets the user move on only after ticking the
 * agreement checkbox. On entry it first seeds the shared wizard storage with the database config
 * and license key from the injected service, but only where they are still unset, then hands over
 * to the base class. The body has a fixed-height scrolling panel with the agreement text, a
 * checkbox, and a continue button whose enabled state and Enter shortcut follow the checkbox.
 * Confirming writes the flag into the shared storage and moves to the next wizard step, and
 * `displayDataFromStorage` puts that flag back into the checkbox when the step is shown again.
 */
package net.dravevan.ui.view.wizard;

import com.vaadin.data.HasValue;
import com.vaadin.event.ShortcutAction;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.spring.annotation.VaadinSessionScope;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;

import java.io.Serializable;

import net.dravevan._new.ui.AbstractWizardView;
import net.dravevan.common.ui.components.html.bold.Bold;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.h1.H1;
import net.dravevan.common.ui.components.html.li.Li;
import net.dravevan.common.ui.components.html.paragraph.Paragraph;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.system.Dravevan;
import net.dravevan.ui.view.wizard.support.WizardDataStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MPanel;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * Confirm EULA view
 *
 */
@SuppressWarnings("squid:MaximumInheritanceDepth")
@VaadinSessionScope
@Profile("composite")
@SpringView(name = ConfirmEulaView.VIEW)
public class ConfirmEulaView extends AbstractWizardView {
    /**
     * Class-level SLF4J logger for this view.
     */
    private static final Logger log = LoggerFactory.getLogger(net.dravevan.ui.view.wizard.ConfirmEulaView.class);

    /**
     * Fixed serialization id, since Vaadin may serialize the session that holds this
     * session-scoped view.
     */
    private static final long serialVersionUID = 643866787141634684L;

    public static final String VIEW = "wizard/eula";

    /**
     * Source of the default database config and license key used to fill empty entries in the
     * wizard storage.
     */
    private final Dravevan service;

    /**
     * Kept as a field because `displayDataFromStorage` and `buildBody` both use it; it is only
     * assigned in `buildBody`, so the body must be built before stored data is displayed.
     */
    private MCheckBox agreeCheckbox;

    /**
     * The view gets the application service and the wizard storage through its constructor; the
     * storage goes to the base class, which exposes it as `dataStorage` to every step.
     */
    public ConfirmEulaView(Dravevan service, WizardDataStorage dataStorage){
        // Passes the shared storage up so the base class and the subclass work on the same
        // session-wide wizard state.
        super(dataStorage);

        // Keeps the service for `loadDataFromPropertiesFile`, which runs on each entry to the
        // view.
        this.service = service;
    }

    @Override
    public String getViewName() {
        return VIEW;
    }

    /**
     * Fills any missing wizard defaults before the base class handles the view change, so the
     * storage is already populated when the base class goes on with entry.
     */
    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        // Runs on every entry, but because of the null checks it only fills gaps and never
        // replaces values already stored during this session.
        loadDataFromPropertiesFile();

        // Hands the rest of the entry handling to the shared wizard logic in the base class.
        super.enter(event);
    }

    /**
     * Copies defaults from the service into the wizard storage; each value is handled on its own,
     * so one can be filled while the other is kept.
     */
    private void loadDataFromPropertiesFile() {
        // A non-null config means the user or an earlier visit already set one, so it is left
        // alone; only a null config is replaced by the service's default.
        if(dataStorage.getDatabaseConfig() == null){
            // If the service itself returns null, the entry stays null and the check is repeated
            // on the next entry.
            dataStorage.setDatabaseConfig(service.getDatabaseConfig());
        }

        // The license key follows the same rule as the config: only a null key is read from the
        // service, so a key already entered in the wizard is kept.
        if(dataStorage.getLicenseKey() == null){
            dataStorage.setLicenseKey(service.getPropertyLicenseKey());
        }
    }

    /**
     * Restores the checkbox from the stored flag when the step is shown again, for example after
     * going back in the wizard.
     */
    @Override
    protected void displayDataFromStorage() {

        // Setting the checkbox fires its value-change listener when the value actually changes, so
        // a stored true turns on the continue button and its Enter shortcut. A stored false on an
        // unticked box fires nothing, and the button stays disabled as it was built.
        agreeCheckbox.setValue(dataStorage.isEulaConfirmed());
    }

    /**
     * Header text that the base class places above this step's body; it states that agreeing is
     * needed before setup can go on.
     */
    @Override
    protected MCssLayout getHeaderDescriptionLayout() {
        return new MCssLayout()
                .add(new H1("EULA"))
                .add(new Paragraph("Before you continue with the setup, you must agree to the EULA."));
    }

    /**
     * Builds the step body: a title, the scrollable agreement text, and the checkbox-and-button
     * controls. It also assigns `agreeCheckbox`, which later calls depend on.
     */
    @Override
    protected Component buildBody() {
        // The `text-center` style centers the title text, apart from the layout alignment used
        // further down.
        H1 descriptionTwoLabel = new H1("End-User License Agreement (\"Agreement\")").withStyleName("text-center");

        // The agreement is one CSS layout of paragraphs in reading order. Each section heading is
        // added as a line break, a bold label and a line break, and the restrictions list is a
        // nested layout of rows, each an `Li` bullet next to a `Span` with the item text.
        MCssLayout agreementText =
                new MCssLayout()
                    .add(new Paragraph("Last updated: August 23, 2016"))

                    .add(new Paragraph("Please read this End-User License Agreement (\"Agreement\") carefully before clicking the \"I Agree\" button, or using Dravevan (\"Application\")."))

                    .add(new Paragraph("By clicking the \"I Agree\" button, or using the Application, you are agreeing to be bound by the terms and conditions of this Agreement."))

                    .add(new Paragraph("This Agreement is a legal agreement between you (either an individual or a single entity) and Example Vendor Ltd. and it governs your use of the Application made available to you by Example Vendor Ltd.."))

                    .add(new Paragraph("If you do not agree to the terms of this Agreement, do not click on the \"I Agree\" button and do not use the Application."))

                    .add(new Paragraph("The Application is licensed, not sold, to you by Example Vendor Ltd. for use strictly in accordance with the terms of this Agreement."))

                    .add(new Br(), new Bold("License"), new Br())

                    .add(new Paragraph("Example Vendor Ltd. grants you a revocable, non-exclusive, non-transferable, limited license to download, install and use the Application strictly in accordance with the terms of this Agreement."))

                    .add(new Br(), new Bold("Restrictions"), new Br())

                    .add(new Paragraph("You agree not to, and you will not permit others to:"))

                    .add(
                        new MCssLayout()
                                .add(new MCssLayout().add(new Li(" ")).add(new Span("license, sell, rent, lease, assign, distribute, transmit, host, outsource, disclose or otherwise commercially exploit the Application or make the Application available to any third party.")))
                                .add(new MCssLayout().add(new Li(" ")).add(new Span("modify, make derivative works of, disassemble, decrypt, reverse compile or reverse engineer any part of the Application.")))
                                .add(new MCssLayout().add(new Li(" ")).add(new Span("remove, alter or obscure any proprietary notice (including any notice of copyright or trademark) of Example Vendor Ltd. or its affiliates, partners, suppliers or the licensors of the Application.")))
                    )

                    .add(new Br(), new Bold("Intellectual Property"), new Br())

                    .add(new Paragraph("The Application, including without limitation all copyrights, patents, trademarks, trade secrets and other intellectual property rights are, and shall remain, the sole and exclusive property of Example Vendor Ltd.."))

                    .add(new Br(), new Bold("Your Suggestions"), new Br())

                    .add(new Paragraph("Any feedback, comments, ideas, improvements or suggestions (collectively, \"Suggestions\") provided by you to Example Vendor Ltd. with respect to the Application shall remain the sole and exclusive property of Example Vendor Ltd.."))
                    .add(new Paragraph("Example Vendor Ltd. shall be free to use, copy, modify, publish, or redistribute the Suggestions for any purpose and in any way without any credit or any compensation to you."))

                    .add(new Br(), new Bold("Modifications to Application"), new Br())

                    .add(new Paragraph("Example Vendor Ltd. reserves the right to modify, suspend or discontinue, temporarily or permanently, the Application or any service to which it connects, with or without notice and without liability to you."))

                    .add(new Br(), new Bold("Updates to Application"), new Br())

                    .add(new Paragraph("Example Vendor Ltd. may from time to time provide enhancements or improvements to the features/functionality of the Application, which may include patches, bug fixes, updates, upgrades and other modifications (\"Updates\")."))
                    .add(new Paragraph("Updates may modify or delete certain features and/or functionalities of the Application. You agree that Example Vendor Ltd. has no obligation to (i) provide any Updates, or (ii) continue to provide or enable any particular features and/or functionalities of the Application to you."))
                    .add(new Paragraph("You further agree that all Updates will be (i) deemed to constitute an integral part of the Application, and (ii) subject to the terms and conditions of this Agreement."))

                    .add(new Br(), new Bold("Third-Party Services"), new Br())

                    .add(new Paragraph("The Application may display, include or make available third-party content (including data, information, applications and other products services) or provide links to third-party websites or services (\"Third-Party Services\")."))
                    .add(new Paragraph("You acknowledge and agree that Example Vendor Ltd. shall not be responsible for any Third-Party Services, including their accuracy, completeness, timeliness, validity, copyright compliance, legality, decency, quality or any other aspect thereof. Example Vendor Ltd. does not assume and shall not have any liability or responsibility to you or any other person or entity for any Third-Party Services."))
                    .add(new Paragraph("Third-Party Services and links thereto are provided solely as a convenience to you and you access and use them entirely at your own risk and subject to such third parties' terms and conditions."))

                    .add(new Br(), new Bold("Term and Termination"), new Br())

                    .add(new Paragraph("This Agreement shall remain in effect until terminated by you or Example Vendor Ltd.."))
                    .add(new Paragraph("Example Vendor Ltd. may, in its sole discretion, at any time and for any or no reason, suspend or terminate this Agreement with or without prior notice."))
                    .add(new Paragraph("This Agreement will terminate immediately, without prior notice from Example Vendor Ltd., in the event that you fail to comply with any provision of this Agreement. You may also terminate this Agreement by deleting the Application and all copies thereof from your mobile device or from your computer."))
                    .add(new Paragraph("Upon termination of this Agreement, you shall cease all use of the Application and delete all copies of the Application from your mobile device or from your computer."))
                    .add(new Paragraph("Termination of this Agreement will not limit any of Example Vendor Ltd.'s rights or remedies at law or in equity in case of breach by you (during the term of this Agreement) of any of your obligations under the present Agreement."))

                    .add(new Br(), new Bold("Indemnification"), new Br())

                    .add(new Paragraph("You agree to indemnify and hold Example Vendor Ltd. and its parents, subsidiaries, affiliates, officers, employees, agents, partners and licensors (if any) harmless from any claim or demand, including reasonable attorneys' fees, due to or arising out of your: (a) use of the Application; (b) violation of this Agreement or any law or regulation; or (c) violation of any right of a third party."))

                    .add(new Br(), new Bold("No Warranties"), new Br())

                    .add(new Paragraph("The Application is provided to you \"AS IS\" and \"AS AVAILABLE\" and with all faults and defects without warranty of any kind. To the maximum extent permitted under applicable law, Example Vendor Ltd., on its own behalf and on behalf of its affiliates and its and their respective licensors and service providers, expressly disclaims all warranties, whether express, implied, statutory or otherwise, with respect to the Application, including all implied warranties of merchantability, fitness for a particular purpose, title and non-infringement, and warranties that may arise out of course of dealing, course of performance, usage or trade practice. Without limitation to the foregoing, Example Vendor Ltd. provides no warranty or undertaking, and makes no representation of any kind that the Application will meet your requirements, achieve any intended results, be compatible or work with any other software, applications, systems or services, operate without interruption, meet any performance or reliability standards or be error free or that any errors or defects can or will be corrected."))
                    .add(new Paragraph("Without limiting the foregoing, neither Example Vendor Ltd. nor any Example Vendor Ltd.'s provider makes any representation or warranty of any kind, express or implied: (i) as to the operation or availability of the Application, or the information, content, and materials or products included thereon; (ii) that the Application will be uninterrupted or error-free; (iii) as to the accuracy, reliability, or currency of any information or content provided through the Application; or (iv) that the Application, its servers, the content, or e-mails sent from or on behalf of Example Vendor Ltd. are free of viruses, scripts, trojan horses, worms, malware, timebombs or other harmful components."))
                    .add(new Paragraph("Some jurisdictions do not allow the exclusion of or limitations on implied warranties or the limitations on the applicable statutory rights of a consumer, so some or all of the above exclusions and limitations may not apply to you."))

                    .add(new Br(), new Bold("Limitation of Liability"), new Br())

                    .add(new Paragraph("Notwithstanding any damages that you might incur, the entire liability of Example Vendor Ltd. and any of its suppliers under any provision of this Agreement and your exclusive remedy for all of the foregoing shall be limited to the amount actually paid by you for the Application."))
                    .add(new Paragraph("To the maximum extent permitted by applicable law, in no event shall Example Vendor Ltd. or its suppliers be liable for any special, incidental, indirect, or consequential damages whatsoever (including, but not limited to, damages for loss of profits, for loss of data or other information, for business interruption, for personal injury, for loss of privacy arising out of or in any way related to the use of or inability to use the Application, third-party software and/or third-party hardware used with the Application, or otherwise in connection with any provision of this Agreement), even if Example Vendor Ltd. or any supplier has been advised of the possibility of such damages and even if the remedy fails of its essential purpose."))
                    .add(new Paragraph("Some states/jurisdictions do not allow the exclusion or limitation of incidental or consequential damages, so the above limitation or exclusion may not apply to you."))

                    .add(new Br(), new Bold("Severability"), new Br())

                    .add(new Paragraph("If any provision of this Agreement is held to be unenforceable or invalid, such provision will be changed and interpreted to accomplish the objectives of such provision to the greatest extent possible under applicable law and the remaining provisions will continue in full force and effect."))

                    .add(new Br(), new Bold("Waiver"), new Br())

                    .add(new Paragraph("Except as provided herein, the failure to exercise a right or to require performance of an obligation under this Agreement shall not effect a party's ability to exercise such right or require such performance at any time thereafter nor shall be the waiver of a breach constitute waiver of any subsequent breach."))

                    .add(new Br(), new Bold("Amendments to this Agreement"), new Br())

                    .add(new Paragraph("Example Vendor Ltd. reserves the right, at its sole discretion, to modify or replace this Agreement at any time. If a revision is material we will provide at least 15 days' notice prior to any new terms taking effect. What constitutes a material change will be determined at our sole discretion."))
                    .add(new Paragraph("By continuing to access or use our Application after any revisions become effective, you agree to be bound by the revised terms. If you do not agree to the new terms, you are no longer authorized to use the Application."))

                    .add(new Br(), new Bold("Governing Law"), new Br())

                    .add(new Paragraph("The laws of Slovakia, excluding its conflicts of law rules, shall govern this Agreement and your use of the Application. Your use of the Application may also be subject to other local, state, national, or international laws."))

                    .add(new Br(), new Bold("Contact Information"), new Br())

                    .add(new Paragraph("If you have any questions about this Agreement, please contact us."))

                    .add(new Br(), new Bold("Entire Agreement"), new Br())

                    .add(new Paragraph("The Agreement constitutes the entire agreement between you and Example Vendor Ltd. regarding your use of the Application and supersedes all prior and contemporaneous written or oral agreements between you and Example Vendor Ltd.."))
                    .add(new Paragraph("You may be subject to additional terms and conditions that apply when you use or purchase other Example Vendor Ltd.'s services, which Example Vendor Ltd. will provide to you at the time of such use or purchase."));

        // The vertical layout with margins pads the text inside the panel, so it does not touch
        // the panel borders.
        MVerticalLayout agreementTextContainer = new MVerticalLayout().withMargin(true);
        // The text layout is wrapped in this container before being given to the panel, so the
        // padding comes from the container.
        agreementTextContainer.add(agreementText);

        // The panel's fixed 600px height makes long agreement text scroll inside the panel instead
        // of stretching the page, and the 80% width leaves space on each side.
        MPanel agreementPanel = new MPanel()
                .withContent(agreementTextContainer)
                .withHeight("600px")
                .withWidth("80%");

        // The continue button is created before the checkbox because the checkbox listener
        // captures it and switches it on and off.
        MButton continueButton = new MButton("Continue setup");
        // The button starts disabled, so the step cannot be left until the checkbox is ticked; a
        // disabled Vaadin button ignores clicks.
        continueButton.setEnabled(false);
        // The listener is cast to an intersection with `Serializable` so the lambda can be
        // serialized along with the Vaadin session.
        continueButton.addClickListener((Button.ClickListener & Serializable) event -> {
            // All confirmation work is in `onUserConfirmation`, which records the agreement and
            // moves on.
            onUserConfirmation();
        });

        // The checkbox's value is the only thing that enables continuing; it is stored in a field
        // so stored data can be put back into it later.
        agreeCheckbox = new MCheckBox("I have read and I agree to the EULA");
        // This listener also runs when `displayDataFromStorage` changes the value from code, so
        // restored and user-made choices update the button in the same way.
        agreeCheckbox.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {
            // When ticked, the button is enabled and bound to Enter; when unticked, both are
            // undone.
            if(agreeCheckbox.getValue()){
                // Enabling comes with adding the shortcut, so Enter works only while the agreement
                // is ticked.
                continueButton.setEnabled(true);
                // Enter then triggers the same click listener, so pressing Enter confirms just
                // like a click.
                continueButton.setClickShortcut(ShortcutAction.KeyCode.ENTER);
            } else {
                // The shortcut is removed before disabling so that, once unticked, Enter no longer
                // goes to the button.
                continueButton.removeClickShortcut();
                // Disabling here brings back the initial locked state, so unticking after ticking
                // blocks continuing again.
                continueButton.setEnabled(false);
            }
        });

        // The controls sit in their own layout with a top-only margin (`MarginInfo(top, right,
        // bottom, left)` = true, false, false, false), which separates them from the panel above,
        // and the same 80% width as the panel keeps them centered under it.
        MVerticalLayout controlsHolderLayout = new MVerticalLayout()
                .withMargin(new MarginInfo(true, false, false, false))
                .withWidth("80%")
                .add(agreeCheckbox, Alignment.MIDDLE_CENTER)
                .add(continueButton, Alignment.MIDDLE_CENTER);

        // The outer layout uses undefined size so it fits its content, and every child is
        // centered, which lines up the title, panel and controls.
        return new MVerticalLayout()
                .withUndefinedSize()
                .withStyleName("wizard-body")

                .add(descriptionTwoLabel, Alignment.MIDDLE_CENTER)
                .add(agreementPanel, Alignment.MIDDLE_CENTER)
                .add(controlsHolderLayout, Alignment.MIDDLE_CENTER);
    }

    /**
     * Called only from the continue button, which is enabled only while the box is ticked, so the
     * flag set here matches the user's choice at that moment.
     */
    @Override
    protected void onUserConfirmation() {
        // The flag is stored in the shared storage before navigating, so a revisit to this step or
        // later steps can read it.
        dataStorage.setEulaConfirmed(true);

        // Navigation is left to the base class, which decides which step comes next.
        super.navigateNext();
    }
}
