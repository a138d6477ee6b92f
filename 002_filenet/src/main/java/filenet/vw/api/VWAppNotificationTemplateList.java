package filenet.vw.api;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * <code>VWAppNotificationTemplateList</code> is a data structure that represents an 
 * application's notification templates.
 */

public final class VWAppNotificationTemplateList implements Serializable
{

	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 7444L;

	/**
	 * The array of template names for an application's notification templates.
	 */
	private static String[] TEMPLATE_NAME_ARRAY =
	{
		"org_milestone.msg",
		"stp_deadline.msg",
		"stp_new.msg",
		"stp_reminder.msg",
		"trk_exception.msg",
		"trk_milestone.msg",
		"trk_new.msg",
		"trk_stp_deadline.msg",
		"trk_wf_deadline.msg",
		"trk_wf_reminder.msg"
	};

	/**
	 * The set of template names for an application's notification templates.
	 */
	private static HashSet<String> TEMPLATE_NAME_SET =
			new HashSet<String>(Arrays.asList(TEMPLATE_NAME_ARRAY));

	/**
	 * The application identifier.
	 */
	protected String m_applicationId = null;

	/**
	 * The list of (template file name, template content value) pairs of an application
	 * that make up that application's notification template. This
	 * is a map & not a list to control uniqueness of the entries.
	 */
	protected HashMap<String, String> m_templateList = null;

	/**
	 * Constructor. Constructs the class from the given application directory file and
	 * its templates. The application directory must contain all of these files:
	 *         stp_new.msg         | trk_new.msg
	 *         stp_deadline.msg    | trk_stp_deadline.msg
	 *         stp_reminder.msg    | trk_wf_deadline.msg
	 *         org_milestone.msg   | trk_wf_reminder.msg
	 *         trk_exception.msg
	 *         trk_milestone.msg
	 *
	 * @param applicationDirectory   The directory that contains the application's templates;
	 *                               its name is used as the application identifier.
	 * @throws VWException
	 */
	protected VWAppNotificationTemplateList(File applicationDirectory) throws VWException
	{
		// The map must exist before initializeFromDirectory runs, because that method fills it.
		m_templateList = new HashMap<String, String>();
		initializeFromDirectory(applicationDirectory);
	}

	/**
	 * Get the application identifier for this application's
	 * notification template.
	 * 
	 * @return The application identifier.
	 * 
	 * @throws VWException
	 */
	public String getApplicationId() throws VWException
	{
		// This is the last name component of the directory passed to the constructor.
		return m_applicationId;
	}

	/**
	 * Get a map with the template files of an application and their content
	 * value.
	 * 
	 * @return The list of template files and their content value.
	 * 
	 * @throws VWException
	 */
	public HashMap<String, String> getTemplateList() throws VWException
	{
		if (m_templateList != null)
		{
			// Returns a shallow copy, so callers can add or remove entries without changing this
			// object's templates.
			return (HashMap<String, String>) m_templateList.clone();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Serialize the contents of this class into a
	 * <code>&lt;AppNotificationTemplates&gt;</code> XML structure.
	 * 
	 * @param theBuffer   A string buffer that holds the serialized content of
	 *                    this class when the method returns.
	 * @param baseIndent  The base indentation of the serialized content.
	 * @throws VWException
	 */
	protected void toXML(StringBuffer theBuffer, String baseIndent) throws VWException
	{
		String INDENT_0 = "";
		String INDENT_1 = "";

		if (theBuffer == null)
		{
			throw new VWException("vw.api.VWAppNotificationTemplateListNullBuffer",
					"buffer parameter can not be null.");
		}

		if (baseIndent != null)
		{
			INDENT_0 = baseIndent;
		}
		// Nested template elements are indented one tab deeper than the enclosing element.
		INDENT_1 = INDENT_0 + "\t";

		// Append the opening tag of <AppNotificationTemplates>
		theBuffer.append(INDENT_0 + "<" + "AppNotificationTemplates");
		theBuffer.append(" " + "ApplicationName=" + "\"" + VWXMLHandler.toXMLString(m_applicationId) + "\"");

		// If the template list is empty, then end the tag <AppNotificationTemplates />
		if((this.m_templateList == null) || (this.m_templateList.isEmpty() == true))
		{
			theBuffer.append("/>\n");
		}
		else
		{
			// else close the opening tag, and process the nested elements
			theBuffer.append(">" + "\n");
			// HashMap iteration order is unspecified, so the order of template elements in the
			// output is not stable.
			Iterator<String> hashIterator = this.m_templateList.keySet().iterator();
			while(hashIterator.hasNext() == true)
			{
				// <AppNotificationTemplate
				theBuffer.append(INDENT_1 + "<" + "AppNotificationTemplate");

				String fileName = hashIterator.next();
				theBuffer.append(" " + "FileName=" + "\"" + VWXMLHandler.toXMLString(fileName) + "\">");

				// Content is escaped for XML. It carries the platform line separators added in
				// initializeFromFile.
				theBuffer.append(VWXMLHandler.toXMLString(this.m_templateList.get(fileName)));
				theBuffer.append("</" + "AppNotificationTemplate" + ">" + "\n");
			}
			theBuffer.append(INDENT_0 + "</" + "AppNotificationTemplates" + ">" + "\n");
		}
	}

	/**
	 * Initialize this object from the files contained in the given
	 * application directory.
	 * 
	 * @param applicationDir   The application directory
	 * @throws VWException
	 */
	private void initializeFromDirectory(File applicationDir) throws VWException
	{
		// Validate the incoming parameter.
		if (applicationDir == null)
		{
			throw new VWException("vw.api.VWAppNotificationTemplateListNullApplicationDir",
					"The application directory can not be null.");
		}

		// Set the ID of this application
		this.m_applicationId = applicationDir.getName();

		// Initialize the dot msg file name filter.
		FilenameFilter select = new FilenameFilter()
		{
			@Override
			public boolean accept(File select, String name)
			{
				// The match is case-sensitive. A file named "STP_NEW.MSG" is never listed, even
				// though names are lowercased later.
				return name.endsWith(".msg");
			}
		};

		// Retrieve the list of *.msg files in this directory.
		File[] msgFileList = applicationDir.listFiles(select);
		// Not a readable directory: no templates, reported by the count check below.
		if (msgFileList == null)
		{
			// listFiles returns null when the path is not a directory or cannot be read. An empty
			// array leaves the map empty, so the count check then throws.
			msgFileList = new File[0];
		}

		// For each file, read it contents and add that info to this class.
		String templateName = null;
		for (int i=0; i<msgFileList.length; i++)
		{
			// skip the directories
			if (msgFileList[i].isDirectory() == false)
			{
				// Get the name of the template and store it in a valid casing
				templateName = msgFileList[i].getName();
				// Lowercasing lets "Stp_New.msg" match. Names that differ only in case share one
				// key, and the later file read overwrites the earlier one.
				templateName = templateName.toLowerCase();

				// Process the file only if it has a valid template name
				if (this.isValidTemplateName(templateName) == true)
				{
					// A read failure on any single template aborts the whole construction.
					this.m_templateList.put(templateName, this.initializeFromFile(msgFileList[i]));
				}
			}
		}

		// Verify that the number of files found in this directory were the expected number.
		if (this.m_templateList.size() != TEMPLATE_NAME_ARRAY.length)
		{
			// Only the ten valid names can become keys, so a size of ten means every required
			// template was found. Other .msg files are ignored.
			throw new VWException("vw.api.VWAppNotificationTemplateListMissingTemplateFile",
					"Some of the template files could not be found in this directory: \"{0}\".", applicationDir);
		}
	}

	/**
	 * Validate the template name against the set of valid file types.
	 *  
	 * @param pTemplateName   The lowercase'd version of the template name.
	 * @return true if the template name matches, otherwise false.
	 */
	private boolean isValidTemplateName(String pTemplateName)
	{
		return VWAppNotificationTemplateList.TEMPLATE_NAME_SET.contains(pTemplateName);
	}

	/**
	 * Read the contents of the given file and return its value as a string.
	 * 
	 * @param templateFile   The template file.
	 * @return The content value of the file.
	 * @throws VWException
	 */
	private String initializeFromFile(File templateFile) throws VWException
	{
		if (templateFile == null)
		{
			throw new VWException("vw.api.VWAppNotificationTemplateListNullTemplateFile",
					"The template file is null.");
		}

		BufferedReader bufferedReader = null;
		InputStreamReader isr = null;

		try
		{
			// Content is always decoded as UTF-8, whatever the platform default charset.
			isr = new InputStreamReader(new FileInputStream(templateFile), "UTF8");
			bufferedReader = new BufferedReader(isr);
			String line = null;
			StringBuilder sb = new StringBuilder();
			String separator = System.getProperty("line.separator");
			while ((line = bufferedReader.readLine()) != null)
			{
				// Every line, including the last, ends with the platform separator. For example,
				// "a\r\nb" becomes "a" + sep + "b" + sep.
				sb.append(line + separator);
			}
			return sb.toString();
		}
		catch (Exception ex)
		{
			VWException vwEx = new VWException("vw.api.VWAppNotificationTemplateListErrorReadingFile",
					"Error reading the template file: \"{0}\".",templateFile.getPath());
			// The original exception is kept as the cause.
			vwEx.setCause(ex);
			throw vwEx;
		}
		finally
		{
			// Close errors are swallowed so they cannot replace the returned content or the read
			// exception. Closing the BufferedReader also closes isr, so the second close adds
			// nothing.
			try
			{
				if (bufferedReader != null)
				{
					bufferedReader.close();
				}
				if (isr != null)
				{
					isr.close();
				}
			} catch (Exception e) { }
		}
	}
}
