/*
 * Deprecated event with no payload; listeners can only react to its type.
 */
package software.pritanor.dravevan.licensing.spi.event;

import net.dravevan.data.AbstractDravevanEvent;

@Deprecated
public class RevisionNumberMismatchEvent extends AbstractDravevanEvent { }
