/*
 * Stand-in for the content library client API (com.fentanix.wcm): a stored search, a document of
 * a StoredSearch class of the in-memory repository in stubs/ whose content is the search.
 */
package com.fentanix.wcm.api;

public class StoredSearch extends Document {

    StoredSearch(Session session, com.fentanix.api.core.Document doc) {
        super(session, doc);
    }
}
