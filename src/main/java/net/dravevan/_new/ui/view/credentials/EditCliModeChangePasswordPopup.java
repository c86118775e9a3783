/*
 * Shows a popup that edits the description of a CLI mode change password credential and can switch
 * its high security mode on. getBody creates the fields and binds them to a bean. edit stores the
 * original values and hands the binder a copy, so it relies on getBody having already built the
 * checkbox and bindings. onSubmit validates, compares the copy with the original, calls the
 * endpoint for the description and, when newly enabled, for high security mode, then notifies the
 * listener and closes the popup.
 */
package net.dravevan._new.ui.view.credentials;

import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.validator.StringLengthValidator;
import com.vaadin.server.Setter;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;

import java.io.Serializable;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan._new.application.cli_mode_change_password.use_case.cli_secured.CliModeChangePasswordEnableHighSecurityCommand;
import net.dravevan._new.application.cli_mode_change_password.use_case.cli_update.CliModeChangePasswordUpdateDescriptionCommand;
import net.dravevan._new.ui.DravevanUI;
import net.dravevan.data.DravevanUser;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.h2.H2;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.widget.AbstractCustomPopup;
import net.dravevan.common.ui.widget.QuestionMarkButton;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.unsorted.ApplicationName;

import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * A popup for editing CLI mode change passwords. Contains a text field for editing the
 * description / name of given credential and a high security mode checkbox.
 */
public class EditCliModeChangePasswordPopup extends AbstractCustomPopup {

	/**
	 * Serial
	 */
	private static final long serialVersionUID = 5814137044683103096L;

	private static final String HEADER = "Edit CLI mode change password";

    /**
     * Read once, when the popup is constructed; each endpoint call receives a copy of this user
     * rather than the field itself.
     */
    private final DravevanUser dravevanUser = DravevanUI.getCurrent().getDravevanUser();

	/**
	 * Model binder used to bind UI information to the POJO.
	 */
	private final BeanValidationBinder<CliModeChangePasswordBean> binder = new BeanValidationBinder<>(
			CliModeChangePasswordBean.class
	);

	/**
	 * An object which will be informed when the value in this popup was modified.
	 */
	private CliModeChangePasswordEditedListener editedListener;

	// controls

	private MTextField descriptionTextField;
	
	/**
	 * Disabled by edit when the credential is already in high security mode, so through the UI the
	 * mode can only go from off to on.
	 */
	private MCheckBox highSecurityModeCheckBox;

	/**
	 * The original bean object, provided by the {@link #edit(Long, String, boolean)} method. Used to detect changes
	 * made in the UI.
	 */
	private CliModeChangePasswordBean credentialsBean;


    /**
     * Central interface for communication with core of the application.
     */
    @NonNull
    private final transient DravevanApi dravevanApi;

    protected void onSubmit() {
        // On a validation failure the popup stays open and nothing is sent.
        if (binder.validate().isOk()) {
			// The edited copy that edit passed to setBean, not credentialsBean, so the two can be
			// compared.
			final CliModeChangePasswordBean bean = binder.getBean();

			// Throws IllegalStateException if the copy turns high security off while the original
			// has it on; the disabled checkbox keeps the UI from reaching that case.
			if (credentialsBean.isModified(bean)) {
			    // Sent whenever anything changed, so ticking only the checkbox also resends the
			    // unchanged description.
			    final Result<?> result = dravevanApi.getCliModeChangePasswordEndpoint().updateCliModeChangePasswordDescription(
                        CliModeChangePasswordUpdateDescriptionCommand.builder()
                                .identity(Identity.of(bean.getId()))
                                .description(bean.getDescription())
                                .build(),
                        dravevanUser.copy()
                );

			    // A failed call only shows a warning; the steps after it still run.
			    if (!result.isSuccess()) {
			        // TODO maybe change the message here
                    UiUtils.showSanitizedNotification("Warning", result.error().getDetails(), Notification.Type.WARNING_MESSAGE);
                }

			    // Only a false-to-true change triggers this call. Original false and edited true
			    // sends it; original true and edited true skips it.
			    if(!credentialsBean.isHighSecurityMode() && bean.isHighSecurityMode()){
                    final Result<?> resultSecured = dravevanApi.getCliModeChangePasswordEndpoint().enableCliModeChangePasswordHighSecurityMode(
                            CliModeChangePasswordEnableHighSecurityCommand.builder()
                                    .identity(Identity.of(bean.getId()))
                                    .build(),
                            dravevanUser.copy()
                    );

                    if (!resultSecured.isSuccess()) {
                        // TODO maybe change the message here
                        UiUtils.showSanitizedNotification("Warning", resultSecured.error().getDetails(), Notification.Type.WARNING_MESSAGE);
                    }
                }

                // The listener is optional and stays null until setEditedListener is called.
                if (editedListener != null) {
					editedListener.onEdited(bean.getId());
				}

				UiUtils.showSanitizedNotification("CLI mode change password edit", "CLI mode change password updated", Notification.Type.ASSISTIVE_NOTIFICATION);
			} else {
				UiUtils.showSanitizedNotification("CLI mode change password", "Nothing to update", Notification.Type.ASSISTIVE_NOTIFICATION);
			}

			// The popup closes both when something was sent and when nothing changed.
			setPopupVisible(false);

		} else {
			// The description is the only field with a validator, so focus returns there.
			descriptionTextField.focus();
		}
    }

	@Override
	protected Component getHeader() {
		final MVerticalLayout header = new MVerticalLayout(
				new H2(HEADER)
		).withUndefinedSize().withMargin(false);

		return header;
	}

	@Override
	protected Component getBody() {
		highSecurityModeCheckBox = new MCheckBox("High security mode");

		descriptionTextField = new MTextField().withFullWidth().withCaption("Description");

		// A null description is shown as an empty field. The length check allows 0 to 255
		// characters, so a 256-character description fails validation. The intersection casts make
		// the accessors Serializable along with the popup.
		binder.forField(descriptionTextField)
				.withNullRepresentation("")
				.withValidator(new StringLengthValidator("Max length allowed is 255 characters", 0, 255))
				.bind((ValueProvider<CliModeChangePasswordBean, String> & Serializable) CliModeChangePasswordBean::getDescription,
						(Setter<CliModeChangePasswordBean, String> & Serializable) CliModeChangePasswordBean::setDescription);

		// The checkbox value is written straight into the bean's highSecurityMode flag.
		binder.forField(highSecurityModeCheckBox)
				.bind(CliModeChangePasswordBean::isHighSecurityMode, CliModeChangePasswordBean::setHighSecurityMode);

		// A question-mark button next to the checkbox that opens a hint window explaining what
		// high security mode hides.
		final QuestionMarkButton hintButton =
				new QuestionMarkButton()
						.withHintWindow(
								"High security mode",
								new MCssLayout()
										.add(new Span("Normally, you can see the passwords (or the SSH keys) of credentials"))
										.add(new Br())
										.add(new Span("present in"))
										.add(new Span(ApplicationName.VALUE).withStyleName("white-space-left").withStyleName("white-space-right"))
										.add(new Span("(\"Show password\" or \"Show all passwords\")."), new Br())
										.add(new Br())
										.add(new Span("When you enable high security mode for a credential, it's password (or the SSH key)"))
										.add(new Br())
										.add(new Span("will never be shown in cleartext anywhere in"))
										.add(new Span(ApplicationName.VALUE + ".").withStyleName("white-space-left"))
										.add(new Br())
						);

		final MHorizontalLayout hsmLayout = new MHorizontalLayout()
				.withMargin(false)
				.withSpacing(false)
				.add(highSecurityModeCheckBox, Alignment.MIDDLE_CENTER)
				.add(hintButton, Alignment.MIDDLE_CENTER);

		// Stacks the description field above a group that holds the checkbox row and the note that
		// the mode cannot be turned off.
		final MVerticalLayout body = new MVerticalLayout()
				.withWidth("300px")
				.withStyleName("edit-credentials-popup")
				.add(descriptionTextField)
				.add(
						new MVerticalLayout()
								.withSpacing(false)
								.withMargin(false)
								.add(hsmLayout)
								.add(new MLabel()
										.withValue("(can not be disabled once enabled)")
										.withStyleName("description")
								)
				)
				.withMargin(false);

		return body;
	}

	/**
	 * Launches the popup window to edit given values fields.
	 *
	 * @param id 				database ID of the object
	 * @param description 		the description of credential
	 * @param highSecurityMode 	the high security mode of credential
	 */
	public void edit(Long id, String description, boolean highSecurityMode) {

		// Keeps the values as given, so later edits in the UI can be detected against them.
		credentialsBean = CliModeChangePasswordBean.builder()
                .id(id)
                .description(description)
                .highSecurityMode(highSecurityMode)
                .build();

		// A credential already in high security mode gets a disabled checkbox, which enforces the
		// one-way rule checked by isModified.
		highSecurityModeCheckBox.setEnabled(!credentialsBean.isHighSecurityMode());

		// The binder receives a copy, so typing in the fields changes that copy and never
		// credentialsBean; binding the original would make isModified always return false.
		binder.setBean(credentialsBean.copy());
	}


    /**
     * Construct {@link EditCliModeChangePasswordPopup} popup with provided application layer endpoints in {@link DravevanApi}.
     *
     * @param dravevanApi central interface for communication with core of the application
     */
    public EditCliModeChangePasswordPopup(@NonNull final DravevanApi dravevanApi) {

        super();

        // The field is transient, so it is skipped when the popup is serialized.
        this.dravevanApi = dravevanApi;
    }

	/**
	 * Replaces any listener set before; passing null turns notification off.
	 */
	public void setEditedListener(final CliModeChangePasswordEditedListener editedListener) {
		this.editedListener = editedListener;
	}

	/**
	 * A listener interface for objects interested in an editing event.
	 */
	@FunctionalInterface
	public interface CliModeChangePasswordEditedListener extends Serializable {

		/**
		 * This method will be invoked when the edit was done.
		 *
		 * @param id ID of the modified object
		 */
		public void onEdited(@NonNull Long id);
	}

	/**
	 * Serializable holder for the values the binder edits. Lombok generates its builder, both
	 * constructors, getters and setters.
	 */
	@Builder
    @NoArgsConstructor
	@AllArgsConstructor
    @Getter
    @lombok.Setter
	private static class CliModeChangePasswordBean implements Serializable {

		/**
		 * Serial
		 */
		private static final long serialVersionUID = -112622131545333902L;

		private Long id;

		private String description;

		private boolean highSecurityMode;

		/**
		 * Compares this original against the edited bean and refuses a change that switches high
		 * security mode off.
		 */
		boolean isModified(@NonNull CliModeChangePasswordBean bean) {
			if (highSecurityMode && !bean.isHighSecurityMode()) {
				throw new IllegalStateException("High security mode cannot be disabled");
			}

			// True when either value differs. For example, the same description with the mode
			// going from false to true returns true, while identical values return false.
			return !Objects.equals(description, bean.getDescription()) ||
					!Objects.equals(highSecurityMode, bean.isHighSecurityMode());
		}

        /**
         * Builds a new bean with the same id, description and mode, used to give the binder its
         * own instance to edit.
         */
        CliModeChangePasswordBean copy() {
            return builder()
                    .id(id)
                    .description(description)
                    .highSecurityMode(highSecurityMode)
                    .build();
        }
	}
}
