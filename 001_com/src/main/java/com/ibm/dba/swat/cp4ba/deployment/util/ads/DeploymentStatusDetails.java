/*
 * Turns the HTTP reply to a deploy or undeploy request into flags and a decision service id. The
 * constructor reads the status code. For a 200 reply with a JSON body, it runs the text of the
 * body's content field through up to four regex patterns in a fixed order, so a later match
 * overwrites what an earlier one set. The accessors and toString only read what the constructor
 * filled in. getDecisionServiceIdStart instead builds a normalized prefix from a project id and a
 * project name.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.ads;

import com.ibm.dba.swat.cp4ba.deployment.util.bas.ADS_PRJ;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DeploymentStatusDetails {
	/**
	 * The capture is greedy, so it runs up to the last ' on endpoint' on the matched line. The
	 * optional '= ' lets both 'decisionId = x' and 'decisionId x' yield just x.
	 */
	private static final String DEPLOYREGEX1 = "Deploy archive to the runtime with spaceId embedded.*decisionId (?:= )?(.*) on endpoint.*";
	private static final Pattern DEPLOYPATTERN1 = Pattern.compile(DEPLOYREGEX1, Pattern.MULTILINE);
	/**
	 * Same start as DEPLOYREGEX1 but ends at ' with', for the message form that names a new
	 * endpoint.
	 */
	private static final String DEPLOYREGEX2 = "Deploy archive to the runtime with spaceId embedded.*decisionId (?:= )?(.*) with.*";
	private static final Pattern DEPLOYPATTERN2 = Pattern.compile(DEPLOYREGEX2, Pattern.MULTILINE);
	/**
	 * Captures the archive name between 'deleting embedded archive ' and ' on endpoint'.
	 */
	private static final String UNDEPLOYREGEX = "deleting embedded archive (.*) on endpoint.*";
	private static final Pattern UNDEPLOYPATTERN = Pattern.compile(UNDEPLOYREGEX, Pattern.MULTILINE);
	/**
	 * Plain literal text with no capture group; it is only searched for after UNDEPLOYPATTERN has
	 * matched.
	 */
	private static final String UNDEPLOYNOTDEPLOYEDREGEX = "Archive was not deployed in runtime, no need to delete it";
	private static final Pattern UNDEPLOYNOTDEPLOYEDPATTERN = Pattern.compile(UNDEPLOYNOTDEPLOYEDREGEX, Pattern.MULTILINE);
	
	/**
	 * True only for a 200 reply with a JSON body, whether or not any pattern matched.
	 */
	public boolean successful = false;
	/**
	 * False unless a deploy pattern matched; isUndeploy is simply its negation.
	 */
	public boolean isDeploy = false;
	/**
	 * Set true when the undeploy pattern matches, then reset to false if the message also says the
	 * archive was not deployed. Read through wasArchiveUndeploy.
	 */
	public boolean archiveNotUndeployed = false;
	/**
	 * Stays null unless one of the capturing patterns matched.
	 */
	public String decisionServiceId;
	
	public int responseCode;
	public String responsePhrase;
	public String responseMessage;
	
	
	public DeploymentStatusDetails(HTTPResponseWrapper response) {
		this.responseCode = response.getResponseCode();
		this.responsePhrase = response.getReasonPhrase();
		
		// Any other reply keeps its raw text in responseMessage and leaves every flag false.
		if(responseCode==200 && response.isJSON()) {
			JSONObject respObj = response.getAsJSONObject();
			// A missing content field gives '-none-', which no pattern matches. Then the flags
			// stay false and the id stays null, yet successful still becomes true.
			this.responseMessage = respObj.has("content") ? respObj.getString("content") : "-none-";
			
			// the msg looks like: Status = deployed:
			// 	Deploy archive to the runtime with spaceId embedded = too and decisionId = 5436d94e-b16d-48de-b359-09dbfaa8aef5 on endpoint = null
			Matcher matcher = DEPLOYPATTERN1.matcher(responseMessage);
			// Each pattern has exactly one group, so the groupCount test always passes once find
			// succeeds.
			if(matcher.find() && matcher.groupCount() > 0) {
				decisionServiceId = matcher.group(1);
				isDeploy = true;
			}
			
			// the msg looks like: Status = deployed to endpoint:
			// 	Deploy archive to the runtime with spaceId embedded = too and decisionId = pachira_wow_71 with new endpoint
			// 	Your endpoint URL is: https://{host-lasomeeee}:443/pachira_wow_71/v1/decisions  moooooore stuffff
			matcher = DEPLOYPATTERN2.matcher(responseMessage);
			// Checked after DEPLOYPATTERN1, so if both match, the id captured here wins.
			if(matcher.find() && matcher.groupCount() > 0) {
				decisionServiceId = matcher.group(1);
				isDeploy = true;
			}
			
			// msg looks like: Response: Status = undeployed:
			// 	Service Endpoint Id = e028affa-d51c-40eb-880c-ae32ade63121
			// 	deleting embedded archive Forwarding on endpoint = null
			matcher = UNDEPLOYPATTERN.matcher(responseMessage);
			// Checked last, so a match here sets isDeploy back to false even if a deploy pattern
			// matched before.
			if(matcher.find() && matcher.groupCount() > 0) {
				decisionServiceId = matcher.group(1);
				isDeploy = false;
				archiveNotUndeployed = true;
				matcher = UNDEPLOYNOTDEPLOYEDPATTERN.matcher(responseMessage);
				if(matcher.find()) {
					// status is "did not delete, because archive was not deployed"
					archiveNotUndeployed = false;
				}
			}
			successful = true;
			
		}else {
			this.responseMessage = response.getAsString();
			successful = false;
		}
		return;
	}
	
	
	
	public String getDecisionServiceId() {
		return decisionServiceId; 
	}
	
	/**
	 * Example: prj.id 'Abc' and project name 'My-Svc X' give 'Abc/My-Svc X', lowered to
	 * 'abc/my-svc x', then '-' and ' ' become '_', giving 'abc/my_svc_x'. The fixed ENGLISH locale
	 * keeps lowercasing independent of the JVM default locale.
	 */
	public String getDecisionServiceIdStart(ADS_PRJ prj, String decisionServiceName, DeploymentStatus deploymentStatus) {
		String result = new StringBuilder().append(prj.id).append("/")
				.append(deploymentStatus.getProjectName(decisionServiceName))
				.toString();
		result = result.toLowerCase(Locale.ENGLISH);
		result = result.replaceAll("-", "_").replaceAll(" ", "_");
		return result;
	}
	
	/**
	 * Returns the text after the last '/'; for example 'abc/my_svc/1.0' gives '1.0'. An id with no
	 * '/' comes back whole.
	 */
	public String getDecisionServiceIdEnding() {
		String result = decisionServiceId;
		int index = decisionServiceId.lastIndexOf("/");
		if(index!=-1) {
			result = decisionServiceId.substring(index+1);
		}
		return result;
	}
	
	public boolean isDeploy() {
		return isDeploy;
	}
	
	public boolean isUndeploy() {
		return !isDeploy();
	}

	public boolean wasArchiveUndeploy() {
		return archiveNotUndeployed;
	}
	
	/**
	 * A failed reply shows the raw message on a new line. A successful one shows the flags and the
	 * id, and adds the archive flag only when isUndeploy is true.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("DeploymentStatusDetails - ")
		.append("Success '").append(successful).append("', ")
		.append("Return Code '").append(responseCode).append("' ('").append(responsePhrase).append("')");
		if(!successful) {
			sb.append(", ResponseMessage:\n")
			.append(responseMessage);
		}else {
			sb.append( new StringBuilder()
					.append(", isDeploy '").append(isDeploy()).append("', ")
					.append("isUndeploy '").append(isUndeploy()).append("'")
					.append(isUndeploy() ? ", archiveSuccessfullyUndeployed '" + wasArchiveUndeploy() + "'" : "")
					.append(", decisionServiceId '").append(getDecisionServiceId()).append("'")
					.toString()
					);
		}
		
		return sb.toString();
	}

}
