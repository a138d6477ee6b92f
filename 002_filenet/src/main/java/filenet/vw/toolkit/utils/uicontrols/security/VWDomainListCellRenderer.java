package filenet.vw.toolkit.utils.uicontrols.security;

import filenet.vw.api.VWSecurityDomain;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a security domain by its short name, its full name as the tool tip.
 */
public class VWDomainListCellRenderer extends DefaultListCellRenderer
{
	private static final long serialVersionUID = 1L;

	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		if (value instanceof VWSecurityDomain)
		{
			// Draws the short name as the text and the domain's toString text as the tool tip.
			super.getListCellRendererComponent(list, getDomainName((VWSecurityDomain)value), index, isSelected, cellHasFocus);
			setToolTipText(value.toString());
			return this;
		}
		// Clears the tip left by a domain drawn before, as one component draws every row.
		setToolTipText(null);
		return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	}

	/**
	 * The short name of a domain: a directory name made of "dc=" parts ("dc=example,dc=com")
	 * is shown as "example.com"; any other name as it is.
	 */
	public static String getDomainName(VWSecurityDomain domain)
	{
		if (domain == null)
			return null;
		String name = domain.getDomainName();
		// A name without "dc=" in any case is shown unchanged.
		if (name == null || name.toLowerCase().indexOf("dc=") < 0) //$NON-NLS-1$
			return name;
		StringBuilder buf = new StringBuilder();
		String[] parts = name.split(","); //$NON-NLS-1$
		for (int i = 0; i < parts.length; i++)
		{
			String part = parts[i].trim();
			// Only parts longer than "dc=" count and others are skipped, e.g. "ou=x,DC=a, dc=b"
			// gives "a.b".
			if (part.length() > 3 && part.substring(0, 3).equalsIgnoreCase("dc=")) //$NON-NLS-1$
			{
				if (buf.length() > 0)
					buf.append('.');
				buf.append(part.substring(3).trim());
			}
		}
		// When no part yields a name, e.g. "dc=", the full name is kept.
		return (buf.length() == 0) ? name : buf.toString();
	}
}
