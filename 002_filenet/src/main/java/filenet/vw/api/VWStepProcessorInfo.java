package filenet.vw.api;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The description of a step processor (the application that opens a step) known to the process server:
 * its kind (a step, launch or tracker processor), its name, the language it is written in and
 * where it is found, one location for each kind of application that opens it (for example a
 * web application and a Java application).
 */
public class VWStepProcessorInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static final int PROCESSOR_STEP = 1;
	public static final int PROCESSOR_LAUNCH = 2;
	public static final int PROCESSOR_TRACKER = 3;

	private String m_name;
	private int m_processorType;
	private String m_language;
	private Hashtable<String, String> m_locations = new Hashtable<String, String>();
	private boolean m_bSystemDefined;

	/**
	 * Created only inside the package, through VWSystemConfiguration.createStepProcessorInfo. The
	 * system defined flag is fixed here and has no setter, so deleteStepProcessorInfo can rely on
	 * it.
	 */
	VWStepProcessorInfo(String name, int processorType, boolean bSystemDefined)
	{
		m_name = name;
		m_processorType = processorType;
		m_bSystemDefined = bSystemDefined;
	}

	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		m_name = name;
	}

	/**
	 * PROCESSOR_STEP, PROCESSOR_LAUNCH or PROCESSOR_TRACKER.
	 */
	public int getProcessorType()
	{
		return m_processorType;
	}

	public void setProcessorType(int processorType)
	{
		m_processorType = processorType;
	}

	public String getLanguage()
	{
		return m_language;
	}

	public void setLanguage(String language)
	{
		m_language = language;
	}

	/**
	 * A copy of the locations, by the kind of application that opens the processor.
	 */
	public Hashtable<String, String> getLocations()
	{
		return new Hashtable<String, String>(m_locations);
	}

	public void setLocations(Hashtable<String, String> locations)
	{
		// A null map leaves no locations. The map is copied both here and in getLocations, so
		// callers never share the stored one. Hashtable takes no null keys or values.
		m_locations = (locations == null) ? new Hashtable<String, String>() : new Hashtable<String, String>(locations);
	}

	/**
	 * True for the processors the workflow system brings itself; they cannot be deleted.
	 */
	public boolean isSystemDefined()
	{
		return m_bSystemDefined;
	}

	@Override
	public String toString()
	{
		return m_name;
	}
}
