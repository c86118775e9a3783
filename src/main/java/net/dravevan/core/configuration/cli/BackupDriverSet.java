package net.dravevan.core.configuration.cli;

import java.util.EnumMap;
import java.util.Map;

import net.dravevan.core.drivers.cli.CliBackupDriver;
import net.dravevan.core.drivers.vendors.lenovo.LenovoNosBackupDriver;
import net.dravevan.core.drivers.vendors.mellanox.MlnxosBackupDriver;
import net.dravevan.core.drivers.vendors.metamako.MetamakoBackupDriver;
import net.dravevan.core.drivers.vendors.microsens.MicrosensBackupDriver;
import net.dravevan.core.drivers.vendors.ocnos.OcnosBackupDriver;
import net.dravevan.core.drivers.vendors.openwrt.OpenwrtBackupDriver;
import net.dravevan.core.drivers.vendors.overture.OvertureBackupDriver;
import net.dravevan.core.drivers.vendors.paloalto.PaloaltoBackupDriver;
import net.dravevan.core.drivers.vendors.patton.PattonSmartnodeBackupDriver;

import software.pritanor.core_api.shared.DeviceType;

/**
 * The CLI backup drivers, by the device types they back up. Built once, like
 * {@link DiscoveryDriverSet}.
 */
public enum BackupDriverSet {
    INSTANCE;

    private final Map<DeviceType, CliBackupDriver> cliBackupDrivers = new EnumMap<>(DeviceType.class);

    BackupDriverSet() {
        register(new LenovoNosBackupDriver());
        register(new MlnxosBackupDriver());
        register(new MetamakoBackupDriver());
        register(new MicrosensBackupDriver());
        register(new OcnosBackupDriver());
        register(new OpenwrtBackupDriver());
        register(new OvertureBackupDriver());
        register(new PaloaltoBackupDriver());
        register(new PattonSmartnodeBackupDriver());
    }

    private void register(CliBackupDriver driver) {
        for (DeviceType deviceType : driver.getCompatibleDeviceTypes()) {
            cliBackupDrivers.put(deviceType, driver);
        }
    }

    /**
     * @return null when no driver backs up the type
     */
    public CliBackupDriver getCliBackupDriver(DeviceType deviceType) {
        return deviceType == null ? null : cliBackupDrivers.get(deviceType);
    }
}
