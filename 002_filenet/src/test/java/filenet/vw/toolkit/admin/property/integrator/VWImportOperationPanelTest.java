/*
 * Each test wraps a queue of a fresh configuration and a component descriptor in VWAdaptorInfo,
 * naming the configuration module by class name. It then drives the panel through the buttons of
 * its toolbar border. The first test deletes the queue's one operation and imports the setters
 * that SetterModule finds by reflection. The second compiles a module into a temporary folder and
 * registers that folder as a library, so the panel has to load the module from there. Both inspect
 * the queue's operation definitions afterwards, and the first also checks the panel's tables.
 */
package filenet.vw.toolkit.admin.property.integrator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import filenet.vw.api.VWFieldType;
import filenet.vw.api.VWOperationDefinition;
import filenet.vw.api.VWParameterDefinition;
import filenet.vw.api.VWQueueDefinition;
import filenet.vw.api.VWSystemConfiguration;
import filenet.vw.base.VWXMLWrapper;
import filenet.vw.integrator.IVWComponentConfiguration;
import filenet.vw.toolkit.utils.table.VWTable;
import filenet.vw.toolkit.utils.uicontrols.border.VWToolbarBorder;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JDialog;
import javax.swing.Timer;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The operations page of a component queue, importing the setters of a class of the program
 * (the component's target class) as operations (under Xvfb: the page needs its dialog).
 */
class VWImportOperationPanelTest
{
	/** A Java component's configuration module: the target class's setters as descriptors. */
	public static class SetterModule implements IVWComponentConfiguration
	{
		/**
		 * Reads target_class from the descriptor's XML, loads that class through the given loader,
		 * and yields one descriptor for each declared method whose name starts with "set".
		 */
		public String[] getOperationDescriptors(JDialog parent, Object componentDescriptor, ClassLoader loader)
		{
			try
			{
				String target = VWXMLWrapper.getNodeValue(new VWXMLWrapper((String) componentDescriptor).getRootNode(), "target_class");
				// Keyed by method name, so the descriptors come out in alphabetical order and
				// there is at most one per name.
				TreeMap<String, String> descriptors = new TreeMap<String, String>();
				for (Method m : Class.forName(target, true, loader).getDeclaredMethods())
				{
					if (!m.getName().startsWith("set"))
						continue;
					List<String> params = new ArrayList<String>();
					for (Class<?> t : m.getParameterTypes())
						params.add((t == int.class ? "int" : t == boolean.class ? "boolean" : "string") + " arg" + params.size());
					descriptors.put(m.getName(), m.getName() + "(" + String.join(", ", params) + ")");
				}
				return descriptors.values().toArray(new String[0]);
			}
			catch (ClassNotFoundException ex)
			{
				// A target class the loader cannot find surfaces as an unchecked
				// IllegalStateException.
				throw new IllegalStateException(ex);
			}
		}
	}

	@Test
	void importsTheComponentsOperationsWithTheirParametersIntoTheQueue()
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		VWSystemConfiguration config = new VWSystemConfiguration();
		VWQueueDefinition queue = config.createQueueDefinition("Parameters", 2);
		// Gives the delete button an operation to remove, and makes setValue one of the names the
		// import brings back.
		queue.createOperationDefinition("setValue", "given");
		VWAdaptorInfo info = new VWAdaptorInfo(queue,
				"<component><target_class>filenet.vw.api.VWParameterDefinition</target_class></component>",
				SetterModule.class.getName(), false);

		VWImportOperationPanel panel = new VWImportOperationPanel(new JDialog(), info, config);
		VWToolbarBorder operations = find(panel, VWToolbarBorder.class);
		operations.getButton(VWToolbarBorder.DELETE).doClick();
		assertEquals(0, queue.getOperationDefinitions().length);

		// Runs SetterModule against VWParameterDefinition, whose setters become the queue's
		// operations.
		operations.getButton(VWToolbarBorder.IMPORT).doClick();
		List<String> names = new ArrayList<String>();
		for (VWOperationDefinition operation : queue.getOperationDefinitions())
			names.add(operation.getName());
		// Alphabetical order, because the module's TreeMap sorted the descriptors.
		assertEquals(List.of("setDataType", "setDescription", "setIsArray", "setValue"), names);
		VWParameterDefinition parameter = queue.getOperationDefinition("setIsArray").getParameterDefinitions()[0];
		assertEquals(VWFieldType.FIELD_TYPE_BOOLEAN, parameter.getDataType());
		assertTrue(panel.isModified());

		// the last imported operation is selected and its parameter shown
		VWTable parameters = find((Container) panel.getComponent(3), VWTable.class);
		assertEquals("arg0", parameters.getValueAt(0, 0));
		// The "string" parameter type of the descriptor appears as "String" in the parameter
		// table.
		assertEquals("String", parameters.getValueAt(0, 1));
		assertFalse(queue.getOperationDefinition("setValue").getParameterDefinitions()[0].getIsArray());
		// The first VWTable found depth-first is the operations table, and setValue is its fourth
		// row.
		assertEquals("setValue", find(panel, VWTable.class).getValueAt(3, 0));
	}

	@Test
	void importsTheOperationsOfAConfigurationModuleFromARegisteredLibrary(@TempDir Path library) throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		// a configuration module compiled into a folder that is not on the program's classpath
		Path source = Files.writeString(library.resolve("LibraryModule.java"),
				"public class LibraryModule implements filenet.vw.integrator.IVWComponentConfiguration { public String[] "
				+ "getOperationDescriptors(javax.swing.JDialog p, Object d, ClassLoader l) { return new String[]{\"setName(string arg0)\"}; } }");
		// The test classpath lets the source see IVWComponentConfiguration. Without -d, javac
		// writes LibraryModule.class beside the source, inside the registered folder. A result of
		// 0 means the compile succeeded.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"), source.toString()));
		VWSystemConfiguration config = new VWSystemConfiguration();
		// The attribute holds the folder path, and the panel's lookup of "LibraryModule" depends
		// on it.
		config.getAttributeInfo().setFieldValue(VWLibraryRegistrationPanel.LIBRARIES_ATTRIBUTE, library.toString());
		VWQueueDefinition queue = config.createQueueDefinition("Library", 2);
		VWImportOperationPanel panel = new VWImportOperationPanel(new JDialog(), new VWAdaptorInfo(queue, "<component/>", "LibraryModule", false), config);

		// a message that the operations cannot be retrieved would be closed
		Timer closer = new Timer(100, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing())
					w.dispose();
		});
		closer.start();
		find(panel, VWToolbarBorder.class).getButton(VWToolbarBorder.IMPORT).doClick();
		closer.stop();
		assertNotNull(queue.getOperationDefinition("setName"));
	}

	/**
	 * Depth-first in component order. Each child is tested before its descendants, the first match
	 * wins, and null means no match anywhere below c.
	 */
	private static <T> T find(Container c, Class<T> type)
	{
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container)
			{
				T t = find((Container) child, type);
				if (t != null)
					return t;
			}
		}
		return null;
	}
}
