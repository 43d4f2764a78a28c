package de.meldalio.tolino.audio.cloud.audiobooks.model.inventorydelta;

/**
 * One entry of the inventory delta's audiobook list. In the sample, deliverableId and
 * publicationId carry the same urn. resellerName and resellerId are not in the sample.
 */
public class Audiobook {
	
//	<?xml version="1.0" encoding="UTF-8" standalone="yes"?>
//	<DeltaInventoryResponse>
//		  <Audiobook>
//		    <deliverableId>urn:daisy-de:hoerbuch:isbn:9783864841669</deliverableId>
//		    <publicationId>urn:daisy-de:hoerbuch:isbn:9783864841669</publicationId>
//		    <epubMetaData format="application/epub+zip" type="AUDIOBOOK">
//		      <isbn>978386484166-9</isbn>
//		      <identifier>urn:daisy-de:hoerbuch:isbn:9783864841669</identifier>
//		      <title lang="de">Amalga!: Mord im Kaufhaus</title>
//		      <subtitle lang="de">Kurzkrimi</subtitle>
//		      <author>
//		        <name lang="de">
//		        </name>
//		      </author>
//		      <keyword lang="de">#nominated#</keyword>
//		      <keyword lang="de">Aachen</keyword>
//		      <keyword lang="de">Krimi</keyword>
//		      <issued>1369958400</issued>
//		      <language>de</language>
//		      <extData>
//		        <transaction_id>52d774bb-5f40-4599-bce0-0c30e5ff5cfd</transaction_id>
//		      </extData>
//		    </epubMetaData>
//		  </Audiobook>
//		  <deleted>urn:daisy-de:hoerbuch:isbn:9788086444938</deleted>
//		  <ResponseInfo>
//		    <responseStatus>1</responseStatus>
//		    <requestId>bos://72b8df1c-5a7d-44d9-b475-7ba1d0ca88c5</requestId>
//		    <serviceName>BOSAC</serviceName>
//		  </ResponseInfo>
//		</DeltaInventoryResponse>
	
	public String deliverableId;
	public String publicationId;
	public EpubMetaData epubMetaData;
    public String resellerName;
    /**
     * Boxed Long, so a missing reseller id stays null instead of 0.
     */
    public Long resellerId;


}
