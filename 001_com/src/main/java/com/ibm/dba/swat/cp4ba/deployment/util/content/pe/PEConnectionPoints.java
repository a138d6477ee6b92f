/*
 * Indexes connection points three ways: in add order, by their own name, and grouped under the
 * name of the object store their isolated region belongs to. Callers add points or record a
 * failure with setError, then look up a point by name or find the points for a given object store.
 * The success flag stays true until setError is called, and adding points does not change it.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.pe;

import com.fentanix.api.admin.IsolatedRegion;
import com.fentanix.api.admin.PEConnectionPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PEConnectionPoints {
    private boolean success = true;
    private String errorMessage;
    private List<PEConnectionPoint> connectionPoints = new ArrayList<>();
    /**
     * Keyed by the object store's get_Name value, not its display name; each list grows in add
     * order.
     */
    private Map<String, List<PEConnectionPoint>> connectionPointsByObjectStore = new HashMap<>();
    private Map<String, PEConnectionPoint> connectionPointsByName = new HashMap<>();

    public PEConnectionPoints() {
    }

    public void setError(String errorMessage) {
        this.success = false;
        this.errorMessage = errorMessage;
    }

    /**
     * The list and name map are updated before the object store name is read through region and
     * store, so if that lookup throws, the point stays in both but belongs to no group. A repeated
     * name keeps both points in the list and in their group, while the name map returns the later
     * one.
     */
    public void addPEConnectionPoint(PEConnectionPoint connectionPoint) {
        this.connectionPoints.add(connectionPoint);
        this.connectionPointsByName.put(connectionPoint.get_Name(), connectionPoint);
        String osName = connectionPoint.get_IsolatedRegion().get_ObjectStore().get_Name();
        List<PEConnectionPoint>conPoints = this.connectionPointsByObjectStore.get(osName);
        // The first point for a store creates and registers its list; later points append to that
        // same list object, which is why the list fetched from the map is changed in place.
        if (conPoints==null) {
            conPoints = new ArrayList<>();
            this.connectionPointsByObjectStore.put(osName, conPoints);
        }
        conPoints.add(connectionPoint);
    }
    public boolean hasPEConnectionPoint(String name) {
        return this.connectionPointsByName.containsKey(name);
    }
    public PEConnectionPoint getPEConnectionPoint(String name) {
        return this.connectionPointsByName.get(name);
    }
    /**
     * Returns the live list held in the map, or null rather than an empty list when no point was
     * added under that store name.
     */
    public List<PEConnectionPoint> getConnectionPointsForObjectStore(String objectStoreName) {
        return this.connectionPointsByObjectStore.get(objectStoreName);
    }
    /**
     * Returns a point only when exactly one exists for the store: with two points under "OS1" this
     * returns null, the same result as for an unknown store.
     */
    public PEConnectionPoint getSingleConnectionPointForObjectStore(String objectStoreName) {
        List<PEConnectionPoint> conPoints = this.connectionPointsByObjectStore.get(objectStoreName);
        return conPoints!=null && conPoints.size()==1 ? conPoints.get(0) : null;
    }

    public boolean isSucess() {
        return this.success;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (PEConnectionPoint connectionPoint : this.connectionPoints) {
            IsolatedRegion region=connectionPoint.get_IsolatedRegion();
            sb.append("Name='"+connectionPoint.get_Name() +"', "
                + "Name='"+connectionPoint.get_Name() +"', "
                + "Descriptive text='"+connectionPoint.get_DescriptiveText()+"', "
                + "Id='"+connectionPoint.get_Id()+"', "
                + "Creator='"+connectionPoint.get_Creator()+"', "
                + "Created='"+connectionPoint.get_DateCreated()+"', "
                + "Last modifier='"+connectionPoint.get_LastModifier()+"', "
                + "Last modified='"+connectionPoint.get_DateLastModified()+"', "
                + "Region DisplayName='"+region.get_DisplayName()+"', "
                + "Region Id='"+region.get_Id()+"', "
                + "Region Number='"+region.get_IsolatedRegionNumber()+"', "
                + "Region Object Store='"+region.get_ObjectStore().get_DisplayName()+"'\n");
        }
        return sb.toString();
    }
}
