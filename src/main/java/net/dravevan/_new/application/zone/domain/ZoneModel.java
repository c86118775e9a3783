package net.dravevan._new.application.zone.domain;

import java.util.Objects;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.zone.ProxyType;

import software.pritanor.core_api.other.logging.LogLevel;

/**
 * A zone: its names, and through which proxy the core reaches its devices. Use cases change it
 * through the change* methods, which keep only the proxy info of the new proxy type; the setters
 * serve the mapping from and to storage. The fields without a change method (isDefault,
 * collectDeviceOutput, logLevel, createTime) are carried so that saving the model keeps what the
 * stored zone holds.
 */
@Getter
@Setter
@NoArgsConstructor
public class ZoneModel {

    private Identity identity;
    private Long createTime;
    private String name;
    private String number;
    private String description;
    private Boolean isDefault = Boolean.FALSE;
    private boolean collectDeviceOutput;
    private LogLevel logLevel = LogLevel.INFO;
    private ProxyType proxyType = ProxyType.EMBEDDED;
    private RemoteCoreInfoModel remoteCoreInfoModel;
    private NetxmsProxyInfoModel netxmsProxyInfoModel;

    /**
     * True once changeNumber set a number other than the stored one; devices keep a copy of the
     * zone number, which persistence then rewrites.
     */
    private boolean numberUpdated;

    public ZoneModel(final String uuid, final String name, final String number, final String description) {
        this.identity = Identity.of(uuid);
        this.name = name;
        this.number = number;
        this.description = description;
    }

    public void changeName(final String name) {
        this.name = name;
    }

    public void changeNumber(final String number) {
        if (!Objects.equals(this.number, number)) {
            this.number = number;
            this.numberUpdated = true;
        }
    }

    public void changeDescription(final String description) {
        this.description = description;
    }

    public void changeToEmbeddedZone() {
        this.proxyType = ProxyType.EMBEDDED;
        this.remoteCoreInfoModel = null;
        this.netxmsProxyInfoModel = null;
    }

    public void changeToRemoteZone(final RemoteCoreInfoModel remoteCoreInfoModel) {
        this.proxyType = ProxyType.REMOTE_CORE;
        this.remoteCoreInfoModel = remoteCoreInfoModel;
        this.netxmsProxyInfoModel = null;
    }

    public void changeToNetxmsZone(final NetxmsProxyInfoModel netxmsProxyInfoModel) {
        this.proxyType = ProxyType.NETXMS_AGENT;
        this.netxmsProxyInfoModel = netxmsProxyInfoModel;
        this.remoteCoreInfoModel = null;
    }

    /**
     * Hands the live connection state to the proxy info of the same kind; a state of another kind,
     * or none, changes nothing.
     */
    public void updateProxyState(final ZoneProxyState proxyState) {
        if (proxyState instanceof RemoteCoreProxyState && Objects.nonNull(remoteCoreInfoModel)) {
            remoteCoreInfoModel.setProxyState((RemoteCoreProxyState) proxyState);
        } else if (proxyState instanceof NetxmsProxyState && Objects.nonNull(netxmsProxyInfoModel)) {
            netxmsProxyInfoModel.setProxyState((NetxmsProxyState) proxyState);
        }
    }

    @Override
    public String toString() {
        return "ZoneModel{" +
                "identity=" + identity +
                ", name='" + name + '\'' +
                ", number='" + number + '\'' +
                ", description='" + description + '\'' +
                ", isDefault=" + isDefault +
                ", proxyType=" + proxyType +
                ", remoteCoreInfoModel=" + remoteCoreInfoModel +
                ", netxmsProxyInfoModel=" + netxmsProxyInfoModel +
                '}';
    }
}
