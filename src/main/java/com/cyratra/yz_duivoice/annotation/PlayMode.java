/*
 * Source-retained marker annotation for methods and parameters; it declares no elements, so
 * nothing checks it at runtime.
 */
package com.cyratra.yz_duivoice.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.METHOD, ElementType.PARAMETER})
public @interface PlayMode {
}
