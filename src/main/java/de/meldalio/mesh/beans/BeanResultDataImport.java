/*
 * Collects the outcome of one import run: counters for successful, failed and duplicate files
 * (ACSM files counted apart), a total of files to import, and five error flags. Each counter can
 * be raised by one through its increase method or overwritten through its setter. toString
 * summarizes the counts only.
 */
package de.meldalio.mesh.beans;

public class BeanResultDataImport {

	/**
	 * The class keeps no link between these counters: successful plus failed need not add up to
	 * numberOfFilesToImport, and the ACSM counts are tracked apart from the general file counts.
	 */
	private int     numberOfSuccessfullyImportedFiles      = 0;
	private int     numberOfSuccessfullyImportedAcsmFiles  = 0;
	private int     numberOfFailedImportedFiles            = 0;
	private int     numberOfFailedImportedAcsmFiles        = 0;
	private int     numberOfDuplicatesFound                = 0;
	/**
	 * Has no increase method; only setNumberOfFilesToImport changes it, so toString reports 0 here
	 * unless it was set explicitly.
	 */
	private int     numberOfFilesToImport                  = 0;
	/**
	 * All five error flags start false and change only through their setters; none of them appears
	 * in toString.
	 */
	private boolean errorDueToMissingInternetConnection    = false;
	private boolean errorDueToMissingAccountActivation     = false;
	private boolean errorDueToAlreadyAssignedDocument      = false;
	private boolean errorDueToAddDocument                  = false;
	private boolean errorDueToFirewallOrWrongClock         = false;

	public int getNumberOfDuplicatesFound() {
		return this.numberOfDuplicatesFound;
	}

	public int getNumberOfFailedImportedAcsmFiles() {
		return this.numberOfFailedImportedAcsmFiles;
	}

	public int getNumberOfFailedImportedFiles() {
		return this.numberOfFailedImportedFiles;
	}

	public int getNumberOfFilesToImport() {
		return this.numberOfFilesToImport;
	}

	public int getNumberOfSuccessfullyImportedAcsmFiles() {
		return this.numberOfSuccessfullyImportedAcsmFiles;
	}

	public int getNumberOfSuccessfullyImportedFiles() {
		return this.numberOfSuccessfullyImportedFiles;
	}

	/**
	 * Each increase method adds one to its own counter; calling the matching setter afterwards
	 * replaces whatever was accumulated so far.
	 */
	public void increaseNumberOfDuplicatesFound() {
		this.numberOfDuplicatesFound++;

	}

	public void increaseNumberOfFailedImportedAcsmFiles() {
		this.numberOfFailedImportedAcsmFiles++;

	}

	public void increaseNumberOfFailedImportedFiles() {
		this.numberOfFailedImportedFiles++;

	}

	public void increaseNumberOfSuccessfullyImportedAcsmFiles() {
		this.numberOfSuccessfullyImportedAcsmFiles++;

	}

	public void increaseNumberOfSuccessfullyImportedFiles() {
		this.numberOfSuccessfullyImportedFiles++;

	}

	public boolean isErrorDueToAddDocument() {
		return this.errorDueToAddDocument;
	}

	public boolean isErrorDueToAlreadyAssignedDocument() {
		return this.errorDueToAlreadyAssignedDocument;
	}

	public boolean isErrorDueToFirewallOrWrongClock() {
		return this.errorDueToFirewallOrWrongClock;
	}

	public boolean isErrorDueToMissingAccountActivation() {
		return this.errorDueToMissingAccountActivation;
	}

	public boolean isErrorDueToMissingInternetConnection() {
		return this.errorDueToMissingInternetConnection;
	}

	public void setErrorDueToAddDocument(final boolean errorDueToAddDocument) {
		this.errorDueToAddDocument = errorDueToAddDocument;
	}

	public void setErrorDueToAlreadyAssignedDocument(final boolean errorDueToAlreadyAssignedDocument) {
		this.errorDueToAlreadyAssignedDocument = errorDueToAlreadyAssignedDocument;
	}

	public void setErrorDueToFirewallOrWrongClock(final boolean errorDueToFirewallOrWrongClock) {
		this.errorDueToFirewallOrWrongClock = errorDueToFirewallOrWrongClock;
	}

	public void setErrorDueToMissingAccountActivation(final boolean errorDueToMissingaccountactivation) {
		this.errorDueToMissingAccountActivation = errorDueToMissingaccountactivation;
	}

	public void setErrorDueToMissingInternetConnection(final boolean errorDueToMissingInternetConnection) {
		this.errorDueToMissingInternetConnection = errorDueToMissingInternetConnection;
	}

	public void setNumberOfDuplicatesFound(final int numberOfDuplicatesFound) {
		this.numberOfDuplicatesFound = numberOfDuplicatesFound;
	}

	public void setNumberOfFailedImportedAcsmFiles(final int numberOfFailedImportedAcsmFiles) {
		this.numberOfFailedImportedAcsmFiles = numberOfFailedImportedAcsmFiles;
	}

	public void setNumberOfFailedImportedFiles(final int numberOfFailedImportedFiles) {
		this.numberOfFailedImportedFiles = numberOfFailedImportedFiles;
	}

	public void setNumberOfFilesToImport(final int numberOfFilesToImport) {
		this.numberOfFilesToImport = numberOfFilesToImport;
	}

	public void setNumberOfSuccessfullyImportedAcsmFiles(final int numberOfSuccessfullyImportedAcsmFiles) {
		this.numberOfSuccessfullyImportedAcsmFiles = numberOfSuccessfullyImportedAcsmFiles;
	}

	public void setNumberOfSuccessfullyImportedFiles(final int numberOfSuccessfullyImportedFiles) {
		this.numberOfSuccessfullyImportedFiles = numberOfSuccessfullyImportedFiles;
	}

	@Override
	public String toString() {
		// Starts with a capacity of 250 characters; the StringBuffer grows past that if the text
		// is longer.
		final StringBuffer sb = new StringBuffer(250);
		// getSimpleName uses the runtime class, so a subclass would print its own name here.
		sb.append(this.getClass().getSimpleName() + "#");
		// For 3 files with 2 successes and 1 failure this yields "BeanResultDataImport#count: 3,
		// successful: 2, successful acsm: 0, failed: 1, failed acsm: 0, duplicates: 0".
		sb.append("count: " + this.numberOfFilesToImport + ", ");
		sb.append("successful: " + this.numberOfSuccessfullyImportedFiles + ", ");
		sb.append("successful acsm: " + this.numberOfSuccessfullyImportedAcsmFiles + ", ");
		sb.append("failed: " + this.numberOfFailedImportedFiles + ", ");
		sb.append("failed acsm: " + this.numberOfFailedImportedAcsmFiles + ", ");
		sb.append("duplicates: " + this.numberOfDuplicatesFound);
		return sb.toString();
	}

}
