package filenet.vw.server;

import filenet.vw.api.VWXLIFFDefinition;

import java.io.Serializable;

/**
 * Definitions kept for an isolated region, as fetched or set in one call: the type flag tells
 * which kinds of definition it holds (0x10 the XLIFF translation definitions).
 */
public class RegionMetaData implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Bits of definition kinds. 0x10 marks the XLIFF definitions.
	 */
	private final int typeFlag;
	private final VWXLIFFDefinition[] xliffDefinitions;

	public RegionMetaData(int typeFlag, VWXLIFFDefinition[] xliffDefinitions)
	{
		this.typeFlag = typeFlag;
		// The array is kept, not copied, so getXLIFFDefinitions returns this same array.
		this.xliffDefinitions = xliffDefinitions;
	}

	public int getTypeFlag()
	{
		return typeFlag;
	}

	public VWXLIFFDefinition[] getXLIFFDefinitions()
	{
		return xliffDefinitions;
	}
}
