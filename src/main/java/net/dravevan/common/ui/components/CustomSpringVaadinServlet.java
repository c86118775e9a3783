package net.dravevan.common.ui.components;

import com.vaadin.server.DeploymentConfiguration;
import com.vaadin.server.RequestHandler;
import com.vaadin.server.ServiceException;
import com.vaadin.server.SystemMessagesProvider;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinServletService;
import com.vaadin.spring.server.SpringVaadinServlet;
import com.vaadin.spring.server.SpringVaadinServletService;

import javax.servlet.ServletException;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.common.ui.theme.ThemeController;

/**
 * The Vaadin servlet: it shows the system messages of the given provider, runs the given request
 * handler in every session, and opens each UI in the theme the theme controller chooses for the
 * session.
 */
public class CustomSpringVaadinServlet extends SpringVaadinServlet {

    private static final long serialVersionUID = 5553003946960913618L;

    private final ThemeController themeController;
    private final SystemMessagesProvider systemMessagesProvider;
    private final RequestHandler customRequestHandler;

    @Builder(setterPrefix = "with")
    private CustomSpringVaadinServlet(@NonNull ThemeController themeController,
                                      @NonNull SystemMessagesProvider systemMessagesProvider,
                                      @NonNull RequestHandler customRequestHandler) {
        this.themeController = themeController;
        this.systemMessagesProvider = systemMessagesProvider;
        this.customRequestHandler = customRequestHandler;
    }

    @Override
    protected void servletInitialized() throws ServletException {
        super.servletInitialized();
        getService().setSystemMessagesProvider(systemMessagesProvider);
        getService().addSessionInitListener(event -> event.getSession().addRequestHandler(customRequestHandler));
    }

    @Override
    protected VaadinServletService createServletService(DeploymentConfiguration deploymentConfiguration) throws ServiceException {
        SpringVaadinServletService service = new SpringVaadinServletService(this, deploymentConfiguration, getServiceUrlPath()) {

            private static final long serialVersionUID = -1311587617426327917L;

            @Override
            public String getConfiguredTheme(VaadinRequest request) {
                return themeController.getSessionTheme();
            }
        };
        service.init();
        return service;
    }
}
