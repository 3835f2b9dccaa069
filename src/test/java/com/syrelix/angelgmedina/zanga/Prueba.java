package com.syrelix.angelgmedina.zanga;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import servidor.ServidorZanga;

/** Base of the app's tests: the web server stand-in over MariaDB and the "servidor" setting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land")
public abstract class Prueba {
    static ServidorZanga servidor;
    /** This test's requests to the server that are sent and not yet answered (or cancelled). */
    private static final Set<Request<?>> enCurso = ConcurrentHashMap.newKeySet();
    private static RequestQueue cola;

    @BeforeClass
    public static void arrancaServidor() throws Exception {
        if (servidor == null) servidor = ServidorZanga.start(0, ServidorZanga.URL, "zanga", "zanga");
    }

    @Before
    public void apuntaServidor() {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("servidor", servidor.url()).commit();
        MainActivity.appContext = app;
        enCurso.clear(); // an earlier test's answers are dropped with its main looper
        RequestQueue q = MySingleton.getInstance(app).getRequestQueue();
        if (q != cola) (cola = q).addRequestEventListener((r, evento) -> {
            if (evento == RequestQueue.RequestEvent.REQUEST_QUEUED) enCurso.add(r);
            if (evento == RequestQueue.RequestEvent.REQUEST_FINISHED) enCurso.remove(r);
        });
    }

    /** Waits until every request that this test has sent is answered: the answer has reached the app. */
    static void esperaRespuestas() {
        espera(enCurso::isEmpty);
    }

    /** Runs the main looper until cond holds: the server's answers arrive from Volley's threads. */
    static void espera(BooleanSupplier cond) {
        long fin = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < fin);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    static Connection bd() throws Exception {
        return DriverManager.getConnection(ServidorZanga.URL, "zanga", "zanga");
    }

    /** Runs SQL with parameters and returns the first column of the first row (or null). */
    static Object sql(String sql, Object... valores) throws Exception {
        try (Connection c = bd(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) ps.setObject(i + 1, valores[i]);
            if (!ps.execute()) return ps.getUpdateCount();
            try (ResultSet rs = ps.getResultSet()) { return rs.next() ? rs.getObject(1) : null; }
        }
    }

    /** A new user with this password, as registro.php would store it. */
    static String usuarioNuevo(String clave) throws Exception {
        String nombre = "U" + Long.toString(System.nanoTime() % 100000000L, 36);
        sql("INSERT INTO usuarios (usuario, clave, email) VALUES (?, SHA2(?,256), ?)", nombre, clave, nombre + "@correo.example");
        return nombre;
    }
}
