/*
 * Chooses and constructs an Importer for a sync preset by switching on its importer type. NetXMS
 * importers receive ImportNetxmsProperties. Panopta importers receive an aggregator URL when
 * HostingPartnerProperties is available. The other supported types share the injected
 * HttpClientFactory. A new importer instance is made on every call, and any type without a case is
 * rejected with IllegalArgumentException.
 */
package net.dravevan._new.application.sync.adapter.importer;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.HostingPartnerProperties;
import net.dravevan._new.application.sync.adapter.importer.cfg.ImportNetxmsProperties;
import net.dravevan._new.application.sync.adapter.importer.librenms.LibreNmsImporter;
import net.dravevan._new.application.sync.adapter.importer.netxms.NetxmsImporter;
import net.dravevan._new.application.sync.adapter.importer.observium.ObserviumImporter;
import net.dravevan._new.application.sync.adapter.importer.panopta.PanoptaImporter;
import net.dravevan._new.application.sync.adapter.importer.powercode.PowercodeImporter;
import net.dravevan._new.application.sync.adapter.importer.prtg.PRTGImporter;
import net.dravevan._new.application.sync.adapter.importer.zabbix.ZabbixImporter;
import net.dravevan._new.application.sync.domain.preset.SyncPresetModel;

import org.springframework.beans.factory.ObjectProvider;

@Slf4j
@AllArgsConstructor
public class ImporterFactoryImpl implements ImporterFactory {

    /**
     * This is looked up lazily on each Panopta request through ObjectProvider, so the factory
     * still works when no HostingPartnerProperties bean is defined.
     */
    @NotNull
    private final ObjectProvider<HostingPartnerProperties> hostingPartnerProperties;

    /**
     * Given to every importer except NetXMS, so each one can build its own HTTP clients.
     */
    @NotNull
    private final HttpClientFactory httpClientFactory;

    /**
     * Used only by the NetXMS importer.
     */
    @NotNull
    private final ImportNetxmsProperties importNetxmsProperties;

    @Override
    public Importer get(@NotNull SyncPresetModel syncPresetModel) {
        // A null preset or a null importer type throws NullPointerException here, at the switch.
        switch (syncPresetModel.getImporterType()) {
            case NETXMS:
                return new NetxmsImporter(syncPresetModel, importNetxmsProperties);
            case ZABBIX:
                return new ZabbixImporter(syncPresetModel, httpClientFactory);
            case POWERCODE:
                return new PowercodeImporter(syncPresetModel, httpClientFactory);
            case PANOPTA:
                return panoptaImporter(syncPresetModel);
            case PRTG:
                return new PRTGImporter(syncPresetModel, httpClientFactory);
            case OBSERVIUM:
                return new ObserviumImporter(syncPresetModel, httpClientFactory);
            case LIBRENMS:
                return new LibreNmsImporter(syncPresetModel, httpClientFactory);
            // Reached for any ImporterType constant without a case above; the message names that
            // constant.
            default:
                throw new IllegalArgumentException("Unsupported import for " + syncPresetModel.getImporterType().toString());
        }
    }

    private Importer panoptaImporter(SyncPresetModel syncPresetModel) {
        // getIfAvailable returns null instead of throwing when no bean exists, which selects the
        // builder path without a URL.
        HostingPartnerProperties properties = hostingPartnerProperties.getIfAvailable();

        if (properties != null) {
            String url = properties.getAggregatorUrl();

            log.debug("Creating Panopta importer with url '{}'", url);

            // The URL is passed exactly as getAggregatorUrl returns it, without any check.
            return PanoptaImporter
                    .builder()
                    .syncPreset(syncPresetModel)
                    .httpClientFactory(httpClientFactory)
                    .url(url)
                    .build();
        } else {
            log.debug("Creating default Panopta importer");

            // url(...) is never called here, so the builder keeps whatever value it has for that
            // field.
            return PanoptaImporter
                    .builder()
                    .syncPreset(syncPresetModel)
                    .httpClientFactory(httpClientFactory)
                    .build();
        }
    }
}
