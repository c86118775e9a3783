/*
 * Registers a ModelMapper type map from OperationJobInfo to JobModel. Its post-converter runs
 * after ModelMapper's own matching and overwrites four fields. The job uuid, job type, task uuid
 * and task state come from the source's operation uuid, type, device uuid and resolved device
 * state.
 */
package net.dravevan._new.application.job.use_case.job_status_list;

import lombok.NonNull;

import net.dravevan._new.application.job.domain.JobModel;
import net.dravevan._new.application.job.domain.JobState;
import net.dravevan.business.core.common.register.OperationJobInfo;
import net.dravevan.data.DeviceState;

import org.modelmapper.Converter;
import org.modelmapper.ModelMapper;

public class JobStatusListModelMappingConfigurer {

    private JobStatusListModelMappingConfigurer() {
    }

    /**
     * Configure the mapping in the ModelMapper
     *
     * @param modelMapper to configure
     */
    public static void configure(@NonNull ModelMapper modelMapper) {

        configureModelMappingToDto(modelMapper);
    }

    private static void configureModelMappingToDto(final ModelMapper modelMapper) {

        modelMapper.createTypeMap(OperationJobInfo.class, JobModel.class)
                .setPostConverter(OPERATION_TO_JOB_MODEL_CONVERTER);
    }

    /**
     * Edits and returns the destination instance that ModelMapper supplies; it does not build a
     * new JobModel.
     */
    private static final Converter<OperationJobInfo, JobModel> OPERATION_TO_JOB_MODEL_CONVERTER = c -> {
        final OperationJobInfo source = c.getSource();
        final JobModel model = c.getDestination();

        model.setJobUuid(source.getOperationUuid());
        model.setJobType(source.getType());
        model.setTaskUuid(source.getDeviceUuid());
        model.setTaskState(resolveJobState(source.getDeviceState()));

        return model;
    };

    /**
     * Returns the first JobState in declaration order whose lower-cased name is a prefix of the
     * lower-cased device state, so a longer device state text still maps to a shorter job state
     * name. It returns null when nothing matches, and a null device state throws
     * NullPointerException.
     */
    private static JobState resolveJobState(DeviceState deviceState) {
        for (JobState jobState : JobState.values()) {
            if (deviceState.toString().toLowerCase().startsWith(jobState.toString().toLowerCase())) {
                return jobState;
            }
        }
        return null;
    }
}
