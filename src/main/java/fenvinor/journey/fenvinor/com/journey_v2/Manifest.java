/*
 * Holds the C2D_MESSAGE permission name as a constant string for code references.
 */
package fenvinor.journey.fenvinor.com.journey_v2;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.fenvinor.journey.exampleclient.permission.C2D_MESSAGE";
    }
}
