/*
 * Exercises La Ruta from the board to the map and back. Each test creates a user in a group of its
 * own and sets its level and coins directly in the database. It then opens tablero, taps the La
 * Ruta image and drives LaRuta_Activity through the children of fl_fondo, checking views, dialogs
 * and database rows. terminaPartida ends a game without playing it by filling the scoreboard and
 * accepting Marcador; after that the board opens the map again. borra cancels queued requests,
 * stops the board's timer, resets the route flag and the scoreboard, and deletes the rows, because
 * those statics and rows outlive each test.
 */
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrelix.angelgmedina.zanga.laruta.LaRuta_Activity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** La Ruta, from the board's La Ruta image to the map, a route game and back. */
public class LaRutaTest extends Prueba {
    private String nombre;
    /**
     * A group number taken from the clock, from 100000 up to 100099999 for a non-negative
     * nanoTime. It lets the rows of one test be found and deleted by group.
     */
    private final int grupo = 100000 + (int) (System.nanoTime() % 100000000L);
    private tablero t;

    @After
    public void borra() throws Exception {
        // The filter accepts every request, so all pending Volley requests are cancelled and none
        // answers after the rows are deleted.
        MySingleton.getInstance(MainActivity.appContext).getRequestQueue().cancelAll(r -> true);
        tablero.stopTimer();
        tablero.flag_PartidaEnRuta = false;
        // ResultadoMarcador is static, so a 32 left by terminaPartida would otherwise carry into
        // the next test.
        Variables.ResultadoMarcador[1][0] = Variables.ResultadoMarcador[2][0] = 0;
        sql("DELETE FROM partidas_jugador WHERE Usuario = ?", nombre);
        sql("DELETE FROM partidas_pendientes WHERE Nombre1 = ?", nombre);
        sql("DELETE FROM partidas WHERE Silla1 = ?", nombre);
        sql("DELETE FROM usuarios WHERE grupo_ruta = ? OR usuario = ?", grupo, nombre);
        sql("DELETE FROM la_ruta WHERE grupo = ?", grupo);
    }

    /** A user of a group of its own at this level with this many coins, and the board open until its timer shows La Ruta. */
    private void usuario(int nivel, int monedas) throws Exception {
        usuario("", nivel, monedas);
    }

    /** The same, with a name that starts with this prefix (e.g. O'). */
    private void usuario(String prefijo, int nivel, int monedas) throws Exception {
        // The user is created under a generated name and then renamed, so a prefix such as an
        // apostrophe reaches the stored name.
        String n = usuarioNuevo("clave1");
        nombre = prefijo + n;
        // Setting the last coin time monedas hours plus 10 minutes back gives that many coins; for
        // 3 coins it is 190 minutes back.
        sql("UPDATE usuarios SET usuario = ?, partidas_ruta = ?, grupo_ruta = ?, fec_ult_moneda = NOW() - INTERVAL ? MINUTE WHERE usuario = ?",
                nombre, nivel, grupo, monedas * 60 + 10, n);
        Variables.gUsuario = nombre;
        t = Robolectric.buildActivity(tablero.class).setup().get();
        // Runs the board's posted tasks for a second of looper time before waiting for the La Ruta
        // image to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        espera(() -> tablero.img_LaRuta.getVisibility() == View.VISIBLE);
    }

    /** Opens the screen the board started and waits until the map is loaded. */
    private LaRuta_Activity mapa() {
        // Takes the activity the board started, checks that it is LaRuta_Activity, and builds it
        // from that intent so any extras the board added reach the map.
        Intent i = shadowOf(t).getNextStartedActivity();
        assertEquals(LaRuta_Activity.class.getName(), i.getComponent().getClassName());
        LaRuta_Activity a = Robolectric.buildActivity(LaRuta_Activity.class, i).setup().get();
        espera(() -> a.findViewById(R.id.tvCargando).getVisibility() == View.GONE);
        return a;
    }

    /** fl_fondo holds 7 cars, 16 houses, the arrow, the cup, its text, two coin boxes and 8 coins. */
    private static View hijo(LaRuta_Activity a, int i) {
        // Children follow the order in the comment above: cars 0..6, houses 7..22, arrow 23, cup
        // 24, its text 25, coin boxes 26 and 27, and coins 28..35.
        return ((ViewGroup) a.findViewById(R.id.fl_fondo)).getChildAt(i);
    }

    private static int imagen(View v) {
        // The resource id the drawable was created from, so house pictures can be compared with
        // R.drawable values.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    private static int monedasVisibles(LaRuta_Activity a) {
        int n = 0;
        // Counts the visible coins among children 28..35, so the result runs from 0 to 8.
        for (int i = 28; i < 36; i++) if (hijo(a, i).getVisibility() == View.VISIBLE) n++;
        return n;
    }

    /** Text of the message box the map shows last. */
    private static String mensaje() {
        // Reads the newest dialog, so it must be called after the map has shown its message.
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(R.id.tvMensaje)).getText().toString();
    }

    /** The board's scoreboard with this pair reaching 32, accepted as the user would. */
    private void terminaPartida(int pareja) throws Exception {
        // Both pairs' seven values are cleared before the winner's 32 is set, so no score from an
        // earlier game can decide this one.
        for (int x = 1; x <= 2; x++) for (int y = 0; y <= 6; y++) Variables.ResultadoMarcador[x][y] = 0;
        Variables.ResultadoMarcador[pareja][0] = 32;
        Marcador m = Robolectric.buildActivity(Marcador.class).setup().get();
        // The points in the database before accepting; the wait below ends once Marcador shows the
        // same number, that is, once it has loaded them.
        int antes = (Integer) puntos();
        espera(() -> Marcador.puntos.getPuntos() == antes);
        m.findViewById(R.id.cmdAceptar).performClick();
        // After Aceptar, the wait ends when the database holds the points Marcador now shows, so
        // the result has been written.
        espera(() -> Integer.valueOf(Marcador.puntos.getPuntos()).equals(unchecked(this::puntos)));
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
        // A second user at level 9 in the same group ranks above this level-5 user, so the cup
        // text reads 2º.
        sql("INSERT INTO usuarios (usuario, clave, email, partidas_ruta, grupo_ruta) VALUES (?, '', ?, 9, ?)", nombre + "b", nombre + "b@correo.example", grupo);
        tablero.img_LaRuta.performClick();
        LaRuta_Activity a = mapa();
        // At level 5, the house at child 12 is in colour and the next one, child 13, is in black
        // and white.
        assertEquals(R.drawable.laruta_exp06color, imagen(hijo(a, 12)));
        assertEquals(R.drawable.laruta_exp07bn, imagen(hijo(a, 13)));
        assertEquals(View.VISIBLE, hijo(a, 4).getVisibility());
        assertEquals(0.17f * tablero.kScreenWidth, hijo(a, 4).getX(), 1f);
        assertEquals(3, monedasVisibles(a));
        assertEquals("2º", ((TextView) hijo(a, 25)).getText().toString());
    }

    @Test
    public void laPrimeraVisitaMuestraElMensajeDeInicio() throws Exception {
        usuario(0, 8);
        tablero.img_LaRuta.performClick();
        LaRuta_Activity a = mapa();
        // Level 0 is a first visit; one second of looper time lets the opening message appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(a.getString(R.string.inicio_ruta), mensaje());
    }

    @Test
    public void laCasaActualGastaUnaMonedaYUnaVictoriaSubeElNivel() throws Exception {
        // Level 3 with 2 coins. Tapping child 10, the current house, closes the map and hides
        // Jugar. A win then raises the level to 4 and leaves 1 coin and 100 points.
        usuario(3, 2);
        tablero.img_LaRuta.performClick();
        LaRuta_Activity a = mapa();
        hijo(a, 10).performClick();
        assertTrue(a.isFinishing());
        assertEquals(View.GONE, tablero.btnJugar.getVisibility());
        terminaPartida(1);
        // After the game, the board opens the map again, so it is built once more.
        a = mapa();
        espera(() -> Integer.valueOf(4).equals(unchecked(this::nivel)));
        assertTrue(mensaje().contains("Has ganado"));
        assertEquals(R.drawable.laruta_exp05color, imagen(hijo(a, 11)));
        assertEquals(1, monedasVisibles(a));
        assertEquals(100, puntos());
    }

    @Test
    public void sinMonedasElVideoDaUnaYLaCajaMuestraElTiempo() throws Exception {
        usuario(2, 0);
        tablero.img_LaRuta.performClick();
        LaRuta_Activity a = mapa();
        hijo(a, 26).performClick();
        TextView contador = a.findViewById(R.id.tvContador);
        assertEquals(View.VISIBLE, contador.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The last coin was 10 minutes ago, so 60 - 10 = 50 minutes remain. Less the 61 s idled,
        // the counter shows 48 or 49 minutes, which the pattern accepts.
        assertTrue(contador.getText().toString(), contador.getText().toString().matches("próxima moneda en 4[89]:\\d\\d"));
        // Child 9 is the current house at level 2. With no coins, the map stays open and asks
        // about a video instead.
        hijo(a, 9).performClick();
        assertFalse(a.isFinishing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(d).getMessage().toString().startsWith("No te quedan monedas"));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        espera(() -> monedasVisibles(a) == 1);
        esperaRespuestas(); // the coin's date is written
        // One coin is stored as a last coin time one hour back.
        assertEquals(1L, sql("SELECT TIMESTAMPDIFF(HOUR, fec_ult_moneda, NOW()) FROM usuarios WHERE usuario = ?", nombre));
        hijo(a, 27).performClick(); // the video box offers another video
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        espera(() -> monedasVisibles(a) == 2);
    }

    /** A name with an apostrophe (O'Neil) reads its group, coins and place, holds the group's cup and spends a coin. */
    @Test
    public void unNombreConApostrofoLeeSuGrupoYGastaUnaMoneda() throws Exception {
        // The group row exists before the user plays, so the update of copa_oro has a row to
        // change.
        sql("INSERT INTO la_ruta (grupo) VALUES (?)", grupo);
        // An apostrophe at the start of the name checks that reads and writes keep it whole. Alone
        // in its group, the user is 1º.
        usuario("O'", 5, 3);
        tablero.img_LaRuta.performClick();
        LaRuta_Activity a = mapa();
        assertEquals(3, monedasVisibles(a));
        assertEquals("1º", ((TextView) hijo(a, 25)).getText().toString());
        hijo(a, 12).performClick();
        assertTrue(a.isFinishing());
        esperaRespuestas(); // the cup and the coin's date are written
        assertEquals(nombre, sql("SELECT copa_oro FROM la_ruta WHERE grupo = ?", grupo));
        // 3 coins less the one spent leaves the last coin time 2 hours back.
        assertEquals(2L, sql("SELECT TIMESTAMPDIFF(HOUR, fec_ult_moneda, NOW()) FROM usuarios WHERE usuario = ?", nombre));
    }

    @Test
    public void laCopaAbreElRankingDelGrupoYUnNombreSuDetalle() throws Exception {
        usuario(4, 8);
        // A second user at level 8 ranks above this user's level 4, so it is row 0 of the ranking
        // and its detail shows its 2 gold cups.
        sql("INSERT INTO usuarios (usuario, clave, email, partidas_ruta, grupo_ruta, copa_oro) VALUES (?, '', ?, 8, ?, 2)", nombre + "b", nombre + "b@correo.example", grupo);
        tablero.img_LaRuta.performClick();
        LaRuta_Activity a = mapa();
        hijo(a, 25).performClick();
        ListView lista = ShadowDialog.getLatestDialog().findViewById(R.id.lvLista);
        shadowOf(lista).populateItems();
        assertEquals(2, lista.getChildCount());
        lista.getChildAt(0).findViewById(R.id.tvUsuario).performClick();
        Dialog detalle = ShadowDialog.getLatestDialog();
        assertEquals(nombre + "b", ((TextView) detalle.findViewById(R.id.tvUsuario)).getText().toString());
        assertEquals("2", ((TextView) detalle.findViewById(R.id.tvCopasOro)).getText().toString());
        // With grupo_ruta set to 0, the cup shows the sin_competir message instead of a ranking.
        sql("UPDATE usuarios SET grupo_ruta = 0 WHERE usuario = ?", nombre);
        tablero.img_LaRuta.performClick();
        LaRuta_Activity b = mapa();
        hijo(b, 25).performClick();
        assertEquals(b.getString(R.string.sin_competir), mensaje());
    }

    @Test
    public void salirYAtrasVuelvenAlTableroYLaSiguientePartidaNoEsDeLaRuta() throws Exception {
        // Leaving by Salir or by Back returns to the board. Pressing Jugar and then Salir must
        // start no activity and bring Jugar back, so that game was not a route game.
        usuario(1, 8);
        tablero.img_LaRuta.performClick();
        LaRuta_Activity a = mapa();
        a.findViewById(R.id.bSalir).performClick();
        assertTrue(a.isFinishing());
        tablero.img_LaRuta.performClick();
        LaRuta_Activity b = mapa();
        b.onBackPressed();
        assertTrue(b.isFinishing());
        tablero.btnJugar.performClick();
        tablero.txtSalir.performClick();
        assertNull(shadowOf(t).getNextStartedActivity());
        assertEquals(View.VISIBLE, tablero.btnJugar.getVisibility());
    }

    /** Loss and leaving keep the level and add their points; the win at 31 ends the route with 1000 points. */
    @Test
    public void reglasDeNivelYPuntosHastaElFinDeLaRuta() throws Exception {
        // At level 30 the current house is child 21; after the win at level 31 it is child 22.
        usuario(30, 8);
        tablero.img_LaRuta.performClick();
        LaRuta_Activity a = mapa();
        hijo(a, 21).performClick();
        terminaPartida(2);
        a = mapa();
        assertTrue(mensaje().startsWith("Has perdido"));
        // The lost game adds 10 points and keeps level 30.
        espera(() -> Integer.valueOf(10).equals(unchecked(this::puntos)));
        hijo(a, 21).performClick();
        tablero.txtSalir.performClick();
        a = mapa();
        assertEquals(30, nivel());
        // Each tap on a house spent a coin, once for the lost game and once for the game left: 8 -
        // 2 = 6.
        assertEquals(6, monedasVisibles(a));
        hijo(a, 21).performClick();
        terminaPartida(1);
        a = mapa();
        espera(() -> Integer.valueOf(31).equals(unchecked(this::nivel)));
        hijo(a, 22).performClick();
        terminaPartida(1);
        mapa();
        espera(() -> Integer.valueOf(32).equals(unchecked(this::nivel)));
        assertTrue(mensaje().contains("Has conseguido 1000 puntos"));
        // 1210 is everything this route earned: the loss, the game left, and the two wins, the
        // last one including the 1000.
        espera(() -> Integer.valueOf(1210).equals(unchecked(this::puntos)));
        tablero.img_LaRuta.performClick();
        LaRuta_Activity fin = mapa();
        // At level 32 the map shows fin_ruta, and tapping a house no longer closes it.
        assertEquals(fin.getString(R.string.fin_ruta), mensaje());
        hijo(fin, 22).performClick();
        assertFalse(fin.isFinishing());
    }

    /** Coins: a coin an hour capped at 8; spending from 8 or more leaves 7. */
    @Test
    public void reglasDeMonedas() throws Exception {
        // The last coin is set 20 hours back, but coins are capped at 8. Spending one leaves the
        // last coin time 7 hours back.
        usuario(0, 20);
        tablero.img_LaRuta.performClick();
        LaRuta_Activity a = mapa();
        assertEquals(8, monedasVisibles(a));
        hijo(a, 7).performClick();
        espera(() -> Long.valueOf(7).equals(unchecked(() -> sql("SELECT TIMESTAMPDIFF(HOUR, fec_ult_moneda, NOW()) FROM usuarios WHERE usuario = ?", nombre))));
    }

    /** The board's ranking (adapRanking) shows the points read again when the podium folds. */
    @Test
    public void elRankingDelTableroReleeLosPuntos() throws Exception {
        usuario(0, 8);
        esperaRespuestas(); // the board's own first read of the users comes before the change
        sql("UPDATE usuarios SET puntos = 987654 WHERE usuario = ?", nombre);
        // Two taps open the podium and fold it again; the fold makes the board read the users
        // again.
        tablero.imgPodio.performClick();
        tablero.imgPodio.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ((ViewGroup) tablero.imgPodio.getParent()).getChildAt(1).performClick();
        ListView lista = ShadowDialog.getLatestDialog().findViewById(R.id.lvLista);
        // Each try refreshes the adapter and lays the rows out again, because the new points
        // arrive at no fixed time.
        espera(() -> {
            ((BaseAdapter) lista.getAdapter()).notifyDataSetChanged();
            shadowOf(lista).populateItems();
            View fila = lista.getChildAt(0);
            // 987654 is shown as 987,7k: thousands with one decimal and a comma.
            return fila != null && nombre.equals(((TextView) fila.findViewById(R.id.tvUsuario)).getText().toString())
                    && "987,7k".equals(((TextView) fila.findViewById(R.id.tvPuntos)).getText().toString());
        });
    }

    /** Two reads of the active users that cross (the podium folded twice at once) list each user once. */
    @Test
    public void elRankingDelTableroNoRepiteUsuarios() throws Exception {
        usuario(0, 8);
        esperaRespuestas();
        // Four taps fold the podium twice in a row, so two reads of the users are in flight
        // together.
        for (int i = 0; i < 4; i++) tablero.imgPodio.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        esperaRespuestas();
        ((ViewGroup) tablero.imgPodio.getParent()).getChildAt(1).performClick();
        ListView lista = ShadowDialog.getLatestDialog().findViewById(R.id.lvLista);
        int veces = 0;
        // Each row is built through getView with a null convertView, so every adapter row is
        // counted, not only those laid out.
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            View fila = lista.getAdapter().getView(i, null, lista);
            if (nombre.equals(((TextView) fila.findViewById(R.id.tvUsuario)).getText().toString())) veces++;
        }
        assertEquals(1, veces);
    }

    /**
     * Lets a query that throws checked exceptions run inside the lambdas passed to espera;
     * unchecked wraps any exception in a RuntimeException.
     */
    interface Consulta { Object get() throws Exception; }

    private static Object unchecked(Consulta c) {
        try { return c.get(); } catch (Exception e) { throw new RuntimeException(e); }
    }
}
