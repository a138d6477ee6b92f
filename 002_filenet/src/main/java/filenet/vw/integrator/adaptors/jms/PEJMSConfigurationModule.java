/*
 * Describes the PE JMS adaptor to the integrator framework. It gives a localized name and
 * description and names PEJMSAdaptor as the class to load. It also sets the inherited cmVersion to
 * 2, which getCMVersion then reports.
 */
package filenet.vw.integrator.adaptors.jms;

import filenet.vw.integrator.IPEComponentConfiguration;
import filenet.vw.integrator.resources.VWResource;

/**
 * This class contains configuration info for the PE JMS Adaptor.
 * 
 */
public class PEJMSConfigurationModule extends VWJMSConfigurationModule implements
		IPEComponentConfiguration {
	public PEJMSConfigurationModule() {
		super();
		cmVersion = 2;
	}

	@Override
	public String getName() {
		return VWResource.s_pejmsAdaptorName;
	}

	@Override
	public String getDescription() {
		return VWResource.s_pejmsAdaptorDescription;
	}

	@Override
	public String getAdaptorClass() {
		// The adaptor class is named by a string literal, so renaming or moving PEJMSAdaptor means
		// changing this value too.
		return "filenet.vw.integrator.adaptors.jms.PEJMSAdaptor";
	}

	@Override
	public int getCMVersion() {
		return cmVersion;
	}

}
