package software.pritanor.dravevan.common.aaa.spi.data;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One user session: written at login, completed with its end and duration (epoch seconds) at
 * logout.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AccountingRecord {

    private Long id;

    private Long createTime;

    private String username;

    private AuthenticationType authenticatedBy;

    private String sessionId;

    private Long sessionStart;

    private Long sessionEnd;

    private Long sessionDuration;
}
