/*
 * Checks in-process rules of the base layer. These cover message formatting of keyed texts,
 * finding the real cause under wrapping exceptions, command-line option parsing, expiring objects
 * and retry timing. They also cover credential tokens that need the same key both ways, and logger
 * levels read from a settings file named by PE.logging.config.
 */
package filenet.vw.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import filenet.vw.api.VWException;
import filenet.vw.api.VWServerException;
import filenet.vw.base.logging.Logger;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules the mains, the logging and the RPC layer rest on.
 */
class BaseRulesTest
{
	@Test
	void keyedTextsShowTheDefaultTextFormatted()
	{
		// Default texts follow MessageFormat: {n} takes the nth argument and a doubled single
		// quote prints one quote.
		assertEquals("In-basket 'Inbox' - filter 'f1' has an invalid operator.",
				new VWException("k", "In-basket ''{0}'' - filter ''{1}'' has an invalid operator.", "Inbox", "f1").getMessage());
		assertEquals("ORBSession.inject() NOT IMPLEMENTED",
				new VWException("k", "ORBSession.{0}() NOT IMPLEMENTED", new Object[] { "inject" }).getMessage());
		// With no default text, the key itself is the text.
		assertEquals("only.a.key", new VWString("only.a.key", null).toString());
		assertEquals("Source: m\n\ntext", new VWString("k", "Source: {0}\n\n{1}").toString("m", "text"));
	}

	@Test
	void realCauseIsFoundUnderTransportWrappers()
	{
		VWServerException server = new VWServerException("k", "{0}", Long.valueOf(-714276382L), "busy");
		Throwable wrapped = new InvocationTargetException(new VWException(server));
		// getRealCause looks through the InvocationTargetException and the VWException made from
		// another exception, down to the server exception, whose tuple value is kept.
		assertSame(server, VWException.getRealCause(wrapped));
		assertEquals(-714276382L, ((VWServerException)VWException.getRealCause(wrapped)).getTuple().longValue());
		// an exception with its own message is a cause of its own, not a wrapper
		VWException own = new VWException("k", "own");
		own.setCause(server);
		assertSame(own, VWException.getRealCause(own));
	}

	@Test
	void commandLineOptionsTakeValuesThatLookLikePaths()
	{
		VWCommandLineArgsEx c = new VWCommandLineArgsEx(new String[] { "/i", "/tmp/a.xml", "/ns=2", "-verbose", "/s1", "x.xsd", "/n", "many" });
		// Option names match regardless of case, and a value that starts with a slash still counts
		// as the value of the option before it.
		assertEquals("/tmp/a.xml", c.getParameter("I"));
		assertEquals(2, c.getIntParameter("ns", 0));
		assertTrue(c.isPresent("verbose"));
		assertNull(c.getParameter("verbose"));
		assertEquals("x.xsd", c.getParameter("s1"));
		// "many" is not a number, so the default 7 is returned.
		assertEquals(7, c.getIntParameter("n", 7));
		assertEquals("Instance", c.getParameter("op", "Instance"));
	}

	@Test
	void ttlObjectForgetsItsObjectWhenTheTimeIsUp() throws Exception
	{
		// a time to live that a slow or busy machine does not use up before the first read
		TTLObject t = new TTLObject("v", null, 500, TTLObject.MILLISECONDS);
		assertEquals("v", t.getObject());
		Thread.sleep(600);
		assertNull(t.getObject());
		t.setObject("w");
		assertEquals("w", t.getObject());
		// A time to live of zero does not make the object expire at once.
		assertEquals("x", new TTLObject("x", null, 0, TTLObject.HOURS).getObject());
	}

	@Test
	void retryStopsWhenDoneOrWhenTheTimeIsUp()
	{
		RetryManager done = new RetryManager(60000);
		assertTrue(done.again());
		done.stop();
		assertFalse(done.again());
		assertTrue(done.getStatus());

		RetryManager late = new RetryManager(50);
		long start = System.currentTimeMillis();
		late.sleep(5000);
		// sleep is cut short once the 50 ms limit has passed, and a run that ends by running out
		// of time reports a false status.
		assertTrue(System.currentTimeMillis() - start < 2000);
		assertFalse(late.again());
		assertFalse(late.getStatus());
	}

	@Test
	void credentialsSurviveTheRoundTripOnlyWithTheSameKey()
	{
		VWConvertTwo keyA = new VWConvertTwo() { protected String getKey(int id) { return "key A"; } };
		VWConvertTwo keyB = new VWConvertTwo() { protected String getKey(int id) { return "key B"; } };
		String token = keyA.getEString("user", "p\u00e4ss:word");
		VWAuthItem item = keyA.getDString(token);
		assertEquals("user", item.getName());
		assertEquals("p\u00e4ss:word", item.getPassword());
		// Decoding with another key, or decoding text that is no token, gives null rather than an
		// exception.
		assertNull(keyB.getDString(token));
		assertNull(keyA.getDString("not a token"));

		VWConvertTwo noKey = new VWConvertTwo() { protected String getKey(int id) { return null; } };
		// A null key fails as early as encoding.
		assertThrows(VWException.class, () -> noKey.getEString("user", "pw"));
	}

	@Test
	void loggerLevelsFollowTheSettingsFile(@TempDir Path tmp) throws Exception
	{
		Path settings = tmp.resolve("logging.properties");
		Files.writeString(settings, "API=info\n");
		System.setProperty("PE.logging.config", settings.toString());
		try
		{
			Logger logger = Logger.getLogger("filenet.vw.api.Test");
			List<LogRecord> records = new ArrayList<LogRecord>();
			logger.addHandler(new Handler() {
				public void publish(LogRecord r) { records.add(r); }
				public void flush() { }
				public void close() { }
			});
			logger.info("shown");
			logger.fine("hidden");
			assertEquals(1, records.size());
			// The logger filenet.vw.api.Test publishes under the name PE:API, and the info level
			// from the API line lets info through but not fine.
			assertEquals("PE:API", records.get(0).getLoggerName());

			Files.writeString(settings, "default=detail\n");
			// Pushing the modification time ahead makes the rewrite visible even where file times
			// are too coarse to tell the two writes apart; the next log call then picks up the new
			// default level.
			settings.toFile().setLastModified(System.currentTimeMillis() + 5000);
			logger.fine("now shown");
			assertEquals("now shown", records.get(1).getMessage());
		}
		finally
		{
			// The property is cleared so later tests do not read this settings file.
			System.clearProperty("PE.logging.config");
		}
	}
}
