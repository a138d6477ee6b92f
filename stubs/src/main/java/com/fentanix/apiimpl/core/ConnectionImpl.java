/*
 * Stand-in for the content repository client's connection implementation (outside code): it
 * holds the server URI and the JNDI parameters an application server lookup would use. It is the
 * Connection that Factory.Connection hands out.
 */
package com.fentanix.apiimpl.core;

import com.fentanix.api.core.Connection;

import java.util.Hashtable;

public class ConnectionImpl implements Connection
{
	private final String uri;
	private final Hashtable<String, Object> parameters = new Hashtable<String, Object>();

	public ConnectionImpl(String uri)
	{
		this.uri = uri;
		if (uri != null)
			parameters.put(javax.naming.Context.PROVIDER_URL, uri);
	}

	@Override
	public String getURI()
	{
		return uri;
	}

	public Hashtable<String, Object> getParameters()
	{
		return parameters;
	}

	@Override
	public String toString()
	{
		return uri;
	}
}
