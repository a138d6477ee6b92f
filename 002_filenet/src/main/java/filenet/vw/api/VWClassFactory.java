package filenet.vw.api;

import filenet.vw.server.VWField;
import filenet.vw.server.VWWorkObjectID;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Makes API objects from what the server sends, for the session classes of filenet.pe and
 * filenet.vw.server. The methods take the factory key so that they serve only those callers.
 */
public final class VWClassFactory
{
	private static final long FACTORY_KEY = 234;

	private VWClassFactory()
	{
	}

	private static void checkKey(long key)
	{
		if (key != FACTORY_KEY)
			throw new VWException("vw.api.VWClassFactoryBadKey", "The class factory is for the session classes only.");
	}

	/**
	 * A new work object number: 32 upper-case hexadecimal digits.
	 */
	public static String GenerateWobNum(int key)
	{
		// The int key widens to long for the check.
		checkKey(key);
		// A random UUID has 32 hex digits once its four hyphens are removed. toUpperCase makes its
		// lower-case letters upper-case.
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	/**
	 * A null array gives an empty list.
	 */
	public static VWParticipantList createVWParticipantList(VWParticipant[] participants)
	{
		return new VWParticipantList(participants);
	}

	public static VWStepElement newVWStepElement(VWField[] fields, VWWorkObjectID workObjectId, Object source, long key)
	{
		checkKey(key);
		return new VWStepElement(fields, workObjectId, source);
	}

	/**
	 * The translations of an XLIFF document: for each trans-unit, its source (the authored string)
	 * mapped to its target. Units without a target are left out.
	 */
	public static Hashtable getXliffAuthoredToTranslatedMap(VWXLIFFDefinition xliff, long key)
	{
		checkKey(key);
		Hashtable<String, String> map = new Hashtable<String, String>();
		// A missing document gives an empty map rather than an error.
		if (xliff == null || xliff.getXLIFF() == null)
			return map;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// A document with a DOCTYPE is rejected, so no entities are declared or resolved. The
			// parse error comes back as a VWException.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			NodeList units = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xliff.getXLIFF())))
					.getElementsByTagName("trans-unit");
			for (int i = 0; i < units.getLength(); i++)
			{
				Element unit = (Element)units.item(i);
				NodeList sources = unit.getElementsByTagName("source");
				NodeList targets = unit.getElementsByTagName("target");
				// The first source and target under the unit are used. A later unit with the same
				// source replaces the earlier entry.
				if (sources.getLength() > 0 && targets.getLength() > 0)
					map.put(sources.item(0).getTextContent(), targets.item(0).getTextContent());
			}
		}
		catch (Exception e)
		{
			throw new VWException(e);
		}
		return map;
	}
}
