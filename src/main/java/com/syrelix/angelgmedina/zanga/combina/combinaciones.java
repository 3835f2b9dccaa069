/*
 * Picks the card a computer player throws by Monte Carlo simulation on a motor engine.
 * EligeCartaComb saves the fields of the shared mot.car state and randomly redeals the other
 * players' hidden cards. For each playable card it plays the hand to the end through motor, then
 * keeps a running average of the rewards over ten deals. Because the playouts change mot.car in
 * place, the saved copies must be put back before every playout and again before returning.
 * argmax, ErrorMayorRecompensa and DistDosMayores rank the averages, and copiaM/copiaB make the
 * deep copies the restores rely on.
 */
package com.syrelix.angelgmedina.zanga.combina;

import android.util.Log;

import com.syrelix.angelgmedina.zanga.Variables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Declares no fields, so each method works only on its arguments or on the motor it is given.
 */
public class combinaciones {
	
	
	/**
	 * Maps a card 1..40 to its suit by blocks of ten: 1..10 gives 1, 11..20 gives 2, 25 gives
	 * (24)/10+1 = 3, and 31..40 gives 4. Cards 21 and 31 return the current trump suit instead,
	 * and 0 (empty slot) returns 0.
	 */
	int fPalo (int carta){
        int Palo = -1;
        if (carta==0) return 0;
        else {
            Palo = (carta - 1) / 10 + 1;
            if (carta==21 || carta==31) Palo = Variables.pTriunfo; // Estas cartas cuentan siempre como triunfo
        }
        
        return Palo;	
	}
	
	//Numero del usuario, cartas de los jugadores (jugador 1-5, carta 1-8; 0 si esta vacio)
    int[][] reparteCartasDesconocidas2(int jugador, int[][] jcartas, boolean[][] PaloNoTieneJugador, int[] cartas_triunfos) {

        // Result rows 1..5 are players and columns 1..8 are card slots; index 0 and rows 5..6
        // beyond the players are left zero unless filled.
        int[][] Carta_Reparte = new int[7][9];

        int valorCarta,valoresCartas;
        int[] cartasDisponibles = new int[6];
        List<Integer> CartasConPrioridad = new ArrayList<>();
        List<Integer> Cartas = new ArrayList<>();

        for(int i=1;i<6;i++){ //Jugadores
            for(int j=1;j<9;j++){ //Cartas
                if(jcartas[i][j] != 0 && i != jugador){ //Recoge las cartas de los demas jugadores para volver a repartirlas
                    cartasDisponibles[i]++;
                    valorCarta = jcartas[i][j];
                    valoresCartas = cartas_triunfos[valorCarta];
                    // A card goes to the priority list when its value in cartas_triunfos is below
                    // 25 and not exactly 10; values of 10 or from 25 up are dealt first by
                    // probability.
                    if(valoresCartas != 10 && valoresCartas < 25)
                        CartasConPrioridad.add(valorCarta);
                    else Cartas.add(valorCarta);

                }
            }

        }
        Collections.shuffle(CartasConPrioridad);

        // Only row 1 of this table is read below.
        double prob_usuario_anterior_lleva_ganar[][] = {
                {1.0, 1.0, 1.0},
                {0.7, 0.85, 1.0},
                {0.5, 0.75, 1.0},
                {0.3, 0.7, 1.0}
        };



        // Simulación
        int jk_anterior=0;
        int jk_anterior_anterior=0;
        int jk_siguiente=0;
        // With a solo game, the player in cSolo gets a capacity of zero and receives no cards.
        if (Variables.Solo>0) cartasDisponibles[Variables.cSolo]=0;
        // Seat roles only for jugador 1..4; any other value leaves all three at 0.
        if(jugador == 1){
            jk_anterior = 2;
            jk_siguiente = 3;
            jk_anterior_anterior=4;
        }
        if(jugador == 2){
            jk_anterior = 1;
            jk_anterior_anterior=3;
            jk_siguiente = 4;
        }
        if(jugador == 3){
            jk_anterior = 2;
            jk_anterior_anterior=4;
            jk_siguiente = 1;
        }
        if(jugador == 4){
            jk_anterior = 1;
            jk_anterior_anterior=3;
            jk_siguiente = 2;
        }


        int[] indiceCartas = new int[6];
        for (int i=1;i<6;i++) indiceCartas[i]=1;

        double[] prob_carta_usuario=new double[6];
        double rand;
        int carta_repartida;
        int nCartasSinPrioridad = Cartas.size();
        // Each pass tries only the card at the head of Cartas, so a card nobody takes stays at the
        // head and is retried on the next pass. Each pass removes at most one card, so get(0)
        // always has a card to return.
        for (int i = 0; i < nCartasSinPrioridad; i++) {
            for(int k = 1;k<6;k++){
                // Probabilidad de que cada jugador reciba la carta
                if( k==jugador || PaloNoTieneJugador[k][fPalo(Cartas.get(0))]) prob_carta_usuario[k]=0;
                else{
                    // Example for jugador 1 (previous 2 and 4, next 3): player 1 gets 0, players 2
                    // and 4 get 0.7, player 3 gets 0.85 and player 5 gets 1.0. With jugador 3, the
                    // next player gets 0.85-0.7 = 0.15. Any player known to lack the card's suit
                    // gets 0.
                    if(k==jk_anterior || k ==jk_anterior_anterior ) {
                        if(jugador==3){
                            prob_carta_usuario[k]=prob_usuario_anterior_lleva_ganar[1][1];
                        }else prob_carta_usuario[k]=prob_usuario_anterior_lleva_ganar[1][0];
                    }
                    else {
                        if(k==jk_siguiente) {
                            if(jugador==3){
                                prob_carta_usuario[k]=prob_usuario_anterior_lleva_ganar[1][1]-prob_usuario_anterior_lleva_ganar[1][0];
                            }
                            else prob_carta_usuario[k]=prob_usuario_anterior_lleva_ganar[1][1];
                        }
                        else prob_carta_usuario[k]=prob_usuario_anterior_lleva_ganar[1][2];
                    }

                }
            }

            // One draw is checked against players in order 1..5, and the first one whose value
            // exceeds it and who still has room takes the card. With the values above and rand
            // 0.8, player 2 fails (0.8 >= 0.7) and player 3 takes the card.
            rand = Math.random();
            carta_repartida = 0;
            for(int k = 1;k<6;k++){
                if(carta_repartida == 0){
                    if(rand < prob_carta_usuario[k] && prob_carta_usuario[k] > 0){
                        if(Cartas.size() > 0 && cartasDisponibles[k] > 0) {
                            Carta_Reparte[k][indiceCartas[k]] = Cartas.get(0);
                            Cartas.remove(0);
                            indiceCartas[k]++;
                            cartasDisponibles[k]--;
                            carta_repartida = 1;
                        }
                    }
                }
            }
        }

        // Reparte las cartas con prioridad respetando los palos que no tiene cada jugador
        for (int i = 1; i < 5; i++) {
            // Each of players 1..4 walks the shuffled priority list and takes cards whose suit it
            // may still hold. profundidad advances only on a skip, because remove() shifts the
            // next card into the same index.
            int profundidad = 0;
            while (cartasDisponibles[i] > 0 && profundidad < CartasConPrioridad.size()) {
                if (i != jugador && !PaloNoTieneJugador[i][fPalo(CartasConPrioridad.get(profundidad))]) {
                    Carta_Reparte[i][indiceCartas[i]] = CartasConPrioridad.get(profundidad);
                    CartasConPrioridad.remove(profundidad);
                    indiceCartas[i]++;
                    cartasDisponibles[i]--;
                }else profundidad++;

            }


        }
        // The user's own row is the same array object as in jcartas, not a copy.
        Carta_Reparte[jugador] = jcartas[jugador];


        return Carta_Reparte;
    }


    int[][] reparteCartasDesconocidas(int jugador, int[][] jcartas, boolean[][] PaloNoTieneJugador) {

        // Gathers all cards held by the other players, shuffles them, then deals them back in
        // player order. Each player gets as many cards as it had before, so hand sizes are kept
        // but contents are random.
        int[][] Carta_Reparte = new int[7][9];

        int[] cartasDisponibles = new int[6];
        List<Integer> Cartas = new ArrayList<>();

        for (int i = 1; i < 6; i++) { //Jugadores
            for (int j = 1; j < 9; j++) { //Cartas
                if (jcartas[i][j] != 0 && i != jugador) { //Recoge las cartas de los demas jugadores para volver a repartirlas
                    cartasDisponibles[i]++;
                    Cartas.add(jcartas[i][j]);
                }
            }

        }

        Collections.shuffle(Cartas);

        int pos = 0;


        for (int i = 1; i < 6; i++) {
            int k = 1;
            // cartasDisponibles[jugador] is never incremented, so this loop never runs for the
            // user's own row.
            while (cartasDisponibles[i] != 0) {

                if (i != jugador) {
                    Carta_Reparte[i][k] = Cartas.get(pos);
                    k++;
                    pos++;
                    cartasDisponibles[i]--;
                }


            }

        }
        Carta_Reparte[jugador] = jcartas[jugador];


        return Carta_Reparte;
    }

    public int EligeCartaComb(motor mot, int jugador) {
        // Inicialización del algoritmo de Monte Carlo para elegir la carta de la máquina
        int indice;
        // Error only becomes smaller than 1.0 once three iterations have been averaged.
        double Error = 1.0;
        int itera = 0;
        double[][] Valor_itera = new double[11][9];
        double[] Vector_Recompensas = new double[9];

    /*Se copia el estado de juego de cartas.java para poder restaurarlo en cada simulacion */

        int[][] copiaJcartas = copiaM(mot.car.jcartas);
        // These saved values are the baseline that every playout and the final cleanup copy back
        // from.
        int[] copiaMcartas = mot.car.mcartas.clone();
        int recompensa = 0;
        int[] copiaPuntos = mot.car.Puntos.clone();
        int copiaCartasConocidas = mot.car.CartasConocidas;

        int[] copiaCartasJugadas = mot.car.CartasJugadas.clone();

        int[] copiaCartaJugador = mot.car.CartaJugador.clone();
        int copiaSuperMano = mot.car.SuperMano;

        int vMano1 = mot.car.vMano;
        int copiaMano = mot.car.Mano;
        boolean[][] copiaPaloNoTiene = copiaB(mot.car.PaloNoTieneJugador);
        int copiaTurno = mot.car.Turno;
        int copiaRonda = mot.car.Ronda;
        boolean copiaNuevaRonda = mot.car.NuevaRonda;

    /******************************************************/

        mot.car.Cartas_Posibles_para_Jugar(jugador);  //ACTUALIZA las cartas posibles para tirar en esta ronda

        // Taken after Cartas_Posibles_para_Jugar refreshes cPosible; slots 1..8 hold 1 for each
        // card that may be thrown.
        int[] copiaCPosible = mot.car.cPosible.clone();

        //Si solo puede jugar una carta, envía esa
        indice = siSoloUnaPuesEsa(copiaCPosible);
        // With exactly one legal card, no simulation is run; 0 means the playouts go ahead.
        if (indice > 0) {
            return indice;
        }

        // The second clause alone keeps the loop going while itera < 10, so a call that reaches
        // here makes ten random deals.
        while (Error > 0.05 && itera < 10 || itera < 10) {

            double[] ValoresCartasPosibles_itera = new double[9];  /// Recompensas de esta
            mot.car.jcartas = copiaJcartas.clone();      /// iteracion por cada carta
            mot.car.mcartas = copiaMcartas.clone();

            // One deal per iteration is shared by every candidate card, so all candidates in an
            // iteration face the same hidden hands.
            int[][] trabajoJcartas = reparteCartasDesconocidas(jugador, copiaJcartas, copiaPaloNoTiene);
            for (int i_Carta1_usuario = 1; i_Carta1_usuario < 9; i_Carta1_usuario++) {
                if (copiaCPosible[i_Carta1_usuario] == 1) { //Prueba cada carta que puede tirar
                    mot.done = false;
                    mot.recompensa = 0;   /****RECUPERO DATOS GUARDADOS*****/
                    // Restores the whole saved state before each candidate, because the previous
                    // playout left mot.car at the end of a hand.
                    mot.car.jcartas = copiaM(copiaJcartas);
                    mot.car.mcartas = copiaMcartas.clone();
                    mot.car.Puntos = copiaPuntos.clone();
                    mot.car.CartasConocidas = copiaCartasConocidas;
                    mot.car.CartasJugadas = copiaCartasJugadas.clone();
                    mot.car.CartaJugador = copiaCartaJugador.clone();
                    mot.car.SuperMano = copiaSuperMano;
                    mot.car.vMano = vMano1;
                    mot.car.Mano = copiaMano;
                    mot.car.PaloNoTieneJugador = copiaB(copiaPaloNoTiene);
                    mot.car.Turno = copiaTurno;
                    mot.car.Ronda = copiaRonda;
                    mot.car.NuevaRonda = copiaNuevaRonda;/**********************************/

                    // Actualiza las cartas de los jugadores con las de la simulación
                    mot.car.jcartas = copiaM(trabajoJcartas);

                    mot.done = false; //AQUI COMIENZA LA JUGADA
                    int Tira_Usuario = i_Carta1_usuario;  //Tira la carta que se esta probando
                    // Plays the candidate, then the engine's own heuristic chooses this player's
                    // later cards until motor sets done. recompensa was reset to 0 and is only
                    // set, to Integer.compare(team points, 4), when the hand ends, so each playout
                    // adds -1, 0 or 1 to its candidate.
                    recompensa = mot.Tira_Usuario1(jugador, Tira_Usuario, jugador);
                    ValoresCartasPosibles_itera[Tira_Usuario] = ValoresCartasPosibles_itera[Tira_Usuario] + recompensa;
                    while (!mot.done) {
                        int Simulada_j_Usuario = mot.car.Elige_Carta_Para_Tirar(jugador);
                        recompensa = mot.Tira_Usuario1(jugador, Simulada_j_Usuario, jugador);
                        ValoresCartasPosibles_itera[Tira_Usuario] = ValoresCartasPosibles_itera[Tira_Usuario] + recompensa;
                    }
                }
            }

            // Media incremental de las recompensas de cada carta
            for (int i = 0; i < 9; i++) Vector_Recompensas[i] = 1 / ((double) itera + 1.0) * (ValoresCartasPosibles_itera[i] - Vector_Recompensas[i]) + Vector_Recompensas[i];


            // The line above is the incremental mean V + (x - V)/(n+1): a first result of 1 gives
            // 1, and a second result of -1 gives 1 + (-1-1)/2 = 0. A copy of the averages is kept
            // per iteration for the convergence check.
            Valor_itera[itera] = Vector_Recompensas.clone();

            itera++;
            // Clones are passed because ErrorMayorRecompensa overwrites entries of its first array
            // with -5.
            if (itera > 2)
                Error = ErrorMayorRecompensa(Valor_itera[itera - 1].clone(), Valor_itera[itera - 2].clone(), copiaCPosible.clone());
        }


        // Slots that are not playable get -2, below any average of -1..1 rewards, so argmax skips
        // them.
        for (int i = 0; i < 9; i++)
            if (copiaCPosible[i] == 0) Vector_Recompensas[i] = -2.0;
        // Leaves the caller's game state as it was before the simulations.
        mot.car.jcartas = copiaM(copiaJcartas);
        mot.car.mcartas = copiaMcartas.clone();
        mot.car.Puntos = copiaPuntos.clone();
        mot.car.CartasConocidas = copiaCartasConocidas;
        mot.car.CartasJugadas = copiaCartasJugadas.clone();
        mot.car.CartaJugador = copiaCartaJugador.clone();
        mot.car.SuperMano = copiaSuperMano;
        mot.car.vMano = vMano1;
        mot.car.Mano = copiaMano;
        mot.car.PaloNoTieneJugador = copiaB(copiaPaloNoTiene);
        mot.car.Turno = copiaTurno;
        mot.car.Ronda = copiaRonda;
        mot.car.NuevaRonda = copiaNuevaRonda;

        mot.done = false;
        mot.recompensa = 0;
        // Each average is rounded to three decimals for the log, such as 0.3333 becoming 0.333.
        String recompensas = "";
        for (int i = 0; i < 9; i++) {
            recompensas = recompensas + Math.rint(1000.0 * Vector_Recompensas[i]) / 1000 + " ";
        }

        int accion = 0;  //La carta con la mayor puntuacion, la que debera tirar
        accion = argmax(Vector_Recompensas);
        Log.e("combinaciones","Jugador " + jugador + " --- " + recompensas + " --- Carta elegida: " + accion + " --- Iteraciones: "+itera);
        return accion;
    }

    /**
     * Ignores slot 0 and keeps the first index on ties, so {_, 0.2, 0.5, 0.5} gives 2.
     */
    int argmax(double Recompensas[]) {
        int carta = 1;
        for (int i = 1; i < Recompensas.length; i++) {
            if (Recompensas[i] > Recompensas[carta]) carta = i;
        }
        return carta;
    }

    /**
     * Returns how much the leading card's average moved between the last two iterations. When the
     * top two averages are within 0.05 of each other, it returns 0.0001 instead.
     */
    double ErrorMayorRecompensa(double[] Recom, double[] Recom1, int[] CPosibles) {
        double[] DRecom = new double[9];
        for (int i = 0; i < Recom.length; i++) {
            DRecom[i] = Math.abs(Recom[i] - Recom1[i]);
            if (CPosibles[i] == 0) Recom[i] = -5; //Las cartas que no se pueden tirar nunca salen como mayor valor
        }
        int indice = argmax(Recom);
        double distanciadosMayores = DistDosMayores(Recom, CPosibles);
        double error = DRecom[indice];
        if (distanciadosMayores < 0.05) error = 0.0001;

        return error;

    }

    /**
     * Scans slots 1..8 for a playable card other than mayor, starting from slot 0 as the baseline;
     * with >=, a tie moves mayor_2 to the later slot. If none is found mayor_2 stays 0 and 2 is
     * returned, which is larger than the 0.05 threshold.
     */
    double DistDosMayores(double[] Recomp, int[] CPosibles) {
        int mayor = argmax(Recomp);
        int mayor_2 = 0;
        for (int i = 1; i < Recomp.length; i++) {
            if (Recomp[i] >= Recomp[mayor_2]) {
                if (CPosibles[i] == 1) {
                    if (mayor != i) mayor_2 = i;
                }
            }
        }
        if (mayor_2 > 0) return Math.abs(Recomp[mayor] - Recomp[mayor_2]);
        return 2; //Todas las cartas menos una eran -5.

    }

    /**
     * Copies each row separately so restoring state never shares rows with the simulation; each
     * row must be non-null.
     */
    int[][] copiaM(int[][] copia) {
        int[][] nueva = new int[copia.length][];
        for (int i = 0; i < copia.length; i++)
            nueva[i] = Arrays.copyOf(copia[i], copia[i].length);

        return nueva;

    }

    boolean[][] copiaB(boolean[][] copia) {
        boolean[][] nueva = new boolean[copia.length][];
        for (int i = 0; i < copia.length; i++)
            nueva[i] = Arrays.copyOf(copia[i], copia[i].length);

        return nueva;

    }

    /**
     * Returns the index of the single slot with value 1 when exactly one entry is set (entries are
     * expected to be 0 or 1), otherwise 0.
     */
    int siSoloUnaPuesEsa(int[] cPosible) {
        int countD = 0;
        int carta = 0;
        for (int i = 0; i < cPosible.length; i++) {
            countD = countD + cPosible[i];
            if (cPosible[i] == 1) carta = i;
        }
        if (countD == 1) {
            return carta;
        } else return 0;
    }
}
