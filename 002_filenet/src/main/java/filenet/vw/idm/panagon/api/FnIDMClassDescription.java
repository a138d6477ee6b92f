package filenet.vw.idm.panagon.api;

import filenet.vw.idm.panagon.com.fnnfo.IFnClassDescriptionDual;
import filenet.vw.idm.panagon.com.fnnfo.IFnPropertyDescriptionDual;
import filenet.vw.idm.panagon.com.fnnfo.IFnPropertyDescriptionsDual;

/**
 * Turns a class description of the native library into the document class the library service
 * sends.
 */
public class FnIDMClassDescription
{
	/**
	 * @param withProps whether the property descriptions are read too
	 */
	public static BasicIDMDocClass toBasicIDMDocClass(IFnClassDescriptionDual classDesc, boolean withProps)
	{
		BasicIDMDocClass res = new BasicIDMDocClass();
		res.id = classDesc.getID();
		res.name = classDesc.getName();
		if (withProps)
		{
			IFnPropertyDescriptionsDual descs = classDesc.getPropertyDescriptions();
			try
			{
				// A missing collection gives an empty array rather than null.
				int count = descs == null ? 0 : descs.getCount();
				res.propDescs = new BasicIDMPropertyDescription[count];
				for (int i = 0; i < count; i++)
				{
					// The collection is indexed from 1, so item i + 1 fills slot i.
					IFnPropertyDescriptionDual desc = descs.getItem(i + 1);
					try
					{
						res.propDescs[i] = FnIDMPropertyDescription.toBasicIDMPropertyDescription(desc);
					}
					finally
					{
						// Each description is released as soon as it is converted, also when the
						// conversion throws.
						ComLibHelper.release(desc);
					}
				}
			}
			finally
			{
				ComLibHelper.release(descs);
			}
		}
		return res;
	}
}
