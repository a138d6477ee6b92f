/*
 * Turns requested work basket changes for a role into a checked result and compares that result
 * with the role's current work baskets. Callers queue WorkBasket entries with addWorkBasket.
 * getValidatedWorkBaskets then resolves each name through PEWorkBasketDefinitions and sorts the
 * definitions by action into a ValidatedWorkBaskets. mergeWithCurrent edits that same result in
 * place, prepending current baskets that the request neither references nor deletes, unless
 * applyOnlyProvidedWorkBaskets is set. areCurrentAndTargetIdentical reads the referenced lists of
 * that result against the role's present definitions.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.pe;

import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;

import filenet.vw.api.VWRoleDefinition;
import filenet.vw.api.VWWorkBasketDefinition;

import java.util.ArrayList;
import java.util.List;

public class WorkBaskets {
	
	/**
	 * the classname
	 */
	public static final String CLASSNAME = WorkBaskets.class.getName();
	
	
	/**
	 * Class for validated work baskets
	 */	
	public static class ValidatedWorkBaskets {
		/**
		 * Starts true and becomes false only through the error constructor or setError; isSucess
		 * reports it.
		 */
		private boolean success = true;
		private String errorMessage;
		/**
		 * Name lists and definition lists form parallel pairs: workBasketNames with workBaskets,
		 * and referencedWorkBasketNames with referencedWorkBaskets. Each name add must be matched
		 * by a definition add to keep positions aligned. Only the error constructor leaves the
		 * lists null, so the list methods are meant for successful results.
		 */
		private List<String> workBasketNames;
		private List<VWWorkBasketDefinition> workBaskets;
		private List<String> removedWorkBaskets;

		private List<String> referencedWorkBasketNames;
		private List<VWWorkBasketDefinition> referencedWorkBaskets;		
		
		public ValidatedWorkBaskets(final String errorMessage) {
			this.success = false;
			this.errorMessage = errorMessage;
		}
		
		/**
		 * Stores the given lists themselves rather than copies, so later add calls also change the
		 * caller's lists.
		 */
		public ValidatedWorkBaskets(final List<String> workBasketNames,
								    final List<VWWorkBasketDefinition> workBaskets,
								    final List<String> referencedWorkBasketNames,
							        final List<VWWorkBasketDefinition> referencedWorkBaskets,
							        final List<String> removedWorkBaskets) {
			this.workBasketNames = workBasketNames;
			this.workBaskets = workBaskets;
			this.referencedWorkBasketNames = referencedWorkBasketNames;
			this.referencedWorkBaskets = referencedWorkBaskets;
			this.removedWorkBaskets = removedWorkBaskets;
		}
		
		public boolean hasWorkBaskets() {
			return !this.workBasketNames.isEmpty();
		}
		
		public int getWorkBasketsCount() {
			return this.workBasketNames.size();
		}
		
		public boolean hasWorkBasket(final String name) {
			return this.workBasketNames.contains(name);
		}
		
		public boolean hasRemovedWorkBasket(final String name) {
			return this.removedWorkBaskets.contains(name);
		}
		
		public boolean hasReferencedWorkBasket(final String name) {
			return this.referencedWorkBasketNames.contains(name);
		}
		
		public boolean hasReferencedWorkBaskets() {
			return !this.referencedWorkBasketNames.isEmpty();
		}

		public int getReferencedWorkBasketsCount() {
			return this.referencedWorkBasketNames.size();
		}

		/**
		 * Inserts at the front rather than appending: adding A and then B to an empty list gives
		 * [B, A]. The overload that takes a definition must be called as well to keep the paired
		 * list in step.
		 */
		public void addWorkBasket(final String name) {
			this.workBasketNames.add(0, name);
		}

		public void addWorkBasket(final VWWorkBasketDefinition workBasket) {
			this.workBaskets.add(0, workBasket);
		}	

		/**
		 * mergeWithCurrent prepends each kept current basket's name and then its definition, so
		 * both referenced lists grow at index 0 together.
		 */
		public void addReferencedWorkBasket(final String name) {
			this.referencedWorkBasketNames.add(0, name);
		}

		public void addReferencedWorkBasket(final VWWorkBasketDefinition workBasket) {
			this.referencedWorkBaskets.add(0, workBasket);
		}	
		
		public String[] getWorkBasketNames() {
			return this.workBasketNames.toArray(new String[0]);
		}
		
		public VWWorkBasketDefinition[] getWorkBaskets() {
			return this.workBaskets.toArray(new VWWorkBasketDefinition[0]);
		}
		
		public String[] getReferencedWorkBasketNamess() {
			return this.referencedWorkBasketNames.toArray(new String[0]);
		}
		
		public VWWorkBasketDefinition[] getReferencedWorkBaskets() {
			return this.referencedWorkBaskets.toArray(new VWWorkBasketDefinition[0]);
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
		 * Joins the entries with ", " inside brackets, with no separator after the last one: {"a",
		 * "b"} gives "[a, b]" and an empty array gives "[]".
		 */
		public static String getAsString(final String[] arr) {
			final StringBuilder sb = new StringBuilder();
			sb.append("[");
			final int length = arr.length;
			for (int i=0; i<length; i++) {
				sb.append(arr[i]);
				if (i < length-1) {
					sb.append(", ");
				}
			}
			sb.append("]");
			return sb.toString();
		}
	}
	
	
	/**
	 * Class to provision a WorkBasket
	 */
	public static class WorkBasket {
		public String name;
		public String description;
		public SystemFields wbColumns;
		public ACTION action;

		public WorkBasket(final ACTION action, final String name, final String description) {
			this.name = name;
			this.description = description;
			this.action = action;
		}
		
		public WorkBasket(final ACTION action, final String name, final String description, final SystemFields wbColumns) {
			this.name = name;
			this.description = description;
			this.wbColumns = wbColumns;
			this.action = action;
		}
	}
	

	// workbaskets
	public List<WorkBasket> allWorkBaskets = new ArrayList<WorkBasket>();
	/**
	 * Splits allWorkBaskets by action. ADD entries go to allAddWorkBaskets, and every other
	 * action, REFERENCE included, goes to allDeleteWorkBaskets. allWorkBaskets keeps all entries
	 * in call order.
	 */
	public List<WorkBasket> allAddWorkBaskets = new ArrayList<WorkBasket>();
	public List<WorkBasket> allDeleteWorkBaskets = new ArrayList<WorkBasket>();
	
	// options
	public boolean applyOnlyProvidedWorkBaskets;
	
	/**
	 * When true, mergeWithCurrent keeps only the provided work baskets and ignores those already
	 * on the role.
	 */
	public WorkBaskets(boolean applyOnlyProvidedWorkBaskets) {
		super();
	
		this.applyOnlyProvidedWorkBaskets = applyOnlyProvidedWorkBaskets;
	}
	
	// add WorkBaskets
	public void addWorkBasket(WorkBasket workBasket) {
		this.allWorkBaskets.add(workBasket);
		
		if(workBasket.action == ACTION.ADD) {
			this.allAddWorkBaskets.add(workBasket);
		} else {
			this.allDeleteWorkBaskets.add(workBasket);
		}
	}
	
	/**
	 * Create a ValidatedWorkBaskets object, validating work baskets.
	 * 
	 * @param debug
	 * @param messages
	 * @param wbDefs
	 */
	public ValidatedWorkBaskets getValidatedWorkBaskets(final ILog debug, 
			                                            final List<String> messages, 
			                                            final PEWorkBasketDefinitions wbDefs) {

		final List<String> addWorkBasketNames = new ArrayList<String>();  // names of new work baskets
		final List<VWWorkBasketDefinition> addWorkBaskets = new ArrayList<VWWorkBasketDefinition>(); // new work baskets		
		final List<String> removedWorkBasketNames = new ArrayList<String>();
		final List<String> referencedWorkBasketNames = new ArrayList<String>();
		final List<VWWorkBasketDefinition> referencedWorkBaskets = new ArrayList<VWWorkBasketDefinition>();
		
		// Walks the entries in the order they were added. The first name with no definition ends
		// the walk and returns an error result, discarding everything sorted so far. DELETE
		// entries must also exist, because the lookup comes before the action check.
		for (final WorkBasket workBasket : this.allWorkBaskets) {
			final VWWorkBasketDefinition workBasketObject = wbDefs.getVWWorkBasketDefinition(workBasket.name);
			if (workBasketObject == null) {
				return new ValidatedWorkBaskets("Work basket '" + workBasket.name + "' does not exist");
			}
			
			// Example: A as ADD, B as REFERENCE and C as DELETE, all defined, give names [A],
			// referenced [B] and removed [C]. Removed baskets keep no definition.
			if(workBasket.action == ACTION.ADD) {
				addWorkBasketNames.add(workBasket.name);
				addWorkBaskets.add(workBasketObject);
			} else {
				if(workBasket.action == ACTION.REFERENCE) {
					referencedWorkBasketNames.add(workBasket.name);
					referencedWorkBaskets.add(workBasketObject);
				} else { // DELETE
					removedWorkBasketNames.add(workBasket.name);
				}
			}
		}
		return new ValidatedWorkBaskets(addWorkBasketNames, addWorkBaskets,
				                        referencedWorkBasketNames, referencedWorkBaskets,
				                        removedWorkBasketNames);
	}
	
	/**
	 * Merges the new entities with the current entities and write notes about the additional entities.
	 * 
	 * @param debug
	 * @param messages
	 * @param peSession
	 * @param roleDef
	 * @param validatedEntities
	 */
	public void mergeWithCurrent(final ILog debug, 
                                 final List<String> messages, 
                                 final PESession peSession,
                                 final VWRoleDefinition roleDef,
                                 final ValidatedWorkBaskets validatedEntities) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		
		// With the flag set, the validated result is left unchanged and only an INFO line goes to
		// messages.
		if(this.applyOnlyProvidedWorkBaskets) {
			if(isFineLoggable) {
				debug.log(LogLevel.FINE , CLASSNAME, "mergeWithCurrent", "Discarding all current work baskets, only applying provided work baskets");
			}
			messages.add("INFO - Discarding all current work baskets, only applying provided work baskets");
		} else {
			// merge current work baskets
			{
				final VWWorkBasketDefinition[] wbDefs = roleDef.getWorkBasketDefinitions();
				for (int i=0; i<wbDefs.length; i++) {
					// current work basket
					final String name = wbDefs[i].getName();
					// A current basket is carried over only if the request neither references nor
					// deletes it. Example: the role has X and Y, and the request references Y and
					// deletes X, so nothing is added. With no request entries, both are prepended
					// in turn and end as [Y, X].
					if (!validatedEntities.hasReferencedWorkBasket(name) &&
						!validatedEntities.hasRemovedWorkBasket(name)) {
						// append the current work basket to the list of referenced work baskets
						
						validatedEntities.addReferencedWorkBasket(name);
						validatedEntities.addReferencedWorkBasket(wbDefs[i]);
						
						if(isFineLoggable) {
							// The message uses the definition object's string form, not the name
							// read above.
							debug.log(LogLevel.FINE  , CLASSNAME, "mergeWithCurrent", "Added existing work basket '" + wbDefs[i] + "' as it is not specified explicitly");
						}
						messages.add("Added existing work basket '" + wbDefs[i] + "' as it is not specified explicitly");
					}
				}
			}
		}
	}	
	
	/**
	 * Check if the current role is identical with the provided role in the access role specification.
	 * 
	 * @param debug
	 * @param messages
	 * @param roleDef
	 * @param validatedEntities
	 */
	public static boolean areCurrentAndTargetIdentical(final ILog debug, 
			                                           final List<String> messages, 
			                                           final VWRoleDefinition roleDef,
			                                           final ValidatedWorkBaskets validatedEntities) {
		final VWWorkBasketDefinition[] wbDefs = roleDef.getWorkBasketDefinitions();
		
		// check if all current work baskets are referenced by the new role
		for (int i=0; i<wbDefs.length; i++) {
			if (!validatedEntities.hasReferencedWorkBasket(wbDefs[i].getName())) {
				// work basket not referenced by the new role
				return false;
			}
		}
		
		// With the loop, this makes the referenced names match the role's baskets in count too.
		// Current [X, Y] with referenced [Y, X] counts as identical. Referenced [X, Y, Z] passes
		// the loop but fails here, 3 against 2. Order is ignored, and ADD or DELETE entries play
		// no part.
		if (validatedEntities.getReferencedWorkBasketsCount() != wbDefs.length) {
			// current role does not have all work baskets required by new role
			return false;
		}
		return true;
	}
}
