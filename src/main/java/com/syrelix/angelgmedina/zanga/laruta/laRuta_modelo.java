/*
 * Drives the route screen. inicio asks datos_usuarios for the current group, and the listener
 * turns the loaded level into a board house, a background and a cup, shown through static
 * LaRuta_Activity calls. Levels run from 0 to 32 across two boards of 16 houses. finPartida,
 * ganaMoneda and actualizaUsuario reload after changes, and seleccionaCasa spends a coin and
 * starts a game.
 */
package com.syrelix.angelgmedina.zanga.laruta;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.syrelix.angelgmedina.zanga.R;
import com.syrelix.angelgmedina.zanga.Variables;
import com.syrelix.angelgmedina.zanga.puntos;
import com.syrelix.angelgmedina.zanga.tablero;

class laRuta_modelo {

    private final String TAG = "LaRuta_modelo";

    /**
     * House 1..16 on the current board, derived from nivel_actual.
     */
    int nivel_relativo;
    int nivel_actual;
    int monedas_plata;
    /**
     * Together with flag_viene_de_partida, decides whether a listener run performs the one-time
     * screen setup or only refreshes coins and cup.
     */
    private boolean flag_listenerInicio=true;
    private boolean flag_viene_de_partida=true;
    datos_usuarios du = new datos_usuarios();
    private final LaRuta_Activity lra = new LaRuta_Activity();
    private Context mContext;
    private final puntos ptos;
    private int grupo_usuario;
    boolean flag_espera_cargando;

    laRuta_modelo(Context applicationContext) {
        mContext = applicationContext;
        ptos = new puntos(applicationContext, Variables.gUsuario);
        flag_espera_cargando=true;
    }

    public void inicio(boolean vieneDePartida, boolean abreFinRuta) {

        flag_listenerInicio=true;
        flag_viene_de_partida=vieneDePartida;
        if (du.getSize()>0) {du.clear();}
        du.leeUsuariosGrupo();

        // Registered after the request is queued. This works because the reply is delivered later
        // through the request queue, and the field is read only then.
        du.setCustomEventListener(new datos_usuarios.OnCustomEventListener() {
            @Override
            public void onEvent() {
                nivel_actual = du.getNivel();
                // Example: level 0 gives house 1 on background 1, and level 20 gives house 5 on
                // background 2. Level 32 would give house 1 on background 3, so both values are
                // pinned to 16 and 2.
                nivel_relativo = (nivel_actual % 16)+1;
                if (nivel_actual==32){nivel_relativo=16;}
                int fondo=(nivel_actual / 16) + 1;
                LaRuta_Activity.fondoNivel(nivel_actual==32?2:fondo);

                if (flag_listenerInicio && !flag_viene_de_partida) { //La primera vez y si no veniamos de una partida
                    if (nivel_actual==0) {
                        LaRuta_Activity.llegando_nivel(1);
                        LaRuta_Activity.nivel_actual_flecha(nivel_relativo);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String msg=mContext.getString(R.string.inicio_ruta);
                                lra.abreCuadroMensajes(msg, mContext);
                            }
                        }, 1000);
                    } else if (nivel_actual <32) {
                        LaRuta_Activity.nivel_actual(nivel_relativo);
                        LaRuta_Activity.nivel_actual_coche(nivel_relativo);
                        LaRuta_Activity.nivel_actual_flecha(nivel_relativo);
                    }
                    if(nivel_actual==32) {
                        LaRuta_Activity.nivel_actual(nivel_relativo);
                        LaRuta_Activity.nivel_actual_coche(nivel_relativo);
                        if (!abreFinRuta) {
                            String msg = mContext.getString(R.string.fin_ruta);
                            lra.abreCuadroMensajes(msg, mContext);
                        }
                    }
                    flag_listenerInicio=false;
                    flag_espera_cargando=false;
                    LaRuta_Activity.quita_logo_cargando();
                } else if (flag_viene_de_partida) {
                    flag_viene_de_partida=false;
                }
                // Runs on every load, so coins, countdown and cup are refreshed even when the
                // setup branch is skipped.
                monedas_plata = du.getMonedas();
                monedas_actuales(monedas_plata);
                int copa=du.getOrdenRanking(Variables.gUsuario);
                // Group 0 gets no cup; otherwise the cup is the user's 1-based place in the group
                // list.
                if(du.getGrupo()!=0) {
                    LaRuta_Activity.nivel_actual_copa(copa);
                }
                else {
                    lra.inhabilitaCopa(mContext);
                }
            }

        });
    }

    private void monedas_actuales(int monedas){
        int tiempo_prox_moneda;
        tiempo_prox_moneda=getDatosUsuarios().getTiempo_prox_moneda();
        lra.monedas_actuales(monedas, tiempo_prox_moneda);
    }

    private void inicioPartida() {
        tablero.Jugar();
    }

    void finPartida(boolean ganado) {
        if (ganado) {
            // Pre-increment: the saved value is the new level, and the board is redrawn before the
            // reload below.
            du.grabaNivel(++nivel_actual);
            if(nivel_actual==32) {
                LaRuta_Activity.quita_flecha();
                ptos.setPuntos("fin_expedicion");
                String msj1, msj2;
                msj1 = "\n¡ENHORABUENA!\n" +
                        "\nHas terminado LA RUTA\n" +
                        "\nHas conseguido 1000 puntos\n" +
                        "\nTotal puntos: " + ptos.getStr_puntos()+ "\n";
                lra.abreCuadroMensajes(msj1, mContext);
            }
                else if (nivel_actual < 32){ // si estás en la fase intermedia subes
                nivel_relativo = (nivel_actual % 16)+1;
                LaRuta_Activity.fondoNivel((nivel_actual / 16) + 1 );
                LaRuta_Activity.nivel_actual(nivel_relativo);
                LaRuta_Activity.nivel_actual_flecha(nivel_relativo);
            }
        }
        // Refetches after a loss as well, so the listener can refresh coins and cup.
        actualizaUsuario();
    }

    /**
     * Only the user's current house starts a game, and only below level 32 with at least one coin.
     */
    boolean seleccionaCasa (int casa){
        if (casa == nivel_relativo && nivel_actual < 32) {
            if (monedas_plata > 0) {
                gastaMoneda();
                inicioPartida();
                return true;
            } else {
                Log.e(TAG,"No quedan monedas");
            }
        }
        return false;
    }

    void actualizaUsuario(){
        du.clear();
        du.leeUsuariosGrupo();
    }

    /**
     * signo -1 moves the last-coin time back one hour. The shown count rises at once, and the
     * reload then recomputes it from the server.
     */
    void ganaMoneda(){
        du.setUsaMonedaPlata(monedas_plata,-1);
        monedas_plata++;
        int tiempo_prox_moneda = getDatosUsuarios().getTiempo_prox_moneda();
        lra.monedas_actuales(monedas_plata, tiempo_prox_moneda);
        actualizaUsuario();
    }
    /**
     * Shows one coin fewer without changing monedas_plata; the stored count is refreshed by the
     * next group load.
     */
    void gastaMoneda(){
        du.setUsaMonedaPlata(monedas_plata, 1);
        int tiempo_prox_moneda=getDatosUsuarios().getTiempo_prox_moneda();
        lra.monedas_actuales(monedas_plata-1, tiempo_prox_moneda);
    }

    datos_usuarios getDatosUsuarios(){
        return du;
    }

    /**
     * Recomputes from the loaded dates instead of returning the cached monedas_plata.
     */
    int getMonedas_plata(){
        return du.getMonedas();
    }
}
