/*
 * Reads an output group's devices, either one page of projections through get or a total through
 * count; both report failures as GetUseCaseException.
 */
package net.dravevan._new.application.push.use_case.preset_get_output_group_device;

import java.util.List;

import lombok.NonNull;

import net.dravevan._new.application.push.use_case.GetUseCaseException;

public interface OutputGroupDeviceGetUseCase {

    List<OutputGroupDeviceProjection> get(@NonNull OutputGroupDeviceGetCommand command) throws GetUseCaseException;

    long count(@NonNull OutputGroupDeviceCountCommand command) throws GetUseCaseException;

}
