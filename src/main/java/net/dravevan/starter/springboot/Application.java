package net.dravevan.starter.springboot;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.dravevan.DravevanApplication;
import net.dravevan.core.CoreApplication;
import net.dravevan.data.DataAutoConfiguration;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.context.PropertyPlaceholderAutoConfiguration;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

import software.pritanor.dravevan.aaa.impl.DravevanAAAAutoConfiguration;
import software.pritanor.dravevan.licensing.LicensingImplAutoConfiguration;
import software.pritanor.dravevan.licensing.LicensingStageAutoConfiguration;
import software.pritanor.dravevan.nms.impl.NMSImplAutoConfiguration;
import software.pritanor.dravevan.partner.panopta.PanoptaPartnerAutoConfiguration;
import software.pritanor.dravevan.persistence.impl.querydsl.PersistenceQueryDslAutoConfiguration;

/**
 * The program's primary source: the application and the modules it is built from. Spring Boot's
 * auto-configuration is not enabled; DravevanApplication imports the parts of it the program uses
 * and the data module sets up the data source, JPA and Liquibase itself. The embedded core joins
 * the same context; the placeholders of @Value settings are resolved from the start.
 */
@Configuration
@Import({
        PropertyPlaceholderAutoConfiguration.class,
        DravevanApplication.class,
        CoreApplication.class,
        DataAutoConfiguration.class,
        PersistenceQueryDslAutoConfiguration.class,
        DravevanAAAAutoConfiguration.class,
        LicensingImplAutoConfiguration.class,
        LicensingStageAutoConfiguration.class,
        NMSImplAutoConfiguration.class,
        PanoptaPartnerAutoConfiguration.class
})
public class Application {

    /**
     * The core creates each zone's device output file in this folder, but not the folder itself.
     */
    public Application(@Value("${dravevan.server.core.device-output-dir}") final Path deviceOutputDir) throws IOException {
        Files.createDirectories(deviceOutputDir);
    }
}
