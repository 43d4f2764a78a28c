package com.meldalio.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Sometimes, using <a href="http://findbugs.codehaus.org/">FindBugs</a> tool yields wrong bug
 * hits. This is a marker to prevent bug fixes for certain code fragments with I didn't want
 * to "improve" them to satisfy FindBugs.
 */
@Documented
@Target({ElementType.METHOD,ElementType.FIELD,ElementType.CONSTRUCTOR,ElementType.TYPE,ElementType.LOCAL_VARIABLE})
@Retention (RetentionPolicy.CLASS)
public @interface FindBugs {
	/**
	 * A brief informal explanation of the bug report.
	 */
	String note();
}
