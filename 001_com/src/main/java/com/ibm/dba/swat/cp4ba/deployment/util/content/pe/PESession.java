/*
 * Pairs a connection point with an open workflow session and forwards calls to them.
 * Configuration, participant lookup and the connection point name go to the session, while the
 * isolated region and object store are read from the connection point.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.pe;

import com.fentanix.api.admin.IsolatedRegion;
import com.fentanix.api.admin.PEConnectionPoint;
import com.fentanix.api.core.ObjectStore;

import filenet.vw.api.VWParticipant;
import filenet.vw.api.VWSession;
import filenet.vw.api.VWSystemConfiguration;

public class PESession {

    private PEConnectionPoint connectionPoint;
    private VWSession vmSession;

    public PESession(PEConnectionPoint connectionPoint, VWSession vmSession) {
        this.connectionPoint = connectionPoint;
        this.vmSession = vmSession;
    }

    public VWSystemConfiguration fetchSystemConfiguration() {
        return this.vmSession.fetchSystemConfiguration();
    }

    public PEConnectionPoint getConnectionPoint() {
        return this.connectionPoint;
    }

    /**
     * Reads the name from the session rather than from the stored connection point.
     */
    public String getConnectionPointName() {
        return this.vmSession.getConnectionPointName();
    }

    public VWSession getVMSession() {
        return this.vmSession;
    }

    public IsolatedRegion getIsolatedRegion() {
        return this.connectionPoint.get_IsolatedRegion();
    }

    public String getIsolatedRegionName() {
        return this.connectionPoint.get_IsolatedRegion().get_DisplayName();
    }

    /**
     * Each call walks from the connection point through its isolated region to the store, so
     * nothing is cached.
     */
    public ObjectStore getObjectStore() {
        return this.connectionPoint.get_IsolatedRegion().get_ObjectStore();
    }

    /**
     * Returns the object store's display name, whereas PEConnectionPoints groups points by
     * get_Name; use getObjectStore().get_Name() when looking up that grouping.
     */
    public String getObjectStoreName() {
        return this.connectionPoint.get_IsolatedRegion().get_ObjectStore().get_DisplayName();
    }

    public VWParticipant[] fetchParticipantsPx(String secDomainName, String[] theNameList) {
        return this.vmSession.fetchParticipantsPx(secDomainName, theNameList);
    }

}
