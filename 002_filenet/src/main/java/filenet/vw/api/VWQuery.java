package filenet.vw.api;

import filenet.vw.server.VWQueryResults;
import filenet.vw.server.VWQueueRecord;
import filenet.vw.server.VWWorkRecord;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * VWQuery is the base class for query related VW classes.
 * 
 */
abstract class VWQuery implements Serializable
{
	private static final long	serialVersionUID	= 7511L;
	
	// {Begin API-EXPORT}

	protected int fetchType = -1;
	/**
	 * Reference to the collection object associated with this query.
	 */
	protected VWPersistentCollection querySource;
	/**
	 * Internal buffer size used when fetching.
	 */
	protected int bufferSize = 50;

	// send query information about the packet we will be returning.
	protected String indexName;
	protected Object[] minValues;
	protected Object[] maxValues;
	protected int queryFlags;
	protected String filterSQL;
	protected int queryType;
	protected Object[] substitutionVars;

	// save work record information about the last record
	// we got back in the server fetch, good for 1 call only
	protected VWWorkRecord lastRecord;
	protected double rpUniqueId;
	protected boolean queryIsOver = false;

	protected int queryFetchType = -1;
	protected boolean auditOn = false;

	protected Object[] fetchedObjects = null;
	protected int returnCount = 0;
	protected int fetchCount = 0;

	protected boolean userBoundQueueQuery = false;

	protected String sortColumn = null;
	protected String[] wbFilterNames = null;
	protected int workBasketId = -1;
	
	public static final int QUERY_NO_OPTIONS = 0;
    public static final int QUERY_READ_LOCKED = 1;
    public static final int QUERY_READ_BOUND = 2;
    public static final int QUERY_READ_UNWRITABLE = 4;
    public static final int QUERY_LOCK_OBJECTS = 16;
    public static final int QUERY_MIN_VALUES_INCLUSIVE = 32;
    public static final int QUERY_MAX_VALUES_INCLUSIVE = 64;
    public static final int QUERY_GET_SYSTEM_FIELDS = 256;
    public static final int QUERY_GET_TRANSLATED_SYSTEM_FIELDS = 512;
    public static final int QUERY_GET_NO_SYSTEM_FIELDS = 1024;
    public static final int QUERY_GET_NO_TRANSLATED_SYSTEM_FIELDS = 2048;
    /**
     * QUERY_RESOLVE_NAMES and QUERY_TRANSLATE_QUERY_FILTER share the value 8192, so setting either
     * one sets the other.
     */
    public static final int QUERY_RESOLVE_NAMES = 8192;
    public static final int QUERY_TRANSLATE_QUERY_FILTER = 8192;

	// {End API-EXPORT}

	/**
	 * _get_FILE_DATE returns the date this file was last checked into the
	 * repository.
	 */
	public static String _get_FILE_DATE()
	{
		return "$Date: 2009-09-29 22:19:27 GMT $";
	}

	/**
	 * _get_FILE_AUTHOR returns the user who last checked this file into the
	 * repository.
	 */
	public static String _get_FILE_AUTHOR()
	{
		return "$Author: Jane Roe;000000000;jroe@mail.example (jroe) $";
	}

	/**
	 * _get_FILE_REVISION returns the current revision of this file.
	 */
	public static String _get_FILE_REVISION()
	{
		return "$Revision: /main/PUI_451_Int/PUI_452_Int/1 $";
	}

	protected VWQuery(VWPersistentCollection querySource, String indexName, Object[] minValues, Object[] maxValues, int queryFlags, 
			String filterSQL, Object[] substitutionVars, int queryType) throws VWException
	{
		this.querySource = querySource;
		this.indexName = indexName;
		this.minValues = minValues;
		this.maxValues = maxValues;
		this.queryFlags = queryFlags;
		this.filterSQL = filterSQL;
		this.queryType = queryType;
		this.substitutionVars = substitutionVars;
		// Every ':' in the filter counts as one placeholder, including colons inside quoted text.
		// The number counted must equal the length of substitutionVars, otherwise
		// VWQueryBadSubVars is thrown. For example, "a = :A and b = :B" needs exactly 2 values. A
		// null array skips this check.
		if (this.filterSQL != null && this.filterSQL.length() > 0 && this.substitutionVars != null)
		{
			int index = 0;
			int indexCount = 0;
			int index1 = -99;
			int index2 = -99;
			
			for (index = this.filterSQL.indexOf((int) ':');
				index != -1 && index < (this.filterSQL.length() + 1); index = filterSQL.indexOf((int) ':', index + 1))
			{	
				// With the translate flag set, a colon is not counted if its position equals the
				// position found for "{{:1" or "{{:2". Each of those is searched for only once,
				// starting 3 characters before the first colon.
				if ((queryFlags & VWQuery.QUERY_TRANSLATE_QUERY_FILTER) == VWQuery.QUERY_TRANSLATE_QUERY_FILTER)
				{
					if (index1 == -99 && index1 != -1)
					{
						index1 = this.filterSQL.indexOf("{{:1", index - 3);
					}
					
					if (index2 == -99 && index2 != -1)
					{
						index2 = this.filterSQL.indexOf("{{:2", index - 3);
					}
					
					if (index1 != index && index2 != index)
					{
						indexCount++;
					}
				}
				else
				{
					++indexCount;
				}
			}
			
			if (indexCount != this.substitutionVars.length)
			{
				throw new VWException("vw.api.VWQueryBadSubVars",
						"Number of elements in the substitution variables array does not match the number " +
						"of substitution variables ('':'') in the filter string.");
			}
		}
		
		// For database type 7, convert a where clause statement "f_wobnum=131..." to ":M" and pass in 
		// the work object number as a substitution var.
		VWSession s = querySource.getSession();
		// The rewrite runs after the count check, so the check sees the caller's values. The
		// rewrite may then add VWWorkObjectNumber values and change the array length.
		if (s != null && (s.getDatabaseType() == 7))
		{

			Object[] modFilter = convertFilterLiteralWobNumsToSubVars(filterSQL, substitutionVars);
			this.filterSQL = (String)modFilter[0];
			this.substitutionVars = (Object[])modFilter[1];
		}
	}

	protected int mapQueryFlags(int queryFlags) {
        int flags;
        // Unless the caller opts out, both kinds of system fields are requested. 0 maps to 768
        // (256|512). 1024 maps to 1536, because translated fields are still requested. 2048 maps
        // to 2304, because plain fields are still requested. 3072, both opt-outs, is left
        // unchanged.
        if (((queryFlags & VWQuery.QUERY_GET_NO_TRANSLATED_SYSTEM_FIELDS) == VWQuery.QUERY_GET_NO_TRANSLATED_SYSTEM_FIELDS)
                && ((queryFlags & VWQuery.QUERY_GET_NO_SYSTEM_FIELDS) == VWQuery.QUERY_GET_NO_SYSTEM_FIELDS))
            flags = queryFlags;
        else if ((queryFlags & VWQuery.QUERY_GET_NO_SYSTEM_FIELDS) == VWQuery.QUERY_GET_NO_SYSTEM_FIELDS)
            flags = queryFlags | VWQuery.QUERY_GET_TRANSLATED_SYSTEM_FIELDS;
        else if ((queryFlags & VWQuery.QUERY_GET_NO_TRANSLATED_SYSTEM_FIELDS) == VWQuery.QUERY_GET_NO_TRANSLATED_SYSTEM_FIELDS)
            flags = queryFlags | VWQuery.QUERY_GET_SYSTEM_FIELDS;
        else
            flags = queryFlags | VWQuery.QUERY_GET_SYSTEM_FIELDS | VWQuery.QUERY_GET_TRANSLATED_SYSTEM_FIELDS;
        return flags;
    }
	
	protected VWQuery(VWPersistentCollection querySource, String indexName, Object[] minValues, Object[] maxValues,
			int queryFlags, String filterSQL, Object[] substitutionVars, int queryType, int bufferSize, int fetchType)
	throws VWException
	{
		this.querySource = querySource;
		this.indexName = indexName;
		this.minValues = minValues;
		this.maxValues = maxValues;
		// This constructor normalises the flags through mapQueryFlags. The counting below reads
		// the caller's unmapped parameter.
		this.queryFlags = mapQueryFlags(queryFlags);
		this.filterSQL = filterSQL;
		this.queryType = queryType;
		this.fetchType = fetchType;
		this.queryFetchType = fetchType;
		this.bufferSize = bufferSize;
		this.substitutionVars = substitutionVars;
		if (this.filterSQL != null && this.filterSQL.length() > 0 && this.substitutionVars != null)
		{
			int index = 0;
			int indexCount = 0;
			int index1 = -99;
			int index2 = -99;
			
			for (index = this.filterSQL.indexOf((int) ':');
				index != -1 && index < (this.filterSQL.length() + 1); index = filterSQL.indexOf((int) ':', index + 1))
			{	
				if ((queryFlags & VWQuery.QUERY_TRANSLATE_QUERY_FILTER) == VWQuery.QUERY_TRANSLATE_QUERY_FILTER)
				{
					if (index1 == -99 && index1 != -1)
					{
						index1 = this.filterSQL.indexOf("{{:1", index - 3);
					}
					
					if (index2 == -99 && index2 != -1)
					{
						index2 = this.filterSQL.indexOf("{{:2", index - 3);
					}
					
					if (index1 != index && index2 != index)
					{
						indexCount++;
					}
				}
				else
				{
					++indexCount;
				}
			}
			
			if (indexCount != this.substitutionVars.length)
			{
				throw new VWException("vw.api.VWQueryBadSubVars",
						"Number of elements in the substitution variables array does not match the number " +
						"of substitution variables ('':'') in the filter string.");
			}
		}
		
									
		// For database type 7, convert a where clause statement "f_wobnum=131..." to ":M" and pass in 
		// the work object number as a substitution var.
		VWSession s = querySource.getSession();
		if (s != null && (s.getDatabaseType() == 7))
		{

			Object[] modFilter = convertFilterLiteralWobNumsToSubVars(filterSQL, substitutionVars);
			this.filterSQL = (String)modFilter[0];
			this.substitutionVars = (Object[])modFilter[1];
		}
	}

	protected VWPersistentCollection getSource()
	{
		return querySource;
	}

	public int getBufferSize()
	{
		return this.bufferSize;
	}

	/**
	 * Set the internal buffer size used when fetching. The newSize parameter
	 * cannot be negative nor can it be zero; otherwise an exception is thrown.
	 */
	public void setBufferSize(final int newSize) throws VWException
	{
		// Zero and negative sizes are rejected. fetch allocates an array of exactly this size.
		if (newSize < 1)
		{
			throw new VWException("vw.api.VWQueryfetchBufferSizeInvalid",
					"Buffer size specified to fetch is not valid.");
		}
		this.bufferSize = newSize;
	}

	protected boolean endOfQuery()
	{
		return queryIsOver;
	}

	protected VWWorkElement[] fetch(int typeToFetch, Class elementType) throws VWException
	{
		// sanity check
		if (queryIsOver == true)
			return (VWWorkElement[]) Array.newInstance(elementType, 0);

		// fetch the next set of objects
		VWWorkElement[] array;
		VWWorkElement[] resultArray;
		int arrCount, fetchSize, arrayLength;

		// create buffer for returned object array
		array = (VWWorkElement[]) Array.newInstance(elementType, bufferSize);
		arrCount = 0;
		arrayLength = 0;

		// use a local copy for the fetch size so we can recalculate the fetch size
		fetchSize = bufferSize;
		// Keep asking the server until the buffer holds bufferSize elements or the server reports
		// the query finished. One call may return fewer rows than requested.
		while ((queryIsOver == false) && (arrCount < bufferSize))
		{
			// loop in here until the buffer is full, or queryIsOver.
			// get the session pipe to issue the query
			VWQueryResults iResults = querySource.getCmdSession().fetch(querySource.viewId, queryType, typeToFetch, fetchSize, indexName, minValues, maxValues,
					queryFlags, filterSQL, substitutionVars, lastRecord, rpUniqueId, userBoundQueueQuery, querySource.getAuthoredName(), workBasketId, sortColumn,
					wbFilterNames);

			if (iResults == null)
				throw new VWException("vw.api.VWQueryFetchNullResults", "Null results returned from server fetch");
			else
			{
				// save record to speed up the next call, we NEED to do this
				// even if an exception is thrown down below!
				lastRecord = iResults.lastRecord;
				// These are stored before any element is built so that the next fetch resumes
				// after this batch even if construction below throws. The server needs lastRecord
				// and rpUniqueId to continue from where it stopped.
				rpUniqueId = iResults.rpUniqueId;
				queryIsOver = iResults.queryFinished;

				arrayLength = 0;
				if (iResults.workObjectIds != null)
				{
					arrayLength = iResults.workObjectIds.length;
					// The next request asks only for the slots still free. For example, with
					// bufferSize 50, if the server returns 30 rows, the next call asks for 20.
					// Once the query is over, the size is left alone because no further call is
					// made.
					if (queryIsOver == false)
						fetchSize = fetchSize - arrayLength;
				}

				try
				{
					for (int i = 0; i < arrayLength; i++)
					{
						// Each row becomes an element of exactly elementType. A type not listed
						// here stores null in that slot.
						Array.set(
								array,
								arrCount + i,
								(elementType == VWWorkObject.class) ? new VWWorkObject(iResults.fieldValues[i], iResults.workObjectIds[i], this)
										: (elementType == VWInstructionElement.class) ? new VWInstructionElement(iResults.fieldValues[i],
												iResults.workObjectIds[i], this) : (elementType == VWQueueElement.class) ? new VWQueueElement(
												iResults.fieldValues[i], iResults.workObjectIds[i], this)
												: (elementType == VWRosterElement.class) ? new VWRosterElement(iResults.fieldValues[i],
														iResults.workObjectIds[i], this) : (elementType == VWStepElement.class) ? new VWStepElement(
														iResults.fieldValues[i], iResults.workObjectIds[i], this)
														: (elementType == VWLogElement.class) ? new VWLogElement(iResults.fieldValues[i],
																iResults.workObjectIds[i], this) : null);
					}
					// arrCount advances only after the whole batch is built, so a failure leaves
					// the count at the last complete batch.
					arrCount = arrCount + arrayLength;
				}
				catch (Exception e)
				{
					throw new VWException("vw.api.VWQueryConstructionFailure",
							"A problem occurred while constructing work elements. {0}", e.getMessage());
				}
			}
		}

		// if we filled up, return the object, if not, create a new array, and copy the contents over.
		if (arrCount == bufferSize)
			return (VWWorkElement[]) array;
		else
		{
			// A short result is copied into an array of exact length, so callers can rely on
			// length equal to the number of elements. A full buffer is returned as is.
			resultArray = (VWWorkElement[]) Array.newInstance(elementType, arrCount);
			System.arraycopy(array, 0, resultArray, 0, arrCount);
			return (VWWorkElement[]) resultArray;
		}
	}

	/**
	 * Reset the query fetch control objects. This is useful when re-binding a query where the internal status was saved
	 * in the query itself, such as a work basket or inbasket.
	 */
	protected void resetFetch()
	{
		// Clearing lastRecord and rpUniqueId makes the next fetch start from the beginning of the
		// result set. Clearing the counters and the cached objects makes hasNext fetch again.
		queryIsOver = false;
		lastRecord = null;
		rpUniqueId = 0;
		returnCount = 0;
		fetchCount = 0;
		fetchedObjects = null;
	}

	protected void dofetch() throws VWException
	{
	}

	protected boolean hasNext() throws VWException
	{
		boolean result = true;

		// A new batch is requested only when every buffered object has been handed out. dofetch is
		// expected to refill fetchedObjects and reset returnCount and fetchCount. If it adds
		// nothing, iteration ends.
		if (returnCount == fetchCount)
		{
			if (endOfQuery())
				result = false;
			else
			{
				dofetch();
				result = returnCount < fetchCount;
			}
		}

		return result;
	}

	/**
	 * Indicates the query was built from a bound queue (with queue name) -- for security check
	 * 
	 * @param userBoundQuery
	 *            true if build from bound queue
	 */
	protected void setUserBoundQueueQuery(boolean userBoundQuery)
	{
		userBoundQueueQuery = userBoundQuery;
	}

	protected int fetchCount(String indexName, Object[] minValues, Object[] maxValues, int queryFlags, String filterSQL, Object[] substitutionVars, int queryType,
			int typeToFetch, String sortColName, String[] filterWobNumList, int workBasketId) throws VWException
	{
		Integer iResults = querySource.getCmdSession().fetchCount(querySource.viewId, queryType, typeToFetch, indexName, minValues, maxValues, queryFlags,
				filterSQL, substitutionVars, userBoundQueueQuery, querySource.getAuthoredName(), workBasketId, sortColName, filterWobNumList);

		if (iResults == null)
			throw new VWException("vw.api.VWQueryFetchNullResults", "Null results returned from server fetch");

		return iResults.intValue();
	}

	protected int fetchCount(int typeToFetch) throws VWException
	{
		Integer iResults = querySource.getCmdSession().fetchCount(querySource.viewId, queryType, typeToFetch, indexName, minValues, maxValues, queryFlags,
				filterSQL, substitutionVars, userBoundQueueQuery, querySource.getAuthoredName(), workBasketId, sortColumn, wbFilterNames);

		if (iResults == null)
			throw new VWException("vw.api.VWQueryFetchNullResults", "Null results returned from server fetch");

		return iResults.intValue();
	}

	protected VWQuery(VWPersistentCollection querySource, String indexName, Object[] minValues, Object[] maxValues, int queryFlags, String filterSQL,
			Object[] substitutionVars, int queryType, int bufferSize, int fetchType, String sortColumn, String[] wbFilterNames, int workBasketId) throws VWException
	{
		this.querySource = querySource;
		this.indexName = indexName;
		this.minValues = minValues;
		this.maxValues = maxValues;
		this.queryFlags = mapQueryFlags(queryFlags);
		this.filterSQL = filterSQL;
		this.queryType = queryType;
		this.fetchType = fetchType;
		this.queryFetchType = fetchType;
		this.bufferSize = bufferSize;
		this.substitutionVars = substitutionVars;
		this.sortColumn = sortColumn;
		this.wbFilterNames = wbFilterNames;
		this.workBasketId = workBasketId;
		if (this.filterSQL != null && this.filterSQL.length() > 0 && this.substitutionVars != null)
		{
			int index = 0;
			int indexCount = 0;
			int index1 = -99;
			int index2 = -99;
			
			for (index = this.filterSQL.indexOf((int) ':');
				index != -1 && index < (this.filterSQL.length() + 1); index = filterSQL.indexOf((int) ':', index + 1))
			{	
				if ((queryFlags & VWQuery.QUERY_TRANSLATE_QUERY_FILTER) == VWQuery.QUERY_TRANSLATE_QUERY_FILTER)
				{
					if (index1 == -99 && index1 != -1)
					{
						index1 = this.filterSQL.indexOf("{{:1", index - 3);
					}
					
					if (index2 == -99 && index2 != -1)
					{
						index2 = this.filterSQL.indexOf("{{:2", index - 3);
					}
					
					if (index1 != index && index2 != index)
					{
						indexCount++;
					}
				}
				else
				{
					++indexCount;
				}
			}
			
			if (indexCount != this.substitutionVars.length)
			{
				throw new VWException("vw.api.VWQueryBadSubVars",
						"Number of elements in the substitution variables array does not match the number " +
						"of substitution variables ('':'') in the filter string.");
			}
		}
		
		// For database type 7, convert a where clause statement "f_wobnum=131..." to ":M" and pass in 
		// the work object number as a substitution var.
		VWSession s = querySource.getSession();
		if (s != null && (s.getDatabaseType() == 7))
		{

			Object[] modFilter = convertFilterLiteralWobNumsToSubVars(filterSQL, substitutionVars);
			this.filterSQL = (String)modFilter[0];
			this.substitutionVars = (Object[])modFilter[1];
		}
	}

	public String getLastRecord()
	{
		String lastWorkRecStr = (lastRecord == null) ? null : lastRecord.getStringVersion();
		return lastWorkRecStr;
	}

	public void setLastRecord(String lastWorkRecStr)
	{
		// Null or empty clears the resume point, so the next fetch starts from the beginning. A
		// string that cannot be parsed into a queue record throws rather than silently restarting.
		if ((lastWorkRecStr != null) && (lastWorkRecStr.length() > 0))
		{
			lastRecord = VWWorkRecord.fromString(lastWorkRecStr, VWQueueRecord.class);
			if (lastRecord == null)
				throw new VWException("vw.api.VWQuery.invalidLastRecord", "The last record is invalid");
		}
		else
			lastRecord = null;
	} 

	// Array of field names we suspect might hold a VWWorkObjectNumber instance
	private static String[] wobnumFieldNames = { "f_wobnum", "f_workflownumber" };
	/**
	 * A substitution variable is a colon followed by one ASCII letter, for example ":A". A colon
	 * followed by a digit or a space does not match.
	 */
	private static String subvarPattern = ":[A-Za-z]";
	/**
	 * One whole double-quoted string, from its opening to its closing quote. Only double-quoted
	 * text is treated as quoted here. A ":A" inside single quotes still counts as a substitution
	 * variable.
	 */
	private static String subvarInsideQuotesPattern = "\"[^\"]*\"";
	
	/***********************************************************************
	 * For WHERE clause conditions like 'f_wobnum=442D' because the database
	 * may try to convert the string to a number and get an error. Required to use
	 * the VWWorkObjectNumber in a substitution var. This function parses the WHERE clause,
	 * creates new substitution variables as necessary and adds them.
	 * 
	 * @param filterIn
	 *            filter string to convert
	 * @param subvarsIn
	 *            substitution vars of the filter string
	 * @return 2-element array of converted filter string and substitution var array
	 ***********************************************************************/
	private Object[] convertFilterLiteralWobNumsToSubVars(String filterIn, Object[] subvarsIn)
	{
		Object[] retArray = { filterIn, subvarsIn };
		if (filterIn == null || filterIn.length() == 0)
		{
			return new Object[] { filterIn, subvarsIn };
		}
		
		// Each field name is processed in turn, and each pass works on the filter and values
		// produced by the previous pass.
		for (String fieldName : wobnumFieldNames)
		{	
			retArray = convertOneWobNumField((String)retArray[0], (Object[])retArray[1], fieldName);
		}
		
		return retArray;
	}
	
	/***********************************************************************
	 * Create substitution variables of type VWWorkObjectNumber for usages of
	 * oneWobnumFieldName in the given filter.
	 * 
	 * @param filterIn
	 *            filter string to convert
	 * @param subvarsIn
	 *            substitution vars of the filter string
	 * @param oneWobnumFieldName
	 *            lower case name of the work object number field
	 * @return 2-element array of converted filter and substitution var array
	 ***********************************************************************/
	private Object[] convertOneWobNumField(String filterIn, Object[] subvarsIn, String oneWobnumFieldName)
	{
		StringBuilder filterOutSb = new StringBuilder();
		ArrayList<Object> subVarsOut = new ArrayList<Object>();
		// All offsets are taken from this lowercase copy and then applied to filterIn. This relies
		// on toLowerCase keeping the string length unchanged.
		String lcFiltIn = filterIn.toLowerCase();
		// If Wobnum isn't there or there's no quote or apostrophe then do nothing.
		if (!lcFiltIn.contains(oneWobnumFieldName)
				|| (!filterIn.contains("\"") && !filterIn.contains("'")))
		{
			return new Object[]{filterIn, subvarsIn};
		}
		
		int i;
		// Get offsets of wobnum fields
		ArrayList<Integer> fieldOffsets = new ArrayList<Integer>();
		// Matching is case-insensitive, so "F_WOBNUM" is found as well. Any occurrence counts,
		// including one inside a longer word or a quoted string.
		for (i=0; (i=lcFiltIn.indexOf(oneWobnumFieldName, i)) != -1; i++)
		{
			fieldOffsets.add(i);
		}
		// Get all subvars and their offsets
		ArrayList<Integer> subvarOffsets = new ArrayList<Integer>();
		Pattern pattern;
		Matcher matcher;
		for (i = 0, pattern = Pattern.compile(subvarPattern), 
			 matcher = pattern.matcher(lcFiltIn);
				matcher.find(i); )
		{
			int i2 = matcher.start();
			subvarOffsets.add(i2);
			i = matcher.start() + 1;
		}
		// For subvars inside quotes, remove from the list of subvar offsets
		// because they should not be replaced with actual WOB number subvars
		for (i = 0, pattern = Pattern.compile(subvarInsideQuotesPattern), 
			 matcher = pattern.matcher(lcFiltIn);
				matcher.find(i); i = matcher.end())
		{
			i = matcher.start();
			ArrayList<Integer> svToRemove = new ArrayList<Integer>();
			while (i < matcher.end())
			{
				if (lcFiltIn.charAt(i) == ':' 
						&& Character.isLetter(lcFiltIn.charAt(i+1)))
				{
					svToRemove.add(i);
				}
				i++;
			}
			for (int nextSubvarToRemove : svToRemove)
			{
				// The offset is removed as an Integer object. A primitive int would be taken as a
				// list index instead.
				subvarOffsets.remove(new Integer(nextSubvarToRemove));
			}
		}
		
		int startIdx = 0; // filterIn
		for (int nextFieldOffset : fieldOffsets)
		{
			filterOutSb.append(filterIn.substring(startIdx, nextFieldOffset + oneWobnumFieldName.length()));
			// Add subvars that preceded the current wobnum
			if (subvarsIn != null)
			{
				// subvarOffsets.get(i) is paired with subvarsIn[i]. Values are kept in filter
				// order, and each is copied to the output only when its placeholder falls in the
				// text just emitted.
				for (i = 0; i < subvarsIn.length; i++)
				{
					if (subvarOffsets.get(i) >= startIdx && subvarOffsets.get(i) < nextFieldOffset)
					{
						subVarsOut.add(subvarsIn[i]);
					}
				}
			}
			startIdx = nextFieldOffset + oneWobnumFieldName.length();
			// Has something that might be a wobnum number literal in quotes
			// Split string by operators as well as quotes, parens, whitespace.
			String nextSubstrIn = filterIn.substring(startIdx + 1);
			String[] nextTokens = nextSubstrIn.split("(=)|(!=)|(<>)|(>=)|(<=)|(>)|(<)|([Ll][Ii][Kk][Ee])|([() \t]+)");
			if (nextTokens != null && nextTokens.length >= 1){
			
				// Filter out empty entries
				for (i = 0; i < nextTokens.length; i++)
				{
					if (nextTokens[i].length() != 0)
					{
						break;
					}
				}
			
				// Only when the first non-empty token after the field is a whole quoted literal is
				// the literal replaced. For example, "f_wobnum = '442D'" becomes "f_wobnum  =  :M
				// ", and a VWWorkObjectNumber built from "442D" is appended as a new value.
				if (i < nextTokens.length 
						&& (nextTokens[i].startsWith("\"") || nextTokens[i].startsWith("'"))
						&& (nextTokens[i].endsWith("\"") || nextTokens[i].endsWith("'")))
				{
					// it's in quotes, remember the opening quote char
					char quoteChar = nextTokens[i].charAt(0);
					
					// Okay, make a new substitution variable.
					// Strip off the quotes.
					String wfnumString = nextTokens[i].substring(1,nextTokens[i].length()-1);
					VWWorkObjectNumber wfnumber = new VWWorkObjectNumber(wfnumString);
					subVarsOut.add(wfnumber);
					// Append everything up to and including the operator
					// Offset is startIdx + length of this offset and next quote char.
					filterOutSb.append(" " + filterIn.substring(startIdx,
								filterIn.indexOf(quoteChar, startIdx+1)) + " :M ");
					// startIdx moves just past the closing quote, so the literal is dropped from
					// the output and scanning continues after it.
					startIdx = filterIn.indexOf(quoteChar, startIdx);
					startIdx = filterIn.indexOf(quoteChar, startIdx+1) + 1;
				}
				else  // no number literal, but still move ahead to scan more
				{
					// With no quoted literal, nothing is replaced and the text after the field is
					// copied on the next step.
					startIdx = nextFieldOffset + oneWobnumFieldName.length();
				}
			}
			else  // if nextSubStrIn was null or tokenized array was zero length
			{
				startIdx = nextFieldOffset + oneWobnumFieldName.length();
			}
		}
		
		filterOutSb.append(filterIn.substring(startIdx, filterIn.length()));
		// Add remaining subvars that are after last offset
		if (subvarsIn != null)
		{
			for (i = 0; i < subvarsIn.length; i++)
			{
				if (subvarOffsets.get(i) >= startIdx)
				{
					subVarsOut.add(subvarsIn[i]);
				}
			}
		}
		// Done processing this wobnum field. Return new filter and subvar array
		return new Object[] { filterOutSb.toString(), subVarsOut.isEmpty() ? null : subVarsOut.toArray() };
	}
}
