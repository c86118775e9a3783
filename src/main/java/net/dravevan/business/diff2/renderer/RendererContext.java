package net.dravevan.business.diff2.renderer;

/**
 * Definition of additional renderer context that can be stored directly in every renderer implementation
 * to affect its behaviour. This generalization allows the use of more customized approach while not
 * even ending up with an ugly signature structure, as the context will + has to contain ALL the key attributes
 * of given renderer. If an attribute is needed and is not provided by the default behaviour, it can be put
 * to the context just by extending the default one.
 */
public interface RendererContext {
}
