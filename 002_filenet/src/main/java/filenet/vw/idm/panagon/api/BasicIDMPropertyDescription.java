/*
 * Plain serializable description of one document-class property as the library service sends it:
 * its name, label, type code, size, and flags for editing, display and search.
 */
package filenet.vw.idm.panagon.api;

import java.io.Serializable;

/**
 * The description of a property as the library service sends it.
 */
public class BasicIDMPropertyDescription implements Serializable
{
	static final private long serialVersionUID = 7440L;

	public String name = null;
	public String label = null;
	public int typeID = 0;
	public int size = 0;
	public boolean isMultiValue = false;
	public boolean readOnly = false;
	public boolean requiredForSave = false;
	public boolean displayable = false;
	public boolean selectable = false;
	public boolean searchable = false;
	public boolean versionProp = false;
	public boolean hasDefaultValue = false;
	public Object defaultValue = null;
	public boolean hasCVLChoices = false;
	public Object[] CVLChoices = null;
	/**
	 * One flag for each search operator, telling whether a search on this property may use that
	 * operator.
	 */
	public boolean searchWithEqualOperator = false;
	public boolean searchWithNotEqualOperator = false;
	public boolean searchWithGreaterOperator = false;
	public boolean searchWithGreaterOrEqualOperator = false;
	public boolean searchWithLessOperator = false;
	public boolean searchWithLessOrEqualOperator = false;
	public boolean searchWithLikeOperator = false;
	public boolean searchWithNotLikeOperator = false;
}
