/*
 * Drives BAIManagerUtil and the dashboard and connection sub-actions against LoopbackServer
 * instances. Each on(request, status, body) call fixes a reply, and last(request) returns the
 * recorded request so its body, content type and authorization can be checked. A later on() for
 * the same request replaces the earlier reply, which lets a test switch a server from success to
 * failure mid-test. Results are checked through returned objects, status flags and the internal
 * context a sub-action writes.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bai;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bai.ImportDashboardAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bai.TestBAIConnectionAction;
import com.ibm.dba.swat.cp4ba.testutil.LoopbackServer;
import com.ibm.dba.swat.cp4ba.testutil.SubActionHarness;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BAIManagerUtilTest {

	/**
	 * A debug logger shared by all tests; every call takes it as its first argument.
	 */
	private final ILog log = SimpleLoggingImpl.getDebugInstanceOnly("");

	@Test
	void importsDashboardAndSharesItAsTheDashboardActionsDo(@TempDir Path resources) throws Exception {
		try (LoopbackServer bpc = new LoopbackServer().withCPLogin()) {
			// The dashboard list holds only a template, so no Claims dashboard exists before the
			// import. The PUT reply turns the dashboard from ONLY_ME to EVERYONE.
			bpc.on("GET /rest/v1/dashboards", 200, "[{\"id\":\"t1\",\"name\":\"Template\",\"type\":\"TEMPLATE\"}]")
					.on("POST /rest/v1/dashboards/import?keepId=true", 201, "{\"id\":\"d1\",\"name\":\"Claims\",\"type\":\"ONLY_ME\"}")
					.on("GET /rest/v1/dashboards/d1", 200, "{\"id\":\"d1\",\"name\":\"Claims\",\"type\":\"ONLY_ME\",\"visualizations\":[]}")
					.on("PUT /rest/v1/dashboards/d1", 200, "{\"id\":\"d1\",\"name\":\"Claims\",\"type\":\"EVERYONE\"}");
			// The config comes from the server's login setup, which yields the bearer token
			// checked below.
			RetrievalConfig rConfig = bpc.cpLoginConfig();
			Files.createDirectories(resources.resolve("insights"));
			Files.writeString(resources.resolve("insights/claims.json"), "{\"name\":\"Claims\"}");
			SubActionHarness.LocalConfig localConfig = new SubActionHarness.LocalConfig();
			// The action reads claims.json from the insights folder written under this base path.
			localConfig.resourcesBasePath = resources.toString();
			localConfig.baiUrl = bpc.url();
			Map<String, Object> internalContext = new HashMap<>();

			ImportDashboardAction action = new ImportDashboardAction(SubActionHarness.enabled("/insights"), "Claims", "claims.json", true);
			// On success the action leaves the imported dashboard in internalContext under
			// 'dashboard', which is read back below.
			assertEquals(AutomationActionStatus.SUCCESS, action.run(log, 0, rConfig, localConfig, new HashMap<>(), internalContext));
			assertEquals("Claims", new JSONObject(bpc.last("POST /rest/v1/dashboards/import").body).getString("name"));
			// The import carries the platform token as a Bearer authorization.
			assertEquals("Bearer platformtoken", bpc.last("POST /rest/v1/dashboards/import").authorization);
			Dashboard dashboard = (Dashboard) internalContext.get("dashboard");
			assertTrue(dashboard.doesExist() && dashboard.isPrivate());

			// Makes the dashboard public through a PUT and returns the updated dashboard, which is
			// no longer private.
			dashboard = BAIManagerUtil.setDashboardVisibility(log, rConfig, bpc.url(), dashboard, true);
			assertTrue(dashboard.doesExist() && !dashboard.isPrivate());
			assertEquals("EVERYONE", new JSONObject(bpc.last("PUT /rest/v1/dashboards/d1").body).getString("type"));

			// deleting "*" leaves templates and excluded dashboards alone
			bpc.on("GET /rest/v1/dashboards", 200, "[{\"id\":\"t1\",\"name\":\"Template\",\"type\":\"TEMPLATE\"},{\"id\":\"d1\",\"name\":\"Claims\"},{\"id\":\"d2\",\"name\":\"Keep\"}]");
			// With true and 'Keep' excluded, the template t1 and d2 drop out, leaving only d1 in
			// dashboardsById.
			Dashboards dashboards = BAIManagerUtil.getDashboards(log, rConfig, bpc.url(), true, Arrays.asList("Keep"));
			assertEquals(Arrays.asList("d1"), Arrays.asList(dashboards.dashboardsById.keySet().toArray()));
			// No reply is registered for d9, so the delete reports an error instead of throwing.
			assertTrue(BAIManagerUtil.deleteDashboard(log, rConfig, bpc.url(), "d9").hasError());
		}
	}

	@Test
	void goalsThatCannotBeReadAreNoGoals() throws Exception {
		try (LoopbackServer bpc = new LoopbackServer().withCPLogin()) {
			// A 500 on the goal list makes getGoals return null and makes getGoal return a result
			// with an error rather than a missing goal.
			bpc.on("GET /rest/v1/goals", 500, "{\"message\":\"down\"}");
			RetrievalConfig rConfig = bpc.cpLoginConfig();
			assertNull(BAIManagerUtil.getGoals(log, rConfig, bpc.url()));
			assertTrue(BAIManagerUtil.getGoal(log, rConfig, bpc.url(), "Fast").hasError());

			bpc.on("GET /rest/v1/goals", 200, "[]").on("POST /rest/v1/goals", 201, "{\"id\":\"g1\",\"name\":\"Fast\"}");
			// An empty list means the goal does not exist, and this is not an error.
			assertFalse(BAIManagerUtil.getGoal(log, rConfig, bpc.url(), "Fast").doesExist());
			Goal goal = BAIManagerUtil.createGoal(log, rConfig, bpc.url(), "Fast", null, null, "HIGH", "red",
					java.time.ZonedDateTime.parse("2024-01-31T10:00:00+01:00"), null);
			assertTrue(goal.doesExist());
			JSONObject body = new JSONObject(bpc.last("POST /rest/v1/goals").body);
			// The start date is sent in UTC: 10:00 at +01:00 becomes 09:00Z. The null end date is
			// left out of the body.
			assertEquals("2024-01-31T09:00:00Z", body.getString("startDate"));
			assertFalse(body.has("endDate"));
		}
	}

	@Test
	void importsIndexDataAsTheImportDataActionDoes() throws Exception {
		try (LoopbackServer es = new LoopbackServer()) {
			// Only the index carrying alias icm-cases is listed under that base name; .kibana has
			// no alias.
			es.on("GET /_alias", 200, "{\"icm-cases-2024.01.31-120000\":{\"aliases\":{\"icm-cases\":{}}},\".kibana\":{\"aliases\":{}}}")
					.on("GET /icm-cases-2024.01.31-120000/_doc/c1", 404, "{\"found\":false}")
					.on("POST /_bulk?refresh=true", 200, "{\"took\":3,\"errors\":false,\"items\":[]}");
			RetrievalConfig rConfig = es.cpLoginConfig();
			rConfig.esUserName = "esadmin";
			rConfig.esPassword = "espwd";

			Indices indices = BAIManagerUtil.getIndices(log, rConfig, es.url());
			Indices.Index index = indices.indexByBaseName.get("icm-cases").get(0);
			// A 404 for the document means it is not in the index yet.
			assertFalse(BAIManagerUtil.findDocInIndex(log, rConfig, es.url(), index.name, "c1"));
			// Bulk data in NDJSON: an action line naming index and id, then the document line.
			String data = "{\"index\":{\"_index\":\"icm-cases-2024.01.31-120000\",\"_id\":\"c1\"}}\n{\"a\":1}";
			assertTrue(BAIManagerUtil.bulkImport(log, rConfig, es.url(), data));

			LoopbackServer.Request bulk = es.last("POST /_bulk");
			// bulkImport appends a final newline, since the bulk body must end with a line end.
			assertEquals(data + "\n", bulk.body);
			assertTrue(bulk.contentType.startsWith("application/x-ndjson"));
			// Search calls use Basic auth built from esUserName and esPassword, not the platform
			// token.
			assertEquals("Basic " + Base64.getEncoder().encodeToString("esadmin:espwd".getBytes()), bulk.authorization);

			es.on("POST /_bulk?refresh=true", 200, "{\"errors\":true,\"items\":[]}");
			// A 200 reply with errors true still counts as a failed import.
			assertFalse(BAIManagerUtil.bulkImport(log, rConfig, es.url(), data));
		}
	}

	@Test
	void emptiesIndexAndDetectsUnreachableSearch() throws Exception {
		RetrievalConfig rConfig;
		String url;
		try (LoopbackServer es = new LoopbackServer()) {
			es.on("GET /idx/_count", 200, "{\"count\":4}")
					.on("POST /idx/_delete_by_query?refresh=true&conflicts=proceed", 200, "{\"deleted\":4,\"failures\":[]}")
					.on("POST /bad/_delete_by_query?refresh=true&conflicts=proceed", 200, "{\"deleted\":0,\"failures\":[{\"cause\":\"x\"}]}");
			rConfig = es.cpLoginConfig();
			url = es.url();
			// A count of 4 means the index is not empty.
			assertFalse(BAIManagerUtil.isIndexEmpty(log, rConfig, url, "idx"));
			assertTrue(BAIManagerUtil.deleteAllDocsFromIndex(log, rConfig, url, "idx"));
			// Deletion sends a match_all query, with refresh and conflicts=proceed in the URL.
			assertEquals("{\"query\":{\"match_all\":{}}}", es.last("POST /idx/_delete_by_query").body);
			// Any entry in failures makes the deletion return false, even with status 200.
			assertFalse(BAIManagerUtil.deleteAllDocsFromIndex(log, rConfig, url, "bad"));
			// No /_alias reply is registered here, so listing indices returns a result marked
			// unsuccessful rather than null.
			assertFalse(BAIManagerUtil.getIndices(log, rConfig, url).success);
		}
		// the server is gone, the connection test sees no indices
		assertNull(BAIManagerUtil.getIndices(log, rConfig, url));
	}

	@Test
	void connectionTestFailsWhenTheSearchRefusesTheCallOrGoalsCannotBeReached() throws Exception {
		try (LoopbackServer server = new LoopbackServer().withCPLogin()) {
			// The search answers 401 while goals are reachable, so the connection test fails on
			// the search side.
			server.on("GET /_alias", 401, "{\"error\":\"unauthorized\"}").on("GET /rest/v1/goals", 200, "[]");
			SubActionHarness.LocalConfig localConfig = new SubActionHarness.LocalConfig();
			localConfig.baiUrl = server.url();
			localConfig.esUrl = server.url();
			TestBAIConnectionAction action = new TestBAIConnectionAction(SubActionHarness.enabled("/insights"));
			assertEquals(AutomationActionStatus.FAILURE, action.run(log, 0, server.cpLoginConfig(), localConfig, new HashMap<>(), new HashMap<>()));

			server.on("GET /_alias", 200, "{}");
			// With a 200 alias reply, both checks pass.
			assertEquals(AutomationActionStatus.SUCCESS, action.run(log, 0, server.cpLoginConfig(), localConfig, new HashMap<>(), new HashMap<>()));

			// dashboards and goals that cannot be reached
			localConfig.baiUrl = "http://127.0.0.1:9";
			assertEquals(AutomationActionStatus.FAILURE, action.run(log, 0, server.cpLoginConfig(), localConfig, new HashMap<>(), new HashMap<>()));
		}
	}
}
