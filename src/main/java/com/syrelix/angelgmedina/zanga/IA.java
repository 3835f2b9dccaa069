package com.syrelix.angelgmedina.zanga;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.syrelix.angelgmedina.zanga.combina.combinaciones;
import com.syrelix.angelgmedina.zanga.combina.motor;

/**
 * AI decisions for seats 1 to 4. All methods are static and work on the shared state inherited
 * from Variables. Card ids run 1..40 in blocks of ten per suit (1-10 OROS, 11-20 COPAS, 21-30
 * ESPADAS, 31-40 BASTOS). jcartas[player][1..8] holds a hand, where 0 is an empty slot. Index 0 of
 * the player and suit arrays is unused.
 */
public class IA extends Variables {

    /**
     * Last answer given in the PIDO TODAS dialog. It is sent as text in the client move.
     */
    private static boolean respuesta;

    static final String TAG = "IA";


    public static void Tira_Jugador (final int i){
        //Esta función calcula y mueve la carta que tira el jugador correspondiente
        int icartaTirada;
        icartaTirada = Elige_Carta_Para_Tirar(i);
        iCarta = icartaTirada;
        indexCarta[i] = iCarta;
        mcartas[i] = jcartas[i][iCarta];
        // The slot is emptied right away, so anything running before the delayed move already sees
        // the card gone from the hand.
        jcartas[i][icartaTirada] = 0;


        // Espera TIMER_TIRAR_CARTA milisegundos para ejecutar la función "MoverCartaTirada" para i que es el jugador que ha tirado

        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one (the UI thread here).
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tablero.MoverCartaTirada(i, icartaTirada);
                if (SomosServidor) {  //Si somos Servidor enviamos a los Clientes la posicion de la carta del mpJugador[i]
                    // mcartas[i] is read when the timer fires, not when the card was chosen.
                    // Message format: tag|mpJugador[i]|card id|slot index.
                    String arg = "[TiradadeCarta_Cliente]|" + mpJugador[i] + "|" + mcartas[i] + "|" + icartaTirada;
                    mysql_graba.Graba_Movimiento("TiradadeCarta_Cliente", arg);
                }

                if (SomosServidor){
                    MotorJuego.Gestiona_Turno();
                }else {
                    MotorJuego.Gestiona_Turno();
                }

            }
        }, TIMER_TIRAR_CARTA);



    }

    /**
     * Builds a motor snapshot of the current state and lets combinaciones pick the slot for i.
     */
    public static int Elige_Carta_Para_Tirar_Comb(final int i){

        motor mtr = new motor(jcartas,mcartas,Puntos,CartasConocidas,CartasJugadas,CartaJugador,
                SuperMano,Mano,vMano,PaloNoTieneJugador,Turno,Ronda,NuevaRonda,
                pTriunfo,ValorCartas,0);
        combinaciones comb = new combinaciones();
        int z=comb.EligeCartaComb(mtr,i);


        return z;
    }

    // El cerebro de la IA es esta función
    public static int Elige_Carta_Para_Tirar (final int i){
        // i es el jugador que tira
        int z;

        // Leader branch: choose the lead. Otherwise respond to the cards on the table.
        if (Mano == i) {  // El jugador que tira es el mano


            int cSemiFallo = 0;
            Boolean SemiMata = false;

            pMano = 0;
            // The leader may play any slot, so every slot is marked playable before choosing.
            for (int k = 1; k <= 8; k++)
                cPosible[k] = 1;

            z = CartaGanadora(i); // Busca cartas que ganen seguro

            cSemiFallo=Semifallo(i);
            SemiMata = SemiFalloFalloContrario(i, jcartas[i][cSemiFallo]);

            if (Solo == i) { // el jugador que va Solo tira su carta de mayor valor
                return Funciones.Maximo_Valor_Cartas(i);

            } else { // el jugador que tira es Mano y no es Solo


                if (z == 0) {

                    // Early in the hand (at most 4 tricks taken), lead a singleton non-trump,
                    // unless an opponent is already known to lack that suit.
                    if (cSemiFallo != 0 && Solo != i && Puntos[1] + Puntos[2] <=4 && !SemiMata)
                        return cSemiFallo;
                    else {
                        // vMano is the seat that chose trump. It never leads the best non-trump
                        // and goes straight to the highest win probability.
                        if (i!=vMano) {
                            if ((Puntos[1] + Puntos[2])<7) {

                                z = MejorCartaNoTriunfo(i);
                                if (z == 0)
                                    return Maximo_Valor_Cartas_Prob(i);
                                else
                                    return z;
                            }else
                                return Maximo_Valor_Cartas_Prob(i);
                        }else
                            return Maximo_Valor_Cartas_Prob(i);

                    }
                } else
                    return z;


            }



        } else { // El jugador actual no es el mano
            // Mejor_que_Contrario recomputes cPosible itself as well.
            Cartas_Posibles_para_Jugar(i); // actualiza el array cPosible[] segun la carta del mano
            return Mejor_que_Contrario(i);
        }


    }


    public static int Maximo_Valor_Cartas_Prob(int i) {

        int z = 1;
        double[] p = new double[9];
        for (int k = 1; k <= 8; k++)
            p[k] =  ProbabilidadGanarCarta(i, jcartas[i][k], PaloNoTieneJugador, pTriunfo, CartasJugadas, 8 - Puntos[1] - Puntos[2], 1,
                                            CartasConocidas) * cPosible[k];

        // Ties keep the lowest slot. If every probability is 0, the first slot holding a card is returned.
        z = 1;
        for (int k = 1; k <= 8; k++)
            if (p[k] > p[z] || jcartas[i][z] == 0)
                z = k;

        return z;
    }


    public static void Elige_Triunfo(int i, int pj) {

        //i = jugador mano, pj = jugador que tira primero

        vMano = i;

        // Seat 1 chooses trump itself unless the system plays for it.
        if ((i != 1) || (QueJuegeElSistemaSolo != 0)) // la IA elige el triunfo
            Elige_Triunfo_Jugador(i);


        tablero.img_triunfo[i].setVisibility(View.VISIBLE);  //Marca la cartita que indica el triunfo en el jugador mano
        ParejaEstuche = mVales.Estuche_Inicial();  // Comprueba al inicio el ESTUCHE



        // Seat 1 gets its playable cards lit. Any other seat throws at once.
        if (pj == 1)
            TurnoOK(1);
        else {
            //primera Tirada del jugador
            Tira_Jugador(pj);
        }


    }

    /////////////////////////////////////////////


    public static void TurnoOK(int pj) {
        // jugador 1: deja iluminadas las cartas jugables segun carta_jugable[k] = cPosible[k] * pj
        if (pj == 1)
            Cartas_Posibles_para_Jugar(1);
        for (int k = 1; k <= 8; k++) {
            // pj acts as a factor. With pj 1 this copies cPosible, and with pj 0 it disables every
            // card.
            carta_jugable[k] = cPosible[k] * pj;
            if (pj == 1) {
                if ((carta_jugable[k] == 1) && (jcartas[1][k] > 0)) {
                    tablero.jugador1[k].clearColorFilter();
                } else {
                    // Empty slots are left untouched. Held but unplayable cards are dimmed with a
                    // translucent black filter.
                    if (jcartas[1][k] > 0)
                        tablero.jugador1[k].setColorFilter(Color.argb(150, 0, 0, 0));
                }
            }


        }

    } //////// TURNOOK ////




    public static void Elige_Triunfo_Jugador(int i) {   //  Selecciona el triunfo del jugador i


        pTriunfo = EligeTriunfoJugador2(i);

        String paloTriunfo = "";
        // Any pTriunfo outside 1..4, such as 0 from EligeTriunfoJugador2, leaves the label empty.
        if (pTriunfo == 1) paloTriunfo = "OROS";
        if (pTriunfo == 2) paloTriunfo = "COPAS";
        if (pTriunfo == 3) paloTriunfo = "ESPADAS";
        if (pTriunfo == 4) paloTriunfo = "BASTOS";
        tablero.tTriunfo.setText("Triunfo: " + paloTriunfo);
        Funciones.PonBocadillo(i, paloTriunfo);

        // The flag is set only for this recompute and is false for all later calls.
        EleccionTriunfo = true;
        Funciones.Asigna_Valor_Cartas();
        EleccionTriunfo = false;


    }

    public static int EligeTriunfoJugador2 (int i){
        // se usa Regresion
        int[] numTriunfos = new int[6];
        double[] probCartas = new double[6];
        double[] heuristica = new double[6];
        double maximaheuristicaCalculada;

        int triunfoElegido = 0;

        // se prueba cada palo como triunfo
        for (int k = 1; k <= 4; k++) {
            // Side effect: this loop leaves pTriunfo at 4, EleccionTriunfo true and ValorCartas
            // computed for suit 4. Every caller must set pTriunfo again and recompute values
            // afterwards.
            pTriunfo = k;
            EleccionTriunfo = true;
            Funciones.Asigna_Valor_Cartas();

            numTriunfos[k] = Regresion.frNumeroTriunfos(i);
            probCartas[k] = Regresion.frSumaProbabilidadCartas(i);
            // Trump count dominates and the probability sum only breaks near ties. Example: 3
            // trumps with a sum of 12.5 gives 3 + 1.25 = 4.25.
            heuristica[k] = numTriunfos[k]+(probCartas[k]/10);

        }

        maximaheuristicaCalculada = 0.0;
        for (int k=1; k<=4; k++) //toma el valor de heuristica mayor
            if (heuristica[k]>maximaheuristicaCalculada){
                triunfoElegido = k;
                maximaheuristicaCalculada = heuristica[k];
            }

        // Ties go to the lowest suit because the comparison is strict. If no suit scores above
        // 0.0, this returns 0 and no suit is chosen.
        return triunfoElegido;

    }



    public static int Decide_Juega_Pasa(int i, int ValeEnMesa) {
        //i = jugador que decide (de 1 a 4)

        if ((i == 1) && (QueJuegeElSistemaSolo == 0)) // si soy yo el que decide y no juega el sistema
            return 1;

        return Juega_pasa_sz(i, ValeEnMesa);    // i = jugador que decide si juega o no
    }


    private static int Juega_pasa_sz(int pj, int vale) {
        // se usa Regresión para ver la probabilidad de ir Solo
        // pj es jugador que decide si juega o no
        // Decisión:
        // 1 = PASO
        // 2 = JUEGO
        // 3 = QUIERO

        int Equipo;
        int Decisión;

        // Seats 1 and 3 map to team 1, and 2 and 4 to team 2. Anything else gives 0.
        if ((pj == 1) || (pj == 3))
            Equipo = 1;
        else
            Equipo = 0;
        if ((pj == 2) || (pj == 4))
            Equipo = 2;


        // Overwrites the global pTriunfo with the best suit for pj even when pj only decides
        // whether to play. Anything relying on the previous trump must run before this.
        pTriunfo = EligeTriunfoJugador2(pj);


        EleccionTriunfo = true;
        Funciones.Asigna_Valor_Cartas();
        EleccionTriunfo = false;

        double probabilidadSolo = Regresion.ProbabilidadSoloRL(pj);

        // Return codes: 1 PASO, 2 JUEGO, 3 QUIERO. Vale values other than 3, 4, 6 and 9 always
        // pass.
        switch (vale) {

            case 3:
            case 4:
                if (probabilidadSolo < umbralSolo)
                    Decisión = 1;   // paso
                else
                    Decisión = 3;   // quiero
                break;

            case 6:
                if (probabilidadSolo < 0.3) {
                    Log.d(TAG, "pj = " + Equipo + " - Vales[pj] = " + Vales[Equipo] + " -- ValesMesa = " + ValesMesa);
                    if ((Vales[Equipo] <= 4) || (ValesMesa == 4))
                        Decisión = 1;   // paso
                    else
                        Decisión = 2;   // juego
                } else {
                    if (probabilidadSolo < umbralSolo) {
                        // This branch can only be taken when umbralSolo is above 0.6.
                        if ((probabilidadSolo > 0.6) && (Vales[Equipo] <= 4) && (ValesMesa <= 5))
                            Decisión = 3;
                        else
                            Decisión = 1;
                    } else {
                        if (Vales[Equipo] == 0)
                            Decisión = 1;
                        else
                            Decisión = 3;
                    }
                }
                break;

            case 9: //todas
                if (Vales[Equipo] < 3) {
                    if (probabilidadSolo < umbralSolo)
                        Decisión = 1;
                    else
                        Decisión = 3;
                } else {
                    // With team Vales of 3 or more, a weak hand still plays (2), and only when the
                    // system is not playing alone.
                    if ((probabilidadSolo < umbralSolo) && (QueJuegeElSistemaSolo == 0))
                        Decisión = 2;
                    else
                        Decisión = 3;
                }
                break;

            default:
                Decisión = 1;   // paso
        }

        return Decisión;
    }


    public static int Numero_Cartas_Altas(int i) {
        // Cuenta las cartas altas de la mano del jugador i
        int contador;
        int contadorA;
        int contadorC;
        int contadorS;
        int contadorB;
        contadorA = 0;
        contadorC = 0;
        contadorS = 0;
        contadorB = 0;
        contador = 0;

        for (int k = 1; k <= 8; k++) {
            // Each card with one of these ids counts once. The groups below add at most 1 each,
            // however many of them the hand holds.
            if ((jcartas[i][k] == 9) || (jcartas[i][k] == 10) || (jcartas[i][k] == 19) || (jcartas[i][k] == 20) ||
                    (jcartas[i][k] == 29) || (jcartas[i][k] == 30) || (jcartas[i][k] == 39) || (jcartas[i][k] == 40))
                contador++;
            if ((jcartas[i][k] == 1) || (jcartas[i][k] == 11))
                contadorA = 1;
            if (jcartas[i][k] == 21) contadorB = 1;
            if ((jcartas[i][k] == 7) || (jcartas[i][k] == 17) || (jcartas[i][k] == 22) || (jcartas[i][k] == 32))
                contadorC = 1;
            if (jcartas[i][k] == 31) contadorS = 1;

        }

        return contador + contadorA + contadorC + contadorB + contadorS;
    }

    ////////////////////////////// BLOQUE DE JUGAR MANO /////////////////////////////

    public static void Cartas_Posibles_para_Jugar(int i) {

        Boolean ExisteCartaJugable;


        pMano = fPalo(mcartas[Mano]);
        ExisteCartaJugable = false;

        // A led card with value above 30 counts as trump even when its id block is another suit.
        if (ValorCartas[mcartas[Mano]] > 30)
            pMano = pTriunfo;

        if (Mano != i) {
            for (int k = 1; k <= 8; k++) {

                // Trump-valued cards may be played only on a trump lead. They count as following
                // suit only when lower than the led card.
                if (ValorCartas[jcartas[i][k]] > 30)
                    if (pMano == pTriunfo) {
                        if (ValorCartas[mcartas[Mano]] > ValorCartas[jcartas[i][k]]) {
                            cPosible[k] = 1;
                            ExisteCartaJugable = true;
                        } else
                            cPosible[k] = 1;
                    } else
                        cPosible[k] = 0;
                else {
                    if (pMano == fPalo(jcartas[i][k]))
                        if (jcartas[i][k] != 0) {
                            cPosible[k] = 1;
                            ExisteCartaJugable = true;
                        } else
                            cPosible[k] = 0;
                    else
                        cPosible[k] = 0;
                    // no es del mismo palo

                }
            }
            // With a playable card of the led suit, cPosible keeps only those. Otherwise fall
            // through and allow the whole hand.
            if (ExisteCartaJugable == true) return;  // sale porque alguna carta del palo se puede tirar
        }


        // Also the only path when i is the leader: any non-empty slot is playable.
        for (int k = 1; k <= 8; k++) {  // se puede jugar cualquier carta que tenga

            if (jcartas[i][k] > 0)
                cPosible[k] = 1;
            else
                cPosible[k] = 0;
        }

    } ////////////////////////////// CARTAS POSIBLES PARA JUGAR //////////////////////////////


    public static int Mejor_que_Contrario(int i) {
        // Values are recomputed first because cPosible and every comparison below read
        // ValorCartas.
        Funciones.Asigna_Valor_Cartas();

        Cartas_Posibles_para_Jugar(i); // actualiza el array cPosible[] con las cartas que puede tirar el jugador i
        int carta_contraria = 0;
        int pos_carta_contraria = 0;
        int numCartasJugadas = 0;
        int Tipo;

//**************Busca la carta mas grande jugada hasta el momento************************
        for (int k = 1; k <= 4; k++) {
            if (ValorCartas[mcartas[k]] > carta_contraria) {
                carta_contraria = ValorCartas[mcartas[k]];
                pos_carta_contraria = k;
            }
            if (mcartas[k] > 0)
                numCartasJugadas++;
        }
//**************************************************************************************

        // Tipo = 1 cuando el jugador i es el ultimo en tirar
        if ((numCartasJugadas == 3) || ((numCartasJugadas == 2) && (Solo > 0))) {
            // Tipo 1 means i plays last: 3 cards on the table, or 2 when someone goes Solo.
            Tipo = 1;
        } else {
            Tipo = 0;
        }

        // 100 is the "none found" mark for the minimum searches. rgM = 0 means no playable card
        // beats the table.
        int rgMM = 100;
        int nrgMM = 100;
        int rgM = 0;
        int rgM_j = 0;
        int rgM_i = 0;
        int rgM_c = 0;

        for (int k = 1; k <= 8; k++) {
            if (cPosible[k] == 1) {
                // mas grande que contrario

                if (ValorCartas[jcartas[i][k]] > carta_contraria) {
                    // rgM_i contiene la mayor de las cartas mas grandes que la carta_contraria
                    if (ValorCartas[jcartas[i][k]] > rgM) {
                        rgM = ValorCartas[jcartas[i][k]];
                        rgM_i = k;
                    }
                    // rgM_j contiene la menor de las cartas mas grandes que la carta_contraria
                    if (ValorCartas[jcartas[i][k]] < rgMM) {
                        rgMM = ValorCartas[jcartas[i][k]];
                        rgM_j = k;
                    }
                }

                // rgM_c contiene la menor de las cartas posibles sin tener en cuenta la carta_contraria
                if (ValorCartas[jcartas[i][k]] < nrgMM) {
                    nrgMM = ValorCartas[jcartas[i][k]];
                    rgM_c = k;
                }
            }
        }


        // compañero del jugador que va ganando
        int companero;
        // Partner of whoever holds the winning card (1 with 3, 2 with 4). It is 0 when no card
        // beats value 0. i == companero means i's partner is winning.
        if (pos_carta_contraria == 1) companero = 3;
        else companero = 0;
        if (pos_carta_contraria == 2) companero = 4;
        if (pos_carta_contraria == 3) companero = 1;
        if (pos_carta_contraria == 4) companero = 2;

        int cFallo = FalloMasPequeño(i, mcartas[pos_carta_contraria]);
        int cFalloMax = FalloMasGrande(i, mcartas[pos_carta_contraria]);


        // Priority: ruff first when not last (small trump against an opponent, big trump unless
        // the partner's card is likely to hold at above 0.65). Then cover a weak partner. Then
        // beat an opponent, only as high as needed when last. Otherwise shed the lowest card.
        if ((cFallo != 0) && (Tipo == 0)) { // hay un fallo posible
            if (i == companero) { // va ganando el compañero de i
                // Any jugadores value other than 1 makes ProbabilidadGanarCarta weigh only the
                // next player.
                double ProbGanar = ProbabilidadGanarCarta(i, mcartas[pos_carta_contraria], PaloNoTieneJugador, pTriunfo, CartasJugadas,
                        8 - Puntos[1] - Puntos[2], numCartasJugadas + 1, CartasConocidas);

                if (ProbGanar > 0.65)
                    return rgM_c;
                else
                    return cFalloMax;
            } else return cFallo;
        }

        if ((i == companero) && (Tipo == 0)) {  // va ganando el compañero de i
            double ProbGanar = ProbabilidadGanarCarta(i, mcartas[pos_carta_contraria], PaloNoTieneJugador, pTriunfo, CartasJugadas,
                    8 - Puntos[1] - Puntos[2], numCartasJugadas + 1, CartasConocidas);

            if (!(ProbGanar > 0.65) && (rgM != 0))
                return rgM_i;
            else
                return rgM_c;
        }

        if ((i == 1) || (i == 3)) {
            if (((pos_carta_contraria == 2) || (pos_carta_contraria == 4)) && (rgM != 0)) {
                if ((Tipo != 0) && (rgMM < 100))
                    return rgM_j;
                return rgM_i;
            }
        } else {
            if (((pos_carta_contraria == 1) || (pos_carta_contraria == 3)) && (rgM != 0)) {
                if ((Tipo != 0) && (rgMM < 100))
                    return rgM_j;
                return rgM_i;
            }
        }

        // Also reached when the partner wins and i is last. It returns 0 if nothing is playable.
        return rgM_c; // devuelvo la menor
    }


    public static int Numero_Mismo_Palo(int i) {
        // Devuelve el mayor numero de cartas de un mismo palo del jugador i mas las cartas especiales que tiene
        int[] contador = new int[6];
        int tContador = 0;
        int tPalo = 1;
        int tTriunfo = 0;
        int tSiete = 0;
        int t31 = 0;

        for (int k = 1; k <= 8; k++) {
            // Suit counts exclude ids 7, 17, 21, 22, 31 and 32. Those are counted as the single
            // extras below.
            if ((jcartas[i][k] >= 1) && (jcartas[i][k] <= 10) && (jcartas[i][k] != 7))
                contador[1]++;  // OROS
            if ((jcartas[i][k] >= 11) && (jcartas[i][k] <= 20) && (jcartas[i][k] != 17))
                contador[2]++;  // COPAS
            if ((jcartas[i][k] > 22) && (jcartas[i][k] <= 30))
                contador[3]++;  // ESPADAS
            if ((jcartas[i][k] > 32) && (jcartas[i][k] <= 40))
                contador[4]++;  // BASTOS

            if (jcartas[i][k] == 21) tTriunfo = 1;
            if ((jcartas[i][k] == 7) || (jcartas[i][k] == 17) || (jcartas[i][k] == 22) || (jcartas[i][k] == 32))
                tSiete = 1;
            if (jcartas[i][k] == 31) t31 = 1;

        }

        // Only the longest suit counts, not the total of all suits.
        for (int k = tPalo; k <= 4; k++) if (contador[k] > tContador) tContador = contador[k];



        return tContador + tTriunfo + tSiete + t31;

    } /////////////////////////////////////////    NUMERO DE MISMO PALO /////////////////////////////

    /////////////////////////////////////////      FUNCION PIDO CINCO        ////////////////////////


    public static void Decide_Pido_Cinco(int pj) {


//Uso el método de Regresión RL para ver la probabilidad de hacer CINCO

        double PIDO[] = new double[5];
        int iEquipo = 0;

        // iEquipo is set only when one team has exactly 2 tricks and the other none. Otherwise
        // index 0 is used.
        if ((Puntos[1] == 2) && (Puntos[2] == 0)) iEquipo = 1;
        if ((Puntos[1] == 0) && (Puntos[2] == 2)) iEquipo = 2;

        PIDO[pj] = Regresion.ProbabilidadCincoRL(pj);


        if ((pj == 1) && (QueJuegeElSistemaSolo == 0)) {
            tablero.btnPidoCinco.setVisibility(View.VISIBLE);
            VoyaCinco[iEquipo] = false;
        } else {   // el sistema decide si pide CINCO
            // The system asks for CINCO only as leader, with probability above 0.82, and only for
            // seats whose gmUsuario is "SoloZanga".
            if ((PIDO[pj] > 0.82) && (Mano == pj) && (gmUsuario[pj].equals("SoloZanga"))) {
                VoyaCinco[iEquipo] = true;
                Funciones.PonBocadillo(pj, "Pido CINCO");
                Funciones.QuitaBocadillo(pj, TIMER_QUITA_BOCADILLOS);
            }
        }


        // The server records every non-seat-1 decision, including seats where nothing was asked.
        if ((SomosServidor) && (pj != 1))
            mysql_graba.Graba_Movimiento("Decide_Pido_Cinco", "[Decide_Pido_Cinco]|" + pj);

    }

    /////////////////////////////////////////      FUNCION PIDO TODAS        ////////////////////////


    public static void Decide_Pido_Todas(int pj) {

        double PIDO[] = new double[5];
        // Integer arithmetic happens before the double conversion, so the sum is truncated.
        // Example: 7 gives 70/12 = 5, but 8 gives 80/12 = 6. So the "> 5.0" test below passes only
        // when the sum is at least 8.
        PIDO[pj] = (Numero_Cartas_Altas(pj) + Numero_Mismo_Palo(pj)) * 10 / 12;
        Boolean pideTodas = true;

        // Seat 1 played by a person: the answer arrives later through the dialog callbacks. This
        // method returns right after show(), so callers must watch
        // Pendiente_Respuesta_Cliente_Todas rather than VoyaTodo.
        if ((pj == 1) && (QueJuegeElSistemaSolo == 0)) {
            // el usuario decide si pide TODAS
            Pendiente_Respuesta_Cliente_Todas = pideTodas;
            // Not cancelable, so the pending flag is only cleared by one of the two buttons.
            new AlertDialog.Builder(tablero.mContext).setTitle("PIDO TODAS").setCancelable(false)
                    .setMessage("\u00bfQuieres pedir TODAS?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            IA.respuesta = true;
                            Funciones.PonBocadillo(1, "Pido TODAS");
                            VoyaTodo[1] = true;
                            Pendiente_Respuesta_Cliente_Todas = false;
                            Funciones.QuitaBocadillo(1, TIMER_QUITA_BOCADILLOS);
                            if (SomosCliente) {
                                String arg = "[Decide_Pido_Todas_Respuesta]|" + gUsuario + "|" + IA.respuesta + "|";
                                mysql_graba.Graba_Movimiento("Decide_Pido_Todas_Respuesta", arg);
                            }
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Pendiente_Respuesta_Cliente_Todas = false;
                            IA.respuesta = false;
                            if (SomosCliente) {
                                String arg = "[Decide_Pido_Todas_Respuesta]|" + gUsuario + "|" + IA.respuesta + "|";
                                mysql_graba.Graba_Movimiento("Decide_Pido_Todas_Respuesta", arg);
                            }
                            // Declining stops the countdown and ends the round here.
                            tiempoParaTirar.stopCuentaAtras();
                            mVales.Fin_Ronda();
                        }
                    }).show();
        } else if (gmUsuario[pj].equals("SoloZanga")) {   // el sistema decide si pide TODAS
            // The system seat returns early after asking, so the server record below is never
            // written for it.
            if (PIDO[pj] > 5.0) {
                Funciones.PonBocadillo(pj, "Pido TODAS");
                Funciones.QuitaBocadillo(pj, TIMER_QUITA_BOCADILLOS);
                VoyaTodo[2 - pj % 2] = pideTodas;
                return;
            }
            Log.e(TAG, "Pendiente_Respuesta_Cliente_Todas = false");
            Pendiente_Respuesta_Cliente_Todas = false;
        }

        // Remote human seats: the answer is pending until the client replies through the recorded
        // move.
        if ((SomosServidor) && (pj != 1) && (!gmUsuario[pj].equals("SoloZanga"))) {
            Pendiente_Respuesta_Cliente_Todas = pideTodas;
            mysql_graba.Graba_Movimiento("Decide_Pido_Todas", "[Decide_Pido_Todas]|" + pj);
        }

    }


    public static void MemoriaCartasJugadas(int i, int cJ) {

        // Card 0 means nothing was played. The same card recorded twice counts twice in
        // CartasConocidas.
        if (cJ != 0) {
            CartasJugadas[cJ] = i;
            CartasConocidas++;
        }
    } /////////////////////////////////////////      MEMORIA DE CARTAS JUGADAS      /////////////////////////////////////////////////////





    /////////////////////////////////////////  PROBABILIDAD DE GANAR UNA CARTA  /////////////////////////////////////////////////////

    public static double ProbabilidadGanarCarta(int jt, int c, boolean[][] PalosNoJuega, int Triunfo, int[] CJ, int restantes, int jugadores,
                                                int numCartasConocidas) {

        //jt = jugador que tira
        //c = carta
        //restantes = número de cartas que quedan por jugarse en la mano de cada jugador
        //PalosNoJuega[jugador][palo]
        //CJ = CartasJugadas

        if (c == 0) return 0;  // si no hay carta la probabilidad es cero

        int pc = fPalo(c);
        int seNecesitan;

        // Leading: number of opponents who may still hold suit pc, which is 2 minus known voids.
        if (jugadores == 1) {
            // contrarios que pueden tener cartas del palo de c
            if ((jt == 1) || (jt == 3)) {
                if (PalosNoJuega[2][pc]) seNecesitan = 1;
                else seNecesitan = 2;
                if (PalosNoJuega[4][pc]) seNecesitan--;
            } else {
                if (PalosNoJuega[1][pc]) seNecesitan = 1;
                else seNecesitan = 2;
                if (PalosNoJuega[3][pc]) seNecesitan--;
            }
        } else {
            // solo queda por tirar el jugador siguiente
            int siguiente = jt + 1;
            // Seats wrap from 4 to 1.
            if (siguiente == 5) siguiente = 1;
            if (PalosNoJuega[siguiente][pc]) seNecesitan = 0;
            else seNecesitan = 1;
        }

        // Cards not yet seen by jt: everything minus its own hand and the cards already recorded
        // as played. Example: first trick, 8 in hand, none known gives 40 - 8 - 0 = 32.
        int ttotalCartasPorTirar = 40 - restantes - numCartasConocidas;
        int cartasNoMejores = ttotalCartasPorTirar - CartasMejoresMismoPalo(jt, c, Triunfo, CJ);

        // probabilidad de que ninguna carta mejor del mismo palo este en las manos de los contrarios
        double s = 1.0;
        if (seNecesitan > 0) {
            for (int k = 1; k <= (restantes * seNecesitan); k++) {
                // Draw-without-replacement chance that none of the better cards lands in the
                // restantes * seNecesitan unseen cards held by opponents. Example: 32 unseen, 2
                // better, one opponent with 8 cards gives (24*23)/(32*31) ≈ 0.556.
                s = s * (cartasNoMejores - k + 1) / (ttotalCartasPorTirar - k + 1);
            }
        }


        // Cards 21 and 31 are always treated as trump, whatever their id block.
        if ((pc != Triunfo) && (c != 21) && (c != 31)) {
            // c no es triunfo: hay que ver si algun jugador la puede fallar

            // probabilidad de que cada jugador no tenga cartas del palo de c
            int cartasNoPalo = ttotalCartasPorTirar - Cartas_por_Tirar_del_Palo(jt, pc, Triunfo, CJ);

            double dL1 = 1.0;
            double dL2 = 1.0;
            double dL3 = 1.0;

            for (int k = 1; k <= restantes; k++) {
                double num = cartasNoPalo - k + 1;
                double den = ttotalCartasPorTirar - k + 1;
                dL1 = dL1 * num / den;
                dL3 = dL3 * num / den;
                dL2 = dL2 * num / den;
            }

            switch (jt) {
                case 1:
                    if (PalosNoJuega[2][pc]) dL1 = 1.0;
                    if (PalosNoJuega[4][pc]) dL2 = 1.0;
                    if (PalosNoJuega[3][pc]) dL3 = 1.0;
                    break;
                case 2:
                    if (PalosNoJuega[1][pc]) dL1 = 1.0;
                    if (PalosNoJuega[3][pc]) dL2 = 1.0;
                    if (PalosNoJuega[4][pc]) dL3 = 1.0;
                    break;
                case 3:
                    if (PalosNoJuega[2][pc]) dL1 = 1.0;
                    if (PalosNoJuega[4][pc]) dL2 = 1.0;
                    if (PalosNoJuega[1][pc]) dL3 = 1.0;
                    break;
                case 4:
                    if (PalosNoJuega[1][pc]) dL1 = 1.0;
                    if (PalosNoJuega[3][pc]) dL2 = 1.0;
                    if (PalosNoJuega[2][pc]) dL3 = 1.0;
                    break;
            }

            // When not leading, only the dL2 and dTriunfo2 terms stay in play.
            if (jugadores != 1) {
                dL1 = 0.0;
                dL3 = 0.0;
            }

            // probabilidad de que cada jugador no tenga cartas de triunfo
            int cartasNoTriunfo = ttotalCartasPorTirar - Cartas_por_Tirar_del_Palo(jt, Triunfo, Triunfo, CJ);

            double dTriunfo1 = 1.0;
            double dTriunfo2 = 1.0;
            double dTriunfo3 = 1.0;

            for (int k = 1; k <= restantes; k++) {
                double num = cartasNoTriunfo - k + 1;
                double den = ttotalCartasPorTirar - k + 1;
                dTriunfo1 = dTriunfo1 * num / den;
                dTriunfo2 = dTriunfo2 * num / den;
                dTriunfo3 = dTriunfo3 * num / den;
            }

            switch (jt) {
                case 1:
                    if (PalosNoJuega[2][Triunfo]) dTriunfo1 = 1.0;
                    if (PalosNoJuega[4][Triunfo]) dTriunfo2 = 1.0;
                    if (PalosNoJuega[3][Triunfo]) dTriunfo3 = 1.0;
                    break;
                case 2:
                    if (PalosNoJuega[1][Triunfo]) dTriunfo1 = 1.0;
                    if (PalosNoJuega[3][Triunfo]) dTriunfo2 = 1.0;
                    if (PalosNoJuega[4][Triunfo]) dTriunfo3 = 1.0;
                    break;
                case 3:
                    if (PalosNoJuega[2][Triunfo]) dTriunfo1 = 1.0;
                    if (PalosNoJuega[4][Triunfo]) dTriunfo2 = 1.0;
                    if (PalosNoJuega[1][Triunfo]) dTriunfo3 = 1.0;
                    break;
                case 4:
                    if (PalosNoJuega[1][Triunfo]) dTriunfo1 = 1.0;
                    if (PalosNoJuega[3][Triunfo]) dTriunfo2 = 1.0;
                    if (PalosNoJuega[2][Triunfo]) dTriunfo3 = 1.0;
                    break;
            }

            if (jugadores != 1) {
                dTriunfo1 = 0.0;
                dTriunfo3 = 0.0;
            }

            // probabilidad de que cada jugador falle la carta c (no tiene el palo pero si triunfo)
            double fallo1 = dL1 * (1.0 - dTriunfo1);
            double fallo2 = dL2 * (1.0 - dTriunfo2);
            double fallo3 = dL3 * (1.0 - dTriunfo3);
            double noFallo1 = 1.0 - fallo1;
            double noFallo2 = 1.0 - fallo2;
            double soloFallo3 = noFallo1 * fallo3;
            double fallo1y3 = fallo1 * fallo3;

            // Splits the cases where one, two or three players may ruff. When several ruff, the
            // chance is shared by 2 or 3.
            s = s * noFallo1 * (1.0 - fallo3) * noFallo2 + soloFallo3 * noFallo2 + noFallo2 * fallo1y3 / 2.0
                    + soloFallo3 * fallo2 / 2.0 + fallo1y3 * fallo2 / 3.0;

        }

        // Rounds to three decimals, with halves going to even. Example: 0.556451 becomes 0.556.
        return Math.rint(s * 1000) / 1000;

    }

    /////////////////////////////////////////  Clasificación de las cartas  /////////////////////////////////////////////////////

    public static int CartasMejoresMismoPalo(int jt, int c, int Triunfo, int[] CJ) {
        // Cuenta las cartas mejores que c que quedan por tirar y no tiene el jugador jt

        int nCartas = 0;
        int pc = fPalo(c);
        // 21 and 31 are trump whatever block they sit in.
        boolean ElTriunfo = ((pc == Triunfo) || (c == 21) || (c == 31));
        int mPale = 0;

        // pc must be 1..4. With 0 the loop below starts at index -9 and indexing throws.
        switch (pc) {
            case 1:
                mPale = 10;
                break;
            case 2:
                mPale = 20;
                break;
            case 3:
                mPale = 30;
                break;
            case 4:
                mPale = 40;
                break;
            default:
                mPale = 0;
        }

        if (ElTriunfo == false) {
            // Non-trump suit: cards valued 30 or more inside the block count as trump and are
            // skipped.
            for (int k = mPale - 9; k <= mPale; k++)
                if ((ValorCartas[k] > ValorCartas[c]) && (ValorCartas[k] < 30) && (CJ[k] == 0) && (CartaJugador[k] != jt))
                    nCartas++;
        }
        if (ElTriunfo == true) {
            for (int k = mPale - 9; k <= mPale; k++)
                if ((ValorCartas[k] > ValorCartas[c]) && (ValorCartas[k] <= 30) && (CJ[k] == 0) && (CartaJugador[k] != jt))
                    nCartas++;

            // Trump: the two always-trump cards and the special card of the trump suit are added
            // even though they lie outside the block.
            if ((ValorCartas[21] > ValorCartas[c]) && (CJ[21] == 0) && (CartaJugador[21] != jt)) nCartas++;
            if ((ValorCartas[31] > ValorCartas[c]) && (CJ[31] == 0) && (CartaJugador[31] != jt)) nCartas++;

            switch (Triunfo) {
                case 4: // BASTOS
                    if ((ValorCartas[32] > ValorCartas[c]) && (CJ[32] == 0) && (CartaJugador[32] != jt)) nCartas++;
                    break;
                case 3: // ESPADAS
                    if ((ValorCartas[22] > ValorCartas[c]) && (CJ[22] == 0) && (CartaJugador[22] != jt)) nCartas++;
                    break;
                case 2: // COPAS
                    if ((ValorCartas[17] > ValorCartas[c]) && (CJ[17] == 0) && (CartaJugador[17] != jt)) nCartas++;
                    break;
                case 1: // OROS
                    if ((ValorCartas[7] > ValorCartas[c]) && (CJ[7] == 0) && (CartaJugador[7] != jt)) nCartas++;
                    break;

            }
        }

        return nCartas;

    }


    public static int Cartas_por_Tirar_del_Palo(int jt, int pc, int Triunfo, int[] CJ)  {
        // Cuenta las cartas del palo pc que quedan por tirar y no tiene el jugador jt
        int nCartas = 0;


        int kk = 0;
        // Unlike CartasMejoresMismoPalo, ids 21 and 31 do not make pc trump here. Only the suit
        // number does.
        boolean ElTriunfo = (pc == Triunfo);

        switch (pc) {
            case 1:
                kk = 10;
                break;
            case 2:
                kk = 20;
                break;
            case 3:
                kk = 30;
                break;
            case 4:
                kk = 40;
                break;
            default:
                kk = 0;

        }

        if (ElTriunfo == false) {

            for (int k = kk - 9; k <= kk; k++)
                if ((ValorCartas[k] < 30) && (CJ[k] == 0) && (CartaJugador[k] != jt))
                    nCartas++;
        }
        else {
            for (int k = kk-9; k<=kk; k++)
                if ((ValorCartas[k] <=30) && (CJ[k] == 0) && (CartaJugador[k] != jt))
                    nCartas++;

            // Cards count only while unplayed (CJ 0) and not held by jt.
            if ((CJ[21] == 0) && (CartaJugador[21] != jt)) nCartas++;
            if ((CJ[31] == 0) && (CartaJugador[31] != jt)) nCartas++;

            switch (Triunfo) {
                case 1: // OROS
                    if ((CJ[7] == 0) && (CartaJugador[7] != jt)) nCartas++;
                    break;
                case 2: // COPAS
                    if ((CJ[17] == 0) && (CartaJugador[17] != jt)) nCartas++;
                    break;
                case 3: // ESPADAS
                    if ( (CJ[22] == 0) && (CartaJugador[22] != jt)) nCartas++;
                    break;
                case 4: // BASTOS
                    if ((CJ[32] == 0) && (CartaJugador[32] != jt)) nCartas++;
                    break;
            }
        }

        return nCartas;

    }


    public static void Memoria_Palo_No_Tiene_Jugador() {

        int i = Mano;

        // A follower whose card, with 21 and 31 taken as trump, differs from the led suit is
        // marked void in it.
        if ((Turno != i) && (Turno > 0)) { // Si el jugador no sigue el palo del mano, no tiene ese palo

            int paloA = fPalo(mcartas[i]);
            if ((mcartas[i] == 21) || (mcartas[i] == 31)) paloA = pTriunfo;

            int paloB = fPalo(mcartas[Turno]);
            if ((mcartas[Turno] == 21) || (mcartas[Turno] == 31)) paloB = pTriunfo;

            if (paloA != paloB)
                PaloNoTieneJugador[Turno][paloA] = true;
        }

        // A non-Solo leader opening low in the first tricks is also marked as lacking that suit.
        // This is an inference, not an observed void.
        if ((Turno == Mano) && (Turno > 0) && (ValorCartas[mcartas[i]] < 8) && ((Puntos[1] + Puntos[2]) < 3)
                && (Mano != Solo)) {
            // el mano sale con una carta baja

            int paloA = fPalo(mcartas[i]);
            PaloNoTieneJugador[Turno][paloA] = true;

        }


    } ///////////////////////////////////////     MEMORIA DE PALO QUE NO TIENE EL JUGADOR    ///////////////////////////////////////



    ////////////////////////////////////////////DECISIONES GENERALES

    static double Probabilidad_para_solo(int jugador, int Tipo) {

        final int palos[] = {0, 12, 12, 11, 11};
        int probablidadTriunfos = Regresion.frNumeroTriunfos(jugador);

        int cartas4 = palos[Tipo] - probablidadTriunfos;
        // cartas4 / 4 is integer division, so Math.floor changes nothing. Example: Tipo 1 with 3
        // trumps gives (9/4 + 1) * 2 = 6.
        cartas4 = (int) Math.floor((cartas4 / 4)) + 1;
        cartas4 = cartas4 * 2;


        int[] orden = Regresion.ordenCartas(jugador);

        // cartasV marca las cartas que tiene el jugador

        int[] cartasV = new int[41];
        for (int k = 1; k <= 40; k++)
            cartasV[k] = 0;
        // Own cards are marked in cartasV. Passed as CJ, they count as already gone, so only other
        // players' cards can beat them.
        for (int k = 1; k <= 8; k++)
            cartasV[jcartas[jugador][k]] = jugador;

        double prob = 0.0;

        for (int k = 1; k <= probablidadTriunfos; k++) {
            int tt;
            tt = CartasMejoresMismoPalo(jugador, orden[k], Tipo, cartasV); // tt contiene el numero de cartas que me matan la carta[k]
            // Each trump uses up to 2 of cartas4, and the number of beating cards is capped by
            // what is left.
            int tPT = Math.min(2, cartas4);
            int tT = Math.min(tt, cartas4);


            cartas4 = cartas4 - tPT;
            prob = prob + (Math.pow(0.5, tT));

        }

        // Indexed by what remains of cartas4, which here stays in 0..8.
        double[] probLib = new double[]{1, 0.944836, 0.889671, 0.889671, 0.889671, 0.889671, 0.889671, 0.889671, 0.889671, 0.889671, 0.889671, 0.889671};

        for (int k = probablidadTriunfos + 1; k <= 8; k++) {
            int tt;
            tt = CartasMejoresMismoPalo(jugador, orden[k], Tipo, cartasV); // tt contiene el numero de cartas que me matan la carta[k]

            prob = prob + (Math.pow(0.5, tt) * probLib[cartas4]);

        }


        return prob;
    }




    ///////////////////////////////////////////////SEMIFALLO

    public static int Semifallo(int i) {

        // Busca la carta mas baja de un palo (no triunfo) del que solo tiene una carta
        int[] contador = new int[6];
        int tipoC = 0;

        if ((i == 1) || (i == 3)) tipoC = 1;

        if ((i == 2) || (i == 4)) tipoC = 2;

        // Only non-trump suits are counted. Here 22 and 32 fall in their blocks, while 21 and 31
        // fall in none.
        for (int x = 1; x <= 8; x++) {
            if ((jcartas[i][x] >= 1) && (jcartas[i][x] <= 10))
                if (pTriunfo != 1) contador[1]++;  // OROS
            if ((jcartas[i][x] >= 11) && (jcartas[i][x] <= 20))
                if (pTriunfo != 2) contador[2]++;  // COPAS
            if ((jcartas[i][x] >= 22) && (jcartas[i][x] <= 30))
                if (pTriunfo != 3) contador[3]++;  // ESPADAS
            if ((jcartas[i][x] >= 32) && (jcartas[i][x] <= 40))
                if (pTriunfo != 4) contador[4]++;  // BASTOS


        }

        int menorValorC = 99;
        int z = 0;

        for (int k = 1; k <= 8; k++) {
            // Candidates are singleton suits that at least one opponent may still hold.
            if (contador[fPalo(jcartas[i][k])] == 1) {
                if (tipoC == 1) {
                    if (!((PaloNoTieneJugador[2][fPalo(jcartas[i][k])]) && (PaloNoTieneJugador[4][fPalo(jcartas[i][k])]))) {
                        // Si uno de mis adversarios 2 o 4 puede tener el palo
                        if (ValorCartas[jcartas[i][k]] < menorValorC) {
                            menorValorC = ValorCartas[jcartas[i][k]];
                            z = k;
                        }

                    }
                } else {
                    if (!((PaloNoTieneJugador[1][fPalo(jcartas[i][k])]) && (PaloNoTieneJugador[3][fPalo(jcartas[i][k])]))) {
                        // Si uno de mis adversarios 1 o 3 puede tener el palo
                        if (ValorCartas[jcartas[i][k]] < menorValorC) {
                            menorValorC = ValorCartas[jcartas[i][k]];
                            z = k;
                        }
                    }


                }

            }


        } // end for k;

        // Returns a slot index, or 0 when there is no candidate.
        return z;

    }



    ///////////////////////////////////////////////


    public static int CartaGanadora(int i) {

        // Busca la carta no triunfo con mayor probabilidad de ganar (mas de 0.6)
        Funciones.Asigna_Valor_Cartas();
        int z = 0;
        double maxV = 0.0;
        double v = 0.0;
        double carta = 0;
        for (int k = 1; k <= 8; k++) {
            carta = ProbabilidadGanarCarta(i, jcartas[i][k], PaloNoTieneJugador, pTriunfo, CartasJugadas, 8 - Puntos[1] - Puntos[2], 1, CartasConocidas);
            // Only cards valued under 11 with probability above 0.6. Returns 0 if none.
            if ((carta > 0.6) && (ValorCartas[jcartas[i][k]] < 11))
                if (carta > maxV) {
                    v = carta;
                    maxV = v;
                    z = k;
                }
        }
        return z;

    }

    public static int MejorCartaNoTriunfo(int i) {

        Funciones.Asigna_Valor_Cartas();
        int z = 0;
        double maxV = 0.0;
        double v = 0.0;
        for (int k = 1; k <= 8; k++) {
            v = ProbabilidadGanarCarta(i, jcartas[i][k], PaloNoTieneJugador, pTriunfo, CartasJugadas, 8 - Puntos[1] - Puntos[2], 1, CartasConocidas);

            // Returns 0 when every card valued under 11 has probability 0.
            if ((ValorCartas[jcartas[i][k]] < 11) && (v > maxV)) {
                maxV = v;
                z = k;
            }
        }
        return z;

    }

    public static int FalloMasPequeño(int i, int z) {

        int v = fPalo(z);
        int triunfos_peq = 0;
        int valor_fallo = 100;
        int cartaPro = 0;
        cartaPro = 0;

        // Ruffing applies only when the winning card is neither trump nor valued 30 or more.
        // Otherwise returns 0.
        if ((v != pTriunfo) && (ValorCartas[z] < 30)) {
            for (int k = 1; k <= 8; k++) {
                if (cPosible[k] == 1)
                    if ((fPalo(jcartas[i][k]) != fPalo(z)) && (fPalo(jcartas[i][k]) == pTriunfo)) {
                        // triunfo mas pequeño con el que fallar
                        if ((ValorCartas[jcartas[i][k]] < valor_fallo) && (ValorCartas[jcartas[i][k]] <= 30)) {
                            valor_fallo = ValorCartas[jcartas[i][k]];
                            cartaPro = k;
                            triunfos_peq = 1;
                        }

                    }
            }

            // Without a low trump, falls back to the lowest playable card valued above 30.
            if (triunfos_peq == 0)
                for (int kx = 1; kx <= 8; kx++) {
                    if (cPosible[kx] == 1) {
                        if (ValorCartas[jcartas[i][kx]] > 30) {
                            if (ValorCartas[jcartas[i][kx]] < valor_fallo) {
                                valor_fallo = ValorCartas[jcartas[i][kx]];
                                cartaPro = kx;
                            }
                        }
                    }
                }

            // cartaPro devuelve la carta que puede fallar
            return cartaPro;

        } else return 0;
    }


    public static int FalloMasGrande(int i, int z) {

        int cartaPro = 0;

        int triunfos_peq = 0;
        int valor_fallo = 0;

        valor_fallo = 0;
        for (int k = 1; k <= 8; k++) {
            // No check on the winning card's suit here, unlike FalloMasPequeño. cPosible must be
            // current.
            if ((cPosible[k] == 1) && (fPalo(jcartas[i][k]) != fPalo(z)) && (fPalo(jcartas[i][k]) == pTriunfo)) {
                // triunfo mas grande con el que fallar
                if ((ValorCartas[jcartas[i][k]] > valor_fallo) && (ValorCartas[jcartas[i][k]] <= 30)) {
                    valor_fallo = ValorCartas[jcartas[i][k]];
                    triunfos_peq = 1;
                    cartaPro = k;
                }
            }
        }

        if (triunfos_peq == 1) return cartaPro;

        valor_fallo = 100;
        for (int kx = 1; kx <= 8; kx++) {
            if (cPosible[kx] == 1) {
                if (ValorCartas[jcartas[i][kx]] > 30) {
                    if (ValorCartas[jcartas[i][kx]] < valor_fallo) {
                        valor_fallo = ValorCartas[jcartas[i][kx]];
                        cartaPro = kx;
                    }
                }
            }
        }

        // cartaPro devuelve la carta que puede fallar
        return cartaPro;

    }


    public static boolean SemiFalloFalloContrario(int i, int z) {
        // Indica si algun contrario no tiene el palo de la carta z
        int v = fPalo(z);
        Boolean SemiFallo = false;
        // A suit of 0 gives false.
        if (v == 0) return false;

        if ((i == 1) || (i == 3))
            SemiFallo = ((PaloNoTieneJugador[2][v]) || (PaloNoTieneJugador[4][v]));

        if (((i == 2) || (i == 4)) && ((PaloNoTieneJugador[1][v]) || (PaloNoTieneJugador[3][v])))
            SemiFallo = true;

        return SemiFallo;
    }

}
