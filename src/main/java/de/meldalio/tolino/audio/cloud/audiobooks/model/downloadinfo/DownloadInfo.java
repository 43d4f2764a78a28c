package de.meldalio.tolino.audio.cloud.audiobooks.model.downloadinfo;

import com.google.gson.annotations.SerializedName;

public class DownloadInfo {
	
	//	Parseable XML
	//	<DownloadInfo>
//			<format>MP3_VBR</format>
//			<cf1 xsi:nil="true"/>
//			<cf2 xsi:nil="true"/>
//			<fileSize>263528848</fileSize>
//			<location>/brodcaster/1033/urn:daisy-de:hoerbuch:isbn:978-3-8371-0804-4/1st_Edition/5bd03ec9-c043-46da-aec8-21a5e6e9c2ef.epl</location>
//			<trackNo>1</trackNo>
//		</DownloadInfo>
	
	public String format;
	/**
	 * Declared Object, so cf1 and cf2 accept any JSON value, including null as in the sample.
	 */
	@SerializedName("cf1")
	public Object publicationKeyBase64;
	@SerializedName("cf2")
	public Object initializationVectorBase64;
	public String contentUrl;
	/**
	 * Boxed, so an absent size or track number stays null rather than 0.
	 */
	public Long fileSize;
	public String location;
	public Integer trackNo; //multiple tracks in content
	
	
}
