package filenet.vw.toolkit.design.property.steps;

/**
 * Edits the reminder of the selected step: the expression giving the minutes before the deadline
 * a reminder is sent (empty: no reminder).
 */
@SuppressWarnings("serial")
class VWStepReminderPanel extends VWStepDeadlinePanel
{
	VWStepReminderPanel()
	{
		// No tab, so no service-level button.
		super(null);
	}

	/**
	 * Sets the reminder of the selected step (null or empty: none).
	 */
	public void setReminderExpression(Object expression)
	{
		setDeadlineExpression(expression);
	}

	/**
	 * read and write are redirected to the reminder, so the base panel's loading and editing apply
	 * to it unchanged.
	 */
	protected String read()
	{
		return m_step.getReminder();
	}

	protected void write(String expression)
	{
		m_step.setReminder(expression);
	}
}
