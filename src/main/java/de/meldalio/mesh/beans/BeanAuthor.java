package de.meldalio.mesh.beans;

import java.io.Serializable;

/**
 * One author of a publishing, as stored in the author table (name, first name, last name,
 * biography). The primary key stays -1 until the row is read or written.
 */
public class BeanAuthor implements Serializable {

	private static final long serialVersionUID = -4469381027734290911L;

	private long primaryKey = -1;
	private String name;
	private String firstname;
	private String lastname;
	private String biography;

	public BeanAuthor() {
	}

	public BeanAuthor(String name) {
		this.name = name;
	}

	/**
	 * @return true when at least one of the name fields holds a value
	 */
	public boolean arePropertiesSet() {
		return name != null || firstname != null || lastname != null;
	}

	public long getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(long primaryKey) {
		this.primaryKey = primaryKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getBiography() {
		return biography;
	}

	public void setBiography(String biography) {
		this.biography = biography;
	}

	@Override
	public String toString() {
		return "BeanAuthor [primaryKey=" + primaryKey + ", name=" + name + ", firstname=" + firstname
				+ ", lastname=" + lastname + "]";
	}

}
