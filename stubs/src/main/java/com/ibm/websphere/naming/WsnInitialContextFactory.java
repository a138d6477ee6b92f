/*
 * Stand-in for the JNDI initial context factory of an application server's naming service, the
 * factory class that filenet.vw.integrator.adaptors.jms.QueueReceive names. No naming server
 * runs here: the contexts it gives are in this JVM, one namespace for each provider URL
 * (e.g. iiop://localhost:2809), in which whoever hosts the JMS provider binds the queue
 * connection factory and queue objects under their JNDI names (Context.bind/rebind), and
 * clients look them up.
 */
package com.ibm.websphere.naming;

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

public class WsnInitialContextFactory implements InitialContextFactory
{
	private static final Map<String, Map<String, Object>> NAMESPACES = new ConcurrentHashMap<>();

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
			default:
				throw new OperationNotSupportedException(method.getName());
		}
	}
}
