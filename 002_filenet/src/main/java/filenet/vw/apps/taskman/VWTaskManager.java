/*
 * Main frame of the task manager. In consolidated view mode the constructor first looks up a
 * "TaskManager" entry in the RMI registry on the configured port. If the lookup, ping and
 * showApplication calls all succeed, it raises that instance and exits the JVM with status 1;
 * otherwise it exports itself and rebinds under that name so that later launches find it. It then
 * trims the WF_HELP property, sets the title and icon, centres and shows the frame, and starts a
 * loading window. startProcessing initialises VWTaskCore with this frame and its settings, then
 * applies the locale's orientation. Closing the frame unbinds the name and exits with status 0.
 */
package filenet.vw.apps.taskman;

import filenet.vw.apps.taskman.resources.VWResource;
import filenet.vw.base.VWDebug;
import filenet.vw.sysutils.VWRegistryTool;
import filenet.vw.toolkit.utils.IVWFrameInterface;
import filenet.vw.toolkit.utils.IVWSplashWindowListener;
import filenet.vw.toolkit.utils.VWHelp;
import filenet.vw.toolkit.utils.VWLoadingWindow;
import filenet.vw.toolkit.utils.VWWindowAdapter;
import filenet.vw.toolkit.utils.images.VWImageLoader;

import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * This class is the Process Task Manager user interface instance. 
 */
public class VWTaskManager extends JFrame implements IVWTaskManager, IVWFrameInterface, IVWSplashWindowListener
{    
    /**
     * Assigned only in consolidated view mode; otherwise it stays 0, and windowClosing still
     * passes it to unbind.
     */
    private int m_registryPort;        
    private static final int s_appWidth = 800;
    private static final int s_appHeight = 600;    
    /**
     * Transient, so the settings are left out if the Serializable frame is ever serialized.
     */
    private transient VWTaskApplicationSettings m_appSettings = null;
    private static final String SERVICE_NAME = "TaskManager"; //$NON-NLS-1$
    
    /**
     * Constructor.
     * @param appSettings
     * @throws Exception
     */
    public VWTaskManager(VWTaskApplicationSettings appSettings) throws Exception
    {         
        m_appSettings = appSettings;
        System.out.println("Loading Process Task Manager"); //$NON-NLS-1$
        
        // Check if the IVWTaskManager Instance is already running with the same server settings.
        if(appSettings.getProperties().getBoolean("TaskManager.ConsolidatedView")) //$NON-NLS-1$
        {
            // if task manager is set to consolidated view and the task manager ui is running in the same port then bring focus to the first instance.
            m_registryPort = m_appSettings.getApplicationRegistryPort();
            // Any failure here lands in the catch and makes this instance the registered one: no
            // registry on the port, the name not bound, a cast to the wrong type, or a stale stub
            // whose ping fails.
            try
            {
                Registry registry = LocateRegistry.getRegistry(m_registryPort);
                IVWTaskManager tm = (IVWTaskManager)registry.lookup(SERVICE_NAME);
                // ping makes a remote round trip, so a binding left behind by a process that no
                // longer runs throws here instead of passing as a live instance.
                tm.ping();    // check lightly if the remote service is still available.
                VWTaskCore.getInstance().displayInformation(VWResource.ProcessTaskManagerAlreadyRunning);
                tm.showApplication();
                VWDebug.logInfo("A Task Manager instance is already running is consolidated view mode, this instance will exit."); //$NON-NLS-1$
                // The exit happens before this frame is ever shown.
                System.exit(1);
            }
            catch(Exception ex)
            {
                // No Instance of Task Manager is running or the port has an invalid registry service added into it. So add a new one for task manager.
                try
                {
                    VWDebug.logInfo("Registering Task Manager in the rmi registry."); //$NON-NLS-1$
                    // The export must come before the rebind so that the registry stores a remote
                    // stub for this frame.
                    UnicastRemoteObject.exportObject(this);
                    VWRegistryTool.rebind(SERVICE_NAME,this,m_registryPort);
                }
                catch(Exception ex2)
                {
                    // A binding failure is only logged; the frame still starts, but later launches
                    // cannot reach it.
                    VWDebug.logException(ex2,"Unable to bind the Task Manager UI to the rmi registry."); //$NON-NLS-1$
                }
            }
        }
        
        String helpBase= System.getProperty("WF_HELP", ""); //$NON-NLS-1$ //$NON-NLS-2$
        // For example, "base/pe_help" becomes "base", and the result is written back to the
        // property before VWHelp.init runs.
        if(helpBase.endsWith("/pe_help")) //$NON-NLS-1$
        {
        	helpBase = helpBase.substring(0, helpBase.indexOf("/pe_help")); //$NON-NLS-1$
        	System.setProperty("WF_HELP", helpBase); //$NON-NLS-1$
        }
        VWHelp.init(this);
        setTitle(VWResource.ProcessTaskManager);
        ImageIcon icon = VWImageLoader.createImageIcon("application/taskman.gif"); //$NON-NLS-1$
        if(icon != null)
            if(icon.getImage() != null)
		        setIconImage(icon.getImage());
        
        addWindowListener(new VWWindowAdapter(this));  
        // Sizes the frame to 800 by 600 and centres it before it is shown.
        updatePosition(s_appWidth,s_appHeight);            
        show();
        
        VWLoadingWindow loadingWindow = new VWLoadingWindow(this, getTitle());
        loadingWindow.start(this,1000);
    }
    
    /**
     * The body is empty on purpose: a remote call that returns without an exception is the
     * liveness signal.
     */
    public void ping() throws RemoteException
    {
        // dummy method to verify if the remote process is still live.
    }
    
    public void showApplication() throws RemoteException 
	{ 
    	show();
		toFront();
	}

    /**
     * This and the remaining remote accessors always throw; the consolidated-view lookup calls
     * only ping and showApplication.
     */
    public Vector getProperties() throws RemoteException
    {
        throw new RemoteException("Not applicable"); //$NON-NLS-1$
    }
    
    public boolean getLoggingState() throws RemoteException
    {
        throw new RemoteException("Not applicable"); //$NON-NLS-1$
    }
    
    public void setLoggingState(boolean logState) throws RemoteException
    {
        throw new RemoteException("Not applicable"); //$NON-NLS-1$
    }
    
    public boolean getTracingState() throws RemoteException
    {
        throw new RemoteException("Not applicable"); //$NON-NLS-1$
    }
    
    public void setTracingState(boolean state) throws RemoteException
    {
        throw new RemoteException("Not applicable"); //$NON-NLS-1$
    }
    
	/**
	 * Handles a window closing. If the source is the frame, invoke setVisible
     * to false on the frame.
	 */
    public void windowClosing(WindowEvent event) 
    {    	
    	// Only a closing event from this frame itself triggers shutdown; events from other windows
    	// are ignored.
    	if(event == null) return;
    	
        if (event.getSource() == this) 
        {
            setVisible(false);
            // Any unbind failure is swallowed, so dispose and exit always follow.
            try
            {
                VWRegistryTool.unbind(SERVICE_NAME,m_registryPort);
            }catch(Exception ex){}
            dispose();
            System.exit(0);
        } 
    } 
    
    /**
     * Any Throwable, including Errors, thrown while the core initialises or during the first
     * refresh is logged with its full stack trace and not rethrown.
     */
    public void startProcessing()
    {
        try
        {               
            VWTaskCore.getInstance().init(this,m_appSettings);        
            performInitialRefresh();
        }
        catch(Throwable t) 
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            VWDebug.logError(sw.toString());
        }         
    }
    
    /**
     * Applies the default locale's component orientation (right-to-left for such locales) to the
     * frame and to every window it owns. The preferred size is set to the current size before
     * pack, so pack keeps the 800 by 600 size instead of shrinking the frame. The final
     * invalidate, validate and repaint run even if applying the orientation fails.
     */
    private void performInitialRefresh()
    {
           try 
           {
              Locale locale = Locale.getDefault();

              if (locale != null) {
                 ComponentOrientation compOrientation = ComponentOrientation.getOrientation(locale);
                 Frame appFrame = this;
                 
                 if ((appFrame != null) && (compOrientation != null))
                 {
                    appFrame.applyComponentOrientation(compOrientation);
                    
                    Window[] windows = appFrame.getOwnedWindows();
                    
                    if(windows != null) {
                       for (int j = 0; j < windows.length; j++) {
                          windows[j].applyComponentOrientation(compOrientation);
                       }
                    }
                    
                    appFrame.setPreferredSize(appFrame.getSize());
                    appFrame.pack();
                 }
              }
           }
           catch (Exception ex) {
              VWDebug.logException(ex);
           }

           invalidate();
           validate();
           repaint();
    }
    
    /**
     * Each axis is centred only when the screen is larger than the frame on that axis. For
     * example, a 1920 by 1080 screen gives x = (1920-800)/2 = 560 and y = (1080-600)/2 = 240; a
     * smaller axis keeps its current location.
     */
    private void updatePosition(int nAppWidth, int nAppHeight)
    {
        setSize(nAppWidth,nAppHeight);        
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension appSize = getSize();
        if(screenSize.width > appSize.width)
        {
            Point location = getLocation();
            setLocation((screenSize.width - appSize.width) / 2, location.y);
        }
        if(screenSize.height > appSize.height)
        {
            Point location = getLocation();
            setLocation(location.x, (screenSize.height - appSize.height) / 2);
        }               
    }    
}
