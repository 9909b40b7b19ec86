package experiments;

/**
 * Thrown when experiments cannot be read or the Analytics SDK is missing.
 */
public class ExperimentException extends Exception {
    public ExperimentException(String message) {
        super(message);
    }
}
