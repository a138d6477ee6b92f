/*
 * Stand-in for an application server's JNDI naming service (such as the one whose initial
 * context factory filenet.vw.integrator.adaptors.jms.QueueReceive names). No naming server runs
 * here: once install() has run, a JNDI initial context of this JVM whose environment names no
 * factory class, or one that is not on the class path (the server's own), is a context in this
 * JVM, one namespace per provider URL (e.g. iiop://localhost:2809); a factory that is there is
 * used as usual. Whoever hosts the JMS provider binds the queue connection factory
 * and the queues under their JNDI names (Context.bind/rebind); clients look them up.
 */
package standin.naming;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;
import javax.naming.spi.NamingManager;

public class InVmNaming implements InitialContextFactory
{
	private static final Map<String, Map<String, Object>> NAMESPACES = new ConcurrentHashMap<>();
	private static boolean s_installed = false;

	/**
	 * Makes the initial contexts of this JVM without a factory of their own ones of this naming
	 * service (once per JVM).
	 */
	public static synchronized void install() throws NamingException
	{
		if (!s_installed)
		{
			NamingManager.setInitialContextFactoryBuilder(env -> {
				Object name = env == null ? null : env.get(Context.INITIAL_CONTEXT_FACTORY);
				if (name == null)
					name = System.getProperty(Context.INITIAL_CONTEXT_FACTORY);
				if (name != null)
				{
					try
					{
						return (InitialContextFactory) Class.forName(name.toString(), true, Thread.currentThread().getContextClassLoader())
							.getDeclaredConstructor().newInstance();
					}
					catch (ReflectiveOperationException | ClassCastException e)
					{
						// not on the class path: the server's naming service, stood in for here
					}
				}
				return new InVmNaming();
			});
			s_installed = true;
		}
	}

	@Override
	public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException
	{
		Hashtable<Object, Object> env = new Hashtable<>();
		if (environment != null)
			env.putAll(environment);
		Object url = env.get(Context.PROVIDER_URL);
		Map<String, Object> names = NAMESPACES.computeIfAbsent(url == null ? "" : url.toString(),
			k -> new ConcurrentHashMap<>());
		InvocationHandler handler = (proxy, method, args) -> invoke(proxy, names, env, method, args);
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class }, handler);
	}

	private static Object invoke(Object proxy, Map<String, Object> names, Hashtable<Object, Object> env, Method method, Object[] args)
		throws NamingException
	{
		String name = (args != null && args.length > 0 && args[0] != null) ? args[0].toString() : null;
		switch (method.getName())
		{
			case "lookup":
				Object obj = names.get(name);
				if (obj == null)
					throw new NameNotFoundException(name);
				return obj;
			case "bind":
				if (names.putIfAbsent(name, args[1]) != null)
					throw new NameAlreadyBoundException(name);
				return null;
			case "rebind":
				names.put(name, args[1]);
				return null;
			case "unbind":
				names.remove(name);
				return null;
			case "getEnvironment":
				return env.clone();
			case "close":
				return null;
			case "toString":
				return "Context" + names.keySet();
			case "hashCode":
				return System.identityHashCode(names);
			case "equals":
				return proxy == args[0];
			// Names are flat keys here: a name such as jms/Q is one entry, not a path through
			// subcontexts, and list, createSubcontext and the other Context operations throw
			// OperationNotSupportedException instead of working as in JNDI.
			default:
				throw new OperationNotSupportedException(method.getName());
		}
	}
}
