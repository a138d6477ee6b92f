/*
 * Holds a connection, its domain and optionally an object store, recording at construction whether
 * a store was given and its name. The store can later be fetched again by that name to replace the
 * cached one.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import com.fentanix.api.core.Connection;
import com.fentanix.api.core.Domain;
import com.fentanix.api.core.Factory;
import com.fentanix.api.core.ObjectStore;

public class CPEConnection {

  private boolean isConnectedToObjectStore;
  private Connection conn;
  private Domain domain;
  private ObjectStore objStore;
  private String objectStoreName;

  public CPEConnection(Connection conn, Domain domain, ObjectStore objStore) {
    super();
    this.conn = conn;
    this.domain = domain;
    this.objStore = objStore;
    if (objStore != null) {
      this.isConnectedToObjectStore = true;
      this.objectStoreName = objStore.get_Name();
    } else {
      this.isConnectedToObjectStore = false;
      this.objectStoreName = null;
    }
  }

  public boolean isConnectedToObjectStore() {
    return isConnectedToObjectStore;
  }

  public Connection getConn() {
    return conn;
  }

  public Domain getDomain() {
    return domain;
  }

  public ObjectStore getObjStore() {
    return objStore;
  }

  /**
   * With refresh true, fetches the store by the name saved at construction and keeps it for later
   * calls; isConnectedToObjectStore is not updated by this.
   */
  public ObjectStore getObjStore(boolean refresh) {
    if (refresh) {
      this.objStore = Factory.ObjectStore.fetchInstance(domain, this.objectStoreName, null);
    }
    return objStore;
  }

  public String getObjectStoreName() {
    return objectStoreName;
  }

}
