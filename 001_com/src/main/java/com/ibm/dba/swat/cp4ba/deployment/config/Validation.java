/*
 * Reads a validation properties file into a ValidationSettings, filling in the start message, the
 * command-line parameters to validate and the required capabilities. getValidationSettings does
 * all the work. Problems in individual entries become warning strings on the result, and a missing
 * file becomes an error string. Only a failed read or parse escapes, wrapped in a
 * RuntimeException.
 */
package com.ibm.dba.swat.cp4ba.deployment.config;

import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.ocp.CAPABILITY;
import com.ibm.dba.swat.cp4ba.util.FileUtil;

import java.io.File;
import java.util.Properties;

public class Validation {
	
    /**
     * Definition of one expected command-line argument, built from a CmdLine_Param.<name> entry;
     * its fields cannot change after construction.
     */
    public static class CmdLineValidationParam{
    	public final String paramName, paramDescription;
    	public final boolean paramOptional;
		public CmdLineValidationParam(String paramName, boolean paramOptional, String paramDescription) {
			super();
			this.paramName = paramName;
			this.paramOptional = paramOptional;
			this.paramDescription = paramDescription;
		}
		@Override
		public String toString() {
			return "Param name '"+paramName+"'"
				+", isOptional '"+paramOptional+"'"
				+", description '"+paramDescription+"'";
		}
    }
    
    public static final String CLASSNAME = Validation.class.getName();
    private static final String STARTMESSAGE = "Message.Start";
    private static final String COMMANDLINEVALIDATION_MAIN = "CmdLine_Params";
    /**
     * Prefix; each name from the CmdLine_Params list is appended to it to form that parameter's
     * own key.
     */
    private static final String COMMANDLINEVALIDATION_PARAM = "CmdLine_Param.";
    private static final String CP4BA_CAPABILITY = "RequiredCP4BA_Capability";
    


	/**
	 * When the file is absent this returns early with only an error message and capabilities still
	 * null, so callers should check errorMessages first.
	 */
	public static ValidationSettings getValidationSettings(ILog log, String properties) {
		// Checked once so that each finest log string is built only when that level is enabled.
		final boolean isFinestLoggable = log.isExplicitFinestLoggable(CLASSNAME);
		ValidationSettings validationSettings = new ValidationSettings();
		File inputFile = new File(properties);
		if (!inputFile.exists()) {
			validationSettings.errorMessages.add("ERROR - File '"+properties+"' does not exist - exiting");
			return validationSettings;
		}
		Properties commonProps = new Properties();
		try {
			commonProps.load(FileUtil.readFileIntoInputStream(properties));
			validationSettings.startMessage = commonProps.getProperty(STARTMESSAGE);
			String cmdLineProps = commonProps.getProperty(COMMANDLINEVALIDATION_MAIN);
			if (isFinestLoggable) {
				log.logFinest(CLASSNAME, "getValidationSettings", "CmdLine_Params: '"+cmdLineProps+"'");
			}
			// A missing or blank CmdLine_Params value leaves cmdLineValidationArgs empty and goes
			// straight on to capabilities.
			if (cmdLineProps == null || cmdLineProps.trim().length()==0) { }
			else {
				String[] cmdLinePropsArr = cmdLineProps!=null?cmdLineProps.split(";"):new String[0];
				for (int i=0; i<cmdLinePropsArr.length; i++) {
					// Names are separated by semicolons, e.g. CmdLine_Params=ns;user looks up
					// CmdLine_Param.ns and then CmdLine_Param.user.
					String cmlLineArgDef = commonProps.getProperty(COMMANDLINEVALIDATION_PARAM+cmdLinePropsArr[i]);
					if (cmlLineArgDef != null && cmlLineArgDef.trim().length()>0) {
						String[] argParams = cmlLineArgDef.split(";");
						// The definition must split into exactly two pieces, so a description that
						// contains a semicolon is rejected. E.g. 'false;Target namespace' gives a
						// mandatory ns parameter. Boolean.valueOf returns true only for 'true' in
						// any letter case, so 'optional' also reads as false.
						if (argParams.length==2) {
							CmdLineValidationParam param = new CmdLineValidationParam(cmdLinePropsArr[i], Boolean.valueOf(argParams[0]), argParams[1]);
							if (isFinestLoggable) {
								log.logFinest(CLASSNAME, "getValidationSettings", param.toString());
							}
							validationSettings.addCmdLineParamValidation(param);
						} else {
							if (isFinestLoggable) {
								log.logFinest(CLASSNAME, "getValidationSettings", "WARNING - '"+COMMANDLINEVALIDATION_PARAM+cmdLinePropsArr[i]+"' value illegal, needs to contains 2 semicolon separated pieces (mandatory/optional;description) - will be ignored");
							}
							// Warnings are recorded on the result whether or not finest logging is
							// on.
							validationSettings.warningMessages.add("WARNING - '"+COMMANDLINEVALIDATION_PARAM+cmdLinePropsArr[i]+"' value illegal, needs to contains 2 semicolon separated pieces (mandatory/optional;description) - will be ignored");
						}
					} else {
						if (isFinestLoggable) {
							log.logFinest(CLASSNAME, "getValidationSettings", "WARNING - No '"+COMMANDLINEVALIDATION_PARAM+cmdLinePropsArr[i]+"' found to define command line argument - will be ignored");
						}
						validationSettings.warningMessages.add("WARNING - No '"+COMMANDLINEVALIDATION_PARAM+cmdLinePropsArr[i]+"' found to define command line argument - will be ignored");
					}
				}
			}
			String capabilityString = commonProps.getProperty(CP4BA_CAPABILITY);
			// Only an absent key falls back to ALL_CORE; a present value is handed to
			// CAPABILITY.parseList unchanged.
			if (capabilityString == null) {
				if (isFinestLoggable) {
					log.logFinest(CLASSNAME, "getValidationSettings", "Did not find definition of parameter '"+CP4BA_CAPABILITY+"' assuming value of ALL_CORE");
				}
				validationSettings.warningMessages.add("Did not find definition of parameter '"+CP4BA_CAPABILITY+"' assuming value of ALL_CORE");
				capabilityString = CAPABILITY.ALL_CORE.label;
			} else {
				if (isFinestLoggable) {
					log.logFinest(CLASSNAME, "getValidationSettings", "Capabilities: '"+capabilityString+"'");
				}
			}
			validationSettings.setCapabilities(CAPABILITY.parseList(null, capabilityString));
			return validationSettings;
		} catch (Exception e) {
			// Wraps any load or parse failure, checked or unchecked, so the caller only ever sees
			// a RuntimeException.
			throw new RuntimeException("Error reading properties file "+e, e);
		}
	}
}
