/*
 * Plays multiplayer between this board and a second device that exists only as data. The tests
 * write the seats, table, moves and online status the other device would write to the Firebase
 * database. They read back what the board writes under mesa_61, mov/<game id> and status/<user>.
 * lee, movimientos and escribe read and write those paths, mesa opens the waiting table from the
 * board, and juega takes one step for whichever side must act. The database is reset before each
 * test, and the users a test created are deleted after it.
 */
package com.syrelix.angelgmedina.zanga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The waiting table and games between devices over the Firebase stand-in. The other device is
 * played by writing what it would write: its seat, its table, its moves and its status.
 */
public class MultijugadorTest extends Prueba {
    /**
     * Every user a test creates, so borra can delete all their rows.
     */
    private final List<String> usuarios = new ArrayList<>();

    @Before
    public void limpia() {
        FirebaseDatabase.reset();
    }

    @After
    public void borra() throws Exception {
        tablero.stopTimer();
        for (String u : usuarios) {
            sql("DELETE FROM partidas_pendientes WHERE Nombre1 = ?", u);
            sql("DELETE FROM partidas WHERE Silla1 = ?", u);
            sql("DELETE FROM usuarios WHERE usuario = ?", u);
        }
    }

    private String usuario() throws Exception {
        String u = usuarioNuevo("clave1");
        usuarios.add(u);
        return u;
    }

    static DatabaseReference ref(String ruta) {
        return FirebaseDatabase.getInstance().getReference(ruta);
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms, running the tasks that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** What the database holds at this path now. */
    static DataSnapshot lee(String ruta) {
        // A one-slot array lets the anonymous listener hand the snapshot out. It stays null if the
        // callback has not run once the looper is idle, or if the read is cancelled.
        DataSnapshot[] out = new DataSnapshot[1];
        ref(ruta).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { out[0] = s; }
            public void onCancelled(DatabaseError e) { }
        });
        // Idling the main looper delivers the single-value callback before the method returns.
        shadowOf(Looper.getMainLooper()).idle();
        return out[0];
    }

    /** The moves of a game, in order: key, then message. */
    static List<String[]> movimientos(String id) {
        List<String[]> out = new ArrayList<>();
        // Children arrive in key order. The zero-padded move number at the start of each key keeps
        // that order the same as the order of writing; for example, 0009 comes before 0010.
        for (DataSnapshot d : lee("mov/" + id).getChildren()) out.add(new String[] {d.getKey(), (String) d.child("Mensaje").getValue()});
        return out;
    }

    /** Writes a move as the other device would: a mysql_fb.registro numbered after the last one. */
    static void escribe(String id, String quien, String accion, String mensaje) {
        int n = 0;
        // The new number is one more than the highest pila_movimiento_ID, or 1 when the game has
        // no moves yet. Moves 1..3 give a key beginning 0004.
        for (DataSnapshot d : lee("mov/" + id).getChildren()) n = Math.max(n, d.child("pila_movimiento_ID").getValue(Integer.class));
        n++;
        // Keys take the form "0004 - action - author", so the action and author can later be found
        // in the key itself.
        ref("mov/" + id + "/" + String.format("%04d", n) + " - " + accion + " - " + quien)
                .setValue(new mysql_fb.registro(accion, mensaje, quien, false, false, true, n, String.valueOf(System.currentTimeMillis())));
    }

    /** A table another device opened, waiting, with these players seated in order. */
    static void mesaDeOtro(String... sentados) {
        // The creation date is stored as text in a Spanish locale at GMT+1, with
        // ServerValue.TIMESTAMP beside it as fecha_crea_ts.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZZZZ", new Locale("es", "ES"));
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+1"));
        mesa_espera_fb.fb_mesa datos = new mesa_espera_fb.fb_mesa();
        datos.add("esperando", sdf.format(new Date()), sentados[0]);
        ref("mesa_61/datos").setValue(datos);
        ref("mesa_61/datos/fecha_crea_ts").setValue(ServerValue.TIMESTAMP);
        // Seat times start ten seconds back and are one second apart (now - 9000, now - 8000,
        // ...). The players therefore sit in the order given, and before anyone who sits down now.
        long t = System.currentTimeMillis() - 10000;
        for (String s : sentados) ref("mesa_61/silla/" + s).setValue(t += 1000);
    }

    /** The board of a logged-in user with some diamonds. */
    private tablero tablero(String yo, long diamantes) {
        Variables.gUsuario = yo;
        // The diamond count is written to preferences before the board is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("Zanga", Context.MODE_PRIVATE).edit().putLong("diamantes", diamantes).commit();
        return Robolectric.buildActivity(tablero.class).setup().get();
    }

    /** MULTIJUGADOR on the board opens the waiting table, where this user sits down. */
    private mesa_espera_fb mesa(tablero t) {
        // After a short idle, the wait is for MULTIJUGADOR to show. The final wait ensures the
        // user's seat exists in the database before the test goes on.
        idle(300);
        espera(() -> tablero.btnJugarMJ.getVisibility() == View.VISIBLE);
        tablero.btnJugarMJ.performClick();
        Intent i = shadowOf(t).getNextStartedActivity();
        assertEquals(mesa_espera_fb.class.getName(), i.getComponent().getClassName());
        mesa_espera_fb m = Robolectric.buildActivity(mesa_espera_fb.class, i).setup().get();
        espera(() -> lee("mesa_61/silla/" + Variables.gUsuario).exists());
        return m;
    }

    static String texto(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * One step of play for whoever must act: the user on this board accepts the round's scoreboard,
     * declines Pido Todas, taps a button or a playable card; the other device (seat 2) answers the
     * host's bid, trump and Pido Todas requests, plays on its turn and accepts the scoreboard.
     */
    static void juega(String id, String otro, List<String> hechos) {
        // The checks run in a fixed order, and each local action returns at once, so one call does
        // at most one thing on this board. Only when no local action applies does it answer for
        // the other device.
        Intent marcador = shadowOf(tablero.tbl).getNextStartedActivity();
        // The board starts Marcador at the end of a round; it is accepted here.
        if (marcador != null) {
            assertEquals(Marcador.class.getName(), marcador.getComponent().getClassName());
            Robolectric.buildActivity(Marcador.class, marcador).setup().get().findViewById(R.id.cmdAceptar).performClick();
            return;
        }
        AlertDialog todas = ShadowAlertDialog.getLatestAlertDialog();
        if (todas != null && todas.isShowing() && "PIDO TODAS".contentEquals(shadowOf(todas).getTitle())) {
            todas.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            return;
        }
        // The first visible button in this order is pressed.
        for (View b : new View[] {tablero.btnPaso, tablero.btnJuego, tablero.btnVeteTu, tablero.btnSolo, tablero.btnOros}) {
            if (b.getVisibility() == View.VISIBLE) { b.performClick(); return; }
        }
        for (int k = 1; k <= 8; k++) {
            // The first playable card, by hand position 1..8, that is still in hand.
            if (Variables.carta_jugable[k] == 1 && Variables.jcartas[1][k] > 0) { tablero.jugador1[k].performClick(); return; }
        }
        // Each move is handled once: its key goes into hechos, which the caller keeps across
        // calls.
        for (String[] m : movimientos(id)) {
            if (hechos.contains(m[0])) continue;
            hechos.add(m[0]);
            // The limit -1 keeps trailing empty fields, so the indexes stay fixed; "a|b|" splits
            // into a, b and an empty string.
            String[] c = m[1].split("[|]", -1);
            // For bids, c[1] is the option, c[3]..c[6] the four values so far, c[8] is passed back
            // unchanged, and c[9] is the player asked.
            if (c[0].equals("[EleccionJugada]") && c[9].equals(otro)) {
                int op = Integer.parseInt(c[1]);
                int[] n = {Integer.parseInt(c[3]), Integer.parseInt(c[4]), Integer.parseInt(c[5]), Integer.parseInt(c[6]), 0};
                int k = 0;
                while (k < 4 && n[k] != 0) k++;
                // The first zero slot gets 2 for option 6 or 9, 4 for option 3, and 1 otherwise.
                // "[EleccionJugada]|6|0|0|0|0|0|0|0|x|" gives n = {2,0,0,0,0} and the answer
                // "[EleccionJugadaRespuesta]|2|2|0|0|0|0|0|".
                n[k] = op == 6 || op == 9 ? 2 : op == 3 ? 4 : 1;
                escribe(id, otro, "EleccionJugadaRespuesta", "[EleccionJugadaRespuesta]|2|" + n[0] + "|" + n[1] + "|" + n[2] + "|" + n[3] + "|" + n[4] + "|" + c[8] + "|");
            } else if (c[0].equals("[Elige_Triunfo_Cliente]") && c[3].equals(otro)) {
                escribe(id, otro, "Elige_Triunfo_ClienteResp", "[Elige_Triunfo_ClienteRespuesta]|1|" + c[2] + "|" + otro + "|OROS");
            } else if (c[0].equals("[TurnoOK]") && c[1].equals(otro)) {
                // The other device plays the first card it still holds, read from jcartas[2], the
                // host's copy of seat 2's hand.
                int k = 1;
                while (Variables.jcartas[2][k] == 0) k++;
                escribe(id, otro, "TiradadeCarta_Cliente", "[TiradadeCarta_Cliente]|" + otro + "|" + Variables.jcartas[2][k] + "|" + k + "|");
            } else if (c[0].equals("[Decide_Pido_Todas]") && c[1].equals("2")) {
                escribe(id, otro, "Decide_Pido_Todas_Respuesta", "[Decide_Pido_Todas_Respuesta]|" + otro + "|false|");
            } else if (c[0].equals("[RepresentaResultadoMarcador]")) {
                escribe(id, otro, "Acepta_el_Marcador", "[Acepta_el_Marcador]|" + otro + "|");
            }
        }
    }

    @Test
    public void anfitrionSientaEmpiezaYJuegaConOtroDispositivo() throws Exception {
        String yo = usuario(), otro = usuario();
        tablero t = tablero(yo, 1);
        mesa_espera_fb m = mesa(t);
        assertEquals("esperando", lee("mesa_61/datos/estado").getValue());
        assertEquals(yo, texto(m.findViewById(R.id.edUser1)));
        // Alone at the table, the host cannot start yet.
        assertEquals(View.INVISIBLE, m.findViewById(R.id.empezar).getVisibility());
        idle(2000);
        // After 2 s the countdown has moved off 0:00.
        assertNotEquals("0:00", texto(m.findViewById(R.id.txtContador)));

        // The other device sits one second after the host, so it takes the second chair.
        ref("mesa_61/silla/" + otro).setValue((Long) lee("mesa_61/silla/" + yo).getValue() + 1000);
        espera(() -> texto(m.findViewById(R.id.edUser2)).equals(otro));
        assertEquals(View.VISIBLE, m.findViewById(R.id.empezar).getVisibility());
        m.findViewById(R.id.empezar).performClick();
        // Starting marks the table finalizado and closes the waiting table.
        assertEquals("finalizado", lee("mesa_61/datos/estado").getValue());
        assertTrue(m.isFinishing());

        // Host: the computer in the empty seats; the players and the deal are written as moves.
        String id = yo + "|" + otro + "||";
        // The game id is the four seat names joined with |, with the two computer seats left
        // empty. Move 1 lists the seats with the computer names, and move 2 is the deal.
        espera(() -> movimientos(id).size() > 3);
        assertEquals(otro, texto(tablero.txtNombre[2]));
        assertEquals("SoloZanga_3", texto(tablero.txtNombre[3]));
        assertEquals("[PonMesa]|" + yo + "|" + otro + "|SoloZanga_3|SoloZanga_4", movimientos(id).get(1)[1]);
        assertTrue(movimientos(id).get(2)[1].startsWith("[Reparto]|"));
        // The host's own status is written as online.
        assertEquals("online", lee("status/" + yo + "/state").getValue());

        // Play, deal after deal, past the 20th move until the other device has been asked to bid
        // and has played; its answers are read back and played by the host.
        List<String> hechos = new ArrayList<>();
        // The loop stops once there are more than 21 moves and hechos holds the other device's bid
        // answer, a Poner_Imagen_Triunfo move and a card it played. Keys carry the action and the
        // author, so toString().contains can find them.
        for (int k = 0; movimientos(id).size() <= 21 || !hechos.toString().contains("EleccionJugadaRespuesta - " + otro)
                || !hechos.toString().contains("Poner_Imagen_Triunfo") || !hechos.toString().contains("TiradadeCarta_Cliente - " + otro); k++) {
            // Fails after 3000 steps, or as soon as the game stops being multiplayer, showing the
            // moves handled so far.
            assertTrue(hechos.toString(), k < 3000 && Variables.PartidaMJ);
            idle(300);
            juega(id, otro, hechos);
        }
        List<String[]> movs = movimientos(id);
        int i = 0;
        while (!movs.get(i)[1].startsWith("[EleccionJugadaRespuesta]|2|")) i++;
        // The host's next move after seat 2's first bid answer must be a speech bubble for seat 2.
        assertTrue(movs.get(i + 1)[1], movs.get(i + 1)[1].startsWith("[PonBocadillo]|2|"));
        // The test began with 1 diamond, and starting the game spent it.
        assertEquals(0, TableroTest.diamantes());
        tablero.btnJugarMJ.performClick(); // The last diamond is spent: no new table
        assertTrue(TableroTest.mensaje().startsWith("No te quedan diamantes"));

        // The other device goes offline: it leaves the game.
        Map<String, Object> estado = new HashMap<>();
        estado.put("state", "offline");
        estado.put("timestamp", ServerValue.TIMESTAMP);
        // Marking the other device offline makes the board announce that it left and write
        // Salir_Partida for it, which ends the game.
        ref("status/" + otro).setValue(estado);
        idle(1000);
        assertEquals("El jugador " + otro + " ha abandonado la partida", ShadowToast.getTextOfLatestToast());
        espera(() -> movimientos(id).stream().anyMatch(v -> v[1].equals("[Salir_Partida]|" + otro)));
        assertFalse(Variables.gIniciadaMJ);
    }

    @Test
    public void laMesaLlenaEmpiezaSola() throws Exception {
        // Three more seats fill all four chairs, which starts the game without Empezar. The id
        // lists all four names in seat order.
        String yo = usuario(), id = yo + "|Ana|Luis|Eva";
        mesa_espera_fb m = mesa(tablero(yo, 1));
        long t = (Long) lee("mesa_61/silla/" + yo).getValue();
        // Each seat is one second after the last, so the seat order follows the array.
        for (String s : new String[] {"Ana", "Luis", "Eva"}) ref("mesa_61/silla/" + s).setValue(t += 1000);
        idle(100);
        assertEquals("finalizado", lee("mesa_61/datos/estado").getValue());
        assertTrue(m.isFinishing());
        espera(() -> movimientos(id).size() > 1);
        assertEquals("[PonMesa]|" + id, movimientos(id).get(1)[1]);
    }

    @Test
    public void salirDejaLaMesaYAlAcabarLaCuentaAtrasSeLevantaAlQueEstaSolo() throws Exception {
        String yo = usuario();
        tablero t = tablero(yo, 1);
        mesa_espera_fb m = mesa(t);
        // Leaving removes the seat and marks the table cancelado_dm.
        m.findViewById(R.id.cmdSalir).performClick();
        assertTrue(m.isFinishing());
        assertFalse(lee("mesa_61/silla/" + yo).exists());
        assertEquals("cancelado_dm", lee("mesa_61/datos/estado").getValue());

        mesa_espera_fb m2 = mesa(t);
        assertEquals("esperando", lee("mesa_61/datos/estado").getValue());
        // Idling for tCuentaAtras plus a second lets the countdown run out, and the lone player is
        // removed.
        idle(Variables.tCuentaAtras + 1000);
        assertEquals("0:00", texto(m2.findViewById(R.id.txtContador)));
        assertTrue(m2.isFinishing());
        assertFalse(lee("mesa_61/silla/" + yo).exists());
    }

    @Test
    public void seUneALaMesaDeOtroYEmpiezaComoClienteConSuReparto() throws Exception {
        String anfitrion = usuario(), yo = usuario();
        mesaDeOtro(anfitrion);
        tablero t = tablero(yo, 1);
        mesa_espera_fb m = mesa(t);
        // The other host sat first, so this user takes chair 2 and sees no Empezar.
        espera(() -> texto(m.findViewById(R.id.edUser2)).equals(yo));
        assertEquals(anfitrion, texto(m.findViewById(R.id.edUser1)));
        assertEquals(View.INVISIBLE, m.findViewById(R.id.empezar).getVisibility());

        // The host starts: the table's state, then its first moves.
        ref("mesa_61/datos/estado").setValue("finalizado");
        // The host starting is played by setting the state to finalizado; this user's board then
        // becomes a client.
        idle(500);
        assertTrue(m.isFinishing());
        assertTrue(Variables.SomosCliente);
        String id = anfitrion + "|" + yo + "||";
        // The host's first moves: the seat list, then a deal of cards 1..40 in order.
        escribe(id, anfitrion, "PonMesa", "[PonMesa]|" + anfitrion + "|" + yo + "|SoloZanga_3|SoloZanga_4");
        StringBuilder reparto = new StringBuilder("[Reparto]");
        for (int c = 1; c <= 40; c++) reparto.append('|').append(c);
        escribe(id, anfitrion, "Reparto", reparto.toString());
        idle(500);

        // Seats turn so that this user is at the bottom; the host's second hand is this user's.
        assertEquals(yo, texto(tablero.txtNombre[1]));
        // Seats turn by one so that this user is seat 1: the host's seat 1 becomes 4, this user's
        // seat 2 becomes 1, and seat 3 becomes 2.
        assertEquals("SoloZanga_3", texto(tablero.txtNombre[2]));
        assertEquals(anfitrion, texto(tablero.txtNombre[4]));
        // The deal gives seat 2 cards 9..16, so position r holds 8 + r.
        for (int r = 1; r <= 8; r++) assertEquals(8 + r, Variables.jcartas[1][r]);

        // The host asks this user to bid: the buttons come up, and Paso is written back for seat 2.
        escribe(id, anfitrion, "EleccionJugada", "[EleccionJugada]|6|0|0|0|0|0|0|0|" + yo + "|");
        // Option 6 addressed to this user brings up the bid buttons.
        idle(500);
        assertEquals(View.VISIBLE, tablero.btnPaso.getVisibility());
        tablero.btnPaso.performClick();
        idle(500);
        List<String[]> movs = movimientos(id);
        // Paso on option 6 fills the first slot with 2, the same answer juega writes for the other
        // device.
        assertEquals("[EleccionJugadaRespuesta]|2|2|0|0|0|0|0|", movs.get(movs.size() - 1)[1]);
    }

    /** The icon draws the waiting table with one more chair: the place this user would take. */
    @Test
    public void elIconoDeLaMesaDelTableroMuestraCuantosEstanSentados() throws Exception {
        // Two players are seated, so the icon shows three chairs.
        mesaDeOtro("Ana", "Luis");
        tablero(usuario(), 1);
        idle(300);
        espera(() -> tablero.imgMesaEmparejamiento.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.mesa3_mini, shadowOf(tablero.imgMesaEmparejamiento.getDrawable()).getCreatedFromResId());
    }
}
