/*
 * Redirects failures from non-API requests, and every error view, to the client-side not-found
 * route, while leaving API request exceptions to other resolvers.
 */
package net.dravevan._new.infrastructure.rest.common.handler.web;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.NonNull;

import net.dravevan._new.infrastructure.rest.common.resolver.IDravevanAPIResolver;

import org.springframework.boot.autoconfigure.web.servlet.error.ErrorViewResolver;
import org.springframework.boot.web.servlet.error.ErrorController;
import org.springframework.http.HttpStatus;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.AbstractHandlerExceptionResolver;
import org.springframework.web.servlet.view.RedirectView;

public class VaadinRequestExceptionHandler extends AbstractHandlerExceptionResolver implements ErrorViewResolver, ErrorController {

	/**
	 * One redirect instance is shared by every response this class builds.
	 */
	private static final RedirectView VAADIN_REDIRECT_VIEW = new RedirectView("/#!not_found");

	@Override
	protected ModelAndView doResolveException(@NonNull HttpServletRequest request,
											  @NonNull HttpServletResponse response,
											  Object handler,
											  @NonNull Exception ex) {

		// Returning null tells Spring this resolver did not handle the exception, so API requests
		// fall through to the next resolver.
		if (IDravevanAPIResolver.isAPIRequest(request)) {

			return null;

		}

		return new ModelAndView(VAADIN_REDIRECT_VIEW);

	}

	@Override
	public ModelAndView resolveErrorView(HttpServletRequest httpServletRequest, HttpStatus httpStatus, Map<String, Object> map) {

		// The status and model are ignored, so every error status gets the same redirect.
		return new ModelAndView(VAADIN_REDIRECT_VIEW);

	}

	@Override
	public int getOrder() {

		// Spring runs lower order values first, so -1 puts this resolver ahead of resolvers with
		// higher values.
		return -1;

	}

}
