package de.meldalio.tolino.audio.common.persistence.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Stored in the "artists" table through ORMLite. The id comes from the caller ("ms_" plus the
 * media store artist id, or a hash of the author names for audiobooks).
 */
@DatabaseTable(tableName = "artists")
public class LocalBeanArtist implements Serializable {

	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	private String name;

	/** The name as shown; the artist sorts order by this column. */
	@DatabaseField
	private String appearsAs;

	/** Where the artist comes from, see {@link LocalContentLocation} for the values. */
	@DatabaseField
	private int contentLocation = LocalContentLocation.MEDIA_STORE.getId();

	public LocalBeanArtist() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAppearsAs() {
		return appearsAs;
	}

	public void setAppearsAs(String appearsAs) {
		this.appearsAs = appearsAs;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		LocalBeanArtist other = (LocalBeanArtist) obj;
		return (id == null ? other.id == null : id.equals(other.id))
				&& (name == null ? other.name == null : name.equals(other.name));
	}

	@Override
	public int hashCode() {
		return 31 * (id == null ? 0 : id.hashCode()) + (name == null ? 0 : name.hashCode());
	}

	@Override
	public String toString() {
		return appearsAs;
	}
}
