/*
 * Stand-in for the application server that hosts the JMS queue QueueReceive (filenet.vw.integrator.
 * adaptors.jms) reads from: it starts an embedded JMS broker (ActiveMQ, reachable from other JVMs
 * at the broker URL), installs the naming service stand-in (standin.naming.InVmNaming), binds a
 * queue connection factory and a queue under the JNDI names of QueueReceive's command line (its
 * defaults when none are given) at the provider URL iiop://<host>:<port> it will ask, and then
 * calls QueueReceive's own main with that command line. With --send it only sends text messages
 * to such a queue of a running broker ("quit" ends QueueReceive).
 *
 *   java standin.jms.QueueReceiveHost [--broker=tcp://localhost:61616] [QueueReceive's arguments]
 *   java standin.jms.QueueReceiveHost --send=tcp://localhost:61616 <queue JNDI name> <message>...
 */
package standin.jms;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.jms.Connection;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;

import standin.naming.InVmNaming;

public class QueueReceiveHost
{
	public static void main(String[] args) throws Exception
	{
		if (args.length > 0 && args[0].startsWith("--send="))
		{
			send(args[0].substring("--send=".length()), args[1], args);
			return;
		}
		String brokerURL = "tcp://localhost:61616";
		List<String> receiveArgs = new ArrayList<String>();
		for (String a : args)
		{
			if (a.startsWith("--broker="))
				brokerURL = a.substring("--broker=".length());
			else
				receiveArgs.add(a);
		}
		String host = option(receiveArgs, "-host", "localhost");
		String port = option(receiveArgs, "-port", "2809");
		String qcf = option(receiveArgs, "-qcf", "QConnectionFactoryJNDI");
		String queue = option(receiveArgs, "-queue", "QQueueJNDI");

		BrokerService broker = new BrokerService();
		broker.setBrokerName("queuereceive");
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector(brokerURL);
		broker.start();
		try
		{
			InVmNaming.install();
			Hashtable<String, String> env = new Hashtable<String, String>();
			env.put(Context.PROVIDER_URL, "iiop://" + host + ":" + port);
			InitialContext ctx = new InitialContext(env);
			ctx.rebind(qcf, new ActiveMQConnectionFactory("vm://queuereceive?create=false"));
			ctx.rebind(queue, new ActiveMQQueue(queue));
			System.out.println("JMS broker at " + brokerURL + "; " + qcf + " and " + queue + " bound at iiop://" + host + ":" + port);
			Class.forName("filenet.vw.integrator.adaptors.jms.QueueReceive").getMethod("main", String[].class)
				.invoke(null, (Object) receiveArgs.toArray(new String[0]));
		}
		finally
		{
			broker.stop();
		}
	}

	private static String option(List<String> args, String name, String dflt)
	{
		int i = args.indexOf(name);
		return (i >= 0 && i + 1 < args.size()) ? args.get(i + 1) : dflt;
	}

	private static void send(String brokerURL, String queue, String[] args) throws Exception
	{
		Connection con = new ActiveMQConnectionFactory(brokerURL).createConnection();
		try
		{
			Session session = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageProducer producer = session.createProducer(session.createQueue(queue));
			for (int i = 2; i < args.length; i++)
				producer.send(session.createTextMessage(args[i]));
			System.out.println("Sent " + (args.length - 2) + " message(s) to " + queue);
		}
		finally
		{
			con.close();
		}
	}
}
