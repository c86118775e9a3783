/*
 * Persistent entity for where an importer connects: an address, an optional port and a flag for
 * skipping certificate checks, mapped to nms_connection_details. Accessors are plain
 * pass-throughs, and toString adds the inherited id and createTime.
 */
package net.dravevan.data.schema.job.sync.preset;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import net.dravevan.data.schema.AbstractEntity;

/**
 * NMS importer connection details
 * <p>
 */
@Entity
@Table(name = "nms_connection_details")
public class NmsConnectionDetails extends AbstractEntity {

    private static final long serialVersionUID = 1853683756249212862L;

    @Column
    private String address;

    /**
     * Boxed Integer, so a row can hold no port at all; callers of getPort must handle null.
     */
    @Column
    private Integer port;

    /**
     * Primitive boolean, so an instance that never had the flag set holds false.
     */
    @Column(name = "skip_cert_check")
    private boolean skipCertCheck;

    public NmsConnectionDetails() {
    }

    @Override
    public String toString() {
        return "NmsConnectionDetails{" +
                "id=" + id +
                ", createTime=" + createTime +
                ", address='" + address + '\'' +
                ", port=" + port +
                ", skipCert=" + skipCertCheck +
                '}';
    }

    public String getAddress() {
        return address;
    }

    public Integer getPort() {
        return port;
    }

    public boolean isSkipCertCheck() {
        return skipCertCheck;
    }

    public void setAddress(final String address) {
        this.address = address;
    }

    public void setPort(final Integer port) {
        this.port = port;
    }

    public void setSkipCertCheck(final boolean skipCertCheck) {
        this.skipCertCheck = skipCertCheck;
    }
}
