/*
 * Holds the whole game state as static fields, shared by every class that extends or reads it. The
 * fields are grouped into user and server, multiplayer, timings, cards, rounds, vales and
 * scoreboard, and AI parameters. The card, hand, player and pair arrays are sized one past their
 * last index, so numbers from 1 up index them directly and slot 0 is left unused. Because every
 * field is static, a value set by one screen stays in place until some code resets it.
 */
package com.syrelix.angelgmedina.zanga;

/**
 * Estado global de la partida, compartido por las clases del juego (que la extienden).
 * Cartas 1..40 en palos de diez (1 oros, 2 copas, 3 espadas, 4 bastos), jugadores 1..4,
 * parejas 1 (jugadores 1 y 3) y 2 (jugadores 2 y 4). El índice 0 no se usa.
 */
public class Variables {

    // ------------------------------------------------------------------ Usuario y servidor
    public static String gUsuario = "";
    public static boolean gConectado = false;
    public static boolean hayInternet = true; // Hasta que el timer del tablero lo compruebe: el tablero lee el servidor al abrirse
    public static int version = 0;
    public static int versionTabla = 0;
    public static boolean habilitarMultijugador = false;
    public static int maxPartidasSimultaneas = 0;
    /**
     * This single Jugadores, and the single mysql_fb below, are created once, when the class is
     * first loaded.
     */
    public static Jugadores jug = new Jugadores();

    // ------------------------------------------------------------------ Multijugador
    public static boolean PartidaMJ = false;
    public static boolean SomosServidor = false;
    public static boolean SomosCliente = false;
    public static boolean gIniciadaMJ = false;
    public static boolean salirPartida = false;
    public static boolean flagGuardapartida = false;
    public static int gPartida_ID = 0;
    public static int gMovimiento_ID = 0;
    public static int gFilaMesa = 0;
    public static long gFechaIni = 0;
    public static String Id_partida = "";
    public static String gAbandona = "";
    public static int jCliente = 0;
    public static int vgEquipoGanador = 0;
    /**
     * These arrays have five slots, so players 1..4 index the names directly; slot 0 stays empty.
     */
    public static String[] gmUsuario = {"", "", "", "", ""};
    public static String[] gm2Usuario = {"", "", "", "", ""};
    public static String[] mpJugador = {"", "", "", "", ""};
    /**
     * Starts as the identity (j2[3] is 3), so each seat maps to itself until it is reassigned.
     */
    public static int[] j2 = {0, 1, 2, 3, 4, 5}; // Jugador local de cada jugador del servidor
    public static boolean[] OKMarcador = new boolean[5];
    public static mysql_fb mysql_graba = new mysql_fb();

    // ------------------------------------------------------------------ Tiempos (ms)
    public static int TIMER_MOVIMIENTO_CARTA = 300;
    public static int TIMER_TIRAR_CARTA = 800;
    public static int TIMER_RESALTA_CARTA = 700;
    public static int TIMER_ESPERA_FIN_RONDA = 1000;
    public static int TIMER_QUITA_BOCADILLOS = 1500;
    public static int TIMER_DECIDE_JUEGO = 1000;
    public static int TIMER_LEE_MOVIMIENTO = 1000;
    public static int timerFrecuencia = 5;
    /**
     * 60000 ms, one minute: the waiting table's countdown runs down from this to 0:00.
     */
    public static int tCuentaAtras = 60000;
    public static int tiempo_para_Tirar = 30000;

    // ------------------------------------------------------------------ Cartas
    public static int[][] jcartas = new int[7][9]; // Fila 5 la zanga, fila 6 una mano guardada
    public static int[] mcartas = new int[5];      // Carta tirada por cada jugador
    public static int[] indexCarta = new int[5];   // Posición en la mano de la carta tirada
    public static int iCarta = 0;
    /**
     * These three arrays have 41 slots so a card number 1..40 indexes them directly.
     */
    public static int[] ValorCartas = new int[41];
    public static int[] CartaJugador = new int[41];
    public static int[] CartasJugadas = new int[41];
    public static int CartasConocidas = 0;
    /**
     * Indexed by hand position 1..8. In carta_jugable, a 1 marks a card that may be played now.
     */
    public static int[] cPosible = new int[9];
    public static int[] carta_jugable = new int[9];
    public static boolean[][] PaloNoTieneJugador = new boolean[6][5];
    /**
     * Slot 0 holds 0 so that imageArray[carta] gives the drawable for cards 1..40 with no offset;
     * for example, imageArray[15] is carta15.
     */
    public static int[] imageArray = {0,
            R.drawable.carta1, R.drawable.carta2, R.drawable.carta3, R.drawable.carta4, R.drawable.carta5,
            R.drawable.carta6, R.drawable.carta7, R.drawable.carta8, R.drawable.carta9, R.drawable.carta10,
            R.drawable.carta11, R.drawable.carta12, R.drawable.carta13, R.drawable.carta14, R.drawable.carta15,
            R.drawable.carta16, R.drawable.carta17, R.drawable.carta18, R.drawable.carta19, R.drawable.carta20,
            R.drawable.carta21, R.drawable.carta22, R.drawable.carta23, R.drawable.carta24, R.drawable.carta25,
            R.drawable.carta26, R.drawable.carta27, R.drawable.carta28, R.drawable.carta29, R.drawable.carta30,
            R.drawable.carta31, R.drawable.carta32, R.drawable.carta33, R.drawable.carta34, R.drawable.carta35,
            R.drawable.carta36, R.drawable.carta37, R.drawable.carta38, R.drawable.carta39, R.drawable.carta40};

    // ------------------------------------------------------------------ Rondas y bazas
    public static int Mano = 0;       // Jugador que tiene la mano en la mesa
    public static int vMano = 0;      // Ganador de la baza anterior
    public static int SuperMano = 0;  // Jugador que empieza la ronda
    public static int Turno = 0;
    public static int Ronda = 0;
    public static int RondaReparto = 0;
    public static boolean NuevaRonda = false;
    public static int pTriunfo = 0;
    public static int pMano = 0;
    public static boolean EleccionTriunfo = false;
    /**
     * Three slots, so pair 1 or 2 indexes it directly. VoyaCinco, VoyaTodo, CincoSeguidas and
     * Vales are sized the same way.
     */
    public static int[] Puntos = new int[3];
    public static int OpcionesJuego = 0;
    public static int Solo = 0;
    public static int cSolo = 0;
    public static int jVeteSolo = 0;
    public static int QueJuegeElSistemaSolo = 0;
    public static int TotalJugadasSoloelSistema = 0;
    public static int DecisionAnalizar = 0;
    public static boolean[] VoyaCinco = new boolean[3];
    public static boolean[] VoyaTodo = new boolean[3];
    public static boolean[] CincoSeguidas = new boolean[3];
    public static boolean Pendiente_Respuesta_Cliente_Todas = false;
    public static String combinacionMarcada = "";

    // ------------------------------------------------------------------ Vales y marcador
    public static int[] Vales = new int[3];
    public static int ValesMesa = 0;
    public static int Fianza = 0;
    public static boolean PendienteRepartirFianza = false;
    public static boolean PusoValesMano = false;
    public static int ParejaEstuche = 0;
    /**
     * Rows 1 and 2 are the pairs, with seven values each. Column 0 holds the pair's score, which
     * ends a game when it reaches 32.
     */
    public static int[][] ResultadoMarcador = new int[3][7];
    public static String lblResultado = "";

    // ------------------------------------------------------------------ IA
    public static double umbralSolo = 0;
    public static double[] theta = new double[4];
    public static String txt = "";

    /**
     * Splits cards 1..40 into suits 1..4 in blocks of ten: 10 gives 9/10+1 = 1, 11 gives 10/10+1 =
     * 2, and 40 gives 4. Card 0 means no card and returns 0, where the formula would give 1.
     * Values outside 0..40 are not checked.
     */
    public static int fPalo(int carta) {
        if (carta == 0) return 0;
        return (carta - 1) / 10 + 1;
    }

    /**
     * Thin wrappers over Math.min and Math.max.
     */
    public static int Minimo(int a, int b) {
        return Math.min(a, b);
    }

    public static int Maximo(int a, int b) {
        return Math.max(a, b);
    }
}
