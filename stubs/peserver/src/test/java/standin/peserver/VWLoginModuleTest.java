package standin.peserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import filenet.vw.api.VWSession;
import filenet.vw.server.CEURICallback;
import filenet.vw.server.CPCallback;
import filenet.vw.server.VWLoginModule;
import filenet.vw.server.VWPrincipal;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.junit.jupiter.api.Test;

/**
 * A JAAS login through VWLoginModule against the stand-in puts the principal and a logged-on
 * session into the subject.
 */
class VWLoginModuleTest extends ProcessServerTestBase
{
	private static final Configuration CONFIG = new Configuration()
	{
		@Override
		public AppConfigurationEntry[] getAppConfigurationEntry(String name)
		{
			return new AppConfigurationEntry[] {
				new AppConfigurationEntry(VWLoginModule.class.getName(), AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Map.of()) };
		}
	};

	private static Subject login(String password) throws LoginException
	{
		CallbackHandler handler = callbacks -> {
			for (Callback c : callbacks)
			{
				if (c instanceof NameCallback)
					((NameCallback) c).setName("deployadmin");
				else if (c instanceof PasswordCallback)
					((PasswordCallback) c).setPassword(password.toCharArray());
				else if (c instanceof CPCallback)
					((CPCallback) c).set(server.getConfiguration().getConnectionPoint());
				else if (c instanceof CEURICallback)
					((CEURICallback) c).set(server.getCEURI());
			}
		};
		Subject subject = new Subject();
		new LoginContext("ProcessEngine", subject, handler, CONFIG).login();
		return subject;
	}

	@Test
	void loginPutsThePrincipalAndAWorkingSessionIntoTheSubject() throws Exception
	{
		Subject subject = login("deployadmin-pw");
		assertEquals("deployadmin", subject.getPrivateCredentials(VWPrincipal.class).iterator().next().getName());
		VWSession session = subject.getPrivateCredentials(VWSession.class).iterator().next();
		assertEquals(1, session.getIsolatedRegion());
		assertThrows(LoginException.class, () -> login("not-the-password"));
	}

	@Test
	void loginWithABlankPasswordAndNoSubjectFails()
	{
		assertThrows(LoginException.class, () -> login(""));
	}
}
