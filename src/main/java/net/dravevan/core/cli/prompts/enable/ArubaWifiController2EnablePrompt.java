package net.dravevan.core.cli.prompts.enable;

import net.dravevan.core.cli.prompts.AbstractPromptDefinition;

/**
 * Aruba Wifi controller (version 2)
 *
 * enable prompt definition
 *
 */
public final class ArubaWifiController2EnablePrompt extends AbstractPromptDefinition {
    
    private static final String PREFIX = "\\(.+?\\) ?[*^]? ?\\[";
    private static final String LEARN_FRAGMENT = ".+?";
    /**
     * Unlike the config variant, "#" may follow "]" directly, so "(host) ^[md]#" matches. The lazy
     * prefix also spans "(host) ^(salve-eps)[" before "controller".
     */
    private static final String SUFFIX = "\\] ?# ?";

    public ArubaWifiController2EnablePrompt() {
    }

    @Override
    public String getPrefixRegex() {
        return PREFIX;
    }

    @Override
    public String getLearnRegex() {
        return LEARN_FRAGMENT;
    }

    @Override
    public String getSuffixRegex() {
        return SUFFIX;
    }
}
// or (hostname)[config]#
// or (hostname) ^(salve-eps)[controller]#
// or (hostname) ^[md]# 
// or (hostname) ^[mynode#md]# 
// or (hostname) ^[md#sharedmd]# 
// or (hostname) ^[mainmdnode#md]
