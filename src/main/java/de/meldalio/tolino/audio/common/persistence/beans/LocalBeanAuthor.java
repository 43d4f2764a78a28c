package de.meldalio.tolino.audio.common.persistence.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An author (composer) of an audiobook release, stored in the "authors" table; deleting the
 * release deletes its authors.
 */
@DatabaseTable(tableName = "authors")
public class LocalBeanAuthor implements Serializable {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String name;

	@DatabaseField(columnDefinition = "varchar references releases(id) on delete cascade", columnName = "release_id", foreign = true)
	private LocalBeanRelease release;

	public LocalBeanAuthor() {
		super();
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRelease(LocalBeanRelease release) {
		this.release = release;
	}
}
