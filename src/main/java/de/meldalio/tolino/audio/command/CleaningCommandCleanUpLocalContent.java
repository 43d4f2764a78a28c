/*
 * Removes offline edata deliverables whose local content is missing. The candidates are read from
 * the database cursor and converted into beans. Each one without local content is handed to
 * CleaningCommandDeleteLocalDeliverable, and the number of deletions that reported success is
 * returned.
 */
package de.meldalio.tolino.audio.command;

import android.database.Cursor;
import android.util.Log;

import com.meldalio.commons.commands.CleaningCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.command.local.CleaningCommandDeleteLocalDeliverable;
import de.meldalio.mesh.persistence.db.DbHelper;
import de.meldalio.mesh.persistence.utils.HelperCursorToBean;
import de.meldalio.tolino.audio.ui.listener.LocalContentEventListener;

import java.util.List;

public class CleaningCommandCleanUpLocalContent implements CleaningCommand<Integer> {

	private static final String LOG_TAG = CleaningCommandCleanUpLocalContent.class.getSimpleName();

	@Override
	public void cleanupAndClose() {
	}

	@Override
	public Integer executeCommand() throws BackendException {
		// Counts only deletions that returned true, so the result can be lower than the number of
		// deliverables without content.
		int deleteCount = 0;
		List<BeanDeliverable> offlineEdataDeliverables = getOfflineEdataDeliverabelsFromDb();

		for (BeanDeliverable deliverable : offlineEdataDeliverables) {
			if (!deliverable.hasLocalContent()) {
				if (ApplicationProperties.isDebug()) {
					Log.d(LOG_TAG, "delete local deliverable, because of missing content --> " + deliverable.getTitle()
							+ "  at " + deliverable.getContentPath());
				}
				CleaningCommandDeleteLocalDeliverable commandDeleteLocalDeliverable = new CleaningCommandDeleteLocalDeliverable(
						deliverable, new LocalContentEventListener(), false);

				// A BackendException thrown here is not caught; it ends the loop and propagates
				// out of executeCommand.
				boolean deleteResult = commandDeleteLocalDeliverable.executeCommand();
				if (ApplicationProperties.isDebug()  && !deleteResult) {
					Log.d(LOG_TAG, "!!! delete local deliverable failed --> " + deliverable.getTitle()	+ "  at " + deliverable.getContentPath());
				}
				if (deleteResult)
					deleteCount++;
			}
		}

		return deleteCount;
	}

	private List<BeanDeliverable> getOfflineEdataDeliverabelsFromDb() {
		DbHelper dbHelper = DbHelper.getInstance();
		Cursor cursor = dbHelper.selectOfflineEdataDeliverables();
		List<BeanDeliverable> deliverables = HelperCursorToBean.deliverablesFrom(cursor);
		// The cursor is closed after the beans are built, so the returned list no longer depends
		// on it.
		cursor.close();
		return deliverables;
	}

}
