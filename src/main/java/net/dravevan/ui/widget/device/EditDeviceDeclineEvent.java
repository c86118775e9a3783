/*
 * Stateless EventObject subtype; only code in this package can create it.
 */
package net.dravevan.ui.widget.device;

import java.util.EventObject;

public class EditDeviceDeclineEvent extends EventObject {

	EditDeviceDeclineEvent(Object source) {
		super(source);
	}
}
