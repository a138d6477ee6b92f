package filenet.vw.integrator.adaptors.jms;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;

import javax.jms.Connection;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;
import org.junit.jupiter.api.Test;

/**
 * QueueReceive, run from its main, receives from a queue of an embedded broker whose factory and
 * queue are bound in the naming service stand-in under the JNDI names given on its command line.
 */
class QueueReceiveTest
{
	@Test
	void receivesUntilQuit() throws Exception
	{
		BrokerService broker = new BrokerService();
		broker.setBrokerName("receive");
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.start();
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try
		{
			ActiveMQConnectionFactory cf = new ActiveMQConnectionFactory("vm://receive?create=false");
			Hashtable<String, String> env = new Hashtable<>();
			env.put(Context.INITIAL_CONTEXT_FACTORY, "com.ibm.websphere.naming.WsnInitialContextFactory");
			env.put(Context.PROVIDER_URL, "iiop://127.0.0.1:12809");
			InitialContext ctx = new InitialContext(env);
			ctx.rebind("jms/TestQCF", cf);
			ctx.rebind("jms/TestQ", new ActiveMQQueue("TEST.Q"));

			System.setOut(new PrintStream(buf, true));
			Thread receiver = new Thread(() -> {
				try
				{
					QueueReceive.main(new String[] { "-host", "127.0.0.1", "-port", "12809", "-qcf", "jms/TestQCF", "-queue", "jms/TestQ" });
				}
				catch (Exception e)
				{
					e.printStackTrace(System.out);
				}
			});
			receiver.start();
			for (int i = 0; i < 100 && !buf.toString().contains("Ready To Receive"); i++)
				Thread.sleep(50);

			Connection con = cf.createConnection();
			Session session = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageProducer producer = session.createProducer(session.createQueue("TEST.Q"));
			producer.send(session.createTextMessage("step ready: 42"));
			producer.send(session.createTextMessage("QUIT"));
			con.close();

			receiver.join(10000);
			assertFalse(receiver.isAlive(), buf.toString());
			String text = buf.toString();
			assertTrue(text.contains("Ready To Receive Messages from iiop://127.0.0.1:12809") && text.contains("step ready: 42"), text);
		}
		finally
		{
			System.setOut(out);
			broker.stop();
		}
	}
}
