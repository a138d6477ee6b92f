/*
 * An AbstractBaseResult that also carries a list of Asset entries, filled through setAssetList.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bas;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import java.util.List;

public class CommonAssetsResult extends AbstractBaseResult {
	
	public List<Asset> assets;

	

	/**
	 * Stores the list reference as given, with no copy.
	 */
	public void setAssetList(List<Asset> assets) {

		this.assets = assets;

	}


}
