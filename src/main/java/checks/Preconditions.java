/*
 * Holds a static argument check only; the private constructor blocks instances.
 */
package checks;

public final class Preconditions {

    private Preconditions() {
    }

    /**
     * Throws NullPointerException naming the parameter when value is null.
     */
    public static void checkNotNullParameter(Object value, String paramName) {
        if (value == null) {
            // For paramName "x" the message reads "Parameter specified as non-null is null: x".
            throw new NullPointerException("Parameter specified as non-null is null: " + paramName);
        }
    }
}
