/*
 * Robolectric tests that play the game board against the test server and its database, as a single
 * player seated with SoloZanga. tablero(String) records the user, snapshots SoloZanga's stats,
 * points the app at that user and waits until the board's timer has connected and read the users.
 * Tests build on it, directly or through enPartida. juegaRonda drives seat 1 until the scoreboard
 * opens, and marcador opens one for a given result. borra then deletes the user's rows and
 * restores SoloZanga's stats, since every game played here also changes them.
 */
package com.syrelix.angelgmedina.zanga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** A single-player game, leaving a game and the scoreboard, on the board. */
public class PartidaTest extends Prueba {
    private String nombre;
    /**
     * Holds ELO, games played, won and lost, in the order of the UPDATE placeholders in borra.
     */
    private Object[] soloZanga; // its row, given back after the test

    @After
    public void borra() throws Exception {
        // Runs for every test, so the board's timer stops even when the test failed before a user
        // was set.
        tablero.stopTimer();
        if (nombre == null) return;
        sql("DELETE FROM partidas_jugador WHERE Usuario = ?", nombre);
        sql("DELETE FROM partidas_pendientes WHERE Nombre1 = ?", nombre);
        // The subquery reads partidas, so these rows must go before the partidas rows below;
        // otherwise they would be left behind.
        sql("DELETE FROM regresion WHERE Partida_ID IN (SELECT Partida_ID FROM partidas WHERE Silla1 = ?)", nombre);
        sql("DELETE FROM partidas WHERE Silla1 = ?", nombre);
        sql("DELETE FROM usuarios WHERE usuario = ?", nombre);
        // The String[] fills the four varargs parameters one by one.
        if (soloZanga != null) sql("UPDATE usuarios SET ELO = ?, NPartidasJugadas = ?, PartidasGanadas = ?, PartidasPerdidas = ? WHERE usuario = 'SoloZanga'", soloZanga);
    }

    /**
     * Advances the main looper's clock by ms, running each task posted to be due within that time.
     */
    static void pasa(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /** A logged-in user's board, its timer having seen the connection, the users read. */
    tablero tablero() throws Exception {
        return tablero(usuarioNuevo("clave1"));
    }

    tablero tablero(String usuario) throws Exception {
        nombre = usuario;
        // CONCAT_WS joins the four columns with spaces, and the split returns them as four
        // strings.
        soloZanga = ((String) sql("SELECT CONCAT_WS(' ', ELO, NPartidasJugadas, PartidasGanadas, PartidasPerdidas) FROM usuarios WHERE usuario = 'SoloZanga'")).split(" ");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("NombreUsuario", nombre).commit();
        Variables.gUsuario = nombre;
        // Set false here so that the wait below sees it turn true only once the board's timer has
        // reached the server.
        Variables.hayInternet = false;
        Variables.version = BuildConfig.VERSION_CODE; // as MainActivity sets it
        tablero t = Robolectric.buildActivity(tablero.class).setup().get();
        pasa(1000);
        // A freshly inserted user is expected at ELO 1500, so this also proves that the board has
        // loaded the users.
        espera(() -> Variables.hayInternet && Variables.jug.getELO(nombre) == 1500);
        return t;
    }

    /** Plays seat 1 as a user (first button offered, first playable card) until the scoreboard opens. */
    static Marcador juegaRonda(tablero t) {
        // Each step costs 100 ms of looper time, so a round gets at most 300 simulated seconds. A
        // step that clicks a dialog or a button skips that wait.
        for (int paso = 0; paso < 3000; paso++) {
            Intent i = shadowOf(t).getNextStartedActivity();
            if (i != null && i.getComponent().getClassName().equals(Marcador.class.getName()))
                return Robolectric.buildActivity(Marcador.class, i).setup().get();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && d.isShowing()) { d.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); continue; }
            // Button order matters: Juego is tried first, so seat 1 bids whenever it is offered.
            if (pulsa(tablero.btnJuego, tablero.btnSolo, tablero.btnVeteTu, tablero.btnPaso, tablero.btnOros, tablero.btnCopas, tablero.btnEspadas, tablero.btnBastos, tablero.btnPidoCinco)) continue;
            // Plays the lowest slot that is both flagged playable and still holds a card (0 means
            // empty).
            for (int k = 1; k <= 8; k++)
                if (Variables.carta_jugable[k] == 1 && Variables.jcartas[1][k] > 0) { tablero.jugador1[k].performClick(); break; }
            pasa(100);
        }
        fail("la ronda no termina");
        // Never reached, because fail throws; Java still requires a return here.
        return null;
    }

    static boolean hay(String consulta, Object... valores) {
        // Only true when a row exists and its first column is non-null. So waiting on SELECT Gano
        // waits for Gano to be filled, not merely for the row. The checked exception is wrapped
        // because BooleanSupplier cannot throw it.
        try { return sql(consulta, valores) != null; } catch (Exception e) { throw new RuntimeException(e); }
    }

    static boolean pulsa(Button... botones) {
        // Clicks at most one button: the first one visible in argument order.
        for (Button b : botones) if (b.getVisibility() == View.VISIBLE) { b.performClick(); return true; }
        return false;
    }

    static void acepta(Marcador m) {
        m.findViewById(R.id.cmdAceptar).performClick();
        pasa(200);
        assertTrue(m.isFinishing());
    }

    /** A round, Aceptar deals the next; the last one (all 32 vales on the table) ends the game and writes it,
     *  for a name with an apostrophe too, adding the game's points to those the user had. */
    @Test
    public void jugarRepartePartidaHastaLos32YGrabaElResultado() throws Exception {
        String n = usuarioNuevo("clave1");
        // Renames the fresh user to one that contains an apostrophe and gives it 500 points, so
        // the game's writes must handle the quote.
        sql("UPDATE usuarios SET usuario = ?, puntos = 500 WHERE usuario = ?", "O'" + n, n);
        tablero t = tablero("O'" + n);
        // c starts at 27: the opener is the holder of 27, or of the next lower card when it lies
        // in the zanga (seat 5).
        int antes = Variables.gPartida_ID, c = 27;
        tablero.btnJugar.performClick();
        assertEquals(View.GONE, tablero.btnJugar.getVisibility());
        while (Variables.CartaJugador[c] == 5) c--; // 27 (or the next below it) not in the zanga
        assertEquals(Variables.CartaJugador[c], Variables.SuperMano);
        espera(() -> Variables.gPartida_ID != antes);
        int mano = Variables.SuperMano, partida = Variables.gPartida_ID;
        acepta(juegaRonda(t));
        // Mano rotates 1→2→3→4→1; for example, mano 4 gives 4 % 4 + 1 = 1.
        assertEquals(mano % 4 + 1, Variables.SuperMano);
        // Empties both pairs and puts all 32 vales on the table, so whichever pair wins the next
        // round reaches 32 and ends the game.
        Variables.Vales[1] = Variables.Vales[2] = 0;
        Variables.ValesMesa = 32;
        while (tablero.btnJugar.getVisibility() != View.VISIBLE) acepta(juegaRonda(t));
        int ganador = Variables.Vales[1] == 32 ? 1 : 2;
        assertEquals(32, Variables.Vales[ganador]);
        // Waits until the result is written and the pending row is removed. esperaRespuestas then
        // also covers the ELO and points updates.
        espera(() -> hay("SELECT Gano FROM partidas_jugador WHERE Usuario = ?", nombre) && !hay("SELECT 1 FROM partidas_pendientes WHERE Partida_ID = ?", partida));
        esperaRespuestas(); // the game's other writes (ELO, points) are answered too
        assertEquals(ganador, sql("SELECT EquipoGanador FROM partidas WHERE Partida_ID = ? AND Partida_Guardada = 'Finalizo_Completamente'", partida));
        assertEquals(ganador == 1 ? "S" : "N", sql("SELECT Gano FROM partidas_jugador WHERE Usuario = ? AND Partida_ID = ?", nombre, partida));
        Object elo = sql("SELECT ELO FROM usuarios WHERE usuario = ?", nombre);
        assertEquals(elo, sql("SELECT ELOFIN FROM partidas_jugador WHERE Usuario = ?", nombre));
        assertEquals(ganador == 1, (Integer) elo > 1500);
        // 500 starting points plus 100 for a win (600) or 10 for a loss (510).
        assertEquals(ganador == 1 ? 600 : 510, sql("SELECT puntos FROM usuarios WHERE usuario = ?", nombre));
    }

    /** A game is on the board: JUGAR pressed and the game row written. */
    tablero enPartida() throws Exception {
        tablero t = tablero();
        int antes = Variables.gPartida_ID;
        tablero.btnJugar.performClick();
        // Also waits for the pending row, so a later exit or scoreboard refers to a game the
        // server already knows.
        espera(() -> Variables.gPartida_ID != antes && hay("SELECT 1 FROM partidas_pendientes WHERE Partida_ID = ?", Variables.gPartida_ID));
        return t;
    }

    @Test
    public void salirDejaElTableroListoYGrabaLaSalida() throws Exception {
        enPartida();
        int partida = Variables.gPartida_ID;
        tablero.txtSalir.performClick();
        assertEquals(View.VISIBLE, tablero.btnJugar.getVisibility());
        assertEquals(View.GONE, tablero.txtSalir.getVisibility());
        assertEquals("16", tablero.lVales13.getText().toString());
        for (int k = 1; k <= 8; k++) assertEquals(0, Variables.carta_jugable[k]);
        espera(() -> hay("SELECT 1 FROM partidas WHERE Partida_ID = ? AND Partida_Guardada = 'Alguien_Salio' AND Fecha_Fin IS NOT NULL", partida));
    }

    /** Points and running total of rows S,E,F,C,T,R of a pair, as shown. */
    static String filas(Marcador m, int pareja) {
        StringBuilder s = new StringBuilder();
        // Ids are built by name, such as tSP1 and tST1: points then running total for each row, 12
        // values per pair.
        for (String f : new String[] {"S", "E", "F", "C", "T", "R"}) for (String c : new String[] {"P", "T"})
            s.append(((TextView) m.findViewById(m.getResources().getIdentifier("t" + f + c + pareja, "id", m.getPackageName()))).getText()).append(' ');
        return s.toString().trim();
    }

    /** The scoreboard the board opens for this round's result (rows 0..6 of each pair). */
    static Marcador marcador(tablero t, int[] pareja1, int[] pareja2) {
        Variables.ResultadoMarcador[1] = pareja1;
        Variables.ResultadoMarcador[2] = pareja2;
        tablero.irMarcador();
        // irMarcador starts the scoreboard from the board. It is taken from the board's started
        // intents and built here.
        return Robolectric.buildActivity(Marcador.class, shadowOf(t).getNextStartedActivity()).setup().get();
    }

    /** Rows S,E,F,C,T,R with points and running totals; Back goes on to the next deal; a pair at 32 gets the banner. */
    @Test
    public void marcadorMuestraFilasTotalesYGanador() throws Exception {
        tablero t = enPartida();
        int mano = Variables.SuperMano;
        // Totals run from element 0: pair 1 gives 10+2=12, 13, 15, 18, 18, 14. Neither pair
        // reaches 32, so no banner is shown.
        Marcador m = marcador(t, new int[] {10, 2, 1, 2, 3, 0, -4}, new int[] {18, -2, -1, 0, 0, 0, 4});
        assertEquals(nombre + " - SoloZanga", Marcador.t11.getText().toString());
        assertEquals("SoloZanga - SoloZanga", Marcador.t12.getText().toString());
        assertEquals("2 12 1 13 2 15 3 18 0 18 -4 14", filas(m, 1));
        assertEquals("-2 16 -1 15 0 15 -3 12 0 12 4 16", filas(m, 2));
        assertEquals(View.INVISIBLE, Marcador.hasganado.getVisibility());
        m.findViewById(R.id.privacidad).performClick();
        assertNotNull(Marcador.mInterstitialAd);
        m.onBackPressed();
        assertTrue(m.isFinishing());
        assertEquals(mano % 4 + 1, Variables.SuperMano);
        // Matches pair 1's final total of 14 above.
        assertEquals("14", tablero.lVales13.getText().toString());
        pasa(100);
        assertEquals(null, Marcador.mInterstitialAd); // shown and dismissed

        // Pair 2 gives 26+2+4 = 32 and wins, so the banner shows the user's pair as having lost.
        m = marcador(t, new int[] {2, -2, 0, 0, 0, 0, 0}, new int[] {26, 2, 0, 0, 0, 0, 4});
        assertEquals(View.VISIBLE, Marcador.hasganado.getVisibility());
        assertEquals(R.drawable.hasperdido, shadowOf(Marcador.hasganado.getDrawable()).getCreatedFromResId());
        acepta(m);
        // Accepting the final scoreboard ends the game and offers JUGAR again.
        assertEquals(View.VISIBLE, tablero.btnJugar.getVisibility());
    }
}
