// Stand-in for the app's server (Server, TVeoServer, ChatServer): in-memory store, for the tests and the start.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {

    /** Radios en km de R.array.distances (0 = Bluetooth). */
    private static final double[] RADIOS = {0, 0.1, 0.5, 1, 5, 10, 50, 100, 1000};
    private static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("MMM d, yyyy h:mm:ss a", Locale.US);
    private static final DateTimeFormatter FECHA_N = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    private static final Pattern NOMBRE = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FICHERO = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern AVATAR = Pattern.compile("(\\d+)\\.png");

    private static class User {
        int id, sexo, orientacion, positivos, negativos;
        String mac, gcm, nombre, imagen, ocupacion, aficiones;
        LocalDate nacimiento;
        Date ultimoAcceso = new Date();
        boolean invisible, baneado;
        Double lat, lng;
    }

    private static class Amistad {
        User u1, u2;
        boolean aceptada, visible;
        String mensaje;
    }

    private static class Msg {
        int id;
        User de, para;
        String texto;
        Date fecha = new Date();
        boolean leido;
    }

    /** Respuesta de error: código y cuerpo. */
    private static class Fail extends RuntimeException {
        final int code;
        final String body;

        Fail(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final List<Amistad> amistades = new ArrayList<>();
    private final List<Msg> mensajes = new ArrayList<>();
    private final Set<String> bloqueos = new HashSet<>();
    private final Map<String, byte[]> imagenes = new HashMap<>();
    private int siguienteMensaje = 1;
    private HttpServer server;

    public static Backend start(int port) {
        Backend b = new Backend();
        try {
            b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String ctx : new String[]{"/Server", "/TVeoServer", "/ChatServer"}) {
            b.server.createContext(ctx, b::handle);
        }
        b.server.start();
        return b;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void banear(int idUsuario) {
        user(idUsuario).baneado = true;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = new HashMap<>();
            params(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String tipo = ex.getRequestHeaders().getFirst("Content-Type");
            if (tipo != null && tipo.startsWith("application/x-www-form-urlencoded")) {
                params(new String(body, UTF_8), p);
            }
            Object r;
            synchronized (this) {
                r = route(ex.getRequestMethod() + " " + ex.getRequestURI().getPath(), p, body, ex);
            }
            if (r instanceof byte[]) {
                send(ex, 200, (byte[]) r, "image/png");
            } else {
                send(ex, 200, r.toString());
            }
        } catch (Fail f) {
            send(ex, f.code, f.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "Error");
        }
    }

    private Object route(String ruta, Map<String, String> p, byte[] body, HttpExchange ex) {
        String prefijo = "GET /TVeoServer/user_images/";
        if (ruta.startsWith(prefijo)) {
            byte[] img = imagenes.get(ruta.substring(prefijo.length()));
            if (img == null) throw new Fail(404, "");
            return img;
        }
        switch (ruta) {
            case "POST /ChatServer/identificacion":
                return alta(p);
            case "GET /TVeoServer/consulta_informacion": {
                User u = users.get(num(p, "idUsuario"));
                if (u == null) throw new Fail(404, "");
                JsonObject j = json(u);
                j.addProperty("baneado", u.baneado);
                return j;
            }
            case "POST /TVeoServer/consulta_informacion": {
                User u = user(num(p, "id"));
                rellenar(u, p);
                u.ultimoAcceso = new Date();
                return "Ok";
            }
            case "GET /TVeoServer/identificacion":
                return buscar(p);
            case "POST /TVeoServer/posicion": {
                User u = user(num(p, "idUsuario"));
                u.lat = Double.parseDouble(p.get("latitud"));
                u.lng = Double.parseDouble(p.get("longitud"));
                return "Ok";
            }
            case "POST /TVeoServer/votar": {
                User u = user(num(p, "idUsuario"));
                if (num(p, "voto") > 0) u.positivos++;
                else u.negativos++;
                return json(u);
            }
            case "GET /TVeoServer/ranking": {
                JsonArray r = new JsonArray();
                users.values().stream().filter(u -> !u.baneado)
                        .sorted(Comparator.comparingInt((User u) -> u.negativos - u.positivos)
                                .thenComparingInt(u -> -u.positivos))
                        .limit(50).forEach(u -> r.add(json(u)));
                return r;
            }
            case "POST /TVeoServer/visibilidad":
                user(num(p, "idUsuario")).invisible = !Boolean.parseBoolean(p.get("visibilidad"));
                return "Ok";
            case "POST /TVeoServer/Imagen":
            case "POST /TVeoServer/imagen":
                return subir(body, ex);
            case "GET /Server/amigos":
                return amigos(num(p, "id_usuario"));
            case "POST /Server/amigos":
                return guardarAmistad(p);
            case "GET /Server/actualizacion":
                return conversaciones(user(num(p, "idUsuario")));
            case "GET /Server/chateo":
                return chateo(num(p, "usuario1"), num(p, "usuario2"));
            case "POST /Server/chateo": {
                User de = user(num(p, "usuario1")), para = user(num(p, "usuario2"));
                if (bloqueado(de.id, para.id)) throw new Fail(403, "{}");
                Msg m = new Msg();
                m.id = siguienteMensaje++;
                m.de = de;
                m.para = para;
                m.texto = p.getOrDefault("mensaje", "");
                mensajes.add(m);
                return json(m);
            }
            case "DELETE /Server/chateo": {
                int id = num(p, "id_mensaje");
                if (!mensajes.removeIf(m -> m.id == id)) throw new Fail(500, "Error");
                return "Ok";
            }
            case "POST /Server/bloquear": {
                int a = num(p, "id_usuario_bloquea"), b = num(p, "id_usuario_bloqueado");
                bloqueos.add(a + ">" + b);
                amistades.removeIf(x -> x.u1.id == a && x.u2.id == b || x.u1.id == b && x.u2.id == a);
                return "Ok";
            }
            default:
                throw new Fail(404, "");
        }
    }

    private JsonObject alta(Map<String, String> p) {
        String nombre = p.getOrDefault("nombre", ""), mac = p.get("mac");
        boolean macBaneada = users.values().stream().anyMatch(u -> u.baneado && mac != null && mac.equalsIgnoreCase(u.mac));
        if (nombre.isBlank() || macBaneada) throw new Fail(400, "{}");
        User u = new User();
        u.id = users.size() + 1;
        u.mac = mac;
        u.gcm = p.get("gcm");
        u.imagen = p.getOrDefault("imagen", "");
        rellenar(u, p);
        users.put(u.id, u);
        return json(u);
    }

    private void rellenar(User u, Map<String, String> p) {
        u.nombre = p.get("nombre");
        u.sexo = num(p, "sexo");
        u.orientacion = num(p, "orientacion");
        u.ocupacion = p.get("ocupacion");
        u.aficiones = p.get("aficiones");
        String f = p.getOrDefault("fechaN", "");
        u.nacimiento = f.isEmpty() ? null : LocalDate.parse(f, FECHA_N);
    }

    private JsonObject buscar(Map<String, String> p) {
        User yo = user(num(p, "idUsuario"));
        int sexo = num(p, "sexo"), pedida = num(p, "distancia"), min = num(p, "edadMin"), max = num(p, "edadMax");
        List<User> candidatos = new ArrayList<>();
        for (User u : users.values()) {
            if (u == yo || u.baneado || bloqueado(yo.id, u.id) || u.nacimiento == null) continue;
            int edad = Period.between(u.nacimiento, LocalDate.now()).getYears();
            if ((sexo == 0 || u.sexo == sexo) && edad >= min && edad <= max) candidatos.add(u);
        }
        JsonArray lista = new JsonArray();
        int usada = pedida;
        if (pedida == 0) {
            Set<String> macs = new HashSet<>();
            for (JsonElement d : JsonParser.parseString(p.getOrDefault("usuariosBT", "[]")).getAsJsonArray()) {
                JsonElement mac = d.getAsJsonObject().get("mAddress");
                if (mac != null && !mac.isJsonNull()) macs.add(mac.getAsString().toUpperCase(Locale.US));
            }
            for (User u : candidatos) {
                if (u.mac != null && macs.contains(u.mac.toUpperCase(Locale.US))) lista.add(json(u));
            }
        } else {
            Map<User, Double> km = new HashMap<>();
            for (User u : candidatos) if (yo.lat != null && u.lat != null) km.put(u, haversine(yo, u));
            List<User> cerca;
            while (true) {
                double radio = RADIOS[usada];
                cerca = km.keySet().stream().filter(u -> km.get(u) <= radio).sorted(Comparator.comparing(km::get)).toList();
                if (!cerca.isEmpty() || usada == RADIOS.length - 1) break;
                usada++;
            }
            for (User u : cerca) {
                JsonObject j = json(u);
                j.addProperty("distancia", String.format(Locale.US, "%.1f km", km.get(u)));
                lista.add(j);
            }
        }
        JsonObject r = new JsonObject();
        r.add("usuarios", lista);
        r.addProperty("distancia_busqueda", pedida);
        r.addProperty("nueva_distancia", usada);
        return r;
    }

    private static double haversine(User a, User b) {
        double dLat = Math.toRadians(b.lat - a.lat), dLng = Math.toRadians(b.lng - a.lng);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private String subir(byte[] body, HttpExchange ex) {
        String tipo = ex.getRequestHeaders().getFirst("Content-Type");
        String sep = "--" + tipo.substring(tipo.indexOf("boundary=") + 9).replace("\"", "");
        String s = new String(body, ISO_8859_1);
        boolean guardada = false;
        for (int i = s.indexOf(sep), j; i >= 0 && (j = s.indexOf(sep, i + sep.length())) >= 0; i = j) {
            String parte = s.substring(i + sep.length(), j);
            int h = parte.indexOf("\r\n\r\n");
            if (h < 0) continue;
            Matcher n = NOMBRE.matcher(parte.substring(0, h)), f = FICHERO.matcher(parte.substring(0, h));
            if (!n.find() || !n.group(1).equals("file") || !f.find()) continue;
            String nombre = f.group(1);
            imagenes.put(nombre, parte.substring(h + 4, parte.length() - 2).getBytes(ISO_8859_1));
            Matcher avatar = AVATAR.matcher(nombre);
            User u = avatar.matches() ? users.get(Integer.parseInt(avatar.group(1))) : null;
            if (u != null) u.imagen = "http://" + ex.getRequestHeaders().getFirst("Host") + "/TVeoServer/user_images/" + nombre;
            guardada = true;
        }
        if (!guardada) throw new Fail(400, "Error");
        return "Ok";
    }

    private JsonObject amigos(int id) {
        JsonArray amigos = new JsonArray(), pendientes = new JsonArray();
        for (Amistad a : amistades) {
            if (a.aceptada && (a.u1.id == id || a.u2.id == id)) amigos.add(json(a));
            else if (!a.aceptada && a.u2.id == id) pendientes.add(json(a));
        }
        JsonObject r = new JsonObject();
        r.add("amigos", amigos);
        r.add("pendientes", pendientes);
        return r;
    }

    private JsonObject guardarAmistad(Map<String, String> p) {
        User u1 = user(num(p, "id_usuario1")), u2 = user(num(p, "id_usuario2"));
        if (bloqueado(u1.id, u2.id)) throw new Fail(403, "{}");
        Amistad a = amistades.stream().filter(x -> x.u1 == u1 && x.u2 == u2).findFirst().orElse(null);
        if (a == null) {
            a = new Amistad();
            a.u1 = u1;
            a.u2 = u2;
            amistades.add(a);
        }
        a.aceptada |= Boolean.parseBoolean(p.get("aceptada"));
        a.visible = Boolean.parseBoolean(p.get("visible"));
        a.mensaje = p.getOrDefault("mensaje", "");
        return json(a);
    }

    private JsonArray conversaciones(User yo) {
        Map<User, Integer> noLeidos = new LinkedHashMap<>();
        for (int i = mensajes.size() - 1; i >= 0; i--) {
            Msg m = mensajes.get(i);
            User otro = m.de == yo ? m.para : m.para == yo ? m.de : null;
            if (otro == null || bloqueado(yo.id, otro.id)) continue;
            noLeidos.merge(otro, m.para == yo && !m.leido ? 1 : 0, Integer::sum);
        }
        JsonArray r = new JsonArray();
        for (Map.Entry<User, Integer> e : noLeidos.entrySet()) {
            JsonObject j = json(e.getKey());
            j.addProperty("noLeidos", e.getValue());
            r.add(j);
        }
        return r;
    }

    private JsonArray chateo(int yo, int otro) {
        JsonArray r = new JsonArray();
        for (Msg m : mensajes) {
            if (m.de.id == otro && m.para.id == yo) m.leido = true;
            else if (m.de.id != yo || m.para.id != otro) continue;
            r.add(json(m));
        }
        return r;
    }

    private boolean bloqueado(int a, int b) {
        return bloqueos.contains(a + ">" + b) || bloqueos.contains(b + ">" + a);
    }

    private User user(int id) {
        User u = users.get(id);
        if (u == null) throw new Fail(404, "Error");
        return u;
    }

    private static JsonObject json(User u) {
        JsonObject j = new JsonObject();
        j.addProperty("id_usuario", u.id);
        j.addProperty("nombre", u.nombre);
        j.addProperty("imagen", u.imagen);
        j.addProperty("sexo", u.sexo);
        j.addProperty("orientacion", u.orientacion);
        j.addProperty("ocupacion", u.ocupacion);
        j.addProperty("aficiones", u.aficiones);
        if (u.nacimiento != null) {
            j.addProperty("fechaNacimiento", fecha(Date.from(u.nacimiento.atStartOfDay(ZoneId.systemDefault()).toInstant())));
        }
        j.addProperty("activo", !u.baneado);
        j.addProperty("positivos", u.positivos);
        j.addProperty("negativos", u.negativos);
        j.addProperty("ultimo_acceso", fecha(u.ultimoAcceso));
        j.addProperty("invisible", u.invisible);
        return j;
    }

    private static JsonObject json(Amistad a) {
        JsonObject j = new JsonObject();
        j.add("usuario1", json(a.u1));
        j.add("usuario2", json(a.u2));
        j.addProperty("aceptada", a.aceptada);
        j.addProperty("visible", a.visible);
        j.addProperty("mensaje", a.mensaje);
        return j;
    }

    private static JsonObject json(Msg m) {
        JsonObject j = new JsonObject();
        j.addProperty("id", m.id);
        j.addProperty("usuario1", m.de.id);
        j.addProperty("usuario2", m.para.id);
        j.addProperty("mensaje", m.texto);
        j.addProperty("fecha", fecha(m.fecha));
        j.addProperty("leido", m.leido);
        return j;
    }

    private static String fecha(Date d) {
        return FECHA.format(d.toInstant().atZone(ZoneId.systemDefault()));
    }

    private static int num(Map<String, String> p, String clave) {
        return Integer.parseInt(p.get(clave));
    }

    private static void params(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String par : s.split("&")) {
            int i = par.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? par : par.substring(0, i), UTF_8),
                    i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        boolean json = body.startsWith("{") || body.startsWith("[");
        send(ex, code, body.getBytes(UTF_8), json ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
    }

    private static void send(HttpExchange ex, int code, byte[] b, String tipo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
        ex.close();
    }
}
