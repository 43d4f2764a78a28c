package de.meldalio.tolino.audio.common.persistence.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A recommendation stored for a release in the "recommendations" table; recommendations that
 * belong to no release (new releases) are stored under NEW_RELEASE_RECOMMENDED_ID.
 */
@DatabaseTable(tableName = "recommendations")
public class LocalBeanRecommendation implements Serializable {

	public static final String NEW_RELEASE_RECOMMENDED_ID = "new_release";

	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	private String releaseId;

	/** Shop page of the recommended item; the recommendations strip opens it. */
	@DatabaseField
	private String url;

	/** Cover of the recommended item. */
	@DatabaseField
	private String imageUrl;

	public LocalBeanRecommendation() {
		super();
	}
}
