package de.meldalio.tolino.audio.cloud.audiobooks.model.inventorydelta;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One deliverable of a publication, listed in EpubMetaData.deliverable.
 */
public class Deliverable {

//	<deliverable>
//        <identifier>urn:daisy-de:hoerbuch:isbn:9783832137611-CH-02</identifier>
//        <title lang="de">Supermarktkind</title>
//        <subtitle lang="de">Roman</subtitle>
//        <author>
//          <name lang="de">
//            <firstName>...</firstName>
//            <lastName>...</lastName>
//          </name>
//        </author>
//        <descAbstract lang="de"><![CDATA[...]]></descAbstract>
//        <keyword lang="de">#receiverFCK#</keyword>
//        <keyword lang="de">#exclusiv#</keyword>
//        <keyword lang="de">#featured#</keyword>
//        <keyword lang="de">#premium#</keyword>
//        <keyword>Familie, Kinder</keyword>
//        <issued>1425756000</issued>
//        <language>de</language>
//        <epubVersion>1.0</epubVersion>
//      </deliverable>

	
	public String identifier; //contentId

	public String title;
	public String subtitle;
	public String teaser;

	/**
	 * The lists start out empty rather than null. The scalar fields below have no default and
	 * start null.
	 */
	public List<Author> author = new ArrayList<Author>();

//	<keyword lang="de">#featured#</keyword>
	public List<String> keyword = new ArrayList<String>();

//	<subject>AMALGA - true innovation</subject>
	public List<String> subject = new ArrayList<String>();
//	<resource contentEncrypted="false" format="raw" hashCode="a7:69:93:52:5a:e6:af:46:da:75:64:ab:80:b6:91:28" size="932940" type="TEXT">resource/KejfusSandani_Pozvanka_cz.xhtml</resource>
	public List<FileResource> fileResource = new ArrayList<FileResource>();
//	<descAbstract lang="de"><![CDATA[...]]></descAbstract>
	public String descAbstract; 

	public String contentFormat;


	public Long pages;
	public Long issued;
	public Integer tracks; //count of audio files in audiobook
	public Boolean contentEncrypted;
	public String epubVersion;
	//	<start_content> part of deliverables with non empty teaser information
	// available on first place in UI list
	@SerializedName("start_content")
	public Boolean startContent;
	/**
	 * Boxed Booleans stay null when absent. Use Boolean.TRUE.equals rather than unboxing, which
	 * throws on null.
	 */
	public Boolean hidden;
	public Boolean preview;
	public Long purchased;
	public Long sequenceNo;
	public String deliverableUrl;
    	
}
