/*
 * Starts the Spring Boot application from the command line and hands the program arguments to
 * Spring.
 */
package software.pritanor.bootstrap;

import net.dravevan.starter.springboot.Application;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

import software.pritanor.starter.AbstractCommonWarServletSupportInitializer;

@SpringBootApplication
@AbstractCommonWarServletSupportInitializer.NetCoreWarServletMainClass
public class DravevanServer {

    public static void main(final String[] args) {
        // Runs with Application, not this class, as the primary configuration source.
        SpringApplication.run(Application.class, args);
    }
}
