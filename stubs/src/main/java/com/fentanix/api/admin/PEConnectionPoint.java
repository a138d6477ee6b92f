/*
 * Stand-in for the content repository client API (com.fentanix.api): a connection point of the
 * process server in the domain of the in-memory repository in stubs/, leading to an isolated region.
 */
package com.fentanix.api.admin;

import com.fentanix.api.core.RepositoryObject;

public class PEConnectionPoint extends RepositoryObject {

    private final String name;
    private final String descriptiveText;
    private final IsolatedRegion isolatedRegion;

    public PEConnectionPoint(String name, String descriptiveText, IsolatedRegion isolatedRegion) {
        super(null, "PEConnectionPoint");
        this.name = name;
        this.descriptiveText = descriptiveText;
        this.isolatedRegion = isolatedRegion;
    }

    public String get_Name() {
        return name;
    }

    public String get_DescriptiveText() {
        return descriptiveText;
    }

    public IsolatedRegion get_IsolatedRegion() {
        return isolatedRegion;
    }
}
