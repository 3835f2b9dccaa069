/*
 * Settles a pair's vales (betting tokens) for a round, on the balances Vales[1] for seats 1 and 3
 * and Vales[2] for seats 2 and 4, through the static game state inherited from Variables.
 * Pone_Vales and Pone_Vales_Fianza move vales from a pair onto the table or into the Fianza pot,
 * and Juega_Solo sets up a seat playing without its partner. Fin_Ronda runs the end of a round in
 * a fixed order: the solo bet, then Estuche, Fianza, the Cinco and Todas bets, then the vales on
 * the table. Each step writes its own column of ResultadoMarcador, which the server then
 * serializes and logs before the scoreboard is shown.
 */
package com.syrelix.angelgmedina.zanga;

/**
 * Only static members, so every method reads and writes the shared state inherited from Variables
 * and needs no instance.
 */
public class mVales extends Variables {

    // Devuelve la pareja (1 o 2) que tiene las cartas de valor 33, 32 y 31; 0 si ninguna
    public static int Estuche_Inicial( ) {

        int r= 0;
        // EleccionTriunfo is true only for the duration of Asigna_Valor_Cartas and is reset right
        // after, so the ValorCartas read below are the ones computed with the flag raised.
        EleccionTriunfo = true;
        Funciones.Asigna_Valor_Cartas( );
        EleccionTriunfo = false;
        int Carta33 = 0;
        int Carta32 = 0;
        int Carta31 = 0;

        // Seats 1 and 3 are scanned together as pair 1, over hand slots 1 to 8; the three
        // found-flags only ever go from 0 to 1, so holding the same value twice does not count
        // twice.
        for (int i = 1; i <= 8; i++) {
            // A seat whose number equals cSolo is skipped, because its hand was cleared when its
            // partner chose to play solo.
            if ((ValorCartas[jcartas[1][i]] == 33) && (cSolo != 1)) {
                Carta33 = 1;
            }
            if ((ValorCartas[jcartas[1][i]] == 32) && (cSolo != 1)) {
                Carta32 = 1;
            }
            if ((ValorCartas[jcartas[1][i]] == 31) && (cSolo != 1)) {
                Carta31 = 1;
            }
            if ((ValorCartas[jcartas[3][i]] == 33) && (cSolo != 3)) {
                Carta33 = 1;
            }
            if ((ValorCartas[jcartas[3][i]] == 32) && (cSolo != 3)) {
                Carta32 = 1;
            }
            if ((ValorCartas[jcartas[3][i]] == 31) && (cSolo != 3)) {
                Carta31 = 1;
            }
        }
        // All three values must be present somewhere in the pair's two hands; for example 33 in
        // seat 1 and 32 and 31 in seat 3 gives 3 and returns 1.
        if (Carta33 + Carta32 + Carta31 == 3) return 1;

        Carta33 = 0;
        Carta32 = 0;
        Carta31 = 0;
        for (int i = 1; i <= 8; i++) {
            if ((ValorCartas[jcartas[2][i]] == 33) && (cSolo != 2)) {
                Carta33 = 1;
            }
            if ((ValorCartas[jcartas[2][i]] == 32) && (cSolo != 2)) {
                Carta32 = 1;
            }
            if ((ValorCartas[jcartas[2][i]] == 31) && (cSolo != 2)) {
                Carta31 = 1;
            }
            if ((ValorCartas[jcartas[4][i]] == 33) && (cSolo != 4)) {
                Carta33 = 1;
            }
            if ((ValorCartas[jcartas[4][i]] == 32) && (cSolo != 4)) {
                Carta32 = 1;
            }
            if ((ValorCartas[jcartas[4][i]] == 31) && (cSolo != 4)) {
                Carta31 = 1;
            }
        }
        // Pair 1 is tested first, so if both pairs qualified, pair 1 would be returned.
        if (Carta33 + Carta32 + Carta31 == 3) return 2;
        return r;
    }

    /**
     * Fills only column 2 of ResultadoMarcador for both pairs; Vales is not changed here.
     */
    public static void sub_Estuche(int Jugador1 , int Jugador2 ) { // Reparte vales de Estuche

        int nVales = 0;
        Boolean[] Estuche = new Boolean[3];
        int Contrario = 0;
        Estuche[1] = false;
        Estuche[2] = false;
        if (Jugador1 == 1) Contrario = 2;  // El otro jugador
        if (Jugador1 == 2) Contrario = 1;

        if (ParejaEstuche == 0 ) return; // Sin Estuche
        if (ParejaEstuche == 1) Estuche[1] = true; // La pareja 1 Tiene Estuche
        if (ParejaEstuche == 2) Estuche[2] = true; // La pareja 2 Tiene Estuche
        // The stake is the smallest of 2 and both balances, e.g. Vales 5 and 1 give 1, and Vales 4
        // and 3 give 2.
        nVales = Minimo(2,Minimo(Vales[1], Vales[2]));  // Media Baza 1 o 2

        if (nVales == 0) return;

        // Both blocks set the same signs, so which pair holds the Estuche does not change the
        // outcome: Jugador1 gains nVales only when Jugador2 equals it, and otherwise loses them.
        if (Estuche[Jugador1]) {
            if (Jugador2 == Jugador1) {
                ResultadoMarcador[Jugador1][2] =  nVales;
                ResultadoMarcador[Contrario][2] = -nVales;
            }
            else {
                ResultadoMarcador[Jugador1][2] = -nVales;
                ResultadoMarcador[Contrario][2] = nVales;
            }
         }

        // Contrario stays 0 unless Jugador1 is 1 or 2, so callers pass a pair number and not a
        // seat.
        if (Estuche[Contrario]) {
            if (Jugador2 == Jugador1) {
                ResultadoMarcador[Jugador1][2] =  nVales;
                ResultadoMarcador[Contrario][2] = -nVales;
            }
            else {
                ResultadoMarcador[Jugador1][2] = -nVales;
                ResultadoMarcador[Contrario][2] =  nVales;
            }
        }
    }

    /**
     * Moves up to Cantidad vales from the other pair to Jugador, capped by what the other pair
     * holds; with the other pair at 1 and Cantidad 2, Jugador gains 1 and the other pair ends at
     * 0.
     */
    public static void Cobra_n_Vales(int Jugador, int Cantidad) {
        int Contrario = 0;
        if (Jugador == 1) Contrario = 2;
        if (Jugador == 2) Contrario = 1;

        // The total of Vales[1] and Vales[2] stays the same, and neither balance goes negative.
        if (Vales[Contrario] < Cantidad) {
            Vales[Jugador] += Vales[Contrario];
            Vales[Contrario] = 0;
        }
        else {
            Vales[Jugador] += Cantidad;
            Vales[Contrario] -= Cantidad;
        }
    }

    /**
     * Seats 1 and 3 pay from Vales[1], and seats 2 and 4 pay from Vales[2].
     */
    public static void Pone_Vales(int jugador, int nvales) {
        int nValesMesaTemp = ValesMesa;
        // Caps the bet at the pair's balance; with Vales[1] at 3 and nvales at 5, seat 3 puts only
        // 3 on the table.
        if (((jugador == 1) || (jugador == 3)) && Vales[1] < nvales) nvales = Vales[1];
        if (((jugador == 2) || (jugador == 4)) && Vales[2] < nvales) nvales = Vales[2];
        if ((jugador == 1) || (jugador == 3)) Vales[1] -= nvales;
        if ((jugador == 2) || (jugador == 4)) Vales[2] -= nvales;
        nValesMesaTemp += nvales;

        tablero.lVales13.setText(String.valueOf(Vales[1]));
        tablero.lVales24.setText(String.valueOf(Vales[2]));
        tablero.lVales.setText(String.valueOf(nValesMesaTemp));
        // The total is kept in a local and written back to ValesMesa only after the three labels
        // are set.
        ValesMesa = nValesMesaTemp;

        // The capped amount, not the requested one, is recorded in the movement log.
        if (SomosServidor) {
            mysql_graba.Graba_Movimiento("Pone_Vales", "[Pone_Vales]|" + jugador +  "|" + nvales);
        }

    }

    /**
     * jugador and nvales are not read; each pair always puts in at most 2 vales.
     */
    public static void Pone_Vales_Fianza(int jugador, int nvales) {
        int f1 = 0;
        int f2 = 0;

        // With Vales[1] at 1 and Vales[2] at 7, f1 is 1 and f2 is 2, so Fianza grows by 3.
        if (Vales[1] < 2) f1 = Vales[1];
        else f1 = 2;

        if (Vales[2] < 2) f2 = Vales[2];
        else f2 = 2;

        Vales[1] -= f1;
        Vales[2] -= f2;
        Fianza += f1 + f2;

        tablero.lVales13.setText(String.valueOf(Vales[1]));
        tablero.lVales24.setText(String.valueOf(Vales[2]));
        tablero.txtFianza = "Fianza";
        tablero.lFianza.setText(String.valueOf(Fianza));
    }

    /**
     * Clears PendienteRepartirFianza, moves the whole Fianza to one pair, records it in column 3,
     * and empties the pot and its label.
     */
    public static void Reparte_Vales_Fianza(int Ganadora, int ManoActual) { // Repartir los vales de fianza al ganador de partida
        int Perdedora = 0;
        PendienteRepartirFianza = false;
        if (Ganadora == 1) Perdedora = 2;
        if (Ganadora == 2) Perdedora = 1;

        // Fin_Ronda calls this as (ManoActual, Ganadora), so the first parameter holds the mano
        // pair and the second the winner; either branch then pays the pair that won the hand.
        if (Ganadora == ManoActual) {
            ResultadoMarcador[Ganadora][3] = Fianza;
            Vales[Ganadora] += Fianza;
        }
        else {
            ResultadoMarcador[Perdedora][3] = Fianza;
            Vales[Perdedora] += Fianza;
        }
        Fianza = 0;

        tablero.lVales13.setText(String.valueOf(Vales[1]));
        tablero.lVales24.setText(String.valueOf(Vales[2]));
        tablero.lFianza.setText("");
        tablero.txtFianza = "";

    }

    /**
     * JugadorSolo is a seat from 1 to 4; its partner across the table, two seats away, has its
     * hand images cleared and mcartas set to 0, and becomes cSolo.
     */
    public static void Juega_Solo(int JugadorSolo) {
        for (int i = 1; i <= 8 ; i++) {
            // The switch sits inside the card loop, so cSolo and mcartas are set again on each of
            // the 8 passes with the same value.
            switch (JugadorSolo) {
                case 1: {
                            tablero.jugador3[i].setImageResource(R.drawable.hueco_carta); // Quitar Cartas
                            cSolo = 3;
                            mcartas[3] = 0;
                } break;
                case 2:{
                            tablero.jugador4[i].setImageResource(R.drawable.hueco_carta); // Quitar Cartas
                            cSolo = 4;
                            mcartas[4] = 0;
                } break;
                case 3:{
                            tablero.jugador1[i].setImageResource(R.drawable.hueco_carta); // Quitar Cartas
                            cSolo = 1;
                            mcartas[1] = 0;
                            // When seat 3 plays solo, its hand is shown: by Ver_Cartas on every
                            // pass when PartidaMJ is false, or one card at a time otherwise.
                            if (!PartidaMJ)  Funciones.Ver_Cartas();
                            else     tablero.jugador3[i].setImageResource(imageArray[jcartas[3][i]]); // Poner Carta Vista

                } break;
                case 4: {
                            tablero.jugador2[i].setImageResource(R.drawable.hueco_carta); // Quitar Cartas
                            cSolo = 2;
                            mcartas[2] = 0;
                } break;
            }
        }
        // Marking every suit missing for cSolo lets suit checks treat the partner as holding
        // nothing.
        PaloNoTieneJugador[cSolo][1] = true; // El palo Oro no lo va a tener en sus cartas nunca
        PaloNoTieneJugador[cSolo][2] = true; // El palo Copas no lo va a tener en sus cartas nunca
        PaloNoTieneJugador[cSolo][3] = true; // El palo Espada no lo va a tener en sus cartas nunca
        PaloNoTieneJugador[cSolo][4] = true; // El palo Basto no lo va a tener en sus cartas nunca
        // Solo holds the playing seat, not the partner; Fin_Ronda reads it to pick which pair bet
        // solo.
        Solo = JugadorSolo;
        if (SomosServidor) {
            mysql_graba.Graba_Movimiento("Juega_Solo", "[Juega_Solo]|" + JugadorSolo);
        }
    }

    /**
     * Only called when VoyaCinco[Jugador] is true, so the else branch is the case where the
     * announced five in a row did not happen.
     */
    public static void  ReparteVales_Cinco(int Jugador) {
        int Contrario = 0;
        Boolean False = false;
        if (Jugador == 1) Contrario = 2;
        if (Jugador == 2) Contrario = 1;

        int nVales = Minimo(2, Minimo(Vales[1], Vales[2])); // La apuesta es la minima entre las apuestas iniciales

        // Both the announcement and CincoSeguidas must be true for Jugador to win; the stake of up
        // to 2 is both recorded in column 4 and moved by Cobra_n_Vales.
        if (VoyaCinco[Jugador] && (CincoSeguidas[Jugador])) {
            ResultadoMarcador[Jugador][4] = nVales;
            ResultadoMarcador[Contrario][4] = -nVales;
            Cobra_n_Vales(Jugador, nVales);
        }
        else {
            ResultadoMarcador[Jugador][4] = -nVales;
            ResultadoMarcador[Contrario][4] = nVales;
            Cobra_n_Vales(Contrario, nVales);
        }
        // Both flags are cleared, so a second call in the same round makes no second payout.
        VoyaCinco[Jugador] = False;
        CincoSeguidas[Jugador] = False;

    }

    /**
     * Same scheme as ReparteVales_Cinco, but recorded in column 5.
     */
    public static void ReparteVales_Todas(int Jugador) {

        int Contrario = 0;
        if (Jugador == 1) Contrario = 2;
        if (Jugador == 2) Contrario = 1;

        int nVales = Minimo (2, Minimo(Vales[1], Vales[2])); // La apuesta es la minima entre las apuestas iniciales

        // The bet is won only when that pair's Puntos is exactly 8.
        if (VoyaTodo[Jugador] && (Puntos[Jugador] == 8)) {
            ResultadoMarcador[Jugador][5] = nVales;
            ResultadoMarcador[Contrario][5] = -nVales;
            Cobra_n_Vales(Jugador, nVales);
        }
        else {
            ResultadoMarcador[Jugador][5] = -nVales;
            ResultadoMarcador[Contrario][5] = nVales;
            Cobra_n_Vales(Contrario, nVales);
        }
        VoyaTodo[Jugador] = false;

    }

    /**
     * Marks NuevaRonda, shows the hands, and settles every bet of the round in order, then logs
     * the scoreboard and opens it.
     */
    public static void Fin_Ronda() {
        int[] valesIni = new int[3];
        IA.TurnoOK(0);
        // IA.TurnoOK(0) runs first, so it also runs on the client, which then stops before any
        // vales move.
        if (SomosCliente) return; // El Cliente nunca hace la ronda

        NuevaRonda = true;
        Funciones.Ver_Cartas();

        // Balances before any settlement; column 0 of the scoreboard keeps them for display.
        valesIni[1] = Vales[1]; // Guardanos los vales iniciales
        valesIni[2] = Vales[2];
        int valesMesaFinal = ValesMesa;

        ResultadoMarcador[1][0] = Vales[1];
        ResultadoMarcador[2][0] = Vales[2];

        // Stake of the solo bet, e.g. balances 4 and 1 give 1.
        int n = Minimo(valesIni[2], Minimo(valesIni[1], 2));
        // Solo 1 or 3 means pair 1 played solo; Solo 0 skips the solo bet entirely.
        if ((Solo == 1 ) || (Solo == 3))  {       // 1 contra 2
            // A tie counts as a loss for the solo pair, since a strict win is required.
            if (Puntos[1] > Puntos[2]) {


                ResultadoMarcador[1][1] = n;
                ResultadoMarcador[2][1] = -n;
                Vales[1] += n;
                Vales[2] -= n;
                if ((QueJuegeElSistemaSolo != 0) && (DecisionAnalizar == 0)) { // Decisión de Juega Solo
                    String resultado = String.valueOf(Puntos[1]) + ";" + String.valueOf(Puntos[2]) + ";1";
                }
                // The regression record is extended only when txt is already non-empty: "1,1" for
                // a win, "2,0" for a tie and "3,0" for a loss.
                if (!txt.equals("")) txt += "1,1";
            }
            else {
                ResultadoMarcador[1][1] = -n;
                ResultadoMarcador[2][1] = n;
                Vales[1] -= n;
                Vales[2] += n;
                if ((QueJuegeElSistemaSolo != 0) && (DecisionAnalizar == 0)) {
                    String resultado = String.valueOf(Puntos[1]) + ";" + String.valueOf(Puntos[2]) + ";0";
                }
                if (!txt.equals(""))  {
                    if (Puntos[1] == Puntos[2]) txt += "2,0";
                    else txt += "3,0";
                }
            }
        }
        else if ((Solo == 2 ) || (Solo == 4))  {       // 2 contra 1
            if (Puntos[2] > Puntos[1]) {
                ResultadoMarcador[2][1] = n;
                ResultadoMarcador[1][1] = -n;
                Vales[2] += n;
                Vales[1] -= n;
                if ((QueJuegeElSistemaSolo != 0) && (DecisionAnalizar == 0)){
                    String resultado = String.valueOf(Puntos[2]) + ";" + String.valueOf(Puntos[1]) + ";1";
                }
                if (!txt.equals("")) txt += "1,1";
            }
            else  {
                ResultadoMarcador[2][1] = -n;
                ResultadoMarcador[1][1] = n;
                Vales[2] -= n;
                Vales[1] += n;
                if ((QueJuegeElSistemaSolo != 0) && (DecisionAnalizar == 0)){
                    String resultado = String.valueOf(Puntos[2]) + ";" + String.valueOf(Puntos[1]) + ";0";
                }
                if (!txt.equals(""))  {
                    if (Puntos[1] == Puntos[2]) txt += "2,0";
                    else txt += "3,0";
                }
            }
        }

        // The record is saved only when a solo bet was played; Solo is then reset to 0 for the
        // next round.
        if (((!txt.equals("")) && (Solo != 0))) mysql.grabaRegresion(txt);
        Solo = 0; // No hay solo

        // Ahora vamos con el reparto de otros vales

        // Primero determinamos la pareja mano y la Ganadora
        int Ganadora = 0;
        int ManoActual = 0; // Esto es para ver luego los vales de Fianza

        // The mano pair wins the hand only with strictly more Puntos; a tie gives the hand to the
        // other pair.
        if ((vMano== 1) || (vMano == 3)) { // Mano 1 y 3 Dan baza
            if (Puntos[1] - Puntos[2] > 0)   {
                Ganadora = 1;
            }
            else  {
                int aux = Puntos[1];
                int aux2 = Puntos[2];
                Ganadora = 2;
            }
            ManoActual = 1;
        }
        else {               // Mano 2 y 4  Dan baza
            if (Puntos[2] - Puntos[1] > 0) {
                Ganadora = 2;
            }
            else {
                int aux = Puntos[2];
                int aux2 = Puntos[1];
                Ganadora = 1;
            }
            ManoActual = 2;
        }


        // Ganadora comes second; sub_Estuche gives the stake to the mano pair only when the two
        // arguments are equal.
        sub_Estuche(ManoActual, Ganadora);     // Vemos quien se lleva el Estuche
        tablero.Poner_Imagen_Triunfo(0);        // Quitar Imagen Palo de Triunfo

        // Falta repartir las fianzas
        if (PendienteRepartirFianza) Reparte_Vales_Fianza(ManoActual, Ganadora);
        // Hay que ver si han ido y cantado Cinco Partidas o Todas

        if (VoyaCinco[1]) ReparteVales_Cinco(1);
        // Each pair's Cinco and Todas bets are settled separately, after the Estuche and Fianza.
        if (VoyaCinco[2]) ReparteVales_Cinco(2);
        if (VoyaTodo[1]) ReparteVales_Todas(1);
        if (VoyaTodo[2]) ReparteVales_Todas(2);
        // Hay que Anotar los Vales en Mesa Perdidos



        if ((vMano == 1) || (vMano == 3)) { // Mano 1 y 3 Dan baza
            // Column 6 records the vales on the table: the mano pair gets +ValesMesa on a win
            // (GANAN), and the result text is built from the two player names of that pair.
            if (Puntos[1] > Puntos[2]) {
                lblResultado = "Juegan " + tablero.txtNombre[1].getText() + " - " + tablero.txtNombre[3].getText() + " y GANAN";
                ResultadoMarcador[1][6] = ValesMesa;
                if ((QueJuegeElSistemaSolo != 0) && (DecisionAnalizar == 2)) {
                    String resultado = String.valueOf(Puntos[1]) + ";" + String.valueOf(Puntos[2]) + ";GANA";
                }
            }
            else {
                // On a tie (PUESTA), only the mano pair gets a negative entry, capped by its
                // balance after the earlier settlements; e.g. ValesMesa 6 and Vales[1] 4 give -4.
                if (Puntos[1] == Puntos[2]) { // Vales en mesa repartido entre quien no hemos ganado
                    ResultadoMarcador[1][6] = -Minimo(ValesMesa,Vales[1]);
                    lblResultado = "Juegan " + tablero.txtNombre[1].getText() + " - " + tablero.txtNombre[3].getText() + " y la jugada queda PUESTA";
                    if ((QueJuegeElSistemaSolo != 0) && (DecisionAnalizar == 2)) {
                        String resultado = String.valueOf(Puntos[1]) + ";" + String.valueOf(Puntos[2]) + ";PUESTA";
                    }
                }
                else {
                    // On a loss (CODILLO), the other pair is credited the full table amount, while
                    // the mano pair's debit is capped by its current balance.
                    ResultadoMarcador[1][6] = -Minimo(valesMesaFinal, Vales[1]);
                    ResultadoMarcador[2][6] = valesMesaFinal;
                    lblResultado = "Juegan " + tablero.txtNombre[1].getText() + " - " + tablero.txtNombre[3].getText() + " y la jugada queda CODILLO";
                    ResultadoMarcador[2][6] = ValesMesa;
                    if ((QueJuegeElSistemaSolo != 0) && (DecisionAnalizar == 2)) {
                        String resultado = String.valueOf(Puntos[1]) + ";" + String.valueOf(Puntos[2]) + ";CODILLO";
                    }
                }
            }
        }
        else {               // Mano 2 y 4  Dan baza
            // Mirror of the branch above, with pair 2 as the mano pair.
            if (Puntos[2] > Puntos[1]) {
                lblResultado = "Juegan " + tablero.txtNombre[2].getText() + " - " + tablero.txtNombre[4].getText() + " y GANAN";
                ResultadoMarcador[2][6] = ValesMesa;
                if ((QueJuegeElSistemaSolo != 0) && (DecisionAnalizar == 2)) {
                    String resultado = String.valueOf(Puntos[2]) + ";" + String.valueOf(Puntos[1]) + ";GANA";
                }
            }
            else {
                if (Puntos[2] == Puntos[1]) { // Vales en mesa repartido entre quien no hemos ganado
                    ResultadoMarcador[2][6] =  -Minimo(ValesMesa, Vales[2]);
                    lblResultado = "Juegan " + tablero.txtNombre[2].getText() + " - " + tablero.txtNombre[4].getText() + " y la jugada queda PUESTA";
                    if ((QueJuegeElSistemaSolo != 0) && (DecisionAnalizar == 2)) {
                        String resultado = String.valueOf(Puntos[2]) + ";" + String.valueOf(Puntos[1]) + ";PUESTA";
                    }
                }
                else {
                    ResultadoMarcador[1][6] =  valesMesaFinal;
                    ResultadoMarcador[2][6] = -Minimo(valesMesaFinal, Vales[2]);
                    lblResultado = "Juegan " + tablero.txtNombre[2].getText() + " - " + tablero.txtNombre[4].getText() + " y la jugada queda CODILLO";
                    if ((QueJuegeElSistemaSolo != 0) && (DecisionAnalizar == 2)) {
                        String resultado = String.valueOf(Puntos[2]) + ";" + String.valueOf(Puntos[1]) + ";CODILLO";
                    }
                }
            }
        }

        // Only the server logs the result: pair 1's columns 0 to 6, then pair 2's, each after a
        // '|', then the result text, i.e. 14 numbers plus lblResultado.
        if (SomosServidor) {
            String TNombres = "[RepresentaResultadoMarcador]";
            for (int f = 1; f <= 2; f++) { // Bucle por los resultados
                for (int c = 0; c <= 6; c++) {
                    TNombres += "|" + ResultadoMarcador[f][c];
                }
            }
            TNombres += "|" + lblResultado;
            mysql_graba.Graba_Movimiento("RepresentaResultadoMarcador", TNombres);
        }

        // Runs on the server and in local play alike, after every column of ResultadoMarcador has
        // been filled.
        tablero.irMarcador();

    }

}
