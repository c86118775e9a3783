package software.pritanor.starter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;

/**
 * Base for starting the program inside a servlet container. The class holding the program's
 * main method is marked with {@link NetCoreWarServletMainClass}.
 */
public abstract class AbstractCommonWarServletSupportInitializer extends SpringBootServletInitializer {

    /**
     * Marks the class whose main method starts the program.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface NetCoreWarServletMainClass {
    }
}
