package com.syrelix.angelgmedina.zanga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrelix.angelgmedina.zanga.laruta.LaRuta_Activity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** J13: La Ruta, from the board's La Ruta image to the map, a route game and back. */
public class LaRutaTest extends Prueba {
    private String nombre;
    private final int grupo = 100000 + (int) (System.nanoTime() % 100000000L);
    private tablero t;

    @After
    public void borra() throws Exception {
        sql("DELETE FROM partidas_jugador WHERE Usuario = ?", nombre);
        sql("DELETE FROM partidas_pendientes WHERE Nombre1 = ?", nombre);
        sql("DELETE FROM partidas WHERE Silla1 = ?", nombre);
        sql("DELETE FROM usuarios WHERE grupo_ruta = ? OR usuario = ?", grupo, nombre);
    }

    /** A user of a group of its own at this level with this many coins, and the board open. */
    private void usuario(int nivel, int monedas) throws Exception {
        nombre = usuarioNuevo("clave1");
        sql("UPDATE usuarios SET partidas_ruta = ?, grupo_ruta = ?, fec_ult_moneda = NOW() - INTERVAL ? MINUTE WHERE usuario = ?",
                nivel, grupo, monedas * 60 + 10, nombre);
        Variables.gUsuario = nombre;
        t = Robolectric.buildActivity(tablero.class).setup().get();
    }

    /** Opens the screen the board started and waits until the map is loaded. */
    private LaRuta_Activity mapa() {
        Intent i = shadowOf(t).getNextStartedActivity();
        assertEquals(LaRuta_Activity.class.getName(), i.getComponent().getClassName());
        LaRuta_Activity a = Robolectric.buildActivity(LaRuta_Activity.class, i).setup().get();
        espera(() -> a.findViewById(R.id.tvCargando).getVisibility() == View.GONE);
        return a;
    }

    /** fl_fondo holds 7 cars, 16 houses, the arrow, the cup, its text, two coin boxes and 8 coins. */
    private static View hijo(LaRuta_Activity a, int i) {
        return ((ViewGroup) a.findViewById(R.id.fl_fondo)).getChildAt(i);
    }

    private static int imagen(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    private static int monedasVisibles(LaRuta_Activity a) {
        int n = 0;
        for (int i = 28; i < 36; i++) if (hijo(a, i).getVisibility() == View.VISIBLE) n++;
        return n;
    }

    /** Text of the message box the map shows last. */
    private static String mensaje() {
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(R.id.tvMensaje)).getText().toString();
    }

    /** The board's scoreboard with this pair reaching 32, accepted as the user would. */
    private void terminaPartida(int pareja) {
        for (int x = 1; x <= 2; x++) for (int y = 0; y <= 6; y++) Variables.ResultadoMarcador[x][y] = 0;
        Variables.ResultadoMarcador[pareja][0] = 32;
        Marcador m = Robolectric.buildActivity(Marcador.class).setup().get();
        m.findViewById(R.id.cmdAceptar).performClick();
    }

    private Object nivel() throws Exception {
        return sql("SELECT partidas_ruta FROM usuarios WHERE usuario = ?", nombre);
    }

    private Object puntos() throws Exception {
        return sql("SELECT puntos FROM usuarios WHERE usuario = ?", nombre);
    }

    @Test
    public void laImagenDeLaRutaAbreElMapaConNivelMonedasYPuesto() throws Exception {
        usuario(5, 3);
        sql("INSERT INTO usuarios (usuario, clave, email, partidas_ruta, grupo_ruta) VALUES (?, '', ?, 9, ?)", nombre + "b", nombre + "b@correo.example", grupo);
        tablero.img_LaRuta.performClick();
        LaRuta_Activity a = mapa();
        assertEquals(R.drawable.laruta_exp06color, imagen(hijo(a, 12)));
        assertEquals(R.drawable.laruta_exp07bn, imagen(hijo(a, 13)));
        assertEquals(3, monedasVisibles(a));
        assertEquals("2º", ((TextView) hijo(a, 25)).getText().toString());
    }

    @Test
    public void laPrimeraVisitaMuestraElMensajeDeInicio() throws Exception {
        usuario(0, 8);
        tablero.img_LaRuta.performClick();
        LaRuta_Activity a = mapa();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(a.getString(R.string.inicio_ruta), mensaje());
    }

    @Test
    public void laCasaActualGastaUnaMonedaYUnaVictoriaSubeElNivel() throws Exception {
        usuario(3, 2);
        tablero.img_LaRuta.performClick();
        LaRuta_Activity a = mapa();
        hijo(a, 10).performClick();
        assertTrue(a.isFinishing());
        assertEquals(View.GONE, tablero.btnJugar.getVisibility());
        terminaPartida(1);
        a = mapa();
        espera(() -> Integer.valueOf(4).equals(uncheckedNivel()));
        assertTrue(mensaje().contains("Has ganado"));
        assertEquals(R.drawable.laruta_exp05color, imagen(hijo(a, 11)));
        assertEquals(1, monedasVisibles(a));
        assertEquals(100, puntos());
    }

    private Object uncheckedNivel() {
        try { return nivel(); } catch (Exception e) { throw new RuntimeException(e); }
    }
}
