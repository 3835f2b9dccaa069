/*
 * Static card-game routines that work on the shared game state inherited from Variables: hands,
 * table cards, scores, turn markers and the board views. A deal shuffles 40 cards into five rows
 * of eight, and Mano_1Ronda picks the first leader from the holder of a given card. After a trick,
 * Evalua_Jugada ranks the four table cards through Asigna_Valor_Cartas and hands the winner to
 * Resalta_Carta_Ganadora. That method awards the point, animates the winning card, clears the
 * table on a timed second pass and then either ends the round or continues play. Each step that
 * changes the table also calls mysql_graba.Graba_Movimiento when this device is the server;
 * retardoJugada gives the replay delay for some of those recorded steps.
 */
package com.syrelix.angelgmedina.zanga;

import android.os.Handler;
import android.util.Log;
import android.view.View;

public class Funciones extends Variables {
    static final String TAG = "Funciones";
    /**
     * Shuffles by rejection sampling and then deals card numbers 1..40 into rows 1..5 of jcartas,
     * slots 1..8, with index 0 unused everywhere.
     */
    static void Reparte_Cartas()
    {
        int auxc,aux;
        int barajadas;
        int[] vux = new int[41];
        int[] vcarta = new int[41];

         /* Barajamos las cartas al azar */
        for(auxc=1;auxc<=40;auxc++) {
            vux[auxc] = 0;
        }

        // barajadas only drops when the random card is still unused, so the loop runs until every
        // one of the 40 cards has been drawn once; repeats are redrawn.
        for(barajadas=40;barajadas>=1;) {
            aux=((int)(Math.random()*40))+1;
            if(vux[aux]==0) {
                vux[aux]=1;
                // 41-barajadas fills vcarta from index 1 upward: the first accepted card goes to
                // vcarta[1] and the last one to vcarta[40].
                vcarta[41-barajadas]=aux;
                barajadas--;
            }
        }

        /* Aqui vcarta es un array con las 40 cartas */
        escribe_cartas_repartidas(vcarta);
        for(auxc=1;auxc<=5;auxc++) {
            for(int jc=1;jc<=8;jc++) {
                // Row auxc takes the consecutive block vcarta[(auxc-1)*8+1..auxc*8]; for example,
                // row 2, slot 3 gets vcarta[11]. CartaJugador records the reverse mapping from
                // card to row.
                jcartas[auxc][jc]=vcarta[auxc*8-8+jc];
                CartaJugador[vcarta[auxc*8-8+jc]]=auxc;
            }
        }
    }

    static void escribe_cartas_repartidas(int[] Cartas)
    {
        String vCartas = "";
        for(int c=1;c<=40;c++) {
            vCartas = vCartas + "vcarta["+c+"] = " + Cartas[c] + "; ";
        }
        Log.i("Reparto",vCartas);
    }

    static void AnimacionCartas()
    {
        for(int jc=1;jc<=8;jc++) {
            tablero.jugador1[jc].setImageResource(imageArray[jcartas[1][jc]]);
            tablero.jugador2[jc].setImageResource(R.drawable.reves_carta);
            tablero.jugador3[jc].setImageResource(R.drawable.reves_carta);
            tablero.jugador4[jc].setImageResource(R.drawable.reves_carta);
        }
    }

    /**
     * Makes the row that holds card umano the leader of the first trick and starts play from that
     * seat.
     */
    static void Mano_1Ronda(int umano)
    {
        int auxc,auxj;
        boolean enc;
        // The inner loop stops by setting jc to 9 and the outer one by setting auxc to 5, so auxj
        // ends up as the first row that holds umano; it stays 0 if no row holds it.
        for(auxc=1,enc=false,auxj = 0; auxc<=5; auxc++) {
            for(int jc=1;jc<=8;jc++) {
                if(jcartas[auxc][jc]==umano) {
                    jc=9;
                    enc=true;
                    auxj=auxc;
                }
            }
            if(enc==true) {
                auxc=5;
            }
        }

        // Row 5 is never shown as a seat on the board, so if it holds the card the search repeats
        // with card umano-1; for example, 15 then 14.
        if(auxj==5) {
            Mano_1Ronda(umano-1);
        }
        else {
            Mano=auxj;
            SuperMano=Mano;
            vMano=Mano;
            Turno=Mano;
            tablero.Mueve_Ficha_Mano(SuperMano);
            // PusoValesMano ensures Pone_Vales for the first leader runs at most once, even if
            // this method is reached again.
            if(!PusoValesMano) {
                mVales.Pone_Vales(SuperMano,4);
                PusoValesMano=true;
            }

            GJ.GestionaJuego(Mano,0,0,0,0,0,0);
        }
    }

    /**
     * Returns the slot (1..8) of row auxj with the highest card value times cPosible for that
     * slot. The comparison is strict, so ties keep the earlier slot; for values 5,12,12,3 the
     * result is slot 2.
     */
    static int Maximo_Valor_Cartas(int auxj)
    {
        int jaux=0;
        int[] vaux=new int[9];
        int max;
        int imax=1;

        Asigna_Valor_Cartas();
        for(jaux=1;jaux<=8;jaux++) {
            vaux[jaux]=ValorCartas[jcartas[auxj][jaux]]*cPosible[jaux];
        }

        jaux=1;
        max=vaux[jaux];
        // Incrementing jaux before reading vaux[jaux-1] still refers to the slot just tested; imax
        // starts at 1, so slot 1 wins when nothing exceeds it.
        while(jaux<=8) {
            if(vaux[jaux]>max) {
                jaux++;
                max=vaux[jaux-1];
                imax=jaux-1;
            }
            else {
                jaux++;
            }
        }
        return(imax);
    }

    /**
     * Rebuilds the ValorCartas ranking for the current trick. Cards 1..10, 11..20, 21..30 and
     * 31..40 form suits 1 to 4. Each card gets a base rank, the led suit gets +10, and the trump
     * suit is lifted to 22..32. Index 0 is an empty table slot and is worth 0.
     */
    static void Asigna_Valor_Cartas()
    {

	/* Palo pedido por el jugador mano */
        if(Mano!=Turno && vMano==SuperMano) {
            pMano=fPalo(mcartas[Mano]);
            if(ValorCartas[mcartas[Mano]]>30) {
                pMano=pTriunfo;	/* Una de las cartas mayores pide triunfo */
            }
        }
	/* Valores base de las cartas; primer palo */
        ValorCartas[10]=10;
        ValorCartas[9]=9;
        ValorCartas[8]=8;
        ValorCartas[7]=1;
        ValorCartas[6]=2;
        ValorCartas[5]=3;
        ValorCartas[4]=4;
        ValorCartas[3]=5;
        ValorCartas[2]=6;
        ValorCartas[1]=7;
	/* Palo de copas */
        ValorCartas[20]=10;
        ValorCartas[19]=9;
        ValorCartas[18]=8;
        ValorCartas[17]=1;
        ValorCartas[16]=2;
        ValorCartas[15]=3;
        ValorCartas[14]=4;
        ValorCartas[13]=5;
        ValorCartas[12]=6;
        ValorCartas[11]=7;
	/* Palo de espadas */
        ValorCartas[30]=10;
        ValorCartas[29]=9;
        ValorCartas[28]=8;
        ValorCartas[27]=7;
        ValorCartas[26]=6;
        ValorCartas[25]=5;
        ValorCartas[24]=4;
        ValorCartas[23]=3;
        ValorCartas[22]=2;
        ValorCartas[21]=33;
	/* Palo de bastos */
        ValorCartas[40]=10;
        ValorCartas[39]=9;
        ValorCartas[38]=8;
        ValorCartas[37]=7;
        ValorCartas[36]=6;
        ValorCartas[35]=5;
        ValorCartas[34]=4;
        ValorCartas[33]=3;
        ValorCartas[32]=2;
        ValorCartas[31]=31;

	/* Cartas del palo pedido en la jugada */
        if(pMano>0 && !EleccionTriunfo) {
            for(int jc=1;jc<=10;jc++) {
                ValorCartas[(pMano-1)*10+jc]=ValorCartas[(pMano-1)*10+jc]+10;
            }
        }

	/* Colocar las cartas de triunfo arriba */
        if(pTriunfo==1) {
            ValorCartas[10] = 29;
            ValorCartas[9] = 28;
            ValorCartas[8] = 27;
            ValorCartas[7] = 32;
            ValorCartas[6] = 22;
            ValorCartas[5] = 23;
            ValorCartas[4] = 24;
            ValorCartas[3] = 25;
            ValorCartas[2] = 26;
            ValorCartas[1] = 30;
        }
        if(pTriunfo==2) {
            ValorCartas[20] = 29;
            ValorCartas[19] = 28;
            ValorCartas[18] = 27;
            ValorCartas[17] = 32;
            ValorCartas[16] = 22;
            ValorCartas[15] = 23;
            ValorCartas[14] = 24;
            ValorCartas[13] = 25;
            ValorCartas[12] = 26;
            ValorCartas[11] = 30;
        }
        if(pTriunfo==3) {
            ValorCartas[30] = 30;
            ValorCartas[29] = 29;
            ValorCartas[28] = 28;
            ValorCartas[27] = 27;
            ValorCartas[26] = 26;
            ValorCartas[25] = 25;
            ValorCartas[24] = 24;
            ValorCartas[23] = 23;
            ValorCartas[22] = 32;
            ValorCartas[21] = 33;
        }
        if(pTriunfo==4) {
            ValorCartas[40] = 30;
            ValorCartas[39] = 29;
            ValorCartas[38] = 28;
            ValorCartas[37] = 27;
            ValorCartas[36] = 26;
            ValorCartas[35] = 25;
            ValorCartas[34] = 24;
            ValorCartas[33] = 23;
            ValorCartas[32] = 32;
            ValorCartas[31] = 31;
        }
        // Cards 21 and 31 get 33 and 31 again after the trump blocks, so they keep these ranks
        // whatever the trump suit is.
        ValorCartas[21] = 33;
        ValorCartas[31] = 31;

        ValorCartas[0]=0;
    }

    /**
     * Decides the trick: sets the led suit if it is still unset, values the four table cards,
     * feeds them to IA's card memory, makes the highest one the new Mano, clears mcartas and
     * starts the highlight sequence.
     */
    static void Evalua_Jugada()
    {
        int jaux;
        int tmano;
        int valor[]=new int[5];

        if (pMano==0) {
            pMano=fPalo(mcartas[Mano]);
        }
        Asigna_Valor_Cartas();
        for(int jc=1;jc<=4;jc++) {
            valor[jc]=ValorCartas[mcartas[jc]];
            IA.MemoriaCartasJugadas(jc,mcartas[jc]);
        }
        jaux=1;
        tmano=jaux;
        // The comparison is strict, so when two cards have equal value the lower seat number keeps
        // the trick.
        while(jaux<=4) {
            if(valor[jaux]>valor[tmano]) {
                tmano=jaux;
            }
            jaux++;
        }
        Mano=tmano;             /* Calcula quien se lleva */
        // Turn is set one seat before the winner, and the table is emptied after the values are
        // read and stored in memory, never before.
        Turno=Mano-1;
        for(int jc=1;jc<=4;jc++) {
            mcartas[jc]=0;      /* Limpia la mesa */
        }

        Resalta_Carta_Ganadora(1);
    }

    /**
     * Removes each seat's played card from its hand through indexCarta, resets the four table
     * slots to empty and marks every seat as waiting.
     */
    static void Limpia_Mesa()
    {
        for(int jc=1;jc<=4;jc++) {
            jcartas[jc][indexCarta[jc]]=0;
            tablero.Tirada[jc].setImageResource(R.drawable.hueco_carta);
            tablero.TiradaTurno(jc, "Pendiente");
        }
        if(SomosServidor) mysql_graba.Graba_Movimiento("Limpia_Mesa", "[Limpia_Mesa]|");
    }

    static void Reparte_Puntos(int umano)
    {
        // Seats 1 and 3 score for team 1 and seats 2 and 4 for team 2; Ronda counts tricks played.
        if (umano==1 || umano==3) {
            Puntos[1]++;
        }
        else {
            Puntos[2]++;
        }
        Ronda++;
        tablero.lPuntos13.setText(String.valueOf(Puntos[1]));
        tablero.lPuntos24.setText(String.valueOf(Puntos[2]));
        if(SomosServidor) mysql_graba.Graba_Movimiento("Reparte_Puntos", "[Reparte_Puntos]|"+umano);
    }

    /**
     * Muestra la carta ganadora aumentando su tamaño
     * @param opcion 1 es para resaltar, 2 para limpiar la mesa y continuar
     */
    static void Resalta_Carta_Ganadora(int opcion) {
        final int auxj = Mano;

        iCarta = indexCarta[auxj];

        if (SomosServidor) mysql_graba.Graba_Movimiento("Resalta_Carta_Ganadora", "[Resalta_Carta_Ganadora]|" + opcion + "|" + mpJugador[Mano]);
        // Only a non-client device runs the scoring and flow; a client just animates and stops its
        // countdown.
        if (!SomosCliente) {
            switch (opcion) {
                case 1:
                    Reparte_Puntos(Mano);
                    tablero.Tirada[auxj].animate().setDuration(100);
                    tablero.Tirada[auxj].animate().scaleX(1.3f).scaleY(1.3f);
                    // Total 2 with a difference of 2 means one team took both of the first two
                    // tricks (2-0), which triggers the "pido cinco" decision.
                    if (Math.abs(Puntos[1] - Puntos[2]) == 2 && (Puntos[1] + Puntos[2]) == 2) {
                        IA.Decide_Pido_Cinco(auxj);
                    }
                    if (Puntos[1] == 5 && Puntos[2] == 0) {
                        CincoSeguidas[1] = true;
                    }
                    if (Puntos[1] == 0 && Puntos[2] == 5) {
                        CincoSeguidas[2] = true;
                    }
                    // A 5-0 score while a "voy a cinco" bid is active offers the all-tricks
                    // decision after the highlight delay. For seat 1 or a "SoloZanga" seat it
                    // first raises the pending flag that blocks an early end of the round in case
                    // 2.
                    if (Math.abs(Puntos[1] - Puntos[2]) == 5 && (Puntos[1] + Puntos[2]) == 5 && (VoyaCinco[1] || VoyaCinco[2])) {
                        if(auxj == 1 || gmUsuario[auxj].equals("SoloZanga")) Pendiente_Respuesta_Cliente_Todas = true;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                IA.Decide_Pido_Todas(auxj);
                            }
                        }, TIMER_RESALTA_CARTA);
                    }
                    // The +10 ms makes this second pass run after the all-tricks decision posted
                    // with TIMER_RESALTA_CARTA.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Resalta_Carta_Ganadora(2);
                            tablero.Tirada[auxj].animate().setDuration(40);
                            tablero.Tirada[auxj].animate().scaleX(1f).scaleY(1f);
                        }
                    }, TIMER_RESALTA_CARTA+10);
                    break;
                case 2:
                    NuevaRonda=true;
                    Limpia_Mesa();
                    // Ronda above 8 means all eight cards per seat have been played, so the round
                    // ends after TIMER_ESPERA_FIN_RONDA.
                    if(Ronda>8) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mVales.Fin_Ronda();
                            }
                        }, TIMER_ESPERA_FIN_RONDA);
                    }
                    else {
                        Log.d(TAG, "VoyaTodo[1]= "+VoyaTodo[1]+ " --- VoyaTodo[2]= " + VoyaTodo[2]+" --- RespuestaTodas= "+Pendiente_Respuesta_Cliente_Todas);
                        // The round ends early once a team has 5 or more tricks, unless an
                        // all-tricks bid is active, a decision is pending, or this is the 5-0 bid
                        // case won by seat 1; otherwise play moves on to the next turn.
                        if (Mas_De_Cinco()>0 && !VoyaTodo[1] && !VoyaTodo[2] && !Pendiente_Respuesta_Cliente_Todas && !(Math.abs(Puntos[1]-Puntos[2]) == 5 && (Puntos[1]+Puntos[2]) == 5 && (VoyaCinco[1] || VoyaCinco[2]) && auxj==1) ) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mVales.Fin_Ronda();
                                }
                            }, TIMER_ESPERA_FIN_RONDA);
                        } else {
                            MotorJuego.Gestiona_Turno();
                        }
                    }
                    // Cleared on every second pass, so a pending decision blocks only the trick
                    // that raised it.
                    Pendiente_Respuesta_Cliente_Todas=false;
                    break;
            }
        }
        else {
            // Clients handle only case 1: they animate the winner and hide the countdown; case 2
            // does nothing here.
            switch (opcion) {
                case 1:
                    tablero.Tirada[auxj].animate().setDuration(100);
                    tablero.Tirada[auxj].animate().scaleX(1.3f).scaleY(1.3f);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tablero.Tirada[auxj].animate().setDuration(40);
                            tablero.Tirada[auxj].animate().scaleX(1f).scaleY(1f);
                        }
                    }, TIMER_RESALTA_CARTA);
                    tablero.tvCuentaAtras.setVisibility(View.GONE);
                    tiempoParaTirar.stopCuentaAtras();
                    break;
            }
        }
    }

    /**
     * Returns 1 if team 1 has 5 or more tricks, otherwise 2 if team 2 has, otherwise 0; team 1 is
     * checked first.
     */
    private static int Mas_De_Cinco() {
        if (Puntos[1]>4) {
            return 1;
        } else {
            if (Puntos[2]>4) {
                return 2;
            } else {
                return 0;
            }
        }
    }

    static void PonBocadillo(int jugador, String texto) {

        tablero.Bocadillo[jugador].setVisibility(View.VISIBLE);
        tablero.txtBocadillo[jugador].setVisibility(View.VISIBLE);

        tablero.txtBocadillo[jugador].setText(texto);

        if(SomosServidor) mysql_graba.Graba_Movimiento("PonBocadillo", "[PonBocadillo]|"+jugador+"|"+texto);
    }

    /**
     * Hides the bubble of seat jugador after espera milliseconds; seat 0 hides all four. The
     * server records the call straight away, not when the bubble is hidden.
     */
    static void QuitaBocadillo(int jugador, int espera) {

        final int auxj=jugador;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (auxj==0) {
                    for(int jc=1;jc<=4;jc++) {
                        tablero.Bocadillo[jc].setVisibility(View.INVISIBLE);
                        tablero.txtBocadillo[jc].setVisibility(View.INVISIBLE);
                    }
                } else {
                    tablero.Bocadillo[auxj].setVisibility(View.INVISIBLE);
                    tablero.txtBocadillo[auxj].setVisibility(View.INVISIBLE);
                }
            }
        }, espera);

        if(SomosServidor) mysql_graba.Graba_Movimiento("QuitaBocadillo", "[QuitaBocadillo]|"+jugador+"|"+espera);
    }

    public static void GestionPidoCinco() {
        // Equipo que lleva 2 a 0; solo el equipo 1 retira su peticion de cinco
        int equipo = 0;
        if (Puntos[1] == 2 && Puntos[2] == 0) equipo = 1;
        if (Puntos[1] == 0 && Puntos[2] == 2) equipo = 2;
        if (equipo == 1) {
            VoyaCinco[equipo] = false;
        }
    }

    /**
     * Shows the cards of seats 2 to 4 face up; played slots (0) and the cSolo seat show an empty
     * slot instead.
     */
    static void Ver_Cartas() {
        for(int jc=1;jc<=8;jc++) {
            if (jcartas[2][jc]==0 || cSolo==2) tablero.jugador2[jc].setImageResource(R.drawable.hueco_carta);
            else tablero.jugador2[jc].setImageResource(imageArray[jcartas[2][jc]]);
            if (jcartas[3][jc]==0 || cSolo==3) tablero.jugador3[jc].setImageResource(R.drawable.hueco_carta);
            else tablero.jugador3[jc].setImageResource(imageArray[jcartas[3][jc]]);
            if (jcartas[4][jc]==0 || cSolo==4) tablero.jugador4[jc].setImageResource(R.drawable.hueco_carta);
            else tablero.jugador4[jc].setImageResource(imageArray[jcartas[4][jc]]);
        }
    }

    /**
     * Returns the first seat 1..4 whose mpJugador name equals jNombre, or 0 when none does;
     * jNombre must not be null.
     */
    static int JugadorporNombre(String jNombre) {
        int j=0;

        for(int jc=1;jc<=4;jc++) {
            if(jNombre.equals(mpJugador[jc])) {
                j=jc;
                break;
            }
        }

        return(j);
    }

    /**
     * Delay before replaying a recorded move: a card throw waits TIMER_MOVIMIENTO_CARTA+100, a
     * highlight with argument "1" waits TIMER_RESALTA_CARTA+100, and anything else waits 0.
     */
    static int retardoJugada(String funcion, String argumento) {
        int retardo=0;
        switch (funcion) {
            case "[TiradadeCarta_Cliente]":
                retardo=TIMER_MOVIMIENTO_CARTA;
                break;
            case "[Resalta_Carta_Ganadora]":
                if (argumento.equals("1")) retardo=TIMER_RESALTA_CARTA;
                else return 0;
                break;
            default:
                return 0;
        }
        return retardo+100;
    }

    /**
     * Resets all four seats to waiting; 0 marks nobody. Otherwise it marks that seat and, only in
     * PartidaMJ games, moves the countdown to it.
     */
    static void marcaTocaJugador(int jTurnoMarcar) {
        for(int jc=1;jc<=4;jc++) tablero.TiradaTurno(jc,"Pendiente");
        if (jTurnoMarcar==0) return;
        tablero.TiradaTurno(jTurnoMarcar,"Toca");
        if(PartidaMJ) tiempoParaTirar.setJugadorCuentaAtras(jTurnoMarcar);
    }

        /**
         * Appends each tap to combinacionMarcada and reveals the other seats' cards when the
         * accumulated text matches the fixed sequence.
         */
        static void combinacionVerCartas(String pulsada) {
            combinacionMarcada+=pulsada;
            Log.e(TAG,"Combinacion = " + combinacionMarcada);
            if (combinacionMarcada.equals("2751")) Ver_Cartas();
            // The reset comes after the match check, so a matching four-character sequence still
            // triggers Ver_Cartas before the buffer is cleared for the next attempt.
            if (combinacionMarcada.length()>=4) combinacionMarcada="";
    }
}
