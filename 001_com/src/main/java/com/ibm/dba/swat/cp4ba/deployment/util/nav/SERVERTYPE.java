/*
 * Lists four repository server types, each with a short label, a lowercase label and a long
 * descriptive label, and maps input text back to a constant.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav;

@SuppressWarnings({ "nls"})
public enum SERVERTYPE {
    P8("P8","p8","FileNet Content Manager"),
    CM("CM","cm", "Content Manager"),
    OD("OD","od","Content Manager OnDemand"),
    CMIS("CMIS","cmis","Content Management Interoperability Services (CMIS)")
    ;
    
    public final String label; //user visible label
    // Not read by parse; only label and labelLong take part in matching.
    public final String labelLower;
    public final String labelLong; 
    
    private SERVERTYPE(String label, String labelLower, String labelLong) {
        this.label = label;
        this.labelLower = labelLower;
        this.labelLong = labelLong;
    }
    
    // Tests the types in declaration order. The short label matches ignoring case, and the long
    // label matches only exactly. For example, "cm" gives CM, while a lowercased long label
    // matches nothing and throws. Null fails every test and also throws.
    public static SERVERTYPE parse(String value) {
        if(!P8.label.equalsIgnoreCase(value) && !P8.labelLong.equals(value)) {
            if(!CM.label.equalsIgnoreCase(value) && !CM.labelLong.equals(value)) {
                if(!OD.label.equalsIgnoreCase(value) && !OD.labelLong.equals(value)) {
                    if(!CMIS.label.equalsIgnoreCase(value) && !CMIS.labelLong.equals(value)) {
                        throw new IllegalArgumentException(value + " is not a Server type. Allowed are [" + P8.label + ", " + CM.label + ", " + OD.label + ", " + CMIS.label + "]");
                    } else {
                        return CMIS;
                    }
                }
                return OD;
            }
            return CM;
        }
        return P8;
    }
}
