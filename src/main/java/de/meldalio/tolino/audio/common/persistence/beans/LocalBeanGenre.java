package de.meldalio.tolino.audio.common.persistence.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Stored in the "genre" table through ORMLite. Genres are unique by name (TolinoDbHelper.writeGenre
 * looks them up by name), the id is generated.
 */
@DatabaseTable(tableName = "genre")
public class LocalBeanGenre implements Serializable {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String name;

	public LocalBeanGenre() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		LocalBeanGenre other = (LocalBeanGenre) obj;
		return name == null ? other.name == null : name.equals(other.name);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
