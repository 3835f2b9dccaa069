/*
 * Draws a route map of 16 houses and lets the player start the game for the current house. It
 * overlays house icons, a car, a bouncing arrow, a trophy with a rank and up to eight silver coins
 * on a background image. onCreate builds every overlay inside flFondo, creates a new laRuta_modelo
 * in the static field motor and starts it. It then registers a one-shot listener that reports how
 * the last game ended. The static view fields and static methods let level state be drawn without
 * an instance, and they act on the views built by the latest onCreate. Tapping the current house
 * spends a coin and calls tablero.Jugar; with no coins, a rewarded ad can add one through
 * motor.ganaMoneda.
 */
package com.syrelix.angelgmedina.zanga.laruta;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syrelix.angelgmedina.zanga.R;
import com.syrelix.angelgmedina.zanga.Variables;
import com.syrelix.angelgmedina.zanga.puntos;
import com.syrelix.angelgmedina.zanga.tablero;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.concurrent.TimeUnit;

public class LaRuta_Activity extends Activity {

    final String TAG = "LaRuta";
    static TextView tvCargando;
    Context mContext;
    public static Context sContext;

    /**
     * Replaced by each onCreate; click listeners, timers and the static methods all read whichever
     * engine was created last.
     */
    static laRuta_modelo motor;
    /**
     * Holds the ad that is ready to show, or null. It is set in onAdLoaded and cleared when
     * loading fails or the shown ad is closed.
     */
    private RewardedAd rewardedAd;

    RelativeLayout relFondo;
    /**
     * Container for every overlay view. carga_casas moves and sizes it to match ivFondo once that
     * image is measured, so overlay coordinates are relative to the background picture.
     */
    RelativeLayout flFondo;
    Button bSalir;
    /**
     * One view per house; index i is house i+1, which is the number passed to seleccionaCasa.
     */
    static ImageView[] iCasas = new ImageView[16];
    static ImageView iFlecha;
    /**
     * carga_coches fills only indices 0 to 6, one per drawable in coche_pos; the values in
     * coche_por_pos stay in that range.
     */
    static ImageView[] iCoche = new ImageView[9];
    /**
     * Eight coin slots, shown left to right by monedas_actuales according to how many coins the
     * player has.
     */
    static ImageView[] iMonedas = new ImageView[8];
    ImageView iCopa2;
    static ImageView ivFondo;
    static TextView tvRanking;
    static TextView tvContador;

    /**
     * Measured height of ivFondo in pixels, written by the layout listener in carga_casas. It
     * stays 0 until that listener runs, and the trophy, rank and countdown positions are fractions
     * of it.
     */
    int ifHeight;
    /**
     * At most one countdown is kept here; cuentaAtras cancels any previous one before starting a
     * new one, and stopCountDown clears the field.
     */
    static CountDownTimer yourCountDownTimer;
    int tCuentaAtras = 60*1000*60; // 1 hora
    /**
     * Seven car images; a car image index 0 to 6 from coche_por_pos selects both an entry here and
     * the matching iCoche view.
     */
    int[] coche_pos = new int[] {R.drawable.laruta_coche1, R.drawable.laruta_coche2, R.drawable.laruta_coche3, R.drawable.laruta_coche4, R.drawable.laruta_coche5, R.drawable.laruta_coche6, R.drawable.laruta_coche7};

    /**
     * Scratch space for measured sizes, shared by several layout listeners: houses write indices 0
     * to 15, cars 0 to 6, coins 0 to 7, and the trophy and containers write index 0.
     */
    int[] viewWidth = new int[16];
    int[] viewHeight = new int[16];

    /**
     * Colour image for each house, used for houses at or below the current level; index i is house
     * i+1.
     */
    static int [] casas_col = {R.drawable.laruta_exp01color, R.drawable.laruta_exp02color, R.drawable.laruta_exp03color,
            R.drawable.laruta_exp04color, R.drawable.laruta_exp05color, R.drawable.laruta_exp06color, R.drawable.laruta_exp07color,
            R.drawable.laruta_exp08color, R.drawable.laruta_exp09color, R.drawable.laruta_exp10color, R.drawable.laruta_exp11color,
            R.drawable.laruta_exp12color, R.drawable.laruta_exp13color, R.drawable.laruta_exp14color, R.drawable.laruta_exp15color,
            R.drawable.laruta_exp16color};

    /**
     * Black-and-white image for each house, used for houses above the current level and as every
     * house's starting image.
     */
    static int [] casas_bn = {R.drawable.laruta_exp01bn, R.drawable.laruta_exp02bn, R.drawable.laruta_exp03bn,
            R.drawable.laruta_exp04bn, R.drawable.laruta_exp05bn, R.drawable.laruta_exp06bn, R.drawable.laruta_exp07bn,
            R.drawable.laruta_exp08bn, R.drawable.laruta_exp09bn, R.drawable.laruta_exp10bn, R.drawable.laruta_exp11bn,
            R.drawable.laruta_exp12bn, R.drawable.laruta_exp13bn, R.drawable.laruta_exp14bn, R.drawable.laruta_exp15bn,
            R.drawable.laruta_exp16bn};

    /**
     * Top-left position of each house as a fraction of the screen width. For example, x 0.18 on a
     * 1920 px wide screen puts house 1 at x = 345.6 px.
     */
    float[] x_casas = new float[] {0.18f, 0.325f, 0.36f, 0.245f, 0.1f, 0.174f, 0.273f, 0.37f, 0.562f, 0.654f, 0.748f, 0.83f, 0.72f, 0.585f, 0.564f, 0.688f};
    /**
     * Y fractions are also multiplied by the screen width, not the height, wherever these tables
     * are used in this class.
     */
    float[] y_casas = new float[] {0.0f, 0.063f, 0.136f, 0.136f, 0.205f, 0.299f, 0.299f, 0.299f, 0.298f, 0.298f, 0.298f, 0.2f, 0.132f, 0.135f, 0.055f, 0.0f};
    /**
     * Thirty-four waypoints of the car's path, both coordinates as fractions of screen width.
     * Houses stop at the waypoints listed in vector_coche, and the legs in llegando_nivel run
     * between them.
     */
    static float[] x_coche = new float[] {0.0f, 0.2f, 0.4f, 0.43f, 0.427f, 0.42f, 0.39f, 0.35f, 0.23f, 0.18f, 0.17f, 0.16f, 0.11f, 0.12f, 0.17f, 0.27f, 0.37f, 0.57f, 0.66f, 0.76f, 0.81f, 0.84f, 0.796f, 0.78f, 0.75f, 0.73f, 0.59f, 0.545f, 0.545f, 0.54f, 0.538f, 0.538f, 0.73f, 0.95f};
    static float[] y_coche = new float[] {0.052f, 0.052f, 0.052f, 0.058f, 0.09f, 0.18f, 0.19f, 0.19f, 0.19f, 0.19f, 0.19f, 0.22f, 0.37f, 0.39f, 0.39f, 0.39f, 0.39f, 0.39f, 0.39f, 0.39f, 0.39f, 0.37f, 0.24f, 0.19f, 0.19f, 0.19f, 0.19f, 0.19f, 0.175f, 0.09f, 0.06f, 0.055f, 0.053f, 0.053f};

    /**
     * For each of the 34 waypoints, which of the seven car images to show there. For example,
     * waypoint 14 maps to image 4 and waypoint 29 to image 6.
     */
    static int[] coche_por_pos = new int[] {0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4, 5, 5, 5, 2, 2, 2, 2, 6, 6, 6, 0, 0, 0};

    /**
     * Arrow position above each of the 16 houses, again as fractions of screen width for both
     * axes.
     */
    static float[] x_flecha = new float[] {0.230f, 0.35f, 0.365f, 0.25f, 0.11f, 0.185f, 0.28f, 0.38f, 0.575f, 0.675f, 0.775f, 0.855f, 0.735f, 0.595f, 0.58f, 0.77f};
    static float[] y_flecha = new float[] {0.09f, 0.02f, 0.09f, 0.09f, 0.16f, 0.27f, 0.27f, 0.27f, 0.265f, 0.265f, 0.265f, 0.16f, 0.085f, 0.085f, 0.02f, 0.09f};
    /**
     * Rotation in degrees for the arrow at each house; houses 1 and 16 turn it by 180.
     */
    static int[] angulo_flecha = new int[] {180, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 180};

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_la_ruta_);

        // The completion callback is empty, and the ad load below does not wait for initialisation
        // to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // The ad loads in the background. rewardedAd stays null until onAdLoaded, and
        // loadRewardedAd does nothing while it is null. An ad is shown only once: when it is
        // closed, another one is loaded with this same callback.
        RewardedAd.load(this, "ca-app-pub-0000000000000000/0000000000",
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Nothing in this callback starts a new load, so after a failure no ad is
                        // offered until another load succeeds.
                        rewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                        // Keeping a reference to this callback lets the reload below reuse it.
                        // Each newly loaded ad therefore gets the same dismissal handler, so the
                        // show-then-reload cycle continues for as long as loads succeed.
                        final RewardedAdLoadCallback carga = this;
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Cleared before reloading so that a tap on the ad offer before
                                // the next ad arrives shows nothing, rather than reusing the ad
                                // that was just closed.
                                rewardedAd = null;
                                RewardedAd.load(LaRuta_Activity.this, "ca-app-pub-0000000000000000/0000000000",
                                        new AdRequest.Builder().build(), carga);
                            }
                        });
                    }
                });


        mContext = this;
        relFondo = (RelativeLayout) findViewById(R.id.rel_fondo);
        flFondo = (RelativeLayout) findViewById(R.id.fl_fondo);
        bSalir = (Button) findViewById(R.id.bSalir);
        ivFondo = (ImageView) findViewById(R.id.ivFondo);
        tvRanking = (TextView) findViewById(R.id.tvRanking);
        tvContador = (TextView) findViewById(R.id.tvContador);
        // Tapping the background or the countdown text hides the countdown; tapping a coin or the
        // first container shows it again while fewer than eight coins are held.
        ivFondo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvContador.setVisibility(View.INVISIBLE);
            }
        });
        tvContador.setVisibility(View.INVISIBLE);
        tvContador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvContador.setVisibility(View.INVISIBLE);
            }
        });

        // Routed through onBackPressed so that tablero.flag_PartidaEnRuta is cleared. salirEnRuta
        // finishes without touching that flag.
        bSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // A new engine per creation; any listener registered on the previous engine's data is left
        // with that object.
        motor = new laRuta_modelo(mContext);
        // Carga de varios layout
        carga_coches();
        // Children added later draw on top. Because of this call order, houses cover cars, and the
        // arrow, trophy and coins sit above both.
        carga_casas();
        carga_flecha();
        carga_copa(16 + 8);
        carga_monedas();
        carga_logo_cargando();

        // The starting intent must carry extras. A missing "resultado" gives null, and null or
        // "inicio" makes vieneDePartida false.
        String resultado = getIntent().getExtras().getString("resultado");
        boolean vieneDePartida = (resultado != null && !resultado.equals("inicio"));
        motor.inicio(vieneDePartida, vieneDePartida);

        // Starts a 20 second watchdog that closes the screen if the engine is still waiting for
        // data.
        comprueba_tiempo_espera();

        // Reads the same "resultado" extra again and reports it once the engine's user data
        // signals it is ready.
        carga_inf_post_partida();

        tablero.quita_logo_cargando();
        // Fin carga
    }

    /**
     * Posts a single delayed check on a Handler bound to the main thread. When it fires, it
     * finishes the activity only if motor.flag_espera_cargando is still true, meaning the engine
     * has not finished loading after 20000 ms.
     */
    private void comprueba_tiempo_espera() {
        Handler pausa;
        pausa = new Handler();
        pausa.postDelayed(new Runnable() {
            public void run() {
                if (motor.flag_espera_cargando) {
                    salirEnRuta();
                }
            }
        }, 20000); // 20 seg
    }

    /**
     * Registers a listener on motor.du that runs when that object raises its Custom2 event. "gana"
     * shows the win dialog (only while nivel_actual is below 31) and then calls finPartida(true).
     * "pierde" shows the loss dialog and calls finPartida(false). "salir_partida" only calls
     * actualizaUsuario. Null, "inicio" or any other value does nothing. The total points in the
     * message are read from ptos when the event fires, not when the listener is registered.
     */
    void carga_inf_post_partida() {
        String resultado = getIntent().getExtras().getString("resultado");
        puntos ptos = new puntos(mContext, Variables.gUsuario);
        motor.du.setCustom2EventListener(new datos_usuarios.OnCustomEventListener() {
            @Override
            public void onEvent() {
                if (resultado != null)  {
                    switch (resultado) {
                        case "gana":
                            // At level 31 or above no dialog is shown, but finPartida(true) below
                            // still runs.
                            if (motor.nivel_actual < 31) {
                                String mensaje = "\n" + "Has ganado la partida. \n\n Puntos conseguidos: 100" + " \n\n Total puntos: " + ptos.getStr_puntos() + "\n";
                                abreCuadroMensajes(mensaje, mContext);
                            }
                            motor.finPartida(true);
                            break;
                        case "pierde":
                            String mensaje = "Has perdido la partida. \n\n Puntos conseguidos: 10" + " \n\n Total puntos: " + ptos.getStr_puntos() + "\n";
                            abreCuadroMensajes(mensaje, mContext);
                            motor.finPartida(false);
                            break;
                        case "salir_partida":
                            motor.actualizaUsuario();
                            break;
                    }
                }
                // Removed after the first event, so the dialog and engine update happen once per
                // creation even if the event fires again.
                motor.du.removeCustom2Listener();
            }
        });
    }

    /**
     * Creates the arrow hidden at house 1's spot and scales it once it is measured. reduccion is
     * screen width / density / 1920 * 0.4; for example, a 1920 px wide screen at density 2 gives
     * 0.2, so a 100 px measured arrow becomes 20 px.
     */
    private void carga_flecha() {
        final float escala;
        final float factor_escala = 0.4f;
        escala = (this.getResources().getDisplayMetrics().density);
        final float reduccion = tablero.kScreenWidth / escala / 1920.0f * factor_escala;

        iFlecha = new ImageView(this);
        iFlecha.setImageResource(R.drawable.laruta_flecha);
        // The global layout listener fires after the view is attached and measured. It removes
        // itself so the new layout params, which cause another layout pass, are applied only once.
        final ViewTreeObserver obs_i = iFlecha.getViewTreeObserver();
        if (obs_i.isAlive()) {
            obs_i.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int viewWidth = iFlecha.getMeasuredWidth();
                    int viewHeight = iFlecha.getMeasuredHeight();
                    int ancho = (int) (viewWidth * reduccion);
                    int alto = (int) (viewHeight * reduccion);
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ancho, alto);
                    iFlecha.setLayoutParams(params2);

                    iFlecha.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        iFlecha.setX(x_flecha[0] * tablero.kScreenWidth);
        iFlecha.setY(y_flecha[0] * tablero.kScreenWidth);
        // Stays hidden until nivel_actual_flecha positions and shows it.
        iFlecha.setVisibility(View.INVISIBLE);
        flFondo.addView(iFlecha);
    }

    /**
     * Shows a full-screen grey "Cargando ..." text using ConstraintLayout params, so its parent in
     * the layout has to be a ConstraintLayout.
     */
    void carga_logo_cargando() {
        tvCargando = (TextView) findViewById(R.id.tvCargando);
        tvCargando.setVisibility(View.VISIBLE);
        tvCargando.setAlpha(1.00f);
        tvCargando.setText("Cargando ...");
        tvCargando.setTextColor(Color.GRAY);

        tvCargando.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
        return;
    }

    /**
     * Static so it can hide the text without an instance; it needs carga_logo_cargando to have set
     * tvCargando first.
     */
    static void quita_logo_cargando() {
        tvCargando.setVisibility(View.GONE);
        return;
    }

    /******************************************************************************************************************************
     * Función: carga_casas
     * pre: --
     * post: carga los iconos de cada casa en su posición correspondiente
     ******************************************************************************************************************************/

    void carga_casas() {
        final float escala;
        final float factor_escala = 1.0f;
        escala = (this.getResources().getDisplayMetrics().density);
        // Scale from the 1920 px wide design image to this screen. For example, a 1080 px screen
        // at density 2.75 gives 1080 / 2.75 / 1920 ≈ 0.2045 of the measured size.
        final float reduccion = tablero.kScreenWidth / escala / 1920.0f; // 1920 : ancho de la imagen

        // When the background is first laid out, flFondo is moved to its position and given its
        // measured width and height. This also stores that height in ifHeight for the trophy and
        // countdown positioning.
        final ViewTreeObserver obs = ivFondo.getViewTreeObserver();

        if (obs.isAlive()) {
            obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int viewWidth = ivFondo.getMeasuredWidth();
                    ifHeight = ivFondo.getMeasuredHeight();
                    // Ajusto el FrameLayout a la imagen de fondo
                    flFondo.setX(ivFondo.getX());
                    flFondo.setY(ivFondo.getY());

                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(viewWidth, ifHeight);
                    flFondo.setLayoutParams(params2);

                    ivFondo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        // Each house starts black-and-white; nivel_actual later colours the ones reached.
        for (int i = 0; i < 16; i++) {
            iCasas[i] = new ImageView(this);
            iCasas[i].setImageResource(casas_bn[i]);

            final ViewTreeObserver obs_i = iCasas[i].getViewTreeObserver();
            if (obs_i.isAlive()) {
                final int aux_i = i;
                obs_i.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The measured size is taken before the new params are applied; the scaled
                        // size replaces it as the house's fixed layout size.
                        viewWidth[aux_i] = iCasas[aux_i].getMeasuredWidth();
                        viewHeight[aux_i] = iCasas[aux_i].getMeasuredHeight();
                        int ancho = (int) (viewWidth[aux_i] * reduccion * factor_escala);
                        int alto = (int) (viewHeight[aux_i] * reduccion * factor_escala);
                        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ancho, alto);
                        iCasas[aux_i].setLayoutParams(params2);

                        iCasas[aux_i].getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
            iCasas[i].setX(x_casas[i] * tablero.kScreenWidth);
            iCasas[i].setY(y_casas[i] * tablero.kScreenWidth);
            // Copy needed so the click listener captures this iteration's index.
            final int aux_i = i;
            iCasas[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // seleccionaCasa returns true only when a game was started, and only then is
                    // this screen closed.
                    if (seleccionaCasa(aux_i + 1)) {
                        salirEnRuta();
                    }
                }
            });
            flFondo.addView(iCasas[i]);
        }
    }

    /******************************************************************************************************************************
     * Función: carga_coches
     * pre: --
     * post: carga los iconos de cada coche y lo pone en invisible
     ******************************************************************************************************************************/
    private void carga_coches() {
        // Creates the seven car images at the same scale as the houses, all hidden.
        final float escala;
        final float factor_escala = 1.0f;
        escala = (this.getResources().getDisplayMetrics().density);
        final float reduccion = tablero.kScreenWidth / escala / 1920.0f; // 1920 : ancho de la imagen

        // Carga los coches inicialmente en invisible
        for (int i = 0; i < 7; i++) {
            iCoche[i] = new ImageView(this);
            iCoche[i].setImageResource(coche_pos[i]);

            final ViewTreeObserver obs_i = iCoche[i].getViewTreeObserver();
            if (obs_i.isAlive()) {
                final int aux_i = i;
                obs_i.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // These writes go to the same viewWidth/viewHeight slots 0 to 6 that the
                        // house listeners use.
                        viewWidth[aux_i] = iCoche[aux_i].getMeasuredWidth();
                        viewHeight[aux_i] = iCoche[aux_i].getMeasuredHeight();
                        int ancho = (int) (viewWidth[aux_i] * reduccion * factor_escala);
                        int alto = (int) (viewHeight[aux_i] * reduccion * factor_escala);
                        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ancho, alto);
                        iCoche[aux_i].setLayoutParams(params2);

                        iCoche[aux_i].getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }

            // Initial positions come from the house table; the car shown is moved to its real
            // waypoint by nivel_actual_coche or llegando_nivel before it becomes visible.
            iCoche[i].setX(x_casas[i] * tablero.kScreenWidth);
            iCoche[i].setY(y_casas[i] * tablero.kScreenWidth);
            iCoche[i].setVisibility(View.INVISIBLE);
            flFondo.addView(iCoche[i]);
        }

    }

    /******************************************************************************************************************************
     * Función: carga_copa
     * pre: --
     * post: carga el icono copa y su cuadro de texto transparente
     ******************************************************************************************************************************/
    public void carga_copa(int partidas_jugadas) {
        // Builds the trophy image and positions the rank text over it; the trophy is scaled to
        // 0.44 of the house scale.
        ImageView iCopa = new ImageView(this);

        iCopa.setImageResource(R.drawable.laruta_oro_principal);
        tvRanking.setText("");

        final float escala;
        final float factor_escala = 0.44f;
        escala = (this.getResources().getDisplayMetrics().density);
        final float reduccion = tablero.kScreenWidth * factor_escala / escala / 1920.0f; // 1920 : ancho de la imagen

        final ViewTreeObserver obs = iCopa.getViewTreeObserver();
        if (obs.isAlive()) {
            obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    viewWidth[0] = iCopa.getMeasuredWidth();
                    viewHeight[0] = iCopa.getMeasuredHeight();
                    float alturaImagen = (float) ivFondo.getMaxHeight();
                    int ancho = (int) (viewWidth[0] * reduccion);
                    int alto = (int) (viewHeight[0] * reduccion);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ancho, alto);
                    iCopa.setLayoutParams(params);
                    // The rank box is as wide as the trophy and half its height, with the same
                    // left edge, so the text sits in the trophy's upper half.
                    alto = (int) (viewHeight[0] * reduccion / 2.0f);
                    RelativeLayout.LayoutParams paramsRanking = new RelativeLayout.LayoutParams(ancho, alto);
                    tvRanking.setLayoutParams(paramsRanking);

                    // Centred horizontally: half the screen width minus half the scaled width. For
                    // example, with a 1920 px screen and a 200 px scaled trophy, x = 960 − 100 =
                    // 860.
                    iCopa.setX(tablero.kScreenWidth * 0.5f - viewWidth[0] * reduccion / 2.0f);
                    // Uses ifHeight, which is still 0 if the background has not yet been measured
                    // when this listener runs.
                    iCopa.setY(ifHeight * 0.83f);

                    tvRanking.setX(tablero.kScreenWidth * 0.5f - viewWidth[0] * reduccion / 2.0f);
                    tvRanking.setY(ifHeight * 0.833f);

                    iCopa.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        iCopa.setVisibility(View.VISIBLE);
        flFondo.addView(iCopa);

        flFondo.removeView(tvRanking); // Para que se pinte encima de la imagen
        flFondo.addView(tvRanking);
        // Tapping the rank opens the ranking dialog, whose size depends on the screen size class.
        tvRanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discrimina_cuadro_dialogo();
            }
        });

        return;
    }

    /**
     * Clears the rank text and replaces its tap action with a message from R.string.sin_competir.
     * The dialog is built with the supplied context.
     */
    void inhabilitaCopa(Context tContext) {
        tvRanking.setText("");
        tvRanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mensaje = tContext.getString(R.string.sin_competir);
                abreCuadroMensajes(mensaje, tContext);
            }
        });
    }

    /**
     * Builds two coin containers and eight hidden coin slots. The first container is centred at 1%
     * of screen height and also sets the countdown's vertical position. The second is placed at
     * 59% of screen width and, when tapped, offers a video while fewer than eight coins are held.
     */
    void carga_monedas() {
        ImageView iContenedor1, iContenedor2;

        iContenedor1 = new ImageView(this);
        iContenedor2 = new ImageView(this);
        iContenedor1.setImageResource(R.drawable.laruta_contenedor1);
        iContenedor2.setImageResource(R.drawable.laruta_contenedor2);

        final float escala;
        final float factor_escala = 1.0f;
        escala = (this.getResources().getDisplayMetrics().density);
        final float reduccion = tablero.kScreenWidth * factor_escala / escala / 1920.0f; // 1920 : ancho de la imagen

        ViewTreeObserver obs = iContenedor1.getViewTreeObserver();
        if (obs.isAlive()) {
            obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    viewWidth[0] = iContenedor1.getMeasuredWidth();
                    viewHeight[0] = iContenedor1.getMeasuredHeight();
                    int ancho = (int) (viewWidth[0] * reduccion);
                    int alto = (int) (viewHeight[0] * reduccion);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ancho, alto);
                    iContenedor1.setLayoutParams(params);

                    iContenedor1.setX(tablero.kScreenWidth * 0.5f - viewWidth[0] * reduccion / 2.0f);
                    iContenedor1.setY(tablero.kScreenHeight * 0.01f);

                    iContenedor1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Placed here because ifHeight is only meaningful after layout; 8% of the
                    // background height puts the countdown just below the containers.
                    tvContador.setY(ifHeight * 0.08f);
                }
            });
        }

        final ViewTreeObserver obs2 = iContenedor2.getViewTreeObserver();
        final float factor_escala2 = 0.86f;
        // The second container uses 0.86 of the house scale, and FIT_XY lets its image fill those
        // exact bounds.
        final float reduccion2 = tablero.kScreenWidth * factor_escala2 / escala / 1920.0f; // 1920 : ancho de la imagen
        if (obs2.isAlive()) {
            obs2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    viewWidth[0] = iContenedor2.getMeasuredWidth();
                    viewHeight[0] = iContenedor2.getMeasuredHeight();
                    int ancho = (int) (viewWidth[0] * reduccion2);
                    int alto = (int) (viewHeight[0] * reduccion2);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ancho, alto);
                    iContenedor2.setLayoutParams(params);

                    iContenedor2.setX(tablero.kScreenWidth * 0.59f);
                    iContenedor2.setY(tablero.kScreenHeight * 0.006f);
                    iContenedor2.setScaleType(ImageView.ScaleType.FIT_XY);

                    iContenedor2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        iContenedor1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (motor.getMonedas_plata() < 8) {
                    tvContador.setVisibility(View.VISIBLE);
                }
            }
        });
        iContenedor2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (motor.monedas_plata < 8) {
                    dialog_publicidad();
                }
            }
        });


        iContenedor1.setVisibility(View.VISIBLE);
        iContenedor2.setVisibility(View.VISIBLE);
        flFondo.addView(iContenedor1);
        flFondo.addView(iContenedor2);

        // Coins are added after both containers, so they draw over them.
        for (int i = 0; i < 8; i++) {
            iMonedas[i] = new ImageView(this);
            iMonedas[i].setImageResource(R.drawable.laruta_moneda_plata);

            final ViewTreeObserver obs_i = iMonedas[i].getViewTreeObserver();
            final float factor_escala3 = 0.31f;
            // Coins use 0.31 of the house scale.
            final float reduccion3 = tablero.kScreenWidth * factor_escala3 / escala / 1920.0f; // 1920 : ancho de la imagen
            if (obs_i.isAlive()) {
                final int aux_i = i;
                obs_i.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        viewWidth[aux_i] = iMonedas[aux_i].getMeasuredWidth();
                        viewHeight[aux_i] = iMonedas[aux_i].getMeasuredHeight();
                        int ancho = (int) (viewWidth[aux_i] * reduccion3);
                        int alto = (int) (viewHeight[aux_i] * reduccion3);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ancho, alto);
                        iMonedas[aux_i].setLayoutParams(params);

                        iMonedas[aux_i].getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
            // Slots start at 41.4% of screen width and step 2.1% per slot. For example, slot 3 on
            // a 1920 px screen is at (0.414 + 0.063) × 1920 = 915.84 px.
            iMonedas[i].setX(tablero.kScreenWidth * (0.414f + i * 0.021f));
            iMonedas[i].setY(tablero.kScreenWidth * (0.0066f));
            iMonedas[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (motor.getMonedas_plata() < 8) {
                        tvContador.setVisibility(View.VISIBLE);
                    }
                }
            });
            iMonedas[i].setVisibility(View.INVISIBLE);
            flFondo.addView(iMonedas[i]);
        }

        return;
    }

    /******************************************************************************************************************************
     * Función: nivel_actual
     * pre: nivel = nivel actual
     * post: pone en color las casas hasta el nivel actual y el resto en blanco y negro
     ******************************************************************************************************************************/
    public static void nivel_actual(int nivel) {

        // Houses 1 to nivel get colour and the rest black-and-white. For example, nivel 3 colours
        // houses 1 to 3; nivel 0 leaves all grey, and 16 or more colours all of them.
        for (int i = 1; i <= 16; i++) {
            if (i <= nivel) {
                iCasas[i - 1].setImageResource(casas_col[i - 1]);
            } else {
                iCasas[i - 1].setImageResource(casas_bn[i - 1]);
            }
        }
        return;

    }

    /******************************************************************************************************************************
     * Función: nivel_actual_coche
     * pre: nivel = nivel actual
     * post: carga el coche en su posicion correcta
     ******************************************************************************************************************************/
    public static void nivel_actual_coche(int nivel) {
        // Hides every car and then shows, at its stop for this level, the single car image that
        // belongs there. nivel must be 1 to 16, or the lookup throws
        // ArrayIndexOutOfBoundsException.
        int pos_en_recorrido;
        // Waypoint index of each house's stop. For example, nivel 5 gives waypoint 11, which maps
        // to car image 3 placed at x 0.16 and y 0.22 of screen width.
        int[] vector_coche = new int[] {1, 4, 7, 8, 11, 14, 15, 16, 17, 18, 19, 22, 25, 26, 29, 32};

        // Elimina todos
        for (int i = 0; i < 7; i++) {
            iCoche[i].setVisibility(View.INVISIBLE);
        }
        // Carga el que toca
        pos_en_recorrido = vector_coche[nivel - 1];
        iCoche[coche_por_pos[pos_en_recorrido]].setVisibility(View.VISIBLE);
        iCoche[coche_por_pos[pos_en_recorrido]].setX(x_coche[pos_en_recorrido] * tablero.kScreenWidth);
        iCoche[coche_por_pos[pos_en_recorrido]].setY(y_coche[pos_en_recorrido] * tablero.kScreenWidth);
    }

    /******************************************************************************************************************************
     * Función: nivel_actual_flecha
     * pre: nivel = nivel actual
     * post: carga la flecha en su posicion correcta
     ******************************************************************************************************************************/
    public static void nivel_actual_flecha(int nivel) {
        // Clears the previous bobbing animation before moving the arrow to the new house.
        iFlecha.setAnimation(null);
        iFlecha.setVisibility(View.VISIBLE);
        iFlecha.setX(x_flecha[nivel - 1] * tablero.kScreenWidth);
        iFlecha.setY(y_flecha[nivel - 1] * tablero.kScreenWidth);
        iFlecha.setRotation(angulo_flecha[nivel - 1]);

        // Mueve la flecha
        float move_flecha = tablero.kScreenHeight * 0.07f;

        float xi = iFlecha.getLeft();
        float yi = iFlecha.getTop();

        Log.v("LaRuta_Activity", "Version = " + Build.VERSION.SDK_INT);
        // Moves 800 ms one way and reverses forever, so the arrow bobs up and down until
        // quita_flecha or the next call clears it. fillAfter keeps the last frame applied between
        // repeats.
        TranslateAnimation mAnimation = new TranslateAnimation(xi, xi, yi, yi - move_flecha);
        mAnimation.setDuration(800);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setFillAfter(true);
        mAnimation.setFillEnabled(true);
        mAnimation.setRepeatMode(Animation.REVERSE);
        iFlecha.startAnimation(mAnimation);
    }

    /******************************************************************************************************************************
     * Función: nivel_actual_copa
     * pre: nivel = nivel actual
     * post: cambia el texto del cuadro dentro de la copa con el el nivel que se actualiza
     ******************************************************************************************************************************/
    public static void nivel_actual_copa(int nivel) {
        // Shows the rank with an ordinal sign; for example, 3 becomes "3º".
        tvRanking.setText(Integer.toString(nivel) + "º");
        return;
    }

    /**
     * Shows the first monedas_actuales coin slots. For example, 5 shows slots 0 to 4 and hides 5
     * to 7. Below eight coins it restarts the countdown with tiempoEspera ms; at eight or more no
     * countdown is started, and a running one is not stopped here.
     */
    public void monedas_actuales(int monedas_actuales, int tiempoEspera) {
        for (int i = 0; i < 8; i++) {
            if (i + 1 <= monedas_actuales) {
                iMonedas[i].setVisibility(View.VISIBLE);
            } else {
                iMonedas[i].setVisibility(View.INVISIBLE);
            }
        }
        if (monedas_actuales < 8) {
            cuentaAtras(tiempoEspera);
        }
    }

    /******************************************************************************************************************************
     * Función: quita_flecha
     * pre: --
     * post: se cancela la animación de la flecha y se elimina
     ******************************************************************************************************************************/
    public static void quita_flecha() {
        // Hides the arrow and detaches its animation; nivel_actual_flecha shows it again.
        iFlecha.setVisibility(View.INVISIBLE);
        iFlecha.setAnimation(null);
    }

    /******************************************************************************************************************************
     * Función: llegando_nivel
     * pre: nivel a donde se mueve
     * post: pone el coche en visibilidad
     ******************************************************************************************************************************/
    public static void llegando_nivel(int nivel) {
        // Stop waypoints for houses 1 to 16, plus 33 as the path's final waypoint for nivel 17.
        int[] vector_coche = new int[]{1, 4, 7, 8, 11, 14, 15, 16, 17, 18, 19, 22, 25, 26, 29, 32, 33};
        // How many legs lead to each level. For example, nivel 2 is type 2 and nivel 4 is type 1.
        // nivel must be 1 to 17.
        int[] tipo = new int[]{0, 2, 2, 1, 2, 2, 1, 1, 1, 1, 1, 2, 2, 1, 2, 2, 0}; // 0 -> inicio; 1 -> uno solo; 2 -> doble
        float xi, yi, xf, yf;
        int pos_en_recorrido, coche_anterior;
        int t_animacion;

        // Elimina todos
        for (int i = 0; i < 7; i++) {
            iCoche[i].setVisibility(View.INVISIBLE);
        }

        // Each leg lasts distance / 0.4 px per ms. For example, a 384 px leg takes 960 ms. The
        // move is started by the x/y calls on the view's animator after its duration is set.
        switch (tipo[nivel - 1]) {
            case 0:
                // nivel 1 drives from waypoint 0 to 1 and colours house 1. The other type 0 case,
                // nivel 17, drives from 32 to 33. Both use car image coche_por_pos[0].
                if (nivel == 1) {
                    xi = x_coche[0] * tablero.kScreenWidth;
                    yi = y_coche[0] * tablero.kScreenWidth;
                    xf = x_coche[1] * tablero.kScreenWidth;
                    yf = y_coche[1] * tablero.kScreenWidth;
                    iCasas[0].setImageResource(casas_col[0]);
                } else {
                    xi = x_coche[32] * tablero.kScreenWidth;
                    yi = y_coche[32] * tablero.kScreenWidth;
                    xf = x_coche[33] * tablero.kScreenWidth;
                    yf = y_coche[33] * tablero.kScreenWidth;
                }

                coche_anterior = coche_por_pos[0];
                iCoche[coche_anterior].setVisibility(View.VISIBLE);
                iCoche[coche_anterior].setX(xi);
                iCoche[coche_anterior].setY(yi);
                t_animacion = (int) (distancia(xi, yi, xf, yf) / 0.4); // 0.4 es la velocidad en pixels / ms
                iCoche[coche_anterior].animate().setDuration(t_animacion);
                iCoche[coche_anterior].animate().x(xf).y(yf);
                break;

            case 1:
                // For nivel 2 and up this is vector_coche[nivel − 2], the previous level's stop.
                // nivel 1 is type 0, so the −1 index is never reached. For example, nivel 4 drives
                // from waypoint 7 to 8 with car image 2.
                pos_en_recorrido = (vector_coche[Math.max(0, nivel-1)-1]); // nivel - 1 : porque empieza en el 0 - otro -1 porque estoy en el nivel siguiente
                xi = x_coche[pos_en_recorrido] * tablero.kScreenWidth;
                yi = y_coche[pos_en_recorrido] * tablero.kScreenWidth;
                xf = x_coche[vector_coche[nivel - 1]] * tablero.kScreenWidth;
                yf = y_coche[vector_coche[nivel - 1]] * tablero.kScreenWidth;
                coche_anterior = coche_por_pos[pos_en_recorrido];
                iCoche[coche_anterior].setVisibility(View.VISIBLE);
                iCoche[coche_anterior].setX(xi);
                iCoche[coche_anterior].setY(yi);
                t_animacion = (int) (distancia(xi, yi, xf, yf) / 0.4); // 0.4 es la velocidad en pixels / ms
                iCoche[coche_anterior].animate().setDuration(t_animacion);
                iCoche[coche_anterior].animate().x(xf).y(yf);

                Handler pausaUno = new Handler();
                pausaUno.postDelayed(new Runnable() {
                    public void run() {
                    }
                }, t_animacion + 1);
                break;

            case 2:
                // The previous level's stop. The first leg goes inicio → inicio+1 with that stop's
                // car. For every type 2 level, inicio+3 equals this level's stop; for example,
                // nivel 2 starts at waypoint 1 and ends at 4.
                int inicio = vector_coche[nivel - 2];
                int cocheAnterior;
                xi = x_coche[inicio] * tablero.kScreenWidth;
                yi = y_coche[inicio] * tablero.kScreenWidth;
                xf = x_coche[inicio + 1] * tablero.kScreenWidth;
                yf = y_coche[inicio + 1] * tablero.kScreenWidth;
                cocheAnterior = coche_por_pos[vector_coche[nivel - 2]];
                iCoche[cocheAnterior].setVisibility(View.VISIBLE);
                iCoche[cocheAnterior].setX(xi);
                iCoche[cocheAnterior].setY(yi);
                t_animacion = (int) (distancia(xi, yi, xf, yf) / 0.4); // 0.4 es la velocidad en pixels / ms
                iCoche[cocheAnterior].animate().setDuration(t_animacion);
                iCoche[cocheAnterior].animate().x(xf).y(yf);

                Handler pausa = new Handler();
                // Runs once the first leg should be finished, at t_animacion + 1 ms.
                pausa.postDelayed(new Runnable() {
                    public void run() {
                        // Segundo tramo con el coche del nivel de destino
                        float xi2 = x_coche[inicio + 2] * tablero.kScreenWidth;
                        float yi2 = y_coche[inicio + 2] * tablero.kScreenWidth;
                        float xf2 = x_coche[inicio + 3] * tablero.kScreenWidth;
                        float yf2 = y_coche[inicio + 3] * tablero.kScreenWidth;
                        // The first car is hidden and the destination's car image is shown at
                        // waypoint inicio+2, so the change of image also moves it on one waypoint
                        // before the second leg. For example, nivel 2 swaps car 0 for car 1 and
                        // drives from 3 to 4.
                        iCoche[cocheAnterior].setVisibility(View.INVISIBLE);
                        int cocheNuevo = coche_por_pos[vector_coche[nivel - 1]];
                        iCoche[cocheNuevo].setVisibility(View.VISIBLE);
                        iCoche[cocheNuevo].setX(xi2);
                        iCoche[cocheNuevo].setY(yi2);
                        int t_animacion = (int) (distancia(xi2, yi2, xf2, yf2) / 0.4); // 0.4 es la velocidad en pixels / ms
                        iCoche[cocheNuevo].animate().setDuration(t_animacion);
                        iCoche[cocheNuevo].animate().x(xf2).y(yf2);

                        Handler pausa2 = new Handler();
                        pausa2.postDelayed(new Runnable() {
                            public void run() {
                            }
                        }, t_animacion + 1);
                    }
                }, t_animacion + 1);
                break;
        }
    }

    /******************************************************************************************************************************
     * Función: fondoNivel
     * pre: --
     * post: carga el fondo para el nivel deseado
     ******************************************************************************************************************************/

    public static void fondoNivel(int niv) {
        // niv 1 gives the level-1 background, and 2 or 3 the level-2 one; any other value throws
        // ArrayIndexOutOfBoundsException.
        int fondoNivel1 = R.drawable.laruta_base_nivel1;
        int fondoNivel2 = R.drawable.laruta_base_nivel2;
        int [] nombreFoto = new int[] {fondoNivel1, fondoNivel2, fondoNivel2};
        ivFondo.setImageResource(nombreFoto[niv - 1]);
        return;
    }
    /******************************************************************************************************************************
     * Función: discrimina_cuadro_dialogo
     * pre: --
     * post: muestra el cuadro mostrando los nombres y las puntuaciones de los principales jugadores
     *       ajustandose al tamaño de la pantalla
     ******************************************************************************************************************************/
    void discrimina_cuadro_dialogo() {

        String pantalla;

        // Extracts the screen size class from the configuration bits. Large and extra-large
        // screens get the sized dialog, while normal and small screens get the default one. An
        // undefined size opens nothing and is only logged.
        int screenSize = this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                abre_cuadro_Ranking_large();
                pantalla = "Large screen";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                abre_cuadro_Ranking_normal();
                pantalla = "Normal screen";
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                abre_cuadro_Ranking_normal();
                pantalla = "Small screen";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                abre_cuadro_Ranking_large();
                pantalla = "Xlarge screen";
                break;
            default:
                pantalla = "Screen size is neither large, normal or small";
        }

        Log.e(TAG, "Pantalla = " + pantalla);

    }
    /******************************************************************************************************************************
     * Función: abre_cuadro_Ranking_normal
     * pre: --
     * post: muestra el cuadro mostrando los nombres y las puntuaciones de los principales jugadores
     *       ajustandose al tamaño de la pantalla "normal" o "pequeño"
     ******************************************************************************************************************************/
    void abre_cuadro_Ranking_normal() {
        // Crear el Dialogo
        final Button btCerrar;

        // Inflates the ranking layout with no parent; the dialog becomes its parent through
        // setView.
        View mView = LayoutInflater.from(mContext).inflate(R.layout.cuadro_ranking, null);

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setView(mView);
        final AlertDialog alertD = mBuilder.create();

        btCerrar = (Button) mView.findViewById(R.id.bCerrar);

        btCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertD.dismiss();
            }
        });

        ListView lvLista;
        lvLista = (ListView) mView.findViewById(R.id.lvLista);
        datos_usuarios du = motor.getDatosUsuarios();
        final int[] icono = new int[]{R.drawable.laruta_oro_principal,R.drawable.laruta_plata_ranking,R.drawable.laruta_bronce_ranking};
        // The list is filled from the engine's user data, with gold, silver and bronze icons
        // passed in that order and the "normal" layout mode.
        Adaptador adaptador = new Adaptador(this,du,icono,"normal");
        lvLista.setAdapter(adaptador);

        alertD.show();
    }

    /******************************************************************************************************************************
     * Función: abre_cuadro_Ranking_large
     * pre: --
     * post: muestra el cuadro mostrando los nombres y las puntuaciones de los principales jugadores
     *       ajustandose al tamaño de la pantalla para pantalla "grande" o muy grande
     ******************************************************************************************************************************/
    void abre_cuadro_Ranking_large() {

        // Crear el Dialogo
        final Button btCerrar;

        View mView = LayoutInflater.from(mContext).inflate(R.layout.cuadro_ranking, null);

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setView(mView);
        final AlertDialog d = mBuilder.create();

        // The dialog is shown first and then given 70% of screen width and 75% of screen height,
        // because its window attributes are applied after show().
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.width = (int) (tablero.kScreenWidth * 0.7);
        wmlp.height = (int) (tablero.kScreenHeight * 0.75);
        d.show();
        d.getWindow().setAttributes(wmlp);

        btCerrar = (Button) mView.findViewById(R.id.bCerrar);

        btCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        ListView lvLista;
        lvLista = (ListView) mView.findViewById(R.id.lvLista);
        datos_usuarios du = motor.getDatosUsuarios();
        final int[] icono = new int[]{R.drawable.laruta_oro_principal,R.drawable.laruta_plata_ranking,R.drawable.laruta_bronce_ranking};
        // Same list as the normal dialog but in "large" mode; show() has already been called
        // above, so it is filled after the dialog is visible.
        Adaptador adaptador = new Adaptador(this,du,icono,"large");
        lvLista.setAdapter(adaptador);

        return;
    }
    /******************************************************************************************************************************
     * Función: dialog_publicidad
     * pre: --
     * post: abre un mensaje sobre si se quiere ver videos para conseguir más monedas.
     ******************************************************************************************************************************/
    public void dialog_publicidad() {

        // "Aceptar" calls loadRewardedAd, which shows the preloaded ad only if one is ready;
        // otherwise the tap has no visible effect.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        loadRewardedAd();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };
        new AlertDialog.Builder(mContext).setMessage("Para conseguir una moneda, puedes ver un video")
                .setPositiveButton("Aceptar", dialogClickListener).setNegativeButton("Cerrar", dialogClickListener).show();
    }
    /******************************************************************************************************************************
     * Función: seleccionaCasa
     * pre: clase = número de la casa seleccionada por el usuario
     *      [motor.nivel_relativo] = número de la casa a la que debería de ir
     * post: comprueba si está en ese nivel y si tiene monedas para solicitar jugar la partida.
     *       Si no tiene monedas, le ofrece la posibilidad de acumular monedas a través de videos.
     ******************************************************************************************************************************/
    boolean seleccionaCasa(int clase) {
        // Only the house equal to motor.nivel_relativo counts, and only while nivel_actual is
        // below 32. For example, with nivel_relativo 3, tapping house 3 with coins spends one,
        // starts the game and returns true. With no coins it offers a video and returns false. Any
        // other house returns false silently.
        boolean solicita_juego = false;
        if (clase == motor.nivel_relativo && motor.nivel_actual < 32) { // casa que toca
            if ( motor.monedas_plata > 0) {
                motor.gastaMoneda();
                tablero.Jugar();
                solicita_juego = true;
            }  else {
                // comprobar si se quiere ver un video
                sinMonedasparaVerVideo();
            }
        }
        return(solicita_juego);
    }
    public void sinMonedasparaVerVideo() {
        // Same choice as dialog_publicidad but with the no-coins message; "Aceptar" shows a ready
        // ad if there is one.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        loadRewardedAd();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        new AlertDialog.Builder(mContext).setMessage("No te quedan monedas. ¿Quieres ver un video para conseguir una moneda?")
                .setPositiveButton("Aceptar", dialogClickListener).setNegativeButton("Cerrar", dialogClickListener).show();
    }

    private void cambiaPosicion() {
        return;
    }
    /******************************************************************************************************************************
     * Función: cuentaAtras
     * pre: tiempo de espera para conseguir una moneda
     * post: pone en marcha el contador que muestra el tiempo que queda para volver a conseguir una moneda
     ******************************************************************************************************************************/
    void cuentaAtras(int tAtras) {
        // Stops the previous countdown first, so only one timer updates tvContador. The timer
        // ticks every second for tAtras ms.
        stopCountDown();
        yourCountDownTimer = new CountDownTimer(tAtras, 1000) {
            public void onTick(long millisUntilFinished) {
                // Minutes and seconds of the part of the remaining time below one hour. For
                // example, 3,725,000 ms is 62 minutes and 3725 seconds, giving 62 − 60 = 2 and
                // 3725 − 3720 = 5, shown as "02:05".
                tvContador.setText("próxima moneda en " + String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }

            public void onFinish() {
                // Has the engine refresh the user when the wait ends, then clears the static timer
                // reference.
                motor.actualizaUsuario();
                stopCountDown();
            }
        }.start();
    }

    /**
     * Static so onDestroy and cuentaAtras share it; it does nothing when no timer is held.
     */
    static void stopCountDown() {
        if (yourCountDownTimer != null) {
            yourCountDownTimer.cancel();
            yourCountDownTimer = null;
        }
    }
    /******************************************************************************************************************************
     * Función: abreCuadroMensajes
     * pre: --
     * post: abre un cuadro con el mensaje recibido
     ******************************************************************************************************************************/
    void abreCuadroMensajes(String mensaje, Context tContext) {
        // Crear el Dialogo
        final Button btCerrar;
        TextView tvCabecera, tvMensaje;

        // Inflated and built with the given context, so the dialog can be opened from
        // inhabilitaCopa's supplied context as well as this activity.
        View mView = LayoutInflater.from(tContext).inflate(R.layout.laruta_mensajes, null);

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(tContext);
        mBuilder.setView(mView);
        final AlertDialog alertD = mBuilder.create();

        btCerrar = (Button) mView.findViewById(R.id.bCerrar);
        btCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertD.dismiss();
            }
        });

        tvCabecera = (TextView) mView.findViewById(R.id.tvCabecera);
        tvMensaje = (TextView) mView.findViewById(R.id.tvMensaje);
        tvMensaje.setText(mensaje);
        alertD.show();
    }



    /******************************************************************************************************************************
     * Función: onBackPressed
     * pre: --
     * post: vuelve al tablero normal (desde partida en ruta)
     ******************************************************************************************************************************/

    @Override
    public void onBackPressed() {
        // Clearing tablero.flag_PartidaEnRuta happens only on this path; salirEnRuta finishes
        // without it.
        tablero.flag_PartidaEnRuta = false;
        finish();
    }

    /**
     * Used after seleccionaCasa starts a game and by the 20 second watchdog.
     */
    void salirEnRuta() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // El contador es estático: se para si todavía cuenta en las vistas de esta pantalla
        if (tvContador == findViewById(R.id.tvContador)) stopCountDown();
        super.onDestroy();
    }
    /******************************************************************************************************************************
     * Función: distancia
     * pre: coordenas x_1, y_1, x_2, y_2
     * post: calcula la distancia entre esos dos puntos
     ******************************************************************************************************************************/
    private static double distancia(float xi, float yi, float xf, float yf) {

        // Euclidean distance; the cast to long below drops the fraction. For example, from (0, 0)
        // to (3, 4.5) gives sqrt(29.25) ≈ 5.41, returned as 5.0.
        double calc = Math.sqrt(Math.pow(xf - xi, 2) + Math.pow(yf - yi, 2));

        return((long) calc);
    }

    /**
     * Shows the preloaded ad if one is ready. motor.ganaMoneda runs only when the ad reports that
     * the reward was earned. Closing the ad then clears rewardedAd and loads the next one through
     * the dismissal handler set in onCreate.
     */
    private void loadRewardedAd() {
        if (rewardedAd != null) {
            rewardedAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    motor.ganaMoneda();
                }
            });
        }
    }
}
