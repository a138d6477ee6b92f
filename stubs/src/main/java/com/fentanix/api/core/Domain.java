/*
 * Stand-in for the content repository client API (com.fentanix.api): the domain of the in-memory
 * repository in stubs/, with its object stores, isolated regions and PE connection points.
 */
package com.fentanix.api.core;

import com.fentanix.api.admin.IsolatedRegion;
import com.fentanix.api.admin.PEConnectionPoint;

import java.util.ArrayList;
import java.util.List;

public class Domain implements java.io.Serializable {

    private final String name;
    final List<ObjectStore> objectStores = new ArrayList<>();
    final List<IsolatedRegion> isolatedRegions = new ArrayList<>();
    final List<PEConnectionPoint> connectionPoints = new ArrayList<>();

    Domain(String name) {
        this.name = name;
    }

    public String get_Name() {
        return name;
    }

    public List<ObjectStore> get_ObjectStores() {
        InMemoryRepository.get(null).currentUser();
        return new ArrayList<>(objectStores);
    }

    public List<IsolatedRegion> get_IsolatedRegions() {
        InMemoryRepository.get(null).currentUser();
        return new ArrayList<>(isolatedRegions);
    }

    public List<PEConnectionPoint> get_PEConnectionPoints() {
        InMemoryRepository.get(null).currentUser();
        return new ArrayList<>(connectionPoints);
    }

    @Override
    public String toString() {
        return "Domain '" + name + "'";
    }
}
