// The library part on its own: log on to the process server stand-in with VWSession, read the
// queue definitions of its region and evaluate an expression. Run it as the README says
// (java -cp <jars> 002_filenet/examples/Example.java <CE URI the stand-in printed>).
import filenet.vw.api.VWFieldDefinition;
import filenet.vw.api.VWQueueDefinition;
import filenet.vw.api.VWSession;
import filenet.vw.api.VWWorkflowSignature;
import filenet.vw.base.exprcomp.VWCompiledExpr;
import filenet.vw.base.exprcomp.VWExpr;

public class Example
{
	/**
	 * args[0] must be the CE URI; without it the array access throws.
	 */
	public static void main(String[] args)
	{
		VWSession session = new VWSession();
		session.setBootstrapCEURI(args[0]);
		session.logon("deployadmin", "deployadmin-pw", "pe_conn_os1");
		System.out.println("Isolated region " + session.getIsolatedRegion());
		for (VWQueueDefinition queue : session.fetchSystemConfiguration().getQueueDefinitions())
			System.out.println("Queue " + queue.getName() + " (type " + queue.getQueueType() + ")");
		session.logoff();

		// A signature with no fields, since the expression uses nothing but literals.
		VWWorkflowSignature none = new VWWorkflowSignature(new VWFieldDefinition[0]);
		VWCompiledExpr expr = new VWCompiledExpr();
		// 3 * 4 = 12 > 10 gives "big" and 7 mod 4 = 3, so the output is "big 3". Errors is null
		// when the expression compiled.
		String[] errors = VWExpr.compileVWExpr("if(3 * 4 > 10, \"big\", \"small\") + \" \" + convert(7 mod 4, string)", none, none, null, null, true, expr);
		// Execute gets nulls because the expression reads no fields.
		System.out.println(errors == null ? "Expression: " + expr.execute(null, null, null) : "Errors: " + String.join("; ", errors));
	}
}
