package filenet.vw.integrator.adaptors.jms;

import filenet.vw.api.VWException;
import filenet.vw.api.VWStepElement;
import filenet.vw.integrator.ComponentDescriptor;
import filenet.vw.integrator.ICCE_CMAdaptor;
import filenet.vw.integrator.IPECMStepElementMethod;

import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * This class provides a connector component for generating Java Message Service
 * (JMS) messages for notifying other applications that a workflow step is ready
 * to be processed.
 * 
 */
public class PEJMSAdaptor implements ICCE_CMAdaptor {
	ComponentDescriptor cmDesc = null;
	protected QueueSession queueSession = null;
	protected QueueSender queueSender = null;
	private QueueConnection queueConnection = null;

	public PEJMSAdaptor() {
	}

	/**
	 * Builds the session and sender from the descriptor's JNDI settings and stores them in the
	 * fields; the connection is kept as well, so it can be closed when the session is discarded.
	 */
	private void getQueueSession() throws NamingException, JMSException {

		String username = cmDesc.getJaasUsername();
		String password = cmDesc.getJaasPassword();
		String jndiUrl = cmDesc.getJndiUrl();
		String queue_cf_name = cmDesc.getJndiQueueConnectionFactory();
		String queue_name = cmDesc.getJndiQueue();
		Context jndiContext = null;

		// A blank or whitespace-only URL means no remote provider: the default InitialContext from
		// the hosting server environment is used instead.
		if (jndiUrl != null && jndiUrl.trim().length() > 0) {
			// Create a Hashtable object and populate it with
			// JNDI provider specific initialization parameters
			Hashtable<String, String> h = new Hashtable<String, String>(3);
			h.put(Context.SECURITY_PRINCIPAL, username);
			h.put(Context.SECURITY_CREDENTIALS, password);
			h.put(Context.PROVIDER_URL, jndiUrl.trim());

			// Use the environment to get a JNDI context.
			jndiContext = new InitialContext(h);
		}
		else
			jndiContext = new InitialContext();    // Used inside App Server
		// Any failure in lookup, cast or creation is wrapped in a VWException that names the
		// factory and queue, with the original kept as the cause.
		try {
			QueueConnectionFactory queueConnectionFactory = (QueueConnectionFactory) jndiContext
					.lookup(queue_cf_name);
			Queue queue = (Queue) jndiContext.lookup(queue_name);

			// The same JAAS username and password are passed to the factory, so they must also be
			// valid JMS credentials.
			queueConnection = queueConnectionFactory
					.createQueueConnection(username, password);
			// Non-transacted with auto-acknowledge, so each send takes effect at once and there is
			// no commit step.
			queueSession = queueConnection.createQueueSession(false,
					Session.AUTO_ACKNOWLEDGE);
			queueSender = queueSession.createSender(queue);
		}
		catch (Throwable t) {
			VWException ex = new VWException(
					"filenet.pe.pejmsadaptor.failedCreateSession",
					"Exception for getting queue session using connection factory {0}, queue={1}",
					queue_cf_name, queue_name);
			ex.setCause(t);
			throw ex;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * filenet.vw.integrator.ICCE_CMAdaptor#init(filenet.vw.integrator.ComponentDescriptor
	 * , java.lang.Class)
	 */
	@Override
	public void init(
			ComponentDescriptor component_descriptor,
			Class<?> targetObjectClass)
			throws Exception {
		// The descriptor must be set before getQueueSession, which reads every setting from it.
		cmDesc = component_descriptor;
		getQueueSession();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * filenet.vw.integrator.ICCE_CMAdaptor#execute(filenet.vw.api.VWStepElement
	 * ,
	 * filenet.vw.integrator.IPECMStepElementMethod)
	 */
	@Override
	public AdaptorStepDispatchStatus execute(VWStepElement se,
			IPECMStepElementMethod seMethod) throws Exception {
		// A null session means stop() ran or init failed, so the session is rebuilt lazily before
		// sending.
		if (queueSession == null)
			getQueueSession();
		TextMessage message = null;
		try {
			// Creating a message is used as the test that the session still works.
			message = queueSession.createTextMessage();
		}
		catch (Throwable t) {
			// The session is no longer usable; recreate it.
			try {
				// Close failures are ignored because the old objects are being thrown away anyway.
				if (queueConnection != null)
					queueConnection.close();
				queueSender.close();
				queueSession.close();
			}
			catch (Throwable t1) {
			}
			getQueueSession();
			message = queueSession.createTextMessage();
		}
		// The message body is the step element serialized as XML text.
		StringBuffer sb = new StringBuffer();
		se.toXML(sb);
		message.setText(sb.toString());
		queueSender.send(message);

		// SYSTEM is returned after every successful send; send failures surface as exceptions
		// instead.
		return AdaptorStepDispatchStatus.SYSTEM;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see filenet.vw.integrator.ICCE_CMAdaptor#stop()
	 */
	@Override
	public void stop() throws Exception {
		// If queueSender close throws, queueSession close is skipped, but the session is still
		// nulled so the next execute reconnects.
		try {
			if (queueConnection != null)
				queueConnection.close();
			queueSender.close();
			queueSession.close();
		}
		finally {
			// If sender cannot be closed, at least we want to avoid further
			// sends.
			queueSession = null;
		}
	}

}
