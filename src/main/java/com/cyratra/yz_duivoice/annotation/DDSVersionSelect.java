/*
 * Source-only marker annotation for methods and parameters; it has no elements and is dropped at
 * compilation.
 */
package com.cyratra.yz_duivoice.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.METHOD, ElementType.PARAMETER})
public @interface DDSVersionSelect {
}
