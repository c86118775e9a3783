/*
 * Recognises Patton Smartnode devices in the shared discovery flow. The SSH server identity is
 * matched on two substrings, and phase 1 checks the prompt. Phase 2 enters enable mode, runs "show
 * version", and looks for a product name starting with "SN" together with the "SIP" pattern.
 * Success is reported as vendor Patton, type Smartnode.
 */
package net.dravevan.core.drivers.vendors.patton;

import java.util.regex.Pattern;

import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.drivers.cli.AbstractConfigurableCliDiscoveryDriver;
import net.dravevan.core.drivers.cli.configurations.Phase1Configuration;
import net.dravevan.core.drivers.cli.configurations.Phase2Configuration;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.cli.result.SimpleResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

/**
 * Discovery driver for Patton Smartnode devices.
 */
public final class PattonSmartnodeDiscoveryDriver extends AbstractConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(PattonSmartnodeDiscoveryDriver.class);

    /**
     * Passed as the last argument of the phase 2 check on the "show version" output.
     */
    private static final Pattern PHASE2_REGEX = Pattern.compile("SIP");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    public DeviceFamilySpecification deviceSpecification() {
        return PattonSmartnodeSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .build();
    }

    @Override
    public boolean serverIdentityCheck(String identity) {
        // Either substring is enough, so an identity such as "SSH-2.0-PattonSSH" passes. Calling
        // contains on a null identity would throw.
        return identity.contains("InalpSSH") || identity.contains("PattonSSH");
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        return Phase2Configuration.builder()
                .requiresEnable(true)
                .p2check(Phase2Configuration.P2Check.matchAndFind(
                        "show version",
                        Matchers.regexp("Product ?[Nn]ame\\h+:\\h+SN(.+)"),
                        20,
                        PHASE2_REGEX))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.PATTON, DeviceType.PATTON_SMARTNODE);
    }
}
