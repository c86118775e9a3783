/*
 * Runtime-retained marker annotation for methods; it has no attributes, so reflective code can
 * only test for its presence.
 */
package net.dravevan._new;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DatabaseExceptionToResultConversionHandler {


}
