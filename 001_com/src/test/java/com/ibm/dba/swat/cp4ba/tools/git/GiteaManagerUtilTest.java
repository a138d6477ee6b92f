/*
 * GitManagerUtil's org, repository, token and connection calls run against a LoopbackServer that
 * each test instance creates and that is closed after each test. Each test queues the answers for
 * the exact method and path the calls use. It then checks the returned OrgInfo, RepoInfo and
 * GitToken values, the recorded JSON request bodies and the Authorization headers. Every call
 * passes the same two true flags, the server URL and the admin user name and password; most of
 * them also pass token 'tok'.
 */
package com.ibm.dba.swat.cp4ba.tools.git;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.dba.swat.cp4ba.testutil.LoopbackServer;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;

import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * JUnit makes a new instance for each test, so each test gets its own server from the field
 * initializer.
 */
class GiteaManagerUtilTest {

	private final ILog log = SimpleLoggingImpl.getDebugInstanceOnly("");
	private final LoopbackServer gitea = new LoopbackServer();

	/**
	 * Declares the IOException that the LoopbackServer constructor in the field initializer can
	 * throw.
	 */
	GiteaManagerUtilTest() throws IOException {
	}

	@AfterEach
	void stop() {
		gitea.close();
	}

	/** The org check the CREATEGITREPO action makes as admin with a token. */
	private OrgInfo canCreate(String org) {
		return GitManagerUtil.canCreateProjectsInOrg(log, true, true, gitea.url(), "admin", "pwd", "tok", org);
	}

	@Test
	void createsMissingOrgAndRepoAsTheCreateGitRepoActionDoes() throws Exception {
		// A 404 for the org and for the repo makes each one read as missing; the 201 answers
		// supply what the create calls read back.
		gitea.on("GET /api/v1/orgs/decisions", 404, "{\"message\":\"GetOrgByName\",\"url\":\"x\"}")
				.on("POST /api/v1/orgs", 201, "{\"id\":7,\"username\":\"decisions\"}")
				.on("GET /api/v1/repos/decisions/prj", 404, "{\"message\":\"not found\"}")
				.on("POST /api/v1/orgs/decisions/repos", 201, "{\"id\":9,\"name\":\"prj\",\"full_name\":\"decisions/prj\",\"clone_url\":\"http://git/decisions/prj.git\",\"empty\":true}");

		OrgInfo org = canCreate("decisions");
		assertFalse(org.doesExist);
		org = GitManagerUtil.createOrg(log, true, true, gitea.url(), "admin", "pwd", "tok", "decisions", "For decisions");
		assertTrue(org.doesExist && org.created && org.canCreateRepos && !org.hasError(), org.toString());
		// The create request sends the org name in the username field of its JSON body.
		assertEquals("decisions", new JSONObject(gitea.last("POST /api/v1/orgs").body).getString("username"));

		assertFalse(GitManagerUtil.getRepoInOrg(log, true, true, gitea.url(), "admin", "pwd", "tok", "decisions", "prj").doesExist);
		RepoInfo repo = GitManagerUtil.createRepoInOrg(log, true, true, gitea.url(), "admin", "pwd", "tok", "decisions", "prj", "a \"quoted\" text");
		assertTrue(repo.isCreated && repo.doesExist && repo.isEmpty);
		// The repo is created private, and the quoted description comes through the JSON body
		// unchanged.
		assertTrue(new JSONObject(gitea.last("POST /api/v1/orgs/decisions/repos").body).getBoolean("private"));
		assertEquals("a \"quoted\" text", new JSONObject(gitea.last("POST /api/v1/orgs/decisions/repos").body).getString("description"));
		// with a token, the token authenticates
		assertEquals("token tok", gitea.last("POST /api/v1/orgs/decisions/repos").authorization);
	}

	@Test
	void deletesOrgWithItsReposAndReportsRefusal() throws Exception {
		// Repos are listed with page 1 and limit 50; with the last argument true, each listed repo
		// is deleted before the org, and both deletes answer 204 with no body.
		gitea.on("GET /api/v1/orgs/decisions/repos?page=1&limit=50", 200, "[{\"name\":\"prj\"}]")
				.on("GET /api/v1/repos/decisions/prj", 200, "{\"name\":\"prj\",\"empty\":false}")
				.on("DELETE /api/v1/repos/decisions/prj", 204, null)
				.on("DELETE /api/v1/orgs/decisions", 204, null);
		OrgInfo org = GitManagerUtil.deleteOrg(log, true, true, gitea.url(), "admin", "pwd", "tok", "decisions", true);
		assertTrue(org.wasDeleted() && !org.hasError(), org.toString());
		// One message line per deleted repo, read back by index.
		assertEquals("Deleted repository 'prj'\n", org.getDeletedReposMsg(0));

		// without deleting the repos, Gitea refuses and the remaining repo is counted
		gitea.on("DELETE /api/v1/orgs/other", 422, "{\"message\":\"org still has ownership of repositories\"}")
				.on("GET /api/v1/orgs/other/repos?page=1&limit=50", 200, "[{\"name\":\"r\"}]");
		// With false, the org delete is refused with 422 and the repo list is read to count what
		// remains; no repo delete is sent.
		org = GitManagerUtil.deleteOrg(log, true, true, gitea.url(), "admin", "pwd", "tok", "other", false);
		assertFalse(org.wasDeleted());
		assertTrue(org.hasError());
		assertEquals(1, org.numRepos);
		assertNull(gitea.last("DELETE /api/v1/repos/other"));
	}

	@Test
	void tokensUseThePasswordAndFailuresCarryTheServerMessage() throws Exception {
		// The token list holds a token named decisions, so hasToken is true; these calls take no
		// token and authenticate with Basic admin:pwd.
		gitea.on("GET /api/v1/users/admin/tokens", 200, "[{\"id\":1,\"name\":\"decisions\",\"sha1\":\"\"}]")
				.on("POST /api/v1/users/admin/tokens", 400, "{\"message\":\"access token name has been used already\"}")
				.on("GET /api/v1/user", 401, "{\"message\":\"user does not exist\"}");
		assertTrue(GitManagerUtil.hasToken(log, true, true, gitea.url(), "admin", "pwd", "decisions"));
		assertEquals("Basic " + Base64.getEncoder().encodeToString("admin:pwd".getBytes()), gitea.last("GET /api/v1/users/admin/tokens").authorization);

		GitToken token = GitManagerUtil.createToken(log, true, true, gitea.url(), "admin", "pwd", "decisions", Arrays.asList(GitManagerUtil.GITEA_TOKEN_SCOPE_REPO));
		assertFalse(token.success);
		assertEquals("access token name has been used already", token.errorMessage);
		// The scopes go out as a JSON array in the request body.
		assertEquals("[\"repo\"]", new JSONObject(gitea.last("POST /api/v1/users/admin/tokens").body).getJSONArray("scopes").toString());

		// With no token and a 401 on the user lookup, the result is a string starting 'Error - '.
		assertTrue(GitManagerUtil.canConnectToGit(log, true, true, gitea.url(), "admin", "pwd", null).startsWith("Error - "));
	}

	@Test
	void canCreateReposOnlyWithThatPermissionInTheOrg() throws Exception {
		// The org exists, but the permissions answer denies repository creation, so canCreateRepos
		// is false.
		gitea.on("GET /api/v1/orgs/decisions", 200, "{\"id\":7,\"username\":\"decisions\"}")
				.on("GET /api/v1/users/admin/orgs/decisions/permissions", 200, "{\"can_read\":true,\"can_create_repository\":false}")
				.on("GET /api/v1/orgs/locked", 403, "{\"message\":\"user should be an owner or a member of the organization\"}")
				.on("GET /api/v1/users/admin/orgs/locked/permissions", 403, "{\"message\":\"forbidden\"}");
		OrgInfo org = canCreate("decisions");
		assertTrue(org.doesExist && !org.canCreateRepos, org.toString());
		// The earlier permission answer has already been served once, so this on call replaces it
		// instead of queueing behind it.
		gitea.on("GET /api/v1/users/admin/orgs/decisions/permissions", 200, "{\"can_read\":true,\"can_create_repository\":true}");
		assertTrue(canCreate("decisions").canCreateRepos);
		// a refused org lookup does not let the action go on to create the repository
		assertFalse(canCreate("locked").canCreateRepos);
	}
}
