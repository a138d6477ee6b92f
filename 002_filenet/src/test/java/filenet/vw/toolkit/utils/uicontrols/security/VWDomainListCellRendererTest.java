/*
 * Checks that the domain list renderer shows a directory domain's name dotted from its DC parts,
 * and keeps the domain's full string as the tool tip.
 */
package filenet.vw.toolkit.utils.uicontrols.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import filenet.vw.api.VWSecurityDomain;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.jupiter.api.Test;

class VWDomainListCellRendererTest
{
	@Test
	void directoryDomainShowsItsDottedNameAndKeepsTheFullNameAsToolTip()
	{
		// DC parts in either case, with spaces after the commas, are expected to be joined by
		// dots; a name without DC parts stays as it is.
		VWSecurityDomain domain = new VWSecurityDomain("DC=example, dc=com");
		assertEquals("example.com", VWDomainListCellRenderer.getDomainName(domain));
		assertEquals("LOCAL", VWDomainListCellRenderer.getDomainName(new VWSecurityDomain("LOCAL")));

		Component c = new VWDomainListCellRenderer().getListCellRendererComponent(new JList<Object>(), domain, 0, false, false);
		assertEquals("example.com", ((JLabel)c).getText());
		assertEquals(domain.toString(), ((JLabel)c).getToolTipText());
	}
}
