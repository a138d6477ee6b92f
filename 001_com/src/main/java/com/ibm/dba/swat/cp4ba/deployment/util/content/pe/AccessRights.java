/*
 * Collects requested access-right entries, resolves each name to a process-engine participant and
 * builds either general (one list) or separate read and write target lists. It can then merge the
 * rights already set on a queue, application space or role into those lists, and compare the
 * current rights with the target. Callers add entries first, validate through
 * getValidatedEntities, optionally call the matching mergeWithCurrent overload, then test with
 * areCurrentAndTargetIdentical. The applyOnlyProvidedEntities flag decides whether existing rights
 * survive the merge.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.pe;

import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.util.Util;

import filenet.vw.api.VWApplicationSpaceDefinition;
import filenet.vw.api.VWParticipant;
import filenet.vw.api.VWQueueDefinition;
import filenet.vw.api.VWRoleDefinition;

import java.util.ArrayList;
import java.util.List;

public class AccessRights{

	public final static String CLASSNAME = AccessRights.class.getName();
	
	/**
	 * Result of validation: either an error (success false, message set, every list null) or a set
	 * of parallel name and participant lists. Callers must check isSucess before using the lists.
	 */
	protected static class ValidatedEntities{
		private boolean success = true;
		private String errorMessage;
		
		/**
		 * True selects the general lists. The read and write lists are then null, so hasRead and
		 * hasWrite give false, and addRead, addWrite or the read and write getters throw
		 * NullPointerException.
		 */
		private boolean isGeneral = false;
		
		// names of the entities with general access
		private List<String> generalAccessEntities;
		// participant objects matching the general access names
		private List<VWParticipant> generalAccessParticipants;
		
		// names of the entities with read access
		private List<String> readAccessEntities;
		// participant objects matching the read access names
		private List<VWParticipant> readAccessParticipants;
		
		// names of the entities with write access
		private List<String> writeAccessEntities;
		// participant objects matching the write access names
		private List<VWParticipant> writeAccessParticipants;
		
		// names of the entities whose access is removed
		private List<String> removedAccessEntities;
		
		/**
		 * Individual mode: separate read and write lists. The general lists stay null.
		 */
		public ValidatedEntities(List<String> readAccessEntities, List<VWParticipant> readAccessParticipants, 
				List<String> writeAccessEntities, List<VWParticipant> writeAccessParticipants,
				List<String> removedAccessEntities) {
			super();
			isGeneral = false;
			this.readAccessEntities = readAccessEntities;
			this.readAccessParticipants = readAccessParticipants;
			this.writeAccessEntities = writeAccessEntities;
			this.writeAccessParticipants = writeAccessParticipants;
			this.removedAccessEntities = removedAccessEntities;
		}
		
		/**
		 * General mode: one list of entities with access, plus the names to remove.
		 */
		public ValidatedEntities(List<String> generalAccessEntities, List<VWParticipant> generalAccessParticipants,
				List<String> removedAccessEntities) {
			super();
			isGeneral = true;
			this.generalAccessEntities = generalAccessEntities;
			this.generalAccessParticipants = generalAccessParticipants;
			this.removedAccessEntities = removedAccessEntities;
		}
		
		/**
		 * Error result; all entity lists stay null.
		 */
		public ValidatedEntities(final String errorMessage){
			super();
			this.success = false;
			this.errorMessage = errorMessage;
		}
		
		public boolean isGeneral() {
			return isGeneral;
		}
		
		public boolean isIndividualAccessRights() {
			return !isGeneral;
		}
		
		public boolean hasGeneral() {
			if(generalAccessEntities!=null && !generalAccessEntities.isEmpty()) {
				return true;
			}
			return false;
		}
		
		public int getGeneralCount() {
			return generalAccessEntities!=null ? generalAccessEntities.size() : 0;
		}	
		
		public boolean hasGeneral(final String name) {
			if(generalAccessEntities!=null && generalAccessEntities.contains(name)) {
				return true;
			}
			return false;
		}
		
		/**
		 * Inserts at index 0, and addGeneral(VWParticipant) does the same, so calling both for one
		 * entity keeps the name list and the participant list aligned by index.
		 */
		public void addGeneral(final String name) {
			generalAccessEntities.add(0, name);
		}
		
		public void addGeneral(VWParticipant participant) {
			generalAccessParticipants.add(0, participant);
		}
		
		/**
		 * Copies the list into a new array. A caller that changes the array does not change this
		 * object.
		 */
		public String[] getGeneralEntities() {
			return generalAccessEntities.toArray(new String[0]);
		}
		
		public VWParticipant[] getGeneralParticipants() {
			return generalAccessParticipants.toArray(new VWParticipant[0]);
		}

		public boolean hasRead() {
			if(readAccessEntities!=null && !readAccessEntities.isEmpty()) {
				return true;
			}
			return false;
		}

		public boolean hasWrite() {
			if(writeAccessEntities!=null && !writeAccessEntities.isEmpty()) {
				return true;
			}
			return false;
		}

		public boolean hasRemoved() {
			if(removedAccessEntities!=null && !removedAccessEntities.isEmpty()) {
				return true;
			}
			return false;
		}

		public boolean hasRead(final String name) {
			if(readAccessEntities!=null && readAccessEntities.contains(name)) {
				return true;
			}
			return false;
		}

		public boolean hasWrite(final String name) {
			if(writeAccessEntities!=null && writeAccessEntities.contains(name)) {
				return true;
			}
			return false;
		}	

		public boolean hasRemoved(final String name) {
			if(removedAccessEntities!=null && removedAccessEntities.contains(name)) {
				return true;
			}
			return false;
		}	

		public int getReadCount() {
			return readAccessEntities!=null ? readAccessEntities.size() : 0;
		}

		public int getWriteCount() {
			return writeAccessEntities!=null ? writeAccessEntities.size() : 0;
		}
		
		public void addRead(final String name) {
			readAccessEntities.add(0, name);
		}
		
		public void addRead(VWParticipant participant) {
			readAccessParticipants.add(0, participant);
		}
		
		public void addWrite(final String name) {
			writeAccessEntities.add(0, name);
		}
		
		public void addWrite(VWParticipant participants) {
			writeAccessParticipants.add(0, participants);
		}
		
		public String[] getReadEntities() {
			return readAccessEntities.toArray(new String[0]);
		}
		
		public VWParticipant[] getReadParticipants() {
			return readAccessParticipants.toArray(new VWParticipant[0]);
		}
		
		public String[] getWriteEntities() {
			return writeAccessEntities.toArray(new String[0]);
		}
		
		public VWParticipant[] getWriteParticipants() {
			return writeAccessParticipants.toArray(new VWParticipant[0]);
		}
		
		public String[] getRemovedEntities() {
			return removedAccessEntities.toArray(new String[0]);
		}
		
		public void setError(final String errorMessage) {
			this.success = false;
			this.errorMessage = errorMessage;
		}
		
		public boolean isSucess() {
			return this.success;
		}
		
		public String getErrorMessage() {
			return this.errorMessage;
		}
		
		/**
		 * Joins the values as "[a, b]". An empty array gives "[]", and a null array throws
		 * NullPointerException.
		 */
		public static String getAsString(final String[] arr) {
			final StringBuilder sb = new StringBuilder();
			sb.append("[");
			final int length = arr.length;
			for(int i = 0; i < length; i++) {
				sb.append(arr[i]);
				if(i < length-1) {
					sb.append(", ");
				}
			}
			sb.append("]");
			return sb.toString();
		}
	}// end of class ValidatedEntities
	
	/**
	 * One requested change for a single entity. The two-argument constructor makes a general
	 * entry, which has no separate read or write flag.
	 */
	public static class EntityAccessRight{
		public final boolean isGeneral;
		
		public ACTION action;
		public String entityName;
		
		public boolean readAccess;
		public boolean writeAccess;
		
		public EntityAccessRight(ACTION action, String entityName) {
			super();
			this.isGeneral = true;
			this.action = action;
			this.entityName = entityName;
		}

		public EntityAccessRight(ACTION action, String entityName, boolean readAccess, boolean writeAccess) {
			super();
			this.isGeneral = false;
			this.action = action;
			this.entityName = entityName;
			// Write access implies read access: (read false, write true) is stored as read true,
			// write true.
			this.readAccess = writeAccess?true:readAccess;
			this.writeAccess = writeAccess;
		}
	}
	
	/**
	 * When true, every mergeWithCurrent overload returns without adding existing rights, so only
	 * the entries given here are applied.
	 */
	public boolean applyOnlyProvidedEntities;
	/**
	 * allEntities holds every entry in insertion order. The read and write lists hold only
	 * individual entries with that flag set, and getValidatedEntities reads only allEntities.
	 */
	public List<EntityAccessRight> allEntities=new ArrayList<>();
	public List<EntityAccessRight> allReadEntities=new ArrayList<>();
	public List<EntityAccessRight> allWriteEntities=new ArrayList<>();
	
	public AccessRights(boolean applyOnlyProvidedEntities) {
		super();
		this.applyOnlyProvidedEntities = applyOnlyProvidedEntities;
	}

	/**
	 * General entries go only into allEntities, because they carry no read or write flags.
	 */
	public void addEntity(EntityAccessRight entity) {
		this.allEntities.add(entity);
		if(!entity.isGeneral) {
			if(entity.readAccess) {
				this.allReadEntities.add(entity);
			}
			if(entity.writeAccess) {
				this.allWriteEntities.add(entity);
			}
		}
	}
	
	/**
	 * Resolves every entry through the session and sorts it into lists by its action. ADD (and
	 * UPDATE for individual entries) grants rights, while DELETE marks the name as removed.
	 * REFERENCE, and UPDATE on a general entry, fall through both branches and add nothing, though
	 * the name is still resolved.
	 */
	public ValidatedEntities getValidatedEntities(ILog debug,List<String> messages,PESession peSession) {
		List<String> generalAccessNames=new ArrayList<>();
		List<VWParticipant> generalAccessParticipants=new ArrayList<>();
		List<String> readAccessNames=new ArrayList<>();
		List<VWParticipant> readAccessParticipants=new ArrayList<>();
		List<String> writeAccessNames=new ArrayList<>();
		List<VWParticipant> writeAccessParticipants=new ArrayList<>();
		List<String> removedAccessNames=new ArrayList<>();
		
		// Becomes true as soon as any resolved entry is general. It then decides the kind of
		// result for the whole set, so any read or write lists already built are dropped.
		boolean isGeneral = false;
		
		for(EntityAccessRight entity : allEntities) {
			try {
				// The name is passed as a one-element array, so one lookup is made per entry.
				VWParticipant[] users = peSession.fetchParticipantsPx("", new String[] {entity.entityName});
				// Zero or several matches, or a null entry (a name that is no user or group), count
				// as unresolved, because a name must map to exactly one participant.
				if(users.length==1 && users[0]!=null) {
					if(entity.isGeneral) {
						isGeneral = true;
						if(entity.action == ACTION.ADD) {
							generalAccessNames.add(entity.entityName);
							generalAccessParticipants.add(users[0]);
						}else if(entity.action == ACTION.DELETE) {
							removedAccessNames.add(entity.entityName);
						}
					}else {
						if(entity.action == ACTION.ADD || entity.action == ACTION.UPDATE) {
							if(entity.readAccess) {
								readAccessNames.add(entity.entityName);
								readAccessParticipants.add(users[0]);
							}
							if(entity.writeAccess) {
								writeAccessNames.add(entity.entityName);
								writeAccessParticipants.add(users[0]);
							}
							// An individual ADD or UPDATE with neither flag set means the entity
							// loses its access, so it is recorded as removed.
							if(!entity.readAccess && !entity.writeAccess) {
								removedAccessNames.add(entity.entityName);
							}
						}else if(entity.action == ACTION.DELETE) {
							removedAccessNames.add(entity.entityName);
						}
					}
				}else {
					String errorMessage = "Entity '"+entity.entityName+"' could not be resolved";
					// The first unresolved entry ends validation. Entries already collected are
					// dropped and only the error is returned.
					return new ValidatedEntities(errorMessage);
				}
			}catch(Exception e) {
				debug.log(LogLevel.SEVERE, CLASSNAME, "getValidatedEntities", "Skipping entity '"+entity.entityName+"' - Entity could not be resolved "+e +"\n"+Util.getStacktrace(e));
				String errorMessage = "Entity '"+entity.entityName+"' could not be resolved - "+e;
				return new ValidatedEntities(errorMessage);
			}
		}
		
		// Example: entries [general ADD "g1", individual ADD "u1" read] set isGeneral through
		// "g1", so the result holds only "g1" and "u1" is lost.
		if(isGeneral) {
			return new ValidatedEntities(generalAccessNames, generalAccessParticipants, removedAccessNames);
		}else {
			return new ValidatedEntities(readAccessNames,readAccessParticipants,writeAccessNames,writeAccessParticipants,removedAccessNames);
		}
	}
	
	/**
	 * Keeps the queue's current participants that the target does not mention. Each kept
	 * participant is added to the front of both the name and participant lists.
	 */
	public void mergeWithCurrent(ILog debug, List<String> messages, final VWQueueDefinition queueDef, ValidatedEntities validatedTargetConfig) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		if(applyOnlyProvidedEntities) {
			if(isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "mergeWithCurrent", "Discarding all current security settings, only applying provided entities");
			}
			messages.add("INFO - Discarding all current security settings, only applying provided entities");
			return;
		}
		List<String> readdedEntities = new ArrayList<>();
		// keep current entries that are not specified explicitly, with their current read or write access
		VWParticipant[] readSecurity = queueDef.getReadSecurityPx();
		int readLength = readSecurity != null ? readSecurity.length : 0;
		for(int i = 0; i < readLength; i++) {
			final String participantName = readSecurity[i].getParticipantName();
			if(!validatedTargetConfig.hasRead(participantName)
					&& !validatedTargetConfig.hasWrite(participantName)
					&& !validatedTargetConfig.hasRemoved(participantName)) {
				readdedEntities.add(participantName);
				validatedTargetConfig.addRead(participantName);
				validatedTargetConfig.addRead(readSecurity[i]);
				if(isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "mergeWithCurrent", "Added existing entity '"+readSecurity[i]+"' with read access as it is not specified explicitly");
				}
				messages.add("Added existing entity '"+readSecurity[i]+"' with read access as it is not specified explicitly");
			}
		}
		// The read loop has already put re-added names into the read list, so hasRead is now true
		// for them and the first test alone would drop their write access. Example: current read
		// [A, B], write [B], target mentions only A. B is re-added to read, the first test fails
		// for B, readdedEntities still contains B, and B keeps write access. A participant that
		// holds only write access and is not mentioned is kept with write access but not read
		// access.
		VWParticipant[] writeSecurity = queueDef.getWriteSecurityPx();
		int writeLength = writeSecurity != null ? writeSecurity.length : 0;
		for(int i = 0; i < writeLength; i++) {
			final String participantName = writeSecurity[i].getParticipantName();
			if((!validatedTargetConfig.hasRead(participantName)
					&& !validatedTargetConfig.hasWrite(participantName)
					&& !validatedTargetConfig.hasRemoved(participantName))
					// entities kept with their current read access also keep their current write access
					|| readdedEntities.contains(participantName)) {
				validatedTargetConfig.addWrite(participantName);
				validatedTargetConfig.addWrite(writeSecurity[i]);
				if(isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "mergeWithCurrent", "Added existing entity '"+writeSecurity[i]+"' with write access as it is not specified explicitly");
				}
				messages.add("Added existing entity '"+writeSecurity[i]+"' with write access as it is not specified explicitly");
			}
		}
	}
	
	/**
	 * Application spaces have a single list, so their current write-security participants are kept
	 * as general entries unless they are named or removed in the target.
	 */
	public void mergeWithCurrent(ILog debug, List<String> messages, final VWApplicationSpaceDefinition appSpaceDef, ValidatedEntities validatedTargetConfig) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		if(applyOnlyProvidedEntities) {
			if(isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "mergeWithCurrent", "Discarding all current security settings, only applying provided entities");
			}
			messages.add("INFO - Discarding all current security settings, only applying provided entities");
			return;
		}
		VWParticipant[] writeSecurity = appSpaceDef.getWriteSecurityPx();
		int writeLength = writeSecurity != null ? writeSecurity.length : 0;
		for(int i = 0; i < writeLength; i++) {
			final String participantName = writeSecurity[i].getParticipantName();
			if(!validatedTargetConfig.hasGeneral(participantName)
					&& !validatedTargetConfig.hasRemoved(participantName)) {
				validatedTargetConfig.addGeneral(participantName);
				validatedTargetConfig.addGeneral(writeSecurity[i]);
				if(isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "mergeWithCurrent", "Added existing entity '"+writeSecurity[i]+"' with access as it is not specified explicitly");
				}
				messages.add("Added existing entity '"+writeSecurity[i]+"' with access as it is not specified explicitly");
			}
		}
	}
	
	/**
	 * Role members are held as names, so each kept name is resolved again through the session.
	 */
	public void mergeWithCurrent(ILog debug, List<String> messages, final PESession peSession, VWRoleDefinition roleDef, ValidatedEntities validatedTargetConfig) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		if(applyOnlyProvidedEntities) {
			if(isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "mergeWithCurrent", "Discarding all current security settings, only applying provided entities");
			}
			messages.add("INFO - Discarding all current security settings, only applying provided entities");
			return;
		}
		String[] roleParticipants = roleDef.getRoleParticipantNames();
		int length = roleParticipants != null ? roleParticipants.length : 0;
		for(int i = 0; i < length; i++) {
			final String participantName = roleParticipants[i];
			if(!validatedTargetConfig.hasGeneral(participantName)
					&& !validatedTargetConfig.hasRemoved(participantName)) {
				VWParticipant[] users = peSession.fetchParticipantsPx("", new String[] {participantName});
				// Zero matches, several matches or a null entry drop that member with a warning,
				// and the loop goes on to the next member instead of failing.
				if(users.length!=1 || users[0]==null) {
					messages.add("WARNING - Existing entity '"+participantName+"' could not be resolved and is not kept");
					continue;
				}
				validatedTargetConfig.addGeneral(participantName);
				validatedTargetConfig.addGeneral(users[0]);
				if(isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "mergeWithCurrent", "Added existing entity '"+participantName+"' with access as it is not specified explicitly");
				}
				messages.add("Added existing entity '"+participantName+"' with access as it is not specified explicitly");
			}
		}
	}
	
	/**
	 * Reports whether the queue's current read and write name lists match the target.
	 */
	public static boolean areCurrentAndTargetIdentical(ILog debug,VWQueueDefinition queueDef,ValidatedEntities validatedTargetConfig) {
		String[] readSecurity = queueDef.getReadSecurity();
		int readLength = readSecurity != null ? readSecurity.length : 0;
		for(int i = 0; i < readLength; i++) {
			if(!validatedTargetConfig.hasRead(readSecurity[i])) {
				return false;
			}
		}
		String[] writeSecurity = queueDef.getWriteSecurity();
		int writeLength = writeSecurity != null ? writeSecurity.length : 0;
		for(int i = 0; i < writeLength; i++) {
			if(!validatedTargetConfig.hasWrite(writeSecurity[i])) {
				return false;
			}
		}
		// The membership loops only show that every current name is in the target. Equal counts
		// rule out extra target names. Example: current read [A], target read [A, B] gives 1 != 2,
		// so false.
		if(validatedTargetConfig.getReadCount()!=readLength) {
			return false;
		}
		if(validatedTargetConfig.getWriteCount()!=writeLength) {
			return false;
		}
		return true;
	}
	
	public static boolean areCurrentAndTargetIdentical(ILog debug,VWApplicationSpaceDefinition appSpaceDef,ValidatedEntities validatedTargetConfig) {
		return areCurrentAndTargetIdentical(appSpaceDef.getWriteSecurity(), validatedTargetConfig);
	}
	
	public static boolean areCurrentAndTargetIdentical(ILog debug,VWRoleDefinition roleDef,ValidatedEntities validatedTargetConfig) {
		return areCurrentAndTargetIdentical(roleDef.getRoleParticipantNames(), validatedTargetConfig);
	}
	
	/**
	 * Shared test for application spaces and roles: every current name must be a general target
	 * entry, and the counts must match. A null current array counts as empty, so it matches only a
	 * target with no general entries.
	 */
	private static boolean areCurrentAndTargetIdentical(String[] currentEntities,ValidatedEntities validatedTargetConfig) {
		int length = currentEntities != null ? currentEntities.length : 0;
		for(int i = 0; i < length; i++) {
			if(!validatedTargetConfig.hasGeneral(currentEntities[i])) {
				return false;
			}
		}
		if(validatedTargetConfig.getGeneralCount()!=length) {
			return false;
		}
		return true;
	}
}
// end of class
