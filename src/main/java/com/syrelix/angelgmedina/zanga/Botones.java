/*
 * Shows and hides the suit buttons, the bid buttons and the ask-for-five button on the board. Each
 * tap goes to Cliente when SomosCliente is set, and to the local game logic otherwise. Every
 * listener hides its own button group before it acts on the choice. Bid choices build up into as
 * many as five decision slots for GJ.GestionaJuego. A suit choice sets pTriunfo, updates the trump
 * label and image, and then passes the turn on.
 */
package com.syrelix.angelgmedina.zanga;

import android.view.View;
import android.widget.Button;

public class Botones extends Variables {






    /**
     * mostrar equal to 1 shows the four suit buttons and binds new listeners that capture the
     * current tirador; any other value only hides them. Suit codes are 1 oros, 2 copas, 3 espadas
     * and 4 bastos, the same numbering that ResultadoEleccionTriunfos and
     * Cliente.Elige_Triunfo_ClienteMJ use.
     */
    public static void btnTriunfos (int mostrar, final int tirador) {

        if (mostrar == 1) {

            tablero.btnOros.setVisibility(Button.VISIBLE);
            tablero.btnCopas.setVisibility(Button.VISIBLE);
            tablero.btnEspadas.setVisibility(Button.VISIBLE);
            tablero.btnBastos.setVisibility(Button.VISIBLE);

            tablero.btnOros.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Hiding calls back into this method with mostrar 0, which changes only
                    // visibility and leaves the listeners bound.
                    btnTriunfos(0, tirador);
                    if( SomosCliente){ Cliente.Elige_Triunfo_ClienteMJ(1,  tirador);}
                    else                {   ResultadoEleccionTriunfos(1,  tirador);        }
                }
            });

            tablero.btnCopas.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    btnTriunfos(0, tirador);
                    if( SomosCliente){ Cliente.Elige_Triunfo_ClienteMJ(2,  tirador);}
                    else                {  ResultadoEleccionTriunfos(2,  tirador);        }
                }
            });

            tablero.btnEspadas.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    btnTriunfos(0, tirador);
                    if( SomosCliente){ Cliente.Elige_Triunfo_ClienteMJ(3,  tirador);}
                    else                {    ResultadoEleccionTriunfos(3,  tirador);      }
                }
            });

            tablero.btnBastos.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    btnTriunfos(0, tirador);
                    if( SomosCliente){ Cliente.Elige_Triunfo_ClienteMJ(4,  tirador);}
                    else                {  ResultadoEleccionTriunfos(4,  tirador);      }
                }
            });
        } else {

            tablero.btnOros.setVisibility(Button.GONE);
            tablero.btnCopas.setVisibility(Button.GONE);
            tablero.btnEspadas.setVisibility(Button.GONE);
            tablero.btnBastos.setVisibility(Button.GONE);

        }
    }

    /**
     * Applies a suit chosen on this device. triunfo must be 1 to 4, because any other value leaves
     * pTriunfo unchanged and tName empty. Afterwards the turn goes to the local seat when tirador
     * is 1, to GJ when that seat's gmUsuario entry is anything but SoloZanga, and otherwise to
     * IA.Tira_Jugador.
     */
    private static void ResultadoEleccionTriunfos( int triunfo, final int tirador){

        String tName ="";

        switch (triunfo) {
            case 1:
                pTriunfo    = 1;
                tName       = "OROS";
                tablero.tTriunfo.setText("Triunfo : " + tName);
                break;
            case 2:
                pTriunfo    = 2;
                tName       = "COPAS";
                tablero.tTriunfo.setText("Triunfo : " + tName);
                break;
            case 3:
                pTriunfo    = 3;
                tName       = "ESPADAS";
                tablero.tTriunfo.setText("Triunfo : " + tName);
                break;
            case 4:
                pTriunfo    = 4;
                tName       = "BASTOS";
                tablero.tTriunfo.setText("Triunfo : " + tName);
                break;
        }

            if (!SomosCliente) {
                Funciones.PonBocadillo(vMano, tName);
            }


        // The image is drawn from pTriunfo, so the switch above must run first; when PartidaMJ is
        // set, the same value is recorded as [Poner_Imagen_Triunfo]|n.
        tablero.Poner_Imagen_Triunfo(pTriunfo);
        if(PartidaMJ) {
            mysql_graba.Graba_Movimiento("Poner_Imagen_Triunfo","[Poner_Imagen_Triunfo]"+"|"+pTriunfo);
        }
        if(tirador == 1){
            IA.TurnoOK(1);

        }else if(! gmUsuario[tirador].equals("SoloZanga")){
            GJ.Elige_Triunfo_ClienteRespuesta( pTriunfo, tirador);
        }else {
            IA.Tira_Jugador(tirador);
        }
    }

    /**
     * With mostrar 1, the visible buttons depend on OpcionesJuego: 1 shows Juego; 4 shows Juego
     * and Solo; 6 shows Juego and Solo, plus Paso when Vales[1] is at least 1; 9 shows Juego, Paso
     * and Solo; 3 shows Solo and VeteTu. Other values leave visibility as it was. The aux values
     * are captured by the listeners and replayed on a tap, using decision codes 1 Juego, 2 Paso, 3
     * Solo and 4 VeteTu.
     */
    public static void btnDecideJuego (int mostrar,
                                       final int aux_j,
                                       final int aux_d1,
                                       final int aux_d2,
                                       final int aux_d3,
                                       final int aux_d4,
                                       final int aux_Juega ){

        if (mostrar == 1) {

            switch (OpcionesJuego) {

                case 1:
                    tablero.btnJuego.setVisibility(Button.VISIBLE);
                    tablero.btnPaso.setVisibility(Button.GONE);
                    tablero.btnSolo.setVisibility(Button.GONE);
                    tablero.btnVeteTu.setVisibility(Button.GONE);
                    break;
                case 4:
                    tablero.btnJuego.setVisibility(Button.VISIBLE);
                    tablero.btnPaso.setVisibility(Button.GONE);
                    tablero.btnSolo.setVisibility(Button.VISIBLE);
                    // INVISIBLE, unlike GONE, keeps the button's space in the layout.
                    tablero.btnVeteTu.setVisibility(Button.INVISIBLE);
                    break;
                case 6:
                    tablero.btnJuego.setVisibility(Button.VISIBLE);
                    if (Vales[1] >= 1) {
                        tablero.btnPaso.setVisibility(Button.VISIBLE);
                    } else {
                        tablero.btnPaso.setVisibility(Button.GONE);
                    }

                    tablero.btnSolo.setVisibility(Button.VISIBLE);
                    tablero.btnVeteTu.setVisibility(Button.GONE);

                    break;
                case 9:
                    tablero.btnJuego.setVisibility(Button.VISIBLE);
                    tablero.btnPaso.setVisibility(Button.VISIBLE);
                    tablero.btnSolo.setVisibility(Button.VISIBLE);
                    tablero.btnVeteTu.setVisibility(Button.GONE);
                    break;
                case 3:
                    tablero.btnJuego.setVisibility(Button.GONE);
                    tablero.btnPaso.setVisibility(Button.GONE);
                    tablero.btnSolo.setVisibility(Button.VISIBLE);
                    tablero.btnVeteTu.setVisibility(Button.VISIBLE);
                    break;
            }

        } else {
            // This branch also clears the turn marker and returns before the rebinding below, so
            // the zeros the listeners pass here are never captured.
            tablero.btnJuego.setVisibility(Button.GONE);
            tablero.btnPaso.setVisibility(Button.GONE);
            tablero.btnSolo.setVisibility(Button.GONE);
            tablero.btnVeteTu.setVisibility(Button.GONE);

            Funciones.marcaTocaJugador(0);
            return;
        }

            tablero.btnJuego.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    btnDecideJuego(0, 0, 0, 0, 0, 0, 0 );
                    if( SomosCliente){ Cliente.ResultadoEleccionJugadaMJ(1,  aux_j, aux_d1,  aux_d2,  aux_d3,  aux_d4, aux_Juega);}
                    else {
                        ResultadoEleccionJugada(1,  aux_j, aux_d1,  aux_d2,  aux_d3,  aux_d4, aux_Juega);
                    }
                }
            });

        tablero.btnPaso.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btnDecideJuego(0,0, 0, 0, 0, 0, 0);
                if( SomosCliente){ Cliente.ResultadoEleccionJugadaMJ(2,   aux_j, aux_d1,  aux_d2,  aux_d3,  aux_d4, aux_Juega);}
                else                  {  ResultadoEleccionJugada(2,  aux_j, aux_d1,  aux_d2,  aux_d3,  aux_d4, aux_Juega);         }
            }
        });

        tablero.btnSolo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btnDecideJuego(0,0, 0, 0, 0, 0, 0);
                if( SomosCliente){ Cliente.ResultadoEleccionJugadaMJ(3, aux_j, aux_d1,  aux_d2,  aux_d3,  aux_d4, aux_Juega);    }
                else                 {   ResultadoEleccionJugada(3,  aux_j, aux_d1,  aux_d2,  aux_d3,  aux_d4, aux_Juega);         }
            }
        });

        tablero.btnVeteTu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btnDecideJuego(0,0, 0, 0, 0, 0, 0);
                if( SomosCliente){ Cliente.ResultadoEleccionJugadaMJ(4,  aux_j, aux_d1,  aux_d2,  aux_d3,  aux_d4,  aux_Juega);   }
                else                {    ResultadoEleccionJugada(4,  aux_j, aux_d1,  aux_d2,  aux_d3,  aux_d4, aux_Juega);          }
            }
        });

    }





    /**
     * Hides the bid buttons and puts jugada in the first of d1..d4 that is zero, or in the fifth
     * slot when all four are used, so zero marks an unused slot. For example, d1=2, d2=0 and
     * jugada=3 call GestionaJuego(j, 2, 3, 0, 0, 0, Juega).
     */
    private static void ResultadoEleccionJugada(int jugada, int j, int d1, int d2, int d3, int d4, int Juega ){


        btnDecideJuego(0, j, d1, d2, d3, d4, Juega);
            if (d1 == 0) {
                GJ.GestionaJuego(j, jugada, 0, 0, 0, 0, Juega);
            }else
                if(d2 == 0){
                    GJ.GestionaJuego(j, d1, jugada, 0, 0, 0, Juega);
            }else
                if(d3 == 0){
                    GJ.GestionaJuego(j, d1, d2, jugada, 0, 0, Juega);
            }else
                if (d4 == 0){
                    GJ.GestionaJuego(j, d1, d2, d3, jugada, 0, Juega);
            }else{
                    GJ.GestionaJuego(j, d1, d2, d3, d4, jugada, Juega);
            }

    }

    public static void EventobtnCinco( ) {

        tablero.btnPidoCinco.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                fPidoCinco();
            }
        });

    }

    /**
     * As a client, this only records the request under the name shown in seat 1 and leaves
     * VoyaCinco unchanged. Locally, it sets VoyaCinco[1], the team slot that Cliente maps seats 1
     * and 3 to.
     */
    public static void fPidoCinco() {

        if (SomosCliente){
            String grabado = "[Decide_Pido_Cinco_Respuesta]"+"|"+tablero.txtNombre[1].getText()+"|";
            mysql_graba.Graba_Movimiento("Decide_Pido_Cinco_Respuesta", grabado);

        }else {

            VoyaCinco[1] = true;
            Funciones.PonBocadillo(1, "Pido CINCO");
            Funciones.QuitaBocadillo(0, TIMER_QUITA_BOCADILLOS);
        }

        // The button is hidden in both modes, so the request can't be made again until it is
        // shown.
        tablero.btnPidoCinco.setVisibility(Button.GONE);

    }

}
