package net.dravevan._new.application.job.adapter.web.rest.job_status_list;

import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import net.dravevan._new.infrastructure.rest.v2.data.api.Paginator;

@NoArgsConstructor
@Getter
@AllArgsConstructor
public final class JobStatusListDto {

    /**
     * Only the all-args constructor checks these for null; the no-arg one leaves both unset.
     */
    @NonNull
    private List<JobDto> jobs;
    @NonNull
    private Paginator paginator;

    /**
     * The jobs list is copied to an array just for printing its elements.
     */
    @Override
    public String toString() {
        return "JobStatusListDto{jobs=" + Arrays.toString(jobs.toArray()) +
                ", paginator=" + paginator +
                '}';
    }
}
