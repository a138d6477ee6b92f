/*
 * Static dispatcher that sends each Git server operation to the Gitea or the GitHub helper, chosen
 * by the isGitea flag passed on every call. Token handling, organization get, create and delete,
 * and listing an organization's repositories work only for Gitea and throw a RuntimeException for
 * any other server before contacting it. Connection checks, repository get, create and delete, and
 * file downloads go to either helper. The class keeps no state, so every call carries its own base
 * URL, credentials and SSL setting, and GitHub calls mostly receive the user and token but not the
 * password.
 */
package com.ibm.dba.swat.cp4ba.tools.git;

import com.ibm.dba.swat.cp4ba.tools.logging.ILog;

import java.util.List;

public class GitManagerUtil {
    /**
     * Scope strings a caller can put in the scopes list handed to createToken; nothing in this
     * class reads them itself.
     */
    public static final String GITEA_TOKEN_SCOPE_REPO = "repo";
    public static final String GITEA_TOKEN_SCOPE_REPO_STATUS = "repo:status";
    public static final String GITEA_TOKEN_SCOPE_PUBLIC_REPO = "public_repo";
    public static final String GITEA_TOKEN_SCOPE_REPOHOOK_ADMIN = "admin:repo_hook";
    public static final String GITEA_TOKEN_SCOPE_REPOHOOK_WRITE = "write:repo_hook";
    public static final String GITEA_TOKEN_SCOPE_REPOHOOK_READ = "read:repo_hook";
    public static final String GITEA_TOKEN_SCOPE_ORG_ADMIN = "admin:org";
    public static final String GITEA_TOKEN_SCOPE_ORG_WRITE = "write:org";
    public static final String GITEA_TOKEN_SCOPE_ORG_READ = "read:org";
    public static final String GITEA_TOKEN_SCOPE_PUBLICKEY_ADMIN = "admin:public_key";
    public static final String GITEA_TOKEN_SCOPE_PUBLICKEY_WRITE = "write:public_key";
    public static final String GITEA_TOKEN_SCOPE_PUBLICKEY_READ = "read:public_key";
    public static final String GITEA_TOKEN_SCOPE_ORGHOOK_ADMIN = "admin:org_hook";
    public static final String GITEA_TOKEN_SCOPE_REPOHOOK_NOTIFICATION = "notification";
    public static final String GITEA_TOKEN_SCOPE_USER = "user";
    public static final String GITEA_TOKEN_SCOPE_USER_READ = "read:user";
    public static final String GITEA_TOKEN_SCOPE_USER_EMAIL = "user:email";
    public static final String GITEA_TOKEN_SCOPE_USER_FOLLOW = "user:follow";
    public static final String GITEA_TOKEN_SCOPE_REPO_DELETE = "delete_repo";
    public static final String GITEA_TOKEN_SCOPE_PACKAGE = "package";
    public static final String GITEA_TOKEN_SCOPE_PACKAGE_WRITE = "write:package";
    public static final String GITEA_TOKEN_SCOPE_PACKAGE_READ = "read:package";
    public static final String GITEA_TOKEN_SCOPE_PACKAGE_DELETE = "delete:package";
    public static final String GITEA_TOKEN_SCOPE_GPGKEY_ADMIN = "admin:gpg_key";
    public static final String GITEA_TOKEN_SCOPE_GPGKEY_WRITE = "write:gpg_key";
    public static final String GITEA_TOKEN_SCOPE_GPGKEY_READ = "read:gpg_key";
    public static final String GITEA_TOKEN_SCOPE_APPLICATION_ADMIN = "admin:application";
    public static final String GITEA_TOKEN_SCOPE_APPLICATION_WRITE = "write:application";
    public static final String GITEA_TOKEN_SCOPE_APPLICATION_READ = "read:application";
    public static final String GITEA_TOKEN_SCOPE_SUDO = "sudo";

	/**
	 * Fetches every token name for the user through getTokenNames and reports whether tokenName is
	 * among them by exact List.contains match. A null list from the helper counts as the token
	 * being absent, so the result is false rather than an exception.
	 */
	public static boolean hasToken(
			ILog log,
			boolean disableSSLCheck,
			boolean isGitea,
			String gitBaseUrl,
			String user,
			String pwd,
			String tokenName
	) {
		// Rejects non-Gitea servers here, before any token list is requested.
		if (!isGitea) {
			throw new RuntimeException("Method is only allowed for Git servers of type gitea");
		}

		List<String> tokens = getTokenNames(log, disableSSLCheck, isGitea, gitBaseUrl, user, pwd);
		if ((tokens != null) && tokens.contains(tokenName)) {
			return true;
		}
		return false;
	}

	/**
	 * Pure pass-through to the Gitea helper once the server type is checked; the returned list may
	 * be null, which hasToken tolerates.
	 */
	public static List<String> getTokenNames(
			ILog log,
			boolean disableSSLCheck,
			boolean isGitea,
			String gitBaseUrl,
			String user, String pwd
	) {
		if (!isGitea) {
			throw new RuntimeException("Method is only allowed for Git servers of type gitea");
		}

		return GiteaManagerUtil.getTokenNames(log, disableSSLCheck, gitBaseUrl, user, pwd);
	}

	/**
	 * Returns whatever boolean the Gitea helper reports for the deletion of the named token.
	 */
	public static boolean deleteToken(ILog log, boolean disableSSLCheck, boolean isGitea, String gitBaseUrl, String user, String pwd, String tokenName) {
		if (!isGitea) {
			throw new RuntimeException("Method is only allowed for Git servers of type gitea");
		}

		return GiteaManagerUtil.deleteToken(log, disableSSLCheck, gitBaseUrl, user, pwd, tokenName);
	}

	/**
	 * The scopes list is forwarded unchanged, so callers build it from the scope constants above,
	 * for example a list holding only GITEA_TOKEN_SCOPE_REPO.
	 */
	public static GitToken createToken(
			ILog log,
			boolean disableSSLCheck,
			boolean isGitea,
			String gitBaseUrl,
			String user,
			String pwd,
			String tokenName,
			List<String> scopes
	) {
		if (!isGitea) {
			throw new RuntimeException("Method is only allowed for Git servers of type gitea");
		}

		return GiteaManagerUtil.createToken(log, disableSSLCheck, gitBaseUrl, user, pwd, tokenName, scopes);
	}
	/**
	 * Looks up one organization on Gitea; both password and token are forwarded and the helper
	 * decides which to use.
	 */
	public static OrgInfo getOrg(
			ILog log,
			boolean disableSSLCheck,
			boolean isGitea,
			String gitBaseUrl,
			String user,
			String pwd,
			String token,
			String orgName
	) {
		if (!isGitea) {
			throw new RuntimeException("Method is only allowed for Git servers of type gitea");
		}

		return GiteaManagerUtil.getOrg(log, disableSSLCheck, gitBaseUrl, user, pwd, token, orgName);
	}

	public static OrgInfo createOrg(
			ILog log,
			boolean disableSSLCheck,
			boolean isGitea,
			String gitBaseUrl,
			String user,
			String pwd,
			String token,
			String orgName,
			String orgDescription
	) {
		if (!isGitea) {
			throw new RuntimeException("Method is only allowed for Git servers of type gitea");
		}

		return GiteaManagerUtil.createOrg(log, disableSSLCheck, gitBaseUrl, user, pwd, token, orgName, orgDescription);
	}

	/**
	 * deleteContainedRepos is forwarded so the Gitea helper can decide whether repositories inside
	 * the organization are removed along with it.
	 */
	public static OrgInfo deleteOrg(
			ILog log,
			boolean disableSSLCheck,
			boolean isGitea,
			String gitBaseUrl,
			String user,
			String pwd,
			String token,
			String orgName,
			boolean deleteContainedRepos
	) {
		if (!isGitea) {
			throw new RuntimeException("Method is only allowed for Git servers of type gitea");
		}

		return GiteaManagerUtil.deleteOrg(log, disableSSLCheck, gitBaseUrl, user, pwd, token, orgName, deleteContainedRepos);
	}

	/**
	 * Returns the helper's String result unchanged. The GitHub branch authenticates with user and
	 * token only, because no password is passed to it.
	 */
	public static String canConnectToGit(
			ILog log,
			boolean disableSSLCheck,
			boolean isGitea,
			String gitBaseUrl,
			String user,
			String pwd,
			String token
	) {
		if (isGitea) {
			return GiteaManagerUtil.canConnectToGit(log, disableSSLCheck, gitBaseUrl, user, pwd, token);
		} else {
			return GitHubManagerUtil.canConnectToGit(log, disableSSLCheck, gitBaseUrl, user, token);
		}
	}

	/**
	 * Both helpers return an OrgInfo describing whether repositories can be created in orgName;
	 * GitHub again receives no password.
	 */
	public static OrgInfo canCreateProjectsInOrg(
			ILog log,
			boolean disableSSLCheck,
			boolean isGitea,
			String gitBaseUrl,
			String user,
			String pwd,
			String token,
			String orgName
	) {
		if (isGitea) {
			return GiteaManagerUtil.canCreateProjectsInOrg(log, disableSSLCheck, gitBaseUrl, user, pwd, token, orgName);
		} else {
			return GitHubManagerUtil.canCreateProjectsInOrg(log, disableSSLCheck, gitBaseUrl, user, token, orgName);
		}
	}

	/**
	 * Listing all repositories of an organization is offered only for Gitea.
	 */
	public static List<RepoInfo> getReposInOrg(
			ILog log,
			boolean disableSSLCheck,
			boolean isGitea,
			String gitBaseUrl,
			String user,
			String pwd,
			String token,
			String orgName
	) {
		if (!isGitea) {
			throw new RuntimeException("Method is only allowed for Git servers of type gitea");
		}

		return GiteaManagerUtil.getReposInOrg(log, disableSSLCheck, gitBaseUrl, user, pwd, token, orgName);
	}

	/**
	 * Fetches a single repository by organization and name from whichever server type is selected.
	 */
	public static RepoInfo getRepoInOrg(
			ILog log,
			boolean disableSSLCheck,
			boolean isGitea,
			String gitBaseUrl,
			String user,
			String pwd,
			String token,
			String orgName,
			String repoName
	) {
		if (isGitea) {
			return GiteaManagerUtil.getRepoInOrg(log, disableSSLCheck, gitBaseUrl, user, pwd, token, orgName, repoName);
		} else {
			return GitHubManagerUtil.getRepoInOrg(log, disableSSLCheck, gitBaseUrl, user, token, orgName, repoName);
		}
	}

	public static RepoInfo createRepoInOrg(
			ILog log,
			boolean disableSSLCheck,
			boolean isGitea,
			String gitBaseUrl,
			String user,
			String pwd,
			String token,
			String orgName,
			String repoName,
			String repoDescription
	) {
		if (isGitea) {
			return GiteaManagerUtil.createRepoInOrg(log, disableSSLCheck, gitBaseUrl, user, pwd, token, orgName, repoName, repoDescription);
		} else {
			return GitHubManagerUtil.createRepoInOrg(log, disableSSLCheck, gitBaseUrl, user, token, orgName, repoName, repoDescription);
		}
	}

	/**
	 * The test is written negated, GitHub first, but the routing matches the other methods: false
	 * goes to GitHub, true to Gitea.
	 */
	public static RepoInfo deleteRepo(
			ILog log,
			boolean disableSSLCheck,
			boolean isGitea,
			String gitBaseUrl,
			String user,
			String pwd,
			String token,
			String orgName,
			String repoName
	) {
		if (!isGitea) {
			return GitHubManagerUtil.deleteRepo(log, disableSSLCheck, gitBaseUrl, user, token, orgName, repoName);
		} else {
			return GiteaManagerUtil.deleteRepo(log, disableSSLCheck, gitBaseUrl, user, pwd, token, orgName, repoName);
		}
	}

	/**
	 * Downloads a file from url into path under fileName; overwriteExisting is forwarded so the
	 * helper decides whether an existing file is replaced.
	 */
	public static DownloadResult downloadFile(
			ILog debug,
			boolean disableSSLCheck,
			boolean isGitea,
			String url,
			String user,
			String pwd,
			String token,
			String path,
			String fileName,
			boolean overwriteExisting
	) {
		if (isGitea) {
			return GiteaManagerUtil.downloadFile(debug, disableSSLCheck, url, user, pwd, token, path, fileName, overwriteExisting);
		} else {
			return GitHubManagerUtil.downloadFile(debug, disableSSLCheck, url, user, token, path, fileName, overwriteExisting);
		}
	}

	/**
	 * Shorter overload without target path or file name; unlike the other GitHub calls here, the
	 * password is forwarded to the GitHub helper as well.
	 */
	public static DownloadResult downloadFile(
			ILog debug,
			boolean disableSSLCheck,
			boolean isGitea,
			String url,
			String user,
			String pwd,
			String token
	) {
		if (isGitea) {
			return GiteaManagerUtil.downloadFile(debug, disableSSLCheck, url, user, pwd, token);
		} else {
			return GitHubManagerUtil.downloadFile(debug, disableSSLCheck, url, user, pwd, token);
		}
	}
}
