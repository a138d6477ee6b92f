/*
 * Parses version strings of two, three or four numeric parts, with an optional '-' qualifier and
 * '+' suffix, into comparable objects. It also converts between the CP4BA form X.0.Y-IFZZZ and the
 * operator form X.Y.Z. The string constructor first looks for a CP4BA version embedded in a longer
 * string such as a file name and keeps the text before and after it. It then tries the two-,
 * three- and four-part patterns in that order, and records an IF number when "IF" followed by
 * digits appears. compareTo orders by the numeric parts, then by the IF number when this object
 * has one and otherwise by qualifier rank; the isOlder/isNewer/isEqual helpers check validity and
 * wrap it. Static helpers list the earlier IF levels of a version, or of a file name that contains
 * one.
 */
package com.ibm.dba.swat.cp4ba.util.versioning;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Allows to represent a version in a 3 or 4 digit 
 * In case the version is for CP4BA it also handles that specific case of the 3 digit where digits 3 is 
 * populated initially with the IF000 number.
 */
public class SemanticVersion implements Comparable<SemanticVersion> {
	
	/**
	 * These three texts only feed exception messages: the first for the string constructor and
	 * comparisons, the second for parseCP4BAOperatorVersionSemantic, the third for
	 * convertCP4BAIFVersionStrToCP4BAOperatorScheme.
	 */
	public final static String VALIDVERSIONS = "three (X.Y.Z) or four (X.X.Y.Z) digit version with an optional qualifier 'alpha', 'beta', 'sp', 'IFAAA' joind by '-' where AAA is a three digit number";
	public final static String VALIDCP4BAOPERATORVERSIONS = "three (X.Y.Z) digit version that map to CP4BA X.0.Y-IFZZZ where where ZZZ is the three IF number";
	public final static String VALIDCP4BAVERSIONS = "three (X.Y.Z) digit version with an optional qualifier IFAAA that maps to CP4BA X.0.Y-IFZZZ where where ZZZ is the three IF number";
	
	/**
	 * A qualifier's position in this list is its rank in compareTo: alpha 0, beta 1, no qualifier
	 * 2, sp 3, and any other qualifier ranks after all of them. So 1.0.0-alpha < 1.0.0 < 1.0.0-sp.
	 */
	private static final List<String> QUALIFIERS = Arrays.asList("alpha", "beta", "", "sp");
	
	/**
	 * Anchored pattern for MAJOR.MINOR: groups 1 and 2 are the numbers, group 3 the text after
	 * '-', and group 4 the text after '+', which no code here reads. Numbers with a leading zero,
	 * such as "01", are rejected.
	 */
	private static final String TWODIGITREGEX="^(0|[1-9]\\d*)\\.(0|[1-9]\\d*)(?:-((?:0|[1-9]\\d*|\\d*[a-zA-Z-][0-9a-zA-Z-]*)(?:\\.(?:0|[1-9]\\d*|\\d*[a-zA-Z-][0-9a-zA-Z-]*))*))?(?:\\+([0-9a-zA-Z-]+(?:\\.[0-9a-zA-Z-]+)*))?$";
	/**
	 * Same layout with three numbers: groups 1-3 are numeric, group 4 is the '-' qualifier and
	 * group 5 the '+' suffix.
	 */
	private static final String THREEDIGITREGEX="^(0|[1-9]\\d*)\\.(0|[1-9]\\d*)\\.(0|[1-9]\\d*)(?:-((?:0|[1-9]\\d*|\\d*[a-zA-Z-][0-9a-zA-Z-]*)(?:\\.(?:0|[1-9]\\d*|\\d*[a-zA-Z-][0-9a-zA-Z-]*))*))?(?:\\+([0-9a-zA-Z-]+(?:\\.[0-9a-zA-Z-]+)*))?$";
	/**
	 * Four numbers in groups 1-4; the qualifier is in group 5.
	 */
	private static final String FOURDIGITREGEX="^(0|[1-9]\\d*)\\.(0|[1-9]\\d*)\\.(0|[1-9]\\d*).(0|[1-9]\\d*)(?:-((?:0|[1-9]\\d*|\\d*[a-zA-Z-][0-9a-zA-Z-]*)(?:\\.(?:0|[1-9]\\d*|\\d*[a-zA-Z-][0-9a-zA-Z-]*))*))?(?:\\+([0-9a-zA-Z-]+(?:\\.[0-9a-zA-Z-]+)*))?$";
	/**
	 * Finds the first "IF" followed by digits anywhere in the string, case-sensitive; group 1
	 * holds the digits, e.g. "003" in "1.1.2-IF003".
	 */
	private static final String IFREGEX="IF(\\d*)";
	/**
	 * Locates a CP4BA version inside a longer string: group 1 is the shortest prefix, group 2
	 * three digit runs ending in "-IF", group 3 one to three IF digits, and group 4 whatever
	 * follows. For "pkg-12.0.5-IF012.tgz" the groups are "pkg-", "12.0.5-IF", "012" and ".tgz".
	 */
	private static final String CP4BAFILEREGEX="(.*?)(\\d*.\\d*.\\d*-IF)(\\d{1,3})(.*)";
	
	/**
	 * MULTILINE lets ^ and $ match at line breaks, so find() on multi-line input accepts any
	 * single line that fits.
	 */
	private static final Pattern TWODIGITPATTERN = Pattern.compile(TWODIGITREGEX, Pattern.MULTILINE);
	private static final Pattern THREEDIGITPATTERN = Pattern.compile(THREEDIGITREGEX, Pattern.MULTILINE);
	private static final Pattern FOURDIGITPATTERN = Pattern.compile(FOURDIGITREGEX, Pattern.MULTILINE);
	private static final Pattern IFPATTERN = Pattern.compile(IFREGEX,Pattern.MULTILINE);
	private static final Pattern CP4BAINSTRINGPATTERN = Pattern.compile(CP4BAFILEREGEX, Pattern.MULTILINE);
	
// class members
	private boolean isValid;
	/**
	 * Set when the IF pattern is found. compareTo then also compares fifthDigit and ignores the
	 * qualifier, and getAsCP4BAOperatorVersion emits first.third.fifth.
	 */
	private boolean isIFScheme; // used for CP4BA specific cases
	/**
	 * Set only by the four-part branch; it makes getVersionWithoutQualifier and
	 * getAsCP4BAOperatorVersion print the fourth number.
	 */
	private boolean isFourDigitScheme;
	/**
	 * True whenever the CP4BA pattern matched, which includes a bare "12.0.5-IF012" with an empty
	 * prefix and suffix; getListOfNamesWithEarlierVersions requires it.
	 */
	private boolean isCP4BAInStringScheme; // used when checking against product archives file names
	
// for remediating file names
	private String preVersionString;

	/**
	 * Parts left null count as 0 in compareTo but are left blank in getVersionWithoutQualifier.
	 */
	private Integer firstDigit;
	private Integer secondDigit;
	private Integer thirdDigit;
	private Integer fourthDigit; 
	/**
	 * The IF number, e.g. 3 for "IF003"; null when the input has no IF part.
	 */
	private Integer fifthDigit; // used when deviating from the first 3 to use IF number
	
	/**
	 * Holds the text after '-', or "" when there is none. When an IF part is found it is
	 * overwritten with just the IF digits, e.g. "003", so getVersion has to add "-IF" back.
	 */
	private String qualifier;
	
// for remediating file names
	private String postVersionString;
	
// literal string that is used by this class
	private String literal;
	
	/**
	 * Parsing a string to interpret it as a valid CP4BA version or IF since CP4BA folks
	 * have created this three digit scheme where third one is meant to contain an IF number
	 * @param versionStr
	 * @param throwException
	 * @return
	 */
	public static SemanticVersion parseCP4BAOperatorVersionSemantic(String versionStr, boolean throwException) {
		
		// Trimming lets " 22.1.5 " parse, because the numeric patterns are anchored.
		if(versionStr!=null) {
			versionStr = versionStr.trim();
		}
		
		// The interim object only supplies the three numbers, which are then rearranged.
		SemanticVersion interim = new SemanticVersion(versionStr, throwException);
		
		if(!interim.isValid && throwException ) {
			throw new RuntimeException("Version '" + String.valueOf(versionStr) + "' is not a valid version in this context. Valied ones are " + VALIDCP4BAOPERATORVERSIONS);
		}
		
		// Rebuilds the CP4BA form X.0.Y-IFZZZ from operator X.Y.Z and parses it: "22.1.5" becomes
		// "22.0.1-IF005", whose object has fifthDigit 5 and isIFScheme set. Missing parts become
		// 0, so an invalid input parsed with throwException false yields "0.0.0".
		return new SemanticVersion(
				buildThreeDigitVersionString(interim.firstDigit!=null?interim.firstDigit.intValue():0, 
						interim.secondDigit!=null?interim.secondDigit.intValue():0,
								interim.thirdDigit!=null?interim.thirdDigit.intValue():0 ), false);
		
	}



	
	/**
	 * Builds an operator-scheme object directly. The literal writes null parts as "0", e.g.
	 * (12,5,null) gives "12.5.0". The qualifier stays null, and getComparableQualifier ranks null
	 * after every listed qualifier.
	 */
	public SemanticVersion(final Integer major, final Integer minor, final Integer patch) {
		this.firstDigit = major;
		this.secondDigit = minor;
		this.thirdDigit = patch;
		this.literal = String.valueOf(major!=null?major:"0") + "." + String.valueOf(minor!=null?minor:"0") + "." + String.valueOf(patch!=null?patch:"0");
		this.isValid = true;
		this.isCP4BAInStringScheme = false;
		this.isFourDigitScheme = false;
		this.isIFScheme = false;
	}
	
	/**
	 * Takes a string CP4BA IF version (with xxxxx-IF1xx) and convert it to its new 3 digit scheme semantic version
	 * where third digit is IF number so from 12.0.5-IF112 it will build 12.5.112 a SemanticVersion object
	 * 
	 * @param versionStr
	 * @param throwException
	 * @return
	 */
	public static SemanticVersion convertCP4BAIFVersionStrToCP4BAOperatorScheme(String versionStr,final boolean throwException ) {
		// -1 marks a part that was not found. With throwException false, an unmatched input passes
		// through as a valid object whose literal is "-1.-1.-1".
		int firstDigit = -1;
		int secondDigit = -1;
		int thirdDigit = -1;	

		
		Matcher threeDigitMatcher = THREEDIGITPATTERN.matcher(versionStr); // 12.0.5-IF112
		if ( threeDigitMatcher.find()) {
			// Group 2, the fixed 0 in X.0.Y, is dropped, so 12.0.5 yields first 12 and second 5.
			for (int i = 1; i <= threeDigitMatcher.groupCount(); i++) {
		// only groups one, three and four are used
				if(i==1) {
					firstDigit = Integer.valueOf(threeDigitMatcher.group(i));
				} else if(i==3) {
					secondDigit = Integer.valueOf(threeDigitMatcher.group(i));
				} else if(i==4) {
					// The IF search scans the whole input rather than group 4; for 12.0.5-IF112 it
					// yields 112.
					Matcher ifMatcher = IFPATTERN.matcher( versionStr );
					if (ifMatcher.find()) {
						if(ifMatcher.groupCount()==1) {
		// we are working with IF format third digit gets IF number
							thirdDigit = Integer.valueOf(ifMatcher.group(1));
						}
					} else {
		// this is the GA case so it is IF000
						thirdDigit = Integer.valueOf(0);
					}
				}
			}
		} 
		
		if((firstDigit==-1 || secondDigit==-1 || thirdDigit==-1) && throwException) {
			throw new IllegalArgumentException(String.valueOf(versionStr)+ " is not a valid semantic version. Valid one are " + VALIDCP4BAVERSIONS);
		}
		
		// For 12.0.5-IF112 the result is the three-number object 12.5.112.
		return new SemanticVersion(Integer.valueOf(firstDigit),Integer.valueOf(secondDigit),Integer.valueOf(thirdDigit));
		
	}
	
	
	
	/**
	 * Tries the patterns in a fixed order and stops at the first match. The CP4BA extraction must
	 * run first, because it replaces versionStr with just the embedded version before the numeric
	 * patterns see it.
	 */
	public SemanticVersion(String versionStr,final boolean throwException) {
			
		Matcher cp4baInFileMatcher = CP4BAINSTRINGPATTERN.matcher(versionStr);
		if(cp4baInFileMatcher.find()) {
			this.preVersionString = cp4baInFileMatcher.group(1);
			this.postVersionString = cp4baInFileMatcher.group(4);
			// literal keeps the full input, e.g. the whole file name, so toString, equals and
			// hashCode use it rather than the extracted version.
			this.literal = versionStr;	
			// For "pkg-12.0.5-IF012.tgz", versionStr becomes "12.0.5-IF012", which the three-part
			// pattern then parses.
			versionStr = cp4baInFileMatcher.group(2)+cp4baInFileMatcher.group(3); // reconstruct 4.5.ifnumber
			
			this.isCP4BAInStringScheme = true;
		} else {
			this.isCP4BAInStringScheme = false;
			this.literal = versionStr;
		}
		
		// The two-part pattern is tried first; its anchors make it fail on any three- or four-part
		// input such as "12.0.5".
		Matcher twoDigitMatcher = TWODIGITPATTERN.matcher(versionStr);
		if(twoDigitMatcher.find()) {
			this.isValid = true;
			this.isFourDigitScheme = false;
			for (int i = 1; i <= twoDigitMatcher.groupCount(); i++) {
				if(i==1) {
					this.firstDigit = Integer.valueOf(twoDigitMatcher.group(i));
				} else if (i==2) {
					this.secondDigit = Integer.valueOf(twoDigitMatcher.group(i));
				} else if (i==3) {
					this.qualifier = twoDigitMatcher.group(i);
					if(this.qualifier == null) {
						this.qualifier = "";
					}
					// The IF search covers the whole string, so "1.2-IF003" sets fifthDigit to 3
					// and replaces the qualifier "IF003" with "003".
					Matcher ifMatcher = IFPATTERN.matcher( versionStr );
					if (ifMatcher.find()) {
						if(ifMatcher.groupCount()==1) {
							this.isIFScheme=true;
							this.fifthDigit = Integer.valueOf(ifMatcher.group(1));
							this.qualifier = ifMatcher.group(1);
						}
					}
				}			
			}	
	// since this is two digit scheme adding 0 as 3rd digit in case it is used for example with perform version range checks
			this.thirdDigit = 0;
			// Appending ".0" makes "1.2" print as "1.2.0" and compare equal under equals and
			// hashCode to a parsed "1.2.0".
			this.literal = versionStr + ".0";
			return;
		} 
		
		// In the three-part branch the loop also reaches group 5, the '+' suffix, but does not
		// store it.
		Matcher threeDigitMatcher = THREEDIGITPATTERN.matcher(versionStr);
		if(threeDigitMatcher.find()) {
			this.isValid = true;
			this.isFourDigitScheme = false;
			for (int i = 1; i <= threeDigitMatcher.groupCount(); i++) {
				if(i==1) {
					this.firstDigit = Integer.valueOf(threeDigitMatcher.group(i));
				} else if (i==2) {
					this.secondDigit = Integer.valueOf(threeDigitMatcher.group(i));
				} else if (i==3) {
					// For "1.1.2-IF003" the parts are 1, 1 and 2; the qualifier is "IF003" and
					// then "003", and fifthDigit is 3.
					this.thirdDigit = Integer.valueOf(threeDigitMatcher.group(i));
				} else if (i==4) {
					this.qualifier = threeDigitMatcher.group(i);
					if(this.qualifier == null) {
						this.qualifier = "";
					}
					Matcher ifMatcher = IFPATTERN.matcher( versionStr );
					if (ifMatcher.find()) {
						if(ifMatcher.groupCount()==1) {
							this.isIFScheme=true;
							this.fifthDigit = Integer.valueOf(ifMatcher.group(1));
							this.qualifier = ifMatcher.group(1);
						}
					}
				}			
			}	
			return;
		}
		
		// Reached only when both shorter anchored patterns have failed.
		Matcher fourDigitMatcher = FOURDIGITPATTERN.matcher(versionStr);
		if(fourDigitMatcher.find()) {
			this.isValid = true;
			this.isFourDigitScheme = true;
			for (int i = 1; i <= fourDigitMatcher.groupCount(); i++) {
				if(i==1) {
					this.firstDigit = Integer.valueOf(fourDigitMatcher.group(i));
				} else if (i==2) {
					this.secondDigit = Integer.valueOf(fourDigitMatcher.group(i));
				} else if (i==3) {
					this.thirdDigit = Integer.valueOf(fourDigitMatcher.group(i));
				} else if (i==4) {
					this.fourthDigit = Integer.valueOf(fourDigitMatcher.group(i));
				} else if (i==5) {
					this.qualifier = fourDigitMatcher.group(i);
					if(this.qualifier == null) {
						this.qualifier = "";
					}
					Matcher ifMatcher = IFPATTERN.matcher( versionStr );
					if (ifMatcher.find()) {
						if(ifMatcher.groupCount()==1) {
							this.isIFScheme=true;
							this.fifthDigit = Integer.valueOf(ifMatcher.group(1));
							this.qualifier = ifMatcher.group(1);
						}
					}
				}			
			}	
			return;
		}	
		
		// The numeric fields stay null, but literal is already set, so exception messages and
		// toString still show the input.
		this.isValid = false;
		if(throwException) {
			throw new IllegalArgumentException(versionStr+ " is not a valid semantic version. Valid one are " + VALIDVERSIONS);
		}
	}
	
	
	
	public boolean isValid() {
		return this.isValid;
	}
	
	/**
	 * Compares this object version with a given semantic version
	 * returning true if this object has a version earlier than the
	 * one passed as parameter
	 * 
	 * @param comp
	 * @return
	 */
	public boolean isOlderThan(final SemanticVersion comp) {	
		// Both sides must be valid, and comp must be non-null because its isValid field is read
		// directly.
		if(!this.isValid ) {
			throw new IllegalArgumentException("Object representing '" + this.literal + "' is not a valid version, valid format are: " + VALIDVERSIONS);
		}
		
		if(!comp.isValid ) {
			throw new IllegalArgumentException("Object (" + this.literal + ") to compare with is not a valid version, valid format are: " + VALIDVERSIONS);
		}
		
		
		// compareTo is negative when this precedes comp, e.g. 1.1.2 compared with 1.1.2-IF003.
		int result = compareTo(comp);
		if(result < 0) {
			return true;
		} else {
			return false;
		}
	}
	
	
	
	public boolean isOlderThan(final String compStr) {
		// Parsing with throwException false means a malformed string surfaces as the
		// IllegalArgumentException from the validity check in isOlderThan, not from the
		// constructor.
		SemanticVersion comp = new SemanticVersion(compStr,false);
		return isOlderThan(comp);
	}
	
	/**
	 * Compares this object version with a given semantic version
	 * returning true if this object has a version older than the
	 * one passed as parameter or is the same
	 * 
	 * @param comp
	 * @return
	 */
	public boolean isOlderOrEqualThan(final SemanticVersion comp) {	
		if(!this.isValid ) {
			throw new IllegalArgumentException("Object representing '" + this.literal + "' is not a valid version, valid format are: " + VALIDVERSIONS);
		}
		
		if(!comp.isValid ) {
			throw new IllegalArgumentException("Object (" + this.literal + ") to compare with is not a valid version, valid format are: " + VALIDVERSIONS);
		}
		
		
		int result = compareTo(comp);
		if(result <= 0) {
			return true;
		} else {
			return false;
		}
	}
	
	
	public boolean isOlderOrEqualThan(final String compStr) {
		SemanticVersion comp = new SemanticVersion(compStr,false);
		return isOlderOrEqualThan(comp);
	}
	
	
	
	/**
	 * Check object is exactly equal to the one passed as parameter
	 * 
	 * @param comp
	 * @return
	 */
	public boolean isEqual(final SemanticVersion comp) {	
		if(!this.isValid ) {
			throw new IllegalArgumentException("Object representing '" + this.literal + "' is not a valid version, valid format are: " + VALIDVERSIONS);
		}
		
		if(!comp.isValid ) {
			throw new IllegalArgumentException("Object (" + this.literal + ") to compare with is not a valid version, valid format are: " + VALIDVERSIONS);
		}
		
		// Equality here means compareTo returns 0, not equals(): 1.0.0+a and 1.0.0+b are equal
		// here, but their literals differ.
		int result = compareTo(comp);
		if(result == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isEqualThan(final String compStr) {
		SemanticVersion comp = new SemanticVersion(compStr,false);
		return isEqual(comp);
	}
	
	
	/**
	 * Compares this object version with a given semantic version
	 * returning true if this object has a version newer than the
	 * one passed as parameter
	 * 
	 * @param comp
	 * @return
	 */
	public boolean isNewerThan(final SemanticVersion comp) {	
		if(!this.isValid ) {
			throw new IllegalArgumentException("Object representing '" + this.literal + "' is not a valid version, valid format are: " + VALIDVERSIONS);
		}
		
		if(!comp.isValid ) {
			throw new IllegalArgumentException("Object (" + this.literal + ") to compare with is not a valid version, valid format are: " + VALIDVERSIONS);
		}
		
		int result = compareTo(comp);
		if(result > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	
	
	public boolean isNewerThan(final String compStr) {
		SemanticVersion comp = new SemanticVersion(compStr,false);
		// This overload checks validity itself, so the message names compStr.
		if(!comp.isValid ) {
			throw new IllegalArgumentException("Object representing '" + compStr + "' is not a valid version, valid format are: " + VALIDVERSIONS);
		}
		return isNewerThan(comp);
	}
	
	
	/**
	 * Compares this object version with a given semantic version
	 * returning true if this object has a version newer or same as the
	 * one passed as parameter
	 * 
	 * @param comp
	 * @return
	 */
	public boolean isNewerOrEqualThan(final SemanticVersion comp) {	
		if(!this.isValid ) {
			throw new IllegalArgumentException("Object representing '" + this.literal + "' is not a valid version, valid format are: " + VALIDVERSIONS);
		}
		
		if(!comp.isValid ) {
			throw new IllegalArgumentException("Object (" + this.literal + ") to compare with is not a valid version, valid format are: " + VALIDVERSIONS);
		}
		
		int result = compareTo(comp);
		if(result >= 0) {
			return true;
		} else {
			return false;
		}
	}
	
	
	
	public boolean isNewerOrEqualThan(final String compStr) {
		SemanticVersion comp = new SemanticVersion(compStr,false);
		return isNewerOrEqualThan(comp);
	}
	
	
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(SemanticVersion item) {
		// A null item ranks this object after it, so null sorts first.
		if(item==null) {
			return +1;
		}
		
		if(!this.isValid ) {
			throw new IllegalArgumentException("Object representing '" + this.literal + " is not a valid version, valid format are: " + VALIDVERSIONS);
		}
		
		if(!item.isValid ) {
			throw new IllegalArgumentException("Object (" + this.literal + ") to compare with is not a valid version, valid format are: " + VALIDVERSIONS);
		}
		// Only this object's isIFScheme picks the limit, so the IF number is compared only when
		// this side has one. For example, 1.1.2-IF003 against 1.1.2 compares 3 with null (counted
		// as 0) and returns a positive value.
		int limit = this.isIFScheme ? 5 : 4;
		
		for (int i = 1; i <= limit; i++) {
			int compResult = 0;
			if(i==1) {
				compResult = compareDigit(this.firstDigit, item.firstDigit);							
			} else if (i==2) {
				compResult = compareDigit(this.secondDigit, item.secondDigit);
			} else if (i==3) {
				compResult = compareDigit(this.thirdDigit, item.thirdDigit);
			} else if (i==4) {
				compResult = compareDigit(this.fourthDigit, item.fourthDigit);
			} else if (i==5) {
				compResult = compareDigit(this.fifthDigit, item.fifthDigit);
			}
									
			if(compResult!=0) {
				return compResult;
			}
		}
		
		// Without an IF number on this side, ties are broken by qualifier rank: 1.1.2 ranks "2"
		// and 1.1.2-IF003 ranks "4-003", so the GA is older.
		if(this.isIFScheme) {
			return 0; // no qualifier at play
		} else {
			return this.getComparableQualifier().compareTo(item.getComparableQualifier());
		}
		
	}
	
// Currently this one just takes examples like 12.0.5-IF113 or 12.0.5-IF0113
	public static List<String> getVersionsCurrentAndEarlier(String current) {
		// Includes the current version itself: "12.0.5-IF003" gives IF003, IF002, IF001 and the
		// plain "12.0.5".
		return getVersions( current, 0);
	}
	
	public static List<String> getVersionsEarlierOnly( String current) {
		// Starts one level below: "12.0.5-IF003" gives IF002, IF001 and "12.0.5". An input without
		// an IF number, or with IF000, gives an empty list.
		return getVersions( current, 1);
	}
	
	/**
	 * Returns an empty list for invalid input or input without an IF number; correction moves the
	 * first IF level down.
	 */
	private static List<String> getVersions( String current, int correction) {
		List<String> result = new ArrayList<String>();
		SemanticVersion version = new SemanticVersion(current,false);
		if(version.isValid() && version.isIFScheme ) {
			String mainVersion = version.getVersionWithoutQualifier();
			// Counts down to 0; buildIFString(0) adds nothing, so the last entry is the bare GA
			// version.
			for (int i = version.fifthDigit - correction; i>=0; i--) {				
				result.add(mainVersion+buildIFString(i));
			}
			return result;
		} else {
			return result;
		}
	}
	
	
	
	
	public static List<String> getListOfNamesWithEarlierVersions(String name) {
		List<String> result = new ArrayList<String>();
		SemanticVersion semanticVersion = new SemanticVersion(name,false);
		// Only strings where the CP4BA pattern matched have prefix and suffix text to rebuild
		// names from.
		if(semanticVersion.isValid() && semanticVersion.isCP4BAInStringScheme ) {
			// getVersion adds "-IF" back to the stored digits, giving e.g. "12.0.5-IF003", which
			// getVersionsEarlierOnly parses again.
			List<String> versions = getVersionsEarlierOnly(semanticVersion.getVersion());
			for (String version : versions) {
				// For example, "pkg-12.0.5-IF003.tgz" yields "pkg-12.0.5-IF002.tgz",
				// "pkg-12.0.5-IF001.tgz" and "pkg-12.0.5.tgz".
				result.add(semanticVersion.preVersionString+version+semanticVersion.postVersionString);
			}
			return result;
		} else {
			return result;
		}
	}
	
	
	
	
	/**
	 * Maps the qualifier to a string that is compared lexicographically. Known qualifiers give
	 * their list index; others give the list size, "-" and the qualifier, e.g. "4-rc1", so they
	 * sort after "sp" and alphabetically among themselves.
	 */
	private String getComparableQualifier() {
		int i=QUALIFIERS.indexOf(this.qualifier);
		if(i==-1) {
			return String.valueOf(QUALIFIERS.size())+ "-" + String.valueOf(this.qualifier);
		} else {
			return String.valueOf(i);
		}
	}
	
	private int compareDigit(Integer comp1, Integer comp2) {
		if(comp1 == null ) {
			comp1 = 0;
		}
		if(comp2 == null ) {
			comp2 = 0;
		}
		return comp1.compareTo(comp2);
	}
	
	@Override
	public String toString() {
		// For file-name input this is the whole name; for two-part input it is the form with ".0"
		// appended.
		return this.literal;
	}
	/**
	 * Gives back the version number without qualifier, as major.minor.patch
	 * for the 3 digit format or with the fourth digit appended for the 4 digit format
	 * @return
	 */
	public String getVersionWithoutQualifier() {
		StringBuilder sb = new StringBuilder();
		if(this.firstDigit!=null)
			sb.append(this.firstDigit);
		sb.append(".");
		
		if(this.secondDigit!=null)
			sb.append(this.secondDigit);
		sb.append(".");
		
		if(this.thirdDigit!=null)
			sb.append(this.thirdDigit);

		if(this.isFourDigitScheme) {
			sb.append(".");
			if(this.fourthDigit!=null)
				sb.append(this.fourthDigit);
		}
		
		return sb.toString();
	}
	
	public String getVersion() {
		// Any non-empty qualifier gets the prefix "-IF", which suits IF-scheme objects whose
		// qualifier holds only the IF digits.
		return getVersionWithoutQualifier()+(this.qualifier!=null && !"".equals(this.qualifier) ? "-IF"+this.qualifier  : "" );
	}
	
	/**
	 * Returns the version in the CP4BA operator scheme, N.N.p for IF versions
	 * or N.N.p-qualifier / N.N.N.p-qualifier otherwise
	 * @return
	 */
	public String getAsCP4BAOperatorVersion() {
		// IF-scheme objects drop the second part: "12.0.5-IF112" gives "12.5.112".
		if(this.isIFScheme) {
			return this.firstDigit+"."+this.thirdDigit+"."+this.fifthDigit;
		} else {
			return ( this.isFourDigitScheme ? 
				this.firstDigit+"."+this.secondDigit+"."+this.thirdDigit+"."+this.fourthDigit : 
					this.firstDigit+"."+this.secondDigit+"."+this.thirdDigit )+(this.qualifier!=null && !"".equals(this.qualifier)?("-"+this.qualifier):"");
		}
	}
	
	@SuppressWarnings("boxing")
	private static String buildIFString(int interim) {
		// Zero means GA and gives no suffix. Other values are padded to three digits: 3 gives
		// "-IF003", 42 gives "-IF042", 112 gives "-IF112".
		if(interim==0) {
			return "";
		}
		return "-IF"+ (interim<10 ? "00"+interim : interim<100 ? "0"+interim : interim);
	}
	@SuppressWarnings("boxing")
	private static String buildThreeDigitVersionString(int major, int patch, int interim) {
		// Reverses the operator scheme: (22,1,5) gives "22.0.1-IF005", and (22,1,0) gives
		// "22.0.1".
		return String.valueOf(major)+".0"+"."+patch+(interim==0 ? "" : "-IF"+ (interim<10 ? "00"+interim : interim<100 ? "0"+interim : interim));
	}
	
	
	@Override 
	public boolean equals (final Object o) {
		// equals and hashCode both use only literal. Objects that compareTo treats as equal can
		// still differ here, and a file name never equals its bare version.
		if(o instanceof SemanticVersion && this.literal.equals(((SemanticVersion)o).literal)){
			return true;
		}
		return false;
	}
	
	@Override 
	public int hashCode() {
		return this.literal.hashCode();
	}
	
	/**
	 * Demonstration that prints comparisons between GA and IF levels, and prints a list before and
	 * after Collections.sort, which uses compareTo.
	 */
	public static void main(String[] args) {
		List<SemanticVersion> versionsThreeDigits = new ArrayList<SemanticVersion>();
		List<SemanticVersion> versionsFourDigits = new ArrayList<SemanticVersion>();
		
		
		SemanticVersion v112GA = new SemanticVersion("1.1.2",false);
		SemanticVersion v112IF3 = new SemanticVersion("1.1.2-IF003",false);
		SemanticVersion v112IF10 = new SemanticVersion("1.1.2-IF010",false);
		SemanticVersion v112IF11 = new SemanticVersion("1.1.2-IF011",false);
		System.out.println(v112GA+" IsOlderThan "+v112IF3+ ": "+ v112GA.isOlderThan(v112IF3));
		System.out.println(v112IF3+" IsOlderThan "+v112GA+ ": "+ v112IF3.isOlderThan(v112GA));
		System.out.println(v112IF3+" IsOlderThan "+v112IF3+ ": "+ v112IF3.isOlderThan(v112IF3));
		System.out.println(v112IF3+" IsOlderOrEqualThan "+v112IF3+ ": "+ v112IF3.isOlderOrEqualThan(v112IF3));
		
		System.out.println(v112IF3+" IsOlderThan "+v112GA+ ": "+ v112IF3.isOlderThan(v112GA));
		System.out.println(v112GA+" IsNewerThan "+v112IF3+ ": "+ v112GA.isNewerThan(v112IF3));
		System.out.println(v112IF3+" IsNewerThan "+v112GA+ ": "+ v112IF3.isNewerThan(v112GA));
		System.out.println(v112GA+" IsEqual "+v112GA+ ": "+ v112GA.isEqual(v112GA));
		System.out.println(v112IF3+" IsEqualThan "+v112GA+ ": "+ v112IF3.isEqual(v112GA));
		
		SemanticVersion v1112GA = new SemanticVersion("1.1.1.2",false);
		SemanticVersion v1112IF3 = new SemanticVersion("1.1.1.2-IF003",false);
		SemanticVersion v1112IF10 = new SemanticVersion("1.1.1.2-IF010",false);
		SemanticVersion v1112IF11 = new SemanticVersion("1.1.1.2-IF011",false);
		
		versionsThreeDigits.add(v112IF11);
		versionsThreeDigits.add(v112GA);
		versionsThreeDigits.add(v112IF10);
		versionsThreeDigits.add(v112IF3);
		
		versionsFourDigits.add(v1112IF11);
		versionsFourDigits.add(v1112GA);
		versionsFourDigits.add(v1112IF10);
		versionsFourDigits.add(v1112IF3);
	
		System.out.println("\n"+versionsFourDigits+"\n");
		Collections.sort(versionsFourDigits);
		System.out.println(versionsFourDigits+"\n");
		System.out.println(SemanticVersion.parseCP4BAOperatorVersionSemantic("22.1.5", false));
	}

}
