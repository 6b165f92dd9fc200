// Stand-in for the vendor's cloud service and its login service: one Axis SimpleAxisServer on
// 127.0.0.1 serving both contracts (NubeServicio, LoginServicio), data kept in memory.
package jalralio.nube.servidor;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.IntFunction;
import java.util.function.LongFunction;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import org.apache.axis.configuration.XMLStringProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

import jalralio.nube.ws.NubeJalralioException;
import jalralio.nube.ws.Sucursal;

public class ServidorNube {

    static String user, pass, version, url;
    static Map<Integer, Sucursal> sucursales;
    // tipo -> id -> registro; (tipo, id) -> sucId -> locId; (tipo, id, sucId) con edición pendiente
    static Map<String, Map<Long, Object>> reg;
    static Map<List<Object>, Map<Integer, Long>> vin;
    static Set<List<Object>> pend;
    // registros que sólo se suben: tipo -> clave -> {id, registro}
    static Map<String, Map<Object, Object[]>> sub;
    private static SimpleAxisServer srv;

    interface Op<R> {
        R get() throws NubeJalralioException;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.getInteger("nube.port", 8095));
        System.out.println("URL WSDL: " + url + "LoginWSPort  usuario: " + user + "  password: " + pass);
        Thread.currentThread().join();
    }

    /** Arranca con datos vacíos (cuenta y versión de -Dnube.user/-Dnube.pass/-Djalralio.version); port 0 = uno libre. Devuelve el puerto. */
    public static synchronized int start(int port) throws Exception {
        stop();
        user = System.getProperty("nube.user", "demo");
        pass = System.getProperty("nube.pass", "demo");
        version = System.getProperty("jalralio.version", "1.0");
        sucursales = new LinkedHashMap<>();
        reg = new HashMap<>();
        vin = new HashMap<>();
        pend = new HashSet<>();
        sub = new HashMap<>();
        SimpleAxisServer s = new SimpleAxisServer();
        s.setMyConfig(new XMLStringProvider("<deployment xmlns=\"http://xml.apache.org/axis/wsdd/\" "
                + "xmlns:java=\"http://xml.apache.org/axis/wsdd/providers/java\"><handler name=\"URLMapper\" "
                + "type=\"java:org.apache.axis.handlers.http.URLMapper\"/><transport name=\"http\"><requestFlow>"
                + "<handler type=\"URLMapper\"/></requestFlow></transport>" + servicio("nube", NubeServicio.class)
                + servicio("login", LoginServicio.class) + "</deployment>"));
        ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        s.setServerSocket(ss);
        s.start(true);
        srv = s;
        url = "http://127.0.0.1:" + ss.getLocalPort() + "/axis/services/";
        return ss.getLocalPort();
    }

    // Los servicios del deploy.wsdd generado, con className apuntando a la implementación.
    private static String servicio(String paq, Class<?> c) throws IOException {
        String x = new String(ServidorNube.class.getResourceAsStream("/jalralio/" + paq + "/ws/deploy.wsdd").readAllBytes(),
                StandardCharsets.UTF_8);
        return x.substring(x.indexOf('>', x.indexOf("<deployment")) + 1, x.lastIndexOf("</deployment>"))
                .replaceAll("(name=\"className\" value=\")[^\"]*", "$1" + c.getName());
    }

    public static synchronized void stop() {
        if (srv != null) {
            srv.stop();
        }
        srv = null;
    }

    /** revisarStatusSucursal responde -1 para ella. */
    public static synchronized void deshabilitarSucursal(int sucId) {
        sucursales.get(sucId).setStatus(-1);
    }

    static synchronized <R> R op(String u, String p, Op<R> f) throws NubeJalralioException {
        if (!user.equals(u) || !pass.equals(p)) {
            throw new NubeJalralioException("Usuario o contraseña incorrectos");
        }
        return f.get();
    }

    static <T> T hay(T x, String m) throws NubeJalralioException {
        if (x == null) {
            throw new NubeJalralioException(m);
        }
        return x;
    }

    static List<Object> k(Object... o) {
        return Arrays.asList(o);
    }

    static Map<Long, Object> reg(String t) {
        return reg.computeIfAbsent(t, x -> new LinkedHashMap<>());
    }

    static boolean ligado(String t, Object id, Integer s) {
        return id == null || vin.getOrDefault(k(t, ((Number) id).longValue()), Map.of()).containsKey(s);
    }

    static boolean lig(Integer s, String t, Stream<?> ids) {
        return ids.allMatch(i -> ligado(t, i, s));
    }

    /** Guarda el registro, lo deja por editar para las otras sucursales vinculadas y, con locId, lo vincula a s. */
    static void poner(String t, long id, Object r, Integer s, Long loc) {
        reg(t).put(id, r);
        Map<Integer, Long> v = vin.computeIfAbsent(k(t, id), x -> new HashMap<>());
        v.keySet().stream().filter(b -> !b.equals(s)).forEach(b -> pend.add(k(t, id, b)));
        if (loc != null) {
            v.put(s, loc);
        }
    }

    static long crear(String t, LongFunction<Object> f, Long loc, Integer s) {
        long id = reg(t).size() + 1;
        poner(t, id, f.apply(id), s, loc);
        return id;
    }

    static boolean editar(String t, Number id, UnaryOperator<Object> f, Integer s) throws NubeJalralioException {
        Object r = hay(id == null ? null : reg(t).get(id.longValue()), "No existe " + t + " " + id);
        poner(t, id.longValue(), f.apply(r), s, null);
        return true;
    }

    static boolean ligar(String t, Long id, Long loc, Integer s) {
        if (id == null || !reg(t).containsKey(id)) {
            return false;
        }
        vin.get(k(t, id)).put(s, loc);
        return true;
    }

    // Por bajar: sin vínculo para s; por editar: pendientes de s. f da null para lo que aún no toca.
    private static Stream<Object> sel(String t, boolean ed, Integer s, BiFunction<Object, Integer, ?> f) {
        return reg(t).entrySet().stream().filter(e -> ed ? pend.contains(k(t, e.getKey(), s)) : !ligado(t, e.getKey(), s))
                .<Object>map(e -> f.apply(e.getValue(), s)).filter(Objects::nonNull);
    }

    static long cuenta(String u, String p, String t, boolean ed, Integer s, BiFunction<Object, Integer, ?> f)
            throws NubeJalralioException {
        return op(u, p, () -> sel(t, ed, s, f).count());
    }

    static <A> A[] lista(String u, String p, String t, boolean ed, Integer s, BiFunction<Object, Integer, ?> f,
            IntFunction<A[]> a) throws NubeJalralioException {
        return op(u, p, () -> sel(t, ed, s, f).limit(50).toArray(a));
    }

    /** Registro que sólo se sube: la misma clave conserva su id. */
    static long subir(String t, Object key, Object r) {
        Map<Object, Object[]> m = sub.computeIfAbsent(t, x -> new LinkedHashMap<>());
        Object[] e = m.get(key);
        long id = e == null ? m.size() + 1 : (long) e[0];
        m.put(key, new Object[]{id, r});
        return id;
    }

    static Object subido(String t, Object key) {
        Object[] e = sub.getOrDefault(t, Map.of()).get(key);
        return e == null ? null : e[1];
    }
}
