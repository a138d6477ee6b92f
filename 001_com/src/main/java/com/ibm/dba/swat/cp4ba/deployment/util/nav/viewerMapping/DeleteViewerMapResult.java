/*
 * Result of deleting a viewer map; the String constructor records the given error through
 * setError.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.viewerMapping;

import com.ibm.dba.swat.cp4ba.deployment.util.nav.AbstractResult;

public class DeleteViewerMapResult extends AbstractResult {

	
    public DeleteViewerMapResult() {
    	
    }
    
    public DeleteViewerMapResult(String errorMessage) {
    	setError(errorMessage);
    }

}
