package de.meldalio.tolino.audio.cloud.audiobooks.model.downloadinfo;

import com.google.gson.annotations.SerializedName;

/**
 * Single-track response. The multi-track variant of the same name in downloadinfomultiple wraps a
 * list instead.
 */
public class DownloadInfoResponse {
	
	//	Parseable XML
//	<DownloadInfoResponse>
//		<DownloadInfo>
//			<format>MP3_VBR</format>
//			<cf1 xsi:nil="true"/>
//			<cf2 xsi:nil="true"/>
//			<fileSize>263528848</fileSize>
//			<location>/brodcaster/1033/urn:daisy-de:hoerbuch:isbn:978-3-8371-0804-4/1st_Edition/5bd03ec9-c043-46da-aec8-21a5e6e9c2ef.epl</location>
//			<trackNo>1</trackNo>
//		</DownloadInfo>
//	</DownloadInfoResponse>
	
	@SerializedName("DownloadInfo")
	public DownloadInfo downloadInfo;
	
}
