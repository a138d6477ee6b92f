/*
 * Shows a modal warning: a wrapped, read-only message beside a warning icon, with Ok and Help
 * buttons. The constructor builds the whole layout through setupLayout and leaves the dialog
 * hidden. addNotify runs later, when the dialog becomes displayable. It bolds the message, may
 * move focus to Ok, and sends tabbing from the text and from Help to Ok. Ok hides the dialog; Help
 * opens a fixed help page and leaves the dialog open.
 */
package filenet.vw.toolkit.utils.query;

import filenet.vw.toolkit.utils.VWAccessibilityHelper;
import filenet.vw.toolkit.utils.VWHelp;
import filenet.vw.toolkit.utils.VWKeyAdapter;
import filenet.vw.toolkit.utils.VWStringUtils;
import filenet.vw.toolkit.utils.dialog.VWModalDialog;
import filenet.vw.toolkit.utils.images.VWImageLoader;
import filenet.vw.toolkit.utils.resources.VWResource;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

//***********************************************************************
//C L A S S D E C L A R A T I O N
//***********************************************************************
public class VWDateTimeErrDialog extends VWModalDialog
{
	private JTextArea m_infoTextArea = null;
	private JLabel m_warningIcon = null;
	private JButton m_okButton = new JButton(VWResource.s_ok);
	private JButton m_helpButton = new JButton(VWResource.s_help);
	/**
	 * Read only in addNotify: JOptionPane.OK_OPTION puts the initial focus on Ok, and any other
	 * value leaves focus where Swing puts it.
	 */
	private int m_defButtonFlag;
	
	public VWDateTimeErrDialog(Frame parent, String dlgTitle, String msg,  int defButtonFlag)
	{
		super(parent);
		m_defButtonFlag = defButtonFlag;
		setupLayout(dlgTitle, msg);
	}
	
	public void addNotify()
	{
		// Make this message bold
		super.addNotify();
		
		// The bold font copies the dialog font's name and size; if getFont returns null, the
		// message keeps the text area's own font.
		Font boldFont = null;
		Font font = null;
		font = this.getFont();
		if (font != null)
		{
			boldFont = new Font(font.getName(),Font.BOLD,font.getSize());
		}
		
		if (boldFont != null)
		{
			m_infoTextArea.setFont(boldFont);
		}
		
		// Set to ok button when time or datetime condition
		if (m_defButtonFlag == JOptionPane.OK_OPTION)
		{
			// This must happen after super.addNotify, because a component can take focus only once
			// its window is displayable.
			m_okButton.requestFocus();
		}
		
		// Text area is not focusable; tabbing from the text area and from the Help
		// button goes to the Ok button.
		m_infoTextArea.setRequestFocusEnabled(false);
		m_infoTextArea.setNextFocusableComponent(m_okButton);		
		m_helpButton.setNextFocusableComponent(m_okButton);
	}

	private void setupLayout(String dlgTitle, String msg)
	{
		// setup content pane
		Container contentPane = getContentPane();
		setResizable(true);
       	// stringToDimension reads the string as width and height, so this gives 385 by 135; if it
       	// returns null, the dialog falls back to 350 by 120.
       	Dimension dim = VWStringUtils.stringToDimension("385,135");
       	if (dim == null)
       	{
       		dim = new Dimension(350,120);
       	}

		setSize(dim.width, dim.height);
		// The dialog is built hidden; the caller decides when to show it.
		setVisible(false);
		setTitle(dlgTitle);
		
		// build main panel
		JPanel mainPanel = new JPanel();
		VWAccessibilityHelper.setAccessibility(mainPanel, this, dlgTitle, dlgTitle);
		mainPanel.setLayout(new BorderLayout(10,10));
		
		m_infoTextArea = new JTextArea(msg);
		// Word wrapping lets long messages reflow when the dialog is resized. Because the text
		// area is not opaque, it shows the panel background and reads like a label.
		m_infoTextArea.setLineWrap(true);
		m_infoTextArea.setWrapStyleWord(true);
		m_infoTextArea.setOpaque(false);
        m_infoTextArea.setEditable(false);
		VWAccessibilityHelper.setAccessibility(m_infoTextArea, this, VWResource.s_infoTextArea, VWResource.s_infoTextArea);
		
		// Warning Icon for Message Dialog
		m_warningIcon = new JLabel(VWImageLoader.createImageIcon("dialog/warning32.gif"));
		VWAccessibilityHelper.setAccessibility(m_warningIcon, this, VWResource.s_warningIcon, VWResource.s_warningIcon);
		
		JPanel iconPanel = new JPanel();
		iconPanel.setLayout(new BoxLayout(iconPanel, BoxLayout.PAGE_AXIS));
		iconPanel.add(m_warningIcon);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(m_okButton);
		buttonPanel.add(m_helpButton);
		VWAccessibilityHelper.setAccessibility(m_okButton, this, VWResource.s_ok, VWResource.s_ok);
		m_okButton.addKeyListener(VWKeyAdapter.s_keyAdapter);
		VWAccessibilityHelper.setAccessibility(m_helpButton, this, VWResource.s_help, VWResource.s_help);
		m_helpButton.addKeyListener(VWKeyAdapter.s_keyAdapter);

		mainPanel.add(m_infoTextArea, BorderLayout.CENTER);
		// LINE_START puts the icon on the leading edge, which is the right side in right-to-left
		// layouts.
		mainPanel.add(iconPanel, BorderLayout.LINE_START);
		mainPanel.add(buttonPanel, BorderLayout.PAGE_END);
		mainPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		
		contentPane.setLayout(new BorderLayout());
		contentPane.add(mainPanel, BorderLayout.CENTER);

		//--------------------------------------------------------------
		// add action listeners
		//--------------------------------------------------------------
		m_okButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				// Hiding the modal dialog ends its wait; Ok records no other result.
				setVisible(false);
			}
		});
		
		m_helpButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				VWHelp.displayPage(VWHelp.Help_General + "bpfwd030.htm");
			}
		});
	}
}
