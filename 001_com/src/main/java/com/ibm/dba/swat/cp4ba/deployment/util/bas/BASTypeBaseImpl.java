/*
 * Holds the shared state behind BASType and supplies every getter except getType, which each
 * subclass provides and toString uses for its label. Instances are either successful, holding the
 * descriptive fields, or failed, holding only an error message.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bas;

public abstract class BASTypeBaseImpl implements BASType  {

	/**
	 * Public, like the other fields, so callers may assign values directly after construction.
	 */
	public boolean success;

	public String errorMessage;

	public String displayName;
	public String acronym;
	public String id;
	public String defaultBranchId;
	public String defaultBranchName;
	public String repoId;
	/**
	 * No constructor here assigns this field, so it stays null unless it is set directly.
	 */
	public String snapshot;
	public String lastModifiedFullUserName;
	public String lastModifiedUserName;


	/**
	 * Leaves success false and every string null until the fields are assigned.
	 */
	public BASTypeBaseImpl() {
	}

	/**
	 * Builds a failed instance. Every descriptive field stays null.
	 */
	public BASTypeBaseImpl(String error) {
		success = false;
		errorMessage = error;
	}

	public BASTypeBaseImpl(
		String displayName,
		String acronym,
		String id,
		String defaultBranchId,
		String defaultBranchName,
		String repoId,
		String lastModifiedFullUserName,
		String lastModifiedUserName
	) {
		// This constructor is the only one that marks the instance as successful.
		success = true;

		this.displayName = displayName;
		this.acronym = acronym;
		this.id = id;
		this.defaultBranchId = defaultBranchId;
		this.defaultBranchName = defaultBranchName;
		this.repoId = repoId;
		this.lastModifiedFullUserName = lastModifiedFullUserName;
		this.lastModifiedUserName = lastModifiedUserName;

	}

	@Override
	public String getDisplayName() {return displayName;}
	@Override
	public String getAcronym() {return acronym;}
	@Override
	public String getId() {return id;}
	@Override
	public String getDefaultBranchId() {return defaultBranchId;}
	@Override
	public String getDefaultBranchName() {return defaultBranchName;}
	@Override
	public String getRepoId() {return repoId;}
	@Override
	public String getSnapshot() {return snapshot;}
	@Override
	public String getLastModifiedFullUserName() {return lastModifiedFullUserName;}
	@Override
	public String getLastModifiedUserName() {return lastModifiedUserName;}

	@Override
	public boolean isSuccess() {return success;}
	@Override
	public String getError() {return errorMessage;}

	@Override
	public String toString() {
		// A failed instance prints only its type label and error. getType must not return null, or
		// reading label throws a NullPointerException.
		if(!success)
			return new StringBuilder()
				.append(getType().label)
				.append(" - Error: '").append(errorMessage).append("'")
				.toString();

		return new StringBuilder()
			.append(getType().label)
			.append( " - Name '").append(displayName)
			.append("' (Acronym '").append(acronym).append("')")
			.append("\nId '").append(id).append("'")
			.append("\nBranchId '").append(defaultBranchId).append("'")
			.append("\nBranchName '").append(defaultBranchName).append("'")
			.append("\nrepoId '").append(repoId).append("'")
			.toString();

	}
}
