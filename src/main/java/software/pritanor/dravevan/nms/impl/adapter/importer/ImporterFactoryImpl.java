/*
 * Turns a SyncPresetModel into a new Importer chosen by its importer type, passing each importer
 * the shared dependency it needs. NetxmsImporter gets the NetXMS properties and ZabbixImporter
 * gets the ZabbixApiManager. The Powercode, Panopta, PRTG, Observium and LibreNMS importers get
 * the HttpClientFactory. Panopta importers also receive the aggregator URL when hosting partner
 * properties exist. A new importer is built on every call.
 */
package software.pritanor.dravevan.nms.impl.adapter.importer;

import javax.validation.constraints.NotNull;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.ObjectProvider;

import software.pritanor.dravevan.nms.impl.ImportNetxmsProperties;
import software.pritanor.dravevan.nms.impl.adapter.importer.librenms.LibreNmsImporter;
import software.pritanor.dravevan.nms.impl.adapter.importer.netxms.NetxmsImporter;
import software.pritanor.dravevan.nms.impl.adapter.importer.observium.ObserviumImporter;
import software.pritanor.dravevan.nms.impl.adapter.importer.panopta.PanoptaImporter;
import software.pritanor.dravevan.nms.impl.adapter.importer.powercode.PowercodeImporter;
import software.pritanor.dravevan.nms.impl.adapter.importer.prtg.PRTGImporter;
import software.pritanor.dravevan.nms.impl.adapter.importer.zabbix.ZabbixImporter;
import software.pritanor.dravevan.nms.impl.adapter.importer.zabbix.client.ZabbixApiManager;
import software.pritanor.dravevan.nms.spi.domain.SyncPresetModel;
import software.pritanor.dravevan.partner.panopta.HostingPartnerProperties;

@RequiredArgsConstructor
@Slf4j
public class ImporterFactoryImpl implements ImporterFactory {

    @NotNull
    private final ObjectProvider<HostingPartnerProperties> hostingPartnerProperties;

    @NotNull
    private final HttpClientFactory httpClientFactory;

    @NotNull
    private final ImportNetxmsProperties importNetxmsProperties;

    @NotNull
    private final ZabbixApiManager zabbixApiManager;

    @Override
    public Importer get(@NotNull final SyncPresetModel syncPresetModel) {

        // Switching on a null enum throws NullPointerException before any case is checked, so the
        // preset must carry an importer type.
        switch (syncPresetModel.getImporterType()) {
            case NETXMS:
                return new NetxmsImporter(syncPresetModel, importNetxmsProperties);
            case ZABBIX:
                return new ZabbixImporter(syncPresetModel, zabbixApiManager);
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
            default:
                // Every type without a case above ends here, so get returns an importer or throws,
                // never null.
                throw new IllegalArgumentException("Unsupported import for " + syncPresetModel.getImporterType());
        }

    }

    private Importer panoptaImporter(SyncPresetModel syncPresetModel) {
        // getIfAvailable returns null instead of throwing when no HostingPartnerProperties bean
        // exists, which lets Panopta imports work without partner configuration.
        final HostingPartnerProperties properties = hostingPartnerProperties.getIfAvailable();

        if (properties != null) {
            // Passed to the builder exactly as read, even when the properties hold no aggregator
            // URL.
            String url = properties.getAggregatorUrl();

            log.debug("Creating Panopta importer with url '{}'", url);

            return PanoptaImporter.builder()
                    .syncPreset(syncPresetModel)
                    .httpClientFactory(httpClientFactory)
                    .url(url)
                    .build();
        } else {
            // Falls through to the builder below, which leaves url unset.
            log.debug("Creating default Panopta importer");
        }

        // Reached only when the properties are null, because the branch above always returns.
        return PanoptaImporter.builder()
                .syncPreset(syncPresetModel)
                .httpClientFactory(httpClientFactory)
                .build();
    }
}
