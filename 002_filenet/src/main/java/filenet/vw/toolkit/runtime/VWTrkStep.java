package filenet.vw.toolkit.runtime;

import filenet.vw.api.VWCompoundStepDefinition;
import filenet.vw.api.VWMapNode;

import java.util.Vector;

/**
 * A step of a tracked map with its run-time occurrences (a step reached several times, by a loop
 * or a return, has several) and the occurrence the screens show.
 */
public class VWTrkStep
{
	private VWTrkDataModel	m_dataModel = null;
	private VWMapNode		m_node = null;
	private Vector			m_occurrences = new Vector();
	/**
	 * -1 while the step has no occurrence. addOccurrence moves it to the newest occurrence.
	 */
	private int				m_selectedIndex = -1;

	/**
	 * @param dataModel the model the step belongs to.
	 * @param node the step of the map.
	 */
	public VWTrkStep(VWTrkDataModel dataModel, VWMapNode node)
	{
		m_dataModel = dataModel;
		m_node = node;
	}

	public VWTrkDataModel getDataModel()
	{
		return m_dataModel;
	}

	/**
	 * @return the step's definition in the map.
	 */
	public VWMapNode getStepDefinition()
	{
		return m_node;
	}

	/**
	 * @return the definition of a system step, or null for other steps.
	 */
	public VWCompoundStepDefinition getCompoundStepDefinition()
	{
		return (m_node instanceof VWCompoundStepDefinition) ? (VWCompoundStepDefinition) m_node : null;
	}

	public int getStepId()
	{
		return m_node.getStepId();
	}

	public String getStepName()
	{
		return m_node.getName();
	}

	/**
	 * Adds an occurrence; the latest occurrence becomes the selected one.
	 */
	public VWTrkStepOccurrence addOccurrence(VWTrkStepOccurrence occurrence)
	{
		// Sets the occurrence's back reference. An occurrence added to a second step points to
		// that step but stays in this step's list as well.
		occurrence.setStep(this);
		m_occurrences.addElement(occurrence);
		// For example, adding the third occurrence makes the selected index 2.
		m_selectedIndex = m_occurrences.size() - 1;
		return occurrence;
	}

	/**
	 * @return the VWTrkStepOccurrence objects, the first one first.
	 */
	public Vector getOccurrenceCollection()
	{
		// The step's own vector. Elements added through it skip setStep and leave the selection
		// where it was.
		return m_occurrences;
	}

	public int getOccurrenceCount()
	{
		return m_occurrences.size();
	}

	/**
	 * @return the occurrence at this index, or null.
	 */
	public VWTrkStepOccurrence getStepOccurrence(int index)
	{
		// An index out of range, including -1, gives null rather than an exception, so a step that
		// was not reached has no selected occurrence.
		if (index < 0 || index >= m_occurrences.size())
			return null;
		return (VWTrkStepOccurrence) m_occurrences.elementAt(index);
	}

	public int getSelectedOccurrenceIndex()
	{
		return m_selectedIndex;
	}

	/**
	 * Selects an occurrence; an index outside the occurrences is ignored.
	 */
	public void setSelectedOccurrenceIndex(int index)
	{
		if (index >= 0 && index < m_occurrences.size())
			m_selectedIndex = index;
	}

	/**
	 * @return the selected occurrence, or null when the step was not reached.
	 */
	public VWTrkStepOccurrence getSelectedOccurrence()
	{
		return getStepOccurrence(m_selectedIndex);
	}

	public String toString()
	{
		return getStepName();
	}
}
