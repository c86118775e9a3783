/*
 * Spring configuration that scans this package for components, binds DataProperties and loads
 * defaults from data.properties on the classpath.
 */
package net.dravevan.data;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@ComponentScan
@EnableConfigurationProperties(DataProperties.class)
@PropertySource("classpath:data.properties")
public class DataAutoConfiguration {
}
