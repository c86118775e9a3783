/*
 * Holds the validation message for a job status filter that gives both an operation uuid and a
 * type.
 */
package net.dravevan._new.application.job.adapter.web.rest.job_status_list;

import net.dravevan.common.lang.Messages;

public interface JobStatusListValidationErrorMessages extends Messages {

    String UUID_AND_TYPE_SPECIFIED_ERROR = "Both, operation uuid and type cannot be specified simultaneously";

}
