/*
 * Holds who a UI view is shown to: session and tab ids, browser, view location, logged-in account
 * and user origin. update() refreshes the account and session id from SecurityUtils, and copy()
 * builds a new instance with its own account copy. Equality and hash code use only sessionId,
 * tabId and account.
 */
package net.dravevan._new.ui;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import net.dravevan.common.ui.User;
import net.dravevan.common.ui.UserOrigin;
import net.dravevan.schema.SystemAccount;
import net.dravevan.ui.support.SecurityUtils;

/**
 * This class holds information about the user the UI is shown to.
 */
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class DravevanUser implements User<DravevanUser> {

    private static final long serialVersionUID = 2719233945041234910L;

    /**
     * Only sessionId, tabId and account are in equals and hashCode, so instances that differ only
     * in browser, view location or origin are equal.
     */
    @Getter
    @Setter
    @EqualsAndHashCode.Include
    private String sessionId;

    @Getter
    @Setter
    @EqualsAndHashCode.Include
    private String tabId;

    @Getter
    @Setter
    private String browser;

    @Getter
    @Setter
    private String viewLocation;

    @Getter
    @Setter
    @EqualsAndHashCode.Include
    private SystemAccount account;

    @Getter
    @Setter
    private UserOrigin userOrigin;

    /**
     * Changing account or sessionId here changes the hash code, so an instance kept in a
     * hash-based collection should not be updated in place.
     */
    public void update() {
        this.account = SecurityUtils.getLoggedAccount();
        this.sessionId = SecurityUtils.getUserSessionId();
    }

    public String getUsername() {
        // A null account reads as "-anonymous-" rather than throwing.
        return Objects.isNull(this.account) ? "-anonymous-" : this.account.getUsername();
    }

    @Override
    public DravevanUser copy() {
        DravevanUser copy = new DravevanUser();
        copy.setSessionId(this.sessionId);
        copy.setTabId(this.tabId);
        copy.setBrowser(this.browser);
        copy.setUserOrigin(this.userOrigin);
        copy.setViewLocation(this.viewLocation);
        // Only the account is duplicated, through its own copy(); the other fields are assigned by
        // reference, and a null account stays null.
        copy.setAccount(Objects.isNull(this.account) ? null : this.account.copy());

        return copy;
    }

    /**
     * Gives one username when an account is set and an empty list otherwise; both results are
     * unmodifiable.
     */
    public Collection<String> getPrincipals() {
        return Objects.nonNull(this.account)
                ? Collections.singleton(this.account.getUsername())
                : Collections.emptyList();
    }

    @Override
    public String toString() {
        // The account is printed as its username via getUsername(), and viewLocation is left out.
        return "DravevanUser{tabId='" + tabId + '\''
                + ", sessionId='" + sessionId + '\''
                + ", browser='" + browser + '\''
                + ", userOrigin='" + userOrigin + '\''
                + ", account='" + getUsername() + "'"
                + '}';
    }
}
