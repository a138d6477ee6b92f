package filenet.vw.toolkit.utils;

import filenet.vw.api.VWWorkflowDefinition;

import java.awt.Container;

/**
 * What the property editors of a workflow need from their screen: the workflow definition being
 * edited and the container over which their dialogs open.
 */
public interface IVWPropertyData
{
	public Container getMainContainer();

	public VWWorkflowDefinition getWorkflowDefinition();
}
