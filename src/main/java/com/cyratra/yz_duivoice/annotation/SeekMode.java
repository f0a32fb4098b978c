/*
 * Source-only marker for methods and parameters with no elements; the compiler discards it, so it
 * has no runtime effect.
 */
package com.cyratra.yz_duivoice.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.METHOD, ElementType.PARAMETER})
public @interface SeekMode {
}
