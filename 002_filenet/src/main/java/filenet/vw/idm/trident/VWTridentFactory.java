/*
 * Builds document-management dialogs and lookups for the workflow toolkit on top of the WCM dialog
 * library, wrapping each WCM dialog in a VWIDMTridentDialog and turning any failure into a
 * VWException. Browse, open and add dialogs share one root scope item, fetched lazily through
 * getScope from the session and site preferences held in factoryProperties. Item, document,
 * library and attachment lookups go straight to static methods of VWIDMTridentItem and
 * VWIDMTridentAttachment. The session methods log on to a process router by token, reading the
 * servlet URL, token, session id and tenant id from the same factoryProperties. A fixed string
 * table is served by index, and document class names are mapped to class ids before they reach the
 * WCM factory.
 */
package filenet.vw.idm.trident;

import com.fentanix.wcm.api.ObjectFactory;
import com.fentanix.wcm.api.Properties;
import com.fentanix.wcm.api.Property;
import com.fentanix.wcm.apps.server.util.prefs.WcmSitePrefs;
import com.fentanix.wcm.toolkit.client.ui.WcmDlg;
import com.fentanix.wcm.toolkit.client.ui.WcmDlgFactory;
import com.fentanix.wcm.toolkit.client.ui.WcmDlgItem;

import filenet.vw.api.VWAttachment;
import filenet.vw.api.VWException;
import filenet.vw.api.VWSession;
import filenet.vw.base.VWString;
import filenet.vw.base.logging.Logger;
import filenet.vw.idm.toolkit.IVWIDMAttachment;
import filenet.vw.idm.toolkit.IVWIDMAuthToken;
import filenet.vw.idm.toolkit.IVWIDMDialog;
import filenet.vw.idm.toolkit.IVWIDMDocument;
import filenet.vw.idm.toolkit.IVWIDMFactory;
import filenet.vw.idm.toolkit.IVWIDMFactoryProperties;
import filenet.vw.idm.toolkit.IVWIDMItem;
import filenet.vw.idm.toolkit.IVWIDMLibrary;
import filenet.vw.soap.VWSOAPRouterURL;
import filenet.vw.toolkit.utils.VWCommandLineArgs;

import java.applet.Applet;
import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class VWTridentFactory implements IVWIDMFactory
{
	/**
	 * Position in this array is the lookup key used by getVWString, so the 30 entries answer
	 * indexes 0 through 29. Inserting or removing an entry shifts the index of every entry after
	 * it.
	 */
	static private final VWString[] sa_Strings = new VWString[]
		{
			new VWString("vw.idm.trident.fileNET", "IBM FileNet Case Foundation"),
			new VWString("vw.idm.trident.copyrightMessage", "\\u00A9 Copyright Example Corp. 2001, 2018. All Rights Reserved."),
			new VWString("vw.idm.trident.logonTitle", "Workflow System Logon"), 
			new VWString("vw.idm.trident.productNameAdmin", "Process Administrator"),
			new VWString("vw.idm.trident.productNameConfig", "Process Configuration Console"),
			new VWString("vw.idm.trident.productNameDesigner", "Process Designer "),
			new VWString("vw.idm.trident.productNameTracker", "Process Tracker"),
			new VWString("vw.idm.trident.productNameLaunchStep", "Process Launch Step Processor"),
			new VWString("vw.idm.trident.productNameStepProcessor", "Process Step Processor"),
			new VWString("vw.idm.trident.aboutProduct", "About {0}"),
			new VWString("vw.idm.trident.fullProductName", "{0} {1}"),
			new VWString("vw.idm.trident.productNameProcessManager", "Process Task Manager"),
			new VWString("vw.idm.trident.productNamePODesigner", "Process Simulation Designer"),
			new VWString("vw.idm.trident.productNamePOViewer", "Process Simulation Animator"),
			new VWString("vw.idm.trident.productNamePOConsole", "Process Simulation Console"),
			new VWString("vw.idm.trident.3rdPartyCopyrightMessage", "Licensed Materials - Property of Example Corp. (5724-R76)  \\u00A9 Copyright Example Corp. 2001, 2020  All Rights Reserved.  US Government Users Restricted Rights. Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp. Example and Example logo are registered trademarks of Example Corp. and its affiliates in the US, other countries, or both. Java and Java-based trademarks are trademarks of Oracle, Inc. This Program is licensed under the terms of the license agreement accompanying the Program. This license agreement may be either located in a Program directory folder or library identified as \"License\" or \"Non_Example_License\", if applicable, or provided as a printed license agreement. Please read this agreement carefully before using the Program. By using the Program, you agree to these terms."),
			new VWString("vw.idm.trident.repositoryName", "Object Store"),
			new VWString("vw.idm.trident.addWflToDMS", "Add the workflow definition to an object store"),
			new VWString("vw.idm.trident.addScenarioToDMS", "Add the scenario definition to an object store"),
			new VWString("vw.idm.trident.addStepPaletteToDMS", "Add the step palette definition to an object store"),
			new VWString("vw.idm.trident.addConfigurationToDMS", "Add the configuration file to an object store"),
			new VWString("vw.idm.trident.importWorkflowFromDMS", "Import workflow from an object store"),
			new VWString("vw.idm.trident.saveWflToDMS", "Save the workflow definition to an object store"),
			new VWString("vw.idm.trident.saveScenarioToDMS", "Save the scenario definition to an object store"),
			new VWString("vw.idm.trident.saveStepPaletteToDMS", "Save the step palette definition to an object store"),
			new VWString("vw.idm.trident.saveConfigurationToDMS", "Save the configuration file to an object store"),
			new VWString("vw.idm.trident.wflCheckedOutFromDMS", "The workflow definition is currently checked out from an object store"),
			new VWString("vw.idm.trident.scenarioCheckedOutFromDMS", "The scenario definition is currently checked out from an object store"),
			new VWString("vw.idm.trident.stepPaletteCheckedOutFromDMS", "The step palette definition is currently checked out from an object store"),
			new VWString("vw.idm.trident.configurationCheckedOutFromDMS", "The configuration file is currently checked out from an object store"),
		};

	private static Logger logger = Logger.getLogger("filenet.vw.idm");
	/**
	 * Set by each constructor or by setProperties and nulled by release. Dialog scope lookup and
	 * every session logon read from it.
	 */
	private VWTridentFactoryProperties factoryProperties = null;
	/**
	 * Root dialog item cached by getScope on first use. Neither setProperties nor release resets
	 * it, so a scope built once stays in use even after the properties are replaced.
	 */
	private WcmDlgItem m_scope = null;

	private static final String m_className = "VWTridentFactory";
	
	/**
	 * Constructor taking the factory properties from an applet.
	 * 
	 * @param applet - Applet object
	 */
	public VWTridentFactory(Applet applet)
	{
		factoryProperties = new VWTridentFactoryProperties(applet);
	}
	
	/**
	 * Default constructor
	 */
	public VWTridentFactory()
	{
		factoryProperties = new VWTridentFactoryProperties();
	}
	
	/**
	 * Constructor to allow application developers to provide specific argument info to VWTridentFactory.
	 * 
	 * @param args
	 */
	public VWTridentFactory(VWCommandLineArgs args)
	{
		factoryProperties = new VWTridentFactoryProperties(args);
	}
	
	/**
	 * Builds the root item only when none is cached, then returns the same object on every later
	 * call. The method is not synchronized, so two threads arriving together may each build one,
	 * and the last assignment wins.
	 */
	protected WcmDlgItem getScope() throws Exception
	{
		if (m_scope == null)
		{
			WcmSitePrefs pref = factoryProperties.getWcmSitePrefs();
			m_scope = WcmDlgFactory.getEntireNetworkItem(factoryProperties.getSession(), pref);
		}

		return m_scope;
	}

	public IVWIDMDialog getBrowseDialog(IVWIDMItem contextItem, int browseMode, String buttonText, String libraryId)
			throws VWException
	{
		final String m_method = "getBrowseDialog";
		logger.entering(m_className, m_method);

		try
		{
			WcmDlgItem scopeItem = null;
			WcmDlgItem directoryItem = null;

			scopeItem = getScope();
			// Only the local reference moves to the library child. The cached root in m_scope is
			// left as it was for later calls.
			if (libraryId != null)
				scopeItem = scopeItem.getChildById(libraryId);

			// Only items from this package carry a WCM item. Other implementations, or null, leave
			// the directory null, and the dialog then starts from the scope alone. A found
			// directory has its contents cleared before the dialog is built on it.
			if (contextItem != null && contextItem instanceof VWIDMTridentItem)
			{
				directoryItem = ((VWIDMTridentItem) contextItem).getWcmDlgItem();
				if (directoryItem != null)
					directoryItem.clearContents();
			}

			// figure out the filter types based on the mode
			Vector filterCollection = new Vector();
			// Each of the four low bits of browseMode adds one filter code, always in this order.
			// For example, browseMode 5 (bits 1 and 4) yields filters {1, -100}, and 0x0F yields
			// all four. Other bits add nothing here.
			if ((browseMode & 1) > 0)
				filterCollection.addElement(new Integer(1));
			if ((browseMode & 2) > 0)
				filterCollection.addElement(new Integer(2));
			if ((browseMode & 4) > 0)
				filterCollection.addElement(new Integer(-100));
			if ((browseMode & 8) > 0)
				filterCollection.addElement(new Integer(15));

			// Copies the collected codes into the int array the WCM factory takes. A browseMode
			// with none of the four low bits set produces an empty array.
			int[] filterTypes = new int[filterCollection.size()];
			for (int i = 0; i < filterCollection.size(); i++)
			{
				Integer filter = (Integer) filterCollection.elementAt(i);
				filterTypes[i] = filter.intValue();
			}

			// This overload asks for the version browse dialog. The overload that takes docClass
			// uses the plain browse dialog with a class filter.
			WcmDlg dlg = WcmDlgFactory.getBrowseVersionDialog(scopeItem, directoryItem, buttonText, filterTypes);
			// Bit 0x40 alone chooses the dialog's browse mode. For example, browseMode 0x41 gives
			// filters {1} with mode 5, and 0x01 gives filters {1} with mode 1.
			if ((browseMode & 0x40) > 0)
				dlg.setBrowseMode(5);
			else
				dlg.setBrowseMode(1); // mean document

			return new VWIDMTridentDialog(dlg);
		}
		catch (Exception ex)
		{
			throw new VWException(ex);
		}
		finally
		{
			logger.exiting(m_className, m_method);
		}
	}

	public IVWIDMDialog getBrowseDialog(IVWIDMItem contextItem, int browseMode, String buttonText, String libraryId,
			String docClass) throws VWException
	{
		// The log label carries the caller's class name as passed in, before mapping, so it reads
		// "getBrowseDialog null" when docClass is null.
		final String m_method = "getBrowseDialog " + docClass;
		logger.entering(m_className, m_method);

		try
		{
			WcmDlgItem scopeItem = null;
			WcmDlgItem directoryItem = null;

			scopeItem = getScope();
			if (libraryId != null)
				scopeItem = scopeItem.getChildById(libraryId);

			if (contextItem != null && contextItem instanceof VWIDMTridentItem)
			{
				directoryItem = ((VWIDMTridentItem) contextItem).getWcmDlgItem();
				if (directoryItem != null)
					directoryItem.clearContents();
			}

			// figure out the filter types based on the mode
			Vector filterCollection = new Vector();
			if ((browseMode & 1) > 0)
				filterCollection.addElement(new Integer(1));
			if ((browseMode & 2) > 0)
				filterCollection.addElement(new Integer(2));
			if ((browseMode & 4) > 0)
				filterCollection.addElement(new Integer(-100));
			if ((browseMode & 8) > 0)
				filterCollection.addElement(new Integer(15));

			int[] filterTypes = new int[filterCollection.size()];
			for (int i = 0; i < filterCollection.size(); i++)
			{
				Integer filter = (Integer) filterCollection.elementAt(i);
				filterTypes[i] = filter.intValue();
			}

			// A null or unknown-case name still yields a value here. Null becomes the same id as
			// "WorkflowDefinition", and an unrecognised name is passed on unchanged.
			docClass = MapDocClassName(docClass);

			WcmDlg dlg = WcmDlgFactory.getBrowseDialog(scopeItem, directoryItem, buttonText, filterTypes, docClass);
			if ((browseMode & 0x40) > 0)
				dlg.setBrowseMode(5);
			else
				dlg.setBrowseMode(1); // mean document

			return new VWIDMTridentDialog(dlg);
		}
		catch (Exception ex)
		{
			throw new VWException(ex);
		}
		finally
		{
			logger.exiting(m_className, m_method);
		}
	}

	public IVWIDMDialog getWFDefBrowseDialogForLink(IVWIDMItem contextItem, String buttonText, String libraryId)
			throws VWException
	{
		final String m_method = "getWFDefBrowseDialogForLink:" + libraryId;
		logger.entering(m_className, m_method);

		try
		{
			WcmDlgItem scopeItem = null;
			WcmDlgItem directoryItem = null;

			scopeItem = getScope();
			if (libraryId != null)
				scopeItem = scopeItem.getChildById(libraryId);

			if (contextItem != null && contextItem instanceof VWIDMTridentItem)
			{
				directoryItem = ((VWIDMTridentItem) contextItem).getWcmDlgItem();
				if (directoryItem != null)
					directoryItem.clearContents();
			}

			// single fixed filter type for workflow definition links
			int[] filterTypes = new int[1];
			// This method ignores browse modes entirely. It always uses this single filter code
			// and browse mode 1, while still honouring libraryId and the context item like the
			// other browse methods.
			filterTypes[0] = 1160;

			WcmDlg dlg = WcmDlgFactory.getBrowseDialog(scopeItem, directoryItem, buttonText, filterTypes);
			dlg.setBrowseMode(1); // mean document

			return new VWIDMTridentDialog(dlg);
		}
		catch (Exception ex)
		{
			throw new VWException(ex);
		}
		finally
		{
			logger.exiting(m_className, m_method);
		}
	}

	public IVWIDMDialog getOpenDialog(IVWIDMItem contextItem, String buttonText) throws VWException
	{
		final String m_method = "getOpenDialog";
		logger.entering(m_className, m_method);

		try
		{
			// only show documents as we're opening a document
			int[] filterTypes = new int[1];
			filterTypes[0] = 1;

			WcmDlgItem directoryItem = null;
			if (contextItem != null && contextItem instanceof VWIDMTridentItem)
			{
				directoryItem = ((VWIDMTridentItem) contextItem).getWcmDlgItem();
				if (directoryItem != null)
					directoryItem.clearContents();
			}

			// Unlike the browse methods, the open dialogs never narrow to a library. They always
			// start from the whole cached scope, with filter {1} and browse mode 2.
			WcmDlg dlg = WcmDlgFactory.getBrowseDialog(getScope(), directoryItem, buttonText, filterTypes);
			dlg.setBrowseMode(2);

			return new VWIDMTridentDialog(dlg);
		}
		catch (Exception ex)
		{
			throw new VWException(ex);
		}
		finally
		{
			logger.exiting(m_className, m_method);
		}
	}

	public IVWIDMDialog getOpenDialog(IVWIDMItem contextItem, String buttonText, String docClass) throws VWException
	{
		final String m_method = "getOpenDialog:" + docClass;
		logger.entering(m_className, m_method);

		try
		{
			// only show documents as we're opening a document
			int[] filterTypes = new int[1];
			filterTypes[0] = 1;

			WcmDlgItem directoryItem = null;
			if (contextItem != null && contextItem instanceof VWIDMTridentItem)
			{
				directoryItem = ((VWIDMTridentItem) contextItem).getWcmDlgItem();
				if (directoryItem != null)
					directoryItem.clearContents();
			}

			// As in the browse overload, a null docClass is turned into the id that
			// "WorkflowDefinition" maps to before the dialog is built.
			docClass = MapDocClassName(docClass);
			WcmDlg dlg = WcmDlgFactory.getBrowseDialog(getScope(), directoryItem, buttonText, filterTypes, docClass);
			dlg.setBrowseMode(2);

			return new VWIDMTridentDialog(dlg);
		}
		catch (Exception ex)
		{
			throw new VWException(ex);
		}
		finally
		{
			logger.exiting(m_className, m_method);
		}
	}

	public IVWIDMDialog getAddDialog(final Frame parent, IVWIDMItem contextItem, byte[] docContents, String docClass)
			throws VWException
	{
		// A null map makes mapProperties return null, so the add dialog is created with no preset
		// properties.
		return getAddDialog(parent, contextItem, docContents, docClass, null);
	}

	public IVWIDMDialog getAddDialog(final Frame parent, IVWIDMItem contextItem, byte[] docContents, String docClass,
			Hashtable propertyMap) throws VWException
	{
		final String m_method = "getAddDialog";
		logger.entering(m_className, m_method);

		try
		{
			WcmDlgItem directoryItem = null;
			if (contextItem != null && contextItem instanceof VWIDMTridentItem)
			{
				directoryItem = ((VWIDMTridentItem) contextItem).getWcmDlgItem();
				if (directoryItem != null)
					directoryItem.clearContents();
			}

			// The mapped id drives dialog creation and the MIME choice below. The raw docClass is
			// kept because the XPDL and CodeModule checks and the log line need the caller's name.
			String ceDocClass = MapDocClassName(docClass);
			// mapProperties empties the caller's Hashtable once it has been read, so the caller
			// cannot reuse its entries after this call.
			Properties props = mapProperties(propertyMap);

			WcmDlg dlg = null;

			if (logger.isFinest())
				logger.finest(m_className, m_method, "calling WcmDlgFactory.getAddDialog, docClass=" + docClass);

			// The content length handed to the factory is taken from the array itself, so it
			// always matches the stream built over the same bytes.
			dlg = WcmDlgFactory.getAddDialog(parent, getScope(), directoryItem, new ByteArrayInputStream(docContents),
					(docContents == null) ? 0 : docContents.length, ceDocClass, props);

			if (logger.isFinest())
				logger.finest(m_className, m_method, "after calling WcmDlgFactory.getAddDialog, got the dlg..");

			// set the mime type based on the class type
			if (ceDocClass == "{A5C636CD-11BD-455D-9E1A-604A356ABFBA}")
			{
				// Inside the workflow-id branch, only the exact name "XPDL_WorkflowDefinition"
				// gets the XPDL type. "WorkflowDefinition", other casings and a null docClass,
				// which all map to this id, get the plain workflow type.
				if ("XPDL_WorkflowDefinition".equals(docClass))
					dlg.setMimeType("application/x-filenet-xpdlworkflowdefinition");
				else
					dlg.setMimeType("application/x-filenet-workflowdefinition");
			}

			// The scenario id gets its own type. StepPalette and PE_Configuration share one id and
			// so both get text/xml. "CodeModule" maps to nothing and stays unchanged, so it is
			// matched by name. A Simulation id matches none of these, and no MIME type is set for
			// it here.
			if (ceDocClass == "{902C0C1F-65DC-4925-B8FA-B4ECA4AD752A}")
				dlg.setMimeType("application/x-filenet-scenariodefinition");
			else if (ceDocClass == "{01A3A8C2-7AEC-11D1-A31B-0020AF9FBB1C}")
				dlg.setMimeType("text/xml");
			else if ("CodeModule".equals(docClass))
				dlg.setMimeType("application/x-zip-compressed");

			return new VWIDMTridentDialog(dlg);
		}
		catch (Exception ex)
		{
			// Every checked or runtime failure, including one from getScope, reaches the caller as
			// a VWException wrapping the cause.
			throw new VWException(ex);
		}
		finally
		{
			logger.exiting(m_className, m_method);
		}
	}

	public IVWIDMItem getIDMItem(String canonicalDocID) throws VWException
	{
		logger.entering(m_className, "getIDMItem, " + canonicalDocID);
		// The item is resolved entirely by VWIDMTridentItem from the canonical id. This factory's
		// scope and properties play no part.
		return VWIDMTridentItem.getItem(canonicalDocID);
	}

	public IVWIDMItem getIDMItemFromVWAttachment(VWAttachment vwAtt) throws VWException
	{
		logger.entering(m_className, "getIDMItemFromVWAttachment, " + vwAtt.toString());
		return VWIDMTridentItem.getItemFromVWAttachment(vwAtt);
	}

	public IVWIDMDocument getIDMDocument(String library, String vsId, String verDocId) throws VWException
	{
		// The returned item is cast to the requested interface. If the lookup yields an item of
		// another kind, the caller gets a ClassCastException rather than a VWException.
		return (IVWIDMDocument) VWIDMTridentItem.getItem(3, library, vsId, verDocId);
	}

	public IVWIDMLibrary getIDMLibrary(String library) throws VWException
	{
		return (IVWIDMLibrary) VWIDMTridentItem.getItem(1, library, null, null);
	}

	public void release()
	{
		if (logger.isFinest())
			logger.finest(m_className, "release", "Bye bye..");
		// Afterwards getProperties returns null until setProperties supplies a
		// VWTridentFactoryProperties. The session methods would then fail inside their try blocks
		// and return null.
		factoryProperties = null;
	}

	public IVWIDMAttachment getAttachment(String canonicalID) throws VWException
	{
		return VWIDMTridentAttachment.getAttachment(canonicalID);
	}

	public void setProperties(IVWIDMFactoryProperties aFactoryProperties)
	{
		// Any other IVWIDMFactoryProperties implementation, or null, is ignored, and the current
		// properties stay in place.
		if (aFactoryProperties instanceof VWTridentFactoryProperties)
			factoryProperties = (VWTridentFactoryProperties) aFactoryProperties;
	}

	public IVWIDMFactoryProperties getProperties()
	{
		return factoryProperties;
	}

	public synchronized VWSession getSavedVWSession()
	{
		final String m_method = "getSavedVWSession";
		logger.entering(m_className, m_method);
		try
		{
			String vwSoapServletURL = (String) factoryProperties.getProperty("vwSoapServlet");
			String defaultRouter = (String) factoryProperties.getProperty("defaultRouter");
			// A saved session depends on a configured default router. Without one the method
			// returns null before any logon is tried. The other properties are read as they are,
			// possibly null, and handed to the URL builder.
			if (defaultRouter == null)
			{
				if (logger.isFinest())
					logger.finest(m_className, m_method, "No default router is defined.");
				return null;
			}

			String token = (String) factoryProperties.getProperty("token");
			String jsessionId = (String) factoryProperties.getProperty("sessionId");
			String tenantId = (String) factoryProperties.getProperty("tenantId");

			// The router URL is composed from the servlet URL, the default router name, the HTTP
			// session id and the tenant id. The logon then uses the stored token against that URL.
			String routerURL = VWSOAPRouterURL.getSOAPUrl(vwSoapServletURL, defaultRouter, jsessionId, tenantId);
			logger.info(m_className, m_method, "routerURL="+routerURL);
			VWSession ses = new VWSession();
			ses.logonWithToken(token, routerURL);
			logger.info(m_className, m_method, "logon SUCCESSFULLY");
			return ses;
		}
		catch (Exception e)
		{
			// Any failure during URL building or token logon is logged and turned into a null
			// return, so callers must check for null rather than catch an exception.
			logger.throwing(m_className, m_method, e);
			return null;
		}
		finally
		{
			logger.exiting(m_className, m_method);
		}
	}

	public synchronized VWSession getVWSession(String hostName, String port, String routerName)
	{
		final String m_method = "getVWSession:"+hostName+",port="+port+",routerName="+routerName;
		logger.entering(m_className, m_method);

		try
		{
			String vwSoapServletURL = (String) factoryProperties.getProperty("vwSoapServlet");
			String token = (String) factoryProperties.getProperty("token");
			String jsessionId = (String) factoryProperties.getProperty("sessionId");
			String tenantId = (String) factoryProperties.getProperty("tenantId");
			
			// Builds the URL the same way as getSavedVWSession, but from the routerName argument
			// instead of the defaultRouter property. It reuses the same token, session id and
			// tenant id.
			String routerURL = VWSOAPRouterURL.getSOAPUrl(vwSoapServletURL, routerName, jsessionId, tenantId);
			logger.info(m_className, m_method, "routerURL="+routerURL);
			VWSession ses = new VWSession();
			ses.logonWithToken(token, routerURL);
			logger.info(m_className, m_method, "Logged on SUCCESSFULLY");
			return ses;
		}
		catch (Exception e)
		{
			// As with the saved session, a logon failure is only logged, and the caller receives
			// null.
			logger.throwing(m_className, m_method, e);
			return null;
		}
		finally
		{
			logger.exiting(m_className, m_method);
		}
	}


	
	public VWSession getVWSessionFromLDAP(Frame parent, String hostName, String[] routerNames, String[] routerPorts)
			throws Exception
	{
		return null;
	}

	public synchronized void setVWSessionToken(String userName, String password, String group, String token,
			String routerName)
	{
	}

	public synchronized IVWIDMAuthToken getVWSessionToken()
	{
		// we don't getAuthToken() from VWSession. 
		return null;
	}

	public synchronized IVWIDMLibrary[] getLibraries() throws VWException
	{
		// Library enumeration is delegated in full. Being synchronized, it shares this factory's
		// lock with the session methods.
		return VWIDMTridentItem.getLibraries();
	}

	public VWString getVWString(int index)
	{
		// Indexes outside 0 through the table length minus one give null rather than an exception.
		// For example, getVWString(0) returns the first entry and getVWString(30) returns null.
		if (index >= 0 && index < sa_Strings.length)
			return sa_Strings[index];
		return null;
	}

	/**
	 * Converts the caller's name-to-value map into a WCM Properties collection. A null map gives
	 * null, and a non-null map gives a collection, possibly empty.
	 */
	private Properties mapProperties(Hashtable propertyMap)
	{
		if (propertyMap == null)
			return null;

		Properties props = ObjectFactory.getProperties();

		Enumeration e = propertyMap.keys();
		while (e.hasMoreElements())
		{
			// Keys are cast to String, so a map with a key of any other type fails here with a
			// ClassCastException. getAddDialog wraps that in a VWException.
			String propName = (String) e.nextElement();
			// get the object
			Object o = propertyMap.get(propName);
			// Entries whose value is null are skipped and contribute no property.
			if (o != null)
			{

				// A property is created for every non-null value. Only Boolean, Integer, String,
				// Date and Double values are assigned to it. For example, {"A"="x", "B"=5} yields
				// two properties, set to "x" and 5.
				Property prop = ObjectFactory.getProperty(propName);

				// set the prop value based on type
				if (o instanceof Boolean)
					prop.setValue(((Boolean) o).booleanValue());
				if (o instanceof Integer)
					prop.setValue(((Integer) o).intValue());
				if (o instanceof String)
					prop.setValue((String) o);
				if (o instanceof Date)
					prop.setValue((Date) o);
				if (o instanceof Double)
					prop.setValue(((Double) o).doubleValue());

				props.add(prop);
			}
		}

		// Clearing happens only after every entry has been copied. The caller's map is therefore
		// empty on return, but only when no entry failed earlier.
		propertyMap.clear();
		return props;
	}

	// maps a document class name to its object store class id; unknown names pass through unchanged
	public static String MapDocClassName(String docClass)
	{
		// Null is handled before any name comparison, because the equalsIgnoreCase calls below
		// would otherwise throw. Null gets the workflow id.
		if (docClass == null)
			return "{A5C636CD-11BD-455D-9E1A-604A356ABFBA}";

		final String m_method = "MapDocClassName:" + docClass;

		// Names are compared without regard to case. For example, "stepPalette" and
		// "PE_CONFIGURATION" both return the same id, while "Invoice" comes back unchanged.
		if (docClass.equalsIgnoreCase("ScenarioDefinition"))
			docClass = "{902C0C1F-65DC-4925-B8FA-B4ECA4AD752A}";
		else if (docClass.equalsIgnoreCase("Simulation"))
			docClass = "{193E5683-C724-4C3B-8D55-F4091B9B7222}";
		else if (docClass.equalsIgnoreCase("StepPalette") || docClass.equalsIgnoreCase("PE_Configuration"))
			docClass = "{01A3A8C2-7AEC-11D1-A31B-0020AF9FBB1C}";
		else if (docClass.equalsIgnoreCase("WorkflowDefinition") || docClass.equalsIgnoreCase("XPDL_WorkflowDefinition"))
			docClass = "{A5C636CD-11BD-455D-9E1A-604A356ABFBA}";

		if (logger.isFinest())
			logger.finest(m_className, m_method, "returning " + docClass);
		return docClass;
	}
}
