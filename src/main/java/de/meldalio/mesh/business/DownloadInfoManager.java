/*
 * Reads and writes the stored download info for a deliverable through DbHelper, using a lazily
 * created shared instance. saveDownloadInfo first calls getDownloadInfoForDeliverable. If a row
 * already exists, the new values carry that row's "_id", so the write refers to the existing row
 * instead of being keyed fresh.
 */
package de.meldalio.mesh.business;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.meldalio.tolino.util.Globals;

import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.beans.BeanDownloadInfo;
import de.meldalio.mesh.persistence.db.DbHelper;
import de.meldalio.mesh.persistence.utils.HelperBeanToContentValues;
import de.meldalio.mesh.persistence.utils.HelperCursorToBean;

import java.util.List;

public class DownloadInfoManager {

	private static final String LOG_TAG = DownloadInfoManager.class
			.getSimpleName();

	private static DownloadInfoManager instance = null;

	public static DownloadInfoManager getInstance() {
		if (instance == null) {
			instance = new DownloadInfoManager();
		}

		return instance;
	}

	/**
	 * Returns the first mapped row, or null when the cursor is null, empty or maps to no beans.
	 * The cursor is closed before returning in every case.
	 */
	public BeanDownloadInfo getDownloadInfoForDeliverable(String deliverableId) {
		BeanDownloadInfo downloadInfo = null;

		DbHelper db = DbHelper.getInstance();
		Cursor c = db.selectDownloadInfo(deliverableId);

		if (c != null && c.getCount() != 0) {
			List<BeanDownloadInfo> infos = HelperCursorToBean
					.downloadInfosFrom(c);

			if (infos.size() > 0) {
				downloadInfo = infos.get(0);
			}

		} else if (Globals.DEBUG_MODE) {
			Log.w(LOG_TAG,
					"could not read downloadinfo for deliverable with id: "
							+ deliverableId);
		}

		if (c != null && !c.isClosed()) {
			c.close();
		}

		return downloadInfo;
	}

	/**
	 * Returns whatever writeDownloadInfo returns. It returns -1 when bean is null, when the
	 * deliverable's primary key is -1, or when the write throws SQLException. deliverable itself
	 * is dereferenced before any check, so it must be non-null.
	 */
	public long saveDownloadInfo(BeanDownloadInfo bean, BeanDeliverable deliverable) {
		long result = -1;
		
		String deliverableId = deliverable.getDeliverableId();
		long deliverablePrimeryKey = deliverable.getPrimaryKey();

		if (bean != null && deliverablePrimeryKey != -1) {

			BeanDownloadInfo oldBean = getDownloadInfoForDeliverable(deliverable.getDeliverableId());

			ContentValues cv = HelperBeanToContentValues
					.contentValuesFor(bean);

			if (oldBean != null) {
				// Reusing the existing primary key keeps one download-info row per deliverable
				// instead of adding another on every save.
				cv.put("_id", oldBean.getPrimaryKey());
			}

			// write into db
			try {
				DbHelper db = DbHelper.getInstance();
				result = db.writeDownloadInfo(cv);

			} catch (SQLException s) {
				Log.e(LOG_TAG,
						"could not write downloadinfo for deliverable_id "
								+ deliverableId);
			}

		} else {
			if (Globals.DEBUG_MODE) {
				Log.d(LOG_TAG,
						"could not write downloadinfo. Parameter is null");
			}
		}

		return result;
	}
}
