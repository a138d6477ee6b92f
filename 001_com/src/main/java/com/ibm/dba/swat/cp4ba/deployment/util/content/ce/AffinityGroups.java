/*
 * Collects text search affinity groups both in insertion order and by display name, along with a
 * success flag and error message for the lookup that filled it. Callers add groups, then look one
 * up by name or take the only one when exactly one was added.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import com.fentanix.api.admin.CmTextSearchAffinityGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AffinityGroups {

    private boolean success = true;
    private String errorMessage;

    private List<CmTextSearchAffinityGroup> affinityGroups = new ArrayList<>();
    private Map<String, CmTextSearchAffinityGroup> affinityGroupsByDisplayName = new HashMap<>();

    public void setError(String errorMessage) {
        this.success = false;
        this.errorMessage = errorMessage;
    }

    /**
     * A later group with the same display name replaces the earlier one in the map, but both stay
     * in the list, so the single-group checks count the list.
     */
    public void addAffinityGroup(CmTextSearchAffinityGroup affinityGroup) {
        affinityGroups.add(affinityGroup);
        affinityGroupsByDisplayName.put(affinityGroup.get_DisplayName(), affinityGroup);
    }

    public boolean hasAffinityGroup(String affinityGroupName) {
        return this.affinityGroupsByDisplayName.containsKey(affinityGroupName);
    }

    public boolean hasSingleAffinityGroup() {
        if (this.affinityGroups.size() == 1) {
            return true;
        } else {
            return false;
        }
    }

    public CmTextSearchAffinityGroup getAffinityGroup(String displayName) {
        return this.affinityGroupsByDisplayName.get(displayName);
    }

    /**
     * Returns null both when no group was added and when more than one was.
     */
    public CmTextSearchAffinityGroup getSingleAffinityGroup() {
        if (this.hasSingleAffinityGroup()) {
            return this.affinityGroups.get(0);
        } else {
            return null;
        }
    }

    public boolean isSucess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

}
