package com.meldalio.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Placeholder for information regarding a method/constructor exception condition / exception
 * type that should be thrown under certain conditions. The difference to {@link Throws} is
 * that {@link Throws} does appear that any time, whereas {@link Exceptional} indicates that the
 * exception appears only under certain circumstances. The same can be enabled by using
 * {@link Post}.
 *
 * @see Condition
 * @see Throws
 * @see Pre
 * @see Post
 */
@Target({ElementType.METHOD,ElementType.CONSTRUCTOR})
@Documented
@Retention (RetentionPolicy.CLASS)
public @interface Exceptional {
	/**
	 * Behaves like the {@link Throws} annotation, hence, at least one must be included!
	 */
	Condition[] conditions();
}
