/*
 * Builds the service's description of a property from a native description. It copies name, label,
 * type and size, reads each state flag with its own GetState call and derives the search-operator
 * flags from searchability. It then takes the default value and copies the choice list, releasing
 * every native handle it obtains.
 */
package filenet.vw.idm.panagon.api;

import filenet.vw.idm.panagon.com.fnnfo.IFnChoiceDual;
import filenet.vw.idm.panagon.com.fnnfo.IFnChoicesDual;
import filenet.vw.idm.panagon.com.fnnfo.IFnPropertyDescriptionDual;
import filenet.vw.idm.panagon.com.fnnfo.Variant;

/**
 * Turns a property description of the native library into the value the library service sends.
 */
public class FnIDMPropertyDescription
{
	/** States of a property description, as passed to GetState. */
	static final int READ_ONLY = 1, REQUIRED = 2, SELECTABLE = 4, SEARCHABLE = 8, MULTI_VALUE = 16, VERSION = 32,
			HIDDEN = 64;

	public static BasicIDMPropertyDescription toBasicIDMPropertyDescription(IFnPropertyDescriptionDual desc)
	{
		BasicIDMPropertyDescription res = new BasicIDMPropertyDescription();
		res.name = desc.getName();
		res.label = desc.getLabel();
		res.typeID = desc.getTypeID();
		res.size = desc.getSize();
		res.readOnly = desc.GetState(READ_ONLY);
		res.requiredForSave = desc.GetState(REQUIRED);
		res.selectable = desc.GetState(SELECTABLE);
		res.searchable = desc.GetState(SEARCHABLE);
		res.isMultiValue = desc.GetState(MULTI_VALUE);
		res.versionProp = desc.GetState(VERSION);
		// HIDDEN is inverted: a hidden property is reported as not displayable.
		res.displayable = !desc.GetState(HIDDEN);
		res.searchWithEqualOperator = res.searchable;
		res.searchWithNotEqualOperator = res.searchable;
		res.searchWithGreaterOperator = res.searchable;
		res.searchWithGreaterOrEqualOperator = res.searchable;
		res.searchWithLessOperator = res.searchable;
		res.searchWithLessOrEqualOperator = res.searchable;
		// Like and NotLike need both searchable and typeID 8; any other type gets both false even
		// when searchable.
		res.searchWithLikeOperator = res.searchable && res.typeID == 8;
		res.searchWithNotLikeOperator = res.searchWithLikeOperator;

		Variant dflt = desc.getDefaultValue();
		// A default counts only when the variant exists, is not a no-param marker and holds a
		// non-null value; otherwise defaultValue stays null.
		res.hasDefaultValue = dflt != null && !dflt.isNoParam() && dflt.getValue() != null;
		res.defaultValue = res.hasDefaultValue ? dflt.getValue() : null;

		IFnChoicesDual choices = desc.getChoices();
		try
		{
			// Null choices count as zero, so hasCVLChoices is false and CVLChoices is left unset.
			int count = choices == null ? 0 : choices.getCount();
			res.hasCVLChoices = count > 0;
			if (res.hasCVLChoices)
			{
				res.CVLChoices = new Object[count];
				for (int i = 0; i < count; i++)
				{
					// Items are indexed from 1, so i = 0 fetches item 1 and the last fetch is item
					// count.
					IFnChoiceDual choice = choices.getItem(i + 1);
					res.CVLChoices[i] = choice.getValue().getValue();
					ComLibHelper.release(choice);
				}
			}
		}
		finally
		{
			// In finally, so the list is released even if a choice fails, and also when it is
			// null.
			ComLibHelper.release(choices);
		}
		return res;
	}
}
