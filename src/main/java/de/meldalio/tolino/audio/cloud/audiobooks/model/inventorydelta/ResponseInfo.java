/*
 * Service status block: numeric status, request id, service name and message; the sample response
 * shows status 1 and no message.
 */
package de.meldalio.tolino.audio.cloud.audiobooks.model.inventorydelta;

public class ResponseInfo {

	public Integer responseStatus;
	public String requestId;
	public String serviceName;
	public String message;
	
	// <ResponseInfo>
	//  <responseStatus>1</responseStatus>
    //  <requestId>bos://310aa8ed-bd67-4fe1-a051-ee0805eefa49</requestId>
    //  <serviceName>BOSAC</serviceName>
    // </ResponseInfo>

	
}
