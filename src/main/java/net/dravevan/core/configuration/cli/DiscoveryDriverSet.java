package net.dravevan.core.configuration.cli;

import java.util.LinkedHashSet;
import java.util.Set;

import net.dravevan.core.drivers.cli.CliDiscoveryDriver;
import net.dravevan.core.drivers.vendors.metaswitch.MetaswitchDiscoveryDriver;
import net.dravevan.core.drivers.vendors.ocnos.OcnosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.opnsense.OpnsenseDiscoveryDriver;
import net.dravevan.core.drivers.vendors.patton.PattonSmartnodeDiscoveryDriver;

/**
 * Single-constant enum holding one shared set of CLI discovery drivers. The JVM initializes an
 * enum class once, on first use, and serializes that initialization, so the constructor runs
 * exactly once even when several threads reach INSTANCE at the same time.
 */
public enum DiscoveryDriverSet {
    /**
     * Keep this the only constant. Each enum constant runs the constructor on its own, so a second
     * constant would build a second, separate set of every driver.
     */
    INSTANCE;

    /**
     * Final and assigned only in the constructor, so the reference never changes after
     * initialization. Its contents stay as listed below unless a caller changes the set returned
     * by the getter.
     */
    private final Set<CliDiscoveryDriver> cliDiscoveryDrivers;

    /**
     * Builds every driver eagerly, one instance per driver class, the first time INSTANCE is
     * touched. If any of these constructors throws, enum initialization fails with
     * ExceptionInInitializerError and every later use of DiscoveryDriverSet fails with
     * NoClassDefFoundError. No partially filled set is ever handed out, but a single failing
     * driver constructor makes the whole set unavailable.
     */
    DiscoveryDriverSet() {
        // LinkedHashSet keeps the order of the add calls below, so iterating this set visits the
        // drivers in exactly that sequence. Moving a line moves that driver's position for every
        // consumer that walks the set. A second add of an element the set already holds as equal
        // is ignored and the first copy keeps its earlier slot, so a repeated line neither fails
        // nor changes the order.
        cliDiscoveryDrivers = new LinkedHashSet<>();
        cliDiscoveryDrivers.add(new PattonSmartnodeDiscoveryDriver());
        cliDiscoveryDrivers.add(new OcnosDiscoveryDriver());
        cliDiscoveryDrivers.add(new OpnsenseDiscoveryDriver());
        cliDiscoveryDrivers.add(new MetaswitchDiscoveryDriver());
        // Appending a new driver here puts it last in iteration order and leaves the position of
        // every existing entry unchanged. Inserting it higher up shifts every driver below it one
        // place later.
    }

    /**
     * Returns the field itself, with no copy and no read-only wrapper, so every caller shares the
     * one set built in the constructor. Callers must treat it as read-only: adding or removing a
     * driver through this reference changes what every later caller sees for as long as the enum
     * class stays loaded. LinkedHashSet does no locking of its own, so the set stays consistent
     * across threads only while nobody changes it.
     */
    public Set<CliDiscoveryDriver> getCliDiscoveryDrivers() {
        return cliDiscoveryDrivers;
    }
}
