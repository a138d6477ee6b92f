package filenet.vw.toolkit.design.visio;

import filenet.vw.api.VWException;
import filenet.vw.api.VWMapDefinition;
import filenet.vw.api.VWWorkflowDefinition;
import filenet.vw.toolkit.design.visio.resources.VWResource;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JDialog;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The data of the Visio import wizard. It reads a Visio XML drawing (.vdx): its master shapes and,
 * page by page, the shapes placed from them with their texts. A mapping (a properties file: master
 * name = designer object) says what each master becomes: a step, a system step or nothing.
 * createWorkflowProcesses makes one workflow definition a page, with a map of the page's mapped
 * shapes, and adds it to the wizard's workflow collection: a workflow with the name of one already
 * there replaces it, or, when new workflows are to be renamed, gets a unique name.
 */
public class VWWizardHelper
{
	/** The designer objects a master can be mapped to. */
	public static final String STEP = "Step";
	public static final String SYSTEM_STEP = "System step";
	public static final String NOTHING = "Nothing";
	static final String[] DESIGNER_OBJECTS = { STEP, SYSTEM_STEP, NOTHING };

	private Window m_parentDialog = null;
	private List<VWWorkflowDefinition> m_workflows = null;
	private String m_defaultMappingFile = null;
	private String m_mappingFileName = null;
	private Properties m_mapping = new Properties();
	private boolean m_bMappingModified = false;
	private String m_visioFile = null;
	private boolean m_bRenameNewWorkflows = false;
	private int m_nLocationPadding = 50;
	/** Page name -> the page's shapes, each {master name, text}; read from the drawing. */
	private Map<String, List<String[]>> m_pages = null;

	/**
	 * @param parentDialog       the wizard dialog
	 * @param workflows          the collection the new workflows are added to
	 * @param defaultMappingFile the mapping file loaded first and by loadDefaultMappingFile
	 */
	public VWWizardHelper(Window parentDialog, List<VWWorkflowDefinition> workflows, String defaultMappingFile)
		throws Exception
	{
		m_parentDialog = parentDialog;
		m_workflows = workflows;
		m_defaultMappingFile = defaultMappingFile;
		loadDefaultMappingFile();
	}

	public Window getParentDialog()
	{
		return m_parentDialog;
	}

	public void setVisioFile(String visioFile)
	{
		m_visioFile = visioFile;
		m_pages = null;
	}

	public void setShouldRenameNewWorkflows(boolean bRename)
	{
		m_bRenameNewWorkflows = bRename;
	}

	/**
	 * The spacing kept between steps and annotations placed on a map.
	 */
	public int getLocationPadding()
	{
		return m_nLocationPadding;
	}

	public void setLocationPadding(int nLocationPadding)
	{
		m_nLocationPadding = nLocationPadding;
	}

	public String getMappingFileName()
	{
		return m_mappingFileName;
	}

	/**
	 * The designer objects a master can be mapped to.
	 */
	public Object getMappingLists()
	{
		return DESIGNER_OBJECTS.clone();
	}

	/**
	 * The master names the drawing's pages use, with how many shapes use each, in the order met.
	 */
	public Map<String, Integer> getMasters()
		throws Exception
	{
		Map<String, Integer> masters = new LinkedHashMap<String, Integer>();
		for (List<String[]> shapes : readPages().values())
		{
			for (String[] shape : shapes)
			{
				Integer count = masters.get(shape[0]);
				masters.put(shape[0], Integer.valueOf((count == null) ? 1 : count.intValue() + 1));
			}
		}
		return masters;
	}

	/**
	 * The designer object a master is mapped to, or null when it is not mapped.
	 */
	public String getMapping(String master)
	{
		return m_mapping.getProperty(master);
	}

	public void setMapping(String master, String designerObject)
	{
		if (designerObject == null || designerObject.equals(m_mapping.getProperty(master)))
			return;
		m_mapping.setProperty(master, designerObject);
		m_bMappingModified = true;
	}

	/**
	 * Whether the mapping was changed since it was loaded or saved.
	 */
	public boolean isMappingModified()
	{
		return m_bMappingModified;
	}

	public void loadDefaultMappingFile()
		throws Exception
	{
		loadMappingFile(m_defaultMappingFile);
	}

	/**
	 * Lets the user choose a mapping file and loads it.
	 */
	public void openLocalMappingFile()
		throws Exception
	{
		String fileName = chooseFile(FileDialog.LOAD);
		if (fileName != null)
			loadMappingFile(fileName);
	}

	/**
	 * Lets the user choose where to save the mapping and saves it there.
	 */
	public void saveAsNewMappingFile()
		throws Exception
	{
		String fileName = chooseFile(FileDialog.SAVE);
		if (fileName != null)
			saveMappingFile(fileName);
	}

	void loadMappingFile(String fileName)
		throws Exception
	{
		Properties mapping = new Properties();
		if (fileName != null && new File(fileName).exists())
		{
			InputStream in = new FileInputStream(fileName);
			try
			{
				mapping.load(in);
			}
			finally
			{
				in.close();
			}
		}
		m_mapping = mapping;
		m_mappingFileName = fileName;
		m_bMappingModified = false;
	}

	void saveMappingFile(String fileName)
		throws Exception
	{
		OutputStream out = new FileOutputStream(fileName);
		try
		{
			m_mapping.store(out, null);
		}
		finally
		{
			out.close();
		}
		m_mappingFileName = fileName;
		m_bMappingModified = false;
	}

	private String chooseFile(int mode)
	{
		Frame owner = (m_parentDialog instanceof Frame) ? (Frame) m_parentDialog : null;
		FileDialog dialog = (m_parentDialog instanceof JDialog) ? new FileDialog((JDialog) m_parentDialog, fileDialogTitle(), mode)
			: new FileDialog(owner, fileDialogTitle(), mode);
		dialog.setFile("*.properties");
		dialog.setVisible(true);
		return (dialog.getFile() == null) ? null : new File(dialog.getDirectory(), dialog.getFile()).getPath();
	}

	private static String fileDialogTitle()
	{
		return VWResource.s_mappingFile;
	}

	/**
	 * Makes a workflow of each page of the drawing from its mapped shapes and adds it to the
	 * collection.
	 *
	 * @return a message a workflow, telling what was made.
	 */
	public String[] createWorkflowProcesses()
		throws Exception
	{
		List<String> messages = new ArrayList<String>();
		for (Map.Entry<String, List<String[]>> page : readPages().entrySet())
		{
			String name = page.getKey();
			VWWorkflowDefinition existing = findWorkflow(name);
			if (existing != null && m_bRenameNewWorkflows)
			{
				for (int n = 2; findWorkflow(name) != null; n++)
					name = page.getKey() + " (" + n + ")";
				existing = null;
			}
			VWWorkflowDefinition workflow = new VWWorkflowDefinition(name);
			VWMapDefinition map = workflow.createMap("Workflow");
			int nSteps = 0;
			for (String[] shape : page.getValue())
			{
				String designerObject = m_mapping.getProperty(shape[0]);
				String stepName = (shape[1] == null || shape[1].trim().length() == 0) ? shape[0] : shape[1].trim();
				if (STEP.equals(designerObject))
					map.createStep(stepName);
				else if (SYSTEM_STEP.equals(designerObject))
					map.createCompoundStep(stepName);
				else
					continue;
				nSteps++;
			}
			if (existing != null)
				m_workflows.set(m_workflows.indexOf(existing), workflow);
			else
				m_workflows.add(workflow);
			messages.add(((existing != null) ? "Replaced workflow " : "Added workflow ") + name + ": " + nSteps + " steps");
		}
		return messages.toArray(new String[messages.size()]);
	}

	private VWWorkflowDefinition findWorkflow(String name)
	{
		for (VWWorkflowDefinition workflow : m_workflows)
		{
			if (workflow.getName().equals(name))
				return workflow;
		}
		return null;
	}

	/**
	 * Reads the pages of the drawing once: for each page its shapes that come from a master.
	 */
	private Map<String, List<String[]>> readPages()
		throws Exception
	{
		if (m_pages != null)
			return m_pages;
		if (m_visioFile == null || !new File(m_visioFile).isFile())
			throw new VWException("vw.toolkit.design.visio.noVisioFile", "The Visio file \"{0}\" cannot be found.", m_visioFile);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Element root = factory.newDocumentBuilder().parse(new File(m_visioFile)).getDocumentElement();

		Map<String, String> masterNames = new LinkedHashMap<String, String>();
		NodeList masters = root.getElementsByTagName("Master");
		for (int i = 0; i < masters.getLength(); i++)
		{
			Element master = (Element) masters.item(i);
			masterNames.put(master.getAttribute("ID"), name(master));
		}
		Map<String, List<String[]>> pages = new LinkedHashMap<String, List<String[]>>();
		NodeList pageList = root.getElementsByTagName("Page");
		for (int i = 0; i < pageList.getLength(); i++)
		{
			Element page = (Element) pageList.item(i);
			List<String[]> shapes = new ArrayList<String[]>();
			NodeList shapeList = page.getElementsByTagName("Shape");
			for (int j = 0; j < shapeList.getLength(); j++)
			{
				Element shape = (Element) shapeList.item(j);
				String master = masterNames.get(shape.getAttribute("Master"));
				if (master == null)
					continue;
				NodeList texts = shape.getElementsByTagName("Text");
				shapes.add(new String[] { master, (texts.getLength() == 0) ? null : texts.item(0).getTextContent() });
			}
			pages.put(name(page), shapes);
		}
		m_pages = pages;
		return pages;
	}

	private static String name(Element element)
	{
		String name = element.getAttribute("NameU");
		return (name.length() == 0) ? element.getAttribute("Name") : name;
	}
}
