/*
 * Brings parts of a process engine isolated region in line with a requested target: the exposed
 * optional system fields, security, work baskets and columns of a queue, the security and roles of
 * an application space, the region's web application settings and the workflow system's
 * administration and configuration groups. The class keeps no state besides its log name. Each
 * call fetches its own VWSystemConfiguration from the PESession, edits it and calls commit at most
 * once, after all edits, so a call that returns early with an error never reaches commit.
 * Security, role members and role work baskets follow one order: validate the request against the
 * session, merge it with the current state, compare, and only then write. Each change, skip or
 * problem becomes a message on the returned result.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.pe;

import com.ibm.dba.swat.cp4ba.deployment.util.content.CPEJavaBase;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.util.Util;

import filenet.vw.api.VWApplicationSpaceDefinition;
import filenet.vw.api.VWAttributeInfo;
import filenet.vw.api.VWExposedFieldDefinition;
import filenet.vw.api.VWParticipant;
import filenet.vw.api.VWQueueDefinition;
import filenet.vw.api.VWRoleDefinition;
import filenet.vw.api.VWSystemConfiguration;
import filenet.vw.api.VWWorkBasketColumnDefinition;
import filenet.vw.api.VWWorkBasketDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The process engine side of the FNCM sub-actions: each manage method fetches the system
 * configuration of the session's isolated region, compares the current state with the target,
 * changes the configuration only where they differ and commits it. A target that is already in
 * place gives a skipped result; any failure gives an error result instead of an exception.
 */
public class PEManagerUtil extends CPEJavaBase
  {
    /**
     * Fully qualified class name, used as the key for the FINE level check and as the source name
     * in every log call of this class.
     */
    public static final String CLASSNAME = PEManagerUtil.class.getName();

    /**
     * Returns the queue definitions of the session's isolated region
     *
     * @param debug
     * @param peSession
     * @return PEQueueDefinitions, with an error set when the configuration could not be read
     */
    public static PEQueueDefinitions getVWQueueDefinitions(final ILog debug,
                                                           final PESession peSession)
      {
        // Start time for the elapsed milliseconds logged on exit in the finally block.
        final long start = System.currentTimeMillis();
        // Read once, so the entering and exiting FINE logs are either both written or both left
        // out.
        final boolean isFineLoggable = debug.isFineLoggable(PEManagerUtil.CLASSNAME);
        if (isFineLoggable) debug.log(LogLevel.FINE, PEManagerUtil.CLASSNAME, "getVWQueueDefinitions", "> Entering");
        // Created before the try so the caller always gets a result object, filled with
        // definitions or with an error, never null.
        final PEQueueDefinitions result = new PEQueueDefinitions();
        try
          {
            // Fetches a fresh system configuration on every call, so the definitions reflect the
            // committed state at this moment.
            result.addVWQueueDefinition(peSession.fetchSystemConfiguration().getQueueDefinitions());
          }
        catch (final RuntimeException e)
          {
            // Only RuntimeException is caught here; the stack trace goes to the SEVERE log while
            // the result carries just the exception text.
            debug.log(LogLevel.SEVERE, PEManagerUtil.CLASSNAME, "getVWQueueDefinitions", "Unable to retrieve queue definitions " + e + "\n" + Util.getStacktrace(e));
            result.setError("Unable to retrieve queue definitions - " + e);
          }
        finally
          {
            // Runs on success and on failure alike, so the elapsed time is logged even when an
            // error was set.
            if (isFineLoggable) debug.log(LogLevel.FINE, PEManagerUtil.CLASSNAME, "getVWQueueDefinitions", System.currentTimeMillis() - start, "< Exiting");
          }
        return result;
      }

    /**
     * Exposes or removes the optional system fields of a queue. With onlySpecifiedOptionalSystemFields
     * set, exposed optional system fields that are not listed are removed as well.
     *
     * @param debug
     * @param peSession
     * @param queueDef
     *          the queue as read before; the change is made on a freshly fetched configuration
     * @param targetSystemFields
     * @return ManageSystemFieldsForQueueResult
     */
    public static ManageSystemFieldsForQueueResult manageQueueSystemFields(final ILog debug,
                                                                           final PESession peSession,
                                                                           final VWQueueDefinition queueDef,
                                                                           final SystemFields targetSystemFields)
      {
        final long start = System.currentTimeMillis();
        final boolean isFineLoggable = debug.isFineLoggable(PEManagerUtil.CLASSNAME);
        // queueDef is dereferenced before the try, so it must not be null; only its name is used,
        // and the work is done on the queue looked up by that name.
        if (isFineLoggable) debug.log(LogLevel.FINE, PEManagerUtil.CLASSNAME, "manageQueueSystemFields", "> Entering - queue '" + queueDef.getName() + "'");
        final ManageSystemFieldsForQueueResult result = new ManageSystemFieldsForQueueResult();
        try
          {
            // The queue is looked up again by name in a freshly fetched configuration, so edits go
            // to the current state rather than to the definition the caller read earlier.
            final VWSystemConfiguration config = peSession.fetchSystemConfiguration();
            final VWQueueDefinition queue = config.getQueueDefinition(queueDef.getName());
            if (queue == null)
              {
                result.setError("Queue '" + queueDef.getName() + "' does not exist");
                return result;
              }
            // Set by any expose or removal; it decides both the commit and whether the result is
            // reported as skipped.
            boolean modified = false;
            // Fields are handled in list order and the first error returns at once, before
            // commitOrSkip, so earlier exposes or removals of this call are not committed.
            for (final SystemFields.SystemField systemField : targetSystemFields.systemFields)
              {
                // A system field counts as exposed when the queue returns a field definition for
                // its name.
                final boolean isExposed = queue.getField(systemField.name) != null;
                // ADD on an already exposed field is not an error, only a message, so repeating
                // the same request does not change anything.
                if (systemField.action == ACTION.ADD)
                  {
                    if (isExposed)
                      {
                        result.addMsg("System field '" + systemField.name + "' is already exposed");
                      }
                    else if (!queue.isOptionalSystemField(systemField.name))
                      {
                        // Only optional system fields may be exposed; any other unexposed name
                        // stops the whole call with an error.
                        result.setError("'" + systemField.name + "' is not an optional system field of queue '" + queue.getName() + "'");
                        return result;
                      }
                    else
                      {
                        // Example: target ADD for an optional field that getField returns null
                        // for; it is exposed here, modified becomes true and the commit below
                        // runs.
                        queue.exposeSystemField(systemField.name);
                        result.addMsg("Exposed system field '" + systemField.name + "'");
                        modified = true;
                      }
                  }
                else if (systemField.action == ACTION.DELETE)
                  {
                    // DELETE of a field that is not exposed only adds a message, so a removal can
                    // be repeated without error.
                    if (!isExposed)
                      {
                        result.addMsg("System field '" + systemField.name + "' is not exposed");
                      }
                    else if (!queue.isOptionalSystemField(systemField.name))
                      {
                        // Exposed fields that are not optional system fields, such as data fields
                        // of the queue, are never removed here.
                        result.setError("'" + systemField.name + "' is not an optional system field of queue '" + queue.getName() + "'");
                        return result;
                      }
                    else
                      {
                        // Removal of an exposed optional system field goes through
                        // deleteFieldDefinition like any other field definition.
                        queue.deleteFieldDefinition(systemField.name);
                        result.addMsg("Removed system field '" + systemField.name + "'");
                        modified = true;
                      }
                  }
                else
                  {
                    // Any action other than ADD or DELETE ends the call with an error using the
                    // action's label.
                    result.setError("Action '" + systemField.action.label + "' is not supported for system field '" + systemField.name + "'");
                    return result;
                  }
              }
            // With this flag set, the request becomes the full list of optional system fields: any
            // exposed optional system field whose name is not in systemFieldsByName is removed.
            if (targetSystemFields.onlySpecifiedOptionalSystemFields)
              {
                for (final VWExposedFieldDefinition field : queue.getFields())
                  {
                    // A field listed with DELETE is already gone from getFields by now; a field
                    // listed with ADD is kept because its name is in systemFieldsByName, whatever
                    // its action.
                    if (queue.isOptionalSystemField(field.getName()) && !targetSystemFields.systemFieldsByName.containsKey(field.getName()))
                      {
                        queue.deleteFieldDefinition(field.getName());
                        result.addMsg("Removed system field '" + field.getName() + "' as it is not specified explicitly");
                        modified = true;
                      }
                  }
              }
            // The skip message is appended to the list that result.getMessages() returns.
            PEManagerUtil.commitOrSkip(config, modified, "Exposed system fields of queue '" + queue.getName() + "'", result.getMessages());
            result.hasBeenModified(modified);
            // A call that found every field already as requested is reported as skipped rather
            // than as an error.
            result.setSkipped(!modified);
          }
        catch (final RuntimeException e)
          {
            debug.log(LogLevel.SEVERE, PEManagerUtil.CLASSNAME, "manageQueueSystemFields", e + "\n" + Util.getStacktrace(e));
            result.setError(e.toString());
          }
        finally
          {
            if (isFineLoggable) debug.log(LogLevel.FINE, PEManagerUtil.CLASSNAME, "manageQueueSystemFields", System.currentTimeMillis() - start, "< Exiting");
          }
        return result;
      }

    /**
     * Sets the read and write security of a queue. Access rights must be given per entity with
     * read and write flags.
     *
     * @param debug
     * @param peSession
     * @param queueDef
     *          the current queue
     * @param accessRights
     * @return ManageSecurityResult
     */
    public static ManageSecurityResult manageQueueSecurity(final ILog debug,
                                                           final PESession peSession,
                                                           final VWQueueDefinition queueDef,
                                                           final AccessRights accessRights)
      {
        final long start = System.currentTimeMillis();
        final boolean isFineLoggable = debug.isFineLoggable(PEManagerUtil.CLASSNAME);
        if (isFineLoggable) debug.log(LogLevel.FINE, PEManagerUtil.CLASSNAME, "manageQueueSecurity", "> Entering - queue '" + queueDef.getName() + "'");
        final ManageSecurityResult result = new ManageSecurityResult();
        // Messages are gathered locally and copied into the result in the finally block, so early
        // returns and failures still carry the messages written by validation and merging.
        final List<String> messages = new ArrayList<String>();
        try
          {
            // Validation runs against the session before any configuration is fetched, so an
            // invalid request costs no fetch.
            final AccessRights.ValidatedEntities validated = accessRights.getValidatedEntities(debug, messages, peSession);
            if (!validated.isSucess())
              {
                result.setError(validated.getErrorMessage());
                return result;
              }
            // A request given as general entries has no read or write split, which a queue needs,
            // so it is refused.
            if (validated.isGeneral())
              {
                result.setError("Queue security needs read and write access per entity");
                return result;
              }
            // Merging and the identity check use queueDef as passed in, not the definition fetched
            // below.
            accessRights.mergeWithCurrent(debug, messages, queueDef, validated);
            // When the merged target equals the current security, the call ends as skipped without
            // fetching or committing anything.
            if (AccessRights.areCurrentAndTargetIdentical(debug, queueDef, validated))
              {
                messages.add("Security of queue '" + queueDef.getName() + "' is already as specified");
                result.setSkipped(true);
                return result;
              }
            // Only now is a fresh configuration fetched; the queue is looked up by name there, so
            // a queue removed since queueDef was read gives an error.
            final VWSystemConfiguration config = peSession.fetchSystemConfiguration();
            final VWQueueDefinition queue = config.getQueueDefinition(queueDef.getName());
            if (queue == null)
              {
                result.setError("Queue '" + queueDef.getName() + "' does not exist");
                return result;
              }
            // Read and write participants are both set from the validated target and then
            // committed together in one commit.
            queue.setReadSecurityPx(validated.getReadParticipants());
            queue.setWriteSecurityPx(validated.getWriteParticipants());
            // This path commits directly, without commitOrSkip, because the identity check above
            // already ruled out the unchanged case.
            config.commit();
            messages.add("Updated security of queue '" + queue.getName() + "' - read " + AccessRights.ValidatedEntities.getAsString(validated.getReadEntities())
                    + ", write " + AccessRights.ValidatedEntities.getAsString(validated.getWriteEntities()));
            result.hasBeenModified(true);
          }
        catch (final RuntimeException e)
          {
            debug.log(LogLevel.SEVERE, PEManagerUtil.CLASSNAME, "manageQueueSecurity", e + "\n" + Util.getStacktrace(e));
            result.setError(e.toString());
          }
        finally
          {
            // Copies every gathered message, including those from error and skipped paths, because
            // the finally block runs after each return inside the try.
            for (final String msg : messages)
              result.addMsg(msg);
            if (isFineLoggable) debug.log(LogLevel.FINE, PEManagerUtil.CLASSNAME, "manageQueueSecurity", System.currentTimeMillis() - start, "< Exiting");
          }
        return result;
      }

    /**
     * Adds, updates or deletes a work basket of a queue together with its columns. A deleted
     * work basket is also taken off every role that gives it.
     *
     * @param debug
     * @param peSession
     * @param queueDef
     *          the queue of the work basket
     * @param workBasket
     * @return ManageWorkBasketResult
     */
    public static ManageWorkBasketResult manageQueueWorkBasket(final ILog debug,
                                                               final PESession peSession,
                                                               final VWQueueDefinition queueDef,
                                                               final WorkBaskets.WorkBasket workBasket)
      {
        final long start = System.currentTimeMillis();
        final boolean isFineLoggable = debug.isFineLoggable(PEManagerUtil.CLASSNAME);
        if (isFineLoggable) debug.log(LogLevel.FINE, PEManagerUtil.CLASSNAME, "manageQueueWorkBasket", "> Entering - queue '" + queueDef.getName() + "', work basket '" + workBasket.name + "'");
        final ManageWorkBasketResult result = new ManageWorkBasketResult();
        try
          {
            // The queue is fetched by name from a new configuration; a missing queue ends the call
            // before the work basket is looked up.
            final VWSystemConfiguration config = peSession.fetchSystemConfiguration();
            final VWQueueDefinition queue = config.getQueueDefinition(queueDef.getName());
            if (queue == null)
              {
                result.setError("Queue '" + queueDef.getName() + "' does not exist");
                return result;
              }
            // Null when the queue has no work basket of that name; which branch runs below depends
            // on this and on the requested action.
            VWWorkBasketDefinition wbDef = queue.getWorkBasketDefinition(workBasket.name);
            boolean modified = false;
            // Deleting a work basket that does not exist only adds a message and leaves modified
            // false, so the call ends as skipped.
            if (workBasket.action == ACTION.DELETE)
              {
                if (wbDef == null)
                  {
                    result.addMsg("Work basket '" + workBasket.name + "' does not exist");
                  }
                else
                  {
                    // The basket is deleted from the queue first; the roles are then scanned with
                    // the same wbDef object, which is the one that was looked up before the
                    // delete.
                    queue.deleteWorkBasketDefinition(workBasket.name);
                    PEManagerUtil.removeWorkBasketFromRoles(config, wbDef, result.getMessages());
                    result.addMsg("Deleted work basket '" + workBasket.name + "'");
                    modified = true;
                  }
              }
            else if (workBasket.action == ACTION.ADD || workBasket.action == ACTION.UPDATE)
              {
                // ADD and UPDATE behave the same: a missing basket is created and an existing one
                // is updated, so UPDATE of a missing basket creates it.
                if (wbDef == null)
                  {
                    wbDef = queue.createWorkBasketDefinition(workBasket.name, workBasket.description);
                    result.addMsg("Created work basket '" + workBasket.name + "'");
                    modified = true;
                  }
                else if (workBasket.description != null && !workBasket.description.equals(wbDef.getDescription()))
                  {
                    // The description is changed only when a non-null value differs from the
                    // current one; a null description leaves the existing one as it is.
                    wbDef.setDescription(workBasket.description);
                    result.addMsg("Updated description of work basket '" + workBasket.name + "'");
                    modified = true;
                  }
                // Without a column list, only the basket itself and its description are managed
                // and its columns stay untouched.
                if (workBasket.wbColumns != null)
                  {
                    // Columns reuse the SystemFields structure: name, action, label and sortable
                    // flag for each entry.
                    for (final SystemFields.SystemField column : workBasket.wbColumns.systemFields)
                      {
                        // Null when the basket has no column for this field yet.
                        final VWWorkBasketColumnDefinition current = wbDef.getWorkBasketColumnDefinition(column.name);
                        // A DELETE for a column that does not exist neither errors nor adds a
                        // message.
                        if (column.action == ACTION.DELETE)
                          {
                            if (current != null)
                              {
                                wbDef.deleteWorkBasketColumnDefinition(column.name);
                                result.addMsg("Removed column '" + column.name + "'");
                                modified = true;
                              }
                          }
                        else if (queue.getField(column.name) == null)
                          {
                            // Every column other than a DELETE must refer to a field the queue
                            // exposes; the first one that does not stops the call before commit.
                            result.setError("Field '" + column.name + "' is not exposed by queue '" + queue.getName() + "'");
                            return result;
                          }
                        else if (current == null
                                || current.isSortable() != column.isSortable
                                || !(column.columnLabel != null ? column.columnLabel : column.name).equals(current.getPrompt() != null ? current.getPrompt() : column.name))
                          {
                            // Called for a new column and also for an existing one whose sort flag
                            // or label differs. A null label is treated as the column name on both
                            // sides, so label null with prompt null is equal, while label
                            // "Subject" against prompt "Title" differs and rewrites the column.
                            wbDef.createWorkBasketColumnDefinition(column.name, column.columnLabel, column.isSortable);
                            result.addMsg((current == null ? "Added" : "Updated") + " column '" + column.name + "'");
                            modified = true;
                          }
                      }
                    // With this flag set, columns of optional system fields that are not listed
                    // are removed; columns of other fields are left alone.
                    if (workBasket.wbColumns.onlySpecifiedOptionalSystemFields)
                      {
                        for (final VWWorkBasketColumnDefinition column : wbDef.getWorkBasketColumnDefinitions())
                          {
                            if (queue.isOptionalSystemField(column.getName()) && !workBasket.wbColumns.systemFieldsByName.containsKey(column.getName()))
                              {
                                wbDef.deleteWorkBasketColumnDefinition(column.getName());
                                result.addMsg("Removed column '" + column.getName() + "' as it is not specified explicitly");
                                modified = true;
                              }
                          }
                      }
                  }
              }
            else
              {
                // Any action other than DELETE, ADD or UPDATE is refused with an error naming the
                // action's label.
                result.setError("Action '" + workBasket.action.label + "' is not supported for work basket '" + workBasket.name + "' of a queue");
                return result;
              }
            // The skip message uses the basket name as given in the request.
            PEManagerUtil.commitOrSkip(config, modified, "Work basket '" + workBasket.name + "'", result.getMessages());
            result.hasBeenModified(modified);
            result.setSkipped(!modified);
          }
        catch (final RuntimeException e)
          {
            debug.log(LogLevel.SEVERE, PEManagerUtil.CLASSNAME, "manageQueueWorkBasket", e + "\n" + Util.getStacktrace(e));
            result.setError(e.toString());
          }
        finally
          {
            if (isFineLoggable) debug.log(LogLevel.FINE, PEManagerUtil.CLASSNAME, "manageQueueWorkBasket", System.currentTimeMillis() - start, "< Exiting");
          }
        return result;
      }

    /**
     * Sets who may use an application space. Access rights are given as general entries.
     *
     * @param debug
     * @param peSession
     * @param appSpaceName
     * @param accessRights
     * @return ManageSecurityResult
     */
    public static ManageSecurityResult manageAppSpaceSecurity(final ILog debug,
                                                              final PESession peSession,
                                                              final String appSpaceName,
                                                              final AccessRights accessRights)
      {
        final long start = System.currentTimeMillis();
        final boolean isFineLoggable = debug.isFineLoggable(PEManagerUtil.CLASSNAME);
        if (isFineLoggable) debug.log(LogLevel.FINE, PEManagerUtil.CLASSNAME, "manageAppSpaceSecurity", "> Entering - application space '" + appSpaceName + "'");
        final ManageSecurityResult result = new ManageSecurityResult();
        final List<String> messages = new ArrayList<String>();
        try
          {
            // The application space is looked up before validation, so a missing space is reported
            // even if the access rights are invalid.
            final VWSystemConfiguration config = peSession.fetchSystemConfiguration();
            final VWApplicationSpaceDefinition appSpace = config.getApplicationSpaceDefinition(appSpaceName);
            if (appSpace == null)
              {
                result.setError("Application space '" + appSpaceName + "' does not exist");
                return result;
              }
            // Application space security accepts only general entries; read or write entries are
            // turned into an error by getGeneralEntities.
            final AccessRights.ValidatedEntities validated = PEManagerUtil.getGeneralEntities(debug, messages, peSession, accessRights);
            if (!validated.isSucess())
              {
                result.setError(validated.getErrorMessage());
                return result;
              }
            // Merging and the identity check use appSpace from the configuration fetched above,
            // the same object that is written below.
            accessRights.mergeWithCurrent(debug, messages, appSpace, validated);
            if (AccessRights.areCurrentAndTargetIdentical(debug, appSpace, validated))
              {
                messages.add("Security of application space '" + appSpaceName + "' is already as specified");
                result.setSkipped(true);
                return result;
              }
            // Only the write security is set, and it is set from the general participants of the
            // validated target.
            appSpace.setWriteSecurityPx(validated.getGeneralParticipants());
            // Committed directly because the identity check has already excluded the unchanged
            // case.
            config.commit();
            messages.add("Updated security of application space '" + appSpaceName + "' - " + AccessRights.ValidatedEntities.getAsString(validated.getGeneralEntities()));
            result.hasBeenModified(true);
          }
        catch (final RuntimeException e)
          {
            debug.log(LogLevel.SEVERE, PEManagerUtil.CLASSNAME, "manageAppSpaceSecurity", e + "\n" + Util.getStacktrace(e));
            result.setError(e.toString());
          }
        finally
          {
            for (final String msg : messages)
              result.addMsg(msg);
            if (isFineLoggable) debug.log(LogLevel.FINE, PEManagerUtil.CLASSNAME, "manageAppSpaceSecurity", System.currentTimeMillis() - start, "< Exiting");
          }
        return result;
      }

    /**
     * Adds, updates (and renames) or deletes a role of an application space: its description,
     * home page, members and the work baskets of the given queue it gives.
     *
     * @param debug
     * @param peSession
     * @param queueDef
     *          the queue whose work baskets the role refers to
     * @param appSpaceName
     * @param role
     * @return ManageRoleForAppSpaceResult
     */
    public static ManageRoleForAppSpaceResult manageAppSpaceRole(final ILog debug,
                                                                 final PESession peSession,
                                                                 final VWQueueDefinition queueDef,
                                                                 final String appSpaceName,
                                                                 final Roles.Role role)
      {
        final long start = System.currentTimeMillis();
        final boolean isFineLoggable = debug.isFineLoggable(PEManagerUtil.CLASSNAME);
        if (isFineLoggable) debug.log(LogLevel.FINE, PEManagerUtil.CLASSNAME, "manageAppSpaceRole", "> Entering - application space '" + appSpaceName + "', role '" + role.name + "'");
        final ManageRoleForAppSpaceResult result = new ManageRoleForAppSpaceResult();
        final List<String> messages = new ArrayList<String>();
        try
          {
            final VWSystemConfiguration config = peSession.fetchSystemConfiguration();
            final VWApplicationSpaceDefinition appSpace = config.getApplicationSpaceDefinition(appSpaceName);
            if (appSpace == null)
              {
                result.setError("Application space '" + appSpaceName + "' does not exist");
                return result;
              }
            // The space's role definitions are wrapped in PERoleDefinitions so a role can be
            // looked up by name.
            final PERoleDefinitions roleDefs = new PERoleDefinitions();
            roleDefs.addRoleDefinition(appSpace.getRoleDefinitions());
            // Null when the space has no role of that name; the action decides whether that is an
            // error, a message or a reason to create it.
            VWRoleDefinition roleDef = roleDefs.getRoleDefinition(role.name);
            boolean modified = false;
            // Deleting a missing role only adds a message; the call then ends as skipped through
            // commitOrSkip.
            if (role.action == ACTION.DELETE)
              {
                if (roleDef == null)
                  {
                    messages.add("Role '" + role.name + "' does not exist");
                  }
                else
                  {
                    appSpace.deleteRoleDefinition(role.name);
                    messages.add("Deleted role '" + role.name + "'");
                    modified = true;
                  }
              }
            else if (role.action == ACTION.REFERENCE)
              {
                // REFERENCE only checks that the role exists and changes nothing, so an existing
                // role leads to a skipped result.
                if (roleDef == null)
                  {
                    result.setError("Role '" + role.name + "' does not exist");
                    return result;
                  }
                messages.add("Role '" + role.name + "' is referenced only");
              }
            else
              {
                // Every action other than DELETE and REFERENCE reaches this branch, which adds or
                // updates the role.
                if (roleDef == null)
                  {
                    // UPDATE needs an existing role, while ADD creates a missing one; an ADD of an
                    // existing role falls through to the updates below.
                    if (role.action == ACTION.UPDATE)
                      {
                        result.setError("Role '" + role.name + "' does not exist");
                        return result;
                      }
                    roleDef = appSpace.createRoleDefinition(role.name);
                    messages.add("Created role '" + role.name + "'");
                    modified = true;
                  }
                // Uses roleDef.getName() as the old name, so a role created just above can be
                // renamed in the same call. Example: ADD "Clerk" with newName "Agent" creates
                // Clerk, then renames it to Agent.
                if (role.newName != null && !role.newName.equals(roleDef.getName()))
                  {
                    appSpace.renameRoleDefinition(roleDef.getName(), role.newName);
                    messages.add("Renamed role '" + role.name + "' to '" + role.newName + "'");
                    modified = true;
                  }
                // Description and home page follow one rule: a null request value leaves the
                // current value as it is, and a non-null one is written only when it differs.
                if (role.description != null && !role.description.equals(roleDef.getDescription()))
                  {
                    roleDef.setDescription(role.description);
                    messages.add("Updated description of role '" + roleDef.getName() + "'");
                    modified = true;
                  }
                if (role.homePageURL != null && !role.homePageURL.equals(roleDef.getHomePageURL()))
                  {
                    roleDef.setHomePageURL(role.homePageURL);
                    messages.add("Updated home page of role '" + roleDef.getName() + "'");
                    modified = true;
                  }
                // queueDef is read only here, to look up the queue whose work baskets the role may
                // give.
                if (role.workBaskets != null)
                  {
                    // Looked up in the same configuration as the application space, so the role
                    // receives basket definitions from the configuration that gets committed.
                    final VWQueueDefinition queue = config.getQueueDefinition(queueDef.getName());
                    if (queue == null)
                      {
                        result.setError("Queue '" + queueDef.getName() + "' does not exist");
                        return result;
                      }
                    final PEWorkBasketDefinitions wbDefs = new PEWorkBasketDefinitions();
                    wbDefs.addVWworkBasketDefinition(queue.getWorkBasketDefinitions());
                    // Validation checks the requested baskets against the queue's current work
                    // basket definitions and may add messages.
                    final WorkBaskets.ValidatedWorkBaskets validatedWBs = role.workBaskets.getValidatedWorkBaskets(debug, messages, wbDefs);
                    if (!validatedWBs.isSucess())
                      {
                        result.setError(validatedWBs.getErrorMessage());
                        return result;
                      }
                    // baskets given with ADD are given to the role like referenced ones
                    final String[] addedNames = validatedWBs.getWorkBasketNames();
                    // Names and definitions are paired by index, so both arrays must be in the
                    // same order and of the same length.
                    final VWWorkBasketDefinition[] added = validatedWBs.getWorkBaskets();
                    for (int i = 0; i < addedNames.length; i++)
                      {
                        // Skips names already referenced, so a basket that is both added and
                        // referenced is not put on the role twice. Example: added {"Inbox",
                        // "Review"} with "Review" referenced gives referenced {"Review", "Inbox"}.
                        if (!validatedWBs.hasReferencedWorkBasket(addedNames[i]))
                          {
                            validatedWBs.addReferencedWorkBasket(addedNames[i]);
                            validatedWBs.addReferencedWorkBasket(added[i]);
                          }
                      }
                    // Merging with the role's current baskets runs after the added baskets have
                    // joined the referenced ones, so they are part of the merged target.
                    role.workBaskets.mergeWithCurrent(debug, messages, peSession, roleDef, validatedWBs);
                    // The role's basket list is replaced only when the merged target differs from
                    // the current one.
                    if (!WorkBaskets.areCurrentAndTargetIdentical(debug, messages, roleDef, validatedWBs))
                      {
                        roleDef.setWorkBasketDefinitions(validatedWBs.getReferencedWorkBaskets());
                        messages.add("Updated work baskets of role '" + roleDef.getName() + "' - " + WorkBaskets.ValidatedWorkBaskets.getAsString(validatedWBs.getReferencedWorkBasketNamess()));
                        modified = true;
                      }
                  }
                if (role.members != null)
                  {
                    // Role members, like application space security, must be given as general
                    // entries.
                    final AccessRights.ValidatedEntities validated = PEManagerUtil.getGeneralEntities(debug, messages, peSession, role.members);
                    if (!validated.isSucess())
                      {
                        result.setError(validated.getErrorMessage());
                        return result;
                      }
                    // Merge and comparison use the same roleDef that is written below, whether it
                    // was found, just created or renamed.
                    role.members.mergeWithCurrent(debug, messages, peSession, roleDef, validated);
                    if (!AccessRights.areCurrentAndTargetIdentical(debug, roleDef, validated))
                      {
                        roleDef.setRoleParticipantsPx(validated.getGeneralParticipants());
                        messages.add("Updated members of role '" + roleDef.getName() + "' - " + AccessRights.ValidatedEntities.getAsString(validated.getGeneralEntities()));
                        modified = true;
                      }
                  }
              }
            // The skip message uses the name from the request, not a new name.
            PEManagerUtil.commitOrSkip(config, modified, "Role '" + role.name + "'", messages);
            result.hasBeenModified(modified);
            result.setSkipped(!modified);
          }
        catch (final RuntimeException e)
          {
            debug.log(LogLevel.SEVERE, PEManagerUtil.CLASSNAME, "manageAppSpaceRole", e + "\n" + Util.getStacktrace(e));
            result.setError(e.toString());
          }
        finally
          {
            result.addMessages(messages);
            if (isFineLoggable) debug.log(LogLevel.FINE, PEManagerUtil.CLASSNAME, "manageAppSpaceRole", System.currentTimeMillis() - start, "< Exiting");
          }
        return result;
      }

    /**
     * Brings the web application settings of the isolated region to the target.
     *
     * @param debug
     * @param peSession
     * @param targetSettings
     * @return ManageIsolatedRegionSettingsResult
     */
    public static ManageIsolatedRegionSettingsResult manageIsolatedRegionSettings(final ILog debug,
                                                                                 final PESession peSession,
                                                                                 final IsolatedRegionSettings targetSettings)
      {
        final long start = System.currentTimeMillis();
        final boolean isFineLoggable = debug.isFineLoggable(PEManagerUtil.CLASSNAME);
        if (isFineLoggable) debug.log(LogLevel.FINE, PEManagerUtil.CLASSNAME, "manageIsolatedRegionSettings", "> Entering");
        final ManageIsolatedRegionSettingsResult result = new ManageIsolatedRegionSettingsResult();
        final List<String> messages = new ArrayList<String>();
        try
          {
            final VWSystemConfiguration config = peSession.fetchSystemConfiguration();
            // Builds the current settings from the same configuration that is changed and
            // committed below.
            final IsolatedRegionSettings currentSettings = new IsolatedRegionSettings(config);
            // The target is merged with the current settings before the comparison, so entries
            // left out of the target do not count as differences.
            targetSettings.mergeWithCurrent(debug, messages, currentSettings);
            // An identical region ends as skipped without touching the attribute info or
            // committing.
            if (IsolatedRegionSettings.areCurrentAndTargetIdentical(debug, targetSettings, currentSettings))
              {
                messages.add("Settings of isolated region '" + peSession.getIsolatedRegionName() + "' are already as specified");
                result.setSkipped(true);
                return result;
              }
            // Fetched once and shared by every applyAction call in the loop below.
            final VWAttributeInfo attInfo = config.getAttributeInfo();
            // Settings are applied in list order; each call may add its own messages.
            for (final IsolatedRegionSettings.WebAppSetting setting : targetSettings.webAppSettings)
              {
                // DELETE entries are applied without comparison. Others are compared with their
                // current counterpart: an id below 100 is looked up by web app type, any other id
                // in the custom settings by id, e.g. id 150 looks up
                // customWebAppSettingsById.get(150).
                if (setting.action != ACTION.DELETE)
                  {
                    // compare each entry, so that applyAction writes exactly the changed ones
                    setting.isEqual(setting.id < 100 ? currentSettings.webAppSettingsByWebAppType.get(setting.webAppType) : currentSettings.customWebAppSettingsById.get(setting.id));
                  }
                // Called for every setting, DELETE or not, with the attribute info of this
                // configuration.
                setting.applyAction(attInfo, messages);
              }
            // Once the identity check has passed, the commit is unconditional and the result is
            // always marked as modified.
            config.commit();
            result.hasBeenModified(true);
          }
        catch (final RuntimeException e)
          {
            debug.log(LogLevel.SEVERE, PEManagerUtil.CLASSNAME, "manageIsolatedRegionSettings", e + "\n" + Util.getStacktrace(e));
            result.setError(e.toString());
          }
        finally
          {
            for (final String msg : messages)
              result.addMsg(msg);
            if (isFineLoggable) debug.log(LogLevel.FINE, PEManagerUtil.CLASSNAME, "manageIsolatedRegionSettings", System.currentTimeMillis() - start, "< Exiting");
          }
        return result;
      }

    /**
     * Sets the administration and the configuration group of the workflow system. A null group
     * is left as it is; a given group must resolve to exactly one participant.
     *
     * @param debug
     * @param peSession
     * @param adminGroupName
     * @param configurationGroupName
     * @return ManageWorkflowSystemSecurityGroupsResult
     */
    public static ManageWorkflowSystemSecurityGroupsResult manageWorkflowSystemSecurityGroups(final ILog debug,
                                                                                             final PESession peSession,
                                                                                             final String adminGroupName,
                                                                                             final String configurationGroupName)
      {
        final long start = System.currentTimeMillis();
        final boolean isFineLoggable = debug.isFineLoggable(PEManagerUtil.CLASSNAME);
        if (isFineLoggable) debug.log(LogLevel.FINE, PEManagerUtil.CLASSNAME, "manageWorkflowSystemSecurityGroups", "> Entering - admin group '" + adminGroupName + "', configuration group '" + configurationGroupName + "'");
        final ManageWorkflowSystemSecurityGroupsResult result = new ManageWorkflowSystemSecurityGroupsResult();
        try
          {
            // One configuration is used for both groups, so both changes go into a single commit.
            final VWSystemConfiguration config = peSession.fetchSystemConfiguration();
            boolean modified = false;
            // Compared with equals, so a name differing from the current one in case alone counts
            // as a change; a name equal to the current one is not resolved at all.
            if (adminGroupName != null && !adminGroupName.equals(config.getAdministrationGroup()))
              {
                // The group is resolved before it is set, so an unknown name never reaches the
                // configuration.
                if (!PEManagerUtil.resolves(peSession, adminGroupName))
                  {
                    result.setError("Group '" + adminGroupName + "' could not be resolved");
                    return result;
                  }
                // Example: the admin group is set here, then the configuration group fails to
                // resolve; the call returns with an error before commitOrSkip, so the admin change
                // is not committed.
                config.setAdministrationGroup(adminGroupName);
                result.addMsg("Set administration group to '" + adminGroupName + "'");
                modified = true;
              }
            // Handled after the administration group, so a failure here comes after the admin
            // group has already been changed in the configuration.
            if (configurationGroupName != null && !configurationGroupName.equals(config.getConfigurationGroup()))
              {
                if (!PEManagerUtil.resolves(peSession, configurationGroupName))
                  {
                    result.setError("Group '" + configurationGroupName + "' could not be resolved");
                    return result;
                  }
                config.setConfigurationGroup(configurationGroupName);
                result.addMsg("Set configuration group to '" + configurationGroupName + "'");
                modified = true;
              }
            // With both names null or unchanged, nothing is committed and the result is skipped.
            PEManagerUtil.commitOrSkip(config, modified, "Workflow system security groups", result.getMessages());
            result.hasBeenModified(modified);
            result.setSkipped(!modified);
          }
        catch (final RuntimeException e)
          {
            debug.log(LogLevel.SEVERE, PEManagerUtil.CLASSNAME, "manageWorkflowSystemSecurityGroups", e + "\n" + Util.getStacktrace(e));
            result.setError(e.toString());
          }
        finally
          {
            if (isFineLoggable) debug.log(LogLevel.FINE, PEManagerUtil.CLASSNAME, "manageWorkflowSystemSecurityGroups", System.currentTimeMillis() - start, "< Exiting");
          }
        return result;
      }

    /**
     * Commits a changed configuration; an unchanged one only gets a message.
     */
    private static void commitOrSkip(final VWSystemConfiguration config,
                                     final boolean modified,
                                     final String what,
                                     final List<String> messages)
      {
        // Callers set modified only after an actual edit, so commit runs only for a configuration
        // that was changed in this call.
        if (modified)
          config.commit();
        else
          messages.add(what + " already as specified");
      }

    /**
     * Validates access rights that must be general entries (application spaces, roles). A request
     * without entries gives an empty general list.
     */
    private static AccessRights.ValidatedEntities getGeneralEntities(final ILog debug,
                                                                     final List<String> messages,
                                                                     final PESession peSession,
                                                                     final AccessRights accessRights)
      {
        // Validation failures and general results are returned unchanged; only other results are
        // looked at further below.
        final AccessRights.ValidatedEntities validated = accessRights.getValidatedEntities(debug, messages, peSession);
        if (!validated.isSucess() || validated.isGeneral())
          return validated;
        // Entries given with a read or write flag cannot be general, so such a request becomes an
        // error result.
        if (validated.hasRead() || validated.hasWrite())
          return new AccessRights.ValidatedEntities("Access rights must be given without read or write access here");
        // A result with neither general nor read or write entries becomes an empty general list
        // and empty participants, keeping the removed entities. Example: a request that only
        // removes one entity keeps that removal for the merge that follows.
        return new AccessRights.ValidatedEntities(new ArrayList<String>(), new ArrayList<VWParticipant>(), new ArrayList<String>(Arrays.asList(validated.getRemovedEntities())));
      }

    /**
     * Takes a deleted work basket off every role that gives it.
     */
    private static void removeWorkBasketFromRoles(final VWSystemConfiguration config,
                                                  final VWWorkBasketDefinition wbDef,
                                                  final List<String> messages)
      {
        // Every role of every application space in this configuration is checked, not just the
        // roles of one space.
        for (final VWApplicationSpaceDefinition appSpace : config.getApplicationSpaceDefinitions())
          {
            for (final VWRoleDefinition roleDef : appSpace.getRoleDefinitions())
              {
                // Collects the role's baskets that are kept; a role is changed only when something
                // was left out.
                final List<VWWorkBasketDefinition> kept = new ArrayList<VWWorkBasketDefinition>();
                for (final VWWorkBasketDefinition roleWB : roleDef.getWorkBasketDefinitions())
                  {
                    // Baskets are compared by reference to the wbDef object, not by their names.
                    if (roleWB != wbDef)
                      kept.add(roleWB);
                  }
                // A shorter kept list means the basket was on the role. Example: a role with three
                // baskets, one of them wbDef, keeps two and gets the new array.
                if (kept.size() != roleDef.getWorkBasketDefinitions().length)
                  {
                    // The role's basket list is replaced in the configuration the caller commits;
                    // this method itself does not commit.
                    roleDef.setWorkBasketDefinitions(kept.toArray(new VWWorkBasketDefinition[0]));
                    messages.add("Removed work basket '" + wbDef.getName() + "' from role '" + roleDef.getName() + "' of application space '" + appSpace.getName() + "'");
                  }
              }
          }
      }

    /**
     * True when the name resolves to exactly one participant.
     */
    private static boolean resolves(final PESession peSession,
                                    final String name)
      {
        // Asks the session for the participants matching the single given name.
        final VWParticipant[] participants = peSession.fetchParticipantsPx("", new String[] { name });
        // Only one non-null participant counts as resolved; a null array, no match or two or more
        // matches give false.
        return participants != null && participants.length == 1 && participants[0] != null;
      }
  }
