/*
 * Static game engine working on the match state it inherits from Variables. Inicia_Partida resets
 * a match, Repartir_Tablero starts a hand, and Gestiona_Turno moves the turn around seats 1 to 4.
 * At the end of a trick it evaluates the cards played; otherwise it hands the turn to the local
 * user, the IA or a remote player. Client devices only animate; dealing and turn control run on
 * the server or the single device. A java.util.Timer polls mysql_graba.LeeMovimiento for moves
 * written by other players.
 */
package com.syrelix.angelgmedina.zanga;

import android.util.Log;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class MotorJuego extends Variables {

    /**
     * Seat that starts the current hand, recorded by Repartir_Tablero.
     */
    private static int Comienzo;
    static TimerTask timerTask;
    static Timer TimerLeeMovimientos;

    public MotorJuego() {

    }

    public static void Inicia_Partida(){
        CartasConocidas = 0;
        // Cards are numbered 1 to 40, so slot 0 of these arrays is never touched.
        for (int c=1; c<=40; c++) {
            CartasJugadas[c] = 0;
            CartaJugador[c] = 0;
        }
        // Each side (1 and 2) starts with 16 vales, matching the "16" written to lVales13 and
        // lVales24 below.
        Vales[1] = 16;
        Vales[2] = 16;
        ValesMesa = 0;
        NuevaRonda = false;
        SuperMano = 0;
        vMano = 0;
        Mano = 0;
        PusoValesMano = false;
        Solo = 0;
        cSolo = 0;
        EleccionTriunfo = false;
        Pendiente_Respuesta_Cliente_Todas = false;

        // Clears the no-suit memory for indices 1 to 5 and suits 1 to 4.
        for (int i = 1; i <= 5; i++) {
            for (int Palo2 = 1; Palo2 <= 4; Palo2++) {
                PaloNoTieneJugador[i][Palo2] = false;
            }
        }
        CincoSeguidas[1] = false;
        CincoSeguidas[2] = false;

        VoyaCinco[1] = false;
        VoyaCinco[2] = false;
        VoyaTodo[1] = false;
        VoyaTodo[2] = false;
        PendienteRepartirFianza = false;
        Fianza = 0;

        Pendiente_Respuesta_Cliente_Todas = true;

        // cambio BBDD
        IA.TurnoOK(0);

        tablero.lFianza.setText("");
        tablero.lVales13.setText("16");
        tablero.lVales24.setText("16");
        tablero.lPuntos13.setText("0");
        tablero.lPuntos24.setText("0");
    }

    public static void Repartir_Tablero(){
        Solo = 0;
        cSolo = 0;
        // The hand starts at SuperMano, or at seat 1 while no SuperMano has been chosen (0).
        // Mueve_Ficha_Mano still receives the raw value, including 0.
        Turno = SuperMano;
        if (SuperMano == 0){
            Turno = 1;
        }
        tablero.Mueve_Ficha_Mano(SuperMano);
        if (Turno == 5) {
            Turno = 1;
        }

        Comienzo = Turno;
        iCarta = 1;
        RondaReparto = 1;
        Ronda=1;

        Puntos[1] = 0;
        Puntos[2] = 0;

        tablero.lPuntos13.setText("0");
        tablero.lPuntos24.setText("0");

        // Only a non-client deals, sends the cards to clients when acting as server, and starts
        // the first turn; a client just plays the animation.
        if (SomosCliente == false) {
            Funciones.Reparte_Cartas();
            if (SomosServidor){
                Servidor.Reparte_Cartas_Clientes();
            }
            Funciones.AnimacionCartas();
            Gestiona_Turno();
        }

        if (SomosCliente){
            Funciones.AnimacionCartas();
        }

        // Ponemos todos los jugadores en modo espera
        for (int i1 = 1; i1 <= 4; i1++) {
            tablero.TiradaTurno(i1,"Pendiente");
        }

    }

    /**
     * Turns are driven only where the game state is owned; clients and a game being left return at
     * once.
     */
    public static void Gestiona_Turno(){
        if (SomosCliente){
            return;
        }

        if (salirPartida){
            return;
        }
        // Ronda de 1 carta para ver quién abre la mano
        if (SuperMano == 0){
            Funciones.Mano_1Ronda(27);
            return;
        }

        // First trick of a new hand. The vales go in once per hand, guarded by PusoValesMano.
        // Turno is set to Mano-1 so the next +1 lands on Mano: Mano 3 gives Turno 2, then 3; Mano
        // 1 gives 0, then 1.
        if (Ronda == 1 && NuevaRonda){
            if (PusoValesMano == false) {
                mVales.Pone_Vales(SuperMano,4);
                PusoValesMano = true;
            }
            Mano = SuperMano;
            vMano = Mano;
            Turno = Mano-1;
            NuevaRonda = false;
            GJ.GestionaJuego(Mano,0,0,0,0,0,0);
            return;
        }

        // cambio BBDD
        IA.TurnoOK(0);


        // Ponemos todos los jugadores en modo espera
        for (int i = 1; i <= 4; i++) {
                tablero.TiradaTurno(i, "Pendiente");
        }

        IA.Memoria_Palo_No_Tiene_Jugador();

        // Seats wrap 4 to 5 to 1.
        Turno=Turno+1;

        if (Turno == 5) {
            Turno = 1;
        }

        // Seat cSolo is skipped: with cSolo 2, Turno 2 becomes 3, and with cSolo 4 it becomes 5
        // and then 1. A cSolo of 0 never matches.
        if (Turno == cSolo){
            Turno=Turno+1;
            if (Turno == 5){
                Turno = 1;
            }
        }

        // Getting back to Mano means every seat has played, so the countdown stops and the trick
        // is evaluated.
        if (Turno == Mano && NuevaRonda == false){
            tablero.tvCuentaAtras.setVisibility(View.GONE);
            tiempoParaTirar.stopCuentaAtras();
            Funciones.Evalua_Jugada();
        }else{
            tablero.TiradaTurno(Turno,"Toca");
            Funciones.marcaTocaJugador(Turno);
            NuevaRonda = false;

            if (SomosServidor) {
                mysql_graba.Graba_Movimiento("EsTurnoDe_Cliente", "[EsTurnoDe_Cliente]|" + mpJugador[Turno]);
            }

            // Seat 1 gets the turn through IA.TurnoOK(1) unless QueJuegeElSistemaSolo is set.
            // Otherwise a server records TurnoOK and lets the IA play only seats whose user is
            // "SoloZanga", while a local game lets the IA play every other seat.
            if (Turno == 1 && QueJuegeElSistemaSolo == 0){
                IA.TurnoOK(1);
            }else{
                if (SomosServidor ) {
                    mysql_graba.Graba_Movimiento("TurnoOK", "[TurnoOK]|" + mpJugador[Turno] + "|" + mpJugador[Mano] + "|" + mpJugador[Turno]);
                    if (gmUsuario[Turno].equals("SoloZanga")) {
                        IA.Tira_Jugador(Turno);
                    }
                }else{
                    IA.Tira_Jugador(Turno);
                }
            }
        }
    }

    public static void starTimer(){
        // The null check means repeated calls start only one Timer: the first poll comes after 1
        // s, then one every TIMER_LEE_MOVIMIENTO ms.
        if(TimerLeeMovimientos== null){
            TimerLeeMovimientos = new Timer();
            iniciarTimer();
            TimerLeeMovimientos.schedule(timerTask,1000,TIMER_LEE_MOVIMIENTO);
        }
    }

    public static void stopTimer(){
        if(TimerLeeMovimientos!=null){
            // A cancelled Timer cannot schedule again, so it is set to null so that the next
            // starTimer builds a new one.
            TimerLeeMovimientos.cancel();
            TimerLeeMovimientos = null;
        }
    }

    public static void iniciarTimer(){
        // A new TimerTask is made for each start because a TimerTask cannot be scheduled twice;
        // run() executes on the Timer's background thread, not the UI thread.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                mysql_graba.LeeMovimiento();
                Log.v("MotorJuego","--- TIMER ---  gPartidaID: "+gPartida_ID+" --- movimiento_ID = "+gMovimiento_ID);
            }
        };
    }
}
