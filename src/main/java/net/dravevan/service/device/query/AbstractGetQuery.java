/*
 * Generic base for get-query implementations; adds nothing to GetQuery beyond a shared parent
 * type.
 */
package net.dravevan.service.device.query;

import net.dravevan.data.repository.GetFilter;
import net.dravevan.data.schema.AbstractEntity;

public abstract class AbstractGetQuery<E extends AbstractEntity, F extends GetFilter> implements GetQuery<E, F> {
}
