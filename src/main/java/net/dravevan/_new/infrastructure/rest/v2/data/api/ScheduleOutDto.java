package net.dravevan._new.infrastructure.rest.v2.data.api;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@Builder
public class ScheduleOutDto {

    private Long id;
    private Long createTime;
    private String name;
    private String cronExpression;
}
