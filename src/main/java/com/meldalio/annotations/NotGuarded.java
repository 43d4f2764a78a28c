package com.meldalio.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Like <a href="http://www.eclipse.org/mat/getstarted/javadoc/org/eclipse/mat/util/MonitoringDescription.html">org.eclipse.mat.util.MonitoringDescription</a>
 * but easy to use with plain Java specifying that resources are not guarded.
 *
 * @see GuardedBy
 */
@Documented
@Target({ElementType.METHOD,ElementType.CONSTRUCTOR})
@Retention(RetentionPolicy.CLASS)
public @interface NotGuarded {
}
