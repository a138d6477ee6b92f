package filenet.vw.toolkit.admin.property.integrator;

import filenet.vw.api.VWSystemConfiguration;
import filenet.vw.toolkit.admin.resources.VWResource;
import filenet.vw.toolkit.utils.uicontrols.border.VWTitledBorder;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The libraries (JAR files and class folders) registered for the system's components, which hold
 * the components' classes and configuration modules. They are kept in the system configuration's
 * attribute ComponentLibraries, the paths separated by ';'.
 */
public class VWLibraryRegistrationPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	public static final String LIBRARIES_ATTRIBUTE = "ComponentLibraries";

	private List<String> m_libraries = new ArrayList<String>();

	public VWLibraryRegistrationPanel(JDialog parentDialog, VWSystemConfiguration systemConfiguration)
	{
		super(new BorderLayout());

		// Without a system configuration or the attribute, the list stays empty.
		Object value = (systemConfiguration == null) ? null : systemConfiguration.getAttributeInfo().getFieldValue(
				LIBRARIES_ATTRIBUTE);
		if (value != null)
		{
			// Paths are trimmed and blanks dropped: "a.jar; ;lib" gives a.jar and lib.
			for (String path : value.toString().split(";"))
			{
				if (path.trim().length() > 0)
				{
					m_libraries.add(path.trim());
				}
			}
		}

		setBorder(new VWTitledBorder(VWResource.Libraries));
		// The list is read only here; later changes to the attribute are not shown.
		add(new JScrollPane(new JList(m_libraries.toArray())), BorderLayout.CENTER);
		if (parentDialog != null)
		{
			applyComponentOrientation(parentDialog.getComponentOrientation());
		}
	}

	public String[] getLibraries()
	{
		// A copy, so callers cannot change the list.
		return m_libraries.toArray(new String[0]);
	}
}
