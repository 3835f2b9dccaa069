/*
 * Stand-in for the game's web server. The app posts form fields to login.php (usuario, clave),
 * registro.php (usuario, clave, email) and funciones.php (accion, datos); this answers them on
 * 127.0.0.1 with the JSON the app reads, against the MariaDB database of src/main/sql/zanga.sql.
 * The SQL the app sends in datos runs with the values of its ? taken from the fields v1, v2, ... as
 * parameters; this server's own SQL takes values as parameters too.
 * By hand: java -cp <this>:<mariadb-java-client.jar> servidor.ServidorZanga [port [jdbcUrl [user [password]]]]
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ServidorZanga {

    public static final String URL = "jdbc:mariadb://localhost:3306/zanga";

    private final HttpServer http;
    private final String jdbcUrl, user, password;

    private ServidorZanga(HttpServer http, String jdbcUrl, String user, String password) {
        this.http = http;
        this.jdbcUrl = jdbcUrl;
        this.user = user;
        this.password = password;
    }

    /** Starts answering on 127.0.0.1:port (0 = any free port). */
    public static ServidorZanga start(int port, String jdbcUrl, String user, String password) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ServidorZanga servidor = new ServidorZanga(http, jdbcUrl, user, password);
        http.createContext("/", servidor::responde);
        http.start();
        return servidor;
    }

    /** "http://127.0.0.1:PORT", the value for the app's "servidor" setting. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ServidorZanga servidor = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : URL,
                args.length > 2 ? args[2] : "zanga", args.length > 3 ? args[3] : "zanga");
        System.out.println("ServidorZanga en " + servidor.url());
    }

    private void responde(HttpExchange ex) throws IOException {
        String ruta = ex.getRequestURI().getPath();
        Map<String, String> p = new HashMap<>();
        for (String campo : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            int i = campo.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(campo.substring(0, i), UTF_8), URLDecoder.decode(campo.substring(i + 1), UTF_8));
        }
        int codigo = 200;
        String respuesta;
        try (Connection c = DriverManager.getConnection(jdbcUrl, user, password)) {
            if (ruta.endsWith("login.php")) respuesta = login(c, p.get("usuario"), p.get("clave"));
            else if (ruta.endsWith("registro.php")) {
                ejecuta(c, "INSERT INTO usuarios (usuario, clave, email) VALUES (?, SHA2(?, 256), ?)", p.get("usuario"), p.get("clave"), p.get("email"));
                respuesta = "{\"success\":true}";
            } else if (ruta.endsWith("funciones.php")) respuesta = funciones(c, p.getOrDefault("accion", ""), p.getOrDefault("datos", ""), valores(p));
            else {
                codigo = 404;
                respuesta = "{}";
            }
        } catch (Exception e) {
            System.err.println("ServidorZanga " + ruta + " " + p.getOrDefault("accion", "") + ": " + e);
            respuesta = ruta.endsWith("funciones.php") ? "{\"sucess\":false}" : "{\"success\":false}";
        }
        byte[] cuerpo = respuesta.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(codigo, cuerpo.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(cuerpo);
        }
    }

    private static String login(Connection c, String usuario, String clave) throws SQLException {
        List<Map<String, String>> filas = filas(c, "SELECT usuario, ELO FROM usuarios WHERE usuario = ? AND clave = SHA2(?, 256)", usuario, clave);
        if (filas.isEmpty()) return "{\"success\":false}";
        Map<String, String> r = new LinkedHashMap<>();
        r.put("success", "true");
        r.putAll(filas.get(0));
        return objeto(r);
    }

    /** The fields v1, v2, ... in order: the values of the ? in datos. */
    private static String[] valores(Map<String, String> p) {
        List<String> v = new ArrayList<>();
        while (p.containsKey("v" + (v.size() + 1))) v.add(p.get("v" + (v.size() + 1)));
        return v.toArray(new String[0]);
    }

    private static String funciones(Connection c, String accion, String datos, String... v) throws SQLException {
        List<Map<String, String>> filas;
        switch (accion) {
            case "Insertar":
                ejecuta(c, datos, v);
                return "{\"sucess\":true}";
            case "borraPendiente":
                ejecuta(c, "DELETE FROM partidas_pendientes WHERE Partida_ID = ?", datos.trim());
                return "{\"sucess\":true}";
            case "grabaNivel": {
                String[] a = datos.split("&", 2);
                ejecuta(c, "UPDATE usuarios SET partidas_ruta = ? WHERE usuario = ?", a[1], a[0]);
                return "{\"sucess\":true}";
            }
            case "gPartida":
                filas = filas(c, datos, v);
                return "{\"gPartida\":" + (filas.isEmpty() ? "null" : filas.get(0).values().iterator().next()) + "}";
            case "LeeTablaCorporativa":
            case "LeeMovimientos":
                return lista(filas(c, datos, v));
            case "soloCuatroUsuarios":
                filas = filas(c, datos, v);
                for (Map<String, String> f : filas) f.put("Elo", f.get("ELO"));
                return lista(filas);
            case "LeeRutaExpedicion": {
                String ahora = ahora(c);
                filas = filas(c, datos, v);
                for (Map<String, String> f : filas) f.put("fec_ahora", ahora);
                return lista(filas);
            }
            case "mesa_emparejamiento":
                filas = filas(c, datos, v);
                return filas.isEmpty() ? "{}" : objeto(filas.get(0));
            case "comprueba_mesa_emparejamiento": {
                filas = filas(c, datos, v);
                int jugadores = 0;
                if (!filas.isEmpty()) for (String silla : filas.get(0).values()) if (!silla.equals("null") && !silla.equals("\"\"")) jugadores++;
                return "{\"Jugadores\":" + jugadores + "}";
            }
            case "partidaPendiente": {
                filas = filas(c, datos, v);
                if (filas.isEmpty()) return "{\"success\":false}";
                Map<String, String> r = new LinkedHashMap<>();
                r.put("success", "true");
                r.put("gPartida", filas.get(0).get("Partida_ID"));
                r.putAll(filas.get(0));
                return objeto(r);
            }
            case "CompruebaEmail": {
                String[] a = datos.split("&", 2);
                Map<String, String> f = filas(c, "SELECT EXISTS(SELECT 1 FROM usuarios WHERE usuario = ?) AS u, EXISTS(SELECT 1 FROM usuarios WHERE email = ?) AS e", a[0], a[1]).get(0);
                return "{\"usuario\":" + f.get("u").equals("1") + ",\"email\":" + f.get("e").equals("1") + "}";
            }
            case "FechaAhora":
                return "{\"fecha\":" + ahora(c) + "}";
            case "todosUsuarios":
                return lista(filas(c, "SELECT usuario, ELO AS Elo, NPartidasJugadas, PartidasGanadas, PartidasPerdidas FROM usuarios"));
            case "usuarioElo":
                return lista(filas(c, "SELECT usuario, ELO AS Elo FROM usuarios ORDER BY ELO DESC"));
            default:
                return "{\"sucess\":false}";
        }
    }

    /** The database's now as a JSON string, yyyy-MM-dd HH:mm:ss. */
    private static String ahora(Connection c) throws SQLException {
        return filas(c, "SELECT NOW() AS ahora").get(0).get("ahora");
    }

    private static void ejecuta(Connection c, String sql, String... valores) throws SQLException {
        try (PreparedStatement st = c.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) st.setString(i + 1, valores[i]);
            st.execute();
        }
    }

    /** Rows keyed by column label, each value already written as JSON (numbers bare, dates and text quoted). */
    private static List<Map<String, String>> filas(Connection c, String sql, String... valores) throws SQLException {
        List<Map<String, String>> filas = new ArrayList<>();
        try (PreparedStatement st = c.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) st.setString(i + 1, valores[i]);
            try (ResultSet rs = st.executeQuery()) {
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Map<String, String> fila = new LinkedHashMap<>();
                    for (int i = 1; i <= n; i++) {
                        String v = rs.getString(i);
                        switch (rs.getMetaData().getColumnType(i)) {
                            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
                            case Types.REAL: case Types.FLOAT: case Types.DOUBLE: case Types.DECIMAL: case Types.NUMERIC:
                                break;
                            default:
                                v = v == null ? null : texto(v);
                        }
                        fila.put(rs.getMetaData().getColumnLabel(i), v == null ? "null" : v);
                    }
                    filas.add(fila);
                }
            }
        }
        return filas;
    }

    private static String texto(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }

    private static String objeto(Map<String, String> fila) {
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, String> e : fila.entrySet()) b.append(b.length() > 1 ? "," : "").append(texto(e.getKey())).append(':').append(e.getValue());
        return b.append('}').toString();
    }

    private static String lista(List<Map<String, String>> filas) {
        StringBuilder b = new StringBuilder("[");
        for (Map<String, String> f : filas) b.append(b.length() > 1 ? "," : "").append(objeto(f));
        return b.append(']').toString();
    }
}
