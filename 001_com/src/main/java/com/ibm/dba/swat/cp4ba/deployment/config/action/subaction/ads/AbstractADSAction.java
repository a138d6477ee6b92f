/*
 * Records and reads ADS project and Git repository flags in the caller's internalContext map,
 * keyed by the public string constants, so the object itself holds none of this state. Setters put
 * the given value under its key. Boolean readers cast the stored value and turn a missing entry
 * into false, while the WithNull readers and getADSGitRepoUrl return null when nothing was set. A
 * value of another type under one of these keys would make the cast throw ClassCastException.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ads;

import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;

import java.util.Map;

public abstract class AbstractADSAction extends AbstractActionSubActionBase implements ISubAction {
	public static final String ADSPROJECTEXISTS = "ADSPROJECTEXISTS";
	public static final String ADSPROJECTCONNECTEDTOGIT = "ADSPROJECTCONNECTEDTOGIT";
	public static final String GITREPOURL = "GITREPOURL";
	public static final String GITREPOCREATED = "GITREPOCREATED";
	public static final String GITREPOEMPTY = "GITREPOEMPTY";
	public AbstractADSAction (CommonData commonData, boolean isDownloadResourceAction) {
		super(commonData, isDownloadResourceAction);
	}
	protected void setADSProjectExists(Map<String,Object> internalContext, boolean value) {
		internalContext.put(ADSPROJECTEXISTS, value);
	}
	protected void setADSProjectConnectedToGit(Map<String,Object> internalContext, boolean value) {
		internalContext.put(ADSPROJECTCONNECTEDTOGIT, value);
	}
	protected void setADSGitRepoUrl(Map<String,Object> internalContext, String value) {
		internalContext.put(GITREPOURL, value);
	}
	protected void setADSGitRepoCreated(Map<String,Object> internalContext, boolean value) {
		internalContext.put(GITREPOCREATED, value);
	}
	protected void setADSGitRepoEmpty(Map<String,Object> internalContext, boolean value) {
		internalContext.put(GITREPOEMPTY, value);
	}
	/**
	 * Returns null when no sub-action has recorded the flag yet, so a caller can tell "unknown"
	 * apart from "does not exist".
	 */
	protected Boolean doesADSProjectExistWithNull(Map<String,Object> internalContext) {
		Boolean result = (Boolean)internalContext.get(ADSPROJECTEXISTS);
		return (result);
	}
	protected boolean doesADSProjectExist(Map<String,Object> internalContext) {
		Boolean aux = (Boolean)internalContext.get(ADSPROJECTEXISTS);
		boolean result = (aux != null ? aux : false);
		return (result);
	}
	protected Boolean isADSProjectConnectedToGitWithNull(Map<String,Object> internalContext) {
		Boolean result = (Boolean)internalContext.get(ADSPROJECTCONNECTEDTOGIT);
		return (result);
	}
	/**
	 * Declared Boolean but never returns null, because a missing entry becomes false before
	 * auto-boxing.
	 */
	protected Boolean isADSProjectConnectedToGit(Map<String,Object> internalContext) {
		Boolean aux = (Boolean)internalContext.get(ADSPROJECTCONNECTEDTOGIT);
		boolean result = (aux != null ? aux : false);
		return (result);
	}
	/**
	 * True for any non-null value, including an empty string.
	 */
	protected boolean isADSGitRepoUrlAvailable(Map<String,Object> internalContext) {
		if (internalContext.get(GITREPOURL) != null) {
			return (true);
		}
		return (false);
	}
	protected String getADSGitRepoUrl(Map<String,Object> internalContext) {
		return ((String)internalContext.get(GITREPOURL));
	}
	/**
	 * Like isADSGitRepoEmpty below, this never returns null, and an unset flag reads as false.
	 */
	protected Boolean isADSGitRepoCreated(Map<String,Object> internalContext) {
		Boolean aux = (Boolean)internalContext.get(GITREPOCREATED);
		boolean result = (aux != null ? aux : false);
		return (result);
	}
	protected Boolean isADSGitRepoEmpty(Map<String,Object> internalContext) {
		Boolean aux = (Boolean)internalContext.get(GITREPOEMPTY);
		boolean result = (aux != null ? aux : false);
		return (result);
	}
}
