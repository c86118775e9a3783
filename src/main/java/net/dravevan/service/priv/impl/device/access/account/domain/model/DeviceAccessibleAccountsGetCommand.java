/*
 * Mutable holder for a device id, a search string and Spring paging settings; Lombok generates the
 * builder, getters and setters, and toString prints all three fields.
 */
package net.dravevan.service.priv.impl.device.access.account.domain.model;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import org.springframework.data.domain.Pageable;

@Builder
@Setter
@Getter
public class DeviceAccessibleAccountsGetCommand {

    private long deviceId;
    private String search;
    private Pageable pageable;

    @Override
    public String toString() {
        return "DeviceAccessibleAccountsGetCommand{" +
                "deviceId=" + deviceId +
                ", search='" + search + '\'' +
                ", pageable=" + pageable +
                '}';
    }
}
