/*
 * Value holding a log file's bytes and an error message; the shared preset has only the error set
 * and marks a wait that timed out.
 */
package net.dravevan.business.core;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@Builder
public class LogFile {

    public static final LogFile TIMED_OUT_LOG_FILE = LogFile.builder()
            .error("Timed out")
            .build();

    private final byte[] fileBytes;
    private final String error;
}
