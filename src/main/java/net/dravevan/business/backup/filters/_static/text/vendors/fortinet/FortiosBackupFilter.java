/*
 * Chains the helper over FortiOS backups: the version pattern goes to the leading-line filter,
 * then six patterns for encrypted secrets, key blocks and plain keys run over the whole backup in
 * the order written, and getResult returns the final text.
 */
package net.dravevan.business.backup.filters._static.text.vendors.fortinet;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class FortiosBackupFilter implements TextBackupFilter {

    private static final Pattern CONF_FILE_VERSION = Pattern.compile("(?i)#.*conf.*file.*ver.*=(\\d+)");
    /**
     * Group 1 is everything after ' ENC ' on set lines for passwd, password or passphrase, with
     * optional prefixes such as login- or group-; for example 'set login-password ENC xyz' gives
     * 'xyz'.
     */
    private static final Pattern ENC_REGEX_1 = Pattern.compile("(?m)^(?-m)\\h*+set (?:(?:group|log[io]n|auth|remote|shell|(?:alias-)?bind)[\\- ]?)?(?:passwd|password|passphrase)\\d{0,5}(?:-l\\d+)? ENC (.++)");
    private static final Pattern ENC_REGEX_2 = Pattern.compile("(?m)^(?-m)\\h*+set (?:secondary[ \\-])?(?:key|secret|psksecret) ENC (.++)");
    private static final Pattern ENC_REGEX_3 = Pattern.compile("(?m)^(?-m)\\h*+set (?:trapv?\\d?c?-)?(?:auth|authentication|priv)-(?:pwd|key) ENC (.++)");
    private static final Pattern ENC_REGEX_4 = Pattern.compile("(?m)^(?-m)\\h*+set forticlient-reg-key ENC (.++)");
    /**
     * Group 1 takes an md5 or sha key from its optional quote to line end, skipping a numeric
     * index, as in 'set md5-key 1 "abc"'.
     */
    private static final Pattern PSK_REGEX = Pattern.compile("(?m)^(?-m)\\h*+set (?:md5|sha.*?)-key (?:\\d++ )?(\"?.++)");
    private static final Pattern KEY_REGEX = Pattern.compile("(?s)\"-+BEGIN[^\\n]+?KEY-+.+?-+END[^\\n]+?KEY-+\\n{0,3}\\h*\"");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.FORTINET_FORTIOS);
    }

    @Override
    public String filterDynamicContent(String original) {
        return new TextBackupFilterHelper(original)
                .filterLeadLines(CONF_FILE_VERSION, 5)
                .filterWholeBackup(ENC_REGEX_1)
                .filterWholeBackup(ENC_REGEX_2)
                .filterWholeBackup(ENC_REGEX_3)
                .filterWholeBackup(ENC_REGEX_4)
                .filterWholeBackup(KEY_REGEX)
                .filterWholeBackup(PSK_REGEX)
                .getResult();
    }

}
