/*
 * Applies game messages to the local board and sends this player's choices back as moves through
 * mysql_graba.Graba_Movimiento. Coloca_Jugadores rotates the seats so the local user sits at seat
 * 1, and fills j2, which maps a server-side player index to a local seat for dealing. The other
 * handlers turn a name into a seat with Funciones.JugadorporNombre, update the turn markers, and
 * offer a choice only when the named player is this user.
 */
package com.syrelix.angelgmedina.zanga;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class Cliente extends Variables {


    static final String TAG ="Cliente";


    /**
     * mp holds the four names at indices 1 to 4. The first loop finds the user's index, and
     * setting i to 5 ends it. The second loop walks on from there, wrapping 5 back to 1. For
     * example, if the user is mp[3], seats 1 to 4 get mp[3], mp[4], mp[1] and mp[2], with j2[3]=1,
     * j2[4]=2, j2[1]=3 and j2[2]=4.
     */
    public static void Coloca_Jugadores(String[] mp) {
        int lu = 0;
        Log.e(Cliente.TAG,"Coloca Jugagores");
        SomosCliente = true;
        PartidaMJ = true ;
        SomosServidor =false;

        // pongo los nombres de los jugadores
        for (int i = 1; i <= 4; i++) {
            if (gUsuario.equals(mp[i] )) {
                lu = i;
                jCliente = lu;
                j2[lu] = 1;

                i = 5;
            }
        }

        for (int i = 1; i <= 4; i++) {
            if (lu == 5) lu = 1;

            tablero.txtNombre[i].setText(mp[lu]);
            mpJugador[i] = mp[lu];
            j2[lu] = i;
            lu++;

        }
        // Index 5 maps to itself, so the fifth group dealt below stays in slot 5.
        j2[5] = 5;

        MotorJuego.Inicia_Partida();

    }

    /**
     * uCartas carries 40 card ids from index 1 in five groups of eight: group j goes to hand
     * j2[j], and CartaJugador records each card's seat. For example, uCartas[9] lands in
     * jcartas[j2[2]][1].
     */
    public static void Reparte_Cartas_Clientes_c(String[] uCartas) {

        int c = 0;
        for (int j = 1; j <= 5; j++) {
            for (int r = 1; r <= 8; r++) {

                jcartas[j2[j]][r] = Integer.valueOf(uCartas[c + 1]);
                CartaJugador[Integer.valueOf(uCartas[c + 1])] = j2[j];
                c++;
            }
        }

        MotorJuego.Repartir_Tablero();

        Funciones.AnimacionCartas();

    }


    /**
     * Reads [1] OpcionesJuego, [3] to [6] the earlier decisions, [8] the last bid and [9] the
     * name. OpcionesJuego is set before btnDecideJuego, which switches on it.
     */
    public static void EleccionJugadaCliente(String[] uGrabaMovimientoMJ){

        String jNombre = uGrabaMovimientoMJ[9];


        int nt = Funciones.JugadorporNombre(jNombre);
        if (SomosCliente && nt ==1 || SomosCliente == false  )  {
            Funciones.marcaTocaJugador(nt );
        }

        if (! jNombre.equals(gUsuario)) return;

        int d1 = Integer.valueOf(uGrabaMovimientoMJ[3]);
        int d2 = Integer.valueOf(uGrabaMovimientoMJ[4]);
        int d3 = Integer.valueOf(uGrabaMovimientoMJ[5]);
        int d4 = Integer.valueOf(uGrabaMovimientoMJ[6]);
        int j = Integer.valueOf(uGrabaMovimientoMJ[7]);
        int last_envite = Integer.valueOf(uGrabaMovimientoMJ[8]);
        OpcionesJuego =Integer.valueOf(uGrabaMovimientoMJ[1]);
        Botones.btnDecideJuego(1,1, d1, d2, d3, d4, last_envite);

    }

    /**
     * Fills the slots the same way as Botones but as a pipe string; for example, d1=1, d2=0 and
     * jugada=3 give 1|3|0|0|0|last_envite|. The record carries jCliente, the user's server-side
     * index.
     */
    public static void ResultadoEleccionJugadaMJ(int jugada, int j, int d1, int d2, int d3, int d4, int last_envite){

        String CadenaGraba;
        if ( d1 == 0) {
            CadenaGraba = jugada + "|0|0|0|0|"+last_envite+"|";
        } else if (d2 == 0) {
            CadenaGraba = d1 + "|" + jugada + "|0|0|0|"+last_envite+"|";
        } else
        if (d3 == 0) {
            CadenaGraba = d1 + "|" + d2 + "|" + jugada + "|0|0|"+last_envite+"|";
        } else if (d4 == 0){
            CadenaGraba = d1 + "|" + d2 + "|" + d3  + "|" + jugada + "|0|"+last_envite+"|";
        } else{
            CadenaGraba = d1 + "|" + d2 + "|" + d3  + "|" + d4  + "|" + jugada + "|"+last_envite+"|";
        }


        String grabado = "[EleccionJugadaRespuesta]" + "|" + jCliente + "|" + CadenaGraba ;
        mysql_graba.Graba_Movimiento("EleccionJugadaRespuesta", grabado);
        tablero.tvCuentaAtras.setVisibility(View.GONE);
        tiempoParaTirar.stopCuentaAtras();
    }


    /**
     * Only the player named uUsuario goes on: vMano takes that player's seat, and the suit buttons
     * appear only at seat 1.
     */
    public static void Elige_Triunfo_Cliente(String jNombre, int tirador, String uUsuario) {

        int j = Funciones.JugadorporNombre( jNombre);

        Log.e(Cliente.TAG,"j = " + j + "  - jNombre = "+jNombre );

        if (SomosCliente && j ==1 || SomosCliente == false  )  {
            tablero.TiradaTurno(j, "Toca");
            Funciones.marcaTocaJugador(j );
        }
        if (! uUsuario.equals(gUsuario)) return;

        vMano = j;

        // El triunfo lo elige el jugador manualmente

        if (j == 1 ) Botones.btnTriunfos(1, tirador);



    }

    public static void Elige_Triunfo_ClienteMJ( int  triunfo, int jugador) {

        pTriunfo  = triunfo;

        // Index 0 pads the array so codes 1 to 4 index directly; a triunfo outside 0 to 4 throws
        // ArrayIndexOutOfBoundsException.
        String[] tNombre = {"oros", "OROS", "COPAS","ESPADAS","BASTOS" };

        String grabado = "[Elige_Triunfo_ClienteRespuesta]" + "|" + pTriunfo + "|" + jugador + "|" + gUsuario +"|"+tNombre[pTriunfo];
        mysql_graba.Graba_Movimiento("Elige_Triunfo_ClienteResp", grabado);
    }


    /**
     * Another seat's card is found by the ucartas index into that hand and animated, while a seat
     * 1 card isn't moved here. Only a server goes on to Gestiona_Turno.
     */
    public static void  TiradadeCarta_Cliente( String uJugador, int uiCarta, int ucartas){

        int j = Funciones.JugadorporNombre( uJugador);

            if( j != 1 ) {


                iCarta = ucartas;
                indexCarta[j] = iCarta;
                mcartas[j] = jcartas[j][iCarta];
                tablero.MoverCartaTirada(j, iCarta);
            }

            IA.TurnoOK(0);

            for (int eJ = 1 ; eJ <= 4 ; eJ++) {
                tablero.TiradaTurno(eJ, "Pendiente");
            }

            if(SomosServidor ) {
                MotorJuego.Gestiona_Turno();
            }

    }






    /**
     * Marks seat t alone as to play and stores the hand leader in Mano; when t is 1, card values
     * are computed before IA.TurnoOK(1).
     */
    public static void TurnoOK_Cliente(String jNombre, String mano ,String vCartas){



        int t = Funciones.JugadorporNombre( jNombre);
        Mano = Funciones.JugadorporNombre( mano);

        for (int eJ = 1 ; eJ <= 4 ; eJ++ ){
            if(eJ == t){
                tablero.TiradaTurno(eJ, "Toca");
            }else{
                tablero.TiradaTurno(eJ, "Pendiente");
            }
        }

        Funciones.marcaTocaJugador(t);

        if( t == 1) {
            Funciones.Asigna_Valor_Cartas();
            IA.TurnoOK(1);
        }

        // Faltaría ver si el tirador es el jugador para darle el triunfo

    }





    public static void EsTurnoDe_Cliente(String jNombre ){

        int t = Funciones.JugadorporNombre( jNombre);
        tablero.TiradaTurno(t, "Toca");
        Funciones.marcaTocaJugador(t);

    }



    /**
     * Reads 14 integers from index 1, where 1 to 7 fill row 1 and 8 to 14 fill row 2, then the
     * result text at index 15.
     */
    public static  void RepresentaResultadoMarcador_Cliente(String[] ResultadoMarcador){

        int mc = 1;
        for (int j = 1; j <= 2; j++) {
            for (int p = 0; p <= 6; p++) {
                Variables.ResultadoMarcador[j][p] = Integer.valueOf(ResultadoMarcador[mc]);
                mc++;
            }
        }

        Variables.lblResultado = ResultadoMarcador[mc];
        Funciones.Ver_Cartas();
        tablero.irMarcador();

    }




    /**
     * Seats 1 and 3 map to team slot 1, seats 2 and 4 to slot 2, and any other value to slot 0.
     */
    public static void Decide_Pido_Cinco_Respuesta(String jNombre) {

        int j = Funciones.JugadorporNombre( jNombre);

        int v;

        if (j == 2 || j == 4 ) v = 2;
        else if (j == 1 || j == 3) v = 1;
        else v =0;


        VoyaCinco[v] = true;
        Funciones.PonBocadillo(j, "Pido CINCO");
        Funciones.QuitaBocadillo(0, TIMER_QUITA_BOCADILLOS);

    }


    /**
     * A refusal ends the round through mVales.Fin_Ronda, and both outcomes clear the pending flag.
     */
    public static void Decide_Pido_Todas_Respuesta( String jNombre, boolean Voy) {

        int j = Funciones.JugadorporNombre( jNombre);

        if (Voy){

            int v;

            if (j == 2 || j == 4 ) v = 2;
            else if (j == 1 || j == 3) v = 1;
            else v =0;

            VoyaTodo[v] = true;
            Funciones.PonBocadillo(j, "Pido TODAS");
            Funciones.QuitaBocadillo(0, TIMER_QUITA_BOCADILLOS);

        } else {
            mVales.Fin_Ronda();
        }

        Pendiente_Respuesta_Cliente_Todas = false;
    }


    /**
     * uTrama[1] names the leaving player. This clears gIniciadaMJ, stops the timer, calls
     * IA.TurnoOK(0) and makes all eight choice buttons INVISIBLE.
     */
    public static void Salir_Partida(String[] uTrama) {

        gAbandona = uTrama[1];
        gIniciadaMJ = false;
        Toast.makeText(tablero.mContext, "El jugador "+gAbandona +" ha abandonado la partida", Toast.LENGTH_LONG).show();
        MotorJuego.stopTimer();
        IA.TurnoOK(0);
        tablero.btnOros.setVisibility(Button.INVISIBLE);
        tablero.btnCopas.setVisibility(Button.INVISIBLE);
        tablero.btnEspadas.setVisibility(Button.INVISIBLE);
        tablero.btnBastos.setVisibility(Button.INVISIBLE);
        tablero.btnJuego.setVisibility(Button.INVISIBLE);
        tablero.btnPaso.setVisibility(Button.INVISIBLE);
        tablero.btnSolo.setVisibility(Button.INVISIBLE);
        tablero.btnVeteTu.setVisibility(Button.INVISIBLE);
    }
}
