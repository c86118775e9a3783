/*
 * Checks a device filter before a search. A null filter fails, and a tagged filter fails when it
 * names no tags; other filter types pass without their tags being read.
 */
package net.dravevan._new.application.backup.adapter.component.search;

import static net.dravevan.common.lang.Error.error;
import static net.dravevan.common.lang.ValidationErrorCodes.INVALID;

import java.util.Objects;

import net.dravevan.common.Validator;
import net.dravevan.common.lang.Result;
import net.dravevan.data.repository.backup.search.DeviceFilter;

public final class DeviceFilterValidator implements Validator<DeviceFilter> {

  @Override
  public Result<DeviceFilter> validate(DeviceFilter filter) {

    if (Objects.isNull(filter)) {
      return Result.failure(error(INVALID, "Search specification is not valid"));
    } else if (filter.getType() == DeviceFilter.Type.TAGGED && filter.getTagNames().isEmpty()) {
      return Result.failure(
          error(
              INVALID, "At least one tag has to be selected when searching within tagged devices"));
    }
    return Result.success(filter);
  }
}
