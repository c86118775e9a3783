package net.dravevan.core.drivers.definitions;

/**
 * Marks the classes that hold the {@link DeviceFamilySpecification} of a device family.
 */
public interface DeviceFamilySpecBuilder {
}
