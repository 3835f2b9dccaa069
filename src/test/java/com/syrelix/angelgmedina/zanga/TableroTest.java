/*
 * Runs Robolectric tests of the board activity against a live database reached through the
 * inherited sql helper. Each test makes a user, opens the board through MainActivity with that
 * name saved, then uses espera to wait for background results before checking the board's static
 * views and Variables. Static helpers read or press the latest dialog after idling the main
 * looper. The tests share static state: tablero's views are static fields, so each check reads the
 * board opened last. After each test, the timer is stopped and the rows of every name in nombres
 * are deleted.
 */
package com.syrelix.angelgmedina.zanga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

/** The board, ranking, options, diamonds and developer aids for a logged-in user. */
public class TableroTest extends Prueba {
    /**
     * Names made during the current test, newest first; borraUsuarios deletes the rows of each
     * one.
     */
    private final List<String> nombres = new ArrayList<>();

    @After
    public void borraUsuarios() throws Exception {
        // Stops the board's timer so that no tick runs while the rows are deleted.
        tablero.stopTimer();
        // Builds statements such as "DELETE FROM partidas WHERE Silla1 = ?" with n as the
        // parameter, and deletes the users row last, after the game rows that name it.
        for (String n : nombres)
            for (String t : new String[] {"partidas_pendientes WHERE Nombre1", "partidas_jugador WHERE Usuario", "partidas WHERE Silla1", "usuarios WHERE usuario"})
                sql("DELETE FROM " + t + " = ?", n);
    }

    private String usuario() throws Exception {
        // Inserting at index 0 makes get(0) return the name just made, and puts it in the cleanup
        // list.
        nombres.add(0, usuarioNuevo("secreto1"));
        return nombres.get(0);
    }

    /** Launches the app with the name saved, as after a log-in, and opens the board it starts. */
    static tablero abreTablero(String usuario) {
        // commit writes synchronously, so the name is saved before MainActivity is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("NombreUsuario", usuario).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Builds the board from the intent MainActivity started, so the board gets that intent's
        // extras.
        return Robolectric.buildActivity(tablero.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static Object consulta(String sql, Object... valores) {
        // Wraps checked exceptions so that queries can run inside the lambdas passed to espera.
        try { return sql(sql, valores); } catch (Exception e) { throw new RuntimeException(e); }
    }

    static int conectado(String nombre) {
        // Casts the single value to Integer; the tests expect 1 while logged in and 0 after
        // logging out.
        return (Integer) consulta("SELECT conectado FROM usuarios WHERE usuario = ?", nombre);
    }

    /** The message of the dialog on screen, or null. */
    static String mensaje() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null both when no dialog was shown and when the latest one has been dismissed.
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.tvMensaje1)).getText().toString();
    }

    /** Presses a button of the dialog on screen once its listeners are set (on show). */
    static void pulsa(int boton) {
        // Runs pending main-looper tasks first, so the dialog's show-time listener setup is done
        // before the click.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(boton).performClick();
    }

    /** Starts the board's 10 s timer, whose first tick (at 1 s) shows the multiplayer controls. */
    static void esperaMultijugador() {
        // Advances the looper clock 300 ms, then espera polls until both multiplayer buttons are
        // visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        espera(() -> tablero.btnJugarMJ.getVisibility() == View.VISIBLE && tablero.btnCajaDiamantes.getVisibility() == View.VISIBLE);
    }

    static long diamantes() {
        // Returns -1 when no count is stored, which keeps it apart from a stored zero.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Zanga", Context.MODE_PRIVATE).getLong("diamantes", -1);
    }

    @Test
    public void elTableroAbreConCartasBotonesNombresYDatosDelServidor() throws Exception {
        String nombre = usuario();
        // Sets these to 0 first, so the later wait for 50 and 0.5 shows they were loaded from the
        // server.
        Variables.maxPartidasSimultaneas = 0;
        Variables.umbralSolo = 0;
        Variables.habilitarMultijugador = true; // as read before: multiplayer stays hidden until the timer checks
        abreTablero(nombre);
        // Checked right after opening, before any timer tick has run.
        assertEquals(View.INVISIBLE, tablero.btnJugarMJ.getVisibility());
        // Row 0 of the table is its header, so more than one child means at least one ranking row
        // has arrived.
        espera(() -> Variables.maxPartidasSimultaneas == 50 && Variables.umbralSolo == 0.5f // TablaCorporativa
                && tablero.tabla.getChildCount() > 1 && Variables.jug.getELO(nombre) == 1500 && conectado(nombre) == 1);
        assertEquals(nombre, tablero.txtNombre[1].getText().toString());
        // The user's eighth card view sits in the tablero_2 layout.
        assertEquals(tablero.tablero_2, tablero.jugador3[8].getParent());
        assertEquals(View.VISIBLE, tablero.btnJugar.getVisibility());
        assertNull("versionapp 61 is this version: no update dialog", mensaje());
        esperaMultijugador();
    }

    /** A game left unfinished is scored as a loss on the next start and leaves the pending list. */
    @Test
    public void partidaPendienteCuentaComoDerrotaYSeBorra() throws Exception {
        String nombre = usuario();
        abreTablero(nombre);
        espera(() -> Variables.jug.getELO(nombre) == 1500); // the ELOs a pending game is scored with
        esperaRespuestas(); // this board's own read of pending games comes before the new one
        // Gives an id from 800,000,000 to 899,999,999 that fits in an int; for example, a nanoTime
        // ending in 123456789 gives 823456789.
        int pid = 800000000 + (int) (System.nanoTime() % 100000000L);
        sql("INSERT INTO partidas_pendientes (Partida_ID, Nombre1, Nombre2, Nombre3, Nombre4) VALUES (?, ?, 'SoloZanga', 'SoloZanga', 'SoloZanga')", pid, nombre);
        abreTablero(nombre);
        // COUNT(*) comes back as a Long, hence 0L; Gano 'N' is the loss, and the user's ELO must
        // drop below 1500.
        espera(() -> consulta("SELECT COUNT(*) FROM partidas_pendientes WHERE Partida_ID = ?", pid).equals(0L)
                && "N".equals(consulta("SELECT Gano FROM partidas_jugador WHERE Usuario = ? AND Partida_ID = ?", nombre, pid))
                && consulta("SELECT 1 FROM usuarios WHERE usuario = ? AND PartidasPerdidas = 1 AND ELO < 1500", nombre) != null);
    }

    /** The update dialog opens only when versionapp is above the app's versionCode (61). */
    @Test
    public void avisoDeActualizacionSoloConVersionMayor() throws Exception {
        String nombre = usuario();
        sql("UPDATE TablaCorporativa SET Dato1 = '62' WHERE Clave = 'versionapp'");
        try {
            abreTablero(nombre);
            espera(() -> mensaje() != null);
            assertTrue(mensaje().startsWith("Hay una nueva versión de la aplicación"));
        } finally {
            // Runs in finally so that the other tests see 61 again and get no update dialog.
            sql("UPDATE TablaCorporativa SET Dato1 = '61' WHERE Clave = 'versionapp'");
        }
    }

    /** The podium unfolds and folds (users by ELO, cups); the ranking dialog lists the active users, re-read on folding. */
    @Test
    public void podioYRanking() throws Exception {
        String nombre = usuario();
        abreTablero(nombre);
        espera(() -> tablero.tabla.getChildCount() > 1);
        TableRow mia = null;
        // Starts at row 1 to skip the header. Because elo starts at MAX_VALUE, the first row
        // always passes.
        for (int i = 1, elo = Integer.MAX_VALUE; i < tablero.tabla.getChildCount(); i++) {
            TableRow fila = (TableRow) tablero.tabla.getChildAt(i);
            // The first cell shows the position, then ". " and the name.
            if (((TextView) fila.getChildAt(0)).getText().toString().endsWith(". " + nombre)) mia = fila;
            // Java evaluates the left elo (the previous row) before the assignment stores this
            // row's value; for example, rows 1600 and 1500 pass, but 1500 and 1600 fail.
            assertTrue(elo >= (elo = Integer.parseInt(((TextView) fila.getChildAt(1)).getText().toString())));
        }
        assertEquals("1500", ((TextView) mia.getChildAt(1)).getText().toString());
        // A user at 1500 ELO gets the copa_marron cup.
        assertEquals(R.drawable.copa_marron, shadowOf(((ImageView) mia.getChildAt(2)).getDrawable()).getCreatedFromResId());
        tablero.imgPodio.performClick();
        // The first click unfolds the table to its content height.
        assertEquals(LinearLayout.LayoutParams.WRAP_CONTENT, tablero.tabla.getLayoutParams().height);

        // A new user has 0 points. The 777 set next must show up only after folding re-reads the
        // list.
        ranking(nombre, "0");
        sql("UPDATE usuarios SET puntos = 777 WHERE usuario = ?", nombre);
        tablero.imgPodio.performClick();
        // Lets the fold finish before its height is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals(0, tablero.tabla.getLayoutParams().height);
        ranking(nombre, "777");
    }

    /** Opens the ranking dialog (icon by the podium) and waits for the user's row with these points. */
    private static void ranking(String nombre, String puntos) {
        ((LinearLayout) tablero.imgPodio.getParent()).getChildAt(1).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ListAdapter lista = ((ListView) d.findViewById(R.id.lvLista)).getAdapter();
        // The adapter fills in later, so this polls. It builds each row with getView and returns
        // false while the user is missing, which keeps espera waiting.
        espera(() -> {
            for (int i = 0; i < lista.getCount(); i++) {
                View fila = lista.getView(i, null, null);
                if (((TextView) fila.findViewById(R.id.tvUsuario)).getText().toString().equals(nombre))
                    return ((TextView) fila.findViewById(R.id.tvPuntos)).getText().toString().equals(puntos);
            }
            return false;
        });
        // Closes the dialog so that the next call's latest dialog is a fresh one.
        d.findViewById(R.id.bCerrar).performClick();
    }

    @Test
    public void opcionesVersionEnlacesSalirYCerrar() throws Exception {
        String nombre = usuario();
        tablero t = abreTablero(nombre);
        // Waits for the connected flag first, so the later drop to 0 can only come from the
        // log-out.
        espera(() -> conectado(nombre) == 1);
        tablero.imgConfiguracion.performClick();
        ConfiguracionActivity c = Robolectric.buildActivity(ConfiguracionActivity.class, shadowOf(t).getNextStartedActivity()).setup().get();
        assertEquals("2.3.10", ((TextView) c.findViewById(R.id.tv_versionName)).getText().toString());
        c.findViewById(R.id.tvInstrucciones).performClick();
        // Both links open through ACTION_VIEW intents.
        Intent i = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://www.cardgame.example/Manual/manual_de_la_zanga.htm", i.getDataString());
        c.findViewById(R.id.tvPoliticas).performClick();
        assertEquals("https://cardgame.example/apps/zanga_es.html", shadowOf(c).getNextStartedActivity().getDataString());

        c.findViewById(R.id.tvSalir).performClick();
        assertEquals(InicioSesion.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        espera(() -> conectado(nombre) == 0);
        // The log-out stores an empty name instead of removing it; the null default would show up
        // if the key were missing.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(c).getString("NombreUsuario", null));
        c.findViewById(R.id.bcCerrar).performClick();
        assertTrue(c.isFinishing());
    }

    @Test
    public void diamantesPorVideoLimiteYMultijugadorSinDiamantes() throws Exception {
        String nombre = usuario();
        tablero t = abreTablero(nombre);
        esperaMultijugador();
        tablero.btnJugarMJ.performClick();
        // A new user has no diamonds, so multiplayer is refused and no activity starts.
        assertTrue(mensaje().startsWith("No te quedan diamantes"));
        assertNull(shadowOf(t).getNextStartedActivity());
        // Accepting the offer plays a video and grants one diamond.
        pulsa(R.id.positive_button);
        espera(() -> diamantes() == 1);
        assertEquals("1", tablero.btnCajaDiamantes.getText().toString());

        tablero.btnCajaDiamantes.performClick();
        assertEquals("¿Quieres ver un video para conseguir un diamante?", mensaje());
        pulsa(R.id.positive_button);
        espera(() -> diamantes() == 2);

        // Stores 999 directly. The old timer is stopped so that only the reopened board's timer
        // ticks.
        t.getSharedPreferences("Zanga", Context.MODE_PRIVATE).edit().putLong("diamantes", 999).commit();
        tablero.stopTimer();
        abreTablero(nombre);
        esperaMultijugador();
        assertEquals("999", tablero.btnCajaDiamantes.getText().toString());
        tablero.btnCajaDiamantes.performClick();
        assertEquals("Has llegado al límite de diamantes. ¡Gástalos y disfrutalos!", mensaje());
        pulsa(R.id.positive_button);
        // At the limit, accepting leaves the count unchanged.
        assertEquals(999, diamantes());
    }

    static boolean turnoDelUsuario() {
        // It is the user's turn when Turno is 1, a trump is set and at least one card is flagged
        // as playable.
        return Variables.Turno == 1 && Variables.pTriunfo > 0 && IntStream.of(Variables.carta_jugable).sum() > 0;
    }

    /** For Desarrollador: the hand marker shows the suggested card; 2,7,5,1 on the top hand shows all hands. */
    @Test
    public void ayudasDelDesarrollador() throws Exception {
        // INSERT IGNORE keeps an existing Desarrollador row; listing the name still lets cleanup
        // delete it.
        sql("INSERT IGNORE INTO usuarios (usuario, email) VALUES ('Desarrollador', 'desarrollador@correo.example')");
        nombres.add("Desarrollador");
        abreTablero("Desarrollador");
        // The intento == 0 test makes the loop run at least once; the assertion allows at most
        // four deals.
        for (int intento = 0; intento == 0 || !turnoDelUsuario(); intento++) {
            assertTrue(intento < 4);
            if (intento > 0) { // sat out (the partner plays alone): leaves and deals again
                tablero.txtSalir.performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            }
            // Resets the id so that the wait below sees the new game's id.
            Variables.gPartida_ID = 0;
            tablero.btnJugar.performClick();
            espera(() -> Variables.gPartida_ID != 0); // the game's rows are written
            // Bids Juego (or Solo) and picks the first trump offered until the user is to play a card
            for (int i = 0; i < 200 && Variables.cSolo != 1 && !turnoDelUsuario(); i++) {
                // Presses only the first visible button, in this order: bids, then suits.
                for (Button b : new Button[] {tablero.btnJuego, tablero.btnSolo, tablero.btnOros, tablero.btnCopas, tablero.btnEspadas, tablero.btnBastos})
                    if (b.getVisibility() == View.VISIBLE) { b.performClick(); break; }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            }
        }
        tablero.FichaMano.performClick();
        // The marker appends " - " and the suggested card's position, from 1 to 8.
        assertTrue(tablero.txtNombre[1].getText().toString().matches("Desarrollador - [1-8]"));
        Variables.combinacionMarcada = ""; // no earlier taps, as on a fresh start
        for (int carta : new int[] {2, 7, 5, 1}) tablero.jugador3[carta].performClick();
        // Two null slots make manos[j] match player number j.
        ImageView[][] manos = {null, null, tablero.jugador2, tablero.jugador3, tablero.jugador4};
        // Checks every remaining card of players 2 to 4 against its face image. Empty slots (0)
        // and the hand of player cSolo are skipped.
        for (int j = 2; j <= 4; j++)
            for (int jc = 1; jc <= 8; jc++)
                if (Variables.jcartas[j][jc] > 0 && j != Variables.cSolo)
                    assertEquals(Variables.imageArray[Variables.jcartas[j][jc]], shadowOf(manos[j][jc].getDrawable()).getCreatedFromResId());
    }
}
