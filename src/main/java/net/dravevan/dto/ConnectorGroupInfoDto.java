/*
 * Lombok-generated getters, toString and builder for a connector group's name, tag and port lists.
 * The builder's constructor throws NullPointerException for any field marked @NonNull, but
 * description and the HTTP and HTTPS ports may be null.
 */
package net.dravevan.dto;

import java.util.Collection;

import javax.annotation.Nullable;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;

@Getter
@ToString
@Builder
public class ConnectorGroupInfoDto {

    @NonNull
    private ConnectorConfigGroupEntity connectorconfigGroup;

    @NonNull
    private String name;

    @Nullable
    private String description;

    @NonNull
    private String tagName;

    @NonNull
    private Collection<Integer> sshPorts;

    @NonNull
    private Collection<Integer> telnetPorts;

    @Nullable
    private Collection<Integer> httpPorts;

    @Nullable
    private Collection<Integer> httpsPorts;
}
