package net.dravevan.core.cli.prompt;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.core.cli.interaction.util.matchers.prompt.TailingRegexp;
import net.dravevan.core.cli.prompts.AbstractPromptDefinition;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.service.connection.cli.DeviceCommandLine;


/**
 * Prompt regexes of a device family with the part the definitions leave open (the host name)
 * learned from the device: an empty line is sent and the prompt it answers with is read. Built
 * without a session, the definitions' own regexes are used.
 */
public final class LearningPromptRegexBuilder extends AbstractPromptRegexBuilder {

    /**
     * The prompt the device answered with, null when nothing was learned.
     */
    @Getter
    private final String learnedPrompt;
    /**
     * The part of the prompt matched by the learn regex of its definition.
     */
    private final String learnedFragment;

    @Builder
    private LearningPromptRegexBuilder(@NonNull DeviceFamilySpecification driverSpec, DeviceCommandLine deviceCli) throws IOException {
        super(driverSpec.getBasePrompt(), driverSpec.getEnablePrompt(), driverSpec.getSectionPrompt(), driverSpec.getConfigurePrompt());

        String prompt = null;
        String fragment = null;
        if (deviceCli != null) {
            deviceCli.sendLine();
            prompt = deviceCli.expect(new TailingRegexp(getFullPromptRegex(false))).group().trim();
            fragment = learnFragment(prompt);
        }
        this.learnedPrompt = prompt;
        this.learnedFragment = fragment;
    }

    private String learnFragment(String prompt) {
        for (AbstractPromptDefinition definition : new AbstractPromptDefinition[]{basePrompt, enablePrompt, sectionPrompt, configurePrompt}) {
            if (definition == null || definition.getLearnRegex() == null) {
                continue;
            }
            final Matcher matcher = Pattern.compile(definition.getPrefixRegex() + "(" + definition.getLearnRegex() + ")"
                    + definition.getSuffixRegex() + "$").matcher(prompt);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return null;
    }

    @Override
    public String getPromptRegexOf(AbstractPromptDefinition promptDefinition, boolean withEOS) {
        final String learnPart;
        if (promptDefinition.getLearnRegex() == null) {
            learnPart = "";
        } else if (learnedFragment != null) {
            learnPart = Pattern.quote(learnedFragment);
        } else {
            learnPart = promptDefinition.getLearnRegex();
        }
        return promptDefinition.getPrefixRegex() + learnPart + promptDefinition.getSuffixRegex() + (withEOS ? "$" : "");
    }
}
