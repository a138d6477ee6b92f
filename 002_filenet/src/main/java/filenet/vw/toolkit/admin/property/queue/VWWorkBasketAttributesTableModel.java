package filenet.vw.toolkit.admin.property.queue;

import filenet.vw.api.VWQueueDefinition;
import filenet.vw.api.VWWorkBasketDefinition;
import filenet.vw.toolkit.admin.property.appspace.VWRoleAttributesTableModel;
import filenet.vw.toolkit.utils.VWSessionInfo;

/**
 * The attributes of a work basket, edited in the same rows as those of a role: 0 the name,
 * 1 the data type, 2 the value, and a last empty row for a new attribute.
 */
class VWWorkBasketAttributesTableModel extends VWRoleAttributesTableModel
{
	private static final long serialVersionUID = 1L;

	private VWQueueDefinition m_queueDef = null;

	public VWWorkBasketAttributesTableModel(VWSessionInfo sessionInfo)
	{
		super(sessionInfo);
	}

	public void setQueueDefinition(VWQueueDefinition queueDef)
	{
		m_queueDef = queueDef;
	}

	public void setSelectedWorkBasket(VWWorkBasketDefinition workBasketDef)
	{
		// Null shows an empty table with no row for a new attribute.
		setAttributeInfo(workBasketDef == null ? null : workBasketDef.getAttributeInfo());
	}

	public void releaseReferences()
	{
		super.releaseReferences();
		m_queueDef = null;
	}
}
