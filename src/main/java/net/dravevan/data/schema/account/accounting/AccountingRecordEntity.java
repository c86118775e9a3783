/*
 * A JPA entity holding one row of the accounting table for each session. It records who
 * authenticated, by which authentication type, the session identifier, and the session's start,
 * end and duration. Apart from the inherited id and createTime, it is a plain bean of getters and
 * setters. Nothing in it derives sessionDuration from sessionStart and sessionEnd or checks them
 * against each other, so callers must set each field themselves. sessionEnd and sessionDuration
 * are nullable, so a row can be inserted when a session opens and completed later.
 */
package net.dravevan.data.schema.account.accounting;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;

import net.dravevan.data.schema.AbstractEntity;

import software.pritanor.dravevan.common.aaa.spi.data.AuthenticationType;

@Entity
@Table(name = "accounting")
public class AccountingRecordEntity extends AbstractEntity {

    private static final long serialVersionUID = -2411461240798324918L;

    @Column(nullable = false)
    private String username;

    /**
     * The unique constraint allows at most one record per session id; inserting a second row with
     * the same value fails at the database.
     */
    @Column(name = "session_id", nullable = false, unique = true)
    private String sessionId;

    /**
     * Required at insert time, unlike the end and duration columns below.
     */
    @Column(name = "session_start", nullable = false)
    private Long sessionStart;

    @Column(name = "session_end")
    private Long sessionEnd;

    /**
     * EnumType.STRING stores the constant's name. Renaming an AuthenticationType constant
     * therefore leaves existing rows unreadable, while reordering the constants is harmless.
     */
    @Column(name = "auth_by", nullable = false)
    @Enumerated(EnumType.STRING)
    private AuthenticationType authenticatedBy;

    /**
     * Stored independently of start and end, so it can disagree with them if callers set it
     * inconsistently.
     */
    @Column(name = "session_duration")
    private Long sessionDuration;

    ////////////////////////////////////////
    //     HIBERNATE-BASED METHODS        //
    ////////////////////////////////////////

    @Override
    public String toString() {

        // Concatenation renders null fields as the text "null", which is what an open session with
        // no end or duration shows.
        return "AccountingRecordEntity{" +
               "id=" + id +
               ", createTime=" + createTime +
               ", username='" + username + '\'' +
               ", sessionId='" + sessionId + '\'' +
               ", sessionStart=" + sessionStart +
               ", sessionEnd=" + sessionEnd +
               ", authenticatedBy=" + authenticatedBy +
               ", sessionDuration=" + sessionDuration +
               '}';
    }

    ////////////////////////////////////////
    //           ACCESSOR METHODS         //
    ////////////////////////////////////////

    public String getUsername() {

        return username;
    }


    public String getSessionId() {

        return sessionId;
    }

    public Long getSessionStart() {

        return sessionStart;
    }

    public Long getSessionEnd() {

        return sessionEnd;
    }

    public AuthenticationType getAuthenticatedBy() {
        return authenticatedBy;
    }

    public Long getSessionDuration() {

        return sessionDuration;
    }


    ////////////////////////////////////////
    //            MUTATOR METHODS         //
    ////////////////////////////////////////

    public void setUsername(final String username) {

        this.username = username;
    }

    public void setSessionId(final String sessionId) {

        this.sessionId = sessionId;
    }

    public void setSessionStart(final Long sessionStart) {
        this.sessionStart = sessionStart;
    }

    public void setSessionEnd(final Long sessionEnd) {
        this.sessionEnd = sessionEnd;
    }

    public void setAuthenticatedBy(final AuthenticationType authenticatedBy) {
        this.authenticatedBy = authenticatedBy;
    }

    public void setSessionDuration(final Long sessionDuration) {
        this.sessionDuration = sessionDuration;
    }

}
