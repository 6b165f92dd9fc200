// Stand-in for the host application's registry of module panels (OSGi services found by class name).
package jalralio.selemento;

import java.util.Hashtable;
import javax.swing.JComponent;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

public class LazyElement {
    private static BundleContext contexto;

    public static void registerServiceAndInit(BundleContext ctx, Class<?> clase) throws Exception {
        contexto = ctx;
        Hashtable<String, Object> props = new Hashtable<>();
        props.put("clase", clase.getName());
        ctx.registerService(JComponent.class.getName(), clase.getDeclaredConstructor().newInstance(), props);
    }

    public static Object find(String clase) throws InvalidSyntaxException {
        if (contexto == null) {
            return null;
        }
        ServiceReference<?>[] refs = contexto.getServiceReferences(JComponent.class.getName(), "(clase=" + clase + ")");
        return refs == null ? null : contexto.getService(refs[0]);
    }
}
