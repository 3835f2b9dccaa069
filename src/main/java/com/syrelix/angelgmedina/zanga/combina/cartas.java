/*
 * Runs card play for a four-seat trick game with a 40-card deck. A fifth hand is dealt but never
 * placed on the table. Cards are numbered 1 to 40 in four suits of ten. Asigna_Valor_Cartas turns
 * the trump suit, the led suit and the fixed top cards 21 and 31 into one per-card strength table,
 * which trick evaluation, the legality check and the card choosers all read. Choosing a card goes
 * through Elige_Carta_Para_Tirar: it either leads, using win chances from ProbabilidadGanarCarta,
 * or follows, using the legal set in cPosible and Mejor_que_Contrario. All methods share the hand,
 * table, played-card and void-suit arrays, so values are only current after Asigna_Valor_Cartas
 * has run for the present pMano and pTriunfo.
 */
package com.syrelix.angelgmedina.zanga.combina;

import com.syrelix.angelgmedina.zanga.Variables;

import java.util.Arrays;

/**
 * Seats, players and hand slots are 1-based throughout; index 0 is never a real card, seat or
 * slot, and card 0 marks an empty place.
 */
public class cartas {

    /**
     * Strength of each card 1..40 under the current trump and led suit, as filled by
     * Asigna_Valor_Cartas; entry 0 stays 0 so empty slots and empty seats compare lowest.
     */
    int ValorCartas[] = new int[41];
    /**
     * Trump suit; ProbabilidadGanarCarta passes it to Cartas_por_Tirar_del_Palo as a suit, so it
     * must be 1 to 4 by then.
     */
    int pTriunfo = 0;
    int[] indexCarta;
    /**
     * Legality flag per hand slot 1..8: 1 when that slot may be played now, 0 otherwise; the
     * Maximo_* choosers multiply by it so illegal slots score 0.
     */
    int[] cPosible;

    int Mano; //Jugador que tiene la mano en la mesa
    int pMano; //Palo de la carta de quien tiene la mano
    int vMano; // Ganador de la Ronda Anterior
    int SuperMano; // Ganador en el Super
    /**
     * Seat being examined; Evalua_Jugada leaves it one below the trick winner, and
     * Memoria_Palo_No_Tiene_Jugador treats it as the follower that has just played.
     */
    int Turno;

    /**
     * Rows 1..5 are players and columns 1..8 are slots; a played slot is set to 0 and the hand is
     * not compacted.
     */
    int[][] jcartas = new int[7][9];  //Matriz Cartas de cada Jugador
    /**
     * Indexed [player 1..5][suit 1..4]; set from failures to follow suit and cleared at each game
     * or round start.
     */
    boolean[][] PaloNoTieneJugador;     // Indica si un Jugador no tiene un palo
    /**
     * Filled only by the deal; 0 means not dealt, which the counting helpers treat as not in the
     * asking player's hand.
     */
    int[] CartaJugador = new int[41]; //Indica en que Jugador está esa carta
    /**
     * Indexed by seat 1..4; 0 means that seat has not played this trick. Evalua_Jugada clears it
     * after scoring.
     */
    int[] mcartas = new int[5]; //Cartas que se juegan
    /**
     * While true, Asigna_Valor_Cartas skips the led-suit bonus.
     */
    boolean EleccionTriunfo = false;


    /**
     * Card-indexed: the seat that played the card, or 0 while it is unplayed.
     */
    int[] CartasJugadas = new int[41];

    /**
     * Count of recorded plays; ProbabilidadGanarCarta subtracts it from 40 to size the unknown
     * pool.
     */
    int CartasConocidas = 0;

    /**
     * Tricks won: [1] for seats 1 and 3, [2] for seats 2 and 4; their sum is the number of tricks
     * already played.
     */
    int[] Puntos;

    boolean NuevaRonda;

    /**
     * Search depth; Elige_Carta_Para_Tirar_Comb hands profundidad + 1 to motor.
     */
    int profundidad;
    int Ronda;

    /**
     * Sizes leave index 0 unused: suits 1..4, players 1..5, slots 1..8, seats 1..4.
     */
    public cartas() {
        indexCarta = new int[5];
        Puntos = new int[3];
        PaloNoTieneJugador = new boolean[6][5];
        cPosible = new int[9];
    }

    /**
     * Shuffles by rejection sampling: each step draws 1..40 until an unused card comes up, which
     * makes Orden[1..40] a permutation. It then deals Orden in blocks of eight, so player n gets
     * Orden[8n-7..8n]. Only jcartas and CartaJugador are written; no other state is reset.
     */
    void Reparte_Cartas() {

        int a, c, m, n;
        boolean f;
        int[] VCartas = new int[41];
        int[] Orden = new int[41];
        for (n = 1; n <= 40; n++) {
            VCartas[n] = 0;
        }
        m = 40;
        while (m >= 1) {
            f = false;
            while (!f) {
                c = (int) (Math.random() * 40) + 1;
                if (VCartas[c] == 0) {
                    VCartas[c] = 1;
                    // 41 - m runs from 1 to 40 as m counts down from 40 to 1.
                    Orden[41 - m] = c;
                    f = true;
                }
            }
            m = m - 1;
        }
        a = 1;
        for (n = 1; n <= 5; n++) {
            for (m = 1; m <= 8; m++) {
                jcartas[n][m] = Orden[a];
                CartaJugador[Orden[a]] = n;
                a = a + 1;
            }
        }
    }

    /**
     * Finds the first leader: the holder of CartaGanaRonda, or, while that holder is player 5, the
     * holder of the next lower card. If card 15 is held by player 5 and card 14 by player 2,
     * player 2 becomes Mano, SuperMano, vMano and Turno. The loop ends only on a card in hands
     * 1..4, so the card searched must be held by a dealt player.
     */
    void Mano_1Ronda(int CartaGanaRonda) {
        boolean GanoRonda = false;
        int ContadorJ = 0;
        int n = CartaGanaRonda;
        int m;
        while (!GanoRonda) {
            m = 1;
            ContadorJ = 0;
            while (m <= 5 && ContadorJ == 0) {
                int i = 1;
                while (i <= 8 && ContadorJ == 0) {
                    if (jcartas[m][i] == n) {
                        GanoRonda = true;
                        // Setting i to 9 and ContadorJ to nonzero ends both scans.
                        i = 9;
                        ContadorJ = m;
                    }
                    i++;
                }
                m = m + 1;
            }
            // Si la carta la tiene el jugador 5 se busca la carta anterior
            if (ContadorJ == 5) {
                GanoRonda = false;
                n = n - 1;
            }
        }
        Mano = ContadorJ;
        SuperMano = ContadorJ;
        vMano = ContadorJ;
        Turno = ContadorJ;
    }

    /**
     * Rebuilds ValorCartas from scratch: base ranks, +10 for the led suit, then the trump scale,
     * with cards 21 and 31 fixed at 33 and 31. Side cards end in 1..10, led-suit cards in 11..20,
     * plain trumps in 22..30 and the three top cards above 30. Callers therefore test value < 11,
     * >= 22 or > 30 to classify a card.
     */
    void Asigna_Valor_Cartas() {

        // When a follower is evaluating and vMano equals SuperMano, the led suit is re-read from
        // the lead card. The > 30 check uses the table from before this rebuild, so a lead of 21,
        // 31 or the trump's 32-valued card counts as a trump lead.
        if (Mano != Turno) {
            if (vMano == SuperMano) {
                pMano = fPalo(mcartas[Mano]);
                if (ValorCartas[mcartas[Mano]] > 30) {
                    pMano = pTriunfo;
                }
            }
        }
        // valores is the same array as the field, so every write below lands in ValorCartas.
        int[] valores = ValorCartas;

        int n;
        // Suits 1 and 2: positions 10..8 keep their number and 7..1 map to 1..7, so card 7 is the
        // lowest and card 1 ranks 7.
        valores[10] = 10;
        valores[9] = 9;
        valores[8] = 8;
        valores[7] = 1;
        valores[6] = 2;
        valores[5] = 3;
        valores[4] = 4;
        valores[3] = 5;
        valores[2] = 6;
        valores[1] = 7;

        valores[20] = 10;
        valores[19] = 9;
        valores[18] = 8;
        valores[17] = 1;
        valores[16] = 2;
        valores[15] = 3;
        valores[14] = 4;
        valores[13] = 5;
        valores[12] = 6;
        valores[11] = 7;

        // Suits 3 and 4 rank by their number, except the first card of each (21 and 31), which is
        // a top card worth 33 or 31 whatever the trump.
        valores[30] = 10;
        valores[29] = 9;
        valores[28] = 8;
        valores[27] = 7;
        valores[26] = 6;
        valores[25] = 5;
        valores[24] = 4;
        valores[23] = 3;
        valores[22] = 2;
        valores[21] = 33;

        valores[40] = 10;
        valores[39] = 9;
        valores[38] = 8;
        valores[37] = 7;
        valores[36] = 6;
        valores[35] = 5;
        valores[34] = 4;
        valores[33] = 3;
        valores[32] = 2;
        valores[31] = 31;

        // The led suit gains 10; with pMano 2, card 12 goes from 6 to 16. Cards 21 and 31 also
        // gain here but are reset at the end.
        if (pMano > 0 && EleccionTriunfo == false) {
            for (n = 1; n <= 10; n++) {
                valores[(pMano - 1) * 10 + n] += 10;
            }
        }
        // The trump suit is written after the bonus, so trump values do not depend on the led
        // suit. With trump 1, card 7 becomes 32, above card 1 at 30 and card 10 at 29.
        if (pTriunfo == 1) {
            valores[10] = 29;
            valores[9] = 28;
            valores[8] = 27;
            valores[7] = 32;
            valores[6] = 22;
            valores[5] = 23;
            valores[4] = 24;
            valores[3] = 25;
            valores[2] = 26;
            valores[1] = 30;
        }
        if (pTriunfo == 2) {
            valores[20] = 29;
            valores[19] = 28;
            valores[18] = 27;
            valores[17] = 32;
            valores[16] = 22;
            valores[15] = 23;
            valores[14] = 24;
            valores[13] = 25;
            valores[12] = 26;
            valores[11] = 30;
        }
        if (pTriunfo == 3) {
            valores[30] = 30;
            valores[29] = 29;
            valores[28] = 28;
            valores[27] = 27;
            valores[26] = 26;
            valores[25] = 25;
            valores[24] = 24;
            valores[23] = 23;
            valores[22] = 32;
            valores[21] = 33;
        }
        if (pTriunfo == 4) {
            valores[40] = 30;
            valores[39] = 29;
            valores[38] = 28;
            valores[37] = 27;
            valores[36] = 26;
            valores[35] = 25;
            valores[34] = 24;
            valores[33] = 23;
            valores[32] = 32;
            valores[31] = 31;
        }
        // Reasserted so neither the bonus nor a trump block can change the two top cards; index 0
        // stays 0 for empty slots.
        valores[21] = 33;
        valores[31] = 31;
        valores[0] = 0;
    }


    /**
     * Suit of a card is (carta - 1) / 10 + 1: 10 gives 1, 11 gives 2, 21 gives 3 and 40 gives 4;
     * card 0 has suit 0.
     */
    int fPalo(int carta) {
        if (carta == 0) return 0;
        return (carta - 1) / 10 + 1;
    }


    /**
     * Settles a trick: it fixes the led suit if unset, refreshes values, records the four table
     * cards as played and makes the highest value the new Mano. Only a strictly greater value
     * replaces the leader, so ties go to the lower seat: two side cards worth 10 at seats 1 and 3
     * give the trick to seat 1. Turno becomes winner - 1 and the table is cleared, so the trick's
     * cards cannot be read after this call.
     */
    void Evalua_Jugada() {
        if (pMano == 0) pMano = fPalo(mcartas[Mano]);
        Asigna_Valor_Cartas();

        int maximoValor = 0;
        int ganador = 0;
        int n;
        int[] valores = new int[5];
        for (n = 1; n <= 4; n++) {
            // Empty seats read ValorCartas[0], which is 0.
            valores[n] = ValorCartas[mcartas[n]];
            if (mcartas[n] != 0) {
                CartasJugadas[mcartas[n]] = n;
                CartasConocidas++;
            }
        }
        ganador = 1;
        maximoValor = valores[1];
        for (n = 2; n <= 4; n++) {
            if (valores[n] > maximoValor) {
                ganador = n;
                maximoValor = valores[n];
            }
        }
        Mano = ganador;
        Turno = ganador - 1;
        Arrays.fill(mcartas, 0);
    }

    /**
     * Seats 1 and 3 score into Puntos[1]; any other value, including 0 or 5, scores for Puntos[2].
     */
    void Reparte_Puntos(int jugador) {
        if (jugador == 1 || jugador == 3) Puntos[1]++;
        else Puntos[2]++;
    }

    /**
     * Resets the played-card memory, deal ownership, leaders, trump-choice flag and void flags for
     * a new game; Puntos, pTriunfo, pMano and the hands are left unchanged.
     */
    void Inicia_Partida() {
        CartasConocidas = 0;
        Arrays.fill(CartasJugadas, 0);
        Arrays.fill(CartaJugador, 0);
        SuperMano = 0;
        vMano = 0;
        Mano = 0;
        EleccionTriunfo = false;
        for (int n = 1; n <= 5; n++) {
            for (int m = 1; m <= 4; m++) PaloNoTieneJugador[n][m] = false;
        }
    }

    /**
     * Round reset: the same memory wipe as Inicia_Partida, but Mano is kept and vMano takes the
     * SuperMano winner.
     */
    void IniciaVariablesFinRonda() {
        CartasConocidas = 0;
        Arrays.fill(CartasJugadas, 0);
        Arrays.fill(CartaJugador, 0);
        for (int n = 1; n <= 5; n++) {
            for (int m = 1; m <= 4; m++) PaloNoTieneJugador[n][m] = false;
        }
        vMano = SuperMano;
    }

    /**
     * Estimates the chance that carta, seen from jugador's hand, wins, rounded to three decimals.
     * The unknown pool is 40 minus this player's cards minus recorded plays. It multiplies
     * hypergeometric factors: first that rival hands hold none of the cards that beat carta, then,
     * for a side card, that other seats are void in the suit yet hold trump. ronda 1 means carta
     * leads and both opponents answer; any other value counts only the next seat. An empty carta
     * gives 0.
     */
    double ProbabilidadGanarCarta(int jugador, int carta, int ronda) {
        double Total_Cartas_No_Jugadas;
        int CartasRivales;
        // Each trick takes one card from every hand, so after 3 tricks 5 cards remain.
        int CartasEnMano = 8 - Puntos[1] - Puntos[2]; // Cartas que quedan en la mano de cada jugador


        // At the first lead this is 40 - 8 - 0 = 32 unknown cards, and the fifth hand is among
        // them.
        Total_Cartas_No_Jugadas = 40 - CartasEnMano - CartasConocidas; // Cartas que no son del jugador ni se han jugado
        if (carta == 0) return 0;
        int palo = fPalo(carta);
        // A lead faces both opponents, less any opponent known to be void in the suit.
        if (ronda == 1) {
            if (jugador != 1 && jugador != 3) {
                CartasRivales = 2;
                if (PaloNoTieneJugador[1][palo]) CartasRivales--;
                if (PaloNoTieneJugador[3][palo]) CartasRivales--;
            } else {
                CartasRivales = 2;
                if (PaloNoTieneJugador[2][palo]) CartasRivales--;
                if (PaloNoTieneJugador[4][palo]) CartasRivales--;
            }
        } else {
            // Later in a trick only the seat after jugador is counted, wrapping from 4 to 1.
            int juga = jugador + 1;
            if (juga == 5) juga = 1;
            if (PaloNoTieneJugador[juga][palo]) CartasRivales = 0;
            else CartasRivales = 1;
        }
        double Total_Cartas_Buenas = Total_Cartas_No_Jugadas - CartasMejoresMismoPalo(jugador, carta); // Cartas desconocidas que no superan a la carta

        double prob1, prob2, prob3, prob4;

        // prob1 is the chance that CartasRivales * CartasEnMano cards drawn from the unknown pool
        // miss every better card. With 32 unknown, 2 better cards and two rivals holding 8 each,
        // 16 draws give (16 * 15) / (32 * 31), about 0.242.
        prob1 = 1;
        if (CartasRivales > 0) {
            for (int m = 1; m <= CartasRivales * CartasEnMano; m++) {
                prob1 = prob1 * (Total_Cartas_Buenas - m + 1) / (Total_Cartas_No_Jugadas - m + 1);
            }
        }

        // Total_Cartas_Palo counts unknown cards outside the suit, so each of prob2..prob4 is the
        // chance that one other hand of CartasEnMano cards holds none of the suit.
        double Total_Cartas_Palo = Total_Cartas_No_Jugadas - Cartas_por_Tirar_del_Palo(jugador, palo);
        prob2 = 1;
        prob3 = 1;
        prob4 = 1;
        for (int m = 1; m <= CartasEnMano; m++) {
            prob2 = prob2 * (Total_Cartas_Palo - m + 1) / (Total_Cartas_No_Jugadas - m + 1);
            prob3 = prob3 * (Total_Cartas_Palo - m + 1) / (Total_Cartas_No_Jugadas - m + 1);
            prob4 = prob4 * (Total_Cartas_Palo - m + 1) / (Total_Cartas_No_Jugadas - m + 1);
        }
        // Jugadores que ya no tienen el palo
        if (jugador == 1) {
            // prob2 and prob3 stand for the two opponents and prob4 for the partner (1 pairs with
            // 3, 2 with 4); a known void sets that chance to 1.
            if (PaloNoTieneJugador[2][palo]) prob2 = 1;
            if (PaloNoTieneJugador[4][palo]) prob3 = 1;
            if (PaloNoTieneJugador[3][palo]) prob4 = 1;
        }
        if (jugador == 3) {
            if (PaloNoTieneJugador[2][palo]) prob2 = 1;
            if (PaloNoTieneJugador[4][palo]) prob3 = 1;
            if (PaloNoTieneJugador[1][palo]) prob4 = 1;
        }
        if (jugador == 2) {
            if (PaloNoTieneJugador[1][palo]) prob2 = 1;
            if (PaloNoTieneJugador[3][palo]) prob3 = 1;
            if (PaloNoTieneJugador[4][palo]) prob4 = 1;
        }
        if (jugador == 4) {
            if (PaloNoTieneJugador[1][palo]) prob2 = 1;
            if (PaloNoTieneJugador[3][palo]) prob3 = 1;
            if (PaloNoTieneJugador[2][palo]) prob4 = 1;
        }
        // Outside a lead, the first-opponent and partner terms are zeroed, leaving only prob3.
        if (ronda != 1) {
            prob2 = 0;
            prob4 = 0;
        }


        // Trumps and the two top cards can only be beaten within trump, so prob1 alone is the
        // answer.
        if (palo == pTriunfo || carta == 21 || carta == 31) return Math.rint(prob1 * 1000) / 1000;
        else {

            // Repeats the void estimate for the trump suit, with the same seat mapping into
            // prob5..prob7.
            Total_Cartas_Palo = Total_Cartas_No_Jugadas - Cartas_por_Tirar_del_Palo(jugador, pTriunfo);

            double prob5, prob6, prob7;
            prob5 = 1;
            prob6 = 1;
            prob7 = 1;
            for (int m = 1; m <= CartasEnMano; m++) {
                prob5 = prob5 * (Total_Cartas_Palo - m + 1) / (Total_Cartas_No_Jugadas - m + 1);
                prob6 = prob6 * (Total_Cartas_Palo - m + 1) / (Total_Cartas_No_Jugadas - m + 1);
                prob7 = prob7 * (Total_Cartas_Palo - m + 1) / (Total_Cartas_No_Jugadas - m + 1);
            }
            if (jugador == 1) {
                if (PaloNoTieneJugador[2][pTriunfo]) prob5 = 1;
                if (PaloNoTieneJugador[4][pTriunfo]) prob6 = 1;
                if (PaloNoTieneJugador[3][pTriunfo]) prob7 = 1;
            }
            if (jugador == 3) {
                if (PaloNoTieneJugador[2][pTriunfo]) prob5 = 1;
                if (PaloNoTieneJugador[4][pTriunfo]) prob6 = 1;
                if (PaloNoTieneJugador[1][pTriunfo]) prob7 = 1;
            }
            if (jugador == 2) {
                if (PaloNoTieneJugador[1][pTriunfo]) prob5 = 1;
                if (PaloNoTieneJugador[3][pTriunfo]) prob6 = 1;
                if (PaloNoTieneJugador[4][pTriunfo]) prob7 = 1;
            }
            if (jugador == 4) {
                if (PaloNoTieneJugador[1][pTriunfo]) prob5 = 1;
                if (PaloNoTieneJugador[3][pTriunfo]) prob6 = 1;
                if (PaloNoTieneJugador[2][pTriunfo]) prob7 = 1;
            }
            if (ronda != 1) {
                prob5 = 0;
                prob7 = 0;
            }

            // q1, q2 and q3 are the chances that the first opponent, the second opponent and the
            // partner are void in carta's suit but not in trump.
            double q1, q2, q3;
            q1 = prob2 * (1 - prob5);
            q2 = prob3 * (1 - prob6);
            q3 = prob4 * (1 - prob7);

            double r1, r2, r3, r4;
            r1 = 1 - q1;
            r2 = 1 - q2;
            r3 = r1 * q3;
            r4 = q1 * q3;

            // Sums these cases: nobody ruffs and carta is not beaten; only the partner ruffs; the
            // partner and one opponent ruff, counted at half; all three ruff, counted at a third.
            // Outside a lead q1 and q3 are 0, so the result reduces to prob1 * (1 - q2).
            prob1 = prob1 * r1 * (1 - q3) * r2 + r3 * r2 + r2 * r4 / 2 + r3 * q2 / 2 + r4 * q2 / 3;

            return Math.rint(prob1 * 1000) / 1000;
        }
    }

    /**
     * Counts unplayed cards not dealt to Jugador that outrank carta under the current values. For
     * a side card it scans carta's suit and leaves out 21 and 31. For a trump or top card it scans
     * carta's block of ten up to value 30, then adds 21, 31 and the trump suit's 32-valued card.
     * With trump 1 and carta 31, only 21 (33) and card 7 (32) can count, so the result is 0 to 2.
     */
    int CartasMejoresMismoPalo(int Jugador, int carta) {
        int CartaIni, valor, n;
        int[] valores;
        int palo = fPalo(carta);
        int triunfo = 0;
        int contador = 0;
        if (palo == pTriunfo || carta == 21 || carta == 31) triunfo = 1;
        // CartaIni is the highest card of the suit, and the scans run from CartaIni - 9 to
        // CartaIni; carta must be nonzero, since suit 0 would start the scan at -9.
        switch (palo) {
            case 0:
                CartaIni = 0;
                break;
            case 1:
                CartaIni = 10;
                break;
            case 2:
                CartaIni = 20;
                break;
            case 3:
                CartaIni = 30;
                break;
            case 4:
                CartaIni = 40;
                break;
            default:
                CartaIni = 0;
                break;
        }
        valores = ValorCartas;
        if (triunfo == 0) {
            for (n = CartaIni - 9; n <= CartaIni; n++) {
                valor = valores[n];
                if (valor > valores[carta] && valor < 30 && CartasJugadas[n] == 0 && CartaJugador[n] != Jugador) contador++;
            }
        } else {
            for (n = CartaIni - 9; n <= CartaIni; n++) {
                valor = valores[n];
                if (valor > valores[carta] && valor <= 30 && CartasJugadas[n] == 0 && CartaJugador[n] != Jugador) contador++;
            }
            // 21 and 31 are added separately because the block scan stops at 30; when they fall
            // inside the scanned block their 33 or 31 was already excluded there, so nothing is
            // counted twice.
            if (valores[21] > valores[carta] && CartasJugadas[21] == 0 && CartaJugador[21] != Jugador) contador++;
            if (valores[31] > valores[carta] && CartasJugadas[31] == 0 && CartaJugador[31] != Jugador) contador++;


            // The trump suit's 32-valued card is also above the scan's limit, so it is checked
            // here.
            switch (pTriunfo) {
                case 1:
                    if (valores[7] > valores[carta] && CartasJugadas[7] == 0 && CartaJugador[7] != Jugador) contador++;
                    break;
                case 2:
                    if (valores[17] > valores[carta] && CartasJugadas[17] == 0 && CartaJugador[17] != Jugador) contador++;
                    break;
                case 3:
                    if (valores[22] > valores[carta] && CartasJugadas[22] == 0 && CartaJugador[22] != Jugador) contador++;
                    break;
                case 4:
                    if (valores[32] > valores[carta] && CartasJugadas[32] == 0 && CartaJugador[32] != Jugador) contador++;
                    break;
            }
        }
        return contador;
    }


    /**
     * Counts cards of a suit still outstanding outside Jugador's hand: unplayed and not dealt to
     * Jugador. For a side suit the top cards 21 and 31 are left out because they rank above 29.
     * For the trump suit, those two and the 32-valued card are added once each. palo must be 1 to
     * 4.
     */
    int Cartas_por_Tirar_del_Palo(int Jugador, int palo) {
        int CartaIni, n;
        boolean triunfo = false;
        if (palo == pTriunfo) triunfo = true;
        switch (palo) {
            case 0:
                CartaIni = 0;
                break;
            case 1:
                CartaIni = 10;
                break;
            case 2:
                CartaIni = 20;
                break;
            case 3:
                CartaIni = 30;
                break;
            case 4:
                CartaIni = 40;
                break;
            default:
                CartaIni = 0;
                break;
        }
        int contador = 0;
        if (!triunfo) {
            for (n = CartaIni - 9; n <= CartaIni; n++) {
                if (ValorCartas[n] < 30 && CartasJugadas[n] == 0 && CartaJugador[n] != Jugador) contador++;
            }
        } else {
            for (n = CartaIni - 9; n <= CartaIni; n++) {
                if (ValorCartas[n] <= 30 && CartasJugadas[n] == 0 && CartaJugador[n] != Jugador) contador++;
            }
            if (CartasJugadas[21] == 0 && CartaJugador[21] != Jugador) contador++;
            if (CartasJugadas[31] == 0 && CartaJugador[31] != Jugador) contador++;

            switch (pTriunfo) {
                case 1:
                    if (CartasJugadas[7] == 0 && CartaJugador[7] != Jugador) contador++;
                    break;
                case 2:
                    if (CartasJugadas[17] == 0 && CartaJugador[17] != Jugador) contador++;
                    break;
                case 3:
                    if (CartasJugadas[22] == 0 && CartaJugador[22] != Jugador) contador++;
                    break;
                case 4:
                    if (CartasJugadas[32] == 0 && CartaJugador[32] != Jugador) contador++;
                    break;
            }
        }
        return contador;
    }

    /**
     * Moves the chosen slot's card to the table seat and empties the slot; the other cards keep
     * their slots.
     */
    void Tira_Jugador(int Jugador) {
        int k;
        if (Jugador == Mano && profundidad < 1) {
            k = Elige_Carta_Para_Tirar(Jugador);
        } else {
            k = Elige_Carta_Para_Tirar(Jugador);
        }
        mcartas[Jugador] = jcartas[Jugador][k];
        jcartas[Jugador][k] = 0;
    }

    /**
     * Builds a motor from the current fields with depth profundidad + 1 and returns the slot that
     * combinaciones.EligeCartaComb picks for Jugador.
     */
    int Elige_Carta_Para_Tirar_Comb(int Jugador) {
        motor cn = new motor(jcartas, mcartas, Puntos, CartasConocidas, CartasJugadas, CartaJugador, SuperMano, Mano, vMano, PaloNoTieneJugador, Turno, Ronda, NuevaRonda, pTriunfo, ValorCartas, profundidad + 1);
        combinaciones cm = new combinaciones();
        return cm.EligeCartaComb(cn, Jugador);
    }

    /**
     * Plays the given slot directly, with no legality or strategy check; indice must be 1..8.
     */
    void Tira_Usuario1(int Jugador, int indice) {

        mcartas[Jugador] = jcartas[Jugador][indice];
        jcartas[Jugador][indice] = 0;

    }

    /**
     * Returns a hand slot 1..8 to play. A leader clears the led suit, allows every slot and tries,
     * in order: the highest card for a Variables.Solo player; a side card with over 0.6 chance; a
     * singleton while at most 4 tricks are played and no opponent is void in it; the best side
     * card if not vMano with under 7 tricks played; finally the most probable card. A follower
     * gets the legal set and the follow logic.
     */
    int Elige_Carta_Para_Tirar(int Jugador) {

        int k;


        if (Mano == Jugador) {

            int j;
            // pMano 0 gives no suit the +10 bonus, unless Asigna_Valor_Cartas re-reads it from the
            // lead.
            pMano = 0;
            Arrays.fill(cPosible, 1);
            k = CartaGanadora(Jugador);
            j = Semifallo(Jugador);
            // When j is 0 this reads slot 0, which is never dealt and holds 0, so the check
            // returns false.
            boolean TieneSemiFallo = SemiFalloFalloContrario(Jugador, jcartas[Jugador][j]);
            if (Variables.Solo == Jugador) {
                return Maximo_Valor_Cartas(Jugador);
            } else { // No es Solo

                if (k == 0) {
                    if (j != 0 && Variables.Solo != Jugador && (Puntos[1] + Puntos[2] <= 4 && TieneSemiFallo != true)) {
                        k = j;
                    } else {
                        if (Jugador != vMano && (Puntos[1] + Puntos[2] < 7)) {
                            k = MejorCartaNoTriunfo(Jugador);
                            if (k == 0) k = Maximo_Valor_Cartas_Prob(Jugador);
                        } else k = Maximo_Valor_Cartas_Prob(Jugador);
                    }
                }
                return k;
            }
        }// End Mano == Jugador
        else {
            Cartas_Posibles_para_Jugar(Jugador);
            return Mejor_que_Contrario(Jugador);
        }
    }

    /**
     * Picks a lead: the side card (value under 11, so not trump, top card or led suit) with the
     * best chance above 0.6. Ties keep the earlier slot, and 0 means none qualifies. Empty slots
     * score 0 and never pass.
     */
    int CartaGanadora(int Jugador) {
        int k, s;
        double p;
        double prob = 0;
        k = 0;
        Asigna_Valor_Cartas();
        for (s = 1; s <= 8; s++) {
            p = ProbabilidadGanarCarta(Jugador, jcartas[Jugador][s], 1);
            if (p > 0.6 && ValorCartas[jcartas[Jugador][s]] < 11 && p > prob) {
                k = s;
                prob = p;
            }
        }
        return k;
    }

    /**
     * Finds a singleton to lead. It counts non-trump cards per suit, leaving 21 and 31 out of the
     * counts, and returns the slot of the lowest-valued card in a suit held exactly once. Suits
     * where both opponents are known void are skipped. Returns 0 if there is no such card.
     */
    int Semifallo(int Jugador) {
        int j, k, rs, muestra1, Fallo;
        int[] poscarta = new int[6];
        j = Jugador;
        Fallo = 0;
        if (j == 1 || j == 3) {
            muestra1 = 1; // rivales 2 y 4
        } else {
            muestra1 = 0; // rivales 1 y 3
        }
        // This overrides the 0 set above for seats 2 and 4; only muestra1 == 1 is tested below, so
        // any other value uses the seats 1 and 3 void check.
        if (j == 2 || j == 4) {
            muestra1 = 2;
        }
        for (k = 1; k <= 8; k++) {
            if (jcartas[Jugador][k] >= 1 && jcartas[Jugador][k] <= 10 && pTriunfo != 1) poscarta[1]++;
            if (jcartas[Jugador][k] >= 11 && jcartas[Jugador][k] <= 20 && pTriunfo != 2) poscarta[2]++;
            if (jcartas[Jugador][k] >= 22 && jcartas[Jugador][k] <= 30 && pTriunfo != 3) poscarta[3]++;
            if (jcartas[Jugador][k] >= 32 && jcartas[Jugador][k] <= 40 && pTriunfo != 4) poscarta[4]++;
        }
        // rs starts above any value so the first singleton is taken; strict < keeps the earliest
        // slot on ties.
        rs = 99;
        for (k = 1; k <= 8; k++) {
            if (poscarta[fPalo(jcartas[Jugador][k])] == 1) {
                if (muestra1 == 1) {
                    if (!(PaloNoTieneJugador[2][fPalo(jcartas[Jugador][k])] && PaloNoTieneJugador[4][fPalo(jcartas[Jugador][k])])) {
                        if (ValorCartas[jcartas[Jugador][k]] < rs) {
                            rs = ValorCartas[jcartas[Jugador][k]];
                            Fallo = k;
                        }
                    }
                } else {
                    if (!(PaloNoTieneJugador[1][fPalo(jcartas[Jugador][k])] && PaloNoTieneJugador[3][fPalo(jcartas[Jugador][k])])) {
                        if (ValorCartas[jcartas[Jugador][k]] < rs) {
                            rs = ValorCartas[jcartas[Jugador][k]];
                            Fallo = k;
                        }
                    }
                }
            }
        }
        return Fallo;
    }


    /**
     * True when either opponent of Jugador is known void in the suit of card k (a card number, not
     * a slot); card 0 gives false.
     */
    boolean SemiFalloFalloContrario(int Jugador, int k) {
        boolean TieneSemiFallo = false;
        int paloCarta = fPalo(k);
        if (paloCarta == 0) return false;
        if (Jugador == 1 || Jugador == 3) {
            if (PaloNoTieneJugador[2][paloCarta] || PaloNoTieneJugador[4][paloCarta]) TieneSemiFallo = true;
        }
        if (Jugador == 2 || Jugador == 4) {
            if (PaloNoTieneJugador[1][paloCarta] || PaloNoTieneJugador[3][paloCarta]) TieneSemiFallo = true;
        }
        return TieneSemiFallo;
    }


    /**
     * Returns the slot with the highest lead win chance, scaled by cPosible; strict > keeps the
     * earliest tie, and slot 1 is returned if every product is 0.
     */
    int Maximo_Valor_Cartas_Prob(int Jugador) {
        int k, m, n;
        double[] probabilidad;
        double MaximoValor, p;
        probabilidad = new double[9];
        for (n = 1; n <= 8; n++) {
            p = ProbabilidadGanarCarta(Jugador, jcartas[Jugador][n], 1);
            probabilidad[n] = p * cPosible[n];
        }
        MaximoValor = probabilidad[1];
        m = 1;
        for (k = 2; k <= 8; k++) {
            if (probabilidad[k] > MaximoValor) {
                m = k;
                MaximoValor = probabilidad[k];
            }
        }
        return m;
    }

    /**
     * Refreshes values first, then returns the legal slot with the highest value; slot 1 is the
     * default when all values are 0.
     */
    int Maximo_Valor_Cartas(int Jugador) {
        // Carta de mayor valor entre las posibles
        int k, m, n;
        int MaximoValor;
        int[] Valor_Cartas;
        Valor_Cartas = new int[9];

        Asigna_Valor_Cartas();
        for (n = 1; n <= 8; n++) {
            Valor_Cartas[n] = ValorCartas[jcartas[Jugador][n]];

            Valor_Cartas[n] = Valor_Cartas[n] * cPosible[n];
        }
        MaximoValor = Valor_Cartas[1];
        m = 1;
        for (k = 2; k <= 8; k++) {
            if (Valor_Cartas[k] > MaximoValor) {
                m = k;
                MaximoValor = Valor_Cartas[k];
            }
        }
        return m;
    }

    /**
     * Like CartaGanadora without the 0.6 floor: the best side card by chance, or 0 if every side
     * card scores 0.
     */
    int MejorCartaNoTriunfo(int Jugador) {
        int k, m;
        double p;
        double probabilidad = 0;

        Asigna_Valor_Cartas();

        m = 0;
        for (k = 1; k <= 8; k++) {
            p = ProbabilidadGanarCarta(Jugador, jcartas[Jugador][k], 1);
            if (ValorCartas[jcartas[Jugador][k]] < 11 && p > probabilidad) {
                m = k;
                probabilidad = p;
            }
        }
        return m;
    }


    /**
     * Fills cPosible for a follower. The led suit is the lead card's suit, or trump when that card
     * is valued over 30. Top cards above 30 may follow only a trump lead; other cards only their
     * own suit. If nothing matches, or Jugador is leading, every nonempty slot becomes legal.
     * Values must be current, because the > 30 tests read ValorCartas.
     */
    void Cartas_Posibles_para_Jugar(int Jugador) {
        boolean OK;
        int i, k, f;
        pMano = fPalo(mcartas[Mano]);
        if (ValorCartas[mcartas[Mano]] > 30) pMano = pTriunfo;
        if (Mano != Jugador) {
            OK = false;
            for (i = 1; i <= 8; i++) {
                k = jcartas[Jugador][i];
                f = ValorCartas[k];
                if (f > 30) {
                    if (pMano != pTriunfo) {
                        cPosible[i] = 0;
                    } else {
                        if (ValorCartas[mcartas[Mano]] <= f) {
                            cPosible[i] = 1;
                            OK = true;
                        } else {
                            cPosible[i] = 1;
                            OK = true;
                        }
                    }
                } else {
                    if (pMano != fPalo(k) || jcartas[Jugador][i] == 0)
                        cPosible[i] = 0;
                    else {
                        cPosible[i] = 1;
                        OK = true;
                    }
                }
            }
            // Returning keeps the follow-suit flags; only a hand with nothing to follow falls
            // through to the free choice below.
            if (OK) return;
        }
        // Se puede jugar cualquier carta que quede en la mano
        for (i = 1; i <= 8; i++) {
            if (jcartas[Jugador][i] > 0) {
                cPosible[i] = 1;
            } else {
                cPosible[i] = 0;
            }
        }
    }


    /**
     * Chooses a follow. It finds the winning seat p and its value, then, among legal slots, the
     * strongest and weakest cards that beat it and the weakest card overall. With the partner
     * winning, it plays low when the partner's card has over 0.65 chance, otherwise it ruffs high
     * or plays the strongest winner. Against an opponent, it ruffs low if it can, otherwise it
     * plays the cheapest winner when last, the strongest winner earlier, or low when nothing wins.
     */
    int Mejor_que_Contrario(int Jugador) {

        int i, p, k, m, n, f, l, cinco;
        int MejorM, MejorN, FalloPeque, FalloGrande, MayorMano;
        Asigna_Valor_Cartas();
        Cartas_Posibles_para_Jugar(Jugador);
        l = 0;
        m = 0;
        p = 0;
        for (i = 1; i <= 4; i++) {
            if (ValorCartas[mcartas[i]] > m) {
                p = i;
                m = ValorCartas[mcartas[i]];
            }
            if (mcartas[i] > 0) {
                l++;
            }
        }
        // cinco marks the final card of the trick: three cards already down, or two when
        // Variables.Solo is positive.
        if (l == 3 || (l == 2 && Variables.Solo > 0)) {
            cinco = 1;
        } else {
            cinco = 0;
        }

        MayorMano = 0;
        f = 100;
        n = 100;
        k = 0;
        MejorM = 0;
        MejorN = 0;
        // k starts as the highest card that beats m, MejorM the lowest such card and MejorN the
        // lowest legal card; 100 and 0 are the none-found values.
        for (i = 1; i <= 8; i++) {
            if (cPosible[i] == 1) {

                if (ValorCartas[jcartas[Jugador][i]] > m) {
                    if (ValorCartas[jcartas[Jugador][i]] > MayorMano) {
                        MayorMano = ValorCartas[jcartas[Jugador][i]];
                        k = i;
                    }
                    if (ValorCartas[jcartas[Jugador][i]] < f) {
                        f = ValorCartas[jcartas[Jugador][i]];
                        MejorM = i;
                    }
                }
                if (ValorCartas[jcartas[Jugador][i]] < n) {
                    n = ValorCartas[jcartas[Jugador][i]];
                    MejorN = i;
                }
            }
        }

        // Compañero del jugador que va ganando
        m = 0;
        // m now holds the partner of winning seat p; with no card on the table p is 0 and m stays
        // 0.
        if (p == 1) {
            m = 3;
        }
        if (p == 2) {
            m = 4;
        }
        if (p == 3) {
            m = 1;
        }
        if (p == 4) {
            m = 2;
        }
        //Casos
        FalloPeque = FalloMasPequeno(Jugador, mcartas[p]);
        FalloGrande = FalloMasGrande(Jugador, mcartas[p]);
        // A nonzero FalloPeque means the winning card is a side card this hand can legally ruff;
        // this path is skipped when playing last.
        if (FalloPeque != 0 && cinco == 0) {
            if (Jugador == m) {
                // The partner's card is rated with round l + 1, so only the next seat counts as a
                // threat.
                if (ProbabilidadGanarCarta(Jugador, mcartas[p], l + 1) > 0.65) {
                    k = MejorN;
                } else k = FalloGrande;
            } else {
                k = FalloPeque;
            }

        } else {
            if (Jugador == m && cinco == 0) {

                if (ProbabilidadGanarCarta(Jugador, mcartas[p], l + 1) > 0.65 || MayorMano == 0) {
                    k = MejorN;
                }

            } else {
                if (Jugador == 3 || Jugador == 1) {
                    if ((p == 2 || p == 4) && MayorMano != 0) {
                        // When last, win with the cheapest beating card; earlier, k keeps the
                        // highest beating card.
                        if (cinco == 1 && f < 100) k = MejorM;
                    } else k = MejorN;
                } else {
                    if ((p == 1 || p == 3) && MayorMano != 0) {
                        if (cinco == 1 && f < 100) k = MejorM;
                    } else k = MejorN;
                }
            }
        }

        return k;
    }


    /**
     * Returns the smallest legal ruff against carta: the lowest trump-suit card valued up to 30,
     * or else the lowest legal top card above 30. Returns 0 when carta is already a trump or top
     * card, or when no such card is legal. With trump 2, holding 12 (value 26) and 15 (value 23),
     * it returns 15's slot.
     */
    int FalloMasPequeno(int Jugador, int carta) {
        int MejorFallo, n, m, h, palo;
        m = 100;
        palo = fPalo(carta);
        h = 0;
        MejorFallo = 0;
        // A trump or top card cannot be ruffed, so no ruff is offered.
        if (palo == pTriunfo || ValorCartas[carta] >= 30) return 0;
        else {
            for (n = 1; n <= 8; n++) {
                if (cPosible[n] == 1 && fPalo(jcartas[Jugador][n]) != fPalo(carta) && fPalo(jcartas[Jugador][n]) == pTriunfo) {
                    if (ValorCartas[jcartas[Jugador][n]] < m && ValorCartas[jcartas[Jugador][n]] <= 30) {
                        MejorFallo = n;
                        h = 1;
                        m = ValorCartas[jcartas[Jugador][n]];
                    }
                }
            }
            // m is still 100 here, so any top card qualifies and the lowest one is kept.
            if (h == 0) {
                for (n = 1; n <= 8; n++) {
                    if (cPosible[n] == 1) {
                        if (ValorCartas[jcartas[Jugador][n]] > 30) {
                            if (ValorCartas[jcartas[Jugador][n]] < m) {
                                MejorFallo = n;
                                m = ValorCartas[jcartas[Jugador][n]];
                            }
                        }
                    }
                }
            } else {
                return MejorFallo;
            }
        }
        return MejorFallo;
    }

    /**
     * Returns the largest legal trump-suit card valued up to 30, in a suit other than carta's; if
     * there is none, the lowest legal top card. Unlike FalloMasPequeno it does not reject a trump
     * carta; in that case the suit test excludes every plain trump, so only a top card can be
     * returned.
     */
    int FalloMasGrande(int Jugador, int carta) {
        int MejorFallo, n, m, h;
        MejorFallo = 0;
        m = 0;
        h = 0;
        for (n = 1; n <= 8; n++) {
            if (cPosible[n] == 1 && fPalo(jcartas[Jugador][n]) != fPalo(carta) && fPalo(jcartas[Jugador][n]) == pTriunfo) {
                if (ValorCartas[jcartas[Jugador][n]] > m && ValorCartas[jcartas[Jugador][n]] <= 30) {
                    MejorFallo = n;
                    h = 1;
                    m = ValorCartas[jcartas[Jugador][n]];
                }
            }
        }
        if (h == 0) {
            m = 100;
            MejorFallo = 0;
            for (n = 1; n <= 8; n++) {
                if (cPosible[n] == 1) {
                    if (ValorCartas[jcartas[Jugador][n]] > 30) {
                        if (ValorCartas[jcartas[Jugador][n]] < m) {
                            MejorFallo = n;
                            m = ValorCartas[jcartas[Jugador][n]];
                        }
                    }
                }
            }
        }
        return MejorFallo;
    }

    /**
     * Records which seat played carta and adds it to the count; an empty card 0 is ignored.
     */
    void MemoriaCartasJugadas(int Jugador, int carta) {
        if (carta != 0) {
            CartasJugadas[carta] = Jugador;
            CartasConocidas++;
        }

    }

    /**
     * Marks the follower in Turno as void in the led suit when its card did not follow. A lead of
     * 21 or 31 counts as trump, so the follower is marked void in trump unless it answered with a
     * trump-suit card or the other top card. It must run before Evalua_Jugada clears mcartas.
     */
    void Memoria_Palo_No_Tiene_Jugador() {
        int palo;
        if (Turno != Mano && Turno > 0) {
            palo = fPalo(mcartas[Mano]);
            if (mcartas[Mano] == 21 || mcartas[Mano] == 31) palo = pTriunfo;
            if ((palo != fPalo(mcartas[Turno]) && mcartas[Mano] != 21 && mcartas[Mano] != 31) || ((mcartas[Mano] == 21 || mcartas[Mano] == 31) && fPalo(mcartas[Turno]) != pTriunfo && mcartas[Turno] != 21 && mcartas[Turno] != 31)) {
                PaloNoTieneJugador[Turno][palo] = true;
            }
        }
    }

    /**
     * Counts trumps and top cards, the only values of 22 or more; empty slots read 0.
     */
    int frNumeroTriunfos(int Jugador) {
        int num, k;
        num = 0;
        for (k = 1; k <= 8; k++) {
            if (ValorCartas[jcartas[Jugador][k]] >= 22) num++;
        }
        return num;
    }

    /**
     * Sum of lead win chances over the eight slots, between 0 and 8; empty slots add 0.
     */
    double frSumaProbabilidadCartas(int Jugador) {
        double suma;
        suma = 0;
        for (int k = 1; k <= 8; k++) {
            suma += ProbabilidadGanarCarta(Jugador, jcartas[Jugador][k], 1);
        }
        return suma;
    }

    void Limpia_Mesa() {
        for (int n = 1; n <= 4; n++) {
        }
    }


}
