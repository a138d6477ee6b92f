package standin.peserver;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Runs the tests of a class against a process server stand-in with the default seed, started on a
 * free port before them and stopped after them.
 */
abstract class ProcessServerTestBase
{
	static ProcessServerStandIn server;

	@BeforeAll
	static void start() throws Exception
	{
		server = new ProcessServerStandIn(0, PEConfiguration.fromDefaultSeed());
		server.start();
	}

	@AfterAll
	static void stop()
	{
		server.stop();
	}
}
