// Stand-in for the host application's string hiding helper: returns the text it gets.
package jalralio.sacciones;

public class JalralioException {
    public static String check(String s) {
        return s;
    }

    public static String create(String s) {
        return s;
    }
}
