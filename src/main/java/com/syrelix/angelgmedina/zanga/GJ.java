/*
 * Runs the bidding of a four-seat card game and hands the result on to the trump choice and the
 * first play. Every method is static and shares game state inherited from Variables, such as Mano,
 * Turno, SuperMano, Vales and jcartas. GestionaJuego is a step function: each answer fills the
 * first zero slot among accion and nivel1 to nivel4, and the call either asks another seat through
 * DecideJuegoPasoServidor or settles who plays and calls Elige_Triunfo_Servidor.
 * DecideJuegoPasoServidor shows buttons to the local seat 1, or after TIMER_DECIDE_JUEGO runs
 * JuegoPaso_sz, which lets the AI answer and re-enters GestionaJuego, or records the request with
 * mysql_graba. Elige_Triunfo_ClienteRespuesta applies the trump and starts play,
 * Cambia_Cartas_Zanga swaps a hand with the zanga row and settles the fianza, and opcJuegaPasa
 * narrows the offered option set by team vales.
 */
package com.syrelix.angelgmedina.zanga;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

import java.util.Timer;

//-- ---------------------------------------------------------------------------------------------
//-- Clase que controla el flujo principal del juego, tocar, elegir de triunfos, etc.
//-- ---------------------------------------------------------------------------------------------
public class GJ extends Variables {

    static Timer timerEspera4 ;

    // ----------------------------------------------------------------------------
    // Segun la accion de cada jugador establecemos el proximo paso de la partida.
    // ----------------------------------------------------------------------------
    public static void GestionaJuego(int jXiene, int accion,int nivel1, int nivel2, int nivel3, int nivel4, int juega) {
        // jXiene is the seat whose answer has just arrived. accion is the first answer (per the
        // bubbles, 1 JUEGO, 2 PASO, 3 SOLO) and nivel1 to nivel4 are the later ones, where 0 means
        // not yet given. juega carries the seat that bid JUEGO. Each call starts from Mano =
        // SuperMano, so branches that only ask the next seat leave it there.
        Mano = SuperMano;
        int otroJugador;
        // Siguiente paso de la decision
        if (accion == 0) {
            // Primera llamada de la toma de decision
            DecideJuegoPasoServidor(jXiene,opcJuegaPasa(jXiene, 6),0, accion, nivel1, nivel2, nivel3, nivel4, juega);
        }
        // The first seat bid JUEGO. The bidder is kept in juega while each following seat answers
        // from option set 4, and a 3 (VETE SOLO) from any of them sends the question back to
        // juega.
        if (accion == 1) {
            // Primera posibilidad, JUEGO
            if (nivel1 == 0) {
                // JuegoPaso1 -> cuando el jugador decide JUEGO/PASO en primera ronda
                Funciones.PonBocadillo(jXiene, "JUEGO");
                // The bidder is saved before jXiene moves on, because it is passed as juega to
                // every later step.
                otroJugador = jXiene;
                // Seats run from 1 to 4 and wrap around: jXiene 2 asks seat 3, and jXiene 4 asks
                // seat 1.
                if (jXiene == 4) {
                    jXiene = 1;
                } else {
                    jXiene = jXiene + 1;
                }
                // The next seat answers from option set 4, and its reply comes back as nivel1.
                DecideJuegoPasoServidor(jXiene, 4, 0, accion, nivel1, nivel2, nivel3, nivel4, otroJugador);
                juega = otroJugador;
            }
            // The second answer: 1 and 2 are handled alike. The responder is shown as JUEGO and
            // the third seat is asked next.
            if (nivel1 == 1 || nivel1 == 2) {
                // En caso de que esa persona no haya respondido
                if (nivel2 == 0) {
                    // JuegoPaso2 -> cuando el jugador decide JUEGO/PASO en segunda ronda
                    Funciones.PonBocadillo(jXiene, "JUEGO");
                    if (jXiene == 4) {
                        jXiene = 1;
                    } else {
                        jXiene = jXiene + 1;
                    }
                    // juega passes through unchanged, so the bidder is still known when the last
                    // answer arrives.
                    DecideJuegoPasoServidor(jXiene, 4, 0, accion, nivel1, nivel2, nivel3, nivel4, juega);
                }
                if (nivel2 == 1 || nivel2 == 2) {
                    // En caso de que esa persona no haya respondido
                    if (nivel3 == 0) {
                        // JuegoPaso3 -> cuando el jugador decide JUEGO/PASO en tercera ronda
                        Funciones.PonBocadillo(jXiene, "JUEGO");
                        if (jXiene == 4) {
                            jXiene = 1;
                        } else {
                            jXiene = jXiene + 1;
                        }
                        DecideJuegoPasoServidor(jXiene, 4, 0, accion, nivel1, nivel2, nivel3, nivel4, juega);
                    }
                    // No seat answered 3. The bidder leads and chooses trump, e.g. juega 2 gives
                    // Mano = Turno = 2 and then Elige_Triunfo_Servidor(2, 2).
                    if (nivel3 == 1 || nivel3 == 2) {
                        Funciones.PonBocadillo(jXiene, "JUEGO");
                        Mano = juega;
                        Turno = juega;
                        Elige_Triunfo_Servidor(Mano, Mano);
                    }
                    // The third responder said VETE SOLO, and the bidder's reply is awaited in
                    // nivel4.
                    if (nivel3 == 3) {
                        // VeteSolo -> cuando el jugador responde VETESOLO
                        if (nivel4 == 0) {
                            Funciones.PonBocadillo(jXiene, "VETE SOLO");
                            // jVeteSolo is a shared field, so it keeps the VETE SOLO seat until
                            // the bidder's reply arrives in a later call.
                            jVeteSolo = jXiene;
                            otroJugador = juega;
                            // The bidder answers from option set 3 with the solo argument 1.
                            DecideJuegoPasoServidor(otroJugador, 3, 1, accion, nivel1, nivel2, nivel3, nivel4, otroJugador);
                            juega = otroJugador;
                        }
                        // A reply of 3 (VOY SOLO) makes the bidder play alone: Juega_Solo marks
                        // juega, and juega then chooses trump and leads.
                        if (nivel4 == 3) {
                            Funciones.PonBocadillo(juega, "VOY SOLO");
                            mVales.Juega_Solo(juega);
                            Mano = juega;
                            Turno = juega;
                            Elige_Triunfo_Servidor(Mano, Mano);
                        }
                        // Any other nonzero reply (VETE TU) gives the solo to jVeteSolo, who
                        // chooses trump while juega still leads.
                        if (nivel4 != 3 && nivel4 != 0) {
                            Funciones.PonBocadillo(juega, "VETE TU");
                            Mano = juega;
                            Turno = juega;
                            mVales.Juega_Solo(jVeteSolo);
                            Elige_Triunfo_Servidor(jVeteSolo, Mano);
                        }
                    }
                }

                // The second responder said VETE SOLO. It runs the same exchange as above, one
                // level earlier.
                if (nivel2 == 3) {
                    // En caso de que esa persona no haya respondido
                    if (nivel3 == 0) {
                        Funciones.PonBocadillo(jXiene, "VETE SOLO");
                        jVeteSolo = jXiene;
                        otroJugador = juega;
                        DecideJuegoPasoServidor(otroJugador, 3, 1, accion, nivel1, nivel2, nivel3, nivel4, otroJugador);
                        juega = otroJugador;
                    }
                    if (nivel3 == 3) {
                        Funciones.PonBocadillo(juega, "VOY SOLO");
                        Mano = juega;
                        Turno = juega;
                        mVales.Juega_Solo(juega);
                        Elige_Triunfo_Servidor(Mano, Mano);
                    }
                    if (nivel3 != 3 && nivel3 != 0) {
                        // Se ha contestado VETESOLO
                        Funciones.PonBocadillo(juega, "VETE TU");
                        // In this VETE TU case the lead passes to the seat after the bidder: juega
                        // 3 gives Mano 4, and juega 4 gives Mano 1.
                        if (juega == 4) {
                            Mano = 1;
                        } else {
                            Mano = juega + 1;
                        }
                        Turno = Mano;
                        mVales.Juega_Solo(jVeteSolo);
                        Elige_Triunfo_Servidor(jVeteSolo, Mano);
                    }
                }
            }

            // The first responder already said VETE SOLO, so the bidder's reply comes back in
            // nivel2.
            if (nivel1 == 3) {
                // En caso de que esa persona no haya respondido
                if (nivel2 == 0) {
                    Funciones.PonBocadillo(jXiene, "VETE SOLO");
                    jVeteSolo = jXiene;
                    otroJugador = juega;
                    DecideJuegoPasoServidor(otroJugador, 3, 1, accion, nivel1, nivel2, nivel3, nivel4, otroJugador);
                    juega = otroJugador;
                }
                if (nivel2 == 3) {
                    Funciones.PonBocadillo(juega, "VOY SOLO");
                    mVales.Juega_Solo(juega);
                    Mano = juega;
                    Turno = juega;
                    Elige_Triunfo_Servidor(Mano, Mano);
                }
                // VETE TU: jVeteSolo plays alone and chooses trump, and the bidder leads.
                if (nivel2 != 3 && nivel2 != 0) {
                    // Se ha contestado VETESOLO
                    Funciones.PonBocadillo(juega, "VETE TU");
                    Mano = juega;
                    Turno = juega;
                    mVales.Juega_Solo(jVeteSolo);
                    Elige_Triunfo_Servidor(jVeteSolo, Mano);
                }
            }
        }

        // Siguiente paso de la decision
        if (accion == 2) {
            // Primera posibilidad, PASO
            if (nivel1 == 0) {
                // Paso1 -> cuando el jugador decide PASO en primera ronda
                Funciones.PonBocadillo(jXiene, "PASO");
                // The first seat passed. Each PASO calls Pone_Vales with 1 for the passing seat
                // before the next seat is asked, with option set 6 narrowed by opcJuegaPasa for
                // that next seat's team.
                mVales.Pone_Vales(jXiene, 1);
                if (jXiene == 4) {
                    jXiene = 1;
                } else {
                    jXiene = jXiene + 1;
                }
                // PROXIMA RESPUESTA DE JUEGO/PASO
                DecideJuegoPasoServidor(jXiene ,opcJuegaPasa(jXiene, 6), 0, accion, nivel1, nivel2, nivel3, nivel4, juega);
            }
            // Segunda posibilidad, JUEGO
            if (nivel1 == 1) {
                // After a first PASO, a nivel1 of 1 means the second seat bid JUEGO. It becomes
                // juega, and the remaining seats answer from option set 4.
                if (nivel2 == 0) {
                    // En caso de que esa persona no haya respondido
                    // JuegoPaso2 -> cuando el jugador decide JUEGO/PASO en segunda ronda
                    Funciones.PonBocadillo(jXiene, "JUEGO");
                    otroJugador = jXiene;
                    if (jXiene == 4) {
                        jXiene = 1;
                    } else {
                        jXiene = jXiene + 1;
                    }
                    // The bidder goes out as juega. The local reassignment just after the call has
                    // no effect on what was already passed.
                    DecideJuegoPasoServidor(jXiene, 4, 0, accion, nivel1, nivel2, nivel3, nivel4, otroJugador);
                    juega = otroJugador;
                }
                // The third seat replied 1 or 2, so the fourth seat is asked next.
                if (nivel2 == 1 || nivel2 == 2) {
                    if (nivel3 == 0) {
                        // En caso de que esa persona no haya respondido
                        Funciones.PonBocadillo(jXiene, "JUEGO");
                        if (jXiene == 4) {
                            jXiene = 1;
                        } else {
                            jXiene = jXiene + 1;
                        }
                        DecideJuegoPasoServidor(jXiene, 4, 0, accion, nivel1, nivel2, nivel3, nivel4, juega);
                    }
                    if (nivel3 == 1 || nivel3 == 2) {
                        // JuegoPaso3 -> cuando el jugador decide JUEGO/PASO en tercera ronda
                        Funciones.PonBocadillo(jXiene, "JUEGO");
                        // Unlike the first-seat bid, here the bidder juega chooses trump but
                        // SuperMano leads.
                        Mano = SuperMano;
                        Turno = SuperMano;
                        Elige_Triunfo_Servidor(juega, Mano);
                    }
                    if (nivel3 == 3) {
                        // VeteSolo -> cuando el jugador responde VETESOLO
                        if (nivel4 == 0) {
                            Funciones.PonBocadillo(jXiene, "VETE SOLO");
                            jVeteSolo = jXiene;
                            otroJugador = juega;
                            DecideJuegoPasoServidor(otroJugador, 3, 1, accion, nivel1, nivel2, nivel3, nivel4, otroJugador);
                            juega = otroJugador;
                        }
                        // VOY SOLO after a second-seat bid: juega plays alone and chooses trump,
                        // and SuperMano still leads.
                        if (nivel4 == 3) {
                            Funciones.PonBocadillo(juega, "VOY SOLO");
                            Mano = SuperMano;
                            Turno = SuperMano;
                            mVales.Juega_Solo(juega);
                            Elige_Triunfo_Servidor(juega, Mano);
                        }
                        // VETE TU: jVeteSolo plays alone and chooses trump, and SuperMano leads.
                        if (nivel4 != 3 && nivel4 != 0) {
                            Funciones.PonBocadillo(juega, "VETE TU");
                            if (juega == 4) {
                                juega = 1;
                            } else {
                                juega = juega + 1;
                            }
                            Mano = SuperMano;
                            Turno = SuperMano;
                            mVales.Juega_Solo(jVeteSolo);
                            Elige_Triunfo_Servidor(jVeteSolo, Mano);
                        }
                    }
                }
                // The third seat said VETE SOLO straight away, so the bidder's reply comes back in
                // nivel3.
                if (nivel2 == 3) {
                    // En caso de que esa persona no haya respondido
                    if (nivel3 == 0) {
                        Funciones.PonBocadillo(jXiene, "VETE SOLO");
                        jVeteSolo = jXiene;
                        otroJugador = juega;
                        DecideJuegoPasoServidor(otroJugador, 3, 1, accion, nivel1, nivel2, nivel3, nivel4, otroJugador);
                        juega = otroJugador;
                    }
                    if (nivel3 == 3) {
                        Funciones.PonBocadillo(juega, "VOY SOLO");
                        Mano = SuperMano;
                        Turno = SuperMano;
                        mVales.Juega_Solo(juega);
                        Elige_Triunfo_Servidor(juega, Mano);
                    }
                    if (nivel3 != 3 && nivel3 != 0) {
                        // Se ha contestado VETESOLO
                        Funciones.PonBocadillo(juega, "VETE TU");
                        // In this VETE TU case the bidder leads rather than SuperMano.
                        Mano = juega;
                        Turno = juega;
                        mVales.Juega_Solo(jVeteSolo);
                        Elige_Triunfo_Servidor(jVeteSolo, Mano);
                    }
                }
            }
            // Tercera posibilidad, PASO
            if (nivel1 == 2) {
                // Two passes in a row. The third seat is asked next, again from option set 6
                // narrowed by its team's vales.
                if (nivel2 == 0) {
                    // En caso de que esa persona no haya respondido
                    // JuegoPaso2 -> cuando el jugador decide PASO en segunda ronda
                    Funciones.PonBocadillo(jXiene, "PASO");
                    mVales.Pone_Vales(jXiene, 1);
                    if (jXiene == 4) {
                        jXiene = 1;
                    } else {
                        jXiene = jXiene + 1;
                    }
                    // PROXIMA RESPUESTA DE JUEGO/PASO
                    DecideJuegoPasoServidor(jXiene ,opcJuegaPasa(jXiene,6), 0, accion, nivel1, nivel2, nivel3, nivel4, juega);
                }
                // The third seat bid JUEGO after two passes, and the fourth seat is asked from
                // option set 4.
                if (nivel2 == 1) {
                    if (nivel3 == 0) {
                        // En caso de que esa persona no haya respondido
                        Funciones.PonBocadillo(jXiene, "JUEGO");
                        otroJugador = jXiene;
                        // Nueva respuesta de JUEGO/PASO
                        if (jXiene == 4) {
                            jXiene = 1;
                        } else {
                            jXiene = jXiene + 1;
                        }
                        DecideJuegoPasoServidor(jXiene, 4, 0, accion, nivel1, nivel2, nivel3, nivel4, otroJugador);
                        juega = otroJugador;
                    }
                    // The fourth seat replied 1 or 2: juega chooses trump and SuperMano leads.
                    if (nivel3 == 1 || nivel3 == 2) {
                        Funciones.PonBocadillo(jXiene, "JUEGO");
                        Mano = SuperMano;
                        Turno = SuperMano;
                        Elige_Triunfo_Servidor(juega, Mano);
                    }
                    if (nivel3 == 3) {
                        // VeteSolo -> cuando el jugador responde VETESOLO
                        if (nivel4 == 0) {
                            Funciones.PonBocadillo(jXiene, "VETE SOLO");
                            jVeteSolo = jXiene;
                            otroJugador = juega;
                            DecideJuegoPasoServidor(otroJugador, 3, 1, accion, nivel1, nivel2, nivel3, nivel4, otroJugador);
                            juega = otroJugador;
                        }
                        if (nivel4 == 3) {
                            Funciones.PonBocadillo(juega, "VOY SOLO");
                            // VOY SOLO after a third-seat bid moves the lead one seat past
                            // SuperMano, e.g. SuperMano 4 gives Mano 1.
                            if (SuperMano == 4) {
                                Mano = 1;
                            } else {
                                Mano = SuperMano + 1;
                            }
                            Turno = Mano;
                            mVales.Juega_Solo(juega);
                            Elige_Triunfo_Servidor(juega, Mano);
                        }
                        if (nivel4 != 3 && nivel4 != 0) {
                            // Se ha contestado VETESOLO
                            Funciones.PonBocadillo(juega, "VETE TU");
                            if (jXiene == 4) {
                                jXiene = 1;
                            } else {
                                jXiene = jXiene + 1;
                            }
                            // VETE TU: jVeteSolo plays alone and chooses trump, and SuperMano
                            // leads.
                            Mano = SuperMano;
                            Turno = SuperMano;
                            mVales.Juega_Solo(jVeteSolo);
                            Elige_Triunfo_Servidor(jVeteSolo, Mano);
                        }
                    }
                }
                // Three passes. The fourth seat is asked from option set 9, which opcJuegaPasa
                // lowers to 4 when that seat's team has 3 vales or fewer.
                if (nivel2 == 2) {
                    // JuegoPaso2 -> cuando el jugador decide PASO en segunda ronda
                    if (nivel3 == 0) {
                        Funciones.PonBocadillo(jXiene, "PASO");
                        mVales.Pone_Vales(jXiene, 1);
                        if (jXiene == 4) {
                            jXiene = 1;
                        } else {
                            jXiene = jXiene + 1;
                        }
                        DecideJuegoPasoServidor(jXiene ,opcJuegaPasa(jXiene,9), 0, accion, nivel1, nivel2, nivel3, nivel4, juega);
                    }
                    // The fourth seat's replies: 1 is JUEGO, 3 is SOLO, and 2 asks to see the
                    // zanga. With 1 or 3 the seat chooses trump and SuperMano leads.
                    if (nivel3 == 1) {
                        Funciones.PonBocadillo(jXiene, "JUEGO");
                        Turno = SuperMano;
                        Mano = SuperMano;
                        Elige_Triunfo_Servidor(jXiene, Mano);
                    }
                    if (nivel3 == 3) {
                        Funciones.PonBocadillo(jXiene, "SOLO");
                        Mano = SuperMano;
                        Turno = SuperMano;
                        mVales.Juega_Solo(jXiene);
                        Elige_Triunfo_Servidor(jXiene, Mano);
                    }
                    if (nivel3 == 2) {
                        // VEO ZANGA: the seat swaps its hand for the zanga row (origen 5) and
                        // Pone_Vales is called with 1. The same seat, not the next one, then
                        // answers again from option set 4, so its reply lands in nivel4.
                        if (nivel4 == 0) {
                            Funciones.PonBocadillo(jXiene, "VEO ZANGA");
                            Cambia_Cartas_Zanga(jXiene, 5);
                            mVales.Pone_Vales(jXiene, 1);
                            DecideJuegoPasoServidor(jXiene, 4, 0, accion, nivel1, nivel2, nivel3, nivel4, juega);
                        }
                        // After seeing the zanga, 1 and 3 end the bidding as in nivel3, while a
                        // nivel4 of 2 starts no further step.
                        if (nivel4 == 1) {
                            Funciones.PonBocadillo(jXiene, "JUEGO");
                            Turno = SuperMano;
                            Mano = SuperMano;
                            Elige_Triunfo_Servidor(jXiene, Mano);
                        }
                        if (nivel4 == 3) {
                            Funciones.PonBocadillo(jXiene, "SOLO");
                            Mano = SuperMano;
                            Turno = SuperMano;
                            mVales.Juega_Solo(jXiene);
                            Elige_Triunfo_Servidor(jXiene, Mano);
                        }
                    }
                }
                // The third seat went SOLO after two passes, so the lead moves one seat past
                // SuperMano.
                if (nivel2 == 3) {
                    Funciones.PonBocadillo(jXiene, "SOLO");
                    if (SuperMano == 4) {
                        Mano = 1;
                    } else {
                        Mano = SuperMano + 1;
                    }
                    Turno = Mano;
                    mVales.Juega_Solo(jXiene);
                    Elige_Triunfo_Servidor(jXiene, Mano);
                }

            }

            // The second seat went SOLO after a first PASO: it chooses trump and SuperMano leads.
            if (nivel1 == 3) {
                Funciones.PonBocadillo(jXiene, "SOLO");
                Mano = SuperMano;
                Turno = SuperMano;
                mVales.Juega_Solo(jXiene);
                Elige_Triunfo_Servidor(jXiene, Mano);
            }
        }

        // Opcion SOLO
        if (accion == 3) {
            // The first answer was SOLO, so the opening seat plays alone, chooses trump and leads
            // itself.
            Funciones.PonBocadillo(jXiene, "SOLO");
            Mano = jXiene;
            Turno = jXiene;
            mVales.Juega_Solo(jXiene);
            Elige_Triunfo_Servidor(jXiene, Mano);
        }
    }

    // ----------------------------------------------------------------------------
    // Elige el triunfo: el usuario local mediante los botones, la IA para los
    // jugadores del sistema, o se envia el movimiento al jugador remoto.
    // ----------------------------------------------------------------------------
    public static void Elige_Triunfo_Servidor(int vMano, int jugador) {
        // vMano is the seat that chooses trump and jugador is the seat that leads, both from 1 to
        // 4.
        String sParametro;
        // Marcamos la opcion elegir triunfo
        tablero.TiradaTurno(jugador, "Toca");   // Marcamos de quien es el turno
        // Marks the leading seat, not the chooser, as the one to act.
        Funciones.marcaTocaJugador(jugador);
        // The shared vMano field is written here; the parameter of the same name hides it inside
        // this method.
        GJ.vMano = vMano;
        // A row goes to the regression training file only when the trump chooser is the seat held
        // in the shared Solo field.
        if (Solo == vMano) {
            Regresion.rellenaFicheroEntrenamiento(vMano,jugador);
        }

        // El Jugador1 de la mesa es el usuario
        if (vMano == 1 && QueJuegeElSistemaSolo == 0) {
            // Seat 1 is the local user unless QueJuegeElSistemaSolo is nonzero, and the choice is
            // then left to Botones.btnTriunfos.
            Botones.btnTriunfos(1, jugador);
        } else {
            // Nombre de usuario 'SoloZanga' es un jugador local
            if (gmUsuario[vMano].equals("SoloZanga") || QueJuegeElSistemaSolo != 0) {
                // This branch covers a local AI seat, or every seat when the system plays alone.
                // IA.Elige_Triunfo_Jugador runs, and the shared pTriunfo, as it stands afterwards,
                // is applied at once for the leader.
                IA.Elige_Triunfo_Jugador(vMano);
                Elige_Triunfo_ClienteRespuesta(pTriunfo, jugador);
            } else {
                // For a remote seat the request is recorded as pipe-separated text with a trailing
                // pipe: [Elige_Triunfo_Cliente]|mpJugador[vMano]|jugador|gm2Usuario[vMano]|.
                // Nothing further happens in this call.
                sParametro = "[Elige_Triunfo_Cliente]|" + mpJugador[vMano] + "|" + jugador + "|" + gm2Usuario[vMano] + "|";
                mysql_graba.Graba_Movimiento("Elige_Triunfo_Cliente", sParametro);
            }
        }
    }

    // ----------------------------------------------------------------------------
    // Decide si juega el sistema o el jugador mediante los Botones
    // ----------------------------------------------------------------------------
    static public void DecideJuegoPasoServidor(int jugador, int Opciones, int Solo, int accion, int nivel1, int nivel2, int nivel3, int nivel4, int juega) {
        // The option set is stored first, so it is in place whichever way the answer is produced.
        OpcionesJuego = Opciones;
        // As a client only seat 1 is marked as acting, while as server (or with neither flag set)
        // every asked seat is marked.
        if ((SomosCliente && jugador == 1) || !SomosCliente) {
            Funciones.marcaTocaJugador(jugador);
        }
        // Al jugador 1 de la ronda decidimos nosotros
        if (jugador == 1 && QueJuegeElSistemaSolo == 0) {
            OpcionesJuego = Opciones;
            // The local user answers through the buttons, which receive the chain so far.
            Botones.btnDecideJuego(1, jugador, accion, nivel1, nivel2, nivel3, juega);
        } else {
            // La decision del resto de jugadores se aplaza TIMER_DECIDE_JUEGO
            Handler handler = new Handler();
            // Other seats answer after TIMER_DECIDE_JUEGO. The Runnable captures the parameters,
            // which the compiler allows because none is reassigned here. new Handler() binds to
            // the calling thread's Looper, so this must run on a thread that has one. Because the
            // answer is posted, the next GestionaJuego call is not nested in this call's stack.
            Runnable runnable = new Runnable() {
                public void run() {
                    JuegoPaso_sz(jugador, Opciones, Solo, accion, nivel1, nivel2, nivel3, nivel4,juega);
                }
            };
            handler.postDelayed(runnable, TIMER_DECIDE_JUEGO);
        }
    }

    // Determina quien y como se elige el juego
    static private void JuegoPaso_sz(int jugador, int opciones, int solo, int accion, int nivel1, int nivel2, int nivel3, int nivel4, int juega) {
        // Nombre de usuario 'SoloZanga' es un jugadorCliente local
        if (gmUsuario[jugador].equals("SoloZanga") || QueJuegeElSistemaSolo != 0) {
            // The AI reply goes into the first slot that is still zero, in the order accion,
            // nivel1 to nivel4, and earlier answers are kept. For example, accion 2, nivel1 2,
            // nivel2 0 calls GestionaJuego(jugador, 2, 2, reply, 0, 0, juega).
            if (accion == 0) {
                GestionaJuego(jugador, IA.Decide_Juega_Pasa(jugador, opciones), 0, 0, 0, 0, juega);
            } else {
                if (nivel1 == 0) {
                    GestionaJuego(jugador, accion, IA.Decide_Juega_Pasa(jugador, opciones), 0, 0, 0, juega);
                } else {
                    if (nivel2 == 0) {
                        GestionaJuego(jugador, accion, nivel1, IA.Decide_Juega_Pasa(jugador, opciones), 0, 0, juega);
                    } else {
                        if (nivel3 == 0) {
                            GestionaJuego(jugador, accion, nivel1, nivel2, IA.Decide_Juega_Pasa(jugador, opciones), 0, juega);
                        } else {
                            // With nivel1 to nivel3 all set, the reply fills nivel4.
                            GestionaJuego(jugador, accion, nivel1, nivel2, nivel3, IA.Decide_Juega_Pasa(jugador, opciones), juega);
                        }
                    }
                }
            }
        } else {
            String sParametro;
            // For a remote seat the full chain is written as
            // [EleccionJugada]|opciones|solo|accion|nivel1|nivel2|nivel3|nivel4|juega|gm2Usuario[jugador]|.
            sParametro = "[EleccionJugada]|" + opciones + "|" + solo + "|" + accion + "|" + nivel1 + "|" + nivel2 + "|" + nivel3 + "|" + nivel4 + "|" + juega + "|" + gm2Usuario[jugador] + "|";
            // This is recorded only in a PartidaMJ game; otherwise no further step is started from
            // here.
            if (PartidaMJ) {
                mysql_graba.Graba_Movimiento("EleccionJugada", sParametro);
            }
        }
    }

    // ----------------------------------------------------------------------------
    // Aplica el triunfo elegido y da paso al turno del jugador
    // ----------------------------------------------------------------------------
    static public void Elige_Triunfo_ClienteRespuesta(int pTriunfo, int jugador)
    {
        // Obtenemos el Triunfo
        GJ.pTriunfo = pTriunfo ;
        // The parameter hides the shared field, so it is stored through GJ.pTriunfo, and the image
        // is drawn from that stored value.
        tablero.Poner_Imagen_Triunfo(GJ.pTriunfo);
        // Only the server records the trump and the TurnoOK movement.
        if (SomosServidor)
            mysql_graba.Graba_Movimiento("Poner_Imagen_Triunfo", "[Poner_Imagen_Triunfo]|" + pTriunfo);

        // When the local user leads as seat 1, IA.TurnoOK(1) is called and no card is thrown from
        // here.
        if (jugador == 1 && QueJuegeElSistemaSolo == 0) {
            IA.TurnoOK(1);
        }

        // The seats in the TurnoOK record (jugador, Mano, Turno) are written through mpJugador.
        if (SomosServidor)
            mysql_graba.Graba_Movimiento("TurnoOK", "[TurnoOK]|" + mpJugador[jugador] + "|" + mpJugador[Mano] + "|" + mpJugador[Turno]);

        // Nombre de usuario 'SoloZanga' es un jugadorCliente local
        if ((jugador != 1 || QueJuegeElSistemaSolo != 0) && (gmUsuario[jugador].equals("SoloZanga") || QueJuegeElSistemaSolo != 0)) {
            // For an AI-controlled leader, Turno is set to it and IA.Tira_Jugador plays at once.
            // Seat 1 is excluded unless the system plays alone.
            Turno = jugador;
            IA.Tira_Jugador(jugador);
        }
    }

    // ----------------------------------------------------------------------------
    // Intercambia las cartas del jugador con las de origen: con origen 5 (ZANGA)
    // guarda antes las suyas en la posicion 6; con origen 6 se las devuelve.
    // ----------------------------------------------------------------------------
    static public void Cambia_Cartas_Zanga(int auxj, int origen) {

        // jcartas rows are indexed by seat 1 to 4, plus 5 for the zanga and 6 for the saved hand,
        // and columns 1 to 8 hold the cards.
        for(int i=1;i<=8;i++){
            if (origen == 5) {                                // ZANGA
                // The hand is saved before the next line overwrites it. With origen 6 this step is
                // skipped, so the saved row is copied back.
                jcartas  [6][i] = jcartas[auxj][i];
            }

            jcartas[auxj][i] = jcartas[origen][i];

            if (auxj == 1 && QueJuegeElSistemaSolo == 0) {
                // Only the local user's card views are redrawn, through imageArray by card index.
                tablero.jugador1[i].setImageResource(imageArray[jcartas[1][i]]);
            }
        }


        // Giving the hand back (origen 6) pays the fianza to the other team, e.g. seat 3 adds
        // Fianza to Vales[2]. Fianza is then zeroed and both team labels are redrawn.
        if (origen == 6) {
            if (auxj == 1 || auxj == 3)
                Vales[2] = Vales[2] + Fianza;
            if (auxj == 2 || auxj == 4)
                Vales[1] = Vales[1] + Fianza;
            tablero.lFianza.setText("");
            PendienteRepartirFianza = false;
            Fianza = 0;

            tablero.lVales13.setText(String.valueOf(Vales[1]));
            tablero.lVales24.setText(String.valueOf(Vales[2]));

        } else {
            // Taking the zanga (origen 5 in the shown calls) leaves the fianza pending and calls
            // Pone_Vales_Fianza with 2 for the seat.
            PendienteRepartirFianza = true;
            mVales.Pone_Vales_Fianza(auxj, 2);

            // El jugador local decide si se queda con las cartas de la zanga
            if (auxj == 1 && QueJuegeElSistemaSolo == 0) {
                // Ventana de dialogo para elegir jugar con las cartas actuales
                Handler handler = new Handler();
                // The question is posted 500 ms later, after this call has already recorded the
                // swap and updated CartaJugador.
                Runnable runnable = new Runnable() {
                    public void run() {

                            // Yes leaves the zanga cards in place. No calls back with origen 6,
                            // which restores the saved hand and settles the fianza.
                            new AlertDialog.Builder(tablero.mContext)
                                    .setTitle("Cartas de la Zanga")
                                    .setMessage("¿Quieres jugar con las cartas actuales de la Zanga?")
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // El jugador quiere jugar la zanga
                                            if (SomosCliente) {
                                            }
                                        }
                                    })
                                    // Devuelve al jugador sus cartas anteriores
                                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Cambia_Cartas_Zanga(auxj, 6);
                                            if (SomosServidor)
                                                mysql_graba.Graba_Movimiento("Cambia_Cartas_Zanga", "[Cambia_Cartas_Zanga]|" + auxj + "|" + 6);
                                        }
                                    })
                                    .show();
                    }
                };
                handler.postDelayed(runnable, 500);
            }
        }

        // Card ownership is set for the seat's eight current cards after either swap.
        for(int i=1;i<=8;i++) CartaJugador[jcartas[auxj][i]] = auxj;

        // The server records the seat and the origen of the swap.
        if (SomosServidor)
            mysql_graba.Graba_Movimiento("Cambia_Cartas_Zanga", "[Cambia_Cartas_Zanga]|" + auxj + "|" + origen);
    }

    // Calcula las opciones de juego ofrecidas segun los vales del equipo del jugador
    private static int opcJuegaPasa(int jugador, int pOpciones) {
        // Equipo 1: jugadores 1 y 3; equipo 2: jugadores 2 y 4
        int equipo = (jugador == 1 || jugador == 3) ? 1 : 2 ;

        // Team 1 holds seats 1 and 3, and team 2 holds seats 2 and 4. With 0 vales, 6 or 9 becomes
        // 4; with 3 vales or fewer, 9 becomes 4; any other value passes through. For example,
        // Vales[1] = 2 with 9 gives 4 and with 6 gives 6, while Vales[2] = 5 with 9 gives 9.
        int iOpciones;
        // Sin vales las opciones 6 y 9 quedan en 4
        iOpciones = (Vales[equipo] == 0 && (pOpciones == 6 || pOpciones == 9)) ? 4 : pOpciones;
        // Con 3 vales o menos la opcion 9 queda en 4
        iOpciones = (Vales[equipo] <= 3 && pOpciones == 9) ? 4 : iOpciones;

        // Both tests read pOpciones, not the earlier result, so the order of the two assignments
        // does not change the value returned.
        return iOpciones;
    }

}
