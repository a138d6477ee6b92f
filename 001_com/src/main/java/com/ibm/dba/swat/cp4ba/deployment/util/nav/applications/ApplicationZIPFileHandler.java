/*
 * Writes a copy of an exported application ZIP in which the text of every entry under "models/"
 * has been rewritten through the inherited updateFile with REPLACETEXT. The replacement uses the
 * given mapping and execution order. The first overload derives the input and output paths and
 * then delegates to the second. The second reads the ZIP into a map of entry names to bytes with
 * parseZIP, patches the matching entries in that map, and writes the result with
 * createModifiedZIP. A main method runs a sample patch.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.applications;

import com.ibm.dba.swat.cp4ba.tools.enums.GEO;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.tools.util.general.ZIPFileHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ApplicationZIPFileHandler extends ZIPFileHandler {
    public final static String CLASSNAME = ApplicationZIPFileHandler.class.getName();

    public static String generatePatchedZIP(ILog debug, 
            GEO geo,
            String zipFilePath, String zipFileName, 
            List<String> executionOrder,
            Map<String,String> mappings) {

        // Appends a separator if none is present, so the names below join correctly. For example,
        // "/tmp/exports" plus "App.zip", with a GEO whose string form is "X", gives the input
        // "/tmp/exports/App.zip" and the output "/tmp/exports/X_App.zip".
        if(!zipFilePath.endsWith("/") && !zipFilePath.endsWith("\\")) {
            zipFilePath += "/";
        }
        
        String inputZipFileName = zipFilePath + zipFileName;
        String outputZipFileName = zipFilePath + geo.toString() + "_" +  zipFileName;
        
        generatePatchedZIP(debug, inputZipFileName,outputZipFileName,executionOrder,mappings);
        // The derived output path is returned so the caller can locate the patched file.
        return outputZipFileName;
    }
    
    public static void generatePatchedZIP(ILog debug, String inputZipFileName, String outputZipFileName,
            List<String> executionOrder,
            Map<String,String> mappings) {

        final String METHODNAME = "generatePatchedZIP";
        // Read once, so each logging step below costs only a boolean test.
        final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
        final long start = System.currentTimeMillis();
        
        if(isFineLoggable) {
            debug.log(LogLevel.FINE, CLASSNAME, METHODNAME, "> Entering");
        }
        try {
            Map<String,byte[]> zipContent = parseZIP(debug, inputZipFileName);
            // With null or empty mappings, no entry is patched and the output holds the input's
            // content unchanged.
            if(mappings != null && !mappings.isEmpty()) {
                for(Iterator<Map.Entry<String, byte[]>> iter = zipContent.entrySet().iterator(); iter.hasNext();) {
                    Map.Entry<String, byte[]> entry = iter.next();
                    // Only entries whose names begin with "models/" are patched; every other entry
                    // is written back as read.
                    if(entry.getKey().startsWith("models/")) {
                        if(isFineLoggable) {
                            debug.log(LogLevel.FINE, CLASSNAME, METHODNAME, "File '" + entry.getKey() + "' is looked at for patching");                            
                        }
                        // Both the mapping and the execution order are handed to the patch info
                        // unchanged; updateFile applies them to this entry's bytes.
                        PatchResult patchResult = updateFile(debug, entry.getKey(), entry.getValue(), new FilePatchInfo(null, null, null, 
                                FilePatchInfo.PATCHTYPE.REPLACETEXT, 
                                executionOrder, mappings,
                                null));
                        if(isFineLoggable) {
                            debug.log(LogLevel.FINE, CLASSNAME, METHODNAME, "File '" + entry.getKey() + "' " + patchResult);
                        }
                        // The patched text is encoded as UTF-8 and replaces the entry's bytes
                        // under the same name.
                        zipContent.put(entry.getKey(), patchResult.patchedFile.getBytes("UTF8"));
                    }
                }
            }
            if(isFineLoggable) {
                debug.log(LogLevel.FINE, CLASSNAME, METHODNAME, "Writing patched zip to disk '"+outputZipFileName+"'");
            }
            createModifiedZIP(zipContent, outputZipFileName);
        } catch(Exception e) {
            // Any failure, whether reading, patching or writing, is rethrown unchecked with the
            // input file name and the cause attached.
            throw new RuntimeException(("Error patching zip file '" + inputZipFileName + "' " + e),e);
        } finally {
            if(isFineLoggable) {
                // Runs in finally, so the elapsed milliseconds are logged on failure as well as on
                // success.
                debug.log(LogLevel.FINE, CLASSNAME, METHODNAME, (System.currentTimeMillis() - start), ("< Exiting - Patched ZIP '" + outputZipFileName + "'"));
            }
        }
    }
    
    
    // sample run patching an exported application ZIP
    private static void samplePatchApp() {
        // A debug logger set to FINEST for every class, so each step of the patch is logged.
        SimpleLoggingImpl debug = (SimpleLoggingImpl)SimpleLoggingImpl.getDebugInstanceOnly("*=FINEST");

        String zipFilePath = "D:\\02 Develop\\github\\cp4ba-client-onboarding-scenario\\22.0.1\\Solution Exports\\Business Automation Navigator\\";
        String zipFileName ="ClientOnboardingRequest.zip";

        // The same two keys appear here and in the mapping below.
        List<String> executionOrder = new ArrayList<String>();
        executionOrder.add("BAWTOS");
        executionOrder.add("cp4badmin");

        Map<String,String> mappings = new HashMap<String,String>();
        mappings.put("BAWTOS", "OS3");
        mappings.put("cp4badmin", "jane%252Fdoe_example%252Fcom");
        
        // Uses the path-deriving overload, then prints the output path followed by the collected
        // log text.
        String patchedZIPFile = ApplicationZIPFileHandler.generatePatchedZIP(debug, GEO.DEFAULT, zipFilePath,zipFileName, executionOrder, mappings);
        System.out.println(patchedZIPFile);
        System.out.println(debug.getLogMessageString());
       
    }
    
    /**
     * Runs only the sample patch.
     */
    public static void main(String[] args) {
        samplePatchApp();
    }

}
