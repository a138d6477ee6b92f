/*
 * Gives Process Engine sub-actions a shared way to log into a Content Engine object store, choose
 * a PE connection point and open a PE session. connectToCEAndPE returns these in a ConnectionInfo,
 * which holds either both handles or a failure status. With that session, getQueueDefinition looks
 * up a single queue by name. Afterwards the ConnectionInfo goes to release, which closes whichever
 * handles it holds. Connection and lookup failures are logged and returned as FAILURE or
 * FAILUREANDSKIPREMAINING instead of being thrown.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.pe;

import com.fentanix.api.admin.PEConnectionPoint;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.CEManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.CPEConnection;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.PEConnectionPoints;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.PEManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.PEQueueDefinitions;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.PESession;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import filenet.vw.api.VWQueueDefinition;

import java.util.List;

public abstract class AbstractPESubAction extends AbstractActionSubActionBase {
  protected static final String OBJECTSTORENAME = "objectStoreName";
  protected static final String CONNECTIONPOINT = "connectionPoint";
  
  /**
   * Holds either a failure status, with both handles null, or the opened handles, with result left
   * null, so a null result signals success.
   */
  protected static class ConnectionInfo {
    public AutomationActionStatus result;
    public CPEConnection cpeConnection = null;
    public PESession peSession = null;
    
    public ConnectionInfo(AutomationActionStatus result) {
      this.result = result;
    }
    
    public ConnectionInfo(CPEConnection cpeConnection, PESession peSession) {
      this.cpeConnection = cpeConnection;
      this.peSession = peSession;
    }
  }
  
  /**
   * Follows the same pattern as ConnectionInfo: either a failure status or the found queue
   * definition, with result null on success.
   */
  protected static class QueueInfo {
    public AutomationActionStatus result;
    public VWQueueDefinition queueDef = null;

    public QueueInfo(AutomationActionStatus result) {
      this.result = result;
    }
    
    public QueueInfo(VWQueueDefinition queueDef) {
      this.queueDef = queueDef;
    }
  }

  public AbstractPESubAction(CommonData commonData, boolean isAction) {
    super(commonData, isAction);
  }
  
  /**
   * The caller passes CLASSNAME so that log lines carry the subclass's name; every message is
   * tagged with the method name "run".
   */
  public ConnectionInfo connectToCEAndPE(ILog debug, boolean isFineLoggable, final String CLASSNAME, final String indentStr, RetrievalConfig rConfig, String cpeUrlPrefix, final boolean isSkipSubactionsOnFailure, String objectStoreName, String connectionPoint) {
    CPEConnection cpeConnection = null;
    PESession peSession = null;
    
    try {
      cpeConnection = CEManagerUtil.connectToCPEObjectStore(debug, rConfig, cpeUrlPrefix, objectStoreName);
    }
    catch (RuntimeException e) {
      printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Logging into object store '"+objectStoreName+"' failed - "+e);
      return isSkipSubactionsOnFailure ? new ConnectionInfo(AutomationActionStatus.FAILUREANDSKIPREMAINING) : new ConnectionInfo(AutomationActionStatus.FAILURE);
    }
    
    // A connection can succeed even though the named object store is missing; that case is treated
    // as a failure.
    if (!cpeConnection.isConnectedToObjectStore()) {
      printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure retrieving connection - Object store '"+objectStoreName+"' does not exist");
      return isSkipSubactionsOnFailure ? new ConnectionInfo(AutomationActionStatus.FAILUREANDSKIPREMAINING) : new ConnectionInfo(AutomationActionStatus.FAILURE);
    }
    
    final PEConnectionPoints conPoints = CEManagerUtil.getPEConnectionPoints(debug, cpeConnection);
    PEConnectionPoint conPoint = null;
    // An explicitly named connection point takes precedence; without one, the object store's
    // single connection point is requested. A null from either lookup ends in the failure below.
    if (connectionPoint!=null) {
      conPoint = conPoints.getPEConnectionPoint(connectionPoint);
      if (conPoint!=null && isFineLoggable)
        debug.log(LogLevel.FINE, CLASSNAME, "run", "Selected connection point '"+conPoint.get_Name()+"' for object store '"+objectStoreName+"' based on provided name");
    }
    else {
      conPoint = conPoints.getSingleConnectionPointForObjectStore(objectStoreName);
      if (conPoint!=null && isFineLoggable)
        debug.log(LogLevel.FINE, CLASSNAME, "run", "Selected single connection point '"+conPoint.get_Name()+"' for object store '"+objectStoreName+"'");
    }
    
    if (conPoint==null) {
      // The name is quoted only when one was given, so without one the message reads "Unable to
      // find connection point  for object store ...".
      printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Unable to find connection point "+((connectionPoint!=null)?("'"+connectionPoint+"'"):"")+" for object store '"+objectStoreName+"'");
      return isSkipSubactionsOnFailure ? new ConnectionInfo(AutomationActionStatus.FAILUREANDSKIPREMAINING) : new ConnectionInfo(AutomationActionStatus.FAILURE);
    }
    
    try {
     // The session uses the same rConfig and URL prefix as the Content Engine login.
     peSession = PEManagerUtil.getPESession(debug, rConfig, cpeUrlPrefix, conPoint);
    }
    catch (RuntimeException e) {
      printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Connecting to Process Engine '"+conPoint.get_Name()+"' failed - "+e);
      return isSkipSubactionsOnFailure ? new ConnectionInfo(AutomationActionStatus.FAILUREANDSKIPREMAINING) : new ConnectionInfo(AutomationActionStatus.FAILURE);
    }
    
    return new ConnectionInfo(cpeConnection, peSession);
  }
  
  /**
   * Fetches all queue definitions for the session and then picks one by name. This method takes
   * the skip decision from the inherited isSkipSubactionsOnFailure field, not from a parameter.
   */
  protected QueueInfo getQueueDefinition(ILog debug, boolean isFineLoggable, final String CLASSNAME, final String indentStr, PESession peSession, String queueName) {
    final PEQueueDefinitions queueDefinitions = PEManagerUtil.getVWQueueDefinitions(debug, peSession);
    if (!queueDefinitions.isSucess()) {
      printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", queueDefinitions.getErrorMessage());
      return isSkipSubactionsOnFailure ? new QueueInfo(AutomationActionStatus.FAILUREANDSKIPREMAINING) : new QueueInfo(AutomationActionStatus.FAILURE);
    }
    
    // A null here means no queue with that name exists in the session's isolated region.
    final VWQueueDefinition queueDef = queueDefinitions.getVWQueueDefinition(queueName);
    if (queueDef==null) {
      printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Queue '"+queueName+"' could not be found for isolated region '"+peSession.getIsolatedRegionName()+"' in object store '"+peSession.getObjectStoreName()+"'");
      return isSkipSubactionsOnFailure ? new QueueInfo(AutomationActionStatus.FAILUREANDSKIPREMAINING) : new QueueInfo(AutomationActionStatus.FAILURE);
    }
    
    return new QueueInfo(queueDef);
  }
  
  /**
   * Accepts null or a failure-only ConnectionInfo and closes only the handles that were set, the
   * CE connection before the PE session.
   */
  protected void release(ILog debug, ConnectionInfo conInfo) {
    if (conInfo==null)
      return;
    
    if (conInfo.cpeConnection!=null)
      CEManagerUtil.closeCPEConnection(debug, conInfo.cpeConnection);
    
    if (conInfo.peSession!=null)
      PEManagerUtil.closePESession(debug, conInfo.peSession);
  }
  
  /**
   * Writes each message on its own line through SysOut.printlnDetailed, prefixed with the indent.
   */
  protected void printMessages(final String indentStr,final List<String> msgs) {
    for (String msg: msgs) {
      SysOut.printlnDetailed(indentStr+msg);
    }
  }
}
