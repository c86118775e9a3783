package net.dravevan._new.infrastructure.rest.v2.data.api.diff;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@Builder
public class LineOutDto {

    private int number;
    private String text;
}
