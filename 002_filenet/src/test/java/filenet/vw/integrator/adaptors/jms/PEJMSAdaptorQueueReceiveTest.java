/*
 * Starts an embedded, non-persistent broker named receive and binds its connection factory and
 * queue TEST.Q in the in-VM naming under jms/TestQCF and jms/TestQ. QueueReceive.main then runs on
 * its own thread, with System.out redirected to a buffer. Once the ready line appears,
 * PEJMSAdaptor is configured from a component descriptor with the same JNDI URL and names and
 * sends one step element. A QUIT text message then ends the receiver, and the buffer is checked
 * for the ready line and the step's field. System.out is restored and the broker stopped in
 * finally.
 */
package filenet.vw.integrator.adaptors.jms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import filenet.vw.api.VWFieldType;
import filenet.vw.api.VWModeType;
import filenet.vw.api.VWStepElement;
import filenet.vw.integrator.ComponentDescriptor;
import filenet.vw.server.VWField;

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

import standin.naming.InVmNaming;

/**
 * The JMS adaptor sends a work item's step to a queue of an embedded broker and QueueReceive, run
 * from its main, receives it; both find the factory and queue bound in the naming service
 * stand-in under the JNDI names of the component descriptor and of the command line.
 */
class PEJMSAdaptorQueueReceiveTest
{
	@Test
	void adaptorSendsAndQueueReceiveReceivesUntilQuit() throws Exception
	{
		BrokerService broker = new BrokerService();
		broker.setBrokerName("receive");
		broker.setPersistent(false);
		// With persistence and JMX off, the broker needs no disk store or management port.
		broker.setUseJmx(false);
		broker.start();
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try
		{
			// create=false makes the vm transport connect to the broker started above instead of
			// creating one of its own.
			ActiveMQConnectionFactory cf = new ActiveMQConnectionFactory("vm://receive?create=false");
			// Installed before the InitialContext is created on the next lines.
			InVmNaming.install();
			Hashtable<String, String> env = new Hashtable<>();
			// Port 12809 must match the -port argument given to QueueReceive and the jndi_url of
			// the descriptor.
			env.put(Context.PROVIDER_URL, "iiop://localhost:12809");
			InitialContext ctx = new InitialContext(env);
			// rebind replaces any existing entry under the same name instead of failing.
			ctx.rebind("jms/TestQCF", cf);
			ctx.rebind("jms/TestQ", new ActiveMQQueue("TEST.Q"));

			// Redirected before the receiver starts, so its ready line and the received message
			// land in buf. Autoflush makes each println visible at once.
			System.setOut(new PrintStream(buf, true));
			Thread receiver = new Thread(() -> {
				try
				{
					QueueReceive.main(new String[] { "-host", "localhost", "-port", "12809", "-qcf", "jms/TestQCF", "-queue", "jms/TestQ" });
				}
				catch (Exception e)
				{
					// Failures go to the captured stream, so they appear in the assertion messages
					// below.
					e.printStackTrace(System.out);
				}
			});
			receiver.start();
			// Waits up to 100 polls of 50 ms, about 5 seconds, for the ready line. It proceeds
			// anyway after that, and the later asserts show the buffer.
			for (int i = 0; i < 100 && !buf.toString().contains("Ready To Receive"); i++)
				Thread.sleep(50);

			PEJMSAdaptor adaptor = new PEJMSAdaptor();
			adaptor.init(new ComponentDescriptor("<component><jndi_url>iiop://localhost:12809</jndi_url>"
				+ "<jndi_queue_connection_factory>jms/TestQCF</jndi_queue_connection_factory><jndi_queue>jms/TestQ</jndi_queue>"
				+ "<jaas_username>cm</jaas_username><jaas_password>pw</jaas_password></component>"), null);
			VWStepElement se = new VWStepElement(new VWField[] {
				new VWField("F_StepName", VWModeType.MODE_TYPE_IN, "Approve", false, VWFieldType.FIELD_TYPE_STRING, false, null) }, null, null);
			// SYSTEM is the status execute must return after sending the step.
			assertEquals(AdaptorStepDispatchStatus.SYSTEM, adaptor.execute(se, null));
			adaptor.stop();

			// QUIT goes out on a separate connection to end the receiver's loop. Without it, join
			// waits the full 10 seconds and the alive check fails.
			Connection con = cf.createConnection();
			Session session = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageProducer producer = session.createProducer(session.createQueue("TEST.Q"));
			producer.send(session.createTextMessage("QUIT"));
			con.close();

			receiver.join(10000);
			// The buffer is the failure message, so any stack trace from the receiver is shown.
			assertFalse(receiver.isAlive(), buf.toString());
			String text = buf.toString();
			// The expected field line carries the value Approve set on F_StepName.
			assertTrue(text.contains("Ready To Receive Messages from iiop://localhost:12809") && text.contains("<Field Name=\"F_StepName\" Type=\"2\">Approve</Field>"), text);
		}
		finally
		{
			// Restores the real stdout even on failure.
			System.setOut(out);
			broker.stop();
		}
	}
}
