/*
 * Middle level of the multi-track chain: a list of per-track wrappers.
 */
package de.meldalio.tolino.audio.cloud.audiobooks.model.downloadinfomultiple;

import java.util.List;

public class DownloadInfoResponse {

	public List<DownloadInfoListItem> downloadInfoList;
	
}
