/*
 * Removes offline-edata deliverables whose content is no longer present. It loads every
 * deliverable from the offline-edata query. For each one whose `hasLocalContent` is false, it runs
 * `CleaningCommandDeleteLocalDeliverable` with file deletion turned off and counts the runs that
 * report success.
 */
package de.meldalio.mesh.business.command.local;

import android.database.Cursor;
import android.util.Log;

import com.meldalio.commons.commands.CleaningCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.interfaces.LocalContentEventListener;
import de.meldalio.mesh.persistence.db.DbHelper;
import de.meldalio.mesh.persistence.utils.HelperCursorToBean;

import java.util.List;

public class CleaningCommandCleanUpLocalContent implements CleaningCommand<Integer> {

   private static final String LOG_TAG = CleaningCommandCleanUpLocalContent.class.getSimpleName();

   /**
    * Deletes every locally created deliverable whose local content is missing.
    * 
    * @return number of deleted deliverables
    * @throws BackendException
    */
   public Integer executeCommand() throws BackendException {

      int deleteCounter = 0;

      List<BeanDeliverable> deliverables = getOfflineEdataDeliverabelsFromDb();

      // Each deliverable gets its own delete command and a new listener.
      for (BeanDeliverable beanDeliverable : deliverables) {
         if (!beanDeliverable.hasLocalContent()) {
            if (ApplicationProperties.isDebug())
               Log.d(LOG_TAG, "delete local deliverable, because of missing content --> " + beanDeliverable.getTitle() + "  at " + beanDeliverable.getContentPath());

            // `deleteLocalContent` is false because the content is already missing, so no file
            // deletion is attempted.
            CleaningCommand<Boolean> command = new CleaningCommandDeleteLocalDeliverable(beanDeliverable, new LocalContentEventListener(), false);

            // A `BackendException` leaves the loop and the method. Deletions done before it remain
            // in effect.
            boolean executeCommandResult = command.executeCommand();
            if (ApplicationProperties.isDebug() && !executeCommandResult)
               Log.d(LOG_TAG, "!!! delete local deliverable failed --> " + beanDeliverable.getTitle() + "  at " + beanDeliverable.getContentPath());
            if (executeCommandResult)
               deleteCounter += 1;

         }
      }
      return deleteCounter;
   }

   /**
    * Retrieves all deliverable which were created locally.
    * 
    * @return List of {@link BeanDeliverable}
    */
   private List<BeanDeliverable> getOfflineEdataDeliverabelsFromDb() {

      final DbHelper dbHelper = DbHelper.getInstance();

      // The cursor is fully converted into a list before it is closed, so the loop does not depend
      // on it.
      final Cursor deliverables = dbHelper.selectOfflineEdataDeliverables();
      final List<BeanDeliverable> beanDeliverables = HelperCursorToBean.deliverablesFrom(deliverables);
      deliverables.close();
      return beanDeliverables;
   }

   @Override
   public void cleanupAndClose() {
      // nothing to do here
   }

}
