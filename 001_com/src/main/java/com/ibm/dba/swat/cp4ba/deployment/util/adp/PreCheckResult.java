/*
 * Turns the JSON reply of a deployment precheck into nested objects with public fields and renders
 * them as indented text for logs. The top-level constructor takes an HTTP response or a ready
 * JSONObject, and init() splits the body into either a precheck report or an error payload. A
 * report holds an optional SystemPrecheck and ProjectPrecheck, each built from its own JSON
 * sub-object, with lists of Result entries shared by both. Missing string keys become
 * "-undefined-", missing numbers 0, and missing sub-objects null, so callers must check sections
 * for null. preCheckSuccessfull() combines the parse outcome with the reported check flag.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.adp;

import com.ibm.dba.swat.cp4ba.deployment.util.bas.ADP_PRJ;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one parsed precheck outcome; all state is in public fields filled by the constructors, and
 * none of them change it afterwards.
 */
public class PreCheckResult
{
    /**
     * One entry of a "result" array, shared by the system and project sections; each of its four
     * fields falls back to "-undefined-" when its key is absent.
     */
    public static class Result {
        public String type;
        public String errorId;
        public String explanation;
        public String action;

        /**
         * Reads each key only if present, so a partial entry such as {"type":"Success"} still
         * builds, with errorId, explanation and action left as "-undefined-".
         */
        public Result(JSONObject json) {
            this.type = json.has("type") ? json.getString("type") : "-undefined-";
            if (json.has("errorId"))
            {
                // errorId is read as a plain Object because it may arrive as a number or another
                // JSON type as well as a string, e.g. 42 is stored as "42".
                Object errorId = json.get("errorId");
                if (errorId instanceof String)
                {
                    this.errorId = (String)errorId;
                }
                else
                {
                    // non-string error IDs are kept in their textual form
                    this.errorId = errorId.toString();
                }
            }
            else
            {
                this.errorId = "-undefined-";
            }
            this.explanation = json.has("explanation") ? json.getString("explanation") : "-undefined-";
            this.action = json.has("action") ? json.getString("action") : "-undefined-";
        }

        @Override
        public String toString()
        {
            return this.toString(0);
        }

        /**
         * Always prints type, then adds errorId, explanation and action only when they differ from
         * "-undefined-"; e.g. {"type":"Informational","errorId":"A800"} renders as the indent
         * prefix followed by "Result: type 'Informational', errorId 'A800'".
         */
        public String toString(int indent)
        {
            StringBuilder sb = new StringBuilder();
            sb
                .append(Util.indent(indent)).append("Result: ")
                .append("type '").append(this.type).append("'");
            // Comparing the constant to the field keeps this check from throwing if the field were
            // ever null.
            if (!"-undefined-".equals(this.errorId))
            {
                sb.append(", ").append("errorId '").append(this.errorId).append("'");
            }
            if (!"-undefined-".equals(this.explanation))
            {
                sb.append(", ").append("explanation '").append(this.explanation).append("'");
            }
            if (!"-undefined-".equals(this.action))
            {
                sb.append(", ").append("action '").append(this.action).append("'");
            }
            return sb.toString();
        }
    }

    /**
     * The "systemPrecheck" section: a failure flag, its result entries, and optional data and
     * status sub-objects that stay null when their keys are absent.
     */
    public static class SystemPrecheck {
        public boolean checkFailed;
        public List<Result> result;
        public Data data;
        public Status status;

        /**
         * Connection states and project counters from the "data" sub-object; absent strings become
         * "-undefined-", absent counters 0 and canDeploy false.
         */
        public static class Data {
            public String caConnectionState;
            public int caProjectsAvailable;
            public int caProjectsDeleteState;
            public int caProjectsUsed;
            public boolean canDeploy;
            public String cpeConnectionState;
            public String gitConnectionState;
            public String umsTeamConnectionState;

            /**
             * Each key is read only when present, so an empty object yields all defaults and no
             * exception.
             */
            public Data(JSONObject json) {
                this.caConnectionState = json.has("caConnectionState") ? json.getString("caConnectionState") : "-undefined-";
                this.caProjectsAvailable = json.has("caProjectsAvailable") ? json.getInt("caProjectsAvailable") : 0;
                this.caProjectsDeleteState = json.has("caProjectsDeleteState") ? json.getInt("caProjectsDeleteState") : 0;
                this.caProjectsUsed = json.has("caProjectsUsed") ? json.getInt("caProjectsUsed") : 0;
                this.canDeploy = json.has("canDeploy") ? json.getBoolean("canDeploy") : false;
                this.cpeConnectionState = json.has("cpeConnectionState") ? json.getString("cpeConnectionState") : "-undefined-";
                this.gitConnectionState = json.has("gitConnectionState") ? json.getString("gitConnectionState") : "-undefined-";
                this.umsTeamConnectionState = json.has("umsTeamConnectionState") ? json.getString("umsTeamConnectionState") : "-undefined-";
            }

            @Override
            public String toString()
            {
                return this.toString(0);
            }

            public String toString(int indent)
            {
                StringBuilder sb = new StringBuilder();
                sb
                    .append(Util.indent(indent)).append("Data: ")                    
                    .append("caConnectionState '").append(this.caConnectionState).append("'")
                    .append(", ").append("caProjectsAvailable '").append(this.caProjectsAvailable).append("'")
                    .append(", ").append("caProjectsDeleteState '").append(this.caProjectsDeleteState).append("'")
                    .append(", ").append("caProjectsUsed '").append(this.caProjectsUsed).append("'")
                    .append(", ").append("canDeploy '").append(this.canDeploy).append("'")
                    .append(", ").append("cpeConnectionState '").append(this.cpeConnectionState).append("'")
                    .append(", ").append("gitConnectionState '").append(this.gitConnectionState).append("'")
                    .append(", ").append("umsTeamConnectionState '").append(this.umsTeamConnectionState).append("'");
                return sb.toString();
            }
        }

        /**
         * The "status" sub-object of the system section; code defaults to 0 and both texts to
         * "-undefined-".
         */
        public static class Status {
            public int code;
            public String message;
            public String messageId;

            public Status(JSONObject json) {
                this.code = json.has("code") ? json.getInt("code") : 0;
                this.message = json.has("message") ? json.getString("message") : "-undefined-";
                this.messageId = json.has("messageId") ? json.getString("messageId") : "-undefined-";
            }

            @Override
            public String toString()
            {
                return this.toString(0);
            }

            public String toString(int indent)
            {
                StringBuilder sb = new StringBuilder();
                sb
                    .append(Util.indent(indent)).append("Status: ")
                    .append("code '").append(this.code).append("'")
                    .append(", ").append("messageId '").append(this.messageId).append("'")
                    .append(", ").append("message '").append(this.message).append("'");
                return sb.toString();
            }
        }

        /**
         * The result list is always created, even when "result" is missing, so callers can iterate
         * it without a null check; data and status are null when absent.
         */
        public SystemPrecheck(JSONObject json) {
            // A missing flag counts as a failed check, so an incomplete section can never be read
            // as a pass.
            this.checkFailed = json.has("checkFailed") ? json.getBoolean("checkFailed") : true;
            // Result
            this.result = new ArrayList<Result>();
            // A missing array is turned into a size of 0, so the loop below simply does not run.
            JSONArray results = json.has("result") ? json.getJSONArray("result") : null;
            int size = results != null ? results.length() : 0;
            for (int i=0; i<size; i++)
            {
                JSONObject obj = results.getJSONObject(i);
                this.result.add(new Result(obj));
            }
            // Data
            this.data = json.has("data") ? new Data(json.getJSONObject("data")) : null;
            // Status
            this.status = json.has("status") ? new Status(json.getJSONObject("status")) : null;
        }

        @Override
        public String toString()
        {
            return this.toString(0);
        }

        /**
         * Header on its own line, then each part on a new line indented one level deeper.
         */
        public String toString(int indent)
        {
            String indentStr = Util.indent(indent);
            String indentStr1 = Util.indent(indent+1);
            StringBuilder sb = new StringBuilder();
            // The result list is rendered by List.toString, which calls Result.toString() and so
            // uses indent 0 for each entry; data and status go through append(Object), which
            // prints "null" for an absent part and otherwise calls their no-argument toString.
            sb
                .append(indentStr).append("SystemPrecheck:")
                .append("\n").append(indentStr1)
                .append("checkFailed '").append(this.checkFailed).append("'")
                .append("\n").append(indentStr1)
                .append("result '").append(this.result).append("'")
                .append("\n").append(indentStr1)
                .append(this.data)
                .append("\n").append(indentStr1)
                .append(this.status);
            return sb.toString();
        }
    }
    /**
     * The "projectPrecheck" section: a failure flag, result entries, and a data sub-object with
     * alerts, classes and property templates.
     */
    public static class ProjectPrecheck {
        public boolean checkFailed;
        public List<Result> result;
        public Data data;

        /**
         * Parsed "data" of the project section; its three lists are always non-null and empty when
         * their arrays are missing.
         */
        public static class Data {
            /**
             * One alert entry; string fields default to "-undefined-" and referenceId to 0.
             */
            public static class Alert {
                public String alertAction;
                public String alertCode;
                public String alertMessage;
                public String alertSeverity;
                public String artifactType;
                public String changeSourceType;
                public String changeType;
                public String propertySymbolicName;
                public int referenceId;

                /**
                 * Only the listed keys are read; any other key in an alert object is ignored.
                 */
                public Alert(JSONObject json) {
                    this.alertAction = json.has("alertAction") ? json.getString("alertAction") : "-undefined-";
                    this.alertCode = json.has("alertCode") ? json.getString("alertCode") : "-undefined-";
                    this.alertMessage = json.has("alertMessage") ? json.getString("alertMessage") : "-undefined-";
                    this.alertSeverity = json.has("alertSeverity") ? json.getString("alertSeverity") : "-undefined-";
                    this.artifactType = json.has("artifactType") ? json.getString("artifactType") : "-undefined-";
                    this.changeSourceType = json.has("changeSourceType") ? json.getString("changeSourceType") : "-undefined-";
                    this.changeType = json.has("changeType") ? json.getString("changeType") : "-undefined-";
                    this.propertySymbolicName = json.has("propertySymbolicName") ? json.getString("propertySymbolicName") : "-undefined-";
                    // referenceId is the key that links an alert to a class or property template
                    // entry with the same referenceId in the same payload.
                    this.referenceId = json.has("referenceId") ? json.getInt("referenceId") : 0 ;
                }

                @Override
                public String toString()
                {
                    return this.toString(0);
                }

                public String toString(int indent)
                {
                    StringBuilder sb = new StringBuilder();
                    sb
                        .append(Util.indent(indent)).append("Alert: ")                    
                        .append("alertAction '").append(this.alertAction).append("'")
                        .append(", ").append("alertCode '").append(this.alertCode).append("'")
                        .append(", ").append("alertMessage '").append(this.alertMessage).append("'")
                        .append(", ").append("alertSeverity '").append(this.alertSeverity).append("'")
                        .append(", ").append("artifactType '").append(this.artifactType).append("'")
                        .append(", ").append("changeSourceType '").append(this.changeSourceType).append("'")
                        .append(", ").append("changeType '").append(this.changeType).append("'")
                        .append(", ").append("propertySymbolicName '").append(this.propertySymbolicName).append("'")
                        .append(", ").append("referenceId '").append(this.referenceId).append("'");
                    return sb.toString();
                }

                /**
                 * Joins the alerts as "(a, b, c)", passing the same indent to each; an empty list
                 * gives "()" and a null list the text "null".
                 */
                public static String toString(List<Alert> alerts, int indent)
                {
                    if (alerts == null) return "null";
                    StringBuffer sb = new StringBuffer();
                    sb.append("(");
                    int size = alerts.size();
                    for (int i=0; i<size; i++)
                    {
                        Alert alert = alerts.get(i);
                        sb.append(alert.toString(indent));
                        // The separator goes after every element but the last, so three alerts
                        // give two ", " separators.
                        if (i < (size-1)) sb.append(", ");
                    }
                    sb.append(")");
                    return sb.toString();
                }
            }

            /**
             * One class definition entry; referenceId defaults to 0, the strings to "-undefined-".
             */
            public static class Clazz {
                public String definitionFile;
                public String displayName;
                public String symbolicName;
                public int referenceId;

                public Clazz(JSONObject json) {
                    this.definitionFile = json.has("definitionFile") ? json.getString("definitionFile") : "-undefined-";
                    this.displayName = json.has("displayName") ? json.getString("displayName") : "-undefined-";
                    this.symbolicName = json.has("symbolicName") ? json.getString("symbolicName") : "-undefined-";
                    this.referenceId = json.has("referenceId") ? json.getInt("referenceId") : 0 ;
                }

                @Override
                public String toString()
                {
                    return this.toString(0);
                }

                public String toString(int indent)
                {
                    StringBuilder sb = new StringBuilder();
                    sb
                        .append(Util.indent(indent)).append("Class: ")                    
                        .append("definitionFile '").append(this.definitionFile).append("'")
                        .append(", ").append("displayName '").append(this.displayName).append("'")
                        .append(", ").append("symbolicName '").append(this.symbolicName).append("'")
                        .append(", ").append("referenceId '").append(this.referenceId).append("'");
                    return sb.toString();
                }

                /**
                 * Same "(a, b)" joining as for alerts: empty gives "()", null gives "null".
                 */
                public static String toString(List<Clazz> classes, int indent)
                {
                    if (classes == null) return "null";
                    StringBuffer sb = new StringBuffer();
                    sb.append("(");
                    int size = classes.size();
                    for (int i=0; i<size; i++)
                    {
                        Clazz clazz = classes.get(i);
                        sb.append(clazz.toString(indent));
                        if (i < (size-1)) sb.append(", ");
                    }
                    sb.append(")");
                    return sb.toString();
                }
            }

            /**
             * One property template entry; all strings default to "-undefined-" and referenceId to
             * 0.
             */
            public static class PropertyTemplate {
                public String cardinality;
                public String dataType;
                public String definitionName;
                public String symbolicName;
                public String dataDefinitionFile;
                public int referenceId;

                public PropertyTemplate(JSONObject json) {
                    this.cardinality = json.has("cardinality") ? json.getString("cardinality") : "-undefined-";
                    this.dataType = json.has("dataType") ? json.getString("dataType") : "-undefined-";
                    this.definitionName = json.has("definitionName") ? json.getString("definitionName") : "-undefined-";
                    this.symbolicName = json.has("symbolicName") ? json.getString("symbolicName") : "-undefined-";
                    this.dataDefinitionFile = json.has("dataDefinitionFile") ? json.getString("dataDefinitionFile") : "-undefined-";
                    this.referenceId = json.has("referenceId") ? json.getInt("referenceId") : 0 ;
                }

                @Override
                public String toString()
                {
                    return this.toString(0);
                }

                public String toString(int indent)
                {
                    StringBuilder sb = new StringBuilder();
                    sb
                        .append(Util.indent(indent)).append("PropertyTemplate: ")
                        .append("definitionName '").append(this.definitionName).append("'")
                        .append(", ").append("symbolicName '").append(this.symbolicName).append("'")
                        .append(", ").append("dataType '").append(this.dataType).append("'")
                        .append(", ").append("cardinality '").append(this.cardinality).append("'")
                        .append(", ").append("dataDefinitionFile '").append(this.dataDefinitionFile).append("'")
                        .append(", ").append("referenceId '").append(this.referenceId).append("'");
                    return sb.toString();
                }

                /**
                 * Same list rendering as the other two helpers, including "()" for empty and
                 * "null" for null.
                 */
                public static String toString(List<PropertyTemplate> propertyTemplates, int indent)
                {
                    if (propertyTemplates == null) return "null";
                    StringBuffer sb = new StringBuffer();
                    sb.append("(");
                    int size = propertyTemplates.size();
                    for (int i=0; i<size; i++)
                    {
                        PropertyTemplate propertyTemplate = propertyTemplates.get(i);
                        sb.append(propertyTemplate.toString(indent));
                        if (i < (size-1)) sb.append(", ");
                    }
                    sb.append(")");
                    return sb.toString();
                }
            }

            /**
             * These three lists are filled by the constructor below in array order and never left
             * null.
             */
            public List<Alert> alerts;
            public List<Clazz> classes;
            public List<PropertyTemplate> propertyTemplates;

            /**
             * Defaults to false when the key is absent.
             */
            public boolean isFirstDeploymentAnywhere;

            /**
             * Each array is optional; a missing one leaves its list empty because its size is
             * taken as 0.
             */
            public Data(JSONObject json) {
                this.alerts = new ArrayList<Alert>();
                JSONArray alertsArray = json.has("alerts") ? json.getJSONArray("alerts") : null;
                int size = alertsArray != null ? alertsArray.length() : 0;
                for (int i=0; i<size; i++)
                {
                    JSONObject obj = alertsArray.getJSONObject(i);
                    this.alerts.add(new Alert(obj));
                }
                this.classes = new ArrayList<Clazz>();
                JSONArray classesArray = json.has("classes") ? json.getJSONArray("classes") : null;
                // size is reused across the three loops, so it must be reset from each array
                // before its loop.
                size = classesArray != null ? classesArray.length() : 0;
                for (int i=0; i<size; i++)
                {
                    JSONObject obj = classesArray.getJSONObject(i);
                    this.classes.add(new Clazz(obj));
                }
                this.propertyTemplates = new ArrayList<PropertyTemplate>();
                JSONArray propertyTemplatesArray = json.has("propertyTemplates") ? json.getJSONArray("propertyTemplates") : null;
                size = propertyTemplatesArray != null ? propertyTemplatesArray.length() : 0;
                for (int i=0; i<size; i++)
                {
                    JSONObject obj = propertyTemplatesArray.getJSONObject(i);
                    this.propertyTemplates.add(new PropertyTemplate(obj));
                }

                // Read last, after the lists, but it does not depend on them.
                this.isFirstDeploymentAnywhere = json.has("isFirstDeploymentAnywhere") ? json.getBoolean("isFirstDeploymentAnywhere") : false;
            }

            @Override
            public String toString()
            {
                return this.toString(0);
            }

            /**
             * Prints the flag, then each list on its own line one level deeper; the list helpers
             * get indent 0, so list items carry no extra prefix inside the parentheses.
             */
            public String toString(int indent)
            {
                String indentStr = Util.indent(indent);
                String indentStr1 = Util.indent(indent+1);
                StringBuilder sb = new StringBuilder();
                // The lists are rendered through the static helpers rather than List.toString so
                // each element uses its toString(int) form.
                sb
                    .append(indentStr).append("Data:")
                    .append("\n").append(indentStr1)
                    .append("isFirstDeploymentAnywhere '").append(this.isFirstDeploymentAnywhere).append("'")
                    .append("\n").append(indentStr1)
                    .append("alerts: ").append(Data.Alert.toString(this.alerts, 0))
                    .append("\n").append(indentStr1)
                    .append("classes: ").append(Data.Clazz.toString(this.classes, 0))
                    .append("\n").append(indentStr1)
                    .append("propertyTemplates: ").append(Data.PropertyTemplate.toString(this.propertyTemplates, 0));
                return sb.toString();
            }
        }
        /**
         * Same shape as the system status: code defaults to 0 and the texts to "-undefined-"; its
         * toString has no indent variant.
         */
        public static class Status {
            public int code;
            public String message;
            public String messageId;

            public Status(JSONObject json) {
                this.code = json.has("code") ? json.getInt("code") : 0;
                this.message = json.has("message") ? json.getString("message") : "-undefined-";
                this.messageId = json.has("messageId") ? json.getString("messageId") : "-undefined-";
            }

            /**
             * Builds the text directly instead of through an indent variant, so no indent prefix
             * is added.
             */
            @Override
            public String toString()
            {
                StringBuilder sb = new StringBuilder();
                sb
                    .append("Status: ")
                    .append("code '").append(this.code).append("'")
                    .append(", ").append("messageId '").append(this.messageId).append("'")
                    .append(", ").append("message '").append(this.message).append("'");
                return sb.toString();
            }
        }

        /**
         * Mirrors the system section: a missing flag counts as failed, the result list is always
         * created, and data is null when absent.
         */
        public ProjectPrecheck(JSONObject json) {
            // A missing flag is treated as a failed check, as in the system section.
            this.checkFailed = json.has("checkFailed") ? json.getBoolean("checkFailed") : true;
            // Result
            this.result = new ArrayList<Result>();
            JSONArray results = json.has("result") ? json.getJSONArray("result") : null;
            int size = results != null ? results.length() : 0;
            for (int i=0; i<size; i++)
            {
                JSONObject obj = results.getJSONObject(i);
                this.result.add(new Result(obj));
            }
            // Data
            this.data = json.has("data") ? new Data(json.getJSONObject("data")) : null;
        }

        @Override
        public String toString()
        {
            return this.toString(0);
        }

        /**
         * Unlike the system section, data is printed with toString(indent), the same indent as
         * this header, and the null case is written out explicitly.
         */
        public String toString(int indent)
        {
            String indentStr = Util.indent(indent);
            String indentStr1 = Util.indent(indent+1);
            StringBuilder sb = new StringBuilder();
            // The line break before data carries no extra indent prefix; the data text supplies
            // its own prefix from Util.indent(indent).
            sb
                .append(indentStr).append("ProjectPrecheck:")
                .append("\n").append(indentStr1)
                .append("checkFailed '").append(this.checkFailed).append("'")
                .append("\n").append(indentStr1)
                .append("result '").append(this.result).append("'")
                .append("\n")
                .append(this.data != null ? this.data.toString(indent) : "null");
            return sb.toString();
        }
    }

    /**
     * The project this precheck refers to, stored as given; it may be null, as in main.
     */
    public ADP_PRJ adpPrj;

    /**
     * True once a body was parsed by init(), whether it was a report or an error payload; false
     * for a non-200 status or a non-JSON body.
     */
    public boolean executionSuccessful;
    /**
     * The HTTP status, or -1 when the object was built straight from a JSONObject; toString uses
     * -1 to skip the status line.
     */
    public int responseCode;
    public String responsePhrase;
    public String responseMessage;

    /**
     * Left at its Java default of false when init() is never run, so it means nothing unless
     * executionSuccessful is true.
     */
    public boolean checkFailed;


    /**
     * name, message and stack are set only for an error payload (no "checkFailed" key) and stay
     * null for a report.
     */
    public String name;
    public String message;
    public String stack;

    /**
     * These three and the two sections are set only for a report (with a "checkFailed" key) and
     * stay null for an error payload.
     */
    public String updatedDateTime;
    public String repositoryId;
    public String snapshot;

    /**
     * Null when the report has no "systemPrecheck" or "projectPrecheck" key respectively.
     */
    public SystemPrecheck systemPreCheck;
    public ProjectPrecheck projectPreCheck;

    /**
     * Records status, reason phrase and body text first, so they are kept even when the body is
     * not parsed.
     */
    public PreCheckResult(ADP_PRJ adpPrj, HTTPResponseWrapper response)
    {
        this.adpPrj = adpPrj;

        this.responseCode = response.getResponseCode();
        this.responsePhrase = response.getReasonPhrase();
        this.responseMessage = response.getAsString();

        // Only a JSON body with status 200 is parsed; any other combination leaves every parsed
        // field at its default.
        if (response.isJSON())
        {
            JSONObject respObj = response.getAsJSONObject();
            // The JSON object is fetched before the status check, but it is used only in the 200
            // branch.
            if (response.getResponseCode() == 200)
            {
                this.init(respObj);
            }
            else
            {
                // A non-200 JSON body, such as an error reply, is kept only as text in
                // responseMessage.
                this.executionSuccessful = false;
            }
        }
        else
        {
            this.executionSuccessful = false;
        }
    }
    /**
     * Builds from an already parsed body without any HTTP context; init() runs unconditionally, so
     * executionSuccessful always ends up true here.
     */
    public PreCheckResult(ADP_PRJ adpPrj, JSONObject respObj)
    {
        this.adpPrj = adpPrj;
        // -1 is the marker toString checks to leave out the status line.
        this.responseCode = -1;
        this.responsePhrase = null;
        this.responseMessage = null;
        this.init(respObj);
    }
    /**
     * Must run after responseCode is set, because toString later combines both; it chooses the
     * branch by the presence of "checkFailed" alone.
     */
    private void init(JSONObject respObj)
    {
        // A body with "checkFailed" is a precheck report; any other JSON object is handled as an
        // error payload with name, message and stack.
        if (respObj.has("checkFailed"))
        {
            this.checkFailed = respObj.has("checkFailed") ? respObj.getBoolean("checkFailed") : true;
            // Project precheck
            this.updatedDateTime = respObj.has("updatedDateTime") ? respObj.getString("updatedDateTime") : "-undefined-";
            this.repositoryId = respObj.has("repositoryId") ? respObj.getString("repositoryId") : "-undefined-";
            this.snapshot = respObj.has("snapshot") ? respObj.getString("snapshot") : "-undefined-";
            this.systemPreCheck = respObj.has("systemPrecheck") ? new SystemPrecheck(respObj.getJSONObject("systemPrecheck")) : null;
            this.projectPreCheck = respObj.has("projectPrecheck") ? new ProjectPrecheck(respObj.getJSONObject("projectPrecheck")) : null;
        }
        else
        {
            // An error payload is always a failed check, so preCheckSuccessfull() returns false
            // for it.
            this.checkFailed = true;
            this.message = respObj.has("message") ? respObj.getString("message") : "-undefined-";
            this.name = respObj.has("name") ? respObj.getString("name") : "-undefined-";
            this.stack = respObj.has("stack") ? respObj.getString("stack") : "-undefined-";
        }
        // Marks that a body was parsed in either branch; a failed check is expressed through
        // checkFailed, not here.
        this.executionSuccessful = true;
    }

    /**
     * True only when a body was parsed and it reported checkFailed false; e.g. a 500 reply gives
     * false through executionSuccessful, an error payload gives false through checkFailed.
     */
    public boolean preCheckSuccessfull() 
    {
        if (this.executionSuccessful && !this.checkFailed)
        {
            return true;
        }
        return false;
    }

    @Override
    public String toString()
    {
        return this.toString(0);
    }
    /**
     * Builds the text by string concatenation: a header, an optional status line, then the parsed
     * details only when executionSuccessful is true.
     */
    public String toString(int indent)
    {
        String indentStr = Util.indent(indent);
        String indentStr1 = Util.indent(indent+1);

        String result = indentStr+"PreCheckResult";
        // With status 200 and a parsed body this adds "Execution success 'true', Return Code '200'
        // ('OK')" followed by a line break; with -1 it adds only the line break.
        if (responseCode != -1)
        {
            // responseCode = -1 means that this PreCheckResult object was not build from the response data
            result += "\n"+indentStr1+"Execution success '"+this.executionSuccessful+"'"+", Return Code '"+this.responseCode+"'"+" ('"+this.responsePhrase+"')\n";
        }
        else
        {
            result += "\n";
        }
        // For a non-200 or non-JSON response nothing after the status line is printed; the raw
        // body in responseMessage is never included.
        if (this.executionSuccessful)
        {
            result += indentStr1+"Check failed: '"+this.checkFailed+"'";
            // The null checks select the branch-specific fields: for an error payload name,
            // message and stack print and the report fields are null; for a report it is the other
            // way round.
            if (this.name != null) result += "\n"+indentStr1+this.name+": ";
            if (this.message != null) result += " Message '"+this.message+"'";
            if (this.stack != null) result += "\n"+indentStr1+"Stack: '"+this.stack+"'\n";
            // These are appended with a leading ", " on the same line as "Check failed", giving
            // e.g. "Check failed: 'false', repositoryId '...'".
            if (this.updatedDateTime != null) result += ", updatedDateTime '"+this.updatedDateTime+"'";
            if (this.repositoryId != null) result += ", repositoryId '"+this.repositoryId+"'";
            if (this.snapshot != null) result += ", snapshot '"+this.snapshot+"'";
            if (this.systemPreCheck != null) 
            {
                result += "\n"+this.systemPreCheck.toString(indent+1);
            }
            if (this.projectPreCheck != null) 
            {
                result += "\n"+this.projectPreCheck.toString(indent+1);
            }
        }
        return result;
    }

    /**
     * Parses a built-in sample report through the HTTP constructor with status 200 and prints the
     * result, exercising both precheck sections and every list.
     */
    public static void main(String[] args)
    {
        String response = "{\r\n\t\"checkFailed\": false,\r\n\t\"updatedDateTime\": \"2022-05-23T12:43:20.398Z\",\r\n\t\"systemPrecheck\": {\r\n\t\t\"checkFailed\": false,\r\n\t\t\"result\": [\r\n\t\t\t{\r\n\t\t\t\t\"type\": \"Success\"\r\n\t\t\t}\r\n\t\t],\r\n\t\t\"data\": {\r\n\t\t\t\"caConnectionState\": \"Success\",\r\n\t\t\t\"caProjectsAvailable\": 1,\r\n\t\t\t\"caProjectsDeleteState\": 0,\r\n\t\t\t\"caProjectsUsed\": 1,\r\n\t\t\t\"canDeploy\": true,\r\n\t\t\t\"cpeConnectionState\": \"Success\",\r\n\t\t\t\"gitConnectionState\": \"Success\",\r\n\t\t\t\"umsTeamConnectionState\": \"Success\"\r\n\t\t},\r\n\t\t\"status\": {\r\n\t\t\t\"code\": 200,\r\n\t\t\t\"message\": \"Precheck of Content Project Deployment Service is successful.\",\r\n\t\t\t\"messageId\": \"FNRDD0019I\"\r\n\t\t}\r\n\t},\r\n\t\"repositoryId\": \"DEVOS1\",\r\n\t\"snapshot\": \"v1-2022-05-23-1238\",\r\n\t\"projectPrecheck\": {\r\n\t\t\"checkFailed\": false,\r\n\t\t\"result\": [\r\n\t\t\t{\r\n\t\t\t\t\"type\": \"Success\"\r\n\t\t\t},\r\n\t\t\t{\r\n\t\t\t\t\"type\": \"Informational\",\r\n\t\t\t\t\"errorId\": \"A800\",\r\n\t\t\t\t\"explanation\": \"The property template DbaCDDCustomername will be added to the object store.        \",\r\n\t\t\t\t\"action\": \"No action is needed.\"\r\n\t\t\t},\r\n\t\t\t{\r\n\t\t\t\t\"type\": \"Informational\",\r\n\t\t\t\t\"errorId\": \"A800\",\r\n\t\t\t\t\"explanation\": \"The property template DbaCDDServiceaddress will be added to the object store.        \",\r\n\t\t\t\t\"action\": \"No action is needed.\"\r\n\t\t\t},\r\n\t\t\t{\r\n\t\t\t\t\"type\": \"Informational\",\r\n\t\t\t\t\"errorId\": \"A200\",\r\n\t\t\t\t\"explanation\": \"The class definition DbaCOADPPUtilityBill will be added to the object store.\",\r\n\t\t\t\t\"action\": \"No action is needed.\"\r\n\t\t\t}\r\n\t\t],\r\n\t\t\"data\": {\r\n\t\t\t\"alerts\": [\r\n\t\t\t\t{\r\n\t\t\t\t\t\"alertAction\": \"No action is needed.\",\r\n\t\t\t\t\t\"alertCode\": \"A800\",\r\n\t\t\t\t\t\"alertMessage\": \"The property template DbaCDDCustomername will be added to the object store.        \",\r\n\t\t\t\t\t\"alertSeverity\": \"Informational\",\r\n\t\t\t\t\t\"artifactType\": \"PropertyTemplate\",\r\n\t\t\t\t\t\"changeSourceType\": \"ObjectStore\",\r\n\t\t\t\t\t\"changeType\": \"PropertyAdded\",\r\n\t\t\t\t\t\"propertySymbolicName\": \"DbaCDDCustomername\",\r\n\t\t\t\t\t\"referenceId\": 0\r\n\t\t\t\t},\r\n\t\t\t\t{\r\n\t\t\t\t\t\"alertAction\": \"No action is needed.\",\r\n\t\t\t\t\t\"alertCode\": \"A800\",\r\n\t\t\t\t\t\"alertMessage\": \"The property template DbaCDDServiceaddress will be added to the object store.        \",\r\n\t\t\t\t\t\"alertSeverity\": \"Informational\",\r\n\t\t\t\t\t\"artifactType\": \"PropertyTemplate\",\r\n\t\t\t\t\t\"changeSourceType\": \"ObjectStore\",\r\n\t\t\t\t\t\"changeType\": \"PropertyAdded\",\r\n\t\t\t\t\t\"propertySymbolicName\": \"DbaCDDServiceaddress\",\r\n\t\t\t\t\t\"referenceId\": 1\r\n\t\t\t\t},\r\n\t\t\t\t{\r\n\t\t\t\t\t\"alertAction\": \"No action is needed.\",\r\n\t\t\t\t\t\"alertCode\": \"A200\",\r\n\t\t\t\t\t\"alertMessage\": \"The class definition DbaCOADPPUtilityBill will be added to the object store.\",\r\n\t\t\t\t\t\"alertSeverity\": \"Informational\",\r\n\t\t\t\t\t\"artifactType\": \"Class\",\r\n\t\t\t\t\t\"changeSourceType\": \"ObjectStore\",\r\n\t\t\t\t\t\"changeType\": \"ClassAdded\",\r\n\t\t\t\t\t\"classSymbolicName\": \"DbaCOADPPUtilityBill\",\r\n\t\t\t\t\t\"referenceId\": 2\r\n\t\t\t\t}\r\n\t\t\t],\r\n\t\t\t\"classes\": [\r\n\t\t\t\t{\r\n\t\t\t\t\t\"referenceId\": 2,\r\n\t\t\t\t\t\"definitionFile\": \"CD_UtilityBill.json\",\r\n\t\t\t\t\t\"displayName\": \"Utility Bill\",\r\n\t\t\t\t\t\"symbolicName\": \"DbaCOADPPUtilityBill\"\r\n\t\t\t\t}\r\n\t\t\t],\r\n\t\t\t\"isFirstDeploymentAnywhere\": false,\r\n\t\t\t\"propertyTemplates\": [\r\n\t\t\t\t{\r\n\t\t\t\t\t\"referenceId\": 0,\r\n\t\t\t\t\t\"cardinality\": \"Single\",\r\n\t\t\t\t\t\"dataDefinitionFile\": \"proj://CDD/DD_0fb091e5-160d-4cbd-98b9-a2688d403fe0_ddCustomerName.json\",\r\n\t\t\t\t\t\"dataType\": \"String\",\r\n\t\t\t\t\t\"definitionName\": \"Customername\",\r\n\t\t\t\t\t\"symbolicName\": \"DbaCDDCustomername\"\r\n\t\t\t\t},\r\n\t\t\t\t{\r\n\t\t\t\t\t\"referenceId\": 1,\r\n\t\t\t\t\t\"cardinality\": \"Single\",\r\n\t\t\t\t\t\"dataDefinitionFile\": \"proj://CDD/DD_641e38bf-2bf1-4c39-a97d-97fd3726f830_ddServiceAddress.json\",\r\n\t\t\t\t\t\"dataType\": \"String\",\r\n\t\t\t\t\t\"definitionName\": \"Serviceaddress\",\r\n\t\t\t\t\t\"symbolicName\": \"DbaCDDServiceaddress\"\r\n\t\t\t\t}\r\n\t\t\t]\r\n\t\t}\r\n\t}\r\n}";
        // A null project is passed because parsing and printing never read adpPrj.
        PreCheckResult obj = new PreCheckResult(null, new HTTPResponseWrapper(200, "OK", "json", true, null, response));
        System.out.println(obj);
    }
}
