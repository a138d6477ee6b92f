package filenet.vw.toolkit.admin.property.integrator;

import filenet.vw.api.VWSystemConfiguration;
import filenet.vw.base.VWDebug;

import java.awt.BorderLayout;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * The registration of component configuration modules, whose classes come from the libraries of
 * the library registration panel: it offers the class loader over those libraries.
 */
public class VWConfigurationModuleRegistrationPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	private VWLibraryRegistrationPanel m_libraryPanel = null;

	public VWConfigurationModuleRegistrationPanel(JDialog parentDialog, VWSystemConfiguration systemConfiguration,
			VWLibraryRegistrationPanel libraryPanel)
	{
		super(new BorderLayout());
		m_libraryPanel = libraryPanel;
		// A Swing component has one parent, so adding the library panel here takes it out of any
		// container it was in.
		add(m_libraryPanel, BorderLayout.CENTER);
	}

	/**
	 * A class loader over the registered libraries (those whose path is no valid URL are left
	 * out), delegating first to this program's loader; with no libraries, this program's loader.
	 */
	public ClassLoader getCustomClassLoader()
	{
		ClassLoader parent = getClass().getClassLoader();
		List<URL> urls = new ArrayList<URL>();
		for (String library : m_libraryPanel.getLibraries())
		{
			try
			{
				// Relative paths resolve against the working directory; a path that fails is
				// logged and skipped.
				urls.add(new File(library).toURI().toURL());
			}
			catch (Exception ex)
			{
				VWDebug.logException(ex);
			}
		}
		// A new loader on each call, so classes loaded through two calls are distinct classes.
		return urls.isEmpty() ? parent : new URLClassLoader(urls.toArray(new URL[0]), parent);
	}
}
