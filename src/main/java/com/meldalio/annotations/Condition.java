package com.meldalio.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Placeholder for information regarding a particular exception condition / exception type /
 * statement in a DbC context.
 */
@Target(ElementType.ANNOTATION_TYPE)
@Documented
@Retention (RetentionPolicy.CLASS)
public @interface Condition {
	/**
	 * A brief informal description of the <i>conditioned thrown exception</i>, if any. Otherwise
	 * the exception type, if any, in case of {@link Exceptional}, otherwise a precondition in
	 * case of {@link Pre}, otherwise a postcondition (commitment) in case of {@link Post}.
	 */
	String value() default "";
}
