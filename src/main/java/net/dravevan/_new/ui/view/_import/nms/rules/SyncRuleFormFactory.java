/*
 * Maps each supported importer type to a SyncRuleForm with its own description, detail text,
 * documentation link taken from DocumentationProperties, error message and per-line validation
 * regex. Five importer types are handled and any other value throws. Only the Observium
 * configuration makes the source list optional; the rest keep the default of required.
 */
package net.dravevan._new.ui.view._import.nms.rules;

import lombok.NonNull;

import net.dravevan.DocumentationProperties;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.service.pub.vaadin.DravevanApi;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

final class SyncRuleFormFactory {

    static SyncRuleForm getRuleForm(@NonNull Role role, @NonNull DravevanApi dravevanApi, @NonNull ImporterType importerType, @NonNull DocumentationProperties documentationProperties) {
        switch (importerType) {
            case NETXMS:
                return new SyncRuleForm(role, dravevanApi, getNetxmsFormConfiguration(documentationProperties));
            case ZABBIX:
                return new SyncRuleForm(role, dravevanApi, getZabbixFormConfiguration(documentationProperties));
            case PRTG:
                return new SyncRuleForm(role, dravevanApi, getPrtgFormConfiguration(documentationProperties));
            case OBSERVIUM:
                return new SyncRuleForm(role, dravevanApi, getObserviumFormConfiguration(documentationProperties));
            case LIBRENMS:
                return new SyncRuleForm(role, dravevanApi, getLibreNMSFormConfiguration(documentationProperties));
            default:
                throw new IllegalStateException("Unsupported NMS syncer type " + importerType);
        }
    }

    private static SyncRuleForm.Configuration getNetxmsFormConfiguration(DocumentationProperties documentationProperties) {
        return SyncRuleForm.Configuration.builder()
                .fromContainerDescription("Provide NetXMS container names, one per line")
                .fromContainerLink(documentationProperties.getNetxmsContainersLink())
                .fromContainerDescriptionDetail("(you can also provide container IDs in #1234 format)")
                .fromRequiredMessage("NetXMS container names invalid format")
                .syncFromValidationRegex("(?m)^#\\d+?$|^(?:[a-zA-Z\\h\\/\\-\\\\\\_]+\\d*)+")
                .build();
    }

    private static SyncRuleForm.Configuration getZabbixFormConfiguration(DocumentationProperties documentationProperties) {
        // Any non-empty line passes, so group names need no prefix; no detail text is set.
        return SyncRuleForm.Configuration.builder()
                .fromContainerDescription("Provide Zabbix group names, one per line ")
                .fromContainerLink(documentationProperties.getZabbixGroupsLink())
                .fromRequiredMessage("Zabbix group names invalid format")
                .syncFromValidationRegex("(?m)^.+$")
                .build();

    }

    private static SyncRuleForm.Configuration getPrtgFormConfiguration(DocumentationProperties documentationProperties) {
        return SyncRuleForm.Configuration.builder()
                .fromContainerDescription("Provide tags, or import node IDs, one per line")
                .fromContainerLink(documentationProperties.getPrtgTagsAndNodesLink())
                .fromContainerDescriptionDetail("(provide tags in \"@TagName\" format, or import node IDs in \"#1324\" format)")
                .fromRequiredMessage("PRTG container IDs or tags invalid format")
                .syncFromValidationRegex("(?m)^#\\d+?$|^@.+$")
                .build();
    }

    private static SyncRuleForm.Configuration getObserviumFormConfiguration(DocumentationProperties documentationProperties) {
        return SyncRuleForm.Configuration.builder()
                .fromContainerDescription("Provide group IDs, one per line")
                .fromContainerLink(documentationProperties.getObserviumGroupsLink())
                .fromContainerDescriptionDetail("(provide group IDs in \"#1324\" format)")
                .fromRequiredMessage("Observium container groups invalid format")
                .syncFromValidationRegex("(?m)^#\\d+?$|^$")
                .syncFromRequired(false)
                .build();
    }

    private static SyncRuleForm.Configuration getLibreNMSFormConfiguration(DocumentationProperties documentationProperties) {
        return SyncRuleForm.Configuration.builder()
                .fromContainerDescription("Provide LibreNMS device groups names, one per line ")
                .fromContainerLink(documentationProperties.getLibrenmsGroupsLink())
                .fromRequiredMessage("LibreNMS container device groups names invalid format")
                .syncFromValidationRegex("(?m)^@.+")
                .build();
    }

    public SyncRuleFormFactory() {
        super();
    }
}
