/*
 * Parses restriction text such as ">=22.1.0 <22.2.0" into an optional lower and an optional upper
 * SemanticVersion boundary, each with an inclusive flag, and tests versions against them.
 * getSemanticVersionRestriction scans the text with a regular expression and builds each boundary
 * with either the plain SemanticVersion constructor or the CP4BA operator parser. It then
 * validates the boundaries and returns a range whose boundaries are final, or the shared
 * EVERYTHING instance for blank text. containsVersionWithDetails checks the lower boundary before
 * the upper one and returns an InRangeRsp carrying a reason on failure. The static helpers parse a
 * fresh range on every call, so repeated checks against one restriction can reuse a parsed
 * instance.
 */
package com.ibm.dba.swat.cp4ba.util.versioning;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is used to evaluate restrictions in terms of SemanticVersions<br>
 * So the following filter may make sense:
 * 
 * "&gt;=X.Y.Z &lt;=  X.Y.Z"
 */
public class SemanticVersionRange {
    /**
     * Result of a range check: either a bare flag, or a failure with a reason naming the boundary
     * that rejected the version.
     */
    public static class InRangeRsp {
        private boolean isInRange;
        private String reason;

        public InRangeRsp(boolean isInRange) {
            super();
            this.isInRange = isInRange;
        }

        /**
         * This constructor always sets the flag to false, so a non-null reason only ever
         * accompanies an out-of-range result.
         */
        public InRangeRsp(String reason) {
            super();
            this.isInRange = false;
            this.reason = reason;
        }

        /**
         * @return the inRange
         */
        public boolean isInRange() {
            return this.isInRange;
        }

        /**
         * @return the reason
         */
        public String getReason() {
            return this.reason;
        }

        @Override
        public String toString() {
            // The reason part is appended only when a reason exists, that is, for results built
            // with the reason constructor.
            return "In range '" + this.isInRange + "'" + (this.reason != null ? " - Reason '" + this.reason + "'" : "");
        }
    }

    /**
     * Appended to every parse error message to show the expected syntax.
     */
    private static final String VALIDFORMAT = "format: >|>=A.B.C <|<=D.E.F where one of the components may not be provided";
    /**
     * Group 1 captures the comparison operator and group 2 the version text; the operator
     * alternation contains empty alternatives, so a match may carry an empty group 1.
     */
    private static final String VERSIONREGEX = "(>=||>||<=||<)\\s*(\\d*\\.\\d*.\\.\\d*.)";
    private static final Pattern VERSIONEXPATTERN = Pattern.compile(VERSIONREGEX, Pattern.MULTILINE);
    /**
     * Raw restriction text, which toString returns unchanged whenever it is not null.
     */
    private String versionRestrictionDefinition;
    /**
     * Null means no lower limit. When set, versions below it, or equal to it while the flag is
     * false, are rejected.
     */
    private final SemanticVersion lowerBoundary;
    private final boolean lowerBoundaryInclusive;
    /**
     * Null means no upper limit. When set, versions above it, or equal to it while the flag is
     * false, are rejected.
     */
    private final SemanticVersion upperBoundary;
    private final boolean upperBoundaryInclusive;

    /**
     * Has no boundaries, so every version is accepted; it is returned for null or whitespace-only
     * definitions.
     */
    public static final SemanticVersionRange EVERYTHING = new SemanticVersionRange("", null, false, null, false);

    /**
     * Parses a semantic version range. <br>
     * A restriction consists of an optional lower boundary ('&gt;' or '&gt;=') and an optional
     * upper boundary ('&lt;' or '&lt;='), each followed by a version.<br>
     * Example:<br>
     * '&gt;20.1.0 &lt;=20.2.0'<br>
     * A null or empty definition yields EVERYTHING.
     * 
     * @param versionRestrictionDefinition
     * @param useCP4BAOperatorFormat if true the versions are parsed in the CP4BA operator format
     * @return a SemanticVersionRange object
     */
    public static SemanticVersionRange getSemanticVersionRestriction(String versionRestrictionDefinition,
            boolean useCP4BAOperatorFormat) {
        // '>20.1.0 <=20.2.0'
        // 23.0.0 is outside the range

        SemanticVersion lowerBoundary = null;
        SemanticVersion upperBoundary = null;
        boolean lowerBoundaryInclusive = false;
        boolean upperBoundaryInclusive = false;
        boolean isValid = false;

        // Trimming first lets whitespace-only input return EVERYTHING instead of reaching the
        // validity check and throwing.
        versionRestrictionDefinition = versionRestrictionDefinition != null ? versionRestrictionDefinition.trim() : null;
        if (versionRestrictionDefinition == null || versionRestrictionDefinition.trim().length() == 0) {
            return EVERYTHING;
        }

        // search for various operator and symantic version
        Matcher regexMatcher = VERSIONEXPATTERN.matcher(versionRestrictionDefinition);
        // Each match sets one side of the range, so a later match for the same side overwrites the
        // boundary and flag from an earlier one.
        while (regexMatcher.find()) {
            // Only a match with a recognised (non-empty) operator counts as valid.
            isValid = isValid || (regexMatcher.group(1) != null && regexMatcher.group(1).length() > 0);
            // groupCount reports the number of capturing groups in the pattern, which is two here,
            // so this holds for every match.
            if (regexMatcher.groupCount() == 2) {
                String operator = regexMatcher.group(1);
                String versionStr = regexMatcher.group(2);
                operator = (operator != null ? operator.trim() : operator);
                versionStr = (versionStr != null ? versionStr.trim() : versionStr);

                // Operators starting with '<' fill the upper boundary and those starting with '>'
                // fill the lower one; the flag records whether equality is allowed.
                if ("<=".equals(operator)) {
                    upperBoundary = useCP4BAOperatorFormat ?
                            SemanticVersion.parseCP4BAOperatorVersionSemantic(versionStr, false) :
                            new SemanticVersion(versionStr, false);
                    upperBoundaryInclusive = true;
                } else if ("<".equals(operator)) {
                    upperBoundary = useCP4BAOperatorFormat ?
                            SemanticVersion.parseCP4BAOperatorVersionSemantic(versionStr, false) :
                            new SemanticVersion(versionStr, false);
                    upperBoundaryInclusive = false;
                } else if (">=".equals(operator)) {
                    lowerBoundary = useCP4BAOperatorFormat ?
                            SemanticVersion.parseCP4BAOperatorVersionSemantic(versionStr, false) :
                            new SemanticVersion(versionStr, false);
                    lowerBoundaryInclusive = true;
                } else if (">".equals(operator)) {
                    lowerBoundary = useCP4BAOperatorFormat ?
                            SemanticVersion.parseCP4BAOperatorVersionSemantic(versionStr, false) :
                            new SemanticVersion(versionStr, false);
                }
            }
        }

        // Thrown when no match carried a non-empty operator, which includes text with no match at
        // all.
        if (isValid == false) {
            throw new IllegalArgumentException(
                    "Version definition '" + versionRestrictionDefinition +
                            "' is not valid - " +
                            VALIDFORMAT);
        }

        // Boundaries are built without throwing, so their validity is checked only here; the
        // message always renders the boundary in CP4BA operator format, whichever parser built it.
        if (lowerBoundary != null && lowerBoundary.isValid() == false) {
            throw new IllegalArgumentException(
                    "Lower boundary definition '" + lowerBoundary.getAsCP4BAOperatorVersion() +
                            "' is not valid - " +
                            VALIDFORMAT);
        }

        if (upperBoundary != null && upperBoundary.isValid() == false) {
            throw new IllegalArgumentException(
                    "Upper boundary definition '" + upperBoundary.getAsCP4BAOperatorVersion() +
                            "' is not valid - " +
                            VALIDFORMAT);
        }

        // The trimmed text is stored, so toString returns it rather than rebuilding the text from
        // the boundaries.
        return new SemanticVersionRange(versionRestrictionDefinition, lowerBoundary, lowerBoundaryInclusive, upperBoundary, upperBoundaryInclusive);
    }

    /**
     * A null boundary is ignored for evaluation
     */
    public SemanticVersionRange(String versionRestrictionDefinition,
            final SemanticVersion lowerBoundary, boolean lowerBoundaryInclusive,
            final SemanticVersion upperBoundary, boolean upperBoundaryInclusive) {
        super();

        // No ordering between the boundaries is checked, so a lower boundary above the upper one
        // makes the range reject every version.
        this.versionRestrictionDefinition = versionRestrictionDefinition;
        this.lowerBoundary = lowerBoundary;
        this.lowerBoundaryInclusive = lowerBoundaryInclusive;
        this.upperBoundary = upperBoundary;
        this.upperBoundaryInclusive = upperBoundaryInclusive;
    }

    public boolean containsVersion(SemanticVersion version) {
        // Passes a null label and keeps only the flag, discarding any reason text.
        return containsVersionWithDetails(null, version).isInRange();
    }

    public boolean containsVersion(String versionStr) {
        return containsVersionWithDetails(null, versionStr).isInRange;
    }

    public InRangeRsp containsVersionWithDetails(String label, String versionStr) {
        // Always parsed with the plain constructor, even when the range itself came from the CP4BA
        // operator parser.
        SemanticVersion version = new SemanticVersion(versionStr, false);
        if (version.isValid() == false) {
            // Unlike range parsing, an invalid version here raises a RuntimeException rather than
            // an IllegalArgumentException.
            throw new RuntimeException("Version '" + versionStr + "' is not a valid SemanticVersion definition. " +
                    "Valid one are three (X.Y.Z) or four (X.X.Y.Z) digit version with an optional qualifier 'alpha', 'beta', 'sp', 'IFAAA' joind by '-' where AAA is a three digit number");
        }

        return containsVersionWithDetails(label, version);
    }

    public InRangeRsp containsVersionWithDetails(String label, SemanticVersion version) {
        // '>20.1.0 <=20.2.0'
        // 23.0.0 is outside the range

        if (lowerBoundary != null) {
            // A positive result is reported as the version being below the boundary ("too old").
            // For ">=22.1.0 <22.2.0", 22.0.1 gives a positive comparison and is rejected here.
            int comparison = lowerBoundary.compareTo(version);
            // Equality rejects the version only when the lower boundary is exclusive.
            if ((comparison == 0 && !lowerBoundaryInclusive) || comparison > 0) {
                // The label is concatenated directly, so a null label shows up as "null" in the
                // message.
                return new InRangeRsp("Actual " + label + " version '" + version.getVersionWithoutQualifier() + "' is not within supported range '" + this + "', it is too old");
            }
        }

        if (upperBoundary != null) {
            // For ">=22.1.0 <22.2.0" and 22.2.0, the comparison is 0 and the flag is false, giving
            // "too new"; 22.1.0 passes, because the lower boundary is inclusive.
            int comparison = upperBoundary.compareTo(version);
            if ((comparison == 0 && !upperBoundaryInclusive) || comparison < 0) {
                return new InRangeRsp("Actual " + label + " version '" + version.getVersionWithoutQualifier() + "' is not within supported range '" + this + "', it is too new");
            }
        }

        // Reached when every boundary that is present accepts the version, or when neither is set,
        // as for EVERYTHING.
        return new InRangeRsp(true);
    }

    /**
     * These four helpers parse the restriction with the plain constructor, and each call parses it
     * again.
     */
    public static boolean containsVersion(String versionRestrictionDefinition, SemanticVersion version) {
        SemanticVersionRange versionRange = getSemanticVersionRestriction(versionRestrictionDefinition, false);
        return versionRange.containsVersionWithDetails(null, version).isInRange;
    }

    public static InRangeRsp containsVersionWithDetails(String label, String versionRestrictionDefinition, SemanticVersion version) {
        SemanticVersionRange versionRange = getSemanticVersionRestriction(versionRestrictionDefinition, false);
        return versionRange.containsVersionWithDetails(label, version);
    }

    public static boolean containsVersion(String versionRestrictionDefinition, String versionStr) {
        SemanticVersionRange versionRange = getSemanticVersionRestriction(versionRestrictionDefinition, false);
        return versionRange.containsVersion(versionStr);
    }

    public static InRangeRsp containsVersionWithDetails(String label, String versionRestrictionDefinition, String versionStr) {
        SemanticVersionRange versionRange = getSemanticVersionRestriction(versionRestrictionDefinition, false);
        return versionRange.containsVersionWithDetails(label, versionStr);
    }

    /**
     * Only the restriction text goes through the CP4BA operator parser; a version given as a
     * String is still parsed by the plain constructor.
     */
    public static boolean containsVersionCP4BAOperatorTypeRange(String versionRestrictionDefinition, SemanticVersion version) {
        SemanticVersionRange versionRange = getSemanticVersionRestriction(versionRestrictionDefinition, true);
        return versionRange.containsVersionWithDetails(null, version).isInRange;
    }

    public static InRangeRsp containsVersionWithDetailsCP4BAOperatorTypeRange(String label, String versionRestrictionDefinition, SemanticVersion version) {
        SemanticVersionRange versionRange = getSemanticVersionRestriction(versionRestrictionDefinition, true);
        return versionRange.containsVersionWithDetails(label, version);
    }

    public static boolean containsVersionCP4BAOperatorTypeRange(String versionRestrictionDefinition, String versionStr) {
        SemanticVersionRange versionRange = getSemanticVersionRestriction(versionRestrictionDefinition, true);
        return versionRange.containsVersion(versionStr);
    }

    public static InRangeRsp containsVersionWithDetailsCP4BAOperatorTypeRange(String label, String versionRestrictionDefinition, String versionStr) {
        SemanticVersionRange versionRange = getSemanticVersionRestriction(versionRestrictionDefinition, true);
        return versionRange.containsVersionWithDetails(label, versionStr);
    }

    @Override
    public String toString() {
        // Ranges from getSemanticVersionRestriction always hold non-null text, so the rebuilt form
        // below is used only for ranges constructed directly with a null definition.
        if (this.versionRestrictionDefinition != null) {
            return this.versionRestrictionDefinition;
        }

        String prefix = (lowerBoundary != null ?
                (lowerBoundaryInclusive ? "<=" : "<") + lowerBoundary.getAsCP4BAOperatorVersion() : "");

        // A single space separates the two parts only when both boundaries exist.
        if (lowerBoundary != null && upperBoundary != null) {
            prefix += " ";
        }

        String postfix = (upperBoundary != null ?
                (upperBoundaryInclusive ? ">=" : ">") + upperBoundary.getAsCP4BAOperatorVersion() : "");

        return prefix + postfix;
    }

    /** Here just to test the behavior of the range */
    public static void main(String[] args) {
        // Lower boundary 22.1.0 is inclusive and upper boundary 22.2.0 is exclusive; each
        // following line prints whether the given version falls inside.
        SemanticVersionRange r = getSemanticVersionRestriction(">=22.1.0 <22.2.0", true);

        System.out.println(">=22.1.0  21.0.3-IF015  <22.2.0 " + r.containsVersion("21.0.3-IF015"));
        System.out.println(">=22.1.0  22.0.1        <22.2.0 " + r.containsVersion("22.0.1"));
        System.out.println(">=22.1.0  22.0.1-IF005  <22.2.0 " + r.containsVersion("22.0.1-IF005"));
        System.out.println(">=22.1.0  22.0.2-IF005  <22.2.0 " + r.containsVersion("22.0.2-IF005"));
        System.out.println(">=22.1.0  22.0.2        <22.2.0 " + r.containsVersion("22.0.2"));
        System.out.println(">=22.1.0  22.0.3        <22.2.0 " + r.containsVersion("22.0.3"));

        System.out.println();
        // The static helper parses the restriction with the plain constructor, unlike r above, so
        // its output can be compared with the earlier lines.
        System.out.println(">=22.1.0  22.0.1        <22.2.0 " + containsVersion(">=22.1.0 <22.2.0", "22.0.1"));
        System.out.println(">=22.1.0  22.0.2        <22.2.0 " + containsVersion(">=22.1.0 <22.2.0", "22.0.2"));
    }

}
