/*
 * Top of the multi-track download-info chain. Its field resolves to this package's
 * DownloadInfoResponse, whose downloadInfoList holds DownloadInfoListItem wrappers, each carrying
 * one DownloadInfo with format, size, location and trackNo. The two-track sample thus maps to a
 * list of two items, with trackNo 1 and 2.
 */
package de.meldalio.tolino.audio.cloud.audiobooks.model.downloadinfomultiple;

public class DownloadInfoListResponse {
	
//	<DownloadInfoListResponse>
//	<DownloadInfoResponse>
//	        <DownloadInfoList>
//	                <DownloadInfo>
//	                        <format>MP3_VBR</format>
//	                        <fileSize>262743144</fileSize>
//	                        <location>/brodcaster/1033/urn:daisy-de:hoerbuch:isbn:978-3-86484-384-9/1st_Edition/fba9bffb-9b4e-49de-8ed2-993b8bc42ceb.epl</location>
//	                        <trackNo>1</trackNo>
//	                </DownloadInfo>
//	                <DownloadInfo>
//	                        <format>MP3_VBR</format>
//	                        <fileSize>262144448</fileSize>
//	                        <location>/brodcaster/1033/urn:daisy-de:hoerbuch:isbn:978-3-86484-384-9/1st_Edition/fba9bffb-9b4e-49de-8ed2-993b8bc42ceb.epl</location>
//	                        <trackNo>2</trackNo>
//	                </DownloadInfo>
//	        </DownloadInfoList>
//	</DownloadInfoResponse>
//</DownloadInfoListResponse >
	
	public DownloadInfoResponse downloadInfoResponse;
	
}
