/*
 * Turns each parameter definition of the owner's step definition into a row of name, direction
 * text and value expression, in the order the definition returns them.
 */
package filenet.vw.toolkit.runtime.property;

import filenet.vw.api.VWModeType;
import filenet.vw.api.VWParameterDefinition;
import filenet.vw.api.VWStepDefinition;
import filenet.vw.toolkit.runtime.property.resources.VWResource;

import java.awt.Frame;

/**
 * The parameters tab of a step: the parameters its definition passes, with their direction and
 * the expression of their value.
 */
public class VWStepParameterPanel extends VWStepPropTabPanel
{
	public VWStepParameterPanel(Frame parentFrame, VWBaseStepPropPanel owner)
	{
		super(parentFrame, owner, new String[] { VWResource.s_name, VWResource.s_mode, VWResource.s_value });
	}

	protected Object[][] loadRows()
	{
		VWStepDefinition def = m_owner.getStepDefinition();
		VWParameterDefinition[] parameters = (def == null) ? null : def.getParameterDefinitions();
		// Without a step definition or its parameters the tab shows an empty table.
		if (parameters == null)
			return null;
		Object[][] rows = new Object[parameters.length][];
		for (int i = 0; i < parameters.length; i++)
			rows[i] = new Object[] { parameters[i].getName(), VWModeType.typeToString(parameters[i].getMode()),
				parameters[i].getValue() };
		return rows;
	}
}
