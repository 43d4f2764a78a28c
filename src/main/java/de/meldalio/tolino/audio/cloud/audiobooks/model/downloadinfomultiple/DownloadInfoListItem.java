/*
 * Wraps one DownloadInfo element of a multi-track download list; the SerializedName mapping lets
 * Gson fill the lowercase field from the capitalised DownloadInfo key, reusing the single-download
 * model.
 */
package de.meldalio.tolino.audio.cloud.audiobooks.model.downloadinfomultiple;

import com.google.gson.annotations.SerializedName;

import de.meldalio.tolino.audio.cloud.audiobooks.model.downloadinfo.DownloadInfo;

public class DownloadInfoListItem {

//	<DownloadInfo>
//		<format>MP3_VBR</format>
//		<fileSize>262743144</fileSize>
//		<location>/brodcaster/1033/urn:daisy-de:hoerbuch:isbn:978-3-86484-384-9/1st_Edition/fba9bffb-9b4e-49de-8ed2-993b8bc42ceb.epl</location>
//		<trackNo>1</trackNo>
//	</DownloadInfo>

	@SerializedName("DownloadInfo")
	public DownloadInfo downloadInfo;

}
