/*
 * Searches the P8 repository through an ICN login for one user or group by name, for actions that
 * manage redaction settings. The caller supplies the logger, class name, indent and label, so the
 * failure messages appear under the caller's own name.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav;

import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNLogin;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNManagerP8Util;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.PRINCIPLETYPE;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.user.P8DirectoriesResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.user.P8UserGroupSearchResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.repository.Connection;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;

public abstract class AbstractP8BasedAction extends AbstractActionSubActionBase
{
    public AbstractP8BasedAction(final CommonData commonData, final boolean isAction)
    {
        super(commonData, isAction);
    }

    /**
     * Chooses the user search or the group search by entityType, then returns the one match, or
     * null. The search covers only the directory that directories.getFirstIfOnlyDirectory()
     * yields. A count of 0 and a count of 2 or more both return null, each with its own failure
     * message.
     */
    protected P8UserGroupSearchResult.P8UserGroup lookupUserOrGroup(ILog debug, final String CLASSNAME, boolean isFineLoggable, String indentStr, String label, ICNLogin desktop, Connection conConfig, P8DirectoriesResult directories,
            PRINCIPLETYPE entityType, String entityName)
    {
        P8UserGroupSearchResult searchResult = entityType == PRINCIPLETYPE.USER ? ICNManagerP8Util.searchP8ForUsers(desktop, conConfig, directories.getFirstIfOnlyDirectory(), entityName)
                : ICNManagerP8Util.searchP8ForGroups(desktop, conConfig, directories.getFirstIfOnlyDirectory(), entityName);
        // A failed search is only logged here; the result count checked below still decides what
        // is returned.
        if (!searchResult.isSucess())
        {
            printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to manage redaction " + label + " - Error: " + searchResult.getErrorMessage());
        }
        int searchResultCount;
        // The count is read once into searchResultCount so that the zero case and the many case
        // below test the same value.
        if ((searchResultCount = searchResult.getSearchResultCount()) != 1)
        {
            if ((searchResultCount) == 0)
            {
                printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to manage redaction " + label + " - No " + entityType.label + " with name '" + entityName + "' found");
            }
            else
            {
                printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
                        "Failure to manage redaction " + label + " - Multiple " + entityType.label + " with whose name contain '" + entityName + "' found");
            }
            return null;
        }
        return searchResult.getFirstUserOrGroup();
    }
}
