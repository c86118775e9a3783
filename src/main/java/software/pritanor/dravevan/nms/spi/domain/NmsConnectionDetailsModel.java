/*
 * Mutable address, port and certificate-check flag for a connection, with an id and a creation
 * time; the three connection values change through their update methods.
 */
package software.pritanor.dravevan.nms.spi.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class NmsConnectionDetailsModel {

    private Long id;

    private Long createTime;

    private String address;

    private Integer port;

    /**
     * This is a primitive, so it is false when the builder or the no-args constructor never sets
     * it.
     */
    private boolean skipCertCheck;

    public void updateAddress(String address) {
        this.address = address;
    }

    public void updatePort(Integer port) {
        this.port = port;
    }

    public void updateCertCheck(boolean skipCertCheck) {
        this.skipCertCheck = skipCertCheck;
    }

    @Override
    public String toString() {
        return "NmsConnectionDetailsModel{" + "id=" + this.id + ", createTime=" + this.createTime + ", address='"
                + this.address + '\'' + ", port=" + this.port + ", skipCertCheck=" + this.skipCertCheck + '}';
    }
}
