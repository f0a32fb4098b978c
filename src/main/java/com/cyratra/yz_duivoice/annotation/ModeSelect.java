/*
 * Marker annotation with no elements, allowed on methods and parameters and kept only in source
 * code.
 */
package com.cyratra.yz_duivoice.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.METHOD, ElementType.PARAMETER})
public @interface ModeSelect {
}
