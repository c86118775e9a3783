package net.dravevan.ui.widget.connector;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;

import net.dravevan.data.schema.connector.ConnectorConfigEntity;
import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;
import net.dravevan.data.schema.connector.PortEntity;
import net.dravevan.dto.ConnectorGroupInfoDto;
import net.dravevan.service.priv.impl.connector.domain.model.ConnectorCreateCommand;
import net.dravevan.service.priv.impl.connector.domain.model.ConnectorGroupDeleteCommand;
import net.dravevan.service.priv.impl.core.connector.shared.dto.update.ConnectorUpdateDto;

import software.pritanor.core_api.shared.ConnectorType;

/**
 * Connector utils.
 */
public class ConnectorUtils {

    /**
     * Ports are kept as strings and parsed with Integer.parseInt when a default config is built.
     */
    private static final String SSH_DEFAULT_PORT = "22";
    private static final String TELNET_DEFAULT_PORT = "23";
    private static final String HTTP_DEFAULT_PORT = "80";
    private static final String HTTPS_DEFAULT_PORT = "443";
    
    /**
     * Lower numbers sort first. Types missing from this map sort last, after HTTPS.
     */
    private static final HashMap<ConnectorType, Integer> CONNECTOR_UI_POSITION_MAP = new HashMap<>();

    private static final HashMap<ConnectorType, String> CONNECTOR_UI_NAME_MAP;

    static {
        CONNECTOR_UI_POSITION_MAP.put(ConnectorType.SSH, 0);
        CONNECTOR_UI_POSITION_MAP.put(ConnectorType.TELNET, 1);
        CONNECTOR_UI_POSITION_MAP.put(ConnectorType.HTTP, 2);
        CONNECTOR_UI_POSITION_MAP.put(ConnectorType.HTTPS, 3);

        CONNECTOR_UI_NAME_MAP = new HashMap<>();
        CONNECTOR_UI_NAME_MAP.put(ConnectorType.SSH, "SSH connector");
        CONNECTOR_UI_NAME_MAP.put(ConnectorType.TELNET, "Telnet connector");
        CONNECTOR_UI_NAME_MAP.put(ConnectorType.HTTP, "HTTP connector");
        CONNECTOR_UI_NAME_MAP.put(ConnectorType.HTTPS, "HTTPS connector");
    }

    private ConnectorUtils() {
        // private constructor
    }

    /**
     * Build default connector configuration of given connector type.
     *
     * @param type Connector type.
     * @return Connector settings model.
     */
    public static ConnectorConfigEntity getDefaultConfig(@NonNull ConnectorType type) {

        // Each default config holds a single default port. Only SSH starts enabled; Telnet, HTTP
        // and HTTPS start disabled.
        if (type == ConnectorType.SSH) {
            ConnectorConfigEntity sshConfig = new ConnectorConfigEntity();
            sshConfig.setType(ConnectorType.SSH);
            sshConfig.setEnabled(true);
            sshConfig.setPorts(Sets.newHashSet(new PortEntity(Integer.parseInt(SSH_DEFAULT_PORT))));

            return sshConfig;
        } else if (type == ConnectorType.TELNET) {
            ConnectorConfigEntity telnetConfig = new ConnectorConfigEntity();
            telnetConfig.setType(ConnectorType.TELNET);
            telnetConfig.setEnabled(false);
            telnetConfig.setPorts(Sets.newHashSet(new PortEntity(Integer.parseInt(TELNET_DEFAULT_PORT))));

            return telnetConfig;
        } else if (type == ConnectorType.HTTP) {
            ConnectorConfigEntity httpConfig = new ConnectorConfigEntity();
            httpConfig.setType(ConnectorType.HTTP);
            httpConfig.setEnabled(false);
            httpConfig.setPorts(Sets.newHashSet(new PortEntity(Integer.parseInt(HTTP_DEFAULT_PORT))));

            return httpConfig;
        } else if (type == ConnectorType.HTTPS) {
            ConnectorConfigEntity httpsConfig = new ConnectorConfigEntity();
            httpsConfig.setType(ConnectorType.HTTPS);
            httpsConfig.setEnabled(false);
            httpsConfig.setPorts(Sets.newHashSet(new PortEntity(Integer.parseInt(HTTPS_DEFAULT_PORT))));

            return httpsConfig;
        } else {
            // Thrown for any type other than the four handled above.
            throw new IllegalArgumentException("Only HTTP and HTTPs connectors can can be build here");
        }
    }

    /**
     * Get default {@link ConnectorConfigGroupEntity} object.
     * Default group consist of two connector configurations: SSH, Telnet.
     *
     * @return Default connector configuration group.
     */
    public static ConnectorConfigGroupEntity getDefaultConnectorConfigGroup() {

        // The returned group has no id, so ConnectorGroupWindow saves it through the create path.
        ConnectorConfigGroupEntity g = new ConnectorConfigGroupEntity();
        g.setConnectorConfigs(Sets.newHashSet(getDefaultConfig(ConnectorType.SSH), getDefaultConfig(ConnectorType.TELNET)));
        return g;
    }

    /**
     * Sort connector settings to:  SSH, Telnet, HTTP, HTTPs.
     * Doesn't change order of same type connector.
     *
     * @param configs Connector config list.
     */
    public static void sort(List<ConnectorConfigEntity> configs) {
        // List.sort is stable, which keeps connectors of the same type in their input order.
        configs.sort(Comparator.comparingInt(config -> CONNECTOR_UI_POSITION_MAP.getOrDefault(config.getType(), Integer.MAX_VALUE)));
    }

    /**
     * Get pretty connector type name.
     * @param type Connector type.
     * @return Connector type name.
     */
    public static String getConnectorName(ConnectorType type) {
        // Returns null for a type that has no entry in the name map.
        return CONNECTOR_UI_NAME_MAP.get(type);
    }

    /**
     * Update original connectors list with connectors from user parameter connector.
     * User connector should be from updated connectors.
     *
     * @param original Original connector list.
     * @param updated User selected connectors.
     */
    public static void replaceConnectors(Collection<ConnectorConfigEntity> original, Collection<ConnectorConfigEntity> updated) {
        // Every original entry whose type appears in updated is removed, then all of updated is
        // appended. For example, original {SSH, Telnet} with updated {Telnet'} becomes {SSH,
        // Telnet'}. The original collection must support removal through its iterator.
        for (Iterator<ConnectorConfigEntity> iterator = original.iterator(); iterator.hasNext(); ) {
            ConnectorConfigEntity config = iterator.next();

            for (ConnectorConfigEntity updateCandidate : updated) {
                if (config.getType().equals(updateCandidate.getType())) {
                    iterator.remove();
                    break;
                }
            }
        }

        // If updated holds two connectors of one type, both are added.
        original.addAll(updated);
    }

    /**
     * Translate internal connector setting to update API settings.
     *
     * @param configs Connector configurations to convert.
     */
    public static Collection<ConnectorUpdateDto> translateToUpdateDto(Collection<ConnectorConfigEntity> configs) {
        // Ports are sent as a list here, while translateToCreateDto collects them into a set.
        Collection<ConnectorUpdateDto> result = Lists.newArrayList();

        for (ConnectorConfigEntity config : configs) {
            result.add(
                    ConnectorUpdateDto.builder()
                            .type(config.getType())
                            .enabled(config.getEnabled())
                            .portCollection(config.getPorts().stream()
                                    .map(PortEntity::getPort)
                                    .collect(Collectors.toList())
                            )
                            .build()
            );
        }

        return result;
    }

    /**
     * Translate selected connector configuration group dto to {@link ConnectorGroupDeleteCommand}.
     *
     * @param dtoCollection DTO to translate.
     * @return Connector configuration group delete command.
     */
    public static ConnectorGroupDeleteCommand translateToDeleteDto(Collection<ConnectorGroupInfoDto> dtoCollection) {

        // A set, so two entries for the same group produce a single id.
        Set<Long> ids = new HashSet<>();

        for (ConnectorGroupInfoDto dto : dtoCollection) {
            ids.add(dto.getConnectorconfigGroup().getId());
        }

        return ConnectorGroupDeleteCommand.builder()
                .ids(ids)
                .build();
    }

    /**
     * Translate internal connector setting to create connector settings dto.
     *
     * @param connectors Connectors to translate.
     * @return Connector settings dto.
     */
    static Collection<ConnectorCreateCommand> translateToCreateDto(
            Collection<ConnectorConfigEntity> connectors) {

        // Package-private; used by ConnectorGroupWindow when creating a group.
        Collection<ConnectorCreateCommand> result = Lists.newArrayList();

        for (ConnectorConfigEntity connector : connectors) {
            result.add(ConnectorCreateCommand.builder()
                    .enabled(connector.getEnabled())
                    .type(connector.getType())
                    .ports(connector.getPorts().stream()
                            .map(PortEntity::getPort)
                            .collect(Collectors.toSet())
                    ).build()
            );
        }

        return result;
    }

}
