/*
 * Marker annotation with no elements for methods and parameters, kept in source only and absent at
 * runtime.
 */
package com.cyratra.yz_duivoice.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.METHOD, ElementType.PARAMETER})
public @interface SpeakPriority {
}
