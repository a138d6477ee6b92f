/*
 * Gathers the logging category names used across the code as string constants, so that emitters
 * and configuration refer to one shared spelling. Most names are dotted paths in which a group's
 * entries extend a common prefix; VW_SOAP_TRANSPORT, for example, extends VW_SOAP. A few entries
 * stand outside their group's prefix, as noted where they appear. All fields are compile-time
 * constant strings, so code that reads them gets the text inlined and must be recompiled to see a
 * changed value.
 */
package filenet.vw.base.logging;

public interface IPELoggingSubsystems
{
	// -------------------------------------------------------------------
    // Logging category constants must be kept synchronized with all
    // VW code that emits logging entries.  If adding a logging category
    // here, make sure that at least one use of a logging category
    // exists in the runtime code
    // -------------------------------------------------------------------

   // Common
   public final static String VW_API                            = "filenet.vw.api";
   /**
    * Interface fields are implicitly public, static and final, so the modifiers on each line add
    * nothing to their meaning.
    */
   public final static String VW_BASE                           = "filenet.vw.base";
   public final static String VW_SERVER                         = "filenet.vw.server";
   /**
    * Unlike the other names in this group, the last segment is mixed case. Java string comparison
    * is case-sensitive, so this spelling must be copied exactly.
    */
   public final static String VW_LOGINMODULE                    = "filenet.vw.LoginModule";

   //Security
   public final static String VW_IDM                            = "filenet.vw.idm";
   /**
    * Sits directly under the vw prefix beside VW_IDM, with no security segment between.
    */
   public final static String VW_PPM                            = "filenet.vw.ppm";

   // VW_Router
   public final static String VW_ROUTER                         = "filenet.vw.router";

   // Soap
   public final static String VW_SOAP                           = "filenet.vw.soap";
   /**
    * Both soap entries begin with the full VW_SOAP value, so anything keyed on that prefix covers
    * them too.
    */
   public final static String VW_SOAP_TRANSPORT                 = "filenet.vw.soap.transport";
   public final static String VW_SOAP_SERVER                    = "filenet.vw.soap.server";

   // Sysutils
   public final static String VW_SYSUTILS                       = "filenet.vw.sysutils";
   /**
    * Extends VW_SYSUTILS by one segment.
    */
   public final static String VW_SYSUTILS_IMAGESERVICES         = "filenet.vw.sysutils.imageservices";

   // Timer
   public final static String VW_TIMER                          = "filenet.vw.timer";

   // Coordinator Client
   public final static String VW_APPS_COORDINATOR               = "filenet.vw.apps.coordinator";

   //Designer
   public final static String VW_APPS_DESIGNER                  = "filenet.vw.apps.designer";

   //Taskman
   public final static String VW_APPS_TASKMAN                   = "filenet.vw.apps.taskman";
   /**
    * The last segments read integrator and wfservices, not the constant suffixes, so these names
    * cannot be derived from the constant names.
    */
   public final static String VW_APPS_TASKMAN_CM                = "filenet.vw.apps.taskman.integrator";
   public final static String VW_APPS_TASKMAN_WF                = "filenet.vw.apps.taskman.wfservices";

   // Toolkit
   public final static String VW_TOOLKIT_UTILS                  = "filenet.vw.toolkit.utils";
   public final static String VW_TOOLKIT_UTILS_WS               = "filenet.vw.toolkit.utils.ws";
   public final static String VW_TOOLKIT_UTILS_UICONTROLS       = "filenet.vw.toolkit.utils.uicontrols";

   //Component Integrator
   public final static String CI								= "filenet.vw.ComponentIntegrator";
   /**
    * Built by concatenation with CI; the result is still a constant expression, so it is inlined
    * like the literals and follows any edit to CI.
    */
   public final static String CI_WS 							= CI + ".WebServices";
   /**
    * Appends to CI directly, not to CI_WS, so changing CI_WS's suffix would leave this value and
    * the other WebServices entries unchanged.
    */
   public final static String CI_WS_CALL 					= CI + ".WebServices.Call";
   public final static String CI_WS_SSL 						= CI + ".WebServices.SSL";
   /**
    * Its last segment is lower case, while its siblings use capitalised segments.
    */
   public final static String CI_WS_EVENT_LISTENER 			= CI + ".WebServices.eventlistener";
   public final static String CI_JAVA						= CI + ".JavaAdaptor";
   /**
    * Repeats the JavaAdaptor text instead of concatenating with CI_JAVA, so the two must be edited
    * together.
    */
   public final static String CI_JAVA_PARAMS					= CI + ".JavaAdaptor.params";

   // WS API
   public final static String WS_API                            = "filenet.ws.api";
   /**
    * Extends WS_API. The ws branch sits beside the vw branch, not under it.
    */
   public final static String WS_API_UDDI                       = "filenet.ws.api.uddi";
   public final static String WS_API_WSRR                       = "filenet.ws.api.wsrr";

   // WS Utils
   public final static String WS_UTILS                          = "filenet.ws.utils";
   public final static String WS_UTILS_SCHEMA                   = "filenet.ws.utils.schema";

   // VW_WS
   public final static String WS_UTILS_ATT                      = "filenet.ws.utils.att";
   /**
    * This entry and the one above sit under the VW_WS heading but extend the WS_UTILS value rather
    * than a vw.ws prefix.
    */
   public final static String WS_UTILS_SOAPACTION               = "filenet.ws.utils.soapaction";

   /**
    * These four extend one another in turn, each adding one segment to VW_WS_SERVER.
    */
   public final static String VW_WS_SERVER                     = "filenet.vw.ws.server";
   public final static String VW_WS_SERVER_LOAD                = "filenet.vw.ws.server.load";
   public final static String VW_WS_SERVER_AXIS                = "filenet.vw.ws.server.axis";
   public final static String VW_WS_SERVER_AXIS_HANDLER        = "filenet.vw.ws.server.axis.handler";

   // WS Listener Axis
   public final static String WS_LISTENER_AXIS                  = "filenet.ws.listener.axis";
   /**
    * Both extend WS_LISTENER_AXIS by one segment.
    */
   public final static String WS_LISTENER_AXIS_DETAIL           = "filenet.ws.listener.axis.detail";
   public final static String WS_LISTENER_AXIS_RM               = "filenet.ws.listener.axis.rm";

   public final static String WS_LISTENER_HTTP                  = "filenet.ws.listener.http";
   /**
    * The last segment is spelled out as request, not shortened like the constant name.
    */
   public final static String WS_LISTENER_HTTP_REQ              = "filenet.ws.listener.http.request";

   public final static String WS_LISTENER_UDDI                  = "filenet.ws.listener.uddi";
   /**
    * These three extend the shared listener prefix but neither WS_LISTENER_HTTP nor one another.
    */
   public final static String WS_LISTENER_PSSIM                 = "filenet.ws.listener.pssim";
   public final static String WS_LISTENER_UTILS                 = "filenet.ws.listener.utils";

   // WS Listener WSDL
   public final static String WS_LISTENER_WSDL                  = "filenet.ws.listener.wsdl";
   /**
    * Lies under WS_LISTENER_UTILS's value, not under WS_LISTENER_WSDL, despite its heading.
    */
   public final static String WS_LISTENER_UTILS_PROPS           = "filenet.ws.listener.utils.properties";

   // PE CE utils
   public final static String PE_CEUTILS                        = "filenet.pe.ceutils";
   /**
    * Extends PE_CEUTILS by one segment.
    */
   public final static String PE_CEUTILS_TOKEN                  = "filenet.pe.ceutils.token";

   // PE CE workflow event handler
   public final static String PE_CEWF                           = "filenet.pe.ce.wfeventhandler";

   /**
    * The soap pair uses a pe prefix, separate from the vw soap names above.
    */
   public final static String PE_SOAP                          = "filenet.pe.soap";
   public final static String PE_SOAP_RPC                      = "filenet.pe.soap.rpc";

   // PE PEORB
   public final static String PE_PEORB_CLIENT                   = "filenet.pe.peorb.client";
   /**
    * Extends PE_PEORB_CLIENT. The orb, rpc.only and system names below sit beside client under the
    * peorb prefix, and the timer name extends PE_PEORB_ORB.
    */
   public final static String PE_PEORB_CLIENT_TOKEN             = "filenet.pe.peorb.client.token";

   // PE PEORB server entry/exit call logging
   public final static String PE_PEORB_ORB                      = "filenet.pe.peorb.orb";

   // PEORB only
   public final static String PE_PEORB_RPC_ONLY                 = "filenet.pe.peorb.rpc.only";

   // PEORB System Properties
   public final static String PE_PEORB_SYSTEM_PROP              = "filenet.pe.peorb.system";

   // PEORB Server Timing Info
   public final static String PE_PEORB_ORB_TIMER                = "filenet.pe.peorb.orb.timer";

   // PERPC Input and Output parameters from the calls (low level)
   public final static String PE_RPC_IN_PARAM                   = "filenet.pe.rpc.parameter.in";
   /**
    * Pairs with the in entry above; both sit under a parameter segment.
    */
   public final static String PE_RPC_OUT_PARAM                  = "filenet.pe.rpc.parameter.out";

   // Timing for individual RPC calls
   public final static String PE_RPC_TIMER                      = "filenet.pe.rpc.timer";

   // PERPC exceptions that are not translated into PE specific exceptions
   public final static String PE_RPC_EXCEPTION                  = "filenet.pe.rpc.exception";

   // Short-circuiting of RPC calls when the client and the
   // worker(s) are running in the same JVM
   public final static String PE_SHORTCIRCUIT                   = "filenet.vw.shortcircuit";

   // Call stack for RPC
   public final static String PE_RPC_CALL_STACK                 = "filenet.pe.rpc.call.stack";

   // Application server testing
   public final static String PE_TEST_APPSERVER                 = "filenet.pe.test.appserver";

   // PE EJB client only
   public final static String PE_EJB                            = "filenet.pe.ejb.client";

   // PE EJB client RPC only
   public final static String PE_EJB_RPC_ONLY                   = "filenet.pe.ejb.rpc.only";

   // Single Sign-on
   public final static String PE_SSO                            = "filenet.pe.sso";

   // PE HTTP APIs
   public final static String PE_HTTP                           = "filenet.pe.HTTP";
   /**
    * Unlike every other name here, it has no dotted prefix; PE_HTTP above ends in the same
    * upper-case text.
    */
   public final static String HTTP								= "HTTP";

   // Logging category from the rules daemon
   public final static String RULES_DAEMON                      = "filenet.rules.daemon";
   
   //PA logging category
   public final static String PA = "filenet.pa";
   /**
    * The entries below extend PA's value, except PA_APPS_ROLLUP, PA_ROLLUP_DB and PA_ROLLUP_ETL,
    * which use a separate eventexporter path that a PA prefix does not match.
    */
   public final static String PA_REMOTE = "filenet.pa.remote";
   public final static String PA_ADMIN_UPGRADE = "filenet.pa.admin.upgrade";
   /**
    * The value's last segment differs in form from the constant name, so copy the value rather
    * than a spelling built from the name.
    */
   public final static String PA_ADMIN_UPGRADE_3200_2_3300 = "filenet.pa.admin.upgrade.v3200to3300";
   public final static String PA_APPS_ROLLUP = "filenet.eventexporter.ca.compression.apps.rollup";
   public final static String PA_SUPPORT = "filenet.pa.support";
   public final static String PA_DATACOLLECTOR = "filenet.pa.datacollector";
   public final static String PA_MAIN = "filenet.pa.main";
   public final static String PA_OLAP = "filenet.pa.olap";
   public final static String PA_PUBLISHER = "filenet.pa.publisher";
   public final static String PA_PUBLISHER_FACT = "filenet.pa.publisher.fact";
   public final static String PA_PUBLISHER_UDF = "filenet.pa.publisher.udf";
   public final static String PA_ROLLUP_DB = "filenet.eventexporter.ca.compression.rollup.db";
   public final static String PA_ROLLUP_ETL = "filenet.eventexporter.ca.compression.rollup.etl";
   public final static String PA_SQL="filenet.pa.sql";
   public final static String PA_UTIL="filenet.pa.util";

   // REST servlet related loggers
   public final static String REST_SERVLET = "filenet.pe.rest.servlet"; // main.
   public final static String REST_REQUEST = "filenet.pe.rest.request"; // parsing/validating requests
   public final static String REST_RESPONSE = "filenet.pe.rest.response"; // formatting responses
   public final static String REST_HANDLER = "filenet.pe.rest.handler"; // bus obj executions
   public final static String REST_UTILS = "filenet.pe.rest.utils";
   /**
    * Uses camel case in its last segment, unlike the other REST names.
    */
   public final static String REST_AUDIT_TRAIL = "filenet.pe.rest.auditTrail";

   // for REST Case Workflow Launcher
   public final static String CASE_WFL_LAUNCHER = "filenet.pe.ce.casehandlers";
   
}
