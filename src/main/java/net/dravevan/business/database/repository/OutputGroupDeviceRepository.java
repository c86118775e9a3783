/*
 * Stores the devices that belong to a push output group. Answers count and page queries over one
 * group, optionally narrowed by a text filter, alongside lookups by device.
 */
package net.dravevan.business.database.repository;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import net.dravevan.schema.Device;
import net.dravevan.schema.OutputGroupDevice;
import net.dravevan.schema.PushOutputGroup;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.EntityGraph;
import org.springframework.data.jpa.repository.Query;

public interface OutputGroupDeviceRepository extends BaseRepository<OutputGroupDevice>, OutputGroupDeviceRepositoryCustom {

    Iterable<OutputGroupDevice> saveAll(Iterable<OutputGroupDevice> outputGroupDevice);

    List<OutputGroupDevice> findAllByPushOutputGroup(PushOutputGroup pushOutputGroup);

    @Query("SELECT COUNT(d) FROM OutputGroupDevice d WHERE d.pushOutputGroup = ?1")
    int countOutputGroupDevices(PushOutputGroup pushOutputGroup);

    /**
     * The query upper-cases address and description but not the filter, and adds no wildcards.
     * Callers therefore pass an upper-cased pattern such as "%SW1%", which matches the address
     * "sw1-core".
     */
    @Query("SELECT COUNT(d) FROM OutputGroupDevice d WHERE d.pushOutputGroup = ?1 " +
            "AND (UPPER(d.address) LIKE ?2 OR UPPER(d.description) LIKE ?2)")
    int countOutputGroupDevices(PushOutputGroup pushOutputGroup, String filter);

    @Query("SELECT d FROM OutputGroupDevice d WHERE d.pushOutputGroup = ?1")
    List<OutputGroupDevice> pageOutputGroupDevices(PushOutputGroup pushOutputGroup, final Pageable pageable);

    /**
     * Shares the filter predicate of the count above, so a filtered page and its total agree.
     */
    @Query("SELECT d FROM OutputGroupDevice d WHERE d.pushOutputGroup = ?1 " +
            "AND (UPPER(d.address) LIKE ?2 OR UPPER(d.description) LIKE ?2)")
    List<OutputGroupDevice> pageOutputGroupDevices(PushOutputGroup pushOutputGroup, String filter, final Pageable pageable);

    void deleteAllByPushOutputGroupIsIn(Iterable<PushOutputGroup> pushOutputGroup);

    Set<OutputGroupDevice> findAllByDeviceIn(Collection<Device> deviceList);

    /**
     * The entity graph loads each row's device in the same query; findAllByDeviceIn leaves that to
     * the default fetch plan.
     */
    @EntityGraph(attributePaths = {"device"})
    Set<OutputGroupDevice> findByDeviceIn(Collection<Device> deviceList);

}
