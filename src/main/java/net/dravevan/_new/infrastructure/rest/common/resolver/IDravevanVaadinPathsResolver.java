/*
 * Decides whether an incoming request belongs to Vaadin by matching its URI, ignoring case,
 * against a fixed set of framework path patterns joined with patterns found by scanning the
 * classpath for classes annotated with @SpringView. The pattern sets are interface constants,
 * built once when the interface is first initialised, so the classpath scan runs one time and
 * every later call reuses its result. The getters and isVaadinRequest only read these shared sets.
 */
package net.dravevan._new.infrastructure.rest.common.resolver;

import com.google.common.collect.Sets;
import com.vaadin.spring.annotation.SpringView;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import net.dravevan._new.infrastructure.rest.common.matcher.CaseInsensitiveAntPathMatcher;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.util.PathMatcher;

public interface IDravevanVaadinPathsResolver {

    PathMatcher MATCHER = new CaseInsensitiveAntPathMatcher();

    /**
     * Computed during interface initialisation, so a class that cannot be loaded here is silently
     * left out for the life of the application.
     */
    Set<String> VAADIN_APPLICATION_VIEW_PATHS = generateApplicationViewPaths();

    Set<String> VAADIN_FRAMEWORK_PATHS = generateFrameworkPaths();

    /**
     * Declared after both source sets because interface fields initialise in declaration order;
     * moved above them, it would be built from null sets.
     */
    Set<String> VAADIN_PATHS = Sets.union(VAADIN_FRAMEWORK_PATHS, VAADIN_APPLICATION_VIEW_PATHS);

    /**
     * Automatically generate a set of paths needed by the Vaadin Framework.
     *
     * @return Immutable set of Vaadin Framework specific paths
     */
    static Set<String> generateFrameworkPaths() {
        final HashSet<String> allVaadinPaths = Sets.newHashSet(
                "",
                "/**",
                "/VAADIN",
                "/VAADIN/**",
                "/vaadinServlet",
                "/vaadinServlet/**");

        return Collections.unmodifiableSet(allVaadinPaths);
    }

    /**
     * Automatically discover all application's Vaadin Views and generate a set of paths based on their name.
     *
     * @return Immutable set of Vaadin Views paths
     */
    static Set<String> generateApplicationViewPaths() {
        // Passing false turns off the default component filters, so only classes carrying
        // @SpringView become candidates.
        final ClassPathScanningCandidateComponentProvider scanner =
                new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AnnotationTypeFilter(SpringView.class));

        final Set<String> viewPaths = new HashSet<>();
        // Only classes under the net.dravevan package are scanned.
        for (final BeanDefinition bd : scanner.findCandidateComponents("net.dravevan")) {
            try {
                final String className = bd.getBeanClassName();
                final Class<?> annotatedElementClass = Class.forName(className);
                // The null check guards classes whose annotation cannot be resolved at runtime.
                final SpringView springView = AnnotationUtils.getAnnotation(annotatedElementClass, SpringView.class);
                if (springView != null) {
                    viewPaths.add("/" + springView.name());
                    viewPaths.add("/" + springView.name() + "/**");
                }
            } catch (ClassNotFoundException e) {
                // classes that cannot be loaded are skipped
            }
        }

        return Collections.unmodifiableSet(viewPaths);
    }

    static Set<String> getApplicationPaths() {
        return VAADIN_APPLICATION_VIEW_PATHS;
    }

    static Set<String> getFrameworkPaths() {
        return VAADIN_FRAMEWORK_PATHS;
    }

    static Set<String> getVaadinPaths() {
        return VAADIN_PATHS;
    }

    static boolean isVaadinRequest(final HttpServletRequest request) {
        if (request == null) {
            return false;
        }

        // getRequestURI includes any context path and excludes the query string, so patterns are
        // compared against the full path after the host.
        final String servletPath = request.getRequestURI();
        for (final String pattern : getVaadinPaths()) {
            if (MATCHER.match(pattern, servletPath)) {
                return true;
            }
        }

        return false;
    }

}
