/*
 * Keeps a small tabular Q-learning model that picks one of three card-game actions (juego, paso,
 * solo) from a discretized game state. crea_tabla_Q builds the rows, and they must be stored in Q
 * before any lookup. choose_action buckets raw readings, can record them in the underscore fields,
 * and then picks an action either greedily or at random. learn moves one stored value toward a
 * reward, and set_Q writes it back and, once carga_inicial is false, also persists it. Every
 * lookup walks the rows in the same nested-loop order used to build them and matches all six state
 * columns exactly.
 */
package com.syrelix.angelgmedina.zanga;

import android.util.Log;

import java.util.Random;

public class QLearning {

    boolean activado = false; // si esta activado o no
    boolean aprendeDeUsuario = true; // si el programa aprende a partir de los datos del usuario o no
    private final double EPSILON = 0.8; // aplicar el 80% del tiempo el max(q-table), en el resto de los casos se realiza una eleccion al azar
    double LR = 0.05;
    double GAMMA = 0.9;
    boolean inicio = true;
    boolean carga_inicial = true;

    int q_vales_iniciales1 = 16; // fijado
    int q_vales_iniciales2 = 16; // fijado
    int q_vales_iniciales_mesa = 0; // fijado
    int recompensaResultado = 0;

    //valores iniciales
    private int[] q_opciones = new int[] {3, 4, 6, 9};
    /**
     * Together with the lists below, these are the bucket edges of the state grid. Each get_rango_
     * method returns the first edge at or above a reading, and the table holds one row per
     * combination, 4*4*1*1*1*1 = 16 here.
     */
    private double[] q_prob_solo = new double[] {0.3, 0.5, 0.7, 1.0};
    private int[] q_vales_mesa = new int[] {32};
    private int[] q_vales_solo = new int[] {2};
    private int[] q_vales1 = new int[] {32};
    private int[] q_vales2 = new int[] {32};

    /**
     * Must be filled, normally from crea_tabla_Q, before any method that scans it. Action A lives
     * at column A+5, so juego, paso and solo are columns 6, 7 and 8.
     */
    double[][] Q; // q-table: 6 columnas de estado y 3 de acciones

    int _opciones=0;
    double _prob_solo=0.0; // rango de probabilidades: Es mas probable que...
    int _vales_mesa=0; // en los vales de la mesa no se trata de poner/llegar a un numero, si no de que no baje o suba 'mucho'
    int _vales_solo=0;
    int _vales1=0;
    int _vales2=0;
    int _action=0;
    double recompensa;
    int registrosQ=0;

    QLearning () {
    }


    double[][] crea_tabla_Q () {

        // The +1 adds a trailing row the loops never fill, so with 16 combinations the table has
        // 17 rows and row 16 stays all zero.
        int tamArray=q_opciones.length*q_prob_solo.length*q_vales_mesa.length*q_vales_solo.length*q_vales1.length*q_vales2.length+1;

        double[][] resultado = new double[tamArray][9];
        String[] lista = new String[tamArray];

        int c=0;
        for (int op=0; op<q_opciones.length; op++) {
            for (int probs=0; probs<q_prob_solo.length; probs++) {
                for (int m=0; m<q_vales_mesa.length; m++) {
                    for (int vss=0; vss<q_vales_solo.length; vss++) {
                        for (int v1=0; v1<q_vales1.length; v1++) {
                            for (int v2=0; v2<q_vales2.length; v2++) {
                                String a = q_opciones[op] +" - "+ q_prob_solo[probs] +" - "+ q_vales_mesa[m] +" - "+ q_vales_solo[vss];
                                lista[c]=a;
                                resultado[c][0]=q_opciones[op];
                                resultado[c][1]=q_prob_solo[probs];
                                resultado[c][2]=q_vales_mesa[m];
                                resultado[c][3]=q_vales_solo[vss];
                                resultado[c][4]=q_vales1[v1]; // tendria que igualarlo a valor-mesa
                                resultado[c][5]=q_vales2[v2];
                                // Columns 6 to 8 start at zero, so every action begins equal and
                                // the first learn update from zero gives LR times the reward.
                                for (int i=1; i<=3; i++) { // las 3 acciones
                                    resultado[c][i+5]=0; // inicializar a cero
                                }
                                c=c+1;
                            }
                        }
                    }
                }
            }
        }
        return resultado;
    }


    /**
     * Example: 0.6 maps to 0.7 and 0.7 maps to itself. A reading above 1.0 falls through to 0,
     * which no option-built row holds.
     */
    private double get_rango_prob_solo (double prob) {
        for (int p=0; p<q_prob_solo.length; p++) {
            if (prob <= q_prob_solo[p]) {
                return q_prob_solo[p];
            }
        }
        return 0;
    }

    private int get_rango_vales_mesa (int vales) {
        // With the single edge 32, any value from -99 to 32 maps to 32, while 40 or -150 map to 0.
        if (Math.abs(vales)<100) { // la mesa puede tener + o - vales
            for (int p=0; p<q_vales_mesa.length; p++) {
                if (vales <= q_vales_mesa[p]) {
                    return q_vales_mesa[p];
                }
            }
        }
        return 0;
    }

    /**
     * Takes a double but is called with ints. Anything up to 32 maps to 32, and anything above it
     * maps to 0.
     */
    private int get_rango_vales1 (double vales) {
        for (int p=0; p<q_vales1.length; p++) {
            if (vales <= q_vales1[p]) {
                return q_vales1[p];
            }
        }
        return 0;
    }

    /**
     * Same rule as get_rango_vales1, applied against q_vales2.
     */
    private int get_rango_vales2 (double vales) {
        for (int p=0; p<q_vales2.length; p++) {
            if (vales <= q_vales2[p]) {
                return q_vales2[p];
            }
        }
        return 0;
    }

    /**
     * Callers must pass already bucketed values, since the row test uses exact equality. Only
     * allowed actions are considered, and the strict comparison keeps the lowest-numbered action
     * on a tie. For example, values {0.2, 0.2, 0.1} with opciones 6 give action 1.
     */
    private int get_pos_Q_max(int opciones, double prob, int mesa, int vss, int vales1, int vales2) { // devuelve la posicion

        double q = -9.999999E6;
        int a=0;
        int[] grupo_resultados={0,0,0};
        int contar=0;
        int pos=0;
        for (int op=0; op<q_opciones.length; op++) {
            for (int probs=0; probs<q_prob_solo.length; probs++) {
                for (int m=0; m<q_vales_mesa.length; m++) {
                    for (int vs=0; vs<q_vales_solo.length; vs++) {
                        for (int v1=0; v1<q_vales1.length; v1++) {
                            for (int v2=0; v2<q_vales2.length; v2++) {
                                // pos advances in the same loop order crea_tabla_Q used, so it
                                // tracks the row of this loop combination. The test compares the
                                // stored row values, not the loop indices.
                                if (opciones==Q[pos][0] && prob==Q[pos][1] && mesa==Q[pos][2] && vss==Q[pos][3] && vales1 == Q[pos][4] && vales2 == Q[pos][5]) {
                                    int[] arrAccionPosibles=get_posibles_acciones(opciones);

                                    // guarda cada accion posible que supera al maximo hasta ese momento
                                    for (int i=1; i<=3; i++) {
                                        if (Q[pos][i+5]>q && arrAccionPosibles[i]==1) {
                                            q=Q[pos][i+5];
                                            contar=0;
                                            grupo_resultados[contar]=i;
                                            contar=contar+1;
                                            a=i;// resultado acción máxima
                                        }
                                    }
                                    // A new maximum drops the actions recorded before it, so the
                                    // random pick is only among actions holding the maximum.
                                    if (contar>1) { // si tengo varias A hacer, entonces una al azar
                                        Random ran = new Random();
                                        int x = ran.nextInt(contar);
                                        a=grupo_resultados[x];
                                    }
                                    contar=0;

                                    // Stays 0 when the matched row allows no action.
                                    return a;
                                }
                                pos=pos+1;
                            }
                        }
                    }
                }
            }
        }
        // Also reached when no row matches, for instance for an opciones value outside the list,
        // so callers then see 0, which is not an action.
        return 0;// error
    }

    /**
     * Unlike get_pos_Q_max, keeps scanning after the match. Returns the largest allowed action
     * value, or 0.0 when no row matches or no action is allowed.
     */
    private double get_val_Q_max(int opciones, double prob, int mesa, int vss, int vales1, int vales2) { // devuelve el valor de calidad i, j.

        double q=0.0;
        int pos=0;
        for (int op=0; op<q_opciones.length; op++) {
            for (int probs=0; probs<q_prob_solo.length; probs++) {
                for (int m=0; m<q_vales_mesa.length; m++) {
                    for (int vs=0; vs<q_vales_solo.length; vs++) {
                        for (int v1=0; v1<q_vales1.length; v1++) {
                            for (int v2=0; v2<q_vales2.length; v2++) {
                                if (opciones==Q[pos][0] && prob==Q[pos][1] && mesa==Q[pos][2] && vss==Q[pos][3] && vales1 == Q[pos][4] && vales2 == Q[pos][5]) {
                                    //ver los posible para sacar el maximo
                                    int[] arr_a=get_posibles_acciones(opciones);
                                    double best=(double)(-99999999);
                                    for (int i=1; i<=3; i++) {
                                        if (Q[pos][i+5]>best && arr_a[i]==1) { // descarto anteriores
                                            q=Q[pos][i+5];
                                            best = q;
                                        }
                                    }
                                }
                                pos=pos+1;
                            }
                        }
                    }
                }
            }
        }
        return q;
    }

    /**
     * A must be 1 to 3: 0 would read the vales2 state column, and 4 or more runs past the nine
     * columns. Returns 0.0 when the state has no row.
     */
    private double get_val_Q_action(int opciones, double prob, int mesa, int vss, int vales1, int vales2, int A) {
        double val=0.0;
        int pos=0;
        for (int op=0; op<q_opciones.length; op++) {
            for (int probs=0; probs<q_prob_solo.length; probs++) {
                for (int m=0; m<q_vales_mesa.length; m++) {
                    for (int vs=0; vs<q_vales_solo.length; vs++) {
                        for (int v1=0; v1<q_vales1.length; v1++) {
                            for (int v2=0; v2<q_vales2.length; v2++) {
                                if (opciones==Q[pos][0] && prob==Q[pos][1] && mesa==Q[pos][2] && vss==Q[pos][3] && vales1 == Q[pos][4] && vales2 == Q[pos][5]) {
                                    //hay varios A pero quiero la A
                                    val = Q[pos][A+5];
                                }
                                pos=pos+1;
                            }
                        }
                    }
                }
            }
        }
        return val;
    }



    /**
     * Returns 1 for juego, 2 for paso, 3 for solo, or 0 when nothing applies. Pass
     * guarda_Q_observacion 1 to record the bucketed state in the underscore fields for a later
     * learn call.
     */
    int  choose_action (int opciones, double prob_solo1, int m, int vss, int vales1, int vales2, int guarda_Q_observacion) {
        double prob=get_rango_prob_solo (prob_solo1); //=0.7
        int mesa=get_rango_vales_mesa (m); //=32
        // vs is computed from the raw vales1 and vales2, before they are bucketed. With only 2 in
        // q_vales_solo, a score of 0 or 1 matches none of the option-built rows, so the greedy
        // branch then returns 0.
        int vs=get_evalua_vs(vales1,vales2);
        int vales11=get_rango_vales1 (vales1); //=32
        int vales22=get_rango_vales2 (vales2); //=32

        if (guarda_Q_observacion==1) {
            this._opciones=opciones;
            this._prob_solo=prob; // rango probabilidiades calculado
            this._vales_mesa=mesa; // Estado mas cercano a la mesa
            this._vales_solo=vs;
            this._vales1=vales11;  // Estado mas cercano a los vales reales
            this._vales2=vales22;  // Estado mas cercano a los vales reales
        }

        int x1=0;
        inicio=false;
        // Math.random() is below 1, so 0.8 sends about 80% of calls to the greedy branch.
        if (Math.random()<= EPSILON ) { // el 80% de las veces se toma la mejor decisión

            x1 = get_pos_Q_max(opciones, prob, mesa, vs, vales11,vales22);

        } else { // el 20% de las veces se elige al azar entre las acciones posibles

            int[] arr_a=get_posibles_acciones(opciones);

            // Each allowed action gets a uniform weight in [0,1), disallowed ones get 0, and the
            // largest weight wins. For opciones 3 paso is always 0, so the pick is juego or solo.
            // For an unknown opciones all weights are 0 and x1 stays 0.
            double juego=Math.random()*arr_a[1];
            double paso=Math.random()*arr_a[2];//Si no es 1, se anula
            double solo=Math.random()*arr_a[3];//Si no es 1, se anula

            double max = (double)0;

            double[] arr1= new double[] {0, juego, paso, solo};
            for (int i=1; i<arr1.length; i++) { // el 0 no es una accion, lo ignoro
                // Strict > with max starting at 0 means a weight of exactly 0 is never chosen.
                if (arr1[i]>max) {
                    max = arr1[i];
                    x1 = i;
                }
            }

        }

        return x1;
    }

    private int[] get_posibles_acciones (int opciones) {
        // Index 0 is padding so the indices match action numbers 1 to 3.
        int[] arr_a={0, 0, 0, 0};// todo a cero
        switch (opciones) {
            case 3 :
                arr_a[1]=1; // juego
                arr_a[2]=0; // paso
                arr_a[3]=1; // solo
                break;

            case 4 :
                arr_a[1]=1; // juego
                arr_a[2]=0; // paso
                arr_a[3]=1; // solo
                break;

            case 6 :
                arr_a[1]=1; // juego
                arr_a[2]=1; // paso
                arr_a[3]=1; // solo
                break;

            case 9 :
                arr_a[1]=1; // juego
                arr_a[2]=1; // paso
                arr_a[3]=1; // solo
                break;
            default:
                break;
        }
        return arr_a;
    }


    /**
     * Stores rec unchanged, because learn supplies the blended value. The arguments must equal the
     * bucketed row values exactly, or nothing is written.
     */
    void set_Q(int opciones, double prob, int mesa, int vss, int vales1, int vales2, int A, double rec) {
        int pos=0;

        for (int op=0; op<q_opciones.length; op++) {
            for (int probs=0; probs<q_prob_solo.length; probs++) {
                for (int m=0; m<q_vales_mesa.length; m++) {
                    for (int vs=0; vs<q_vales_solo.length; vs++) {
                        for (int v1=0; v1<q_vales1.length; v1++) {
                            for (int v2=0; v2<q_vales2.length; v2++) {
                                if (opciones==Q[pos][0] && prob==Q[pos][1] && mesa==Q[pos][2] && vss==Q[pos][3] && vales1 == Q[pos][4] && vales2 == Q[pos][5]) {
                                    //A=1 juego A=2 paso A=3 solo
                                    Q[pos][A+5]=rec; // aqui acaba actualizando la q table
                                    String tipo="";
                                    switch (A) {
                                        case 1: tipo="juego"; break;
                                        case 2: tipo="paso"; break;
                                        case 3: tipo="solo"; break;
                                    }
                                    // While carga_inicial is true, only memory changes and the
                                    // scan goes on. Afterwards the value is also written to the
                                    // database table Q through tablero.AccionSQL, with the action
                                    // name as the column, and the method returns. An A outside 1
                                    // to 3 leaves tipo empty.
                                    if (carga_inicial==false) {
                                        // cuando el usuario juega se guarda.
                                        tablero.AccionSQL("UPDATE  Q SET " + tipo + " = " + rec + " WHERE opciones = " + opciones + " AND prob_solo = " + prob + " AND vales_mesa = " + mesa + " AND vales_solo = " + vss + " AND vales1 = " + vales1 + " AND vales2 = " + vales2);
                                        return;
                                    }
                                }

                                pos=pos+1;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Overwrites all three action values of one state, in memory only, in the column order juego,
     * paso, solo.
     */
    void   set_Q3(int opciones, double prob, int mesa, int vs, int vales1, int vales2 , int A, double juego, double paso, double solo) {
        int pos=0;

        for (int op=0; op<q_opciones.length; op++) {
            for (int probs=0; probs<q_prob_solo.length; probs++) {
                for (int m=0; m<q_vales_mesa.length; m++) {
                    for (int vss=0; vss<q_vales_solo.length; vss++) {
                        for (int v1=0; v1<q_vales1.length; v1++) {
                            for (int v2=0; v2<q_vales2.length; v2++) {
                                if (opciones==Q[pos][0] && prob==Q[pos][1] && mesa==Q[pos][2] && vs==Q[pos][3] && vales1 == Q[pos][4] && vales2 == Q[pos][5]) {
                                    Q[pos][6] = juego;
                                    Q[pos][7] = paso;
                                    Q[pos][8] = solo;
                                    return;
                                }

                                pos=pos+1;
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Updates only the pair (first state, A); the second state and A2 are bucketed but do not
     * enter the update. The first-state arguments must already be bucketed, such as the fields set
     * by observacion_actual or choose_action.
     */
    void learn (int opciones, double prob_solo1, int m1, int vss1, int vales1, int vales2, int A, double rec, int A2, double prob_solo2, int m2, int vss2, int vales3, int vales4) {

        // rangos del estado siguiente (no se usan)
        get_rango_prob_solo (prob_solo2);
        if (m2 != 999) {
            get_rango_vales_mesa (m2);
        }
        get_evalua_vs(vales3,vales4);
        get_rango_vales1 (vales3);
        get_rango_vales2 (vales4);

        double valor_presente=get_val_Q_action(opciones, prob_solo1, m1, vss1, vales1, vales2, A);

        //Q = Q + a (R - Q)
        double valor = valor_presente+this.LR*(rec-valor_presente);
        // Rounds to four decimals, so 0.142625 becomes 0.1426.
        valor = Math.rint( valor * 10000.0) / (double)10000;

        double q_predict = valor_presente;//Q[s][a]
        double q_target = rec;
        Log.d("QLearning", "recompensa = " +rec+ " --- q_target = " +q_target+ " --- q_predict = " +q_predict+ " --- valor = " +valor);


        set_Q (opciones, prob_solo1, m1, vss1, vales1, vales2, A, valor);
    }


    /**
     * Records a round without choosing an action: the bucketed state plus the action actually
     * played, for use as the first state in learn.
     */
    void observacion_actual (int opciones, double prob_solo, int m, int vales1, int vales2, int action) {

        double prob=get_rango_prob_solo (prob_solo); //=0,7

        int mesa=get_rango_vales_mesa (m); //=32
        int vs=get_evalua_vs(vales1,vales2);
        int vales11=get_rango_vales1 (vales1); //=32
        int vales22=get_rango_vales2 (vales2); //=32

        this._opciones=opciones;
        this._prob_solo=prob; // rango probabilidiades calculado
        this._vales_mesa=mesa; // estado mas cercano a la mesa
        this._vales_solo=vs;
        this._vales1=vales11;  // Estado mas cercano a los vales reales
        this._vales2=vales22;  // Estado mas cercano a los vales reales

        this._action=action; // lo que ha hecho en este round
        inicio=false;
    }


    public void ver_Q(){
        for (int op=0; op<q_opciones.length; op++) {
            for (int probs=0; probs<q_prob_solo.length; probs++) {
                for (int m=0; m<q_vales_mesa.length; m++) {
                    for (int vss=0; vss<q_vales_solo.length; vss++) {
                        for (int v1=0; v1<q_vales1.length; v1++) {
                            for (int v2=0; v2<q_vales2.length; v2++) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Compares against the fixed 16: 20 gives 1.0, 10 gives -1.0, and exactly 16 gives -0.5, so
     * breaking even counts against.
     */
    public double getRecompensa (int vales) {
        int ganado = vales -  q_vales_iniciales1;
        if (ganado > 0) {
            return 1.0;
        } else if (ganado < 0) {
            return -1.0;
        }
        return -0.5;
    }


    private void check_state_exist(int opciones, double prob_solo, int m, int vs, int vales1, int vales2) {
    }


    /**
     * Scores the pair: 2 when both are at least 2, otherwise 1 if either equals 1, else 0.
     * Examples: (3,3) gives 2, (5,1) gives 1, and (0,5) gives 0.
     */
    private int get_evalua_vs (int vales1, int vales2) {
        int v=2;

        if (vales1<2 || vales2<2) {
            v=1;
            if (vales1!=1 && vales2!=1) {
                v=0;
            }
        }
        return v;
    }




}
