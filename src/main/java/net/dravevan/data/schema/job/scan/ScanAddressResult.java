/*
 * JPA entity for an address found by a scan preset. It records the address's reverse DNS name, its
 * ping, ssh and telnet availability, and whether a device with that address already exists.
 * Equality and hash code use only address, so results for the same address compare equal even
 * under different presets.
 */
package net.dravevan.data.schema.job.scan;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

import net.dravevan.data.schema.AbstractEntity;

import org.hibernate.annotations.Formula;

@Entity
@Table(name = "scan_address_result")
@Data
@EqualsAndHashCode(of = "address", callSuper = false)
public class ScanAddressResult extends AbstractEntity {

    private static final long serialVersionUID = 5183202080307922012L;

    @ManyToOne(optional = false)
    @JoinColumn(name = "scan_config_id")
    private ScanPreset scanPreset;

    @Column(nullable = false)
    private String address;

    @Column(name = "reverse_dns")
    private String reverseDns;

    @Column(name = "ping_available")
    private Boolean pingAvailable;

    @Column(name = "ssh_available")
    private Boolean sshAvailable;

    @Column(name = "telnet_available")
    private Boolean telnetAvailable;

    /**
     * The subquery yields 1 when any device row has this row's address and 0 otherwise, and
     * isPresent turns that into a boolean.
     */
    @Formula(value =
            "(SELECT CASE WHEN (COUNT(d.id) > 0) THEN 1 ELSE 0 END FROM device d WHERE d.address = address)")
    private int present;

    public boolean isPresent() {
        return present == 1;
    }

    @Override
    public String toString() {
        return "ScanAddressResult{" + "address='" + address + '\'' + ", reverseDns='" + reverseDns + '\'' +
                ", pingAvailable=" + pingAvailable + ", sshAvailable=" + sshAvailable + ", telnetAvailable=" +
                telnetAvailable + ", present=" + present + '}';
    }
}
