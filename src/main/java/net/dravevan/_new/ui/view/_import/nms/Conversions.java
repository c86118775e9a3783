/*
 * Converts between the sync preset editor's SyncPresetBean and the use-case objects. Outgoing, it
 * builds create and update commands. Incoming, it rebuilds a bean from a stored SyncPresetDto.
 * Outgoing, the form bean's marker interfaces (checked with instanceof) decide which connection
 * and credential fields are copied. Incoming, the importer type decides which concrete form bean
 * is built. Schedule, Zabbix advanced settings and sync rules each have a pair of overloads, one
 * per direction. The incoming direction resolves schedule and zone ids into objects through
 * DravevanApi services.
 */
package net.dravevan._new.ui.view._import.nms;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;

import net.dravevan._new.ui.DravevanUI;
import net.dravevan._new.ui.view._import.nms.advance_settings.bean.ZabbixAdvancedSettingsBean;
import net.dravevan._new.ui.view._import.nms.nms_form.bean.HasNoConnectionDetails;
import net.dravevan._new.ui.view._import.nms.nms_form.bean.HasPassword;
import net.dravevan._new.ui.view._import.nms.nms_form.bean.HasServerAddress;
import net.dravevan._new.ui.view._import.nms.nms_form.bean.HasServerPort;
import net.dravevan._new.ui.view._import.nms.nms_form.bean.HasServerUrl;
import net.dravevan._new.ui.view._import.nms.nms_form.bean.HasSkipCertificate;
import net.dravevan._new.ui.view._import.nms.nms_form.bean.HasToken;
import net.dravevan._new.ui.view._import.nms.nms_form.bean.HasUsername;
import net.dravevan._new.ui.view._import.nms.nms_form.bean.LibreNMSBean;
import net.dravevan._new.ui.view._import.nms.nms_form.bean.NetXMSBean;
import net.dravevan._new.ui.view._import.nms.nms_form.bean.ObserviumBean;
import net.dravevan._new.ui.view._import.nms.nms_form.bean.PRTGBean;
import net.dravevan._new.ui.view._import.nms.nms_form.bean.PanoptaBean;
import net.dravevan._new.ui.view._import.nms.nms_form.bean.PowercodeBean;
import net.dravevan._new.ui.view._import.nms.nms_form.bean.ScheduleBean;
import net.dravevan._new.ui.view._import.nms.nms_form.bean.ZabbixBean;
import net.dravevan._new.ui.view._import.nms.rules.bean.SyncRuleBean;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.service.pub.vaadin.DravevanApi;

import software.pritanor.dravevan.nms.impl.adapter.web.vaadin.dto.SyncPresetDto;
import software.pritanor.dravevan.nms.spi.use_case.NmsAdvancedSettings;
import software.pritanor.dravevan.nms.spi.use_case.NmsConnectionDetails;
import software.pritanor.dravevan.nms.spi.use_case.NmsCredentials;
import software.pritanor.dravevan.nms.spi.use_case.ScheduledSync;
import software.pritanor.dravevan.nms.spi.use_case.SyncRule;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_create.SyncPresetCreateCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_update.SyncPresetUpdateCommand;

/**
 * Stateless and package-private; every conversion is a static method.
 */
final class Conversions {

    /**
     * The command carries no id. Connection details, schedule and advanced settings may be null
     * when the bean's form type or settings have none.
     */
    static SyncPresetCreateCommand convertToCreateCommand(@NonNull final SyncPresetBean syncPresetBean) {
        SyncPresetCreateCommand.SyncPresetCreateCommandBuilder commandBuilder = SyncPresetCreateCommand.builder();

        commandBuilder.importerType(syncPresetBean.getImporterType());
        commandBuilder.connectionDetails(convertConnectionDetails(syncPresetBean));
        commandBuilder.credentials(convertCredentials(syncPresetBean));
        commandBuilder.scheduledSync(convertSchedule(syncPresetBean));
        commandBuilder.advancedSettings(convertAdvancedSettings(syncPresetBean));
        commandBuilder.syncRules(convertSyncRules(syncPresetBean));

        return commandBuilder.build();
    }

    /**
     * Identical to convertToCreateCommand apart from the id, so both commands share one set of
     * helpers and a change to any helper affects both.
     */
    static SyncPresetUpdateCommand convertToUpdateCommand(@NonNull final SyncPresetBean syncPresetBean) {
        SyncPresetUpdateCommand.SyncPresetUpdateCommandBuilder updateBuilder = SyncPresetUpdateCommand.builder();

        updateBuilder.id(syncPresetBean.getId());
        updateBuilder.importerType(syncPresetBean.getImporterType());
        updateBuilder.connectionDetails(convertConnectionDetails(syncPresetBean));
        updateBuilder.credentials(convertCredentials(syncPresetBean));
        updateBuilder.scheduledSync(convertSchedule(syncPresetBean));
        updateBuilder.advancedSettings(convertAdvancedSettings(syncPresetBean));
        updateBuilder.syncRules(convertSyncRules(syncPresetBean));

        return updateBuilder.build();
    }

    /**
     * The inverse direction turns a stored preset into an editable bean. It calls the schedule and
     * zone services once per scheduled preset and once per rule.
     */
    static SyncPresetBean convertToBean(@NonNull final SyncPresetDto syncPresetDto, @NonNull final DravevanApi dravevanApi) {
        return SyncPresetBean.builder()
                .id(syncPresetDto.getId())
                .importerType(syncPresetDto.getImporterType())
                .nmsFormBean(convertConnectionDetailsAndCredentials(syncPresetDto))
                .scheduleBean(convertSchedule(syncPresetDto, dravevanApi))
                .advancedSettingsBean(convertAdvancedSettings(syncPresetDto))
                .syncRuleBeans(convertSyncRules(syncPresetDto, dravevanApi))
                .build();
    }

    //  PRIVATE

    private static NmsConnectionDetails convertConnectionDetails(SyncPresetBean syncPresetBean) {
        // Form types marked HasNoConnectionDetails send null rather than an empty
        // NmsConnectionDetails.
        if (syncPresetBean.getNmsFormBean() instanceof HasNoConnectionDetails) {
            return null;
        }

        NmsConnectionDetails.NmsConnectionDetailsBuilder builder = NmsConnectionDetails.internalBuilder();

        // A URL takes precedence over a plain address, so a form implementing both sends only its
        // server URL. A form implementing neither leaves the address at the builder's default.
        if (syncPresetBean.getNmsFormBean() instanceof HasServerUrl) {
            builder.address(((HasServerUrl) syncPresetBean.getNmsFormBean()).getServerURL());
        } else if (syncPresetBean.getNmsFormBean() instanceof HasServerAddress) {
            builder.address(((HasServerAddress) syncPresetBean.getNmsFormBean()).getServerAddress());
        }

        // Port and certificate flag are set only when the form declares them; otherwise the
        // builder defaults stand.
        if (syncPresetBean.getNmsFormBean() instanceof HasServerPort) {
            builder.port(((HasServerPort) syncPresetBean.getNmsFormBean()).getServerPort());
        }

        if (syncPresetBean.getNmsFormBean() instanceof HasSkipCertificate) {
            builder.skipCertCheck(((HasSkipCertificate) syncPresetBean.getNmsFormBean()).isSkipCertificateCheck());
        }

        return builder.build();
    }

    private static NmsCredentials convertCredentials(SyncPresetBean syncPresetBean) {
        // Credentials are always built, even for a form with none of the three interfaces, leaving
        // every field at the builder default. The three checks are independent, so a form may
        // supply any combination, such as username plus password or just a token.
        NmsCredentials.NmsCredentialsBuilder builder = NmsCredentials.internalBuilder();

        if (syncPresetBean.getNmsFormBean() instanceof HasUsername) {
            builder.username(((HasUsername) syncPresetBean.getNmsFormBean()).getUsername());
        }
        if (syncPresetBean.getNmsFormBean() instanceof HasPassword) {
            builder.password(((HasPassword) syncPresetBean.getNmsFormBean()).getPassword());
        }
        if (syncPresetBean.getNmsFormBean() instanceof HasToken) {
            builder.token(((HasToken) syncPresetBean.getNmsFormBean()).getToken());
        }

        return builder.build();
    }

    /**
     * Builds the form bean matching the importer type and copies only the fields that form uses. A
     * PANOPTA preset reads only the token and never touches connection details. Every other listed
     * type dereferences both getConnectionDetails() and getCredentials(), so those must be
     * non-null in the DTO.
     */
    private static Bean convertConnectionDetailsAndCredentials(SyncPresetDto syncPresetDto) {
        switch (syncPresetDto.getImporterType()) {
            case LIBRENMS:
                return LibreNMSBean.builder()
                        .skipCertificateCheck(syncPresetDto.getConnectionDetails().isSkipCertCheck())
                        .serverURL(syncPresetDto.getConnectionDetails().getAddress())
                        .token(syncPresetDto.getCredentials().getToken())
                        .build();
            case NETXMS:
                return NetXMSBean.builder()
                        .serverAddress(syncPresetDto.getConnectionDetails().getAddress())
                        .serverPort(syncPresetDto.getConnectionDetails().getPort())
                        .username(syncPresetDto.getCredentials().getUsername())
                        .password(syncPresetDto.getCredentials().getPassword())
                        .build();
            case OBSERVIUM:
                return ObserviumBean.builder()
                        .serverURL(syncPresetDto.getConnectionDetails().getAddress())
                        .skipCertificateCheck(syncPresetDto.getConnectionDetails().isSkipCertCheck())
                        .username(syncPresetDto.getCredentials().getUsername())
                        .password(syncPresetDto.getCredentials().getPassword())
                        .build();
            case PANOPTA:
                return PanoptaBean.builder()
                        .token(syncPresetDto.getCredentials().getToken())
                        .build();
            case POWERCODE:
                return PowercodeBean.builder()
                        .serverAddress(syncPresetDto.getConnectionDetails().getAddress())
                        .skipCertificateCheck(syncPresetDto.getConnectionDetails().isSkipCertCheck())
                        .token(syncPresetDto.getCredentials().getToken())
                        .build();
            case PRTG:
                return PRTGBean.builder()
                        .serverURL(syncPresetDto.getConnectionDetails().getAddress())
                        .skipCertificateCheck(syncPresetDto.getConnectionDetails().isSkipCertCheck())
                        .username(syncPresetDto.getCredentials().getUsername())
                        .password(syncPresetDto.getCredentials().getPassword())
                        .build();
            case ZABBIX:
                return ZabbixBean.builder()
                        .serverURL(syncPresetDto.getConnectionDetails().getAddress())
                        .skipCertificateCheck(syncPresetDto.getConnectionDetails().isSkipCertCheck())
                        .username(syncPresetDto.getCredentials().getUsername())
                        .password(syncPresetDto.getCredentials().getPassword())
                        .build();
            // An importer type with no case here throws. A new type needs a case here and one in
            // EmptySyncPresetBeanProvider's form factory.
            default:
                throw new IllegalStateException("Unsupported importer type " + syncPresetDto.getImporterType());
        }
    }

    /**
     * With scheduling off the command carries a null schedule. With it on, getSchedule() must be
     * non-null. Only the schedule's id and the track-default flag are sent.
     */
    private static ScheduledSync convertSchedule(SyncPresetBean syncPresetBean) {
        if (syncPresetBean.getScheduleBean().isShouldScheduleSync()) {
            return new ScheduledSync(syncPresetBean.getScheduleBean().getSchedule().getId(), syncPresetBean.getScheduleBean().getTrackDefaultSchedule());
        }

        return null;
    }

    private static ScheduleBean convertSchedule(SyncPresetDto syncPresetDto, DravevanApi dravevanApi) {
        // A DTO without a schedule id yields a null ScheduleBean rather than one with scheduling
        // off. Otherwise the bean has scheduling on, holds the schedule fetched by that id, and
        // takes the DTO's track-default flag.
        return syncPresetDto.getScheduleId() == null ? null : ScheduleBean.builder()
                .shouldScheduleSync(syncPresetDto.getScheduleId() != null)
                .schedule(syncPresetDto.getScheduleId() == null ? null : dravevanApi.getScheduleService()
                        .getSchedule(syncPresetDto.getScheduleId()))
                .trackDefaultSchedule(syncPresetDto.getScheduleId() == null ? null : syncPresetDto.getTrackDefaultSchedule())
                .build();
    }

    private static NmsAdvancedSettings convertAdvancedSettings(SyncPresetBean syncPresetBean) {
        // Only Zabbix has advanced settings. For ZABBIX the bean's settings object is cast to
        // ZabbixAdvancedSettingsBean, so it must be that type and non-null. Address priority and
        // description priority are passed to the builder in that order. Every other importer type
        // sends null.
        if (syncPresetBean.getImporterType() == ImporterType.ZABBIX) {
            return NmsAdvancedSettings.builder(((ZabbixAdvancedSettingsBean) syncPresetBean.getAdvancedSettingsBean()).getAddressPriority(),
                    ((ZabbixAdvancedSettingsBean) syncPresetBean.getAdvancedSettingsBean()).getDescriptionPriority()).build();
        }

        return null;
    }

    private static ZabbixAdvancedSettingsBean convertAdvancedSettings(SyncPresetDto syncPresetDto) {
        // A DTO with no advanced settings gives a null bean. Otherwise the Zabbix priority fields
        // are copied without checking the importer type.
        if (syncPresetDto.getAdvancedSettings() == null) {
            return null;
        }

        return ZabbixAdvancedSettingsBean.builder()
                .addressPriority(syncPresetDto.getAdvancedSettings().getZabbixAddressPriority())
                .descriptionPriority(syncPresetDto.getAdvancedSettings().getZabbixDescriptionPriority())
                .build();
    }

    /**
     * Each rule sends only its source and its zone id; the rule bean's own id is dropped. Every
     * rule must have a zone, or getZone().getId() throws. The LinkedHashSet keeps the form's rule
     * order, and rules equal under SyncRule's equals collapse into one entry.
     */
    private static Set<SyncRule> convertSyncRules(SyncPresetBean syncPresetBean) {
        return syncPresetBean.getSyncRuleBeans().stream()
                .map(syncRuleBean -> SyncRule.internalBuilder()
                        .syncFrom(syncRuleBean.getFrom())
                        .toZoneId(syncRuleBean.getZone().getId())
                        .build())
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * Each zone is fetched as the current UI user, so this must run where DravevanUI.getCurrent()
     * returns a UI. Rule order from the DTO is kept.
     */
    private static Set<SyncRuleBean> convertSyncRules(SyncPresetDto syncPresetDto, DravevanApi dravevanApi) {
        // The rule id is carried back into the bean. The zone fetched for each rule is copied with
        // copy() before being stored.
        return syncPresetDto.getSyncRules().stream().map(syncRuleDto -> SyncRuleBean.builder()
                        .id(syncRuleDto.getId())
                        .from(syncRuleDto.getSyncFrom())
                        .zone(dravevanApi.getZoneService().getZone(syncRuleDto.getToZoneId(), DravevanUI.getCurrent().getDravevanUser()).copy())
                        .build())
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    private Conversions() {
        // utility class
    }
}
