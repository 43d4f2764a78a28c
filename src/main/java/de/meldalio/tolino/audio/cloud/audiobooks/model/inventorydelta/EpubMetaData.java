package de.meldalio.tolino.audio.cloud.audiobooks.model.inventorydelta;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Metadata for one publication. The TYPE_ constants name values seen in the type attribute, such
 * as AUDIOBOOK and EPAPER in the samples.
 */
public class EpubMetaData {
	
//	<epubMetaData language="cs" format="application/epub+zip" type="EPAPER">
//    <doi>10.483/tolino_901623_eppolis_de</doi>
//    <edition>E001286.1</edition>
//    <identifier>9788090162357-CS</identifier>
//    <type hint="EAN">904</type>
//    <title lang="cs">UPS č. 14</title>
//    <author>
//      <name lang="cs">
//        <organisation>Obec Polis</organisation>
//      </name>
//    </author>
//    <descAbstract lang="cs"><![CDATA[]]></descAbstract>
//    <teaser lang="de" type="plain"><![CDATA[]]></teaser>
//    <teaser lang="de" type="xhtml"><![CDATA[]]></teaser>
//    <keyword></keyword>
//    <issued>1479459600</issued>
//    <publisher lang="cs">Obec Polis</publisher>
//    <language>cs</language>
//    <resource contentEncrypted="false" format="jpeg" type="COVERIMAGE">resource/coverimage.jpg</resource>
//    <protectionType>ADOBE!!!1</protectionType>
//  </epubMetaData >

	static public final String TYPE_EBOOK = "EBOOK";
	static public final String TYPE_AUDIOBOOK = "AUDIOBOOK";
	static public final String TYPE_EMAGAZINE = "EMAGAZINE";
	static public final String TYPE_EPAPER = "EPAPER";
	static public final String TYPE_EDATA = "EDATA";
	
	public String format;
	public String protectionType;
	public String isbn;
	public String doi;
	public String edition;
	public String identifier;
	public String type;
	public String title;
	public String subtitle;
	public String descAbstract;
	public String bitrate;
	public String teaser;
	public String language;
	public String publisher;
	public Long issued;
	/**
	 * Boxed, so a missing duration or issued value stays null.
	 */
	public Integer duration;

	/**
	 * The lists start out empty, not null. The scalar fields have no default and start null.
	 */
	public List<Author> author = new ArrayList<Author>();
	public List<String> keyword = new ArrayList<String>(); 
	public List<String> subject = new ArrayList<String>(); //additional semantic keywords

	public List<FileResource> fileResource = new ArrayList<FileResource>();

	/**
	 * Child deliverables, each with its own title, authors, keywords and resources.
	 */
	public List<Deliverable> deliverable = new ArrayList<Deliverable>();
	
	// Audiobook specific
	public List<Author> reader = new ArrayList<Author>();
	public List<Author> speaker = new ArrayList<Author>();
	public List<Author> composer = new ArrayList<Author>();
	/**
	 * Serialized name is ext_data, not the Java field name extData.
	 */
	@SerializedName("ext_data")
	public ExtData extData;
	//Audiobook specific end
}
