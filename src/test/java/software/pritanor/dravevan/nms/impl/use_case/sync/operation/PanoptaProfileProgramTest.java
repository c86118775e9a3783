package software.pritanor.dravevan.nms.impl.use_case.sync.operation;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.dravevan._new.ui.view._import.nms.NmsSyncView;
import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.data.schema.zone.ProxyType;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.service.zone.dto.ZoneFilter;
import net.dravevan.ui.view.ProgramScreens;
import net.dravevan.ui.view.ZonesView;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ApplicationListener;

import software.pritanor.dravevan.nms.spi.event.SyncFinishedEvent;

import stubs.nms.NmsStandIn;

/**
 * The program as its main method starts it under the "panopta" profile, with the Panopta stand-in
 * as its aggregator, set up by its wizard behind the licence check (the licensing server's answers
 * to zone and device additions are the test's input). The profile's one Panopta preset is made on
 * the NMS sync screen, which its route opens though the menu hides it; from the next start on, the
 * NMS sync service syncs it on the profile's schedule.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class PanoptaProfileProgramTest extends ProgramScreens {

    @TempDir
    static Path home;

    private NmsStandIn panopta;

    @Test
    void theProfilesPresetMadeOnTheScreenIsSyncedOnTheProfilesScheduleFromTheNextStart() throws Exception {
        panopta = NmsStandIn.start("panopta", Paths.get(getClass().getResource("/nms/panopta.json").toURI()), 0);
        String[] settings = {"--spring.profiles.active=composite,panopta",
                "--hosting-partner.aggregator-url=http://127.0.0.1:" + panopta.getPort() + "/v2/ncm_device_inventory",
                "--hosting-partner.schedule=0/5 * * * * ?"};
        startWithTheDeviceStandInAndOpenTheUi(home, "backup", "backup-password", settings);

        ZonesView zones = open(ZonesView.VIEW);
        access(() -> {
            click(zones, "Add new zone");
            fill(zones, "Zone name", "Panopta");
            fill(zones, "Zone ID", "1");
            fill(zones, "Connection method", ProxyType.EMBEDDED);
            click(zones, "Confirm");
        });
        ZoneEntity zone = access(() -> api().getZoneService().getZones(ZoneFilter.builder().build(), user()).get(0));
        NmsSyncView sync = open(NmsSyncView.VIEW);
        access(() -> {
            click(sync, "Add preset");
            fill(sync, "Sync from", ImporterType.PANOPTA);
            fill(sync, "OnSight Key", "ApiKey panopta-token");
            fill(sync, "Please select Zone to sync devices into:", zone);
            click(sync, "Create Preset");
        });

        restartBehindTheLicenceCheck(home, settings);
        BlockingQueue<SyncFinishedEvent> finished = new LinkedBlockingQueue<>();
        program.addApplicationListener((ApplicationListener<SyncFinishedEvent>) finished::add);
        assertThat(finished.poll(60, TimeUnit.SECONDS)).as("sync finished").isNotNull();
        assertThat(program.getBean(RepositoryProvider.class).lookup(DeviceRepository.class)
                .findAllByZoneIdentityIn(List.of(Identity.of(zone.getId()))))
                .extracting(device -> device.getAddress() + "|" + device.isManaged())
                .containsOnly("10.80.0.1|true", "10.80.0.2|false");
    }

    @AfterAll
    void stopPanopta() {
        if (panopta != null) {
            panopta.close();
        }
    }
}
