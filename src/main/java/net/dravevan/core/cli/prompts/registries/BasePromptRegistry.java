/*
 * Holds one shared registry of base-mode prompt definitions, built once when the class is
 * initialized. The private constructor registers twenty definitions through the inherited
 * registerPrompt method. getInstance then hands out that single object to every caller.
 */
package net.dravevan.core.cli.prompts.registries;

import net.dravevan.core.cli.prompts.AbstractPromptRegistry;
import net.dravevan.core.cli.prompts.base.ArubaWifiController2BasePrompt;
import net.dravevan.core.cli.prompts.base.CheckpointBasePrompt;
import net.dravevan.core.cli.prompts.base.CienaSaos2BasePrompt;
import net.dravevan.core.cli.prompts.base.FreenasBasePrompt;
import net.dravevan.core.cli.prompts.base.GenericBasePrompt;
import net.dravevan.core.cli.prompts.base.H3cBasePrompt;
import net.dravevan.core.cli.prompts.base.JuniperJunosBasePrompt;
import net.dravevan.core.cli.prompts.base.LancomRouterPrompt;
import net.dravevan.core.cli.prompts.base.MicrosensBasePrompt;
import net.dravevan.core.cli.prompts.base.MikrotikRosPrompt;
import net.dravevan.core.cli.prompts.base.MlnxosBasePrompt;
import net.dravevan.core.cli.prompts.base.NetelasticBasePrompt;
import net.dravevan.core.cli.prompts.base.NokiaTimosPrompt;
import net.dravevan.core.cli.prompts.base.OpenwrtBasePrompt;
import net.dravevan.core.cli.prompts.base.OpnsenseBasePrompt;
import net.dravevan.core.cli.prompts.base.OvertureBasePrompt;
import net.dravevan.core.cli.prompts.base.PaloaltoPanosBasePrompt;
import net.dravevan.core.cli.prompts.base.RadBasePrompt;
import net.dravevan.core.cli.prompts.base.UbntGenericPrompt;
import net.dravevan.core.cli.prompts.base.UbntUdmBasePrompt;

/**
 * Base prompt registry containing plain base prompt definitions
 *
 */
public final class BasePromptRegistry extends AbstractPromptRegistry {

    /**
     * Created eagerly during class initialization, which the JVM runs once and thread-safely. So
     * getInstance needs no locking and always sees the fully built registry.
     */
    private static final BasePromptRegistry instance = new BasePromptRegistry();

    /**
     * Private, so the static field holds the only instance. Each definition below is constructed
     * and registered exactly once here. A new base prompt needs its own registerPrompt call in
     * this constructor to become part of the registry.
     */
    private BasePromptRegistry() {
        registerPrompt(new ArubaWifiController2BasePrompt());
        registerPrompt(new CienaSaos2BasePrompt());
        registerPrompt(new GenericBasePrompt());
        registerPrompt(new H3cBasePrompt());
        registerPrompt(new JuniperJunosBasePrompt());
        registerPrompt(new LancomRouterPrompt());
        registerPrompt(new MikrotikRosPrompt());
        registerPrompt(new MlnxosBasePrompt());
        registerPrompt(new NokiaTimosPrompt());
        registerPrompt(new OpnsenseBasePrompt());
        registerPrompt(new PaloaltoPanosBasePrompt());
        registerPrompt(new UbntGenericPrompt());
        registerPrompt(new FreenasBasePrompt());
        registerPrompt(new MicrosensBasePrompt());
        registerPrompt(new OpenwrtBasePrompt());
        registerPrompt(new OvertureBasePrompt());
        registerPrompt(new UbntUdmBasePrompt());
        registerPrompt(new NetelasticBasePrompt());
        registerPrompt(new CheckpointBasePrompt());
        registerPrompt(new RadBasePrompt());
    }

    /**
     * Returns the same registry object on every call.
     */
    public static BasePromptRegistry getInstance() {
        return instance;
    }

    
}
