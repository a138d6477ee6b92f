package filenet.vw.idm.panagon;

import filenet.vw.api.VWAttachment;
import filenet.vw.api.VWException;
import filenet.vw.api.VWSession;
import filenet.vw.base.VWString;
import filenet.vw.idm.panagon.idmws.IDMWSAttachment;
import filenet.vw.idm.toolkit.IVWIDMAttachment;
import filenet.vw.idm.toolkit.IVWIDMAuthToken;
import filenet.vw.idm.toolkit.IVWIDMDialog;
import filenet.vw.idm.toolkit.IVWIDMDocument;
import filenet.vw.idm.toolkit.IVWIDMFactory;
import filenet.vw.idm.toolkit.IVWIDMFactoryProperties;
import filenet.vw.idm.toolkit.IVWIDMItem;
import filenet.vw.idm.toolkit.IVWIDMLibrary;
import filenet.vw.toolkit.utils.VWCommandLineArgs;

import java.applet.Applet;
import java.awt.Frame;
import java.util.Hashtable;

/**
 *  Implementation of IVWIDMFactory.
 *
 * @see IVWIDMFactory
 */
public class VWPanagonFactory implements IVWIDMFactory {
	/** IDM specific Strings that can be customized according to the product name.
	 *  Index values for these strings are defined in the IVWIDMFactory interface.
	 */
	private static final VWString[] sa_Strings = new VWString[]
    {
        new VWString("vw.idm.panagon.fileNET", "Acme Business Process Management"),
        new VWString("vw.idm.panagon.copyrightMessage", "\\u00A9 Copyright Acme Corp. 1999, 2010. All Rights Reserved."),
        new VWString("vw.idm.panagon.logonTitle", "Process Log In"),
        new VWString("vw.idm.panagon.productNameAdmin", "Process Administrator"),
        new VWString("vw.idm.panagon.productNameConfig", "Process Configuration Console"),
        new VWString("vw.idm.panagon.productNameDesigner", "Process Designer"),
        new VWString("vw.idm.panagon.productNameTracker", "Process Tracker"),
        new VWString("vw.idm.panagon.productNameLaunchStep", "Process Launch Step Processor"),
        new VWString("vw.idm.panagon.productNameStepProcessor", "Process Step Processor"),
        new VWString("vw.idm.panagon.aboutProduct", "About {0}"),
        new VWString("vw.idm.panagon.fullProductName", "{0} for Process Engine {1}"),
        new VWString("vw.idm.panagon.productNameProcessManager", "Workflow Services Task Manager"),        
        new VWString("vw.idm.panagon.productNamePODesigner", "Process Simulation Designer"),
        new VWString("vw.idm.panagon.productNamePOViewer", "Process Simulation Animator"),
        new VWString("vw.idm.panagon.productNamePOConsole", "Process Simulation Console"),        
        new VWString("vw.idm.panagon.3rdPartyCopyrightMessage", "Licensed Materials - Property of Acme Corp. (5724-R87)  \\u00A9 Copyright Acme Corp. 1999, 2010  All Rights Reserved.  US Government Users Restricted Rights. Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Corp. Acme and Acme logo are registered trademarks of Acme Corp. and its affiliates in the US, other countries, or both. Java and Java-based trademarks are trademarks of Sun Microsystems, Inc. This Program is licensed under the terms of the license agreement accompanying the Program. This license agreement may be either located in a Program directory folder or library identified as \"License\" or \"Non_Acme_License\", if applicable, or provided as a printed license agreement. Please read this agreement carefully before using the Program. By using the Program, you agree to these terms."),
        new VWString("vw.idm.panagon.repositoryName", "Content Services"),
        new VWString("vw.idm.panagon.addWflToDMS", "Add the workflow definition to Content Services"),
        new VWString("vw.idm.panagon.addScenarioToDMS", "Add the scenario definition to Content Services"),
        new VWString("vw.idm.panagon.addStepPaletteToDMS", "Add the step palette definition to Content Services"),
        new VWString("vw.idm.panagon.addConfigurationToDMS", "Add the configuration file to Content Services"),
        new VWString("vw.idm.panagon.importWorkflowFromDMS", "Import workflow from Content Services"),
        new VWString("vw.idm.panagon.saveWflToDMS", "Save the workflow definition to Content Services"),
        new VWString("vw.idm.panagon.saveScenarioToDMS", "Save the scenario definition to Content Services"),
        new VWString("vw.idm.panagon.saveStepPaletteToDMS", "Save the step palette definition to Content Services"),
        new VWString("vw.idm.panagon.saveConfigurationToDMS", "Save the configuration file to Content Services"),
        new VWString("vw.idm.panagon.wflCheckedOutFromDMS", "The workflow definition is currently checked out from Content Services"),
        new VWString("vw.idm.panagon.scenarioCheckedOutFromDMS", "The scenario definition is currently checked out from Content Services"),
        new VWString("vw.idm.panagon.stepPaletteCheckedOutFromDMS", "The step palette definition is currently checked out from Content Services"),
        new VWString("vw.idm.panagon.configurationCheckedOutFromDMS", "The configuration file is currently checked out from Content Services")
    };

    /** Factory properties */
    private VWPanagonFactoryProperties factoryProperties = null;

    /** Default extension for file name */
    private String m_newFileExtension = ".pep";

    /**
     * Constructor
     */
    public VWPanagonFactory(Applet applet)
    {
        // The applet path runs init() first, so hostName and idmPort start at localhost and the
        // default port before any applet parameters are read.
        factoryProperties = new VWPanagonFactoryProperties(applet);
    }

    /**
     * Constructor
     */
    public VWPanagonFactory()
    {
        // The no-argument properties start from the init() defaults of localhost and the default
        // port.
        factoryProperties = new VWPanagonFactoryProperties();        
    }

    /**
     * Constructor
     */
    public VWPanagonFactory(VWCommandLineArgs args)
    {
        // This path skips init(), so hostName and idmPort come only from the command line, and
        // hostName may end up null.
        factoryProperties = new VWPanagonFactoryProperties(args);
    }

	/**
	 * Gets a location in the repository from the user via a file chooser widget.
	 *
	 * @param contextItem Context item within which the library and document selection will take place.
	 * @param browseMode Indicates what type of item the user is allowed to browse for.
	 * @param buttonText Text to be displayed in the browse button.
	 * @param libraryName the name of the library which must be chosen from to do the browse
	 * @return An instance of an implementation of IVWIDMDialog
	 * @throws VWException
	 */
	public IVWIDMDialog getBrowseDialog(
		IVWIDMItem contextItem,
		int browseMode,
		String buttonText,
		String libraryName)
		throws VWException {
		IVWIDMDialog rval;

		// A null library name gives a chooser that is not tied to one library. Any non-null name,
		// including an empty one, ties the chooser to that library.
		if (null != libraryName)
			rval = new VWIDMItemChooser(contextItem, browseMode, libraryName);
		else
			rval = new VWIDMItemChooser(contextItem, browseMode);

		// Set browse button text.
		((VWIDMItemChooser) rval).setButtonText(buttonText);

		return rval;
	}

	/**
	 * Gets a location in the repository from the user via a file chooser widget.
	 *
	 * @param contextItem Context item within which the library and document selection will take place.
	 * @param browseMode Indicates what type of item the user is allowed to browse for.
	 * @param buttonText Text to be displayed in the browse button.
	 * @param libraryName the name of the library which must be chosen from to do the browse
	 * @param docClassName default document class name (not used)
	 * @return An instance of an implementation of IVWIDMDialog
	 * @throws VWException
	 */
	public IVWIDMDialog getBrowseDialog(
		IVWIDMItem contextItem,
		int browseMode,
		String buttonText,
		String libraryName,
		String docClassName)
		throws VWException {
		IVWIDMDialog rval;

		// docClassName is never passed on, so this overload behaves exactly like the four-argument
		// one.
		if (null != libraryName)
			rval = new VWIDMItemChooser(contextItem, browseMode, libraryName);
		else
			rval = new VWIDMItemChooser(contextItem, browseMode);

		// Set browse button text.
		((VWIDMItemChooser) rval).setButtonText(buttonText);

		return rval;
	}

	/**
	 * Gets the link icon file chooser. This dialog is to be used for link fields when adding a new document.
	 *
	 * @param contextItem Context item within which the library and document selection will take place.
	 * @param buttonText Text to be displayed in the browse button.
	 * @param libraryName the name of the library to browse
	 * @return An instance of an implementation of IVWIDMDialog
	 * @throws VWException
	 */
	public IVWIDMDialog getWFDefBrowseDialogForLink(
		IVWIDMItem contextItem,
		String buttonText,
		String libraryName)
		throws VWException {
		// The browse mode is fixed at 49 here, and libraryName is passed through even when it is
		// null.
		IVWIDMDialog rval =
			new VWIDMItemChooser(contextItem, 49, libraryName);

		// Set browse button text.
		((VWIDMItemChooser) rval).setButtonText(buttonText);

		return rval;
	}

	/**
	 * Gets an open dialog via a file chooser widget.
	 *
	 * @param contextItem the context in which a selection is to be made
	 * @param buttonText Text to be displayed in the browse button.
	 * @return An instance of an implementation of IVWIDMDialog
	 * @throws VWException
	 */
	public IVWIDMDialog getOpenDialog(IVWIDMItem contextItem, String buttonText) throws VWException {
		IVWIDMDialog rval;

		// The open dialog always uses browse mode 1.
		rval = new VWIDMItemChooser(contextItem, 1);

		// Set browse button text.
		((VWIDMItemChooser) rval).setButtonText(buttonText);

		return rval;
	}

	/**
	 * Gets an open dialog via a file chooser widget.
	 *
	 * @param contextItem the context in which a selection is to be made
	 * @param buttonText Text to be displayed in the browse button.
	 * @param docClassname default document class name (not used)
	 * @return An instance of an implementation of IVWIDMDialog
	 * @throws VWException
	 */
    public IVWIDMDialog getOpenDialog( 
		IVWIDMItem contextItem, String buttonText, String docClassname) throws VWException
    {
        // docClassname is dropped here, so the result is the same as the two-argument call.
        return getOpenDialog(contextItem, buttonText);
    }

	/**
	 * Gets the Add document dialog
	 *
	 * @param parent the parent for this dialog
	 * @param contextItem the folder in which the add is to occur
	 * @param docContents the contents to add
	 * @param docClassName the name of the document class in which the add is to occur
	 * @return An instance of an implementation of IVWIDMDialog
	 * @throws VWException
	 */
	public IVWIDMDialog getAddDialog(Frame parent, IVWIDMItem contextItem, byte[] docContents, String docClassName)
		throws VWException {

		// This call has a side effect: it also sets m_newFileExtension, which the wizard below
		// receives. It must run before the wizard is built, or the wizard would get the extension
		// left by a previous call.
		docClassName = MapDocClassName(docClassName);

		return new VWIDMAddDocumentWizard(parent, contextItem, docContents, docClassName, m_newFileExtension);
	}
	/**
	 * Gets the Add document dialog
	 *
	 * @param parent the parent for this dialog
	 * @param contextItem the folder in which the add is to occur
	 * @param docContents the contents to add
	 * @param docClassName the name of the document class in which the add is to occur
	 * @param propertyMap a hash table mapping string property names to arbitrary data
	 * @return never returns; this method is not implemented
	 * @throws VWException always
	 */
	public IVWIDMDialog getAddDialog( 
		Frame parent, IVWIDMItem contextItem, byte[] docContents, String docClassName, Hashtable propertyMap) throws VWException
	{
		// This overload always throws, and propertyMap is ignored.
		throw new VWException("idm.toolkit.notImplemented", "The method \"getAddDialog()\" is not implemented.");
	}


	/**
	 * Gets the appropriate IDMItem for a specified path.
	 *
	 * @param path a canonical document ID
	 * @return An instance of an implementation of IVWIDMItem
	 * @throws VWException
	 */
	public IVWIDMItem getIDMItem(String path) throws VWException {
		return IDMItem.getItem(path);
	}

	/**
	 * Gets the appropriate IDMItem for a specified VWAttachment.
	 *
	 * @param vwAtt the attachment
	 * @return An instance of an implementation of IVWIDMItem
	 * @throws VWException
	 */
	public IVWIDMItem getIDMItemFromVWAttachment(VWAttachment vwAtt) throws VWException {
		return IDMItem.getItemFromVWAttachment(vwAtt);
	}


	/**
	 * Gets an IDMDocument for the supplied library and document ID.
	 *
	 * @param library the library name
	 * @param path the document ID
	 * @param versionStr the version (not used)
	 * @return An instance of an implementation of IVWIDMDocument
	 * @throws VWException
	 */
	public IVWIDMDocument getIDMDocument(String library, String path, String versionStr) throws VWException {

		// versionStr is ignored, so the item is always looked up by library and path alone. The
		// cast throws ClassCastException if the returned item is not an IVWIDMDocument.
		return (IVWIDMDocument) IDMItem.getItem(3, library, path);
	}

	/**
	 * Gets an IDMLibrary for the supplied name.
	 *
	 * @param library a canonical library name
	 * @return An instance of an implementation of IVWIDMLibrary
	 * @throws VWException
	 */
	public IVWIDMLibrary getIDMLibrary(String library) throws VWException {
		// A library is looked up with item type 1 and no path. The cast fails if the item returned
		// is not a library.
		return (IVWIDMLibrary) IDMItem.getItem(1, library, null);
	}


	/**
	 * Notify factory it is no longer required, factories should use this
	 * to relinquish all resources held.
	 */
	public void release() {
        // The static auth token state and the item resources are shared, so releasing one factory
        // affects every factory in the same class loader.
        VWIDMAuthToken.release(); 
        IDMItem.ReleaseResources();
	}

    /** Constructs IVWIDMAttachment from canonicalID 
     *
     * @param canonicalID
     * @return An instance of an implementation of IVWIDMAttachment
     * @throws VWException
     */
    public IVWIDMAttachment getAttachment( String canonicalID) throws VWException
    {
        return IDMWSAttachment.getAttachment(canonicalID);
    }

    /** Set factory instance properties; only VWPanagonFactoryProperties are accepted
     *  @param aFactoryProperties
     */
    public void setProperties( IVWIDMFactoryProperties aFactoryProperties)
    {
        // Properties of any other type, or null, are silently ignored, and the current properties
        // are kept.
        if (aFactoryProperties instanceof VWPanagonFactoryProperties)
        {
            factoryProperties = (VWPanagonFactoryProperties)aFactoryProperties;
        }
    }

    /** Get properties specific for a particular factory instance 
     *  @return IVWIDMFactoryProperties
     */
    public IVWIDMFactoryProperties getProperties()
    {
        return (IVWIDMFactoryProperties)factoryProperties;
    }

    public synchronized VWSession getSavedVWSession()
    {
        return VWIDMAuthToken.getSavedVWSession();
    }

    public synchronized VWSession getVWSession( 
        String hostName, String port, String routerName)
    {
        return VWIDMAuthToken.getVWSession( hostName, port, routerName);
    }

    public VWSession getVWSessionFromLDAP( 
        Frame parent, String hostName, String[] routerNames, String[] routerPorts) throws Exception
    {
        return VWIDMAuthToken.getVWSessionFromLDAP( 
            parent, hostName, routerNames, routerPorts);
    }

    public synchronized void setVWSessionToken(
        String userName, 
        String password, 
        String group,
        String token, 
        String routerName)
    {
        VWIDMAuthToken authToken = new VWIDMAuthToken(userName, password, group, token, routerName);
        VWIDMAuthToken.setVWSessionToken(authToken);
    }

    public synchronized IVWIDMAuthToken getVWSessionToken()
    {
        return VWIDMAuthToken.getVWSessionToken();
    }


    public synchronized IVWIDMLibrary[] getLibraries() throws VWException
    {
        // Every child of the root is assumed to be a library. Any other item makes the cast below
        // throw ClassCastException.
        IVWIDMItem[] items = IDMItem.getRoot().list();

        int nLibs = items.length;
        IVWIDMLibrary[] libs = new IVWIDMLibrary[nLibs];
        for (int i=0; i<nLibs; i++)
        {
            libs[i] = (IVWIDMLibrary)items[i];
        }
        return libs;
    }    
    
    /** 
     * gets an IDM localized string based on the index. The Strings will be requested to display
     *
     * @param index
     * @return VWString, or null if invalid index
     */
    public VWString getVWString(int index)
    {
        // Indexes follow the order of the entries in sa_Strings. Reordering or inserting entries
        // shifts every index that callers use.
        if ( (index >= 0) && (index < sa_Strings.length))
            return sa_Strings[index];
        return null;
    }
    
    /** Maps a document class name to the repository class name and sets the new file extension */
    public String MapDocClassName(String docClassname)
    {
        // A null name maps to the workflow definition class with a .pep extension.
        if (null==docClassname)
        {
            m_newFileExtension = ".pep";
            return "Workflow Definition";
        }
        
        // Names match without regard to case. Both PE_Configuration and StepPalette map to
        // "General" with .xml.
        if ( docClassname.equalsIgnoreCase("PE_Configuration") )
        {
            docClassname = "General";
            m_newFileExtension = ".xml";
        }
        else if ( docClassname.equalsIgnoreCase("ScenarioDefinition") )
        {
            docClassname = "Scenario Definition";
            m_newFileExtension = ".esd";
        }
        else if ( docClassname.equalsIgnoreCase("Simulation") )
        {
            docClassname = "Simulation";
            m_newFileExtension = ".sim";
        }
        else if ( docClassname.equalsIgnoreCase("StepPalette") )
        {
            docClassname = "General";
            m_newFileExtension = ".xml";
        }
        else if ( docClassname.equalsIgnoreCase("WorkflowDefinition") )
        {
            docClassname = "Workflow Definition";
            m_newFileExtension = ".pep";
        }
        // An unknown name is returned unchanged, and m_newFileExtension keeps whatever the
        // previous call set. A later add dialog may then get a stale extension.
        return docClassname;
    }
}
