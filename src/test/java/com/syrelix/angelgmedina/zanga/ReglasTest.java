package com.syrelix.angelgmedina.zanga;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.syrelix.angelgmedina.zanga.combina.combinaciones;
import com.syrelix.angelgmedina.zanga.combina.motor;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/** The rules the game rests on: card values, playable cards, turns and tricks, opener, bidding, vales and ELO. */
public class ReglasTest extends Prueba {

    @After
    public void paraTimer() { tablero.stopTimer(); }

    /** A board for the rules that draw on it (no user). */
    static tablero tablero() {
        Variables.version = BuildConfig.VERSION_CODE;
        return Robolectric.buildActivity(tablero.class).setup().get();
    }

    static void valores(int triunfo, int palo) {
        Variables.pTriunfo = triunfo;
        Variables.pMano = palo;
        Variables.Mano = Variables.Turno = 1;
        Funciones.Asigna_Valor_Cartas();
    }

    static int[] valoresDe(int... cartas) {
        return Arrays.stream(cartas).map(c -> Variables.ValorCartas[c]).toArray();
    }

    /** Espadilla 33, manilla 32 (7 of a red trump, 2 of a black one), basto 31, punto 30; the led suit adds 10. */
    @Test
    public void valorDeLasCartasSegunElTriunfo() {
        valores(1, 0); // oros
        assertArrayEquals(new int[] {33, 32, 31, 30, 29, 22, 7, 7, 2}, valoresDe(21, 7, 31, 1, 10, 6, 11, 27, 22));
        valores(3, 2); // espadas, se pide copas
        assertArrayEquals(new int[] {33, 32, 31, 30, 27, 17, 20, 7, 1}, valoresDe(21, 22, 31, 30, 27, 11, 20, 1, 7));
    }

    static int[] posibles(int triunfo, int salida, int... mano) {
        Variables.pTriunfo = triunfo;
        Variables.Mano = 3;
        Variables.mcartas[3] = salida;
        Funciones.Asigna_Valor_Cartas();
        Variables.jcartas[2] = new int[9];
        System.arraycopy(mano, 0, Variables.jcartas[2], 1, mano.length);
        IA.Cartas_Posibles_para_Jugar(2);
        return Arrays.copyOfRange(Variables.cPosible, 1, mano.length + 1);
    }

    /** Follow suit; a matador only on a trump lead, never forced by a lower trump; without the suit, any card. */
    @Test
    public void cartasQueSePuedenJugar() {
        assertArrayEquals(new int[] {1, 0, 0, 1}, posibles(4, 15, 12, 5, 21, 20));  // copas: 12 y 20; el 21 no
        assertArrayEquals(new int[] {1, 1, 0}, posibles(1, 5, 21, 3, 15));        // triunfo: 3 de oros y la espadilla
        assertArrayEquals(new int[] {1, 1}, posibles(1, 5, 21, 15));               // solo la espadilla, mayor: libre
        assertArrayEquals(new int[] {0, 1, 0}, posibles(2, 21, 5, 12, 30));        // sale la espadilla: pide copas
    }

    static void baza(int triunfo, int mano, int turno, int solo, int... mesa) {
        Arrays.fill(Variables.Puntos, 0);
        Variables.pTriunfo = triunfo;
        Variables.pMano = 0;
        Variables.Mano = mano;
        Variables.Turno = turno;
        Variables.cSolo = solo;
        Variables.mcartas = new int[] {0, mesa[0], mesa[1], mesa[2], mesa[3]};
        MotorJuego.Gestiona_Turno();
    }

    /** Turns wrap 4 to 1 skipping the solo's partner; seat 1 taps only playable cards; the highest card takes the trick. */
    @Test
    public void ordenDeTurnoYGanadorDeLaBaza() {
        tablero();
        Variables.SuperMano = 1;
        Variables.Ronda = 2;
        Variables.NuevaRonda = Variables.salirPartida = false;
        Variables.jcartas[1] = new int[] {0, 12, 5, 0, 0, 0, 0, 0, 0};
        baza(1, 2, 4, 0, 0, 15, 0, 0);    // 2 sale de copas: toca a 1, que solo puede echar su copa
        assertEquals(1, Variables.Turno);
        tablero.jugador1[2].performClick();
        assertEquals(5, Variables.jcartas[1][2]);
        tablero.jugador1[1].performClick();
        assertEquals(1, Variables.Mano);
        assertEquals(1, Variables.Puntos[1]);
        baza(1, 2, 3, 4, 0, 0, 0, 0);
        assertEquals(1, Variables.Turno);
        baza(1, 3, 1, 2, 7, 0, 10, 21);   // oros: la espadilla gana a manilla y rey de triunfo
        assertEquals(4, Variables.Mano);
        assertEquals(1, Variables.Puntos[2]);
        baza(4, 3, 2, 0, 20, 30, 18, 33); // copas pedidas: el tres de bastos falla al rey
        assertEquals(4, Variables.Mano);
    }

    static String ofrecidos() {
        StringBuilder s = new StringBuilder();
        for (Button b : new Button[] {tablero.btnJuego, tablero.btnPaso, tablero.btnSolo, tablero.btnVeteTu})
            if (b.getVisibility() == View.VISIBLE) s.append(b.getText().toString().trim()).append(',');
        return s.toString();
    }

    static void reparto(int fila, int pos) {
        for (int j = 1; j <= 5; j++) for (int k = 1; k <= 8; k++) Variables.jcartas[j][k] = (j - 1) * 8 + k;
        Variables.jcartas[4][3] = Variables.jcartas[fila][pos];
        Variables.jcartas[fila][pos] = 27;
        Variables.Vales[1] = Variables.Vales[2] = 16;
        Variables.ValesMesa = 0;
        Variables.PusoValesMano = false;
        Funciones.Mano_1Ronda(27);
    }

    /** The holder of 27 opens and puts 4 vales; when 27 lies in the zanga, the holder of 26. */
    @Test
    public void abreQuienTieneEl27() {
        tablero();
        Variables.SomosCliente = Variables.SomosServidor = false;
        reparto(2, 5);
        assertEquals(2, Variables.SuperMano);
        assertEquals(12, Variables.Vales[2]);
        assertEquals(4, Variables.ValesMesa);
        reparto(1, 3);
        assertEquals(1, Variables.SuperMano);
        assertEquals(12, Variables.Vales[1]);
        assertEquals("Juego,Paso,Solo,", ofrecidos()); // seat 1 bids at once, option 6
        reparto(5, 3);
        assertEquals(4, Variables.SuperMano);
    }

    /** Buttons by option (3, 9, 4); Paso at 9 is Veo Zanga: the zanga's cards, the bail; No gives them back. */
    @Test
    public void botonesSegunLaOpcionYVeoZanga() {
        tablero();
        Variables.OpcionesJuego = 3;
        Botones.btnDecideJuego(1, 1, 0, 0, 0, 0, 0);
        assertEquals("Solo,Vete tú,", ofrecidos());
        Funciones.Reparte_Cartas();
        int[] mano = Variables.jcartas[1].clone(), zanga = Variables.jcartas[5].clone();
        Variables.Vales[1] = Variables.Vales[2] = 16;
        Variables.ValesMesa = Variables.Fianza = 0;
        Variables.SuperMano = 3;
        GJ.GestionaJuego(4, 2, 2, 2, 0, 0, 0); // 3 y 4 pasan: a 1 se le ofrece 9
        assertEquals(9, Variables.OpcionesJuego);
        assertEquals("Juego,Paso,Solo,", ofrecidos());
        tablero.btnPaso.performClick();
        assertArrayEquals(zanga, Variables.jcartas[1]);
        assertEquals("Juego,Solo,", ofrecidos());
        assertEquals(4, Variables.Fianza);
        assertEquals(13, Variables.Vales[1]);
        PartidaTest.pasa(500);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cartas de la Zanga", shadowOf(d).getTitle());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        PartidaTest.pasa(0);
        assertArrayEquals(mano, Variables.jcartas[1]);
        assertEquals(17, Variables.Vales[2]);
    }

    static int[] ronda(int mano, int solo, int p1, int p2, int estuche) {
        for (int[] fila : Variables.ResultadoMarcador) Arrays.fill(fila, 0);
        Variables.vMano = mano;
        Variables.Solo = solo;
        Variables.Puntos[1] = p1;
        Variables.Puntos[2] = p2;
        Variables.ParejaEstuche = estuche;
        Variables.Vales[1] = 12;
        Variables.Vales[2] = 16;
        Variables.ValesMesa = 4;
        Variables.PendienteRepartirFianza = false;
        for (boolean[] b : new boolean[][] {Variables.VoyaCinco, Variables.VoyaTodo, Variables.CincoSeguidas}) Arrays.fill(b, false);
        mVales.Fin_Ronda();
        int[] r = new int[12];
        for (int c = 1; c <= 6; c++) { r[c - 1] = Variables.ResultadoMarcador[1][c]; r[c + 5] = Variables.ResultadoMarcador[2][c]; }
        return r;
    }

    /** Columns S,E,F,C,T,R of both pairs: solo ±2, estuche, table vales to the winning mano or, by codillo, to the others. */
    @Test
    public void valesAlFinDeLaRonda() {
        tablero();
        Variables.SomosCliente = Variables.SomosServidor = false;
        Variables.txt = "";
        assertArrayEquals(new int[] {0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0}, ronda(1, 0, 5, 3, 0));
        assertArrayEquals(new int[] {0, 2, 0, 0, 0, 4, 0, -2, 0, 0, 0, 0}, ronda(3, 0, 6, 2, 1));
        assertArrayEquals(new int[] {0, 0, 0, 0, 0, -4, 0, 0, 0, 0, 0, 4}, ronda(1, 0, 3, 5, 0));
        assertArrayEquals(new int[] {-2, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 4}, ronda(2, 2, 3, 5, 0));
        assertEquals(18, Variables.Vales[2]);
    }

    /** At 2-0 seat 1 may ask Pido Cinco; won 5-0, the Pido Todas dialog; the five pay 2 vales. */
    @Test
    public void pidoCincoYPidoTodas() {
        tablero();
        Variables.SomosCliente = Variables.SomosServidor = false;
        Variables.Mano = 1;
        Variables.Puntos[1] = 1;
        Variables.Puntos[2] = 0;
        Funciones.Resalta_Carta_Ganadora(1);
        tablero.btnPidoCinco.performClick();
        assertEquals(true, Variables.VoyaCinco[1]);
        Variables.Puntos[1] = 4;
        Funciones.Resalta_Carta_Ganadora(1);
        assertEquals(true, Variables.CincoSeguidas[1]);
        PartidaTest.pasa(Variables.TIMER_RESALTA_CARTA);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("PIDO TODAS", shadowOf(d).getTitle());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PartidaTest.pasa(0);
        assertEquals(true, Variables.VoyaTodo[1]);
        Variables.Vales[1] = Variables.Vales[2] = 12;
        mVales.ReparteVales_Cinco(1);
        assertEquals(2, Variables.ResultadoMarcador[1][4]);
        assertEquals(14, Variables.Vales[1]);
    }

    /** ELO + K (result - expected); K 20 below 2000, x1.25 under 30 games, x(1.4 - n/200) under 80. */
    @Test
    public void eloDeLosJugadores() throws Exception {
        tablero.mContext = RuntimeEnvironment.getApplication();
        Method nivel = mysql.class.getDeclaredMethod("Nivel_ELO", int.class, int.class, int.class, int.class, int.class, int[].class);
        nivel.setAccessible(true);
        assertArrayEquals(new int[] {0, 1512, 1512, 1488, 1488}, (int[]) nivel.invoke(null, 1500, 1500, 1500, 1500, 1, new int[5]));
        int[] partidas = {0, 50, 60, 100, 100};
        assertArrayEquals(new int[] {0, 1523, 1523, 2185, 2185}, (int[]) nivel.invoke(null, 1500, 1500, 2200, 2200, 1, partidas));
        assertArrayEquals(new int[] {0, 1500, 1500, 2200, 2200}, (int[]) nivel.invoke(null, 1500, 1500, 2200, 2200, 2, partidas));
    }

    static double probabilidad(int jt, int carta, int... vacios) {
        for (boolean[] f : Variables.PaloNoTieneJugador) Arrays.fill(f, false);
        for (int v = 0; v < vacios.length; v += 2) Variables.PaloNoTieneJugador[vacios[v]][vacios[v + 1]] = true;
        Arrays.fill(Variables.CartaJugador, 0);
        Variables.CartaJugador[carta] = jt;
        return IA.ProbabilidadGanarCarta(jt, carta, Variables.PaloNoTieneJugador, 1, new int[41], 8, 1, 0);
    }

    /** The machine's odds: the same for every seat when the next seat lacks the suit, lower when that seat may ruff; the leader never throws an empty slot. */
    @Test
    public void probabilidadDeGanarDeLaIA() {
        valores(1, 0); // oros; el rey de copas, sin cartas jugadas
        double p1 = probabilidad(1, 20, 2, 2);
        for (int jt = 2; jt <= 4; jt++) assertEquals(p1, probabilidad(jt, 20, jt % 4 + 1, 2), 0);
        assertTrue(probabilidad(1, 20, 2, 2) < probabilidad(1, 20, 2, 2, 2, 1)); // 2 sin copas puede fallar si tiene oros
        // Quedan 3 bazas: 1 guarda tres copas; 2 y 4 no tienen copas y 3 no tiene triunfo: ninguna gana
        valores(1, 0);
        Variables.Puntos[1] = 3;
        Variables.Puntos[2] = 2;
        Arrays.fill(Variables.CartasJugadas, 0);
        for (int c : new int[] {15, 16, 22, 23, 24, 25, 26, 27, 28, 29, 30, 32, 33, 34, 35, 36, 37, 38, 39, 40}) Variables.CartasJugadas[c] = 1;
        Variables.CartasConocidas = 20;
        Variables.jcartas[1] = new int[] {0, 0, 12, 13, 14, 0, 0, 0, 0};
        Arrays.fill(Variables.CartaJugador, 0);
        for (int c : new int[] {12, 13, 14}) Variables.CartaJugador[c] = 1;
        for (boolean[] f : Variables.PaloNoTieneJugador) Arrays.fill(f, false);
        Variables.PaloNoTieneJugador[2][2] = Variables.PaloNoTieneJugador[4][2] = Variables.PaloNoTieneJugador[3][1] = true;
        Arrays.fill(Variables.cPosible, 1);
        int z = IA.Maximo_Valor_Cartas_Prob(1);
        assertEquals(0.0, IA.ProbabilidadGanarCarta(1, 12, Variables.PaloNoTieneJugador, 1, Variables.CartasJugadas, 3, 1, 20), 0);
        assertTrue(Variables.jcartas[1][z] != 0);
    }

    /** A hand in play as the board keeps it: no cards dealt yet, nothing played, no void known. */
    static void combEnJuego(int triunfo, int ronda, boolean nuevaRonda, int puntos1, int puntos2, int superMano, int mano, int turno) {
        valores(triunfo, 0);
        Variables.Solo = Variables.cSolo = 0;
        for (int[] fila : Variables.jcartas) Arrays.fill(fila, 0);
        Arrays.fill(Variables.mcartas, 0);
        Arrays.fill(Variables.CartasJugadas, 0);
        Arrays.fill(Variables.CartaJugador, 0);
        for (boolean[] b : Variables.PaloNoTieneJugador) Arrays.fill(b, false);
        Variables.CartasConocidas = 0;
        Variables.Ronda = ronda;
        Variables.NuevaRonda = nuevaRonda;
        Variables.Puntos[1] = puntos1;
        Variables.Puntos[2] = puntos2;
        Variables.SuperMano = Variables.vMano = superMano;
        Variables.Mano = mano;
        Variables.Turno = turno;
    }

    static void combMano(int jugador, int... cartas) {
        System.arraycopy(cartas, 0, Variables.jcartas[jugador], 1, cartas.length);
        for (int c : cartas) Variables.CartaJugador[c] = jugador;
    }

    static void combJugadas(int... cartas) {
        for (int c : cartas) Variables.CartasJugadas[c] = 1;
        Variables.CartasConocidas += cartas.length;
    }

    /** The developer aid's mean reward per slot 1..8 for seat jugador (logged by combinaciones; -2 = not playable). */
    static double[] combRecompensas(int jugador) {
        motor m = new motor(Variables.jcartas, Variables.mcartas, Variables.Puntos,
                Variables.CartasConocidas, Variables.CartasJugadas, Variables.CartaJugador, Variables.SuperMano, Variables.Mano, Variables.vMano,
                Variables.PaloNoTieneJugador, Variables.Turno, Variables.Ronda, Variables.NuevaRonda, Variables.pTriunfo, Variables.ValorCartas, 0);
        new combinaciones().EligeCartaComb(m, jugador);
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("combinaciones");
        String[] r = log.get(log.size() - 1).msg.split(" --- ")[1].trim().split(" ");
        return Arrays.stream(r).skip(1).mapToDouble(Double::parseDouble).toArray();
    }

    /**
     * The simulated hands that rate each card: hidden hands dealt anew, a new hand ends when it is played out,
     * a leader's single card not led into a known void of an opponent, the win chance of seats 2 and 3 against their opponents,
     * a seat void in the card's suit but not in trump still able to ruff.
     */
    @Test
    public void simulacionesDeLaCartaSugerida() {
        // Trick 7, 3-3, oros trump, seat 1 leads holding copas 19 and 18. Seats 2-4 hold low espadas and bastos, the
        // zanga copas 20 and the trumps: leading a copa wins both tricks only with those hands in view, not on a new deal.
        combEnJuego(1, 7, true, 3, 3, 2, 1, 1);
        combMano(1, 19, 18);
        combMano(2, 23, 24);
        combMano(3, 25, 26);
        combMano(4, 33, 34);
        combMano(5, 20, 21, 31, 7, 1, 10, 9, 8);
        combJugadas(2, 3, 4, 5, 6, 11, 12, 13, 14, 15, 16, 17, 22, 27, 28, 29, 30, 32, 35, 36, 37, 38, 39, 40);
        double[] r = combRecompensas(1);
        assertTrue(Arrays.toString(r), r[0] < 1 && r[1] < 1);

        // A new hand (first round) where only seats 1 and 2 hold cards: seat 1 has four trumps above all of seat 2's
        // and four low copas under seat 2's copas 20, so pair 1 takes at most 4 tricks and no card wins the hand.
        combEnJuego(4, 1, true, 0, 0, 2, 2, 2);
        combMano(1, 21, 32, 31, 40, 17, 16, 15, 14);
        combMano(2, 33, 34, 35, 36, 37, 38, 39, 20);
        for (double v : combRecompensas(1)) assertTrue(v <= 0);

        // Trick 4 at 0-3, seat 3 has led the espadilla, only seats 2 and 3 hold cards. Seat 2, known to hold no copas,
        // answers with a low trump and keeps one. Seat 3 must not lead its single copa into that void but its trumps
        // first; then it takes every trick and pair 2 stays at 3 (reward -1).
        combEnJuego(1, 4, false, 0, 3, 3, 3, 2);
        Variables.mcartas[3] = 21;
        Variables.CartaJugador[21] = 3;
        combMano(2, 6, 5, 23, 24, 25);
        combMano(3, 15, 7, 31, 1);
        combJugadas(26, 27, 28, 36, 37, 38);
        Variables.PaloNoTieneJugador[2][2] = true;
        assertArrayEquals(new double[] {-1, -1, -2, -2, -2, -2, -2, -2}, combRecompensas(2), 0);

        // The same with seat 4 in place of seat 2, not known void in copas, and seats 1 and 2 known void in copas:
        // for seat 3 its copas 20 may be ruffed by seat 4 (chance ~0.52, not above 0.6), so it leads trumps first.
        // Then seat 4 also known void in copas, not in trump: it may still ruff the copas 20, so seat 3 still leads trumps first.
        for (boolean vacio4 : new boolean[] {false, true}) {
            combEnJuego(1, 4, false, 0, 3, 3, 3, 4);
            Variables.mcartas[3] = 21;
            Variables.CartaJugador[21] = 3;
            combMano(4, 6, 5, 23, 24, 25);
            combMano(3, 20, 7, 31, 1);
            combJugadas(12, 13, 14, 15, 16, 17, 18, 19, 2, 3, 4, 26);
            Variables.PaloNoTieneJugador[1][2] = Variables.PaloNoTieneJugador[2][2] = true;
            Variables.PaloNoTieneJugador[4][2] = vacio4;
            assertArrayEquals("seat 4 void in copas: " + vacio4, new double[] {-1, -1, -2, -2, -2, -2, -2, -2}, combRecompensas(4), 0);
        }
    }
}
