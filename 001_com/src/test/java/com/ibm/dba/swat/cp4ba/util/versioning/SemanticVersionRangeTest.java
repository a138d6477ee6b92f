/*
 * Checks how SemanticVersionRange reads definitions made of space-separated bounds. It covers
 * which bounds include their own version, how the reason for a failed check is worded, and how
 * blank and invalid input are handled. It also covers how operator-style ranges compare against a
 * version with a fix suffix.
 */
package com.ibm.dba.swat.cp4ba.util.versioning;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SemanticVersionRangeTest {

	@Test
	void boundariesAreInclusiveOrExclusiveAsWritten() {
		// A leading > excludes the bound itself, while <= includes it.
		assertFalse(SemanticVersionRange.containsVersion(">20.1.0 <=20.2.0", "20.1.0"));
		assertTrue(SemanticVersionRange.containsVersion(">20.1.0 <=20.2.0", "20.1.1"));
		assertTrue(SemanticVersionRange.containsVersion(">20.1.0 <=20.2.0", "20.2.0"));
		assertTrue(SemanticVersionRange.containsVersion(">=20.1.0 <20.2.0", "20.1.0"));
		// >= includes the lower bound, and < excludes the upper one.
		assertFalse(SemanticVersionRange.containsVersion(">=20.1.0 <20.2.0", "20.2.0"));
	}

	@Test
	void reasonTellsWhetherTooOldOrTooNew() {
		// 1.9.0 fails the lower bound, so the reason ends in too old; 3.0.0 further down fails the
		// upper bound and is too new.
		SemanticVersionRange.InRangeRsp old = SemanticVersionRange.containsVersionWithDetails("tool", ">=2.0.0 <3.0.0", "1.9.0");
		assertFalse(old.isInRange());
		assertTrue(old.getReason().endsWith("it is too old"), old.getReason());
		SemanticVersionRange.InRangeRsp newer = SemanticVersionRange.containsVersionWithDetails("tool", ">=2.0.0 <3.0.0", "3.0.0");
		assertTrue(newer.getReason().endsWith("it is too new"), newer.getReason());
	}

	@Test
	void emptyDefinitionAcceptsEverythingAndGarbageIsRejected() {
		// assertSame requires the shared EVERYTHING instance, not a newly built range.
		assertSame(SemanticVersionRange.EVERYTHING, SemanticVersionRange.getSemanticVersionRestriction("  ", false));
		assertTrue(SemanticVersionRange.containsVersion("", "99.0.0"));
		assertThrows(IllegalArgumentException.class, () -> SemanticVersionRange.getSemanticVersionRestriction("newest", false));
		assertThrows(RuntimeException.class, () -> SemanticVersionRange.containsVersion(">=1.0.0", "not-a-version"));
	}

	@Test
	void operatorFormatMapsThirdDigitToFixNumber() {
		// 22.1.5 in the operator format is 22.0.1 with fix 005
		SemanticVersion fix5 = new SemanticVersion("22.0.1-IF005", false);
		assertTrue(SemanticVersionRange.containsVersionCP4BAOperatorTypeRange(">=22.1.5", fix5));
		assertFalse(SemanticVersionRange.containsVersionCP4BAOperatorTypeRange(">22.1.5", fix5));
	}
}
