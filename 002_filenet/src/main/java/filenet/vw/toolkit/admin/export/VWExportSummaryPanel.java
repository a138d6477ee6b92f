/*
 * Shows a read-only, word-wrapped summary text beside an optional icon as one page of the export
 * wizard, and answers the wizard's questions about title, instructions, id and help topic. The
 * constructor builds every control once; init then fills in the text, moves the caret back to the
 * top and sets accessibility data. Two listeners work together. A scroll-bar listener makes the
 * panel and the text area focusable only while the text needs scrolling. A focus listener draws a
 * border around the enclosing panel while the text area holds focus.
 */
package filenet.vw.toolkit.admin.export;

import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.admin.resources.VWResource;
import filenet.vw.toolkit.utils.VWAccessibilityHelper;
import filenet.vw.toolkit.utils.VWKeyAdapter;
import filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Implements IVWWizardPanel so the export wizard dialog can query it; the parent dialog also
 * supplies the file names used in the instructions.
 */
public class VWExportSummaryPanel extends JPanel implements IVWWizardPanel 
{
	public final static int ERROR_MESSAGE       = 1;
	public final static int INFORMATION_MESSAGE = 2;
	public final static int WARNING_MESSAGE     = 3;
	public final static int QUESTION_MESSAGE    = 4;

	private JTextArea  m_messageTextArea = null;
	private JScrollPane m_scrollPane = null;
	private Icon m_icon = null;
	private String m_message = null;
	private int m_msgType = INFORMATION_MESSAGE;
	private boolean m_showState = true;
	private VWExportWizardDialog m_parentDialog = null;
	private FocusAdapter m_focusAdapter = null;
	private AdjustmentListener m_adjustmentListener = null;

	public VWExportSummaryPanel(VWExportWizardDialog parentDialog)
	{
		// The icon must be set before createControls, because that method adds an icon label only
		// when m_icon is non-null at that moment.
		m_icon = UIManager.getIcon("OptionPane.informationIcon");
		m_parentDialog = parentDialog;
		createControls();
	}

	/**
	 * Expects createControls to have built the text area. A null msgs keeps the current text but
	 * still stores the icon. Caret position 0 scrolls the view back to the first line.
	 */
	public void init(String msgs, Icon icon)
	{
		m_icon = icon;
		if (msgs != null)
		{
			m_messageTextArea.setText(msgs);
			m_messageTextArea.setCaretPosition(0);
			VWAccessibilityHelper.setAccessibility(m_messageTextArea, m_scrollPane, VWResource.Summary, msgs);
			m_messageTextArea.addKeyListener(VWKeyAdapter.s_keyAdapter);
		}
	}

	private void createControls()
	{
		try
		{
			m_messageTextArea = new JTextArea();
			// Wrapping at word boundaries keeps lines within the viewport width, so only vertical
			// scrolling can occur, and that is what the adjustment listener below watches.
			m_messageTextArea.setLineWrap(true);
			m_messageTextArea.setWrapStyleWord(true);
			m_messageTextArea.setEditable(false);
			m_messageTextArea.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));	        
			// Using the panel's background makes the read-only text blend into the page.
			Color bgColor = getBackground();
			m_messageTextArea.setBackground(bgColor);

			Font boldFont = null;
			// The bold font copies the panel font's name and size and changes only the style.
			Font normalFont = getFont();
			if (normalFont != null)
			{
				boldFont = new Font(normalFont.getName(), Font.BOLD, normalFont.getSize());
			}
			m_messageTextArea.setFont(boldFont);

			setLayout(new GridBagLayout());
			GridBagConstraints gbCons = new GridBagConstraints();
			gbCons.anchor    = GridBagConstraints.NORTHWEST;
			gbCons.gridx     = 0;
			gbCons.gridy     = 0;
			gbCons.gridheight = 1;
			gbCons.gridwidth  = 1;
			gbCons.insets = new Insets(5, 5, 5, 5);

			// With an icon, the icon takes column 0 without stretching and the scroll pane moves
			// to column 1; without an icon the scroll pane starts at column 0.
			if (m_icon != null)
			{
				gbCons.fill       = GridBagConstraints.NONE;
				gbCons.weightx    = 0.0;
				gbCons.weighty    = 0.0;
				JLabel iconLabel = new JLabel(m_icon);
				add(iconLabel, gbCons);
				gbCons.gridx++;
			}

			// The scroll pane takes all extra space in both directions.
			gbCons.fill       = GridBagConstraints.BOTH;
			gbCons.weightx    = 1.0;
			gbCons.weighty    = 1.0;

			m_scrollPane = new JScrollPane(m_messageTextArea);
			m_scrollPane.setBorder(null);
			add(m_scrollPane, gbCons);

			// Walks up from the text area to its JScrollPane and then to that pane's parent, which
			// here is this panel. On focus gain it draws a line border in the panel's foreground
			// colour; on loss it draws one in the background colour, so the border disappears
			// while the panel keeps its size.
			m_focusAdapter = new FocusAdapter()
			{
				public void focusGained(FocusEvent e)
				{
					if (e != null && e.getSource() != null && (e.getSource() instanceof JTextArea))
					{
						JTextArea textArea = (JTextArea) e.getSource();
						Object parent = textArea.getParent();
						while(parent != null && !(parent instanceof JScrollPane))
						{
							if (parent instanceof JComponent)
							{
								parent = ((JComponent)parent).getParent();
							}
						}
						if (parent != null && (parent instanceof JScrollPane))
						{
							JScrollPane sp = (JScrollPane) parent;
							parent = sp.getParent();
							if (parent != null && (parent instanceof JPanel))
							{
								((JPanel)parent).setBorder(BorderFactory.createLineBorder(((JPanel)parent).getForeground()));
							}
						}
					}
				}

				public void focusLost(FocusEvent e)
				{
					if (e != null && e.getSource() != null && (e.getSource() instanceof JTextArea))
					{
						JTextArea textArea = (JTextArea) e.getSource();
						Object parent = textArea.getParent();
						while(parent != null && !(parent instanceof JScrollPane))
						{
							if (parent instanceof JComponent)
							{
								parent = ((JComponent)parent).getParent();
							}
						}
						if (parent != null && (parent instanceof JScrollPane))
						{
							JScrollPane sp = (JScrollPane) parent;
							parent = sp.getParent();
							if (parent != null && (parent instanceof JPanel))
							{
								((JPanel)parent).setBorder(BorderFactory.createLineBorder(((JPanel)parent).getBackground()));
							}
						}
					}
				}
			};

			m_messageTextArea.addKeyListener(VWKeyAdapter.s_keyAdapter);
			m_messageTextArea.addFocusListener(m_focusAdapter);
			
			// Fires whenever the vertical scroll bar's value or range changes, for example after
			// init replaces the text.
			JScrollBar scrollBar = m_scrollPane.getVerticalScrollBar();
			m_adjustmentListener = new AdjustmentListener()
			{
				public void adjustmentValueChanged(AdjustmentEvent e)
				{
					if (e.getSource() != null && (e.getSource() instanceof JScrollBar))
					{
						JScrollBar sb = (JScrollBar) e.getSource();
						// only focusable when there is something to scroll
						boolean bFocusable = (sb.getMaximum() != sb.getVisibleAmount());
						// The scroll bar's parent is the scroll pane, so the first JPanel ancestor
						// reached is this panel. Example: maximum 100 and visible amount 100 means
						// all text fits, so the panel and the text area both become non-focusable.
						Container parent = sb.getParent();
						while (parent != null)
						{
							if (parent instanceof JPanel)
							{
                                parent.setFocusable(bFocusable);
                                m_messageTextArea.setFocusable(bFocusable);
								break;
							}
							parent = parent.getParent();
						}
					}
				}
			};
			scrollBar.addAdjustmentListener(m_adjustmentListener);
		}
		catch (Exception ex)
		{
			// Construction errors are only logged, so the constructor always returns even if some
			// controls were not built.
			VWDebug.logException(ex);
		}
	}

	/**
	 * The summary page has nothing to validate.
	 */
	public void checkForErrors() throws Exception
	{
	}

	public String getTitle()
	{
		return VWResource.Summary;
	}

	/**
	 * Reads the export/import file and manifest file names from the parent dialog at call time and
	 * formats them into the instruction text.
	 */
	public String getInstructions()
	{
		return VWResource.ExportSummaryInstruction.toString(m_parentDialog.getExportImportFile(),
				m_parentDialog.getManifestFile());
	}

	public String getUniqueIdentifier()
	{
		return "EXPORT_SUMMARY";
	}

	public String getHelpTopic()
	{
		return "summary";
	}

	public void initialize() throws Exception
	{
	}

	/**
	 * Drops the controls and listeners; the text area and scroll pane are null afterwards, so init
	 * must not be called after this.
	 */
	public void releaseResources()
	{
		if (m_messageTextArea != null)
		{
			m_messageTextArea.removeAll();
			m_messageTextArea = null;
		}
		if (m_scrollPane != null)
		{
			m_scrollPane.removeAll();
			m_scrollPane = null;
		}
		m_icon = null;
		m_message = null;
		m_adjustmentListener = null;
		m_focusAdapter = null;
	}

	/**
	 * Only stores the flag; the wizard reads it back through getDisplayState.
	 */
	public void setDisplayState(boolean bState)
	{
		m_showState = bState;
	}

	public boolean getDisplayState()
	{
		return m_showState;
	}

	/**
	 * Finish stays enabled on this page.
	 */
	public boolean getEnableFinishButton()
	{
		return true;
	}
}
