/*
 * Unhides a list of deliverables on the backend and in the local database, collecting each item's
 * outcome in a BeanCloudTransferReport instead of stopping at the first error. Each item is sent
 * by PUT. On success the hidden column is cleared and the item is recorded as successful; on a
 * BackendException it is recorded as failed and the loop moves on. An unauthorized error triggers
 * reloginWithRefreshToken and one retry of the same item, while a failed relogin or a second
 * unauthorized error is thrown.
 */
package de.meldalio.mesh.business.command.backend;

import android.content.ContentValues;

import com.meldalio.commons.commands.CleaningCommand;
import com.meldalio.commons.commands.ServerResponse;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;

import de.meldalio.mesh.beans.BeanCloudTransferReport;
import de.meldalio.mesh.beans.BeanCloudTransferReportType;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.beans.BeanTransferFailedContainer;
import de.meldalio.mesh.business.http.HttpUtils;
import de.meldalio.mesh.business.http.ProxyConnector;
import de.meldalio.mesh.business.interfaces.BusinessBaseItemProgressListener;
import de.meldalio.mesh.business.interfaces.BusinessBaseProgressListener;
import de.meldalio.mesh.business.json.JsonBuilder;
import de.meldalio.mesh.persistence.db.DbHelper;

import java.util.List;

import org.apache.http.Header;

public class CleaningCommandPutUnhideDeliverableWithReport implements CleaningCommand<BeanCloudTransferReport> {

	private final List<BeanDeliverable> hiddenDeliverables;
	private final BusinessBaseItemProgressListener<Boolean> itemProgressListener;
	private final BusinessBaseProgressListener<BeanCloudTransferReport> overallProgressListener;
	private final AuthenticationInterface tokenConnection;
	/**
	 * Reset after each finished item, so each item is retried at most once after a relogin.
	 * Because report is a field too, running the command again adds to the same report.
	 */
	private boolean tryingWithRefreshRelogin;
	/**
	 * Created with the Recover type.
	 */
	private final BeanCloudTransferReport report = new BeanCloudTransferReport(BeanCloudTransferReportType.Recover);

	public CleaningCommandPutUnhideDeliverableWithReport(List<BeanDeliverable> hiddenDeliverables,
			BusinessBaseItemProgressListener<Boolean> itemProgressListener,
			BusinessBaseProgressListener<BeanCloudTransferReport> overallProgressListener, AuthenticationInterface tokenConnection) {

		this.hiddenDeliverables = hiddenDeliverables;
		this.itemProgressListener = itemProgressListener;
		this.overallProgressListener = overallProgressListener;
		this.tokenConnection = tokenConnection;
	}

	@Override
	public void cleanupAndClose() {
	}

	private ServerResponse executeBackendCall(String url, String requestString) throws BackendUnauthorizedException, BackendException {
		List<Header> headerList = HttpUtils.createHeaderList(tokenConnection, null, true, false);
		ProxyConnector httpClient = ProxyConnector.getInstance();
		ServerResponse serverResponse = httpClient.put(url, headerList, requestString);
		return serverResponse;
	}

	/**
	 * returns a report of the successfully and unsuccessfully unhidden deliverables
	 */
	@Override
	public BeanCloudTransferReport executeCommand() throws BackendException, BackendUnauthorizedException {

		String url = CommunicationProperties.getInstance().getUnhideCloudItemUrl();
		// Null or empty input returns the report unchanged and sends no request.
		if (hiddenDeliverables == null || hiddenDeliverables.isEmpty()) {
			return report;
		}

		boolean abort = Thread.currentThread().isInterrupted();
		if (overallProgressListener != null) {
			overallProgressListener.setTotalLength(hiddenDeliverables.size());
			overallProgressListener.setProgress(0);
			overallProgressListener.onProgressChanged();
		}

		// An index loop is used so that a rejected item can be repeated by stepping i back.
		for (int i = 0; i < hiddenDeliverables.size(); i++) {

			BeanDeliverable deliverable = hiddenDeliverables.get(i);

			if (abort) {
				break;
			}

			if (itemProgressListener != null) {
				itemProgressListener.setCurrentDeliverable(deliverable);
				itemProgressListener.onCurrentDeliverableChanged();

				itemProgressListener.setTotalLength(hiddenDeliverables.size());
				if (overallProgressListener != null) {
					itemProgressListener.setProgress(overallProgressListener.getProgress());
				}
				itemProgressListener.onProgressChanged();
			}

			if (deliverable != null) {

				String requestString = JsonBuilder.createDeliverableRequestJson(deliverable.getDeliverableId(), deliverable.getPublishingId());

				// The response check and the database update sit inside the try, so an
				// unauthorized error raised by checkServerResponse also takes the relogin path.
				try {
					ServerResponse serverResponse = executeBackendCall(url, requestString);
					HttpUtils.checkServerResponse(serverResponse, url);
					updateDeliverableMetadata(deliverable.getPrimaryKey());
					report.addSuccessful(deliverable);
				} catch (BackendException e) {
					// Only unauthorized errors lead to a relogin; every other BackendException
					// falls through to the failed entry below.
					if (e instanceof BackendUnauthorizedException) {
						if (!reloginWithRefreshToken()) {
							throw e;
						} else {
							if (tryingWithRefreshRelogin) {
								throw e;
							} else {
								// retry the same deliverable once after the relogin
								i--;
								// Example with three items where the second is rejected: i goes
								// from 1 to 0, and continue increments it back to 1, so the same
								// item is sent again. continue skips the progress step, the flag
								// reset and the interrupt re-read, so the first attempt does not
								// count as progress and a second rejection is thrown.
								tryingWithRefreshRelogin = true;
								continue;
							}
						}
					}
					// The failed item is stored together with its exception, and the loop
					// continues with the next deliverable.
					BeanTransferFailedContainer container = new BeanTransferFailedContainer();
					container.setDeliverable(deliverable);
					container.setException(e);
					report.addFailed(container);
				}
			}

			if (overallProgressListener != null) {
				overallProgressListener.addProgress(1);
			}
			// Clearing the flag here gives the next item its own single retry.
			tryingWithRefreshRelogin = false;
			abort = Thread.currentThread().isInterrupted();
		}

		return report;
	}

	private void updateDeliverableMetadata(long pkDeliverable) {
		ContentValues cv = new ContentValues();
		cv.put("hidden", 0);
		DbHelper dbHelper = DbHelper.getInstance();
		dbHelper.updateDeliverable(cv, pkDeliverable);
	}

	private boolean reloginWithRefreshToken() {
		// The relogin counts as successful when onAuthenticationFailed(false) returns without a
		// BackendException; if one is thrown, it is dropped and false is returned.
		boolean reloginSucceeded = false;
		try {
			tokenConnection.onAuthenticationFailed(false);
			reloginSucceeded = true;
		} catch (BackendException e) {
		}
		return reloginSucceeded;
	}
}
