/*
 * Base Vaadin view that turns application events into on-screen notifications and keeps the shown
 * UI in step with the logged-in account. On entry it registers a UserAuthenticationInterceptor and
 * opens the import progress window if the sync endpoint reports a running sync or import. Each
 * event then goes through onEvent's instanceof chain to a handler that builds plain text or an
 * HTML DivElement/TableElement tree and passes it to UiUtils.showSanitizedNotification. Account
 * role changes and account removals either rebuild the UI through the abstract buildUi or log out
 * and resolve the empty view name. The import window is kept in the UI's own window list and is
 * opened and closed only through the two helpers at the end.
 */
package net.dravevan._new.ui;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Window;

import java.util.Objects;

import lombok.NonNull;

import net.dravevan._new.ui.event.handler.UserCredentialsChangedHandler;
import net.dravevan.business.core.common.connection.event.CoreConnectionCloseEvent;
import net.dravevan.business.core.common.connection.event.CoreConnectionInvalidEvent;
import net.dravevan.business.core.common.connection.event.CoreConnectionOpenEvent;
import net.dravevan.business.core.specific.operation.AbstractOperation;
import net.dravevan.business.core.specific.operation.OperationInitInfo;
import net.dravevan.business.core.specific.operation.backup.BackupOperation;
import net.dravevan.business.core.specific.operation.backup.BackupOperationResult;
import net.dravevan.business.core.specific.operation.backup.event.BackupOperationFinishedEvent;
import net.dravevan.business.core.specific.operation.backup.event.BackupOperationRequestedEvent;
import net.dravevan.business.core.specific.operation.backup.event.BackupOperationStartedEvent;
import net.dravevan.business.core.specific.operation.discovery.DiscoveryOperation;
import net.dravevan.business.core.specific.operation.discovery.DiscoveryOperationResult;
import net.dravevan.business.core.specific.operation.discovery.event.DiscoveryOperationFinishedEvent;
import net.dravevan.business.core.specific.operation.discovery.event.DiscoveryOperationRequestedEvent;
import net.dravevan.business.core.specific.operation.discovery.event.DiscoveryOperationStartedEvent;
import net.dravevan.business.core.specific.operation.push.event.PushOperationFinishedEvent;
import net.dravevan.business.core.specific.operation.push.event.PushOperationRequestedEvent;
import net.dravevan.business.core.specific.operation.push.event.PushOperationStartedEvent;
import net.dravevan.business.core.specific.operation.scan.event.NetworkScanOperationFinishedEvent;
import net.dravevan.business.core.specific.operation.scan.event.NetworkScanOperationStartedEvent;
import net.dravevan.business.version.NewerDravevanVersionEvent;
import net.dravevan.unsorted.ApplicationName;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.h1.H1;
import net.dravevan.common.ui.event.AbstractBaseEvent;
import net.dravevan.common.ui.html.common.style.EHTMLElementStyle;
import net.dravevan.common.ui.html.common.type.EHTMLElementStylePropertyType;
import net.dravevan.common.ui.html.element.AbstractHTMLElement;
import net.dravevan.common.ui.html.element.DivElement;
import net.dravevan.common.ui.html.element.SpanElement;
import net.dravevan.common.ui.html.element.TextElement;
import net.dravevan.common.ui.html.element.brs.LineBreakElement;
import net.dravevan.common.ui.html.element.table.TableDataElement;
import net.dravevan.common.ui.html.element.table.TableElement;
import net.dravevan.common.ui.html.element.table.TableRowElement;
import net.dravevan.data.SecurityUtils;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.support.AuthenticationSupport;
import net.dravevan.ui.widget.ImportNotificationWindow;
import net.dravevan.unsorted.event.AccessRoleChangedEvent;
import net.dravevan.unsorted.event.EntitySetChangeEvent;
import net.dravevan.unsorted.event.EntitySetOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import software.pritanor.dravevan.common.aaa.spi.data.Role;
import software.pritanor.dravevan.nms.spi.ImportResult;
import software.pritanor.dravevan.nms.spi.event.ImportFailedEvent;
import software.pritanor.dravevan.nms.spi.event.ImportStartedEvent;
import software.pritanor.dravevan.nms.spi.event.ImportSuccessfulEvent;

public abstract class AbstractApplicationView extends AbstractView implements IDravevanViewDataProvider {

	@SuppressWarnings("unused")
	private static final Logger log = LoggerFactory.getLogger(AbstractApplicationView.class);
	private static final long serialVersionUID = -259383320626479487L;

	/**
	 * Injected through the private setter below; used only to log the user out when the account
	 * loses all access or is removed.
	 */
	private AuthenticationSupport authenticationSupport;
	/**
	 * Receives every SystemAccountEntity set change, whatever the operation, before the removal
	 * check in onEvent runs.
	 */
	@Autowired
	private UserCredentialsChangedHandler userCredentialsChangedHandler;
	/**
	 * Injected through its setter and read in enter, so injection must be done before the
	 * navigator calls enter.
	 */
	private DravevanApi dravevanApi;

	@Autowired
	private void setAuthenticationSupport(@NonNull AuthenticationSupport authenticationSupport) {
		this.authenticationSupport = authenticationSupport;
	}

	@Autowired
	private void setDravevanApi(@NonNull DravevanApi dravevanApi) {
		this.dravevanApi = dravevanApi;
	}

	/**
	 * The superclass entry runs first, so the user and UI are set up before the interceptor is
	 * registered and the sync endpoint is queried. A new interceptor instance is created on every
	 * entry. The endpoint is given the copy returned by getUser().copy(), not the user object
	 * itself.
	 */
	@Override
	public void enter(ViewChangeListener.ViewChangeEvent event) {
		super.enter(event);

		this.addEventInterceptor(new UserAuthenticationInterceptor());
		if (dravevanApi.getSyncEndpoint().isAnySyncOrImportRunning(getUser().copy())) {
			showImportNotificationWindow();
		}
	}

	/**
	 * Builds the view's content for the given role; onAccessRoleChanged calls it again after the
	 * account's role has been replaced, so implementations must be able to rebuild from scratch.
	 */
	protected abstract void buildUi(Role role);

	/**
	 * The superclass handling runs first. After that, the first instanceof branch that matches
	 * wins, and an event matching none of them gets no extra handling here.
	 */
	@Override
	public void onEvent(AbstractBaseEvent<DravevanUser> event) {
		super.onEvent(event);

		if (event instanceof NetworkScanOperationStartedEvent) {
			onScanStarted((NetworkScanOperationStartedEvent) event);
		} else if (event instanceof NetworkScanOperationFinishedEvent) {
			onScanFinished((NetworkScanOperationFinishedEvent) event);
		} else if (event instanceof PushOperationRequestedEvent) {
			onConfigPushRequested((PushOperationRequestedEvent) event);
		} else if (event instanceof PushOperationStartedEvent) {
			onConfigPushStarted((PushOperationStartedEvent) event);
		} else if (event instanceof PushOperationFinishedEvent) {
			onConfigPushFinished((PushOperationFinishedEvent) event);
		} else if (event instanceof ImportSuccessfulEvent) {
			onImportSuccessful((ImportSuccessfulEvent) event);
		} else if (event instanceof ImportFailedEvent) {
			onImportFailed((ImportFailedEvent) event);
		} else if (event instanceof DiscoveryOperationRequestedEvent) {
			onDiscoveryRequestedEvent((DiscoveryOperationRequestedEvent) event);
		} else if (event instanceof DiscoveryOperationStartedEvent) {
			onDiscoveryStartedEvent((DiscoveryOperationStartedEvent) event);
		} else if (event instanceof DiscoveryOperationFinishedEvent) {
			onDiscoveryFinishedEvent((DiscoveryOperationFinishedEvent) event);
		} else if (event instanceof BackupOperationRequestedEvent) {
			onBackupOperationRequestedEvent((BackupOperationRequestedEvent) event);
		} else if (event instanceof BackupOperationStartedEvent) {
			onBackupOperationStartedEvent((BackupOperationStartedEvent) event);
		} else if (event instanceof BackupOperationFinishedEvent) {
			onBackupOperationFinishedEvent((BackupOperationFinishedEvent) event);
		} else if (event instanceof ImportStartedEvent) {
			// An import start carries no data that is used; it only makes sure the progress window
			// is open.
			onImportStarted();
		} else if (event instanceof AccessRoleChangedEvent) {
			AccessRoleChangedEvent roleChangedEvent = (AccessRoleChangedEvent) event;
			Role newAccountRole = roleChangedEvent.getRole();

			// Reacts only when the event concerns this view's own account and the role really
			// differs, so a repeated event carrying the current role does nothing.
			if (roleChangedEvent.getAccount().equals(getAccount()) && !getAccount().getRole().equals(newAccountRole)) {
				// Losing all access ends the session: logout first, then navigation to the empty
				// view name, and return so no UI is rebuilt for a role that has no access.
				if (newAccountRole == Role.NONE) {
					/*
					 * Account has lost all access and is now "NONE"
					 */
					this.authenticationSupport.logout();
					this.resolveView("");
					return;
				} else {
					/*
					 * Account has had its access changed and it is still okay
					 */
					this.onAccessRoleChanged(newAccountRole);
					this.onAccountAccessRoleChanged((AccessRoleChangedEvent) event);
				}
			}
		} else if (event instanceof EntitySetChangeEvent) {
			EntitySetChangeEvent entitySetChangeEvent = (EntitySetChangeEvent) event;

			// Only system account changes are handled here; entity sets of other classes fall
			// through with no action.
			if (Objects.equals(entitySetChangeEvent.getEntityClass(), SystemAccountEntity.class)) {
				// let the handler react to changed account credentials
				this.userCredentialsChangedHandler.onEvent(entitySetChangeEvent);

				// Removal is checked in two ways: the single entity first, and the entities
				// collection only when that single entity is null or is a different account.
				if (entitySetChangeEvent.getOperation() == EntitySetOperation.REMOVE) {
					// force logout if the entity is being removed from the system

					if (entitySetChangeEvent.getEntity() != null
							&& entitySetChangeEvent.getEntity().equals(this.getAccount())) {
						// the removed account is the currently logged user
						this.authenticationSupport.logout();
						this.resolveView("");
					} else if (Objects.nonNull(entitySetChangeEvent.getEntities())
							&& !entitySetChangeEvent.getEntities().isEmpty()) {
						// probably one or more accounts have been removed from the system
						for (AbstractEntity e : entitySetChangeEvent.getEntities()) {
							// The first match in the collection logs out, resolves the empty view
							// and returns, so the rest of the list is not examined.
							if (e.equals(this.getAccount())) {
								// the removed account is the currently logged user

								this.authenticationSupport.logout();
								this.resolveView("");
								return;
							}
						}
					}
				}
			}
		} else if (event instanceof NewerDravevanVersionEvent) {
			onNewerDravevanVersionEvent();
		} else if (event instanceof CoreConnectionOpenEvent) {
			onCoreConnectionOpen((CoreConnectionOpenEvent) event);
		} else if (event instanceof CoreConnectionCloseEvent) {
			onCoreConnectionClose((CoreConnectionCloseEvent) event);
		} else if (event instanceof CoreConnectionInvalidEvent) {
			onCoreConnectionInvalid((CoreConnectionInvalidEvent) event);
		}
	}

	/**
	 * The role is written onto the account object before buildUi, because getRole reads it back
	 * from getAccount(); if the order were reversed the UI would be rebuilt with the old role.
	 * Open windows are closed first so none built for the old role stay on screen.
	 */
	public void onAccessRoleChanged(Role newAccountRole) {
		getAccount().setRole(newAccountRole);

		this.closeWindows();

		this.buildUi(getRole());
	}

	/**
	 * Informational only; it does not depend on any version data carried by the event.
	 */
	private void onNewerDravevanVersionEvent() {
		UiUtils.showSanitizedNotification("Info",
				"Newer " + ApplicationName.VALUE + " version available",
				Notification.Type.ASSISTIVE_NOTIFICATION);
	}

	/**
	 * Uses only the device count from the request, so it can be shown before any filtering has
	 * happened.
	 */
	private void onDiscoveryRequestedEvent(DiscoveryOperationRequestedEvent event) {
		UiUtils.showSanitizedNotification("Discovery job",
				"Requested discovery for " + event.getDevicesCount() + " device(s)",
				Notification.Type.ASSISTIVE_NOTIFICATION);
	}

	/**
	 * Create a notification for a successfully started Discovery
	 *
	 * @param event DiscoveryOperationStartedEvent
	 */
	private void onDiscoveryStartedEvent(DiscoveryOperationStartedEvent event) {
		// The plural is chosen by requestedCount > 1: 3 gives "Started with: 3 devices", while 1
		// and 0 both give "device". The filtered breakdown is added only when filteredCount > 0,
		// so buildFilteredDevicesInfo always has rows to show here.
		OperationInitInfo initProcessInfo = event.getOperation().getInitProcessInfo();

		DivElement description = new DivElement()
				.withContent(new SpanElement().withContent(TextElement.of("Started with: "
						+ initProcessInfo.getRequestedCount()
						+ " " + (initProcessInfo.getRequestedCount() > 1 ? "devices" : "device"))))
				.withContent(new LineBreakElement())
				.withContent(new LineBreakElement());

		if (initProcessInfo.getFilteredCount() > 0) {
			description.withContent(new SpanElement().withContent(TextElement.of("Filtered devices: "
					+ initProcessInfo.getFilteredCount())))
					.withContent(new LineBreakElement())
					.withContent(buildFilteredDevicesInfo(event.getOperation()));
		}

		UiUtils.showSanitizedNotification("Discovery job",
				description,
				Notification.Type.ASSISTIVE_NOTIFICATION);
	}

	/**
	 * Create a notification for a finished Discovery
	 *
	 * @param event DiscoveryOperationFinishedEvent
	 */
	private void onDiscoveryFinishedEvent(DiscoveryOperationFinishedEvent event) {
		// Three outcomes: requestedCount 0 shows nothing; sentCount 0 means every device was
		// filtered and only the filter breakdown is shown; otherwise a result table is built from
		// the operation's counters.
		DiscoveryOperation operation = event.getOperation();

		OperationInitInfo initProcessInfo = operation.getInitProcessInfo();

		if (initProcessInfo.getRequestedCount() == 0) {
			// Nothing to show here. no devices received
			return;
		}

		DivElement description = new DivElement();

		// Here the "Started with" line is fixed at 0 rather than computed, since nothing was sent.
		if (initProcessInfo.getSentCount() == 0) {
			// all filtered
			description.withContent(new SpanElement().withContent(TextElement.of("Started with: 0 devices")))
					.withContent(new LineBreakElement())
					.withContent(new LineBreakElement());

			if (initProcessInfo.getFilteredCount() > 0) {
				description.withContent(new SpanElement()
						.withContent(TextElement.of("Filtered devices: " + initProcessInfo.getFilteredCount())))
						.withContent(new LineBreakElement())
						.withContent(buildFilteredDevicesInfo(operation));
			}
		} else {
			// something transferred to Core
			// show report, if jobs were timed-out etc.
			description.withContent(new SpanElement().withContent(TextElement.of("Discovery finished")))
					.withContent(new LineBreakElement())
					.withContent(new LineBreakElement())
					.withContent(new SpanElement()
							.withContent(TextElement.of("Discovery job started on: " + initProcessInfo.getSentCount()))
							.withContent(new LineBreakElement()));

			// The result supplies the succeeded and failed job lists; timed-out and discarded
			// counts come from the operation, and denied comes from the event itself.
			DiscoveryOperationResult result = operation.getResult();

			// Fixed 200px left-aligned table with 2px vertical spacing between rows. Each row
			// below is added only for a nonzero count: for example, 2 unprocessed, 5 successful
			// and 0 failed jobs give just "Timed-out on: 2" and "Succeeded on: 5".
			TableElement table = new TableElement()
					.withStyle(EHTMLElementStyle.of(EHTMLElementStylePropertyType.TEXT_ALIGN, "left"))
					.withStyle(EHTMLElementStyle.of(EHTMLElementStylePropertyType.WIDTH, "200px"))
					.withStyle(EHTMLElementStyle.of(EHTMLElementStylePropertyType.BORDER_SPACING, "0px 2px"));

			if (operation.getUnprocessedJobCount() > 0) {
				table.withContent(new TableRowElement()
						.withContent(new TableDataElement().withContent(TextElement.of("Timed-out on:")))
						.withContent(new TableDataElement().withContent(
								TextElement.of(String.valueOf(operation.getUnprocessedJobCount())))));
			}

			if (!result.getSuccessfulJobs().isEmpty()) {
				table.withContent(new TableRowElement()
						.withContent(new TableDataElement().withContent(TextElement.of("Succeeded on:")))
						.withContent(new TableDataElement().withContent(
								TextElement.of(String.valueOf(result.getSuccessfulJobs().size())))));
			}

			if (!result.getFailedJobs().isEmpty()) {
				table.withContent(new TableRowElement()
						.withContent(new TableDataElement().withContent(TextElement.of("Failed on:")))
						.withContent(new TableDataElement().withContent(
								TextElement.of(String.valueOf(result.getFailedJobs().size())))));
			}

			if (operation.getDiscardJobsCount() > 0) {
				table.withContent(new TableRowElement()
						.withContent(new TableDataElement().withContent(TextElement.of("Discarded on:")))
						.withContent(new TableDataElement().withContent(
								TextElement.of(String.valueOf(operation.getDiscardJobsCount())))));
			}


			if (event.getDeniedJobsCount() > 0) {
				table.withContent(new TableRowElement()
						.withContent(new TableDataElement().withContent(TextElement.of("Denied on:")))
						.withContent(new TableDataElement().withContent(
								TextElement.of(String.valueOf(event.getDeniedJobsCount())))));
			}

			// The table is appended even when no row was added, which leaves an empty table under
			// the header lines.
			description.withContent(table);
		}

		UiUtils.showSanitizedNotification("Discovery job",
				description,
				Notification.Type.ASSISTIVE_NOTIFICATION);
	}

	/**
	 * Same message shape as the discovery request, using the backup event's device count.
	 */
	private void onBackupOperationRequestedEvent(BackupOperationRequestedEvent event) {
		UiUtils.showSanitizedNotification("Backup job",
				"Requested backup for " + event.getDevicesCount() + " device(s)",
				Notification.Type.ASSISTIVE_NOTIFICATION);
	}

	/**
	 * Same layout and plural rule as the discovery start: a requested count of 1 reads "Started
	 * with: 1 device".
	 */
	private void onBackupOperationStartedEvent(BackupOperationStartedEvent event) {
		OperationInitInfo initProcessInfo = event.getOperation().getInitProcessInfo();

		DivElement description = new DivElement()
				.withContent(new SpanElement().withContent(TextElement.of("Started with: "
						+ initProcessInfo.getRequestedCount() + " "
						+ (initProcessInfo.getRequestedCount() > 1 ? "devices" : "device"))))
				.withContent(new LineBreakElement())
				.withContent(new LineBreakElement());

		if (initProcessInfo.getFilteredCount() > 0) {
			description.withContent(new SpanElement()
					.withContent(TextElement.of("Filtered devices: " + initProcessInfo.getFilteredCount())))
					.withContent(new LineBreakElement())
					.withContent(buildFilteredDevicesInfo(event.getOperation()));
		}

		UiUtils.showSanitizedNotification("Backup job",
				description,
				Notification.Type.ASSISTIVE_NOTIFICATION);
	}

	/**
	 * Follows the discovery-finished logic step for step; the differences are the "Filtered:"
	 * label and the backup wording. Because this is a BackupOperation, the breakdown can also
	 * include the un-discovered row.
	 */
	private void onBackupOperationFinishedEvent(BackupOperationFinishedEvent event) {
		BackupOperation operation = event.getOperation();

		if (operation.getInitProcessInfo().getRequestedCount() == 0) {
			// Nothing to show here. no devices received
			return;
		}

		DivElement description = new DivElement();

		// A sentCount of 0 with a nonzero requestedCount means filtering removed every device
		// before anything reached Core.
		if (operation.getInitProcessInfo().getSentCount() == 0) {
			// all filtered
			description.withContent(new SpanElement().withContent(TextElement.of("Started with: 0 devices")))
					.withContent(new LineBreakElement())
					.withContent(new LineBreakElement());

			if (operation.getInitProcessInfo().getFilteredCount() > 0) {
				description.withContent(new SpanElement()
						.withContent(TextElement.of("Filtered: " + operation.getInitProcessInfo().getFilteredCount())))
						.withContent(new LineBreakElement())
						.withContent(buildFilteredDevicesInfo(event.getOperation()));
			}
		} else {
			// something transferred to Core
			// show report, if jobs were timed-out etc.
			description.withContent(new SpanElement().withContent(TextElement.of("Backup finished")))
					.withContent(new LineBreakElement())
					.withContent(new LineBreakElement());

			BackupOperationResult result = operation.getResult();

			description.withContent(new SpanElement().withContent(TextElement.of("Backup job started on: " + operation.getInitProcessInfo().getSentCount()))
					.withContent(new LineBreakElement()));

			// Same table styling and nonzero-only rows as the discovery report. For example, 3
			// failed jobs and 1 discarded job give "Failed on: 3" and "Discarded on: 1".
			TableElement table = new TableElement()
					.withStyle(EHTMLElementStyle.of(EHTMLElementStylePropertyType.TEXT_ALIGN, "left"))
					.withStyle(EHTMLElementStyle.of(EHTMLElementStylePropertyType.WIDTH, "200px"))
					.withStyle(EHTMLElementStyle.of(EHTMLElementStylePropertyType.BORDER_SPACING, "0px 2px"));

			if (operation.getUnprocessedJobCount() > 0) {
				table.withContent(new TableRowElement()
						.withContent(new TableDataElement().withContent(TextElement.of("Timed-out on:")))
						.withContent(new TableDataElement().withContent(
								TextElement.of(String.valueOf(operation.getUnprocessedJobCount())))));
			}

			if (!result.getSuccessfulJobs().isEmpty()) {
				table.withContent(new TableRowElement()
						.withContent(new TableDataElement().withContent(TextElement.of("Succeeded on:")))
						.withContent(new TableDataElement().withContent(
								TextElement.of(String.valueOf(result.getSuccessfulJobs().size())))));
			}

			if (!result.getFailedJobs().isEmpty()) {
				table.withContent(new TableRowElement()
						.withContent(new TableDataElement().withContent(TextElement.of("Failed on:")))
						.withContent(new TableDataElement().withContent(
								TextElement.of(String.valueOf(result.getFailedJobs().size())))));
			}

			if (operation.getDiscardJobsCount() > 0) {
				table.withContent(new TableRowElement()
						.withContent(new TableDataElement().withContent(TextElement.of("Discarded on:")))
						.withContent(new TableDataElement().withContent(
								TextElement.of(String.valueOf(operation.getDiscardJobsCount())))));
			}

			if (event.getDeniedJobsCount() > 0) {
				table.withContent(new TableRowElement()
						.withContent(new TableDataElement().withContent(TextElement.of("Denied on:")))
						.withContent(new TableDataElement().withContent(
								TextElement.of(String.valueOf(event.getDeniedJobsCount())))));
			}

			description.withContent(table);
		}

		UiUtils.showSanitizedNotification("Backup job",
				description,
				Notification.Type.ASSISTIVE_NOTIFICATION);
	}


	/**
	 * Build dynamic size HTML {@link TableElement}, which shows the filtered devices detailed info.
	 *
	 * @param operation AbstractOperation out of which the info about filtered jobs is used
	 *
	 * @return TableElement which would be shown in a notification
	 */
	private TableElement buildFilteredDevicesInfo(AbstractOperation operation) {
		// Each row shows the size of one filter category's collection from the operation's init
		// info, and a category with an empty collection gets no row.
		OperationInitInfo initProcessInfo = operation.getInitProcessInfo();

		// Returns a zero-height, zero-width empty table rather than null, so a caller can append
		// the result without a null check.
		if (initProcessInfo.getFilteredCount() == 0) {
			// Nothing to show here. no filtered
			return new TableElement().withStyle(EHTMLElementStyle.of(EHTMLElementStylePropertyType.HEIGHT, "0px")).
					withStyle(EHTMLElementStyle.of(EHTMLElementStylePropertyType.WIDTH, "0px"));
		}

		TableElement table = new TableElement().
				withStyle(EHTMLElementStyle.of(EHTMLElementStylePropertyType.TEXT_ALIGN, "left")).
				withStyle(EHTMLElementStyle.of(EHTMLElementStylePropertyType.WIDTH, "300px"));

		// Rows appear in a fixed order: un-managed, disabled connector, other job running, failed
		// to send to core, not found in database, then un-discovered.
		if (!initProcessInfo.getUnManaged().isEmpty()) {
			table.withContent(new TableRowElement()
					.withContent(new TableDataElement().withContent(TextElement.of("- un-managed:")))
					.withContent(new TableDataElement().withContent(TextElement.of(String.valueOf(initProcessInfo.getUnManaged().size())))));
		}

		if (!initProcessInfo.getDisabledConnector().isEmpty()) {
			table.withContent(new TableRowElement()
					.withContent(new TableDataElement().withContent(TextElement.of("- disabled connector:")))
					.withContent(new TableDataElement().withContent(TextElement.of(String.valueOf(initProcessInfo.getDisabledConnector().size())))));
		}

		if (!initProcessInfo.getOtherJobRunning().isEmpty()) {
			table.withContent(new TableRowElement()
					.withContent(new TableDataElement().withContent(TextElement.of("- other job running:")))
					.withContent(new TableDataElement().withContent(TextElement.of(String.valueOf(initProcessInfo.getOtherJobRunning().size())))));
		}

		if (!initProcessInfo.getCoreNotConnected().isEmpty()) {
			table.withContent(new TableRowElement()
					.withContent(new TableDataElement().withContent(TextElement.of("- failed to send request to core:")))
					.withContent(new TableDataElement().withContent(TextElement.of(String.valueOf(initProcessInfo.getCoreNotConnected().size())))));
		}

		if (!initProcessInfo.getNotFoundInDatabase().isEmpty()) {
			table.withContent(new TableRowElement()
					.withContent(new TableDataElement().withContent(TextElement.of("- not found in database:")))
					.withContent(new TableDataElement().withContent(TextElement.of(String.valueOf(initProcessInfo.getNotFoundInDatabase().size())))));
		}

		// The un-discovered category is reported only for backup operations; for a discovery
		// operation that collection is never read.
		if (operation instanceof BackupOperation) {
			if (!initProcessInfo.getUnDiscovered().isEmpty()) {
				table.withContent(new TableRowElement()
						.withContent(new TableDataElement().withContent(TextElement.of("- un-discovered:")))
						.withContent(new TableDataElement().withContent(TextElement.of(String.valueOf(initProcessInfo.getUnDiscovered().size())))));
			}
		}

		return table;
	}

	/**
	 * The push request, start and finish notifications differ only in the verb; each quotes the
	 * preset name from the event.
	 */
	private void onConfigPushRequested(PushOperationRequestedEvent event) {
		String description = "Config push '" + event.getPreset().getName() + "' has been requested.";

		UiUtils.showSanitizedNotification("Config push job",
				description,
				Notification.Type.ASSISTIVE_NOTIFICATION);
	}

	private void onConfigPushStarted(PushOperationStartedEvent event) {
		String description = "Config push '" + event.getPreset().getName() + "' has started.";

		UiUtils.showSanitizedNotification("Config push job",
				description,
				Notification.Type.ASSISTIVE_NOTIFICATION);
	}

	private void onConfigPushFinished(PushOperationFinishedEvent event) {
		String description = "Config push '" + event.getPreset().getName() + "' has finished.";

		UiUtils.showSanitizedNotification("Config push job",
				description,
				Notification.Type.ASSISTIVE_NOTIFICATION);
	}

	/**
	 * Network scan start uses the same pattern as the push notifications, with the scan preset's
	 * name.
	 */
	private void onScanStarted(NetworkScanOperationStartedEvent event) {
		String description = "Network scan '" + event.getPreset().getName() + "' has started.";

		UiUtils.showSanitizedNotification("Network scan job",
				description,
				Notification.Type.ASSISTIVE_NOTIFICATION);
	}

	private void onScanFinished(NetworkScanOperationFinishedEvent event) {
		// A finished event marked as duplicated is dropped, so one scan produces at most one
		// "finished" notification from the events that are not marked.
		if (event.isDuplicated()) {
			return;
		}

		String description = "Network scan '" + event.getPreset().getName() + "' has finished.";

		UiUtils.showSanitizedNotification("Network scan job",
				description,
				Notification.Type.ASSISTIVE_NOTIFICATION);
	}

	/**
	 * Delegates to showImportNotificationWindow, which checks for an existing window, so repeated
	 * start events do not stack windows.
	 */
	private void onImportStarted() {
		showImportNotificationWindow();
	}

	/**
	 * The progress window is closed before the result is shown. A null error makes
	 * buildImportResultInfoMessage render the success form, which always includes the
	 * provided-devices line.
	 */
	private void onImportSuccessful(ImportSuccessfulEvent event) {
		removeImportNotificationWindow();

		DivElement description = buildImportResultInfoMessage(event.getImportResult(), null);

		UiUtils.showSanitizedNotification("Info",
				description,
				Notification.Type.ASSISTIVE_NOTIFICATION);
	}

	/**
	 * Same closing step as a success, but the error text is passed on and the notification uses
	 * the warning type.
	 */
	private void onImportFailed(ImportFailedEvent event) {
		removeImportNotificationWindow();

		DivElement description = buildImportResultInfoMessage(event.getImportResult(), event.getError());

		UiUtils.showSanitizedNotification("Warning",
				description,
				Notification.Type.WARNING_MESSAGE);
	}

	/**
	 * The new role's toString is lower-cased into the sentence; this runs only for roles other
	 * than NONE, which ends the session instead.
	 */
	private void onAccountAccessRoleChanged(AccessRoleChangedEvent event) {
		String description = "Your dravevan access level has been changed to " + event.getRole().toString().toLowerCase()
				+ ".";

		UiUtils.showSanitizedNotification("Access level",
				description,
				Notification.Type.ASSISTIVE_NOTIFICATION);
	}

	/**
	 * The zone name and number are both formatted with %s, so the number goes through its string
	 * form.
	 */
	private void onCoreConnectionOpen(CoreConnectionOpenEvent event) {
		 String description = String.format("Zone \"%s\" (%s) changed state to ONLINE", event.getZoneName(), event.getZoneNumber());
		UiUtils.showSanitizedNotification("Info", description, Notification.Type.ASSISTIVE_NOTIFICATION);
	}

	private void onCoreConnectionClose(CoreConnectionCloseEvent event) {
		// A close caused by deleting the connection produces no offline warning; only closes of
		// connections that still exist are announced.
		if (!event.isConnectionDeleted()) {
			String description = String.format("Zone \"%s\" (%s) changed state to OFFLINE", event.getZoneName(), event.getZoneNumber());
			UiUtils.showSanitizedNotification("Warning", description, Notification.Type.WARNING_MESSAGE);
		}
	}

	/**
	 * Invalid configuration is reported as a warning, like an offline zone.
	 */
	private void onCoreConnectionInvalid(CoreConnectionInvalidEvent event) {
		String description = String.format("Configuration for zone \"%s\" (%s) is INVALID", event.getZoneName(), event.getZoneNumber());
		UiUtils.showSanitizedNotification("Warning", description, Notification.Type.WARNING_MESSAGE);
	}

	/**
	 * Reads the group from the account held by SecurityUtils, not from the view's getAccount();
	 * with no logged account it throws IllegalStateException naming the concrete view class.
	 */
	protected GroupEntity getGroup() {
		SystemAccountEntity acc = SecurityUtils.getLoggedAccount();

		if (acc != null) {
			return acc.getGroup();
		} else {
			throw new IllegalStateException(this.getClass().getSimpleName()
					+ " cannot be shown before user is logged in");
		}
	}

	/**
	 * Uses the SecurityUtils account only as a logged-in check and then returns the role stored on
	 * getAccount(). That is the object onAccessRoleChanged updates, so after a role change this
	 * returns the new role.
	 */
	@Override
	public Role getRole() {
		SystemAccountEntity acc = SecurityUtils.getLoggedAccount();

		if (acc != null) {
			return this.getAccount().getRole();
		} else {
			throw new IllegalStateException(this.getClass().getSimpleName()
					+ " cannot be shown before user is logged in");
		}
	}

	/**
	 * Delegates unchanged to the superclass implementation.
	 */
	@Override
	public int getTimezoneOffset() {
		return super.getTimezoneOffset();
	}

	/**
	 * Build importResult info message in HTML {@link net.dravevan.common.ui.html.element.AbstractHTMLElement} by importResult
	 *
	 * @param result ImportResult
	 * @param importErrorMessage error of a failed import, or null
	 *
	 * @return HTML DivElement
	 */
	DivElement buildImportResultInfoMessage(ImportResult result, String importErrorMessage) {
		// Package-private builder used by both import handlers. The output is an optional error
		// block, the source line, an optional provided-count line, and one table that holds up to
		// three sections.
		DivElement description = new DivElement();

		// A null or empty error string skips the error block; an empty string still counts as
		// non-null for the provided-count check below.
		if (importErrorMessage != null && !importErrorMessage.isEmpty()) {
			description.withContent(TextElement.of("Import error:"))
					.withContent(new LineBreakElement())
					.withContent(TextElement.of(importErrorMessage))
					.withContent(new LineBreakElement())
					.withContent(new LineBreakElement());
		}

		// The importer type and unique name are always shown, for example "Import source: <type> -
		// <name>".
		description.withContent(TextElement.of("Import source:"))
				.withContent(TextElement.of(" "))
				.withContent(TextElement.of(result.getImporterType().toString()))
				.withContent(TextElement.of(" - "))
				.withContent(TextElement.of(result.getUniqueName()))
				.withContent(new LineBreakElement());

		// On success the count is shown even when it is 0. On failure it is shown only if some
		// devices were provided, so a failed import with 0 devices hides the line.
		if (result.getImportedCount() > 0 || importErrorMessage == null) {
			description.withContent(TextElement.of("Devices provided by import source : " + result.getImportedCount()));
		}

		// Each section below starts with a spacer row holding only a line break, then a one-cell
		// header row, then label/value rows for the nonzero counts.
		TableElement table = new TableElement()
				.withStyle(EHTMLElementStyle.of(EHTMLElementStylePropertyType.TEXT_ALIGN, "left"))
				.withStyle(EHTMLElementStyle.of(EHTMLElementStylePropertyType.WIDTH, "230px"));


		// The failed section opens when rejected plus invalid-address counts exceed 0. For
		// example, 0 rejected and 3 invalid give the header and only " - Device address invalid"
		// with ": 3".
		if ((result.getRejectedDeviceCount() + result.getInvalidAddressCount()) > 0) {
			table.withContent(new TableRowElement()
					.withContent(new TableDataElement().withContent(new LineBreakElement())))
					.withContent(new TableRowElement()
							.withContent(new TableDataElement().withContent(TextElement.of("Failed operations:"))));

			if (result.getCreateDeviceRejectedCount() > 0) {
				table.withContent(new TableRowElement()
						.withContent(new TableDataElement().withContent(TextElement.of(" - Failed to add devices")))
						.withContent(new TableDataElement().withContent(TextElement.of(": " + result.getCreateDeviceRejectedCount()))));
			}

			if (result.getUpdateDeviceRejectedCount() > 0) {
				table.withContent(new TableRowElement()
						.withContent(new TableDataElement().withContent(TextElement.of(" - Failed to update devices")))
						.withContent(new TableDataElement().withContent(TextElement.of(": " + result.getUpdateDeviceRejectedCount()))));
			}

			if (result.getInvalidAddressCount() > 0) {
				table.withContent(new TableRowElement()
						.withContent(new TableDataElement().withContent((TextElement.of(" - Device address invalid"))))
						.withContent(new TableDataElement().withContent((TextElement.of(": " + result.getInvalidAddressCount())))));
			}
		}

		// The successful section opens when created, already-present and deleted counts sum above
		// 0, and lists only the nonzero ones.
		if (result.getCreatedDeviceCount() + result.getAlreadyPresentInDravevanCount() + result.getDeletedDeviceCount() > 0) {
			table.withContent(new TableRowElement()
					.withContent(new TableDataElement().withContent(new LineBreakElement())))
					.withContent(new TableRowElement()
							.withContent(new TableDataElement().withContent(TextElement.of("Successful operations:"))));

			if (result.getCreatedDeviceCount() > 0) {
				table.withContent(new TableRowElement()
						.withContent(new TableDataElement().withContent(TextElement.of(" - New devices added")))
						.withContent(new TableDataElement().withContent(TextElement.of(": " + result.getCreatedDeviceCount()))));
			}

			if (result.getAlreadyPresentInDravevanCount() > 0) {
				table.withContent(new TableRowElement()
						.withContent(new TableDataElement().withContent(TextElement.of(" - Devices already in system")))
						.withContent(new TableDataElement().withContent(TextElement.of(": " + result.getAlreadyPresentInDravevanCount()))));
			}

			if (result.getDeletedDeviceCount() > 0) {
				table.withContent(new TableRowElement()
						.withContent(new TableDataElement().withContent(TextElement.of(" - Deleted devices")))
						.withContent(new TableDataElement().withContent(TextElement.of(": " + result.getDeletedDeviceCount()))));
			}
		}

		// Updates get their own section: one spacer, one header and one value row, all added in a
		// single chained call when the updated count is above 0.
		if (result.getUpdatedDeviceCount() > 0) {
			table.withContent(new TableRowElement()
					.withContent(new TableDataElement().withContent(new LineBreakElement())))
					.withContent(new TableRowElement()
							.withContent(new TableDataElement().
									withContent(TextElement.of("Device updates:"))))
							.withContent(new TableRowElement()
									.withContent(new TableDataElement().
											withContent(TextElement.of(" - Updated devices")))
									.withContent(new TableDataElement().
											withContent(TextElement.of(": " + result.getUpdatedDeviceCount()))));
		}

		// The table is added even if all three sections were skipped, in which case the message
		// ends with an empty table.
		description.withContent(table);

		return description;
	}

	/**
	 * Replaces normal content with a full-size view and a centered H1 whose style name allows the
	 * text to wrap.
	 */
	protected void noPermission() {
		this.setSizeFull();
		this.add(new H1().withValue("Sorry, you don't have access to this view").withStyleName("white-space-break"),
				Alignment.MIDDLE_CENTER);
	}

	/**
	 * Scans the UI's open windows by type so that at most one import window is added from here.
	 * The window is registered for browser resize events before it is added to the UI.
	 */
	protected void showImportNotificationWindow() {
		boolean isWindowShowing = getUI().getWindows().stream().anyMatch(ImportNotificationWindow.class::isInstance);
		if (!isWindowShowing) {
			ImportNotificationWindow window = new ImportNotificationWindow();
			getUI().getPage().addBrowserWindowResizeListener(window);
			getUI().addWindow(window);
		}
	}

	/**
	 * Closes every open ImportNotificationWindow, not just the first one; with none open it does
	 * nothing.
	 */
	private void removeImportNotificationWindow() {
		getUI().getWindows()
				.stream()
				.filter(ImportNotificationWindow.class::isInstance)
				.forEach(Window::close);
	}

	/**
	 * Exposes the injected API to callers of IDravevanViewDataProvider; it returns null if called
	 * before setter injection.
	 */
	@Override
	public DravevanApi getDravevanApi() {
		return dravevanApi;
	}
}
