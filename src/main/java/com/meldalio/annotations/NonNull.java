package com.meldalio.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Identifies parameter, method or field that must not be null in context of contract
 * 'design by contract'.
 *
 * @see Nullable
 * @see Post
 */
@Documented
@Target({ElementType.PARAMETER,ElementType.FIELD,ElementType.METHOD})
@Retention (RetentionPolicy.CLASS)
public @interface NonNull {
	/* Marker. */
}
