/*
 * Runs the host side of a multiplayer game and routes incoming messages. Moves are recorded
 * through mysql_graba.Graba_Movimiento as pipe-separated strings whose first field is a bracketed
 * tag. Protocolo receives such strings already split and dispatches on c[0] to Cliente, GJ,
 * Funciones, mVales, IA, tablero or Marcador. The shared flags SomosServidor, SomosCliente and
 * PartidaMJ decide which branches act. j2 maps a seat number sent in c[1] to a local seat.
 */
package com.syrelix.angelgmedina.zanga;

import android.util.Log;

public class Servidor extends Variables {
    final static String TAG = "Servidor";

    public static void Inicia_Partida_mj() {        //      Coloca los jugadores en la mesa según la lista de mpJugador

        SomosServidor = true;
        PartidaMJ = true;
        SomosCliente = false;

        // The host uses the identity seat mapping, so seat numbers in its own messages need no
        // translation.
        j2[1] = 1; // el servidor es el 1
        j2[2] = 2;
        j2[3] = 3;
        j2[4] = 4;

        //      graba los participantes [PonMesa]|mpJugador[1]|mpJugador[2]|mpJugador[3]|mpJugador[4]  y a la vez los escribe en la mesa (ver más abajo)
        String c = "[PonMesa]|" + mpJugador[1] + "|" + mpJugador[2] + "|" + mpJugador[3] + "|" + mpJugador[4];
        // Resets the move counter to 1 and clears the pile, then records PonMesa. Only after that
        // are names shown and the game started and dealt.
        gMovimiento_ID = 1;
        mysql_graba.pilaClear();
        mysql_graba.LeeMovimiento();
        mysql_graba.Graba_Movimiento("PonMesa", c);

        // coloca asignación de jugadores en la mesa
        int i;
        for (i = 1; i <= 4; i++) {
            tablero.txtNombre[i].setText(mpJugador[i]);
        }

        MotorJuego.Inicia_Partida();
        MotorJuego.Repartir_Tablero();
    }

    /**
     * Packs the hands of rows 1 to 5, eight cards each, into one "[Reparto]" message of 40 values.
     * The string is built even in single-player games, where nothing is recorded.
     */
    public static void Reparte_Cartas_Clientes() {        //      Graba las cartas que corresponden a cada jugador
        int i, k;
        String c = "[Reparto]";
        for (i = 1; i <= 5; i++) {
            for (k = 1; k <= 8; k++) {
                c = c + "|" + jcartas[i][k];
            }
        }
        if (PartidaMJ == false) return;                                                                                          //              no se graba en partidas en solitario
        mysql_graba.Graba_Movimiento("Reparto", c);
    }

    public static void TiradadeCarta(int fila, int columna) {                //      Graba la tirada de carta del propio usuario

        if (SomosCliente) {
            // A client only records its card, with a trailing separator. The host records the same
            // tag without it and, in a multiplayer game, advances the turn itself.
            String c = "[TiradadeCarta_Cliente]|" + mpJugador[1] + "|" + fila + "|" + columna + "|";
            mysql_graba.Graba_Movimiento("TiradadeCarta_Cliente", c);
        } else {
            mysql_graba.Graba_Movimiento("TiradadeCarta_Cliente", "[TiradadeCarta_Cliente]|" + mpJugador[1] + "|" + fila + "|" + columna);

            //      como soy servidor gestiono el turno del siguiente
            if (SomosServidor)
            {
                if (PartidaMJ) MotorJuego.Gestiona_Turno();
            }

        }

    }

    /**
     * Each tag is compared in turn; the first match handles the message and returns, and an
     * unknown tag is only logged. Branches guarded by enMesa translate c[1] through j2. Numeric
     * fields go through Integer.parseInt, which throws NumberFormatException on text that is not a
     * number.
     */
    public static void Protocolo(String[] c) {
        Log.v(TAG, "Etiqueta: " + c[0]);
        if (c[0].equals("[PonMesa]")) {
            Cliente.Coloca_Jugadores(c);
            return;
        }
        if (c[0].equals("[Reparto]")) {
            Cliente.Reparte_Cartas_Clientes_c(c);
            return;
        }

        if (c[0].equals("[Mueve_Ficha_Mano]")) {
            if (!enMesa(c)) return;
            tablero.Mueve_Ficha_Mano(j2[Integer.parseInt(c[1])]);
            return;
        }
        if (c[0].equals("[Pone_Vales]")) {
            if (!enMesa(c)) return;
            mVales.Pone_Vales(j2[Integer.parseInt(c[1])], Integer.parseInt(c[2]));
            return;
        }
        if (c[0].equals("[EleccionJugada]")) {
            Cliente.EleccionJugadaCliente(c);
            return;
        }
        if (c[0].equals("[EleccionJugadaRespuesta]")) {
            // Only the host handles a reply carrying a player's choice, passing seven numeric
            // fields to GJ.GestionaJuego.
            if (!SomosServidor) return;                // solo lo atiende el servidor
            GJ.GestionaJuego(Integer.parseInt(c[1]), Integer.parseInt(c[2]), Integer.parseInt(c[3]), Integer.parseInt(c[4]), Integer.parseInt(c[5]), Integer.parseInt(c[6]), Integer.parseInt(c[7]));
            return;
        }
        if (c[0].equals("[PonBocadillo]")) {
            if (!enMesa(c)) return;
            Funciones.PonBocadillo(j2[Integer.parseInt(c[1])], c[2]);
            return;
        }
        if (c[0].equals("[PonBocadillo_Cliente]")) {
            Funciones.PonBocadillo(Funciones.JugadorporNombre(c[1]), c[2]);
            return;
        }
        if (c[0].equals("[QuitaBocadillo]")) {                //      no quiero oirme a mi mismo
            // The host ignores its own bubble-removal message; only clients apply it.
            if (SomosServidor) return;
            if (!enMesa(c)) return;
            Funciones.QuitaBocadillo(j2[Integer.parseInt(c[1])], Integer.parseInt(c[2]));
            return;
        }
        if (c[0].equals("[Juega_Solo]")) {
            if (!enMesa(c)) return;
            mVales.Juega_Solo(j2[Integer.parseInt(c[1])]);
            return;
        }
        if (c[0].equals("[Pone_Vales_Fianza]")) {
            if (!enMesa(c)) return;
            mVales.Pone_Vales_Fianza(j2[Integer.parseInt(c[1])], Integer.parseInt(c[2]));
            return;
        }
        if (c[0].equals("[Cambia_Cartas_Zanga]")) {
            if (!enMesa(c)) return;
            GJ.Cambia_Cartas_Zanga(j2[Integer.parseInt(c[1])], Integer.parseInt(c[2]));
            return;
        }
        if (c[0].equals("[Elige_Triunfo_Cliente]")) {
            Cliente.Elige_Triunfo_Cliente(c[1], Integer.parseInt(c[2]), c[3]);
            return;
        }
        if (c[0].equals("[Elige_Triunfo_ClienteRespuesta]")) {
            if (!SomosServidor) return;                // solo lo atiende el servidor
            Funciones.PonBocadillo(Funciones.JugadorporNombre(c[3]), c[4]);
            GJ.Elige_Triunfo_ClienteRespuesta(Integer.parseInt(c[1]), Integer.parseInt(c[2]));
            return;
        }
        if (c[0].equals("[Poner_Imagen_Triunfo]")) {
            tablero.Poner_Imagen_Triunfo(Integer.parseInt(c[1]));
            return;
        }
        if (c[0].equals("[TurnoOK]")) {
            Cliente.TurnoOK_Cliente(c[1], c[2], c[3]);
            return;
        }
        if (c[0].equals("[TiradadeCarta_Cliente]")) {
            Cliente.TiradadeCarta_Cliente(c[1], Integer.parseInt(c[2]), Integer.parseInt(c[3]));
            return;
        }
        if (c[0].equals("[Resalta_Carta_Ganadora]")) {
            if (SomosServidor) return;
            // Clients skip the highlight when c[1] is "2". Otherwise Mano is set from the player
            // name in c[2] before highlighting.
            if (c[1].equals("2")) return;
            Mano = Funciones.JugadorporNombre(c[2]);
            Funciones.Resalta_Carta_Ganadora(Integer.parseInt(c[1]));
            return;
        }
        if (c[0].equals("[Limpia_Mesa]")) {
            Funciones.Limpia_Mesa();
            return;
        }
        if (c[0].equals("[Reparte_Puntos]")) {
            if (!enMesa(c)) return;
            Funciones.Reparte_Puntos(j2[Integer.parseInt(c[1])]);
            return;
        }
        if (c[0].equals("[EsTurnoDe_Cliente]")) {
            Cliente.EsTurnoDe_Cliente(c[1]);
            return;
        }
        if (c[0].equals("[RepresentaResultadoMarcador]")) {
            Cliente.RepresentaResultadoMarcador_Cliente(c);
            return;
        }
        if (c[0].equals("[Acepta_el_Marcador]")) {
            int jugadorMarcador = Funciones.JugadorporNombre(c[1]);
            // The result of JugadorporNombre is bounds-checked against OKMarcador before use. An
            // unknown name that maps to a negative or too-large seat is dropped instead of
            // indexing out of range.
            if (jugadorMarcador < 0 || jugadorMarcador >= OKMarcador.length) return;
            OKMarcador[jugadorMarcador] = true;
            Log.e(TAG, "OKMarcador[" + Funciones.JugadorporNombre(c[1]) + "] = " + OKMarcador[Funciones.JugadorporNombre(c[1])]);
            Marcador.Comprueba_OK_Marcador();
            return;
        }
        if (c[0].equals("[Decide_Pido_Cinco]")) {
            if (!enMesa(c)) return;
            IA.Decide_Pido_Cinco(j2[Integer.parseInt(c[1])]);
            return;
        }
        if (c[0].equals("[Decide_Pido_Cinco_Respuesta]")) {
            if (!SomosServidor) return;                // un cliente no tiene que oirme
            Cliente.Decide_Pido_Cinco_Respuesta(c[1]);
            return;
        }
        if (c[0].equals("[Decide_Pido_Todas]")) {
            if (!enMesa(c)) return;
            IA.Decide_Pido_Todas(j2[Integer.parseInt(c[1])]);
            return;
        }
        if (c[0].equals("[Decide_Pido_Todas_Respuesta]")) {
            // The countdown is stopped on every device before the host-only check that follows.
            tiempoParaTirar.stopCuentaAtras();
            if (SomosServidor == false) return;
            Cliente.Decide_Pido_Todas_Respuesta(c[1], Boolean.parseBoolean(c[2]));
            return;
        }
        if (c[0].equals("[Salir_Partida]")){
            Cliente.Salir_Partida(c);
        }

    }

    // comprueba que el jugador indicado en c[1] es una posición de la mesa
    private static boolean enMesa(String[] c) {
        // Requires at least two fields and a c[1] that indexes j2, from 0 to j2.length - 1. A
        // non-numeric c[1] makes Integer.parseInt throw rather than return false.
        if (c.length < 2) return false;
        int n = Integer.parseInt(c[1]);
        return n >= 0 && n < j2.length;
    }


}
