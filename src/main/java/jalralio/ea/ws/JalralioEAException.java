/*
 * Checked exception carrying only a message, declared by the synchronization methods' throws
 * clauses.
 */
package jalralio.ea.ws;

public class JalralioEAException extends Exception {

    public JalralioEAException(String message) {
        super(message);
    }
}
