// Stand-in for the vendor's cloud service: implementation of the NubeJalralio port over the
// in-memory store of ServidorNube (one generic store per record type).
package jalralio.nube.servidor;

import static jalralio.nube.servidor.ServidorNube.*;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.LongFunction;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.jasypt.util.text.BasicTextEncryptor;

import jalralio.nube.ws.*;

public class NubeServicio implements NubeJalralio {

    static final String[] CLASES = ("Unidad Departamento Categoria Impuesto Articulo Paquete Inventario "
            + "SolicitudTraspaso Traspaso Resumen CorteCaja Cliente Proveedor").split(" ");

    // Qué ve la sucursal s de cada registro (null = aún no: sus referencias no están vinculadas para s).
    static final BiFunction<Object, Integer, Object> ID = (x, s) -> x,
            CAT = (x, s) -> ligado("Departamento", ((Categoria) x).getDepartamento().getDepId(), s) ? x : null,
            TAG = (x, s) -> ((Tag) x).getTag() == null || ligado("Tag", ((Tag) x).getTag().getTagId(), s) ? x : null,
            ART = (x, s) -> {
                PaqueteImpuestoTag q = (PaqueteImpuestoTag) x;
                return q.getListaPaquete() == null && listo(q, s)
                        ? new ArticuloImpuestoTag(q.getArticulo(), q.getListaImpuestos(), q.getListaTags()) : null;
            },
            PAQ = (x, s) -> ((PaqueteImpuestoTag) x).getListaPaquete() != null && listo((PaqueteImpuestoTag) x, s) ? x : null,
            COMP = (x, s) -> {
                CompatibleArticulo c = (CompatibleArticulo) x;
                Integer id = c.getArticulo().getArtId();
                PaqueteImpuestoTag q = (PaqueteImpuestoTag) reg("Articulo").get(id.longValue());
                return ligado("Articulo", id, s) && lig(s, "Articulo", ids(c.getListaCompatibles(), g -> Stream.of(g.getArticulo1().getArtId())))
                        ? new CompatibleArticulo(q == null ? c.getArticulo() : q.getArticulo(), c.getListaCompatibles()) : null;
            },
            ST = (x, s) -> {
                SolicitudTraspasoAuxiliar a = (SolicitudTraspasoAuxiliar) x;
                SolicitudTraspaso h = a.getSolicitudTraspaso();
                return (s == h.getSucOri() || s == h.getSucDes()) && lig(s, "Articulo", Stream.concat(
                        ids(a.getListaDetalleST(), d -> Stream.of(d.getDetalleSTPK().getArtId())),
                        ids(a.getListaDetallePaqST(), d -> Stream.of(d.getDetallePaqSTPK().getPaquete(), d.getDetallePaqSTPK().getArticulo())))) ? a : null;
            },
            TR = (x, s) -> {
                TraspasoAuxiliar a = (TraspasoAuxiliar) x;
                Traspaso h = a.getTraspaso();
                return (s == h.getSucOri() || s == h.getSucDes()) && lig(s, "Articulo", Stream.concat(
                        ids(a.getListaDetalleT(), d -> Stream.of(d.getDetalleTPK().getArtId())),
                        ids(a.getListaDetallePaqT(), d -> Stream.of(d.getDetallePaqTPK().getPaquete(), d.getDetallePaqTPK().getArticulo())))) ? a : null;
            };

    static boolean listo(PaqueteImpuestoTag q, Integer s) {
        Articulo a = q.getArticulo();
        return ligado("Categoria", a.getCategoria().getCatId(), s)
                && lig(s, "Unidad", Stream.of(a.getUnidad().getUniId(), a.getUnidad1().getUniId()))
                && lig(s, "Tag", ids(q.getListaTags(), g -> Stream.of(g.getTagId())))
                && lig(s, "Articulo", ids(q.getListaPaquete(), g -> Stream.of(g.getPaquetePK().getArticulo())));
    }

    static <T> Stream<T> st(T[] a) {
        return a == null ? Stream.empty() : Arrays.stream(a);
    }

    static <T> Stream<Object> ids(T[] a, Function<T, Stream<?>> f) {
        return st(a).flatMap(f);
    }

    static <T, R> R[] map(T[] a, Function<T, R> f, IntFunction<R[]> g) {
        return a == null ? null : Arrays.stream(a).map(f).toArray(g);
    }

    // Referencia anidada: sólo el id de la nube.
    static <T, I> T ref(Supplier<T> n, BiConsumer<T, I> f, I id) {
        T t = n.get();
        f.accept(t, id);
        return t;
    }

    static BigInteger big(long x) {
        return BigInteger.valueOf(x);
    }

    // Cliente y Proveedor llegan al cliente sin textos ni límite nulos.
    static <T> T vacios(T b) {
        for (Method m : b.getClass().getMethods()) {
            Class<?>[] c = m.getParameterTypes();
            if (m.getName().startsWith("set") && c.length == 1 && (c[0] == String.class || c[0] == BigDecimal.class)) {
                try {
                    if (b.getClass().getMethod("g" + m.getName().substring(1)).invoke(b) == null) {
                        m.invoke(b, c[0] == String.class ? "" : BigDecimal.ZERO);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return b;
    }

    // Alta con clave única: si ya existe, se da una nueva y editar=true.
    static CrearEditarClave clave(String t, String c, Consumer<String> set, Function<Object, String> de,
            LongFunction<Object> f, Long loc, Integer s) {
        Set<String> usadas = reg(t).values().stream().map(de).collect(Collectors.toSet());
        String k = c;
        for (int i = 1; k != null && usadas.contains(k); i++) {
            k = c + "-" + i;
        }
        set.accept(k);
        return new CrearEditarClave(k, !Objects.equals(k, c), (int) crear(t, f, loc, s));
    }

    static PaqueteImpuestoTag art(Articulo a, long id, Paquete[] lp, Integer cat, Integer uc, Integer uv, Integer[] imp, Integer[] tag) {
        a.setArtId((int) id);
        a.setCategoria(ref(Categoria::new, Categoria::setCatId, cat));
        a.setUnidad(ref(Unidad::new, Unidad::setUniId, uc));
        a.setUnidad1(ref(Unidad::new, Unidad::setUniId, uv));
        return new PaqueteImpuestoTag(a, map(imp, i -> ref(Impuesto::new, Impuesto::setImpId, i), Impuesto[]::new), lp,
                map(tag, i -> ref(Tag::new, Tag::setTagId, i), Tag[]::new));
    }

    static Paquete[] paq(long id, Integer[] c, BigDecimal[] n) {
        return c == null || c.length == 0 ? null : IntStream.range(0, c.length)
                .mapToObj(i -> new Paquete(new PaquetePK((int) id, c[i]), n[i], null, null)).toArray(Paquete[]::new);
    }

    static Tag tag(Integer id, String nombre, int status, Integer pad) {
        return new Tag(id, nombre, status, pad == null ? null : ref(Tag::new, Tag::setTagId, pad));
    }

    static Categoria cat(Categoria c, Integer id, Integer dep) {
        c.setCatId(id);
        c.setDepartamento(ref(Departamento::new, Departamento::setDepId, dep));
        return c;
    }

    static ClienteCC cli(Cliente c, Integer id, CuentaCliente[] lcc) {
        c.setCliId(id);
        return new ClienteCC(vacios(c), map(lcc, x -> new CuentaClienteAuxiliar(x.getNombreBanco(), x.getUltimosCuatro()),
                CuentaClienteAuxiliar[]::new));
    }

    static CompatibleArticulo comp(Articulo a, Integer[] ids) {
        return new CompatibleArticulo(a, map(ids, i -> new Compatible(null, ref(Articulo::new, Articulo::setArtId, i)), Compatible[]::new));
    }

    static ConsultaInventario ci(Integer suc, Integer art) {
        Inventario i = (Inventario) subido("Inventario", k(suc, art));
        Sucursal x = sucursales.get(suc);
        return new ConsultaInventario(suc, x == null ? null : x.getAlias(), art, i == null ? BigDecimal.ZERO : i.getExistencia());
    }

    static boolean busca(Object art, String bus) {
        PaqueteImpuestoTag q = (PaqueteImpuestoTag) reg("Articulo").get(((Integer) art).longValue());
        return bus == null || bus.isEmpty() || q != null
                && (q.getArticulo().getClave() + " " + q.getArticulo().getDescripcion()).toUpperCase().contains(bus.toUpperCase());
    }

    static Calendar fecha(String t, Integer s) {
        Calendar c = (Calendar) subido(t, s);
        if (c == null) {
            c = Calendar.getInstance();
            c.setTimeInMillis(0);
        }
        return c;
    }

    public Long crearTraspaso(Traspaso tra, DetalleT[] dt, DetallePaqT[] dp, DetalleTLote[] dl, Lote[] ld, DetallePaqTLote[] dpl,
            Lote[] lp, Long strId, Long loc, String u, String p, String v, Integer s, String usu) throws RemoteException {
        return op(u, p, () -> crear("Traspaso", id -> {
            tra.setTraId(id);
            if (strId != null) {
                tra.setSolicitudTraspaso(ref(SolicitudTraspaso::new, SolicitudTraspaso::setStrId, strId));
            }
            st(dt).forEach(d -> d.getDetalleTPK().setTraId(id));
            st(dp).forEach(d -> d.getDetallePaqTPK().setTraId(id));
            for (int i = 0; dl != null && i < dl.length; i++) {
                dl[i].getDetalleTLotePK().setTraId(id);
                dl[i].setLote(ld[i]);
            }
            for (int i = 0; dpl != null && i < dpl.length; i++) {
                dpl[i].getDetallePaqTLotePK().setTraId(id);
                dpl[i].setLote(lp[i]);
            }
            return new TraspasoAuxiliar(dp, dpl, dt, dl, tra);
        }, loc, s));
    }

    public boolean editarTraspaso(Traspaso tra, String u, String p, String v, Integer s, String usu) throws RemoteException {
        return op(u, p, () -> editar("Traspaso", tra.getTraId(), o -> {
            ((TraspasoAuxiliar) o).setTraspaso(tra);
            return o;
        }, s));
    }

    public BigInteger crearCategoria(Categoria c, Integer dep, Long loc, String u, String p, String v, Integer s, String usu) throws RemoteException {
        return big(op(u, p, () -> crear("Categoria", id -> cat(c, (int) id, dep), loc, s)));
    }

    public boolean editarCategoria(Categoria c, Integer dep, String u, String p, String v, Integer s, String usu) throws RemoteException {
        return op(u, p, () -> editar("Categoria", c.getCatId(), o -> cat(c, c.getCatId(), dep), s));
    }

    public Long crearResumen(Resumen res, Long loc, String u, String p, String v, Integer s, String usu) throws RemoteException {
        return op(u, p, () -> subir("Resumen", k(s, loc), res));
    }

    public Long crearResumenCorteCaja(ResumenCorteCaja rcc, ResumenTipoPago[] lrtp, Long corId, Long loc, String u, String p, String v,
            Integer s, String usu) throws RemoteException {
        return op(u, p, () -> subir("ResumenCorteCaja", k(s, loc), k(rcc, lrtp, corId)));
    }

    public BigInteger crearMonedero(Monedero mon, Integer cliId, String u, String p, String v, Integer s, String usu) throws RemoteException {
        return big(op(u, p, () -> subir("Monedero", cliId, mon)));
    }

    public boolean editarMonedero(Monedero mon, Integer cliId, String u, String p, String v, Integer s, String usu) throws RemoteException {
        return op(u, p, () -> subir("Monedero", cliId, mon) > 0);
    }

    public BigInteger crearUnidad(Unidad uni, Long loc, String u, String p, String v, Integer s, String usu) throws RemoteException {
        return big(op(u, p, () -> crear("Unidad", id -> {
            uni.setUniId((int) id);
            return uni;
        }, loc, s)));
    }

    public boolean editarUnidad(Unidad uni, String u, String p, String v, Integer s, String usu) throws RemoteException {
        return op(u, p, () -> editar("Unidad", uni.getUniId(), o -> uni, s));
    }

    public boolean editarSolicitudTraspaso(SolicitudTraspaso sol, String u, String p, String v, Integer s, String usu) throws RemoteException {
        return op(u, p, () -> editar("SolicitudTraspaso", sol.getStrId(), o -> {
            ((SolicitudTraspasoAuxiliar) o).setSolicitudTraspaso(sol);
            return o;
        }, s));
    }

    public Long crearSolicitudTraspaso(SolicitudTraspaso sol, DetalleST[] det, DetallePaqST[] dp, Long loc, String u, String p, String v,
            Integer s, String usu) throws RemoteException {
        return op(u, p, () -> crear("SolicitudTraspaso", id -> {
            sol.setStrId(id);
            st(det).forEach(d -> d.getDetalleSTPK().setStrId(id));
            st(dp).forEach(d -> d.getDetallePaqSTPK().setStrId(id));
            return new SolicitudTraspasoAuxiliar(dp, det, sol);
        }, loc, s));
    }

    // Saldo cifrado por MonederoSync con password = cliId de la nube.
    public BigDecimal consultarMonedero(Integer cliId, String u, String p, String v) throws RemoteException {
        return op(u, p, () -> {
            Monedero m = (Monedero) subido("Monedero", cliId);
            if (m == null) {
                return BigDecimal.ZERO;
            }
            BasicTextEncryptor bte = new BasicTextEncryptor();
            bte.setPassword("" + cliId);
            return new BigDecimal(bte.decrypt(m.getSaldo()));
        });
    }

    public BigInteger crearImpuesto(Impuesto imp, Long loc, String u, String p, String v, Integer s, String usu) throws RemoteException {
        return big(op(u, p, () -> crear("Impuesto", id -> {
            imp.setImpId((int) id);
            return imp;
        }, loc, s)));
    }

    public boolean editarImpuesto(Impuesto imp, String u, String p, String v, Integer s, String usu) throws RemoteException {
        return op(u, p, () -> editar("Impuesto", imp.getImpId(), o -> imp, s));
    }

    public boolean registrarSyncInv(String u, String p, String v, Integer s) throws RemoteException {
        return op(u, p, () -> subir("SyncInv", s, Calendar.getInstance()) > 0);
    }

    public boolean registrarSyncCom(String u, String p, String v, Integer s) throws RemoteException {
        return op(u, p, () -> subir("SyncCom", s, Calendar.getInstance()) > 0);
    }

    public boolean registraCurSync(String u, String p, String v, Integer s, String sync) throws RemoteException {
        return op(u, p, () -> subir("CurSync", s, sync) > 0);
    }

    // fechaSync = lo último registrado con registraCurSync; status 1 si difiere de lo que manda la sucursal.
    public SyncResponse updateCurSync(String u, String p, String v, Integer s, String sync) throws RemoteException {
        return op(u, p, () -> {
            String c = (String) subido("CurSync", s);
            return new SyncResponse(c == null ? "" : c, c == null || c.equals(sync) ? 0 : 1);
        });
    }

    public Sucursal[] consultarSucursales(String u, String p, String v, Integer s) throws RemoteException {
        return op(u, p, () -> sucursales.values().stream().filter(x -> !x.getSucId().equals(s)).toArray(Sucursal[]::new));
    }

    public Sucursal consultarSucursal(Integer id, String u, String p, String v) throws RemoteException {
        return op(u, p, () -> hay(sucursales.get(id), "Sucursal no registrada: " + id));
    }

    public PermisoSync[] consultarPermisosSucursal(Integer id, String u, String p, String v) throws RemoteException {
        return op(u, p, () -> {
            hay(sucursales.get(id), "Sucursal no registrada: " + id);
            return Arrays.stream(CLASES).map(c -> new PermisoSync(null, new ClaseSync(null, c), true, true))
                    .toArray(PermisoSync[]::new);
        });
    }

    public Calendar consultarSyncCom(String u, String p, String v, Integer s) throws RemoteException {
        return op(u, p, () -> fecha("SyncCom", s));
    }

    public Calendar consultarSyncInv(String u, String p, String v, Integer s) throws RemoteException {
        return op(u, p, () -> fecha("SyncInv", s));
    }

    public BigInteger crearTag(String nombre, int status, Integer pad, Long loc, String u, String p, String v, Integer s, String usu)
            throws RemoteException {
        return big(op(u, p, () -> crear("Tag", id -> tag((int) id, nombre, status, pad), loc, s)));
    }

    public boolean editarTag(Integer tagId, String nombre, int status, Integer pad, String u, String p, String v, Integer s, String usu)
            throws RemoteException {
        return op(u, p, () -> editar("Tag", tagId, o -> tag(tagId, nombre, status, pad), s));
    }

    public boolean marcarEditado(String tipo, Long nubId, String u, String p, String v, Integer s) throws RemoteException {
        return op(u, p, () -> pend.remove(k(tipo, nubId, s)) | true);
    }

    public CrearEditarClave crearArticulo(Articulo a, Integer cat, Integer uc, Integer uv, Integer[] imp, Integer[] tag, Long loc,
            String u, String p, String v, Integer s, String usu) throws RemoteException {
        return op(u, p, () -> clave("Articulo", a.getClave(), a::setClave, x -> ((PaqueteImpuestoTag) x).getArticulo().getClave(),
                id -> art(a, id, null, cat, uc, uv, imp, tag), loc, s));
    }

    public boolean editarArticulo(Articulo a, Integer cat, Integer uc, Integer uv, Integer[] imp, Integer[] tag, String u, String p,
            String v, Integer s, String usu) throws RemoteException {
        return op(u, p, () -> editar("Articulo", a.getArtId(),
                o -> art(a, a.getArtId(), ((PaqueteImpuestoTag) o).getListaPaquete(), cat, uc, uv, imp, tag), s));
    }

    public boolean ponerClaveAlternaEnBlanco(Integer artId, String u, String p, String v, Integer s, String usu) throws RemoteException {
        return op(u, p, () -> editar("Articulo", artId, o -> {
            ((PaqueteImpuestoTag) o).getArticulo().setClaveAlterna("");
            return o;
        }, s));
    }

    public BigInteger crearInventario(Inventario inv, Integer artId, String u, String p, String v, Integer s, String usu) throws RemoteException {
        return big(op(u, p, () -> subir("Inventario", k(s, artId), inv)));
    }

    public boolean editarInventario(Inventario inv, Integer artId, String u, String p, String v, Integer s, String usu) throws RemoteException {
        return op(u, p, () -> subir("Inventario", k(s, artId), inv) > 0);
    }

    // Existencias subidas por las sucursales: del artículo (artId) y/o de los que coinciden con bus.
    public ConsultaInventario[] consultarInventario(Integer artId, String bus, String u, String p, String v, Integer s)
            throws RemoteException {
        return op(u, p, () -> sub.getOrDefault("Inventario", Map.of()).keySet().stream().map(x -> (List<?>) x)
                .filter(x -> (artId == null || artId.equals(x.get(1))) && busca(x.get(1), bus))
                .map(x -> ci((Integer) x.get(0), (Integer) x.get(1))).toArray(ConsultaInventario[]::new));
    }

    public ConsultaInventario consultarInventarioEnSucursal(Integer artId, Integer suc, String u, String p, String v) throws RemoteException {
        return op(u, p, () -> ci(suc, artId));
    }

    public Integer registrarSucursal(Sucursal suc, boolean matriz, String u, String p, String v) throws RemoteException {
        return op(u, p, () -> {
            suc.setSucId(sucursales.size() + 1);
            suc.setMatriz(matriz);
            sucursales.put(suc.getSucId(), suc);
            return suc.getSucId();
        });
    }

    public long uniPorBajar(String u, String p, String v, Integer s) throws RemoteException {
        return cuenta(u, p, "Unidad", false, s, ID);
    }

    public long uniPorEditar(String u, String p, String v, Integer s) throws RemoteException {
        return cuenta(u, p, "Unidad", true, s, ID);
    }

    public Unidad[] listaUniPorBajar(String u, String p, String v, Integer s) throws RemoteException {
        return lista(u, p, "Unidad", false, s, ID, Unidad[]::new);
    }

    public Unidad[] listaUniPorEditar(String u, String p, String v, Integer s) throws RemoteException {
        return lista(u, p, "Unidad", true, s, ID, Unidad[]::new);
    }

    public long tagPorBajar(String u, String p, String v, Integer s) throws RemoteException {
        return cuenta(u, p, "Tag", false, s, TAG);
    }

    public long tagPorEditar(String u, String p, String v, Integer s) throws RemoteException {
        return cuenta(u, p, "Tag", true, s, TAG);
    }

    public Tag[] listaTagPorBajar(String u, String p, String v, Integer s) throws RemoteException {
        return lista(u, p, "Tag", false, s, TAG, Tag[]::new);
    }

    public Tag[] listaTagPorEditar(String u, String p, String v, Integer s) throws RemoteException {
        return lista(u, p, "Tag", true, s, TAG, Tag[]::new);
    }

    public BigInteger crearDepartamento(Departamento dep, Long loc, String u, String p, String v, Integer s, String usu) throws RemoteException {
        return big(op(u, p, () -> crear("Departamento", id -> {
            dep.setDepId((int) id);
            return dep;
        }, loc, s)));
    }

    public boolean editarDepartamento(Departamento dep, String u, String p, String v, Integer s, String usu) throws RemoteException {
        return op(u, p, () -> editar("Departamento", dep.getDepId(), o -> dep, s));
    }

    public long depPorBajar(String u, String p, String v, Integer s) throws RemoteException {
        return cuenta(u, p, "Departamento", false, s, ID);
    }

    public long depPorEditar(String u, String p, String v, Integer s) throws RemoteException {
        return cuenta(u, p, "Departamento", true, s, ID);
    }

    public Departamento[] listaDepPorBajar(String u, String p, String v, Integer s) throws RemoteException {
        return lista(u, p, "Departamento", false, s, ID, Departamento[]::new);
    }

    public Departamento[] listaDepPorEditar(String u, String p, String v, Integer s) throws RemoteException {
        return lista(u, p, "Departamento", true, s, ID, Departamento[]::new);
    }

    public long catPorBajar(String u, String p, String v, Integer s) throws RemoteException {
        return cuenta(u, p, "Categoria", false, s, CAT);
    }

    public long catPorEditar(String u, String p, String v, Integer s) throws RemoteException {
        return cuenta(u, p, "Categoria", true, s, CAT);
    }

    public Categoria[] listaCatPorBajar(String u, String p, String v, Integer s) throws RemoteException {
        return lista(u, p, "Categoria", false, s, CAT, Categoria[]::new);
    }

    public Categoria[] listaCatPorEditar(String u, String p, String v, Integer s) throws RemoteException {
        return lista(u, p, "Categoria", true, s, CAT, Categoria[]::new);
    }

    public long impPorBajar(String u, String p, String v, Integer s) throws RemoteException {
        return cuenta(u, p, "Impuesto", false, s, ID);
    }

    public long impPorEditar(String u, String p, String v, Integer s) throws RemoteException {
        return cuenta(u, p, "Impuesto", true, s, ID);
    }

    public Impuesto[] listaImpPorBajar(String u, String p, String v, Integer s) throws RemoteException {
        return lista(u, p, "Impuesto", false, s, ID, Impuesto[]::new);
    }

    public Impuesto[] listaImpPorEditar(String u, String p, String v, Integer s) throws RemoteException {
        return lista(u, p, "Impuesto", true, s, ID, Impuesto[]::new);
    }

    public boolean vincular(String tipo, Long nubId, Long locId, String u, String p, String v, Integer s) throws RemoteException {
        return op(u, p, () -> ligar(tipo, nubId, locId, s));
    }

    public long artPorBajar(String u, String p, String v, Integer s) throws RemoteException {
        return cuenta(u, p, "Articulo", false, s, ART);
    }

    public long artPorEditar(String u, String p, String v, Integer s) throws RemoteException {
        return cuenta(u, p, "Articulo", true, s, ART);
    }

    public ArticuloImpuestoTag[] listaArtPorBajar(String u, String p, String v, Integer s) throws RemoteException {
        return lista(u, p, "Articulo", false, s, ART, ArticuloImpuestoTag[]::new);
    }

    public ArticuloImpuestoTag[] listaArtPorEditar(String u, String p, String v, Integer s) throws RemoteException {
        return lista(u, p, "Articulo", true, s, ART, ArticuloImpuestoTag[]::new);
    }

    public CrearEditarClave crearPaquete(Articulo a, Integer[] comp, BigDecimal[] cant, Integer cat, Integer uc, Integer uv, Integer[] imp,
            Integer[] tag, Long loc, String u, String p, String v, Integer s, String usu) throws RemoteException {
        return op(u, p, () -> clave("Articulo", a.getClave(), a::setClave, x -> ((PaqueteImpuestoTag) x).getArticulo().getClave(),
                id -> art(a, id, paq(id, comp, cant), cat, uc, uv, imp, tag), loc, s));
    }

    public boolean editarPaquete(Articulo a, Integer[] comp, BigDecimal[] cant, Integer cat, Integer uc, Integer uv, Integer[] imp,
            Integer[] tag, String u, String p, String v, Integer s, String usu) throws RemoteException {
        return op(u, p, () -> editar("Articulo", a.getArtId(), o -> art(a, a.getArtId(), paq(a.getArtId(), comp, cant), cat, uc, uv, imp, tag), s));
    }

    public long paqPorBajar(String u, String p, String v, Integer s) throws RemoteException {
        return cuenta(u, p, "Articulo", false, s, PAQ);
    }

    public long paqPorEditar(String u, String p, String v, Integer s) throws RemoteException {
        return cuenta(u, p, "Articulo", true, s, PAQ);
    }

    public PaqueteImpuestoTag[] listaPaqPorBajar(String u, String p, String v, Integer s) throws RemoteException {
        return lista(u, p, "Articulo", false, s, PAQ, PaqueteImpuestoTag[]::new);
    }

    public PaqueteImpuestoTag[] listaPaqPorEditar(String u, String p, String v, Integer s) throws RemoteException {
        return lista(u, p, "Articulo", true, s, PAQ, PaqueteImpuestoTag[]::new);
    }

    public CrearEditarClave crearCliente(Cliente c, CuentaCliente[] lcc, Long loc, String u, String p, String v, Integer s, String usu)
            throws RemoteException {
        return op(u, p, () -> clave("Cliente", c.getClave(), c::setClave, x -> ((ClienteCC) x).getCliente().getClave(),
                id -> cli(c, (int) id, lcc), loc, s));
    }

    public boolean editarCliente(Cliente c, CuentaCliente[] lcc, String u, String p, String v, Integer s, String usu) throws RemoteException {
        return op(u, p, () -> editar("Cliente", c.getCliId(), o -> cli(c, c.getCliId(), lcc), s));
    }

    public long cliPorBajar(String u, String p, String v, Integer s) throws RemoteException {
        return cuenta(u, p, "Cliente", false, s, ID);
    }

    public long cliPorEditar(String u, String p, String v, Integer s) throws RemoteException {
        return cuenta(u, p, "Cliente", true, s, ID);
    }

    public ClienteCC[] listaCliPorBajar(String u, String p, String v, Integer s) throws RemoteException {
        return lista(u, p, "Cliente", false, s, ID, ClienteCC[]::new);
    }

    public ClienteCC[] listaCliPorEditar(String u, String p, String v, Integer s) throws RemoteException {
        return lista(u, p, "Cliente", true, s, ID, ClienteCC[]::new);
    }

    public BigInteger crearProveedor(Proveedor pro, Long loc, String u, String p, String v, Integer s, String usu) throws RemoteException {
        return big(op(u, p, () -> crear("Proveedor", id -> {
            pro.setProId((int) id);
            return vacios(pro);
        }, loc, s)));
    }

    public boolean editarProveedor(Proveedor pro, String u, String p, String v, Integer s, String usu) throws RemoteException {
        return op(u, p, () -> editar("Proveedor", pro.getProId(), o -> vacios(pro), s));
    }

    public long proPorBajar(String u, String p, String v, Integer s) throws RemoteException {
        return cuenta(u, p, "Proveedor", false, s, ID);
    }

    public long proPorEditar(String u, String p, String v, Integer s) throws RemoteException {
        return cuenta(u, p, "Proveedor", true, s, ID);
    }

    public Proveedor[] listaProPorBajar(String u, String p, String v, Integer s) throws RemoteException {
        return lista(u, p, "Proveedor", false, s, ID, Proveedor[]::new);
    }

    public Proveedor[] listaProPorEditar(String u, String p, String v, Integer s) throws RemoteException {
        return lista(u, p, "Proveedor", true, s, ID, Proveedor[]::new);
    }

    public Long crearMovimientoMon(MovimientoMon mm, Integer cliId, Long loc, String u, String p, String v, Integer s, String usu)
            throws RemoteException {
        return op(u, p, () -> subir("MovimientoMon", k(s, loc), k(mm, cliId)));
    }

    // Cantidades del artículo en traspasos enviados a s y aún no aplicados (status 1).
    public InventarioPorAplicar[] consultarInventarioPorAplicar(Integer artId, String u, String p, String v, Integer s) throws RemoteException {
        return op(u, p, () -> reg("Traspaso").values().stream().map(x -> ((TraspasoAuxiliar) x))
                .filter(a -> s == a.getTraspaso().getSucDes() && a.getTraspaso().getStatus() == 1)
                .map(a -> new InventarioPorAplicar(a.getTraspaso().getTraId(), a.getTraspaso().getFolio(), st(a.getListaDetalleT())
                        .filter(d -> artId.equals(d.getDetalleTPK().getArtId())).map(DetalleT::getCantidad).reduce(BigDecimal.ZERO, BigDecimal::add)))
                .filter(i -> i.getCantidad().signum() != 0).toArray(InventarioPorAplicar[]::new));
    }

    public ConsultaInventario[] consultarInventariosEnSucursal(Integer[] arts, Integer suc, String u, String p, String v) throws RemoteException {
        return op(u, p, () -> st(arts).map(a -> ci(suc, a)).toArray(ConsultaInventario[]::new));
    }

    // existe = todos los artículos están vinculados en la sucursal; artIds = los que le faltan.
    public ExisteArticulo existenArticulosEnSucursal(Integer[] arts, Integer suc, String u, String p, String v) throws RemoteException {
        return op(u, p, () -> {
            Integer[] f = st(arts).filter(a -> !ligado("Articulo", a, suc)).toArray(Integer[]::new);
            return new ExisteArticulo(f.length == 0, f);
        });
    }

    public long solTraPorBajar(String u, String p, String v, Integer s) throws RemoteException {
        return cuenta(u, p, "SolicitudTraspaso", false, s, ST);
    }

    public long solTraPorEditar(String u, String p, String v, Integer s) throws RemoteException {
        return cuenta(u, p, "SolicitudTraspaso", true, s, ST);
    }

    public SolicitudTraspasoAuxiliar[] listaSolTraPorBajar(String u, String p, String v, Integer s) throws RemoteException {
        return lista(u, p, "SolicitudTraspaso", false, s, ST, SolicitudTraspasoAuxiliar[]::new);
    }

    public SolicitudTraspaso[] listaSolTraPorEditar(String u, String p, String v, Integer s) throws RemoteException {
        return lista(u, p, "SolicitudTraspaso", true, s, ST.andThen(a -> a == null ? null : ((SolicitudTraspasoAuxiliar) a).getSolicitudTraspaso()),
                SolicitudTraspaso[]::new);
    }

    public long traPorBajar(String u, String p, String v, Integer s) throws RemoteException {
        return cuenta(u, p, "Traspaso", false, s, TR);
    }

    public long traPorEditar(String u, String p, String v, Integer s) throws RemoteException {
        return cuenta(u, p, "Traspaso", true, s, TR);
    }

    public TraspasoAuxiliar[] listaTraPorBajar(String u, String p, String v, Integer s) throws RemoteException {
        return lista(u, p, "Traspaso", false, s, TR, TraspasoAuxiliar[]::new);
    }

    public Traspaso[] listaTraPorEditar(String u, String p, String v, Integer s) throws RemoteException {
        return lista(u, p, "Traspaso", true, s, TR.andThen(a -> a == null ? null : ((TraspasoAuxiliar) a).getTraspaso()), Traspaso[]::new);
    }

    public Long crearCorteCaja(CorteCaja cc, CorteTipoPago[] lctp, Long loc, String u, String p, String v, Integer s, String usu)
            throws RemoteException {
        return op(u, p, () -> subir("CorteCaja", k(s, loc), k(cc, lctp)));
    }

    public boolean revisarVersion(String u, String p, String v) throws RemoteException {
        return op(u, p, () -> version.equals(v));
    }

    public Integer revisarStatusSucursal(String u, String p, String v, Integer s) throws RemoteException {
        return op(u, p, () -> sucursales.containsKey(s) ? sucursales.get(s).getStatus() : -1);
    }

    public boolean testJPA21() {
        return true;
    }

    // La lista de compatibles se guarda con el id de nube de su artículo.
    public CrearEditarClave crearCompatible(Articulo a, Integer[] ids, Long loc, String u, String p, String v, Integer s, String usu)
            throws RemoteException {
        return op(u, p, () -> {
            poner("Compatible", a.getArtId(), comp(a, ids), s, loc);
            return new CrearEditarClave(a.getClave(), false, a.getArtId());
        });
    }

    public boolean editarCompatible(Articulo a, Integer[] ids, String u, String p, String v, Integer s, String usu) throws RemoteException {
        return op(u, p, () -> {
            poner("Compatible", a.getArtId(), comp(a, ids), s, null);
            return true;
        });
    }

    public long compPorBajar(String u, String p, String v, Integer s) throws RemoteException {
        return cuenta(u, p, "Compatible", false, s, COMP);
    }

    public long compPorEditar(String u, String p, String v, Integer s) throws RemoteException {
        return cuenta(u, p, "Compatible", true, s, COMP);
    }

    public CompatibleArticulo[] listaCompPorBajar(String u, String p, String v, Integer s) throws RemoteException {
        return lista(u, p, "Compatible", false, s, COMP, CompatibleArticulo[]::new);
    }

    public CompatibleArticulo[] listaCompPorEditar(String u, String p, String v, Integer s) throws RemoteException {
        return lista(u, p, "Compatible", true, s, COMP, CompatibleArticulo[]::new);
    }

    public String login(String u, String p) throws RemoteException {
        return op(u, p, () -> url + "NubeJalralioPort");
    }

    public boolean ping() {
        return true;
    }
}
