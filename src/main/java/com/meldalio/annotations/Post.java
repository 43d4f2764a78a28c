package com.meldalio.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Placeholder for information regarding a method/constructor condition / exception type that
 * may occur under certain conditions. The basic difference to {@link Exceptional} is that this
 * annotation is a conditioned specification of the post-conditions of a method execution (i.e. what
 * will be guaranteed after the execution of a method without any exception and what – in case of
 * a thrown exception – is guaranteed, if this particular exception happens).<br/>
 * Behaves like the {@link Throws} annotation, hence, at least one must be included!
 *
 * @see Condition
 * @see Throws
 * @see Pre
 * @see Exceptional
 */
@Target({ElementType.METHOD,ElementType.CONSTRUCTOR})
@Documented
@Retention (RetentionPolicy.CLASS)
public @interface Post { Condition[] conditions(); }
