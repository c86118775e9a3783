package net.dravevan._new.infrastructure.rest.v2.data.api.diff;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;
import lombok.ToString;

import net.dravevan.business.diff.legacy.LineGroupType;

@Getter
@ToString
@Builder
public class LineGroupOutDto {

    private LineGroupType type;

    @Singular
    private List<LineOutDto> originalLines;

    @Singular
    private List<LineOutDto> revisedLines;
}
