package net.dravevan.core.cli.prompts.configure;

import net.dravevan.core.cli.prompts.AbstractPromptDefinition;

/**
 * Aruba Wifi Controller (version 2)
 *
 * Config prompt definition IOS like
 *
 */
public final class ArubaWifiController2ConfigurePrompt extends AbstractPromptDefinition {

    // ON ARUBA DEVICES config prompt set in this format : (hostname) ^[config] 
    //*[config]
    private static final String PREFIX = "\\(.+?\\) ?[*^]? ?\\[";
    /**
     * Lazy, so the learned part stops at the first "]" that the suffix can follow.
     */
    private static final String LEARN_FRAGMENT = ".+?";
    /**
     * Only config mode matches: the "]" must be followed by " (config)" and "#". An example is
     * "(host) ^[md] (config) #". A bare "(host) ^[md]#" fails.
     */
    private static final String SUFFIX = "\\] \\(config\\) ?# ?";

    public ArubaWifiController2ConfigurePrompt() {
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
