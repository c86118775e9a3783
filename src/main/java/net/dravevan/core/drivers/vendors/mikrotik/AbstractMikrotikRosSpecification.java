package net.dravevan.core.drivers.vendors.mikrotik;

import java.util.regex.Matcher;

import net.dravevan.core.cli.constants.CommonPagination;
import net.dravevan.core.cli.formatting.CliOutputFormatter;
import net.dravevan.core.cli.formatting.PaginationRemoverImpl;
import net.dravevan.core.cli.prompts.base.MikrotikRosPrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.apache.commons.lang3.StringUtils;

import software.pritanor.core_api.shared.DeviceType;

abstract class AbstractMikrotikRosSpecification {

    /**
     * A blank command leaves nothing to find an echo for, so the data is returned untouched. Line
     * endings are normalized first because the patterns below match only "\n".
     */
    private final DeviceFamilySpecification.DriverSpecCommandEchoFormattingHook postCollectionFormattingHook = (retrievedData, matchedPrompt, sentCommand) -> {
        if (StringUtils.isBlank(sentCommand)) {
            return retrievedData;
        }

        retrievedData = CliOutputFormatter.normalizeLineEndings(retrievedData);

        String promptRegex = this.getPromptRegex();

        // Repeated until no split remains. One pass joins a split line only with the line after
        // it, so a value spread over three lines needs two passes.
        Matcher lineBreakMatcher = MikrotikRosCommandOutputUtils.NORMALIZE_LINE_BREAKS_PATTERN.matcher(retrievedData);
        while (lineBreakMatcher.find()) {
            retrievedData = MikrotikRosCommandOutputUtils.normalizeLineBreaks(retrievedData);
            lineBreakMatcher = MikrotikRosCommandOutputUtils.NORMALIZE_LINE_BREAKS_PATTERN.matcher(retrievedData);
        }

        // Remove the prompt if it was matched (so we don't have it both in the prompt we return
        // and in the body of the output)
        retrievedData = MikrotikRosCommandOutputUtils.removeMatchedPromptFromOutput(retrievedData, matchedPrompt);

        //If multiple commands were sent over CLI we still want to return only what was sent for this command and nothing before it
        retrievedData = MikrotikRosCommandOutputUtils.stripDataUpToLastCommandEchoPrompt(retrievedData, promptRegex);

        //Strip the output down to start at the command echo, if it is found
        retrievedData = MikrotikRosCommandOutputUtils.commandEchoFormatting(retrievedData, sentCommand, promptRegex);
        return retrievedData;
    };

    /**
     * Concatenated unquoted into other patterns, so it must be a valid regex fragment. In
     * stripDataUpToLastCommandEchoPrompt it follows ^\h* without grouping.
     */
    abstract String getPromptRegex();

    /**
     * Concrete driver specification classes will provide which specific prompt they want to use
     *
     * @return {@link DeviceFamilySpecification} for the assigned {@link AbstractMikrotikRosSpecification} and {@link DeviceType}
     */
    DeviceFamilySpecification build(DeviceType compatibleDeviceType) {
        // No enable or configure mode exists on this family. The pagination regex deletes lines
        // such as "-- [Q quit|D dump|down]\n", and the "D dump" part is optional.
        return DeviceFamilySpecification.builder()
                .compatibleDevice(compatibleDeviceType)
                .basePrompt(new MikrotikRosPrompt())
                .supportsEnableMode(false)
                .supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.YES)
                .pagination(CommonPagination.QUIT_DUMP_DOWN)
                .driverSpecCommandEchoFormattingHook(postCollectionFormattingHook)
                //validate the prompt during data collection
                .doPromptValidationInDataCollection(true)
                .promptValidationInDataCollectionMultiplier(10)
                .paginationRemover(PaginationRemoverImpl.builder()
                        .paginationRegex("-- \\[Q quit\\|.+(?:D dump\\|.+)?down\\]\\n")
                        .replaceWith("")
                        .build()
                )
                .build();
    }
}
