/*
 * Pulls the zone use-case Spring configurations together into one configuration class, so that
 * importing this class brings in all ten listed configurations. These are create, update, delete,
 * get, list, the three proxy-update variants, tag and untag.
 */
package net.dravevan._new.application.zone.use_case;

import net.dravevan._new.application.zone.use_case.zone_create.ZoneCreateUseCaseConfiguration;
import net.dravevan._new.application.zone.use_case.zone_delete.ZoneDeleteUseCaseConfiguration;
import net.dravevan._new.application.zone.use_case.zone_embedded.ZoneUpdateProxyToEmbeddedUseCaseConfiguration;
import net.dravevan._new.application.zone.use_case.zone_get.ZoneGetUseCaseConfiguration;
import net.dravevan._new.application.zone.use_case.zone_list.ZoneListUseCaseConfiguration;
import net.dravevan._new.application.zone.use_case.zone_netxms.ZoneUpdateProxyToNetxmsConfiguration;
import net.dravevan._new.application.zone.use_case.zone_remote_core.ZoneUpdateProxyToRemoteCoreConfiguration;
import net.dravevan._new.application.zone.use_case.zone_tag.ZoneTagUseCaseConfiguration;
import net.dravevan._new.application.zone.use_case.zone_untag.ZoneUntagUseCaseConfiguration;
import net.dravevan._new.application.zone.use_case.zone_update.ZoneUpdateUseCaseConfiguration;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
        ZoneCreateUseCaseConfiguration.class,
        ZoneUpdateUseCaseConfiguration.class,
        ZoneDeleteUseCaseConfiguration.class,
        ZoneGetUseCaseConfiguration.class,
        ZoneListUseCaseConfiguration.class,
        ZoneUpdateProxyToRemoteCoreConfiguration.class,
        ZoneUpdateProxyToNetxmsConfiguration.class,
        ZoneUpdateProxyToEmbeddedUseCaseConfiguration.class,
        ZoneTagUseCaseConfiguration.class,
        ZoneUntagUseCaseConfiguration.class})
public class ZoneUseCasesConfiguration {
}
