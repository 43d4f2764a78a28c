package com.meldalio.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Like <a href="http://www.eclipse.org/mat/getstarted/javadoc/org/eclipse/mat/util/MonitoringDescription.html">org.eclipse.mat.util.MonitoringDescription</a>
 * but easy to use with plain Java:
 * <pre>
 * public class SeasonMatcher {
 *  …
 *   private <b>@GuardedBy</b>(guard = "seasons") Set&lt;IdentifierBean> seasons = new HashSet&lt;&gt;();
 *  …
 *   public SeasonMatcher() {
 *    …
 *    <b>synchronized(seasons)</b> {
 *     <i>… // seasons are filled here</i>
 *    } <i>// synchronized</i>
 *    …
 *     seasonDAO.addReadListener(new ReadListener&lt;SeasonBean>{
 *      @Override
 *      public void onCompleted(List&lt;SeasonBean> beans, Throwable throwable) {
 *       if (beans != null) {
 *        <b>synchronized(seasons)</b> {
 *         seasons.clear(); <i>// <a href="https://sourceforge.net/apps/trac/findbugs/wiki/Documentation">IS2_INCONSISTENT_SYNC</a> (Inconsistent synchronization of com.meldalio.tolino.persistence.SeasonMatcher.seasons; locked 50% of time)</i>
 *         …
 *        } <i>// synchronized
 *       }
 *      }
 *     };
 *    seasonDAO.read(null);
 *   }
 * }
 * </pre>
 */
@Documented
@Target({ElementType.METHOD,ElementType.FIELD})
@Retention(RetentionPolicy.CLASS)
public @interface GuardedBy {
	/**
	 * java.lang.String name of locking object
	 */
	String guard();
}
