/*
 * Describes the user of one browser tab: session and tab ids, browser, view location, origin and
 * logged account. update() refreshes the account and session id from the current Vaadin session
 * through SecurityUtils, and copy() builds a separate instance with the same values. Equality uses
 * only the session id, tab id and account.
 */
package net.dravevan.data;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import net.dravevan.common.ui.User;
import net.dravevan.common.ui.UserOrigin;
import net.dravevan.data.schema.account.SystemAccountEntity;

@Getter
@Setter
@EqualsAndHashCode(of = {"sessionId", "tabId", "account"})
public class DravevanUser implements User<DravevanUser> {

    private static final long serialVersionUID = 2719233945041234910L;

    private String sessionId;
    private String tabId;
    private String browser;
    private String viewLocation;
    private SystemAccountEntity account;
    private UserOrigin userOrigin;

    @Override
    public void update() {
        // Overwrites both fields, so after a logout in the session this user becomes anonymous on
        // the next update.
        account = SecurityUtils.getLoggedAccount();
        sessionId = SecurityUtils.getUserSessionId();
    }

    @Override
    public String getUsername() {
        return Objects.isNull(account) ? "-anonymous-" : account.getUsername();
    }

    @Override
    public DravevanUser copy() {
        DravevanUser userInfo = new DravevanUser();

        userInfo.setSessionId(this.sessionId);
        userInfo.setTabId(this.tabId);
        userInfo.setBrowser(this.browser);
        userInfo.setUserOrigin(this.userOrigin);
        userInfo.setViewLocation(this.viewLocation);
        userInfo.setAccount(Objects.isNull(this.account) ? null : this.account.copy());
        
        return userInfo;
    }

    @Override
    public Collection<String> getPrincipals() {
        // A user with no account has no principals; otherwise the username is the single
        // principal.
        return Objects.nonNull(account) ? Collections.singleton(account.getUsername()) : Collections.emptyList();
    }

    @Override
    public String toString() {
        // Prints the username instead of the whole account, or '-anonymous-' when none is set.
        return "DravevanUser{"
                + "tabId='" + tabId + '\''
                + ", sessionId='" + sessionId + '\''
                + ", browser='" + browser + '\''
                + ", userOrigin='" + userOrigin + '\''
                + ", account='" + getUsername() + '\''
                + '}';
    }

}
