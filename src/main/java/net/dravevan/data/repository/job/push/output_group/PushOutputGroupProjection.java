package net.dravevan.data.repository.job.push.output_group;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * One output group of a push preset: its devices count and the output they share.
 */
@Getter
@Builder
@ToString
public class PushOutputGroupProjection {

    private final Long id;

    private final String name;

    private final int devicesCount;

    private final String output;
}
