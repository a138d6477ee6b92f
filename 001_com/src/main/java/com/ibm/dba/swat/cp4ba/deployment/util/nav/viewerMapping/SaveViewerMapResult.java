/*
 * Result of saving a viewer map; the String constructor marks it failed via setError.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.viewerMapping;

import com.ibm.dba.swat.cp4ba.deployment.util.nav.AbstractResult;

public class SaveViewerMapResult extends AbstractResult {

	
    public SaveViewerMapResult() {
    	
    }
    
    public SaveViewerMapResult(String errorMessage) {
    	setError(errorMessage);
    }

}
