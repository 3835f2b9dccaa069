/*
 * Derives per-hand features for a logistic model and turns them into probabilities or into one
 * comma-separated training row. It reads the shared hand table jcartas, where each player holds
 * cards in slots 1 to 8. Card ids 1–10, 11–20, 22–30 and 32–40 are grouped into suits 1 to 4, and
 * ids 21 and 31 belong to none of these groups. Several methods call IA.EligeTriunfoJugador2 and
 * Funciones.Asigna_Valor_Cartas, which overwrite the shared pTriunfo and EleccionTriunfo, so
 * calling them changes state that other methods read afterwards.
 */
package com.syrelix.angelgmedina.zanga;

public class Regresion extends Variables {
    private static final String TAG = "Regresion";

    /**
     * Counts the slots whose ValorCartas entry is 22 or more; a hand with three such cards returns
     * 3.
     */
    public static int frNumeroTriunfos(int Jugador) {
        int k;
        int res = 0;
        for (k = 1; k <= 8; k++) {
            if (ValorCartas[jcartas[Jugador][k]] >= 22) res++;
        }
        return res;
    }

    /**
     * Adds up IA.ProbabilidadGanarCarta over the eight cards. Each call gets the current pTriunfo,
     * the played and known cards, and 8 minus Puntos[1] and Puntos[2].
     */
    public static double frSumaProbabilidadCartas(int Jugador) {
        int k;
        double suma = 0;
        String frase = "";
        for (k = 1; k <= 8; k++) {
            double prob = IA.ProbabilidadGanarCarta(Jugador, jcartas[Jugador][k], PaloNoTieneJugador, pTriunfo, CartasJugadas, 8 - Puntos[1] - Puntos[2], 1,CartasConocidas);

            frase = frase + " - " + (Math.rint(prob * 1000) / 1000.0);
            suma = suma + prob;
        }
        return suma;
    }

    /**
     * Puts each card in one of four suit counters and returns how many counters are non-zero, from
     * 0 to 4. For cards 3, 15, 17 and 25 the result is 3, and cards 21 and 31 never add a suit.
     */
    public static int frNumeroPalosDistintos(int Jugador) {
        int[] contapalos = new int[6];
        int k, p;

        p = 1;
        for (k = 1; k <= 8; k++) {
            if ((jcartas[Jugador][k] >= 1) && (jcartas[Jugador][k] <= 10)) contapalos[1]++;
            if ((jcartas[Jugador][k] >= 11) && (jcartas[Jugador][k] <= 20)) contapalos[2]++;
            if ((jcartas[Jugador][k] >= 22) && (jcartas[Jugador][k] <= 30)) contapalos[3]++;
            if ((jcartas[Jugador][k] >= 32) && (jcartas[Jugador][k] <= 40)) contapalos[4]++;
        }

        int res = 0;
        for (p = 1; p <= 4; p++)
            if (contapalos[p] > 0) res++;

        return res;
    }

    //          ordena los palos por número de cartas
    //          el triunfo es el primer palo de la matriz, con su número de cartas
    private static int[] frTriunfosyPalos(int Jugador) {
        // Index 0 of res stays 0; slots 1 to 8 receive one suit rank per card.
        int[] contapalos = new int[6];
        int[] ordenpalos = new int[5];
        int[] res = new int[9];
        int k, i, p, s;

        res[1] = 0;
        res[2] = 0;
        res[3] = 0;
        res[4] = 0;
        res[5] = 0;
        res[6] = 0;
        res[7] = 0;
        res[8] = 0;

        for (k = 1; k <= 8; k++) {
            if ((jcartas[Jugador][k] >= 1) && (jcartas[Jugador][k] <= 10)) contapalos[1]++;
            if ((jcartas[Jugador][k] >= 11) && (jcartas[Jugador][k] <= 20)) contapalos[2]++;
            if ((jcartas[Jugador][k] >= 22) && (jcartas[Jugador][k] <= 30)) contapalos[3]++;
            if ((jcartas[Jugador][k] >= 32) && (jcartas[Jugador][k] <= 40)) contapalos[4]++;
        }

        // Overwrites the shared pTriunfo, so callers see the suit chosen for this hand afterwards.
        pTriunfo = IA.EligeTriunfoJugador2(Jugador);

        // convierte el array a otro de 5 posiciones
        ordenpalos[0] = 0;
        ordenpalos[1] = contapalos[1];
        ordenpalos[2] = contapalos[2];
        ordenpalos[3] = contapalos[3];
        ordenpalos[4] = contapalos[4];

        // ordena los palos por el número de cartas
        // pone el triunfo el primero
        ordenpalos[1] = contapalos[pTriunfo];
        // Swaps the trump suit's count into slot 1 before sorting. The descending swap sort that
        // follows can still move it down if another suit has strictly more cards.
        ordenpalos[pTriunfo] = contapalos[1];
        for (k = 1; k <= 4; k++) {
            for (i = k + 1; i <= 4; i++) {
                if (ordenpalos[k] < ordenpalos[i]) {
                    p = ordenpalos[k];
                    ordenpalos[k] = ordenpalos[i];
                    ordenpalos[i] = p;
                }
            }
        }

        // las cartas 21 y 31 se suman al primer palo
        for (k = 1; k <= 8; k++) {
            // Cards 21 and 31 are added to whichever count sits first after sorting. Each card is
            // therefore counted at most once, the total stays at 8 or less, and writes to res stay
            // inside slots 1 to 8.
            if ((jcartas[Jugador][k] == 21) || (jcartas[Jugador][k] == 31)) {
                ordenpalos[1]++;
            }
        }

        // formatea el resultado como un array de palos
        s = 1;
        // Expands the sorted counts into ranks: counts 5, 2, 1, 0 give res 1,1,1,1,1,2,2,3. These
        // are the ranks of the suit groups, not suit numbers.
        p = 1;
        for (k = 1; k <= 4; k++) {
            for (i = 1; i <= ordenpalos[k]; i++) {
                res[s] = p;
                s++;
            }
            p++;
        }
        return res;
    }

    /**
     * Returns the player's card ids reordered by ValorCartas from highest to lowest. It sorts the
     * slot indexes in idx alongside their values; res[0] is left 0.
     */
    public static int[] ordenCartas(int jugador) {
        int[] valor = new int[9];
        int[] idx = new int[9];
        int[] res = new int[9];
        int i, k, v, p;

        idx[0] = 0;        idx[1] = 1;        idx[2] = 2;        idx[3] = 3;        idx[4] = 4;        idx[5] = 5;        idx[6] = 6;        idx[7] = 7;        idx[8] = 8;

        for (k = 1; k <= 8; k++) {
            valor[k] = ValorCartas[jcartas[jugador][k]];
        }
        for (k = 1; k <= 8; k++) {
            for (i = k + 1; i <= 8; i++) {
                if (valor[k] < valor[i]) {
                    v = valor[k];    p = idx[k];    valor[k] = valor[i];    idx[k] = idx[i];    valor[i] = v;    idx[i] = p;
                }
            }
        }
        for (k = 1; k <= 8; k++) {
            res[k] = jcartas[jugador][idx[k]];
        }

        return res;
    }

    /**
     * Returns orden, where orden[1] to orden[4] are suit numbers ranked by card count, with the
     * trump suit placed first before the sort. With counts 3, 1, 2, 0 and pTriunfo 3, the slots
     * start as counts 2,1,3,0 for suits 3,2,1,4; the sort moves suit 1 ahead and the result is 1,
     * 3, 2, 4.
     */
    public static int[] ordenPalos(int jugador) {
        int[] contapalos = new int[6];
        int[] ordenpalos = new int[5];
        int k, i, p;

        for (k = 1; k <= 8; k++) {
            if ((jcartas[jugador][k] >= 1) && (jcartas[jugador][k] <= 10)) contapalos[1]++;
            if ((jcartas[jugador][k] >= 11) && (jcartas[jugador][k] <= 20)) contapalos[2]++;
            if ((jcartas[jugador][k] >= 22) && (jcartas[jugador][k] <= 30)) contapalos[3]++;
            if ((jcartas[jugador][k] >= 32) && (jcartas[jugador][k] <= 40)) contapalos[4]++;
        }

        pTriunfo = IA.EligeTriunfoJugador2(jugador);

        // Leaves EleccionTriunfo false while Funciones.Asigna_Valor_Cartas runs.
        // rellenaFicheroEntrenamiento calls this method and then reads ValorCartas in buscaCarta.
        EleccionTriunfo = false;
        Funciones.Asigna_Valor_Cartas();

        // ordena los palos por el número de cartas
        // pone el triunfo el primero
        ordenpalos[0] = 0;        ordenpalos[1] = contapalos[1];        ordenpalos[2] = contapalos[2];        ordenpalos[3] = contapalos[3];        ordenpalos[4] = contapalos[4];
        int[] orden = {0, 1, 2, 3, 4};

        // orden is swapped together with ordenpalos, so each count keeps its suit number through
        // the sort.
        ordenpalos[1] = contapalos[pTriunfo];        ordenpalos[pTriunfo] = contapalos[1];        orden[pTriunfo] = orden[1];        orden[1] = pTriunfo;
        for (k = 1; k <= 4; k++) {
            for (i = k + 1; i <= 4; i++) {
                if (ordenpalos[k] < ordenpalos[i]) {    p = ordenpalos[k];    ordenpalos[k] = ordenpalos[i];    ordenpalos[i] = p;    p = orden[k];    orden[k] = orden[i];    orden[i] = p;                }
            }
        }

        // las cartas 21 y 31 se suman al primer palo
        for (k = 1; k <= 8; k++) {
            if ((jcartas[jugador][k] == 21) || (jcartas[jugador][k] == 31)) {
                ordenpalos[1]++;
            }
        }
        return orden;
    }

    //      regresión logística
    public static double ProbabilidadCincoRL(int jugador) {
        // The linear score from the count of high-value cards and the summed win probabilities
        // goes through the sigmoid. With zero of both, the score is about -4.987 and the result
        // about 0.0068.
        double suma = 0;

        //           Intercepto                            Número Triunfos                             Suma probabilidad de tirada de las cartas
        suma = -4.98689991832275 + (0.687566925570140 * frNumeroTriunfos(jugador)) + (0.9620325333644 * frSumaProbabilidadCartas(jugador));
        return 1 / (1 + Math.exp(-suma));
    }

    public static double ProbabilidadSoloRL(int jugador) {
        // theta is shared and gets the built-in coefficients only while theta[0] is 0, so a
        // non-zero intercept set elsewhere keeps its values. A theta[2] of 0 removes the suit
        // count from the score. With 3 high cards and a probability sum of 4, the score is near
        // -0.858 and the result near 0.298.
        if (theta[0] == 0) {
            theta[0] = -9.72601911;         // Intercept
            theta[1] = 1.47729521;          // Number Trump
            theta[2] = 0;                   // Number_of_Suit
            theta[3] = 1.10899406;          // Probability Sum
        }
        double suma = theta[0] + (theta[1] * frNumeroTriunfos(jugador)) + (theta[2] * frNumeroPalosDistintos(jugador)) + (theta[3] * frSumaProbabilidadCartas(jugador));
        return 1 / (1 + Math.exp(-suma));
    }

    /**
     * Builds one training row in the shared string txt, starting with "v3". Comma separated, it
     * holds the sorted card values, the card ids in that order and each card's win probability.
     * Then come the suit ranks from frTriunfosyPalos, three summary features, two 0/1 flags, 43
     * card flags and the model's prediction.
     */
    public static void rellenaFicheroEntrenamiento(int jugador,int Ganador) {
        // EleccionTriunfo is true only while Funciones.Asigna_Valor_Cartas runs and is reset to
        // false right after.
        pTriunfo = IA.EligeTriunfoJugador2(jugador);        EleccionTriunfo = true; // simula que todos deben ser triunfo
        Funciones.Asigna_Valor_Cartas();        EleccionTriunfo = false;

        txt = "v3";

        int[] valor = new int[9];
        int[] idx = {0, 1, 2, 3, 4, 5, 6, 7, 8};
        int i, k, v, p;
        for (k = 1; k <= 8; k++) { valor[k] = ValorCartas[jcartas[jugador][k]];}
        for (k = 1; k <= 8; k++) {
            for (i = k + 1; i <= 8; i++) {
                if (valor[k] < valor[i]) {    v = valor[k];    p = idx[k];    valor[k] = valor[i];    idx[k] = idx[i];    valor[i] = v;    idx[i] = p;                }            }
            // valor[k] is final once the inner pass for k ends, because later passes only swap
            // slots after k. That is why it can be appended inside the outer loop.
            txt = txt + (valor[k] + ",");        }
        for (k = 1; k <= 8; k++) {  txt = txt + (jcartas[jugador][idx[k]] + ",")    ;        }

        //      solo para los 8 valores
        for (k = 1; k <= 8; k++) {
            double prob = 0;
            prob = IA.ProbabilidadGanarCarta(jugador, jcartas[jugador][idx[k]], PaloNoTieneJugador, pTriunfo, CartasJugadas, 8 - Puntos[1] - Puntos[2], 1, CartasConocidas);
            txt = txt + prob + ",";
        }

        // frTriunfosyPalos chooses pTriunfo again. Trump and card values are therefore set once
        // more just below, before the summary features are computed.
        int[] res = frTriunfosyPalos(jugador);
        for (k = 1; k <= 8; k++) {
            txt = txt + res[k] + ",";
        }
//      regresión logística
        pTriunfo = IA.EligeTriunfoJugador2(jugador);
        EleccionTriunfo = true; // simula que todos deben ser triunfo para obtener todas las posiciones
        Funciones.Asigna_Valor_Cartas();        EleccionTriunfo = false;

        txt = txt + (frNumeroTriunfos(jugador) + ",");
        // Rounds to three decimals: a sum of 4.12345 becomes rint(4123.45) / 1000 = 4.123.
        txt = txt + (Math.rint(frSumaProbabilidadCartas(jugador) * 1000.0) / 1000.0 + ",");
        txt = txt + (frNumeroPalosDistintos(jugador) + ",");

        // The flags are 1 when this player won, and when gmUsuario for this player is the name
        // SoloZanga.
        txt = txt + ((Ganador == jugador ? 1 : 0) + "," );
        txt = txt + ((gmUsuario[jugador].equals("SoloZanga") ? 1 : 0) + "," );

        // formatea las cartas
        int[] CajaNegra = new int[44];

        // Slots 1 to 12 mark whether any sorted value equals 33, 32 and so on down to 22.
        CajaNegra[1] = (buscaValor(33, valor));        CajaNegra[2] = (buscaValor(32, valor));        CajaNegra[3] = (buscaValor(31, valor));
        CajaNegra[4] = (buscaValor(30, valor));        CajaNegra[5] = (buscaValor(29, valor));        CajaNegra[6] = (buscaValor(28, valor));
        CajaNegra[7] = (buscaValor(27, valor));        CajaNegra[8] = (buscaValor(26, valor));        CajaNegra[9] = (buscaValor(25, valor));
        CajaNegra[10] = (buscaValor(24, valor));        CajaNegra[11] = (buscaValor(23, valor));        CajaNegra[12] = (buscaValor(22, valor));

        // ordenPalos resets EleccionTriunfo to false and reassigns card values, so buscaCarta
        // below reads values from that pass rather than from valor.
        int[] matrizpalos = ordenPalos(jugador);
        int pos = 13;
        // Suits ranked 2 to 4 each get ten flags, for values 10 down to 1, filling slots 13 to 42.
        // The first-ranked suit is skipped, and slot 43 stays 0 but is still written.
        for (i=2; i<=4; i++){ // palos ordenados
            for (k=10; k>=1; k--){ // cartas decrecientes  todas
                CajaNegra[pos] = (buscaCarta(jugador,k,matrizpalos[i]));
                pos++;
            }
        }

        String todaslascartas ="";
        for (k = 1; k <= 43; k++) {
            todaslascartas = todaslascartas + CajaNegra[k] + ",";
        }
        txt = txt + todaslascartas;

        //      se añade la predicción del modelo
        double mResultado = IA.Probabilidad_para_solo(jugador,pTriunfo);
        // The last field is the prediction from IA.Probabilidad_para_solo for the final pTriunfo,
        // rounded to three decimals.
        txt = txt + ((Math.rint(mResultado * 1000) / 1000.0) + ",");
    }
    // devuelve 1 si el valor está en el vector
    private static int buscaValor(int valorcarta, int[] vector){
        // Returns 1 if valorcarta appears in vector slots 1 to 8, ignoring slot 0. The loop checks
        // every slot without stopping early.
        int k;
        Boolean sale = false;
        for(k=1;k<=8;k++){
            if (valorcarta == vector[k]){ sale = true;}
        }
        return sale ?1:0;
    }
    // devuelve 1 si el jugador tiene una carta de ese valor y palo
    private static int buscaCarta(int jugador, int valorcarta, int palo) {
        // Returns 1 when any of the eight cards has both the given ValorCartas entry and the given
        // suit from fPalo.
        int k;
        Boolean sale = false;
        for(k=1;k<=8;k++){
            if ((ValorCartas[jcartas[jugador][k]]==valorcarta) && (fPalo(jcartas[jugador][k])==palo)){ sale = true;}
        }
        return sale ?1:0;

    }

}
