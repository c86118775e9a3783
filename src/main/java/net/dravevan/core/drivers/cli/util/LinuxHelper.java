package net.dravevan.core.drivers.cli.util;

import java.io.IOException;

import net.dravevan.core.cli.interaction.CliOutputCollector;

/**
 * Commands for devices with a Linux shell.
 */
public final class LinuxHelper {

    private LinuxHelper() {
    }

    /**
     * @return a header naming the file, then its contents
     */
    public static String getFileContents(String fileName, CliOutputCollector oc) throws IOException, InterruptedException {
        return "# " + fileName + "\n" + oc.getOutputOf("cat " + fileName).getOutput();
    }
}
