/*
 * Result base that adds a public flag marking an item as a template.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.teamspace;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

public abstract class P8TeamspaceBase extends AbstractBaseResult {

	public boolean isTemplate;
}
