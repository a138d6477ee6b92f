package filenet.vw.integrator.adaptors.jms;

import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * The QueueReceive class consumes messages from the queue. It uses message
 * listener to be notified and consume messages asynchronously.
 */
public class QueueReceive implements MessageListener {
	/**
	 * Not referenced below; getInitialContext repeats the same literal.
	 */
	public static final String JNDI_FACTORY = "com.ibm.websphere.naming.WsnInitialContextFactory";

	private QueueConnectionFactory qconFactory;

	private QueueConnection qcon;

	private QueueSession qsession;

	private QueueReceiver qreceiver;

	private Queue queue;

	/**
	 * Read and written only while holding this object's monitor, which is what makes the
	 * wait/notify handoff with main work.
	 */
	private boolean quit = false;

	/**
	 * Message listener interface.
	 * 
	 * @param msg
	 *            message
	 */
	public void onMessage(Message msg) {
		try {
			String msgText;
			if (msg instanceof TextMessage) {
				msgText = ((TextMessage) msg).getText();
			}
			else {
				msgText = msg.toString();
			}
			System.out.println("Message Received:");
			System.out.println(msgText);

			// The match ignores case, so "QUIT" also stops the receiver.
			if (msgText.equalsIgnoreCase("quit")) {
				// Setting the flag under the lock before notifyAll stops main from missing the
				// wakeup between its check and wait.
				synchronized (this) {
					quit = true;
					this.notifyAll(); // Notify main thread to quit
				}
			}
		}
		catch (JMSException jmse) {
			jmse.printStackTrace();
		}
	}

	/**
	 * Creates all the necessary objects for receiving messages from a JMS queue.
	 * 
	 * @param ctx
	 *            JNDI initial context
	 * @param QCF
	 *            JNDI name of the queue connection factory
	 * @param queueName
	 *            name of queue
	 * @exception NamingException
	 *                if operation cannot be performed
	 * @exception JMSException
	 *                if JMS fails to initialize due to internal error
	 */
	public void init(Context ctx, String QCF, String queueName)
			throws NamingException, JMSException {
		qconFactory = (QueueConnectionFactory) ctx.lookup(QCF);
		// Connection is created without credentials, so the provider's defaults apply.
		qcon = qconFactory.createQueueConnection();
		qsession = qcon.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
		queue = (Queue) ctx.lookup(queueName);
		qreceiver = qsession.createReceiver(queue);
		qreceiver.setMessageListener(this);
		// Delivery to onMessage only begins once the connection is started, so the listener must
		// be set first.
		qcon.start();
	}

	/**
	 * Closes JMS objects.
	 * 
	 * @exception JMSException
	 *                if JMS fails to close objects due to internal error
	 */
	public void close() throws JMSException {
		qreceiver.close();
		qsession.close();
		qcon.close();
	}

	/**
	 * Main method.
	 * 
	 * @param args
	 *            command line arguments
	 * @exception Exception
	 *                if test fails
	 */
	public static void main(String[] args) throws Exception {
		int i = 0;
		String host = "localhost";
		String port = "2809";
		String JMS_QCF = "QConnectionFactoryJNDI";
		String JMS_QUEUE = "QQueueJNDI";

		// Options are read until the first argument not starting with "-"; a flag given last
		// without its value prints an error and the default is kept.
		while (i < args.length && args[i].startsWith("-")) {
			String arg = args[i++];
			if (arg.equals("-host")) {
				if (i < args.length) {
					host = args[i++];
				}
				else {
					System.err.println("-host requires a hostname");
				}
			}
			else if (arg.equals("-port")) {
				if (i < args.length) {
					port = args[i++];
				}
				else {
					System.err.println("-port requires a portnumber");
				}
			}
			else if (arg.equals("-qcf")) {
				if (i < args.length) {
					JMS_QCF = args[i++];
				}
				else {
					System.err.println("-qcf requires a Queue Connection Factory JNDI name");
				}
			}
			else if (arg.equals("-queue")) {
				if (i < args.length) {
					JMS_QUEUE = args[i++];
				}
				else {
					System.err.println("-queue requires a queue JNDI name");
				}
			}
		}

		// Any leftover non-option argument shows usage and exits without connecting.
		if (i != args.length) {
			System.err
					.println("Usage: QueueReceive [-host hostname] [-port portnumber] -qcf queue connection factory -queue queue\n");
			System.err.println("\tDefault hostname is localhost");
			System.err.println("\tDefault portnumber is 2809");
			System.err.println("\tDefault queue ocnnection factory is 'QConnectionFactoryJNDI'");
			System.err.println("\tDefault queue is 'QQueueJNDI'");
			return;
		}

		String url = "iiop://" + host + ":" + port;
		InitialContext ic = getInitialContext(url);
		QueueReceive qr = new QueueReceive();
		qr.init(ic, JMS_QCF, JMS_QUEUE);

		System.out.println("Ready To Receive Messages from " + url + ".");
		System.out.println("(To quit, send a \"quit\" message).\n");

		// We want main thread to wait until user sends a quit message.
		// The QueueReceiver uses its own thread to consume messages.
		synchronized (qr) {
			// Looping on the flag guards against spurious wakeups and ignored interrupts.
			while (!qr.quit) {
				try {
					qr.wait();
				}
				catch (InterruptedException ie) {
				}
			}
		}
		qr.close();
	}

	/**
	 * Get a JNDI InitialContext.
	 * 
	 * @param url
	 *            the JNDI Provider URL
	 * @return a JNDI InitialContext
	 * @exception NamingException
	 *                if operation cannot be performed
	 */
	private static InitialContext getInitialContext(String url)
			throws NamingException {
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY,
				"com.ibm.websphere.naming.WsnInitialContextFactory");
		env.put(Context.PROVIDER_URL, url);
		return new InitialContext(env);
	}
}
