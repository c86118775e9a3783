/*
 * Lists zones that match a command's filters and paging, returning a page of zone models or a
 * failure.
 */
package net.dravevan._new.application.zone.use_case.zone_list;

import net.dravevan.common.lang.Result;
import net.dravevan._new.application.Page;
import net.dravevan._new.application.zone.domain.ZoneModel;

public interface ZoneListUseCase {

    Result<Page<ZoneModel>> list(@lombok.NonNull final ZoneListCommand command);
}
