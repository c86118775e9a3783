package net.dravevan;

import net.dravevan.business.core.cfg.CorePckgExecutorConfiguration;
import net.dravevan.business.metrics.MetricsPckgExecutorConfiguration;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * First import of DravevanApplication. It gathers the core and metrics executor configurations so
 * both are loaded together.
 */
@Configuration
@Import({
        // Core
        CorePckgExecutorConfiguration.class,
        // Metrics
        MetricsPckgExecutorConfiguration.class
})
public class DravevanExecutorConfiguration {
}
