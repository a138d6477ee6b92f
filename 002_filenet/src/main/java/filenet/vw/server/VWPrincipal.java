package filenet.vw.server;

import java.io.Serializable;
import java.security.Principal;

import javax.security.auth.Subject;

/**
 * This class implements the <code>Principal</code> interface and represents a
 * User.
 * <p>
 * 
 * Principals such as this <code>VWPrincipal</code> may be associated with a
 * particular <code>Subject</code> to augment that <code>Subject</code> with an
 * additional identity. Refer to the <code>Subject</code> class for more
 * information on how to achieve this. Authorization decisions can then be based
 * upon the <code>Principal</code>s associated with a <code>Subject</code>.
 * <p>
 * 
 * @see java.security.Principal
 * @see javax.security.auth.Subject
 */
public class VWPrincipal implements Principal, Serializable {
    /**
     * Part of the serialized form; changing it breaks reading previously serialized principals.
     */
    private static final long serialVersionUID = 468L;

    public static String _get_FILE_DATE() {
        return "$Date:   16 Jan 2005 17:34:38  $";
    }

    public static String _get_FILE_AUTHOR() {
        return "$Author:   asmith  $";
    }

    public static String _get_FILE_REVISION() {
        return "$Revision:   1.4  $";
    }

    /**
     * Identity of the principal; equals and hashCode depend only on this value.
     */
    private String name = null;

    private Subject subj = null;

    /**
     * Create a <code>VWPrincipal</code> using a String
     * representation of the testUser's username.
     * <p>
     * 
     * @param name
     *                the username for this testUser.
     */
    public VWPrincipal(String name) {
        this.name = name;
    }

    /**
     * Carries an optional Subject that takes no part in equality or hashing.
     */
    public VWPrincipal(String name, Subject subj) {
        this.name = name;
        this.subj = subj;
    }

    /**
     * Return the String representation of the VWPrincipal (the testUser's
     * username for this <code>VWPrincipal</code>).
     * <p>
     * 
     * @return the testUser's username for this <code>VWPrincipal</code>.
     */
    @Override
    public String getName() {
        return name;
    }

    public Subject getSubject() {
        return subj;
    }

    /**
     * Return a string representation of this <code>VWPrincipal</code>.
     * <p>
     * 
     * @return a string representation of this <code>VWPrincipal</code>.
     */
    @Override
    public String toString() {
        return ("VWPrincipal:  " + this.getName());
    }

    /**
     * Compares the specified Object with this <code>VWPrincipal</code> for
     * equality. Returns true if the given object is also a
     * <code>VWPrincipal</code> and the two
     * <code>VWPrincipal</code>s have the same username.
     * <p>
     * 
     * @param o
     *                Object to be compared for equality with this
     *                <code>VWPrincipal</code>.
     * 
     * @return true if the specified Object is equal to this
     *         <code>VWPrincipal</code>.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        // Same reference is equal without comparing names.
        if (this == o) {
            return true;
        }

        if (!(o instanceof VWPrincipal)) {
            return false;
        }
        VWPrincipal that = (VWPrincipal) o;

        // principals are equal when their names match
        if (this.getName().equals(that.getName())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Return a hash code for this <code>VWPrincipal</code>.
     * <p>
     * 
     * @return a hash code for this <code>VWPrincipal</code>.
     */
    @Override
    public int hashCode() {

        // Consistent with equals: both use only the name, so principals with different Subjects
        // collide.
        return this.getName().hashCode();
    }
}
