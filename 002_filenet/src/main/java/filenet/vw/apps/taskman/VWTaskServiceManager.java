package filenet.vw.apps.taskman;

import filenet.vw.base.VWAuthItem;
import filenet.vw.base.VWConvertTwo;
import filenet.vw.base.VWString;
import filenet.vw.base.logging.Level;
import filenet.vw.base.logging.Logger;
import filenet.vw.base.logging.VWEventLogHandler;
import filenet.vw.rmi.VWUnicastRemoteObject;
import filenet.vw.sysutils.VWRegistryTool;
import filenet.vw.toolkit.utils.VWCommandLineArgs;

import java.io.File;
import java.util.HashMap;

/**
 * This object implements the Process Task Manager Engine.  It implements the IVWTaskServiceManager interface
 * so it can be accessed as an RMI service.
 * 
 */
public class VWTaskServiceManager extends VWUnicastRemoteObject implements IVWTaskServiceManager 
{
   private static final long serialVersionUID = 1L;

   /**
    * This is the main method of the Process Service Manager Engine.
    * 
    * Usage:
    * filenet.vw.apps.taskman.VWTaskServiceManager [-stop]
    * 
    * If -stop is specified, the Process Service Manager will be stopped.
    * If -stop is not specified, the Process Service Manager will be started.
    * If no options are specified, the Process Service Manager will be started.
    * 
    * @param argv the commandline arguments.
    */
   public static void main(String[] argv) 
   {
	   // use a final temp copy of the command line args so it can be accessed from the inner thread
	   final String[] theArgv = argv;
	   try {
		   // log the locale of the service process
		   m_logger.fine(m_rmiServiceName, "main", "Service Process Locale: " + java.util.Locale.getDefault());
		   
		   // build a new runnable for startup of the service manager
		   Runnable serviceRunner = new Runnable() 
		   {
			   public void run() 
			   {
				   final String METHOD = "main";
				   File lock = null;
				   try 
				   {
					   VWCommandLineArgs args = new VWCommandLineArgs(theArgv);
					   // Set before any other work in this thread.
					   System.setProperty("TaskManager.ServiceManagerProcess", "true");
					   // register within the event log if the service name was provided
					   if (m_tmProperties.getProperty("TaskManager.ServiceName", null) != null) {
						   // Set before the event log handler is constructed, so the service name
						   // is already in place when it is created.
						   System.setProperty("filenet.vw.base.logging.ServiceName", m_tmProperties.getProperty("TaskManager.ServiceName"));
						   m_logger.addHandler(new VWEventLogHandler(m_rmiServiceName));
					   }
                       
					   if (args.isPresent("stop")) 
					   {
						   lock = VWTaskServiceController.getInstance().getLock("stop");
						   m_logger.fine(m_rmiServiceName, METHOD, "Stopping the Task Service Manager.");
						   try 
						   {
							   IVWTaskServiceManager sm = lookupServiceManager();
							   sm.stop(lock, true);
						   }
						   catch (java.rmi.UnmarshalException ex) 
						   {
						      // ignore
						   }
						   catch (Exception ex) 
						   {
						      m_logger.log(Level.FINE, m_rmiServiceName, METHOD, "Exception while stopping the Task Service Manager.", ex);
						   }
						   // Released whether or not the remote stop succeeded, and before this
						   // process exits.
						   VWTaskServiceController.getInstance().releaseLock(lock);
						   System.exit(0);
					   }
					   else 
					   {
						   lock = VWTaskServiceController.getInstance().getLock("start");
						   m_logger.fine(m_rmiServiceName, METHOD, "Starting the Task Service Manager.");
						   m_svcMgr = new VWTaskServiceManager();
						   m_svcMgr.start(lock);
						   // Released only after start returns, which includes autostarting the
						   // tasks.
						   VWTaskServiceController.getInstance().releaseLock(lock);
					   }
				   }
				   catch (Throwable ex) 
				   {
				      // The lock is null if the failure came before or inside getLock.
				      if (lock != null) VWTaskServiceController.getInstance().releaseLock(lock);
				      if (m_logger != null) {
				         m_logger.log(Level.SEVERE, m_rmiServiceName, "main", ex.getLocalizedMessage(), ex);
				      }
				      else {
				         ex.printStackTrace();
				      }
				      System.exit(1);
				   }
			   }
		   }; // end Runnable
		   // build the new thread to run the runnable method
		   Thread serviceThread = new Thread(VWTaskThreadGroup.getInstance(), serviceRunner);
		   serviceThread.setName(VWTaskServiceManager.class.getName());
		   serviceThread.start();
	   }
	   catch (Throwable t)
	   {
	      t.printStackTrace();
	      System.exit(1);
	   }
   }

   /**
    * Looks up the service manager RMI object for a local task node
    * created from the XML file.
    * @param node a local task node
    * @return the task service manager instance for this service.
    * @throws Exception
    */
   public static IVWTaskServiceManager lookupServiceManager(VWTaskBaseNode node) throws Exception 
   {
      // construct service manager RMI name
      String rmiServiceName = getRMIServiceName(node.getServiceName(), node.getPropertyFilePath());
      // Both the bind name and the port come from the node's own properties file, so another
      // service on this host can be reached.
      return lookupServiceManager(rmiServiceName, node.getPropertyFilePath());
   }
   
   /**
    * Looks up the service manager RMI object for this process.
    * @return the task service manager
    * @throws Exception
    */
   protected static IVWTaskServiceManager lookupServiceManager() throws Exception 
   {
      // Uses the same properties path that m_rmiServiceName was derived from, so the name and the
      // port belong together.
      return lookupServiceManager(m_rmiServiceName, System.getProperty("TaskManager.Properties"));
   }
   
   /**
    * Looks up the service manager RMI object for this or another service on the local host.
    * @param rmiServiceName RMI service bind name
    * @return the task service manager instance for this service.
    * @throws Exception
    */
   private static IVWTaskServiceManager lookupServiceManager(String rmiServiceName, String taskmanPropsPath) throws Exception 
   {
      // lookup port number in taskman.properties
      int port = Integer.parseInt(VWTaskServiceProperties.getInstance(taskmanPropsPath).getProperty("TaskServiceManager.PreviousRegistryPort"));
      m_logger.fine(rmiServiceName, "lookupServiceManager", "Looking up service manager on port " + port + ": " + rmiServiceName);
      return((IVWTaskServiceManager)java.rmi.registry.LocateRegistry.getRegistry(port).lookup(rmiServiceName));
   }
   
   /**
    * Implement the exec method using the VWTaskProcessLauncher in order to support encryption/decryption.
    * @see filenet.vw.apps.taskman.IVWTaskServiceManager#exec(java.lang.String, java.lang.String, boolean)
    */
   public VWTaskProcessResult exec(String command, String inputData, boolean wait) throws Exception 
   {
      validate();
      // Commands arrive encrypted. The decrypted text is what gets checked and executed. validate
      // runs first, so a non-local caller is refused before any decryption.
      command = (new Util()).getCommand(command);
      checkCommand(command);
      return VWTaskProcessLauncher.execImpl(command, inputData, wait);
   }

   /**
    * Implement the exec method using the VWTaskProcessLauncher in order to support encryption/decryption.
    * @see filenet.vw.apps.taskman.IVWTaskServiceManager#exec(java.lang.String[], java.lang.String, boolean)
    */
   public VWTaskProcessResult exec(String[] cmdArray, String inputData, boolean wait) throws Exception 
   {
      validate();
      boolean validCmd = false;
      for (int i=0; i < cmdArray.length; i++)
      {
         cmdArray[i] = (new Util()).getCommand(cmdArray[i]);
         // Only the first element that is non-blank and not exactly "nowinexec.exe" is checked.
         // Every element is still decrypted in place.
         if (!validCmd && !cmdArray[i].trim().equals("") && !cmdArray[i].trim().equals("nowinexec.exe")) {
            checkCommand(cmdArray[i]);
            validCmd = true;
         }
      }
      // Also reached for an empty array, or one holding only blanks and "nowinexec.exe".
      if (!validCmd) throw new java.rmi.AccessException("Invalid Command");
      return VWTaskProcessLauncher.execImpl(cmdArray, inputData, wait);
   }
   
   /**
    * Implement the launchJava method using the VWTaskProcessLauncher in order to support
    * reverse logging between the launched process and Process Task Manager.  The
    * IVWTaskProcessLookup parameter provided is used by the parent process to retrieve
    * output from the child when needed. 
    * 
    * @see filenet.vw.apps.taskman.IVWTaskServiceManager#launchJavaServer(java.lang.String, java.lang.String[], java.lang.String, boolean, java.lang.String, filenet.vw.apps.taskman.IVWTaskProcessLookup)
    */
   public VWTaskProcessResult launchJavaServer(
		   	String jreBin,
		   	String[] javaArgs,
		   	String command, 
		   	boolean useJavaw, 
		   	String noWinExecPath,
		   	IVWTaskProcessLookup serverNode) 
      throws Exception 
   {
      validate();
      command = (new Util()).getCommand(command);
      checkCommand(command);  // checkCommand strips a leading NoWinExec.exe
      return VWTaskProcessLauncher.launchJavaServerImpl(jreBin, javaArgs, command, useJavaw, noWinExecPath, serverNode);
   }
   
   /**
    * Implement the launchJava method using the VWTaskProcessLauncher in order to support
    * reverse logging between the launched process and Process Task Manager.
    * 
    * @see filenet.vw.apps.taskman.IVWTaskServiceManager#launchJavaProcess(java.lang.String, java.lang.String[], java.lang.String, boolean, boolean, boolean)
    */
   public VWTaskProcessResult launchJavaProcess(
		String jreBin,
		String[] javaArgs,
		String command, 
		boolean useJavaw, 
		boolean wait, 
		boolean redirectStreams) 
      throws Exception 
   {
      validate();
      command = (new Util()).getCommand(command);
      checkCommand(command);
      return VWTaskProcessLauncher.launchJavaProcessImpl(jreBin, javaArgs, command, useJavaw, wait, redirectStreams);
   }
   
   /**
    * Implement this RMI service call.  This method will cause the Process Service Manager
    * process to be stopped.
    * @see filenet.vw.apps.taskman.IVWTaskServiceManager#stop(java.io.File, boolean)
    */
   public void stop(File lock, boolean stopTasks) throws java.rmi.RemoteException 
   {
      final String METHOD = "stop";
      m_logger.entering(m_rmiServiceName, METHOD);
      validate();
      // Set so that getLock on this instance reports the lock of whoever is stopping it.
      m_lock = lock;
      try 
      {
    	 if (stopTasks) 
         {         
            // invoke autostop for all tasks created by the Task Manager
            m_logger.fine(m_rmiServiceName, METHOD, "Calling VWTaskApplication.autoStop().");
            m_logger.info(m_rmiServiceName, METHOD, new VWString(
                  "filenet.vw.apps.taskman.VWTaskServiceManager.AutostoppingTasks",
                  "Stopping Process Task Manager tasks.").toString());
            // An autoStop failure is logged and the shutdown still proceeds.
            try {
               VWTaskApplication.autoStop();
            }
            catch (Exception ex) {
               m_logger.log(Level.SEVERE, m_rmiServiceName, METHOD, ex.getMessage(), ex);
            }
            m_logger.fine(m_rmiServiceName, METHOD, "Returned from Task Manager autostop tasks.");
         }
         // shutdown the RMI service
         int port = Integer.parseInt(VWTaskServiceProperties.getInstance().getProperty("TaskServiceManager.PreviousRegistryPort"));
         // Unbound before exit, so later lookups fail rather than reaching a dying process.
         VWRegistryTool.unbind(m_rmiServiceName, port);
         m_logger.fine(m_rmiServiceName, METHOD, "VWTaskServiceManager stopped.");
         if (stopTasks) {
            m_logger.info(m_rmiServiceName, METHOD, new VWString(
                  "filenet.vw.apps.taskman.VWTaskServiceManager.Stopped",
                  "Stopped.").toString());
         }
         // kill the process
         System.exit(0);
      }
      catch (Throwable ex) 
      {
      	 m_logger.log(Level.SEVERE, m_rmiServiceName, METHOD, "Exception while stopping Task Service Manager: " + ex.getLocalizedMessage(), ex);
         System.exit(1);
      }
      m_logger.exiting(m_rmiServiceName, METHOD);
   }

   /**
    * Implement this RMI service call.  This method does nothing except make sure
    * the Process Service Manager is still alive.
    */
   public void ping() throws java.rmi.RemoteException {}
   
   /**
    * Retrieve the current lock that is held by the service manager.
    */
   public File getLock() throws java.rmi.RemoteException 
   {
      return m_lock;
   }
   
   // **********************************************************************************************
   // constructor and service startup
   // **********************************************************************************************
   
   /**
    * Constructs a new instance of VWTaskServiceManager.
    * @exception Exception
    */
   private VWTaskServiceManager() throws Exception 
   {
      super();
   }
   
   /**
    * Starts up the Process Service Manager RMI server.
    * @param lock
    * @throws Exception
    */
   private void start(File lock) throws Exception 
   {
      final String METHOD = "start";
      m_logger.entering(m_rmiServiceName, METHOD);
      // store lock file reference for use by stop method
      m_lock = lock;
      // attempt to stop previous service manager instance
      try {
         IVWTaskServiceManager sm = lookupServiceManager();
         sm.ping();
         // stopTasks is false, so the old instance unbinds and exits without autostopping tasks.
         // Its exit is expected to break this call, and the catch below absorbs that.
         sm.stop(lock, false);
      }
      catch (Exception ex) {
         // throw away exception; if the service manager can't be contacted,
         // just continue
      }
      // determine the registry port
      int port = 32771;
      try {
    	 port = VWTaskApplicationSettings.getInstance().getApplicationRegistryPort();
      }
      catch (Exception ex) {
		 m_logger.log(Level.FINE, m_rmiServiceName, METHOD, "Error parsing port number.", ex);
      }
      // bind this object to the RMI registry
      VWRegistryTool.rebind(m_rmiServiceName, this, port);
      // store the port number we are using for persistence in taskman.properties
      VWTaskServiceProperties.getInstance().setProperty("TaskServiceManager.PreviousRegistryPort", "" + port);
      // invoke autostart for all tasks created by the Task Manager
      m_logger.fine(m_rmiServiceName, METHOD, "Calling VWTaskApplicaiton.autoStart().");
      m_logger.info(m_rmiServiceName, METHOD, new VWString(
            "filenet.vw.apps.taskman.VWTaskServiceManager.AutostartingTasks",
            "Autostarting Process Task Manager tasks.").toString());
      try {
         // Runs only after the rebind, so tasks start while the service is reachable. A failure
         // here is logged and does not stop startup.
         VWTaskApplication.autoStart();
      }
      catch (Exception ex) {
      	 m_logger.log(Level.SEVERE, m_rmiServiceName, METHOD, ex.getMessage(), ex);
      }
      m_logger.fine(m_rmiServiceName, METHOD, "Returned from Task Manager autostart tasks.");
      // clear out this object's instance var reference to the lock
      // so that it won't prevent others from starting the service
      m_lock = null;
      // after successful bind without exceptions, say started
      m_logger.fine(m_rmiServiceName, METHOD, "VWTaskServiceManager started.");
      m_logger.info(m_rmiServiceName, METHOD, new VWString(
            "filenet.vw.apps.taskman.VWTaskServiceManager.Started",
            "Started.").toString());
      m_logger.exiting(m_rmiServiceName, METHOD);
   }
   
    private static void doStaticInitialization()
    {
        try
        {
            m_tmProperties = VWTaskProperties.getInstance(System.getProperty("TaskManager.Properties"));
            VWTaskProperties.initSystemProperties(m_tmProperties);
            String rmiServiceBindName = m_tmProperties.getProperty("TaskManager.ServiceName", null);
            m_rmiServiceName = getRMIServiceName(rmiServiceBindName, System.getProperty("TaskManager.Properties"));
    		VWTaskApplication.initializeLogging(false, m_tmProperties);
            // The logger is assigned last. Failures in the earlier steps are printed to stderr
            // instead of logged, and then the process exits with 1.
            m_logger = Logger.getLogger("filenet.vw.apps.taskman");
        }
        catch (Exception e)
        {
            if (m_logger != null) {
               m_logger.log(Level.SEVERE, "Exception while performing static initalization.", e);
            }
            else {
               e.printStackTrace();
            }
            System.exit(1);
        }
    }

    /**
    * Construct the RMI service name in the form TaskManager.ServiceManager.<service_name> from
    * the full path of the taskman.properties file 
    * @param serviceName is passed in from the taskman.properties "TaskManager.ServiceName"
    * field. This value is also put in the console tree as the value of the "ServiceName"
    * property of the Node.
    * @param propertiesPath is the full path to the taskman.properties file.
    * @return An RMI service name in the specific form TaskManager.ServiceManager.<service_name>
    * @throws Exception if the service name supplied is null and the properties path can not be resolved.
    */
   private static String getRMIServiceName(String serviceName, String propertiesPath) throws Exception 
   {
      // An explicit service name always wins. The path-derived number is used only when
      // TaskManager.ServiceName is absent.
      if (serviceName != null) return "TaskManager.ServiceManager." + serviceName;
      // compute from full path to the taskman.properties file
      int guid = 0;
      try 
      {
         // With both propertiesPath and the system property null, File throws
         // NullPointerException, which passes the IOException catch and reaches the caller.
         java.io.File file = new java.io.File(propertiesPath != null ? propertiesPath : System.getProperty("TaskManager.Properties"));
         String path = file.getCanonicalPath().toUpperCase();
         for (int i=0; i < path.length(); i++) {
            // Character.getNumericValue gives 10-35 for A-Z, the digit's value for 0-9 and -1 for
            // characters like ':' or '\\'. For example, "C:\TM" gives 12 - 1 - 1 + 29 + 22 = 61.
            // Only which characters occur counts, not their order.
            guid += Character.getNumericValue(path.charAt(i));
         }
      }
      catch (java.io.IOException ex) {
         m_logger.log(Level.SEVERE, "Exception while contructing GUID for VWTaskServiceManager RMI service name", ex);
         throw ex;
      }
      return "TaskManager.ServiceManager." + guid;
   }
   
   /**
    * Throws AccessException if client host name can not be resolved to this host name.
    * @exception AccessException
    */
   private void validate() throws java.rmi.RemoteException 
   {
      final String METHOD = "validate";
      try
      {
	      // find the remote host address
	      String remoteHost = getClientHost();
	      // getByName throws UnknownHostException if the client name cannot be resolved. It ends
	      // up wrapped in a RemoteException below.
	      java.net.InetAddress remoteHostIP = java.net.InetAddress.getByName(remoteHost);
	      m_logger.finest(m_rmiServiceName, METHOD, "Received call from host: HostName=" + remoteHost + ", IP=" + remoteHostIP.getHostAddress());
	      // now find the suggested local host address
	      String explicitLocalHost = null;
	      try {
	    	 // The optional LocalHost attribute on the Root element is the one we need
	    	 VWTaskXMLHandler xmlHandler = VWTaskApplicationSettings.getInstance().getXMLHandler();
	    	 if (xmlHandler != null) {
	    		 org.w3c.dom.Node node = VWTaskXMLHandler.getNodeNamed(xmlHandler.getRootNode(), "Root");
	    		 if (node != null && node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
			    	 org.w3c.dom.Element ele = (org.w3c.dom.Element)node;
			    	 // getAttribute cannot tell a missing attribute from a present one, so
			    	 // presence is tested first. That way the TaskManager.Host fallback applies
			    	 // only when LocalHost is absent.
			    	 if (ele.getAttributeNode("LocalHost") != null) {
			    		explicitLocalHost = ele.getAttribute("LocalHost");
			    	 }
	    		 }
	    	 }
	      }
	      catch (Exception e) {
	    	 // A failure reading the XML settings is logged and falls through to the properties
	    	 // fallback.
	    	 m_logger.log(Level.SEVERE,m_rmiServiceName, METHOD, "", e);
	      }
	      // as a last resort, check the taskman.properties file for the TaskManager.Host field
	      if (explicitLocalHost == null) {
	    	  explicitLocalHost = m_tmProperties.getProperty("TaskManager.Host", null);
	      }
	      if (!VWTaskUtil.isLocalHost(getClientHost(), explicitLocalHost)) {
	    	  throw new java.rmi.AccessException("");
	      }
      }
      catch (Exception ex) {
         // AccessException is a RemoteException and is rethrown unchanged, so callers see the
         // refusal itself. Other failures, such as an unresolvable client host, are wrapped.
         if (ex instanceof java.rmi.RemoteException) {
            throw (java.rmi.RemoteException)ex;
         }
         throw new java.rmi.RemoteException(ex.getLocalizedMessage(), ex);
      }
   }
   
   /**
    * Checks whether a command is one of several specific
    * strings that we care about.  We only want to handle
    * commands that we know about and can trust.
    */
   private void checkCommand(String command) throws Exception 
   {
      final String METHOD = "checkCommand";

      // first we want to get rid of NoWinExec if its there
      m_logger.fine(m_rmiServiceName, METHOD, "Original command: " + command);
      String cmd = command.trim();
      // 13 is the length of "nowinexec.exe". Repeated prefixes are all stripped, so "nowinexec.exe
      // nowinexec.exe fn_util" leaves "fn_util".
      while (cmd.startsWith("nowinexec.exe")) {
        cmd = cmd.substring(13, cmd.length());
        cmd = cmd.trim();
      }
      // must look at only first token on line
      int index = cmd.indexOf(" ");
      if (index != -1) {
         cmd = cmd.substring(0, index);
      }
      m_logger.fine(m_rmiServiceName, METHOD, "Command: " + cmd);
      if (!VALID_COMMANDS.containsKey(cmd)) {
         // The message carries the full command as received, not the stripped token.
         throw new java.rmi.AccessException(command);
      }
   }
   
   /**
    * Member class to do decryption of commands.
    */
   protected class Util extends VWConvertTwo
   {
      
      /**
       * Returns the key used to decrypt commands.
       * @param id
       * @return the decryption key
       */
      protected String getKey(int id) {
         return "<decryption-key>";
      }
      
      /**
       * Returns the decrypted version of the input String.
       * @param command the encrypted command
       * @return the decrypted command, or null if it can not be decrypted
       * @throws Exception
       */
      protected String getCommand(String command) throws Exception {
         // Returns null when decryption yields no item.
         VWAuthItem authItem = super.getDString(command);
         if (authItem == null) return null;
         else return authItem.getName();
      }
      
   }
   
   // **********************************************************************************************
   // static and instance variables
   // **********************************************************************************************
   
   private File m_lock = null;
   private static String m_rmiServiceName;
   private static VWTaskProperties m_tmProperties;
   private static VWTaskServiceManager m_svcMgr = null;
   private static Logger m_logger = null;
   private static HashMap VALID_COMMANDS;

   /**
    * This block follows the static field initializers above, so the logger that
    * doStaticInitialization assigns is not reset to null afterwards. Moving this block above those
    * fields would undo that assignment.
    */
   static 
   {
      doStaticInitialization();
      VALID_COMMANDS = VWTaskUtil.createHashMap(new String [] {
         "initfnsw",
         "killfnsw",
         "fn_build",
         "fn_util",
         "nch_update",
         "vwdb2util",
         "nowinexec.exe",
         "vwldap",
         "vwcemp",
         "fn_pso_switch",
         "filenet.eventexporter.ca.compression.apps.rollup.RollupApplication",
         "filenet.pa.main.Main",
         "filenet.vw.integrator.base.VWComponentManager",
		 "filenet.rules.daemon.RulesServer"      
      });
   }

   
}
