/*
 * Runs the single turn countdown shown on the board, using static state so any caller can move it
 * to another player or stop it. setJugadorCuentaAtras places the label over that player's played
 * card, cancels any running timer and starts a fresh one. The timer's length comes from the
 * inherited tiempo_para_Tirar. When time runs out, the event is logged through mysql_graba, and
 * the game either ends for player 1 or records the absent player as having left.
 */
package com.syrelix.angelgmedina.zanga;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.concurrent.TimeUnit;

/**
 *
 * @variable yourCountDownTimer lleva la cuenta atrás y al final ejecuta onFinish()
 *
 */

public class tiempoParaTirar extends Variables {
    static final String TAG = "tiempoParaTirar";
    /**
     * Only one timer exists at a time. It is set to null after cancel, so stopping twice does
     * nothing.
     */
    static CountDownTimer yourCountDownTimer;
    /**
     * The player whose time is running. onFinish reads it to decide who timed out.
     */
    static int jugadorTurno;

    // inicializamos cuenta atrás
    public static void empiezaCuentaAtras() {
        // Ticks every 1000 ms. For example, 75000 ms remaining shows "1:15": 1 minute, and 75 − 60
        // = 15 seconds.
        yourCountDownTimer = new CountDownTimer(tiempo_para_Tirar, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // en los últimos 10 segundos el texto cambia a rojo
                if (millisUntilFinished <= 10000L) {
                    tablero.tvCuentaAtras.setTextColor(Color.rgb(150, 0, 0));
                } else {
                    tablero.tvCuentaAtras.setTextColor(Color.rgb(250, 250, 210));
                }

                tablero.tvCuentaAtras.setText("" + String.format("%01d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }

            @Override
            public void onFinish() {
                // si no hubo movimiento en tiempo suficiente se la juega
                Log.e(TAG, "SALIR DE PARTIDA POR TIEMPO. Falta para ... "+ jugadorTurno);

                tablero.tvCuentaAtras.setText("0:00");
                // Logged before either branch runs, so every timeout is recorded.
                mysql_graba.LogError(jugadorTurno);
                // For player 1, the game is left. For other players, a toast names them from
                // gmUsuario.
                if (jugadorTurno == 1) {
                    tablero.salirPartida();
                } else {
                    Toast.makeText(tablero.mContext, "El jugador " + gmUsuario[jugadorTurno] + " ha abandonado la partida" , Toast.LENGTH_LONG).show();
                    // Only the server side records who left, in gAbandona.
                    if (SomosServidor) {
                        gAbandona = gmUsuario[jugadorTurno];
                    }
                }
            }
        }.start();
    }

    /*
     * detiene la cuenta atrás en curso
     */
    public static void stopCuentaAtras() {
        if (yourCountDownTimer != null) {
            yourCountDownTimer.cancel();
            yourCountDownTimer = null;
        }
    }

    // coloca la cuenta atrás en el jugador solicitado
    public static void setJugadorCuentaAtras(int jugador) {
        tablero.tvCuentaAtras.setVisibility(View.VISIBLE);
        jugadorTurno = jugador;
        // Centres the label on the card: the card's corner, plus half the card size, minus half
        // the label size, on each axis.
        int x = (int) (tablero.Tirada[jugador].getX() + tablero.kCartaWidth / 2 - tablero.tvCuentaAtras.getWidth() / 2);
        int y = (int) (tablero.Tirada[jugador].getY() + tablero.kCartaHeigth / 2 - tablero.tvCuentaAtras.getHeight() / 2);
        tablero.tvCuentaAtras.setX(x);
        tablero.tvCuentaAtras.setY(y);
        // Stopping first stops the old timer, so only one countdown is ever running.
        stopCuentaAtras();
        empiezaCuentaAtras();
    }
}
