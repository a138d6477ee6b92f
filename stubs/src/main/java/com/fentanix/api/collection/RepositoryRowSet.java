/*
 * Stand-in for the content repository client API (com.fentanix.api): the rows a query of the
 * in-memory repository in stubs/ returns.
 */
package com.fentanix.api.collection;

import com.fentanix.api.query.RepositoryRow;

import java.util.Iterator;
import java.util.List;

public class RepositoryRowSet implements Iterable<RepositoryRow> {

    private final List<RepositoryRow> rows;

    public RepositoryRowSet(List<RepositoryRow> rows) {
        this.rows = rows;
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    @Override
    public Iterator<RepositoryRow> iterator() {
        return rows.iterator();
    }
}
