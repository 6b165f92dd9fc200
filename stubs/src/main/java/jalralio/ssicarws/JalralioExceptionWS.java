// Stand-in for the host application's licence server fault.
package jalralio.ssicarws;

public class JalralioExceptionWS extends Exception {
}
