/*
 * Checks variable resolution in the V2 and V1 resolvers and in conditional statements, against a
 * global map where isStarterDeployment is "true" and host is "global-host". The V2 tests cover
 * dynamic $( )$ variables and static $$( )$$ variables under each MODE. They also cover the
 * failures for unknown or unterminated variables.
 */
package com.ibm.dba.swat.cp4ba.util;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.util.ReplacementVarResolver.MODE;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

class ReplacementVarResolverTest {

	private final ILog log = SimpleLoggingImpl.getDebugInstanceOnly("");

	private static Map<String, String> global() {
		Map<String, String> global = new HashMap<>();
		global.put("isStarterDeployment", "true");
		global.put("host", "global-host");
		return global;
	}

	@Test
	void v2ResolvesFromInternalThenGlobalContextWithDefaultsAndOperations() {
		Map<String, Object> internal = new HashMap<>();
		internal.put("host", "internal-host");
		// host comes from the internal map, which wins over the global one. port is unset, so it
		// falls back to 9443. "!" turns "true" into "false", and ISNOTSET(mail) is true because
		// mail is in neither map.
		assertEquals("internal-host:9443 false true",
				ReplacementVarResolverV2.resolve(log, MODE.DYNAMIC, null, global(), internal, false,
						"$(host)$:$(port|default=9443)$ $(!isStarterDeployment)$ $(ISNOTSET(mail))$"));
	}

	@Test
	void v2StaticVariablesFirstThenDynamicAndUnresolvedFail() {
		// The static part is resolved first (!true gives false), then the dynamic $(host)$ becomes
		// global-host.
		assertEquals("false && global-host",
				ReplacementVarResolverV2.resolve(log, MODE.DYNAMICWITHSTATICUPDATE, null, global(), null, false, "$$(!isStarterDeployment)$$ && $(host)$"));
		// static mode leaves unknown variables as they are
		assertEquals("$$(unknown)$$", ReplacementVarResolverV2.resolve(log, MODE.STATIC, null, global(), null, false, "$$(unknown)$$"));
		// Outside STATIC mode, a static variable that cannot be resolved is an error.
		assertThrows(VariableResolutionUnresolvedStaticVariableException.class,
				() -> ReplacementVarResolverV2.resolve(log, MODE.DYNAMICWITHSTATICUPDATE, null, global(), null, false, "$$(unknown)$$"));
		// In DYNAMIC mode any static variable fails, even one whose value is known.
		assertThrows(VariableResolutionUnresolvedStaticVariableException.class,
				() -> ReplacementVarResolverV2.resolve(log, MODE.DYNAMIC, null, global(), null, false, "$$(host)$$"));
		assertThrows(IllegalArgumentException.class, () -> ReplacementVarResolverV2.resolve(log, MODE.DYNAMIC, null, global(), null, false, "$(unknown)$"));
		// A variable whose closing ")$" is missing is rejected.
		assertThrows(IllegalArgumentException.class, () -> ReplacementVarResolverV2.resolve(log, MODE.DYNAMIC, null, global(), null, false, "$(host"));
	}

	@Test
	void conditionalStatementsChooseTheBranchAndFailWhereTold() {
		// The IF condition is itself a dynamic variable, so the branch follows isStarterDeployment
		// in the map given to evaluate.
		String stmt = "§IF($(isStarterDeployment)$)§(starter)§ELSE§(enterprise)ENDIF§";
		assertEquals("starter", ConditionalStmtParser.parseText(stmt).evaluate(log, MODE.DYNAMIC, null, global(), null, false));
		Map<String, String> enterprise = global();
		enterprise.put("isStarterDeployment", "false");
		assertEquals("enterprise", ConditionalStmtParser.parseText(stmt).evaluate(log, MODE.DYNAMIC, null, enterprise, null, false));
		// A §FAIL in the branch that is chosen raises EvaluationFailedException with the given
		// text.
		assertThrows(EvaluationFailedException.class, () -> ConditionalStmtParser.parseText("§IF(false)§(mail)§ELSE§(§FAIL(no mail))ENDIF§")
				.evaluate(log, MODE.DYNAMIC, null, global(), null, false));
	}

	@Test
	void v1ResolvesDollarKeysWithDefaultsAndNegation() {
		// V1 uses $key$ without brackets. A default follows the closing $ as "default=", so the
		// unset port becomes 8080.
		assertEquals("global-host false 8080", ReplacementVarResolverV1.resolve(log, null, global(), null, false, false, "$host$ $!isStarterDeployment$ $port$default=8080"));
		// V1 leaves unknown keys in place instead of failing.
		assertEquals("$unknown$", ReplacementVarResolverV1.resolve(log, null, global(), null, false, false, "$unknown$"));
	}
}
