/*
 * Builds and runs the main card table screen. From the display size it places every card slot,
 * score label, speech bubble and button, plus the ranking panel that folds in and out, and then
 * hands control to the solo game engine, the multiplayer waiting table or the route mode when the
 * player acts. The Activity and nearly all its widgets are held in static fields, so static
 * helpers used by other classes can redraw the board without an instance (dealing, trick
 * animation, end-of-game reset, leaving a game). For that reason onCreate must set mContext,
 * mResources and tbl before anything touches them. A repeating Timer checks connectivity on the UI
 * thread, shows or hides the online entries and now and then reloads a server table. Server writes
 * go through a Volley request queue, and a rewarded video adds one diamond to a SharedPreferences
 * counter that gates entry to multiplayer.
 */
package com.syrelix.angelgmedina.zanga;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.Response;
import com.syrelix.angelgmedina.zanga.combina.combinaciones;
import com.syrelix.angelgmedina.zanga.combina.motor;
import com.syrelix.angelgmedina.zanga.laruta.LaRuta_Activity;
import com.syrelix.angelgmedina.zanga.laruta.adapRanking;
import com.syrelix.angelgmedina.zanga.laruta.datos_usuarios;
import com.google.android.gms.ads.AdError;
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class tablero extends Activity {
    /**
     * Holds the active-user list filled by leeUsuariosActivos. Both ranking dialogs hand it to
     * adapRanking, and pliegaRanking clears and refills it each time the podium panel folds.
     */
    datos_usuarios du = new datos_usuarios();
    /**
     * Set to this Activity at the start of onCreate. Static helpers use it to start activities,
     * inflate dialogs and build views, so none of them can run before onCreate assigns it.
     */
    public static Context mContext;
    public static Resources mResources;
    /**
     * The live instance, used by static code that needs instance methods: the timer posts its work
     * through tbl.runOnUiThread, and JugarMJ reads the diamond count through it. onDestroy
     * compares against it, so an old instance being destroyed does not stop the timer owned by a
     * newer one.
     */
    static tablero tbl;
    static sonidos sonido;
    static RelativeLayout tablero_2;
    /**
     * timer and timerTask are rebuilt together by starTimer. A cancelled Timer cannot be scheduled
     * again, so stopTimer sets it to null and starTimer creates a fresh one each time.
     */
    static Timer timer;
    static TimerTask timerTask;
    public static final int TiempoComprobacionMesa = 10; // Segundos entre comprobaciones de la mesa multijugador

    public static Button btnJugar,btnJugarMJ,btnPaso,btnJuego,btnVeteTu,btnSolo,btnOros,btnCopas,btnBastos,btnEspadas,btnPidoCinco, btnCajaDiamantes;
    public static TextView lVales13,lVales24,lVales,lPuntos13,lPuntos24,tTriunfo,lFianza,tvCuentaAtras,txtSalir,txtConfiguracion;
    static TextView tvCargando;
    /**
     * Seat-indexed arrays have five slots so seats can be addressed as 1 to 4, matching
     * Variables.mcartas and the other seat tables. Index 0 is never filled by cargaElementos.
     */
    public static TextView[] txtNombre = new TextView[5];
    public static String txtFianza = "";
    /**
     * Each seat has nine slots so cards can be indexed 1 to 8. Seat 1 is the local player at the
     * bottom, seat 3 is at the top, and seats 2 and 4 are the rotated side columns.
     */
    public static ImageView[] jugador1 = new ImageView[9],jugador2 = new ImageView[9],jugador3 = new ImageView[9],jugador4 = new ImageView[9],
            Tirada = new ImageView[5],
            img_triunfo = new ImageView[5],
            Bocadillo = new ImageView[5];
    /**
     * eCarta is one shared card image used as the sliding ghost in MoverCartaTirada. It stays GONE
     * between moves, so only one card can be in flight at a time.
     */
    public static ImageView eCarta, img_LaRuta, imgMesaEmparejamiento, imgConfiguracion, imgPodio;
    public static ImageView FichaMano;
    public static TextView[] txtBocadillo = new TextView[5];
    public static LinearLayout ll1, llh1;
    public static TableLayout tabla;
    public static ScrollView sv;
    static final Handler handler = new Handler();
    /**
     * Counts timer ticks between reloads of the corporación table. iniciarTimer resets it after 62
     * ticks.
     */
    static int contLeeTablaCorp = 0;
    /**
     * Set by JugarLaRuta and read by Prepara_Mesa_Final and the timer. While it is true, finishing
     * a game sends the player back to the route screen and the timer skips the matchmaking-table
     * check.
     */
    public static boolean flag_PartidaEnRuta = false;
    /**
     * Gap in pixels between neighbouring cards. It is also used as a small unit offset for names,
     * bubbles and the hand token.
     */
    static int kEspacioEntreCartas = 5;
    /**
     * Card size and screen-edge margin in pixels, computed once in cargaElementos. Every other
     * position on the board is derived from these values and the screen size.
     */
    static int kCartaWidth,kCartaHeigth, kMargen;
    public static int kScreenHeight,kScreenWidth;
    /**
     * Tracks whether the podium panel is open. The podium icon's click handler reads it to choose
     * between despliegaRanking and pliegaRanking.
     */
    private static boolean rankingDesplegado;
    private RewardedAd rewardedAd;
    /**
     * In-memory copy of the diamond count stored under "diamantes" in the "Zanga" preferences.
     * cargaDiamantes_mj refreshes it, and confirmaVerVideo checks it against the 999 limit.
     */
    private int diamantes_mj;
    private FirebaseAuth mAuth;

    /**
     * Because super is not called, the back key does not finish this Activity. Leaving the board
     * goes through the Salir label, logout or the screens launched from here.
     */
    @Override
    public void onBackPressed() {
        // El botón atrás no hace nada en el tablero
    }

    /**
     * Order matters here. The layout must be inflated before cargaElementos looks up R.id.tablero
     * and R.id.vbBotones. The statics mContext, mResources and tbl must be set first as well,
     * since cargaElementos builds views from tablero.mContext and starts the timer that calls tbl.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        sonido = new sonidos(this);
        setContentView(R.layout.tablero);
        tablero.mContext = this;
        mResources = getResources();
        tbl = this;
        // Carga tabla de corporación multijugador
        mysql.leeTablaCorpMultijugador();

        cargaElementos();
        btnJugar.setVisibility(View.VISIBLE);
        Log.e("tablero","OnCreate");

        if (!Variables.habilitarMultijugador) {
            // Sin multijugador no se cambia nada
        } else {
            // Deshabilitamos el acceso
            btnJugarMJ.setVisibility(View.INVISIBLE);
            btnCajaDiamantes.setVisibility(View.INVISIBLE);
            img_LaRuta.setVisibility(View.VISIBLE);
        }

// Firebase Analytics
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The analytics user id is the app's user name, so events later logged through
        // eventoFireBase are tied to that name.
        mFirebaseAnalytics.setUserId(Variables.gUsuario);

        //Autenticación FireBase
        mAuth = FirebaseAuth.getInstance();
        // Firebase Authentication needs an email address, so one is built from the app user name.
        // createFirebaseAccount then tries to register it and, if registration fails, signs in
        // with the same credentials.
        String email = Variables.gUsuario + "@usuarios.example";
        String password = "FIREBASE_PASSWORD_PLACEHOLDER"; // Contraseña fija
        String nombre = Variables.gUsuario;

        // Crear una nueva cuenta en Firebase o loguearse si ya existe
        createFirebaseAccount(email, password, nombre);

        // Llama a MobileAds.initialize en un hilo de fondo
        new Thread(
                () -> {
                    // Initialize the Google Mobile Ads SDK on a background thread.
                    MobileAds.initialize(
                            this,
                            new OnInitializationCompleteListener() {
                                // The completion listener is empty, so nothing in this class waits
                                // for the Mobile Ads SDK to finish initializing.
                                @Override
                                public void onInitializationComplete(InitializationStatus initializationStatus) {}
                            }
                    );
                })
                .start();
        // The ad load starts right away on the UI thread and does not wait for the background
        // initialization above. Its callbacks fill rewardedAd, which the diamond dialogs need
        // before a video can be shown.
        loadAd();

        // Actualiza fecha de ultimo uso
        mysql.Actualiza_UltMod();
        mysql.Comprueba_Partida_Pendiente();
        //Baja usuarios inactivos de más de 90 minutos
        Baja_usuarios();

    }

    /**
     * Marks stale users as disconnected on the server through a single UPDATE statement. Because
     * it goes through AccionSQL, nothing is sent while Variables.hayInternet is false.
     */
    void Baja_usuarios() {
        String vSql;
        // Backslashes and single quotes are doubled so the user name fits inside the quoted SQL
        // literal below. For example, ab'c is embedded as ab''c.
        String usuarioEscapado = Variables.gUsuario.replace("\\", "\\\\").replace("'", "''");
        // The statement matches rows still flagged as connected whose FechaUltMod is at least 90
        // minutes older than the server's NOW(). It skips the SoloZanga seat name and the current
        // user, so the local player is never switched off by their own device.
        vSql = "UPDATE usuarios SET conectado=0 WHERE DATE_ADD(NOW(), INTERVAL - 90 MINUTE)>=FechaUltMod AND usuario<>'SoloZanga' AND conectado<>0 AND usuario<>'" + usuarioEscapado + "'";
        AccionSQL(vSql);
    }

    /**
     * Builds every board view in absolute pixel positions inside the RelativeLayout. Reading
     * getX/getY right after setX/setY returns the values just set, so later positions are chained
     * from earlier ones; moving an early view therefore shifts everything computed from it.
     */
    void cargaElementos() {
        int listado;
        int kScreenHeightNA;
        Point puntoReferencia = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        tablero_2 = (RelativeLayout) findViewById(R.id.tablero);
        LinearLayout vBotones = (LinearLayout) findViewById(R.id.vbBotones);
        vBotones.bringToFront();

         // Sacamos el ancho de la pantalla
        display.getSize(puntoReferencia);
        kScreenWidth = puntoReferencia.x;
        // Sacamos el alto de la pantalla sin barra de notificaciones
        kScreenHeightNA = puntoReferencia.y - getStatusBarHeight();
        kScreenHeight = kScreenHeightNA;
        // The card size is limited by whichever is tighter: 8% of the width, or 23% of the height
        // at an aspect of 1.6. With 1920 × 1017, 153.6 is not below 146.2, so the height branch
        // wins: kCartaHeigth = 233 and kCartaWidth = (int)(233 / 1.6) = 145.
        if ( (kScreenWidth * 0.08) < (kScreenHeight * 0.23 / 1.6) ) {
            kCartaWidth = (int)(kScreenWidth * 0.08);
            kCartaHeigth = (int)(kCartaWidth * 1.6);
        } else {
            kCartaHeigth = (int)(kScreenHeight * 0.23);
            kCartaWidth = (int)(kCartaHeigth / 1.6);
        }
        // Margin is 3% of the usable height, for example (int)(1017 × 0.03) = 30.
        kMargen = (int)(kScreenHeight * 0.03);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(kCartaWidth, kCartaHeigth);
        Log.e("Pantalla", "kScreenHeight " + kScreenHeight + " - kScreenWidth " + kScreenWidth);
        eCarta = new ImageView(this);
        eCarta.setImageResource(R.drawable.reves_carta);
        eCarta.setLayoutParams(params);
        tablero_2.addView(eCarta);
        eCarta.setVisibility(View.GONE);
        int ancho_total = 0, mal,ydiv;
        // xxx holds the X of each card in the top and bottom rows, and yyy holds the Y of each
        // card in the side columns.
        int[]  xxx = new int[9], yyy = new int[9]; // contiene la Y para mostrar la carta, y así alinear en varias filas
        for ( listado = 1; listado <= 8; listado ++) {
            jugador1[listado] = new ImageView(this);
            jugador2[listado] = new ImageView(this);
            jugador3[listado] = new ImageView(this);
            jugador4[listado] = new ImageView(this);
            jugador1[listado].setImageResource(R.drawable.hueco_carta);
            jugador2[listado].setImageResource(R.drawable.hueco_carta);
            jugador3[listado].setImageResource(R.drawable.hueco_carta);
            jugador4[listado].setImageResource(R.drawable.hueco_carta);

            // Si son 8 cartas lo miramos por aquí
            ancho_total = ((kCartaWidth * 8) + (kEspacioEntreCartas * 7));
            // Calculo el hueco entre cartas (verticales)
            mal = (kScreenHeight - kMargen - kCartaHeigth - kMargen - kCartaHeigth - kCartaWidth);
            // Separación vertical entre cartas
            ydiv = mal / 7;
            jugador1[listado].setLayoutParams(params);
            jugador2[listado].setLayoutParams(params);
            jugador3[listado].setLayoutParams(params);
            jugador4[listado].setLayoutParams(params);

            // Side seats are rotated 90 degrees so their cards lie sideways. The rotation does not
            // change the X/Y translation set below.
            jugador2[listado].setRotation((float) 90.0);
            jugador4[listado].setRotation((float) 90.0);

            // xxx[1] centres the row on screen: 960 - 597 = 363 in the example. Card k then sits
            // at 363 + (k - 1) × 150.
            xxx[1] = ((kScreenWidth / 2) - (ancho_total / 2));
            xxx[listado] =  xxx[1] + ((listado - 1) * (kCartaWidth + kEspacioEntreCartas));
            // yyy[1] is set on the first pass, and each later pass adds ydiv to the previous
            // entry. The loop must therefore run in ascending order; the example gives Y = 233,
            // 282, 331 and so on.
            yyy[1] = kCartaHeigth;
            if (listado > 1) {
                yyy[listado] = yyy[listado - 1] + ydiv;
            }

            jugador1[listado].setX(xxx[listado]);
            // The bottom row sits one margin above the bottom edge (1017 - 233 - 30 = 754 in the
            // example), and the top row sits one margin below the top edge.
            jugador1[listado].setY(kScreenHeight - kCartaHeigth - kMargen);
            jugador3[listado].setX(xxx[listado]);
            jugador3[listado].setY(kMargen);

            // The left column starts one card height left of the row start (363 - 233 = 130). The
            // right column starts just past the row end plus half a card and half a gap (960 + 597
            // + 74 = 1631).
            jugador4[listado].setX(xxx[1] - kCartaHeigth);
            jugador4[listado].setY(yyy[listado]);
            jugador2[listado].setX((kScreenWidth / 2) + (ancho_total / 2) + ((kCartaWidth / 2) + (kEspacioEntreCartas / 2)));
            jugador2[listado].setY(yyy[listado]);

            // All four seats' views are added on each pass. Views added later are drawn above
            // earlier ones, and Tirada is explicitly brought to the front further down.
            tablero_2.addView(jugador1[listado]);
            tablero_2.addView(jugador2[listado]);
            tablero_2.addView(jugador3[listado]);
            tablero_2.addView(jugador4[listado]);

        }

        // FichaMano is the token marking which seat holds the hand. Its size is half a card width
        // square, and imgConfiguracion reuses the same params.
        FichaMano = new ImageView(this);
        FichaMano.setImageResource(R.drawable.ficha_mano);
        LinearLayout.LayoutParams paramsFichaMano = new LinearLayout.LayoutParams((int)(kCartaWidth * 0.5), (int)(kCartaWidth * 0.5));
        FichaMano.setLayoutParams(paramsFichaMano);
        FichaMano.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only these three user names trigger this path; for everyone else the tap does
                // nothing.
                if (Variables.gUsuario.equals("Desarrollador") || Variables.gUsuario.equals("Desarrollador3") || Variables.gUsuario.equals("Probador")) {
                    // Builds a motor from the current global game state and asks combinaciones
                    // which card it would play. The pick is logged and appended to the local
                    // player's name label.
                    motor pideInformacionMotor = new motor(Variables.jcartas, Variables.mcartas, Variables.Puntos, Variables.CartasConocidas, Variables.CartasJugadas, Variables.CartaJugador, Variables.SuperMano, Variables.Mano, Variables.vMano, Variables.PaloNoTieneJugador, Variables.Turno, Variables.Ronda, Variables.NuevaRonda, Variables.pTriunfo, Variables.ValorCartas, 0);
                    int yDevuelveCartaJuego = new combinaciones().EligeCartaComb(pideInformacionMotor, 1);
                    Log.e("tablero", "Carta elegida = " + yDevuelveCartaJuego);
                    txtNombre[1].setText(Variables.gUsuario + " - " + yDevuelveCartaJuego);
                }
            }
        });
        tablero_2.addView(FichaMano);
        // Situo la ficha de mano
        Mueve_Ficha_Mano(4);

        // Tirada slots are the four spots in the middle where each seat's played card lands.
        Tirada[1] = new ImageView(this); Tirada[2] = new ImageView(this); Tirada[3] = new ImageView(this); Tirada[4] = new ImageView(this);
        Tirada[1].setImageResource(R.drawable.hueco_carta); Tirada[1].setLayoutParams(params);
        Tirada[2].setImageResource(R.drawable.hueco_carta); Tirada[2].setLayoutParams(params);
        Tirada[3].setImageResource(R.drawable.hueco_carta); Tirada[3].setLayoutParams(params);
        Tirada[4].setImageResource(R.drawable.hueco_carta); Tirada[4].setLayoutParams(params);

        int txX,txY;

        // Tirada[1] and Tirada[3] sit centred under card 4 of the row, just inside the bottom and
        // top hands. In the example X = 363 + 450 + 74 = 887, and Y = 754 - 233 - 6 = 515 for the
        // bottom slot.
        txX = (int)(jugador1[4].getX() + (kCartaWidth / 2) + (kEspacioEntreCartas / 2));
        txY = (int)(jugador1[1].getY() - kCartaHeigth - (int) (kMargen * 0.2));
        Tirada[1].setX(txX);
        Tirada[1].setY(txY);
        // The top slot sits just below the top hand: 30 + 233 + 6 = 269 in the example.
        txY = (int)(jugador3[1].getY() + kCartaHeigth + (kMargen * 0.2));
        Tirada[3].setX(txX);
        Tirada[3].setY(txY);
        txX = (int)(jugador2[1].getX() - kCartaHeigth);
        // The side slots are vertically halfway between side cards 4 and 5: 380 + 24.5, truncated
        // to 404. Their X is one card height inside each column, 1631 - 233 = 1398 on the right
        // and 130 + 233 = 363 on the left.
        txY = (int)(jugador2[4].getY() + ((jugador2[5].getY() - jugador2[4].getY()) / 2));
        Tirada[2].setX(txX);
        Tirada[2].setY(txY);
        txX = (int)(jugador4[1].getX() + kCartaHeigth);
        Tirada[4].setX(txX);
        Tirada[4].setY(txY);

        tablero_2.addView(Tirada[1]);
        tablero_2.addView(Tirada[2]);
        tablero_2.addView(Tirada[3]);
        tablero_2.addView(Tirada[4]);

// Inicializamos los nuevos textview con los marcadores
        lVales13 = new TextView(this); lVales24 = new TextView(this);lPuntos13 = new TextView(this);lPuntos24 = new TextView(this);lVales = new TextView(new ContextThemeWrapper(this, R.style.sombra));lFianza = new TextView(new ContextThemeWrapper(this, R.style.sombra)); tTriunfo = new TextView(this);
        // These starting texts (16, 16, 0, 0) match the reset in Prepara_Mesa_Final, so a change
        // to one should be made in both places.
        lVales13.setText("16");
        lVales24.setText("16");
        lPuntos13.setText("0");
        lPuntos24.setText("0");
        lVales.setText("0");
        lFianza.setText("");

        // The score labels are positioned relative to the Tirada slots, so they follow any change
        // to the card geometry.
        txX = (int)(Tirada[3].getX() - (kMargen * 4));
        txY = (int)(Tirada[3].getY());
        lVales13.setX(txX);
        lVales13.setY(txY);
        txX = (int)(Tirada[4].getX());
        txY = (int)(Tirada[4].getY() + kCartaHeigth + (kMargen * 0.2));
        lVales24.setX(txX);
        lVales24.setY(txY);
        txX = (int)(Tirada[1].getX() + kCartaWidth + (kMargen));
        txY = kScreenHeight / 2;
        lVales.setX(txX);
        lVales.setY(txY);
        txX = (int)(Tirada[1].getX() + kCartaWidth + (kMargen * 5));
        txY = kScreenHeight / 2 - kMargen;
        lFianza.setX(txX);
        lFianza.setY(txY);
        txX = (int)(Tirada[1].getX() + kCartaWidth + (kMargen * 4));
        txY = (int)(Tirada[1].getY() + kCartaHeigth - (kMargen * 2.4));
        lPuntos13.setX(txX);
        lPuntos13.setY(txY);
        txX = (int)(Tirada[2].getX() + kCartaWidth * 0.7);
        txY = (int)(Tirada[2].getY() - (kMargen * 4));
        lPuntos24.setX(txX);
        lPuntos24.setY(txY);

        lVales13.setTextColor(Color.BLUE);
        lVales13.setTypeface(null, Typeface.BOLD);
        lVales13.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        lVales24.setTextColor(Color.BLUE);
        lVales24.setTypeface(null, Typeface.BOLD);
        lVales24.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        lVales.setTextColor(Color.rgb(250, 250, 210));;
        lVales.setTypeface(null, Typeface.BOLD);
        lVales.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        lPuntos13.setTextColor(Color.rgb(128, 0, 0));;
        lPuntos13.setTypeface(null, Typeface.BOLD);
        lPuntos13.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        lPuntos24.setTextColor(Color.rgb(128, 0, 0));;
        lPuntos24.setTypeface(null, Typeface.BOLD);
        lPuntos24.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        lFianza.setTextColor(Color.rgb(250, 250, 210));;
        lFianza.setTypeface(null, Typeface.BOLD);
        lFianza.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        tablero_2.addView(lVales13);
        tablero_2.addView(lVales24);
        tablero_2.addView(lVales);
        tablero_2.addView(lFianza);
        tablero_2.addView(lPuntos13);
        tablero_2.addView(lPuntos24);

        // Cuenta atrás del jugador 1
        tvCuentaAtras = new TextView(this);tvCuentaAtras.setText("1:00");tvCuentaAtras.setTextColor(Color.rgb(250, 250, 210));;tvCuentaAtras.setTypeface(null, Typeface.BOLD);tvCuentaAtras.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tablero_2.addView(tvCuentaAtras);
        tvCuentaAtras.setVisibility(View.INVISIBLE);

        // Four ace images stacked at one spot. Poner_Imagen_Triunfo shows one at a time, with
        // index 1 oros, 2 copas, 3 espadas and 4 bastos, matching Variables.pTriunfo.
        img_triunfo[1] = new ImageView(this);img_triunfo[2] = new ImageView(this);img_triunfo[3] = new ImageView(this);img_triunfo[4] = new ImageView(this);
        img_triunfo[1].setImageResource(R.drawable.as_oros);img_triunfo[1].setLayoutParams(params);
        img_triunfo[2].setImageResource(R.drawable.as_copas);img_triunfo[2].setLayoutParams(params);
        img_triunfo[3].setImageResource(R.drawable.as_espadas);img_triunfo[3].setLayoutParams(params);
        img_triunfo[4].setImageResource(R.drawable.as_bastos);img_triunfo[4].setLayoutParams(params);

        txX = (int)(Tirada[4].getX() + kCartaWidth  + (kEspacioEntreCartas * 8));
        txY = (int)(Tirada[4].getY());
        img_triunfo[1].setX(txX);img_triunfo[1].setY(txY);
        img_triunfo[2].setX(txX);img_triunfo[2].setY(txY);
        img_triunfo[3].setX(txX);img_triunfo[3].setY(txY);
        img_triunfo[4].setX(txX);img_triunfo[4].setY(txY);
        tablero_2.addView(img_triunfo[1]);tablero_2.addView(img_triunfo[2]);tablero_2.addView(img_triunfo[3]);tablero_2.addView(img_triunfo[4]);
        img_triunfo[1].setVisibility(View.INVISIBLE);img_triunfo[2].setVisibility(View.INVISIBLE);img_triunfo[3].setVisibility(View.INVISIBLE);img_triunfo[4].setVisibility(View.INVISIBLE);

        // The ace images were added after the Tirada slots and would cover them. Bringing the
        // slots to the front keeps played cards visible on top.
        Tirada[1].bringToFront();Tirada[2].bringToFront();Tirada[3].bringToFront();Tirada[4].bringToFront();

        // Cargamos los bocadillos para que sean invisibles hasta ser pedidos
        for (int a = 1; a <= 4; a++) {
            Bocadillo[a] = new ImageView(this);
            Bocadillo[a].setImageResource(R.drawable.bocadillo);
            LinearLayout.LayoutParams paramsBocadillo = new LinearLayout.LayoutParams(kCartaWidth * 2, (int)(kCartaHeigth * 0.65));
            Bocadillo[a].setLayoutParams(paramsBocadillo);
            txtBocadillo[a] = new TextView(this);
            txtBocadillo[a].setText("Pido Cinco");
            LinearLayout.LayoutParams paramsBocadillo2 = new LinearLayout.LayoutParams((int)(kCartaWidth * 1.94), (int)(kCartaHeigth * (0.65 * 0.9)));
            txtBocadillo[a].setLayoutParams(paramsBocadillo2);
            txtBocadillo[a].setTextColor(Color.BLACK);
            txtBocadillo[a].setTypeface(null, Typeface.BOLD);
            txtBocadillo[a].setTextSize(getResources().getDimension(R.dimen.txtBocadillo));
            txtBocadillo[a].setGravity(Gravity.CENTER);
            tablero_2.addView(Bocadillo[a]);
            tablero_2.addView(txtBocadillo[a]);
        }
        int txxB[], txyB[];
        // Per-seat bubble coordinates with index 0 unused. Each is anchored to a middle card of
        // that seat (card 5, or cards 1, 2 and 8 on the sides) so it sits beside the hand.
        txxB = new int[] {0, (int)(jugador1[5].getX()), (int)(jugador2[8].getX() - (kCartaHeigth / 2) - kEspacioEntreCartas), (int)(jugador3[5].getX()), (int)(jugador4[1].getX() + kEspacioEntreCartas)};
        txyB = new int[] {0, (int)(jugador1[5].getY() - (kEspacioEntreCartas) - (kCartaWidth * 0.7)), (int)(jugador2[5].getY() + (kCartaWidth * 0.3)), (int)(jugador3[5].getY() + kEspacioEntreCartas), (int)(jugador4[2].getY())};
        Bocadillo[1].setX(txxB[1]);
        Bocadillo[1].setY(txyB[1]);
        Bocadillo[2].setX(txxB[2]);
        Bocadillo[2].setY(txyB[2]);
        Bocadillo[3].setX(txxB[3]);
        Bocadillo[3].setY(txyB[3]);
        Bocadillo[4].setX(txxB[4]);
        Bocadillo[4].setY(txyB[4]);
        txtBocadillo[1].setX(txxB[1]);
        txtBocadillo[1].setY(txyB[1]);
        txtBocadillo[2].setX(txxB[2]);
        txtBocadillo[2].setY(txyB[2]);
        txtBocadillo[3].setX(txxB[3]);
        txtBocadillo[3].setY(txyB[3]);
        txtBocadillo[4].setX(txxB[4]);
        txtBocadillo[4].setY(txyB[4]);
        txtBocadillo[1].setVisibility(View.INVISIBLE);
        txtBocadillo[2].setVisibility(View.INVISIBLE);
        txtBocadillo[3].setVisibility(View.INVISIBLE);
        txtBocadillo[4].setVisibility(View.INVISIBLE);
        // Han de ser invisibles hasta que se pidan
        Bocadillo[1].setVisibility(View.INVISIBLE);
        Bocadillo[2].setVisibility(View.INVISIBLE);
        Bocadillo[3].setVisibility(View.INVISIBLE);
        Bocadillo[4].setVisibility(View.INVISIBLE);

//Cargamos los nombres de los jugadores y los posicionamos
        int[] txxN, txyN;
        // Name label coordinates per seat, with index 0 unused. The bottom name sits 55 px above
        // the hand and the top name just below the top hand.
        txxN = new int[]{0, (int)(jugador1[1].getX() + kCartaWidth / 2), (int)(jugador2[1].getX()), (int)(jugador3[1].getX() + kCartaWidth * 0.5), (int)(jugador4[1].getX() + kEspacioEntreCartas)};
        txyN = new int[]{0, (int)(jugador1[1].getY() - (kEspacioEntreCartas * 11)), (int)(jugador2[1].getY() - (kEspacioEntreCartas * 2)), (int)(jugador3[1].getY() + kCartaHeigth + kEspacioEntreCartas), (int)(jugador4[1].getY() - (kEspacioEntreCartas * 2))};
        for (int a = 1; a <= 4; a++) {
            txtNombre[a] = new TextView(new ContextThemeWrapper(tablero.mContext, R.style.sombra));;
            txtNombre[a].setText("Jugador " + a);
            txtNombre[a].setTextColor(Color.YELLOW);
            txtNombre[a].setTextSize(getResources().getDimension(R.dimen.nombre_jugadores));
            txtNombre[a].setX(txxN[a]);
            txtNombre[a].setY(txyN[a]);
            tablero_2.addView(txtNombre[a]);
        }
        // Seat 1 shows the logged-in user's name from the start.
        txtNombre[1].setText(Variables.gUsuario);

        // Cargamos los botones
        vBotones.setX(Tirada[4].getX() + kCartaWidth + kEspacioEntreCartas);
        vBotones.bringToFront();

        btnJugar = new Button(this);
        btnJugar.setText("  JUGAR  ");
        // Shared size for all action buttons: 2 card widths by 0.8 card width, for example 290 ×
        // 116.
        LinearLayout.LayoutParams paramsb = new LinearLayout.LayoutParams(kCartaWidth * 2, (int)(kCartaWidth * 0.8));
        btnJugar.setTextSize(getResources().getDimension(R.dimen.txtBotonVerde));
        btnJugar.setGravity(Gravity.CENTER);
        btnJugar.setTextColor(Color.WHITE);
        btnJugar.setTypeface(null, Typeface.BOLD);
        btnJugar.setLayoutParams(paramsb);
        btnJugar.setBackgroundResource(R.drawable.boton_verde);
        vBotones.addView(btnJugar);
        btnJugar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Jugar();
            }
        });
        btnJugar.setVisibility(View.GONE);

// Multijugador
        btnJugarMJ = new Button(this);
        btnJugarMJ.setText("MULTIJUGADOR");
        btnJugarMJ.setTextColor(Color.WHITE);
        btnJugarMJ.setTypeface(null, Typeface.BOLD);
        btnJugarMJ.setLayoutParams(paramsb);
        btnJugarMJ.setBackgroundResource(R.drawable.boton_verde);
        // Devolverle el padding normal después de cambiar la imagen de segundo plano.
        btnJugarMJ.setPadding(12, 0, 12, 0);
        // Texto en una sola línea sin truncamiento
        btnJugarMJ.setSingleLine();
        btnJugarMJ.setEllipsize(null);
        btnJugarMJ.setHorizontallyScrolling(false);
        //Ajustamos la letra al tamaño alcanzado
        btnJugarMJ.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.maxTextSize));
        // getWidth is 0 until layout, so text fitting runs on each layout change rather than here.
        btnJugarMJ.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (v instanceof Button) {
                    adjustTextSize((Button) v);
                }
            }
        });

        vBotones.addView(btnJugarMJ);
        btnJugarMJ.setOnClickListener(view -> JugarMJ());

        // Obtenemos el número de diamantes para jugar en multijugador y creamos la caja de diamantes
        diamantes_mj = cargaDiamantes_mj();

        btnCajaDiamantes = new Button(this);
        btnCajaDiamantes.setText(String.valueOf(diamantes_mj));
        btnCajaDiamantes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16); // Establecer el tamaño del texto en 16sp
        btnCajaDiamantes.setTextColor(Color.WHITE);
        btnCajaDiamantes.setTypeface(null, Typeface.BOLD);
        btnCajaDiamantes.setBackgroundResource(R.drawable.cajadiamantes);

        // The diamond box is 2 card widths by half a card width (290 × 72 in the example). It sits
        // just left of the bottom Tirada slot at mid-screen: X = 887 - 43.5, truncated to 843, and
        // Y = 508 - 7.25, truncated to 500.
        RelativeLayout.LayoutParams paramsc = new RelativeLayout.LayoutParams(kCartaWidth * 2,(int)(kCartaWidth * 0.5));
        btnCajaDiamantes.setLayoutParams(paramsc);
        btnCajaDiamantes.setPadding(0, 0, 0, 0); // Ajustar el padding

        int x, y;
        // Obtener la posición X de Tirada
        x = (int) Tirada[1].getX();
        // Calcular la posición Y (mitad de la pantalla)
        y = (int) (kScreenHeight / 2 - kCartaWidth * 0.05);
        // Ajustar la posición X
        x = (int) (x - kCartaWidth * 0.3);

        // Establecer la posición del botón
        btnCajaDiamantes.setX(x);
        btnCajaDiamantes.setY(y);

        // Traer el botón al frente
        btnCajaDiamantes.bringToFront();

        // Tapping the box offers a rewarded video, or shows the limit message once 999 diamonds
        // are reached.
        btnCajaDiamantes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Publicidad", "Ha pinchado en la publicidad");
                confirmaVerVideo();
            }
        });

        tablero_2.addView(btnCajaDiamantes);



        Log.d("Publicidad", "Ahora tienes " + diamantes_mj + " diamantes");

        // La Ruta imagen
        img_LaRuta = new ImageView(this);img_LaRuta.setImageResource(R.drawable.laruta_boton_acceso);LinearLayout.LayoutParams paramsLR = new LinearLayout.LayoutParams(kCartaWidth * 3, (int)(kCartaWidth * 3.0));img_LaRuta.setLayoutParams(paramsLR);
        x = (int)(Tirada[1].getX());y = (int)(kScreenHeight / 2 - (kCartaWidth * 2.5));
        x = (int)(x + (kCartaWidth * 1.7));img_LaRuta.setX(x);img_LaRuta.setY(y);img_LaRuta.setVisibility(View.GONE);
        tablero_2.addView(img_LaRuta);
        img_LaRuta.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                JugarLaRuta("inicio");
            }
        });

        vBotones.setX(Tirada[4].getX() + kCartaWidth + kEspacioEntreCartas);
        vBotones.bringToFront();
        // These action buttons all start GONE; game code elsewhere turns on the ones that apply to
        // the current bidding step.
        btnJuego = new Button(this);
        btnJuego.setText("  Juego  ");
        btnJuego.setTextSize(getResources().getDimension(R.dimen.txtBotonVerde));
        btnJuego.setTextColor(Color.WHITE);
        btnJuego.setTypeface(null, Typeface.BOLD);
        btnJuego.setLayoutParams(paramsb);
        btnJuego.setBackgroundResource(R.drawable.boton_verde);
        vBotones.addView(btnJuego);
        btnJuego.setVisibility(View.GONE);

        btnPaso = new Button(this);
        btnPaso.setText("  Paso  ");
        btnPaso.setTextSize(getResources().getDimension(R.dimen.txtBotonVerde));
        btnPaso.setTextColor(Color.WHITE);
        btnPaso.setTypeface(null, Typeface.BOLD);
        btnPaso.setLayoutParams(paramsb);
        btnPaso.setBackgroundResource(R.drawable.boton_verde);
        vBotones.addView(btnPaso);
        btnPaso.setVisibility(View.GONE);

        btnSolo = new Button(this);
        btnSolo.setText("  Solo  ");
        btnSolo.setTextSize(getResources().getDimension(R.dimen.txtBotonVerde));
        btnSolo.setTextColor(Color.WHITE);
        btnSolo.setTypeface(null, Typeface.BOLD);
        btnSolo.setLayoutParams(paramsb);
        btnSolo.setBackgroundResource(R.drawable.boton_verde);
        vBotones.addView(btnSolo);
        btnSolo.setVisibility(View.GONE);

        btnVeteTu = new Button(this);
        btnVeteTu.setText("  Vete tú  ");
        btnVeteTu.setTextSize(getResources().getDimension(R.dimen.txtBotonVerde));
        btnVeteTu.setTextColor(Color.WHITE);
        btnVeteTu.setTypeface(null, Typeface.BOLD);
        btnVeteTu.setLayoutParams(paramsb);
        btnVeteTu.setBackgroundResource(R.drawable.boton_verde);
        vBotones.addView(btnVeteTu);
        btnVeteTu.setVisibility(View.GONE);

        btnOros = new Button(this);
        btnOros.setText("Oros");
        btnOros.setTextSize(getResources().getDimension(R.dimen.txtBotonVerde));
        btnOros.setTextColor(Color.WHITE);
        btnOros.setTypeface(null, Typeface.BOLD);
        btnOros.setLayoutParams(paramsb);
        btnOros.setBackgroundResource(R.drawable.boton_verde);
        vBotones.addView(btnOros);
        btnOros.setVisibility(View.GONE);

        btnCopas = new Button(this);
        btnCopas.setText("Copas");
        btnCopas.setTextSize(getResources().getDimension(R.dimen.txtBotonVerde));
        btnCopas.setTextColor(Color.WHITE);
        btnCopas.setTypeface(null, Typeface.BOLD);
        btnCopas.setLayoutParams(paramsb);
        btnCopas.setBackgroundResource(R.drawable.boton_verde);
        vBotones.addView(btnCopas);
        btnCopas.setVisibility(View.GONE);

        btnEspadas = new Button(this);
        btnEspadas.setText("Espadas");
        btnEspadas.setTextSize(getResources().getDimension(R.dimen.txtBotonVerde));
        btnEspadas.setTextColor(Color.WHITE);
        btnEspadas.setTypeface(null, Typeface.BOLD);
        btnEspadas.setLayoutParams(paramsb);
        btnEspadas.setBackgroundResource(R.drawable.boton_verde);
        vBotones.addView(btnEspadas);
        btnEspadas.setVisibility(View.GONE);

        btnBastos = new Button(this);
        btnBastos.setText("Bastos");
        btnBastos.setTextSize(getResources().getDimension(R.dimen.txtBotonVerde));
        btnBastos.setTextColor(Color.WHITE);
        btnBastos.setTypeface(null, Typeface.BOLD);
        btnBastos.setLayoutParams(paramsb);
        btnBastos.setBackgroundResource(R.drawable.boton_verde);
        vBotones.addView(btnBastos);
        btnBastos.setVisibility(View.GONE);

        btnPidoCinco = new Button(this);btnPidoCinco.setText("Pido Cinco");btnPidoCinco.setTextSize(getResources().getDimension(R.dimen.txtBotonVerde));btnPidoCinco.setTextColor(Color.WHITE);btnPidoCinco.setTypeface(null, Typeface.BOLD);
        btnPidoCinco.setLayoutParams(paramsb);btnPidoCinco.setBackgroundResource(R.drawable.boton_verde);vBotones.addView(btnPidoCinco);btnPidoCinco.setVisibility(View.GONE);
        // Attaches the handler for btnPidoCinco, so it has to run after that button exists.
        Botones.EventobtnCinco();

        // EventoClick Para cada jugador, moviendo la carta sobre la mesa
        int listadoF;
        // indiceCarta is a final copy of the loop index, so each listener keeps its own card
        // number from 1 to 8.
        for (listadoF = 1; listadoF <= 8; listadoF++) {
            final int indiceCarta=listadoF;
            // Tapping a bottom card tries to play it through Tirada_Jugador1, which ignores cards
            // not flagged as playable.
            jugador1[listadoF].setOnClickListener(new View.OnClickListener() {public void onClick(View v) {Tirada_Jugador1(indiceCarta);}});
            // Este es para realizar pruebas
            jugador3[listadoF].setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
                Funciones.combinacionVerCartas(String.valueOf(indiceCarta));
            }});
        }
        // The settings icon reuses FichaMano's half-card-width params and sits at the top-left,
        // above the left column.
        imgConfiguracion = new ImageView(this);imgConfiguracion.setImageResource(R.drawable.configuracion);LinearLayout.LayoutParams paramsCF = new LinearLayout.LayoutParams((int)(kCartaWidth * 0.4), (int)(kCartaWidth * 0.4));imgConfiguracion.setLayoutParams(paramsFichaMano);
        imgConfiguracion.setColorFilter(Color.WHITE);
        imgConfiguracion.setAlpha(0.7f);
        imgConfiguracion.setX((int)jugador4[8].getX());imgConfiguracion.setY((int)(jugador3[8].getY() + kEspacioEntreCartas));
        tablero_2.addView(imgConfiguracion);
        imgConfiguracion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(tablero.mContext, ConfiguracionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(intent, 1);
            }
        });
        txtConfiguracion = new TextView(this);txtConfiguracion.setText("Opciones");txtConfiguracion.setTextColor(Color.WHITE);txtConfiguracion.setAlpha(0.7f);txtConfiguracion.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        txtConfiguracion.setX(imgConfiguracion.getX());txtConfiguracion.setY(imgConfiguracion.getY() + (float)(kCartaWidth * 0.4) + (kEspacioEntreCartas * 4));
        tablero_2.addView(txtConfiguracion);
// Ponemos Salir a partida
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(mContext, R.style.sombra);
        // The Salir label starts hidden. Juega_Un_Jugador shows it for solo games, and
        // salirPartida hides it again.
        txtSalir = new TextView(contextThemeWrapper);;txtSalir.setText("Salir");
        txtSalir.setAlpha(0.7f);
        txtSalir.setTextColor(Color.WHITE);
        txtSalir.setTextSize(getResources().getDimension(R.dimen.txtSalir));
        txtSalir.setX(imgConfiguracion.getX());txtSalir.setY(jugador1[1].getY() + (float)(kCartaWidth * 0.5));
        txtSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                salirPartida();
            }
        });

        txtSalir.setVisibility(View.INVISIBLE);
        tablero_2.addView(txtSalir);
// Imagen de Espera de Multijugador
        imgMesaEmparejamiento = new ImageView(this);imgMesaEmparejamiento.setImageResource(R.drawable.mesa4);LinearLayout.LayoutParams paramsMJ = new LinearLayout.LayoutParams((int) (kCartaWidth * 1.2), (int)(kCartaHeigth * 1.1));
        imgMesaEmparejamiento.setLayoutParams(paramsMJ);
        imgMesaEmparejamiento.setAlpha(0.95f); // Establecer la transparencia a 0.95
        imgMesaEmparejamiento.setX((int) (jugador1[8].getX() + (float) (kCartaWidth * 1.5)));imgMesaEmparejamiento.setY((int) (jugador1[8].getY() - (float) (kCartaWidth * 0.15)));
        tablero_2.addView(imgMesaEmparejamiento);
        imgMesaEmparejamiento.setVisibility(View.INVISIBLE);

        imgMesaEmparejamiento.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // btnJugar's visibility serves as the "no game running" test throughout this
                // class: Jugar hides it, while Prepara_Mesa_Final and salirPartida show it.
                if (btnJugar.getVisibility() != View.VISIBLE) {
                    // El butón de jugar no se ve significa que está jugando y tendrá que confirmar
                    AlertDialog.Builder alert = new AlertDialog.Builder(tablero.mContext);
                    alert.setTitle("Partida multijugador");
                    alert.setMessage("¿Quieres abandonar la partida actual\n\ny entrar en la mesa con otros jugadores?");

                    alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // salirPartida runs first so the running game's listener is removed
                            // and the buttons are reset before JugarMJ opens the table.
                            salirPartida();
                            JugarMJ();
                        }
                    });
                    alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    alert.show();
                } else {
                    JugarMJ();
                }
            }
        });

        // The podium needs kCartaWidth and kScreenWidth, so it is built after the sizes are
        // computed.
        cargaPodio();
        mysql.marcarConectado();
        mysql.getDatosTodosUsuarios();
        du.leeUsuariosActivos();
        // Arrancamos el timer con un retardo inicial de 300 ms
        final Handler handler = new Handler();
        // starTimer itself waits one more second before the first check, so the first connectivity
        // check comes about 1.3 s after the board is built.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                starTimer();
            }
        }, 300);
        // Conseguimos la información de la tabla de corporación para posteriormente ver como actúa el motor.
        mysql.leeTablaCorpRegresion();

    }

    /**
     * Shrinks the button text in 1 px steps, starting from maxTextSize, until it fits the button's
     * inner width. For example, with a 290 px button and 12 px padding on each side,
     * availableWidth is 266, so text measuring 320 px at the maximum size is reduced until it
     * measures 266 px or less.
     */
    private void adjustTextSize(Button button) {
        float desiredTextSize = getResources().getDimension(R.dimen.maxTextSize);
        TextPaint paint = button.getPaint();
        float textWidth = paint.measureText(button.getText().toString());
        int availableWidth = button.getWidth() - button.getPaddingLeft() - button.getPaddingRight();
        Log.d("Multijugador", "Tamaño máximo: " + desiredTextSize + " - textWidth: " + textWidth + " - availableWidth: " + availableWidth);
        // The loop also stops at size 0, so text that never fits ends up at size 0 instead of
        // going negative.
        while (textWidth > availableWidth && desiredTextSize > 0) {
            desiredTextSize -= 1;
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, desiredTextSize);
            textWidth = paint.measureText(button.getText().toString());
            Log.d("Multijugador", "Tamaño máximo: " + desiredTextSize + " - textWidth: " + textWidth + " - availableWidth: " + availableWidth);
        }
    }

    /**
     * Adds a full-screen, semi-transparent black overlay with "Cargando ..." on top of the board.
     * Each call creates and adds a new view and keeps only the latest one in tvCargando.
     */
    static void carga_logo_cargando() {
        // Colgamos en "cargando" un logo
        tvCargando = new TextView(mContext);
        tvCargando.setVisibility(View.VISIBLE);
        tvCargando.setBackgroundColor(Color.BLACK);
        tvCargando.setAlpha(.7f);
        tvCargando.setText("Cargando ...");
        tvCargando.setTextSize(mResources.getDimension(R.dimen.tablero_cargando));
        tvCargando.setTypeface(null, Typeface.BOLD);
        tvCargando.setGravity(Gravity.CENTER);
        tvCargando.setTextColor(Color.GRAY);
        tvCargando.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
        tablero_2.addView(tvCargando);
    }

    /**
     * Hides the view currently held in tvCargando. If carga_logo_cargando has not run yet,
     * tvCargando is null and this throws a NullPointerException.
     */
    public static void quita_logo_cargando() {
        // quitar cargando
        tvCargando.setVisibility(View.GONE);
    }

    /**
     * Builds the top-right panel: the podium icon and a bronze ranking icon in a row, with the Elo
     * table below it. The panel starts folded, with the table at height 0 and only one card width
     * visible at the right edge.
     */
    private void cargaPodio() {
        ll1 = new LinearLayout(this);
        ll1.setOrientation(LinearLayout.VERTICAL);
        tablero_2.addView(ll1);
        llh1 = new LinearLayout(this);llh1.setOrientation(LinearLayout.HORIZONTAL);
        ll1.setBackgroundColor(Color.WHITE);
        // Alpha 1 out of 255 leaves the white background almost invisible while folded.
        ll1.getBackground().setAlpha(1); // Alfa del cuadro principal: se pondrá a 100 cuando se despliegue y a 0 cuando se pliegue
        ll1.addView(llh1);
        rankingDesplegado = false; // Ranking plegado

// Pintamos el podio
        imgPodio = new ImageView(this);imgPodio.setImageResource(R.drawable.podio);
        LinearLayout.LayoutParams paramsIP = new LinearLayout.LayoutParams((int)(kCartaWidth * 0.8), (int)(kCartaWidth * 0.6));
        // Folded position keeps one card width on screen, for example 1920 - 145 = 1775.
        ll1.setX(kScreenWidth - (int)(kCartaWidth * 1.0));
        ll1.setY(0);
        imgPodio.setColorFilter(Color.WHITE);
        imgPodio.setLayoutParams(paramsIP);
        imgPodio.setAlpha((float) 0.6);
        imgPodio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pulsado para mostrar los elementos de dentro que están ocultos
                if (rankingDesplegado) {pliegaRanking();} else {despliegaRanking();}
            }
        });
        llh1.addView(imgPodio);

        ImageView imgRanking = new ImageView(this);imgRanking.setImageResource(R.drawable.laruta_bronce_ranking);
        LinearLayout.LayoutParams paramsRanking = new LinearLayout.LayoutParams((int)(kCartaWidth * (0.8 * 0.8)), (int)(kCartaWidth * 0.12 * 4));
        paramsRanking.setMargins(60,6,10,0);
        imgRanking.setLayoutParams(paramsRanking);
        imgRanking.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Abre el cuadro de ranking según el tamaño de pantalla
                discrimina_cuadro_ranking();
            }
        });
        llh1.addView(imgRanking);

        TextView tvRanking = new TextView(this);tvRanking.setText("Ranking");
        // Creamos la tabla
        tabla = new TableLayout(mContext);TableRow fila = new TableRow(mContext);tabla.addView(fila);
        TextView columna = new TextView(new ContextThemeWrapper(tablero.mContext, R.style.Ranking));
        // Establece un valor en píxeles de los rellenos a la izquierda, superior, derecha e inferior de la vista.
        int padding = getResources().getDimensionPixelOffset(R.dimen.margenRanking);
        columna.setPadding(padding,padding/2,padding,padding/2);
        columna.setText("Rankin     g");
        columna.setVisibility(View.INVISIBLE);
        fila.addView(columna);
        // The rows are added later, when the Volley response arrives, so the order relative to the
        // addView below does not matter.
        cargaUsuariosPodio();
        // Lo colgamos en su layout
        ll1.addView(tabla);
        // Ponemos alto inicial 0 para esconderlo
        LinearLayout.LayoutParams parmsRanking = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0);tabla.setLayoutParams(parmsRanking);

    }

    /**
     * Slides the panel left so the whole table is on screen, then lets it grow to its natural
     * height. For example, a 600 px wide table gives x = 1920 - 600 = 1320.
     */
    void despliegaRanking() {
        // The 50 ms slide matches the 50 ms delay in pliegaRanking.
        ll1.animate().setDuration(50);
        int x2 = kScreenWidth - tabla.getWidth();
        ll1.animate().x(x2).y(0);
        LinearLayout.LayoutParams parmsRanking = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);tabla.setLayoutParams(parmsRanking);
        rankingDesplegado = true;
        // Alpha 100 out of 255 makes the white panel background partly visible behind the rows.
        ll1.getBackground().setAlpha(100);
    }

    /**
     * Slides the panel back to its folded X, then collapses it and starts a refresh of the ranking
     * data.
     */
    public void pliegaRanking(){
        ll1.animate().setDuration(50);
        int x2 = kScreenWidth - (int)(kCartaWidth * 1.0);
        ll1.animate().x(x2).y(0);
        rankingDesplegado = false;
        final Handler handler = new Handler();
        // The collapse waits 50 ms, the length of the slide, so the table keeps its full height
        // while it moves.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Plegamos el ranking
                LinearLayout.LayoutParams parmsRanking = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0);tabla.setLayoutParams(parmsRanking);;
                ll1.getBackground().setAlpha(0);
                // Pedimos los usuarios y sus resultados para actualizar el ranking.
                actualizaUsuariosPodio();
                du.clear();
                du.leeUsuariosActivos();
            }
        }, 50);
    }

    /**
     * Removes every row except the header at index 0, then requests the list again. If only the
     * header is present, nothing is removed.
     */
    public static void actualizaUsuariosPodio() {
        // Eliminar las vistas excedentes en tabla
        int viewCount = tabla.getChildCount();
        if (viewCount > 1) {
            // La primera vista es la cabecera
            tabla.removeViews(1, viewCount - 1);
        }
        cargaUsuariosPodio();
    }

    /**
     * Asks the server for users with their Elo and appends one TableRow for each user chosen. The
     * rows appear when the response arrives, on Volley's response callback.
     */
    public static void cargaUsuariosPodio() {
        // formateasale - 5 gives a limit of 5 leading rows.
        int formateasale = 10;
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonResponse = new JSONArray(response);
                    int primero = 0;    // Número de usuarios mostrados
                    for (int i = 0; i < jsonResponse.length(); i++) {
                        JSONObject registro = jsonResponse.getJSONObject(i);
                        String nombreUsuario = registro.getString("usuario");
                        String xElo = registro.getString("Elo");
                        // Mostramos los cinco primeros, el último, SoloZanga y el usuario actual
                        if (primero < formateasale - 5 || i == jsonResponse.length() - 1 || nombreUsuario.equalsIgnoreCase("SoloZanga") || nombreUsuario.equals(Variables.gUsuario)) {
                            primero++;
                            TableRow fila = new TableRow(mContext);tabla.addView(fila);
                            TextView columna1 = new TextView(new ContextThemeWrapper(mContext, R.style.Ranking)); TextView columna2 = new TextView(new ContextThemeWrapper(mContext, R.style.Ranking)); ImageView columna3 = new ImageView(new ContextThemeWrapper(mContext, R.style.Ranking));
                            fila.setGravity(Gravity.CENTER_VERTICAL);
                            columna1.setTextSize(mResources.getDimension(R.dimen.ranking)); columna2.setTextSize(mResources.getDimension(R.dimen.ranking));
                            int padding = mResources.getDimensionPixelOffset(R.dimen.margenRanking);
                            columna1.setPadding(padding,padding/2,padding,padding/2);columna2.setPadding(padding,padding/2,padding,padding/2);columna3.setPadding(padding,padding/2,padding,padding/2);
                            // The rank shown is the position in the server's array plus one, so
                            // the server's ordering is the ranking. A user shown far down still
                            // displays their true position.
                            columna1.setText(i + 1 + ". " + nombreUsuario); columna2.setText(xElo);
                            fila.addView(columna1);fila.addView(columna2);
                            // Cups by strict thresholds: Elo 1950 is red, 1850 green, 1600 blue,
                            // 1400 brown, and 1300 or lower grey.
                            if (Integer.parseInt(xElo) > 1900) {
                                columna3.setImageResource(R.drawable.copa_roja);
                            } else if (Integer.parseInt(xElo) > 1800) {
                                columna3.setImageResource(R.drawable.copa_verde);
                            } else if (Integer.parseInt(xElo) > 1550) {
                                columna3.setImageResource(R.drawable.copa_azul);
                            } else if (Integer.parseInt(xElo) > 1300) {
                                columna3.setImageResource(R.drawable.copa_marron);
                            } else {
                                columna3.setImageResource(R.drawable.copa_gris);
                            }
                            fila.addView(columna3);
                        }
                    }
                } catch (JSONException e) {e.printStackTrace();}
            }
        };

        // The request goes through the MySingleton queue built on MainActivity.appContext rather
        // than this Activity's context.
        funcionesRequest funcionesRequest = new funcionesRequest("usuarioElo", "nada", responseListener);
        MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(funcionesRequest);
    }

    /**
     * Moves the hand token next to seat 1 to 4 using per-seat coordinate tables. A value of 0
     * leaves it where it is, and values above 4 fall outside the five-entry tables.
     */
    public static void Mueve_Ficha_Mano(int ptipomano) {
        // Según el tipo de mano nos indica a qué jugador se la ponemos
        if (ptipomano == 0) {return;}
        int[] txxN, txyN;
        txxN = new int[]{0, (int)(jugador1[2].getX() + kCartaWidth / 2), (int)(jugador1[8].getX() + (kCartaWidth * 0.5)), (int)(jugador3[7].getX() + kCartaWidth * 0.5), (int)(jugador1[1].getX() + kEspacioEntreCartas)};
        txyN = new int[]{0, (int)(jugador1[2].getY() - (kEspacioEntreCartas) - (kCartaWidth * 0.6)), (int)(jugador2[8].getY() + (kCartaWidth * 0.3)), (int)(jugador3[1].getY() + kEspacioEntreCartas + kCartaHeigth), (int)(jugador4[2].getY() + (kCartaWidth * 0.3))};
        FichaMano.setX(txxN[ptipomano]);
        FichaMano.setY(txyN[ptipomano]);
        // When this device is the multiplayer server, the move is recorded as
        // "[Mueve_Ficha_Mano]|n" so the other players can repeat it.
        if (Variables.SomosServidor) {
            String vEspaldas = "[Mueve_Ficha_Mano]|" + ptipomano;
            Variables.mysql_graba.Graba_Movimiento("Mueve_Ficha_Mano", vEspaldas);
        }

    }

    /**
     * Frames a Tirada slot. "Toca" draws a 4 px red outline to show whose turn it is, and
     * "Pendiente" replaces it with a transparent stroke. Any other string, or position 0, leaves
     * the slot unchanged.
     */
    public static void TiradaTurno(int posicion,String peval) {
        if (posicion == 0) {return;}
        ShapeDrawable kvalor = new ShapeDrawable();
        kvalor.setShape(new RectShape());
        switch (peval) {
            case "Pendiente":
                kvalor.setShape(new RectShape());
                kvalor.getPaint().setColor(Color.TRANSPARENT);
                kvalor.getPaint().setStrokeWidth(0);
                kvalor.getPaint().setStyle(Paint.Style.STROKE);
                Tirada[posicion].setBackground(kvalor);
                break;
            case "Toca":
                kvalor.getPaint().setColor(Color.RED);
                kvalor.getPaint().setStrokeWidth(4);
                kvalor.getPaint().setStyle(Paint.Style.STROKE);
                Tirada[posicion].setBackground(kvalor);
                break;
        }

    }

    /**
     * Hides all four aces, clears the trump text, shows the ace for the chosen suit and records it
     * in Variables.pTriunfo. A value of 0 leaves pTriunfo unchanged and shows nothing.
     */
    public static void Poner_Imagen_Triunfo(int ptriunfo) {
        //  Ocultamos todos los Ases
        for (int listado = 1; listado <= 4; listado ++) {
            img_triunfo[listado].setVisibility(View.GONE);
            tTriunfo.setText("");;
        }
        //  Mostramos el triunfo correspondiente
        if (ptriunfo != 0) {
            // Showing a trump also removes the speech bubbles through QuitaBocadillo after the
            // standard bubble delay.
            img_triunfo[ptriunfo].setVisibility(View.VISIBLE);;
            Funciones.QuitaBocadillo(0, Variables.TIMER_QUITA_BOCADILLOS);
        }

        switch (ptriunfo) {
            case 1:Variables.pTriunfo = 1;tTriunfo.setText("Triunfo : OROS");break;
            case 2:Variables.pTriunfo = 2;tTriunfo.setText("Triunfo : COPAS");break;
            case 3:Variables.pTriunfo = 3;tTriunfo.setText("Triunfo : ESPADAS");break;
            case 4:Variables.pTriunfo = 4;tTriunfo.setText("Triunfo : BASTOS");break;
        }
        // Si no somos cliente calculamos la pareja del estuche inicial
        if (!Variables.SomosCliente) {
            if (ptriunfo > 0) {
                Variables.ParejaEstuche = mVales.Estuche_Inicial();
            } else {
                // Si no hay triunfos no puede haber estuche
            }
        }
    }

    /**
     * Animates a played card from a seat's hand to that seat's Tirada slot. The hand slot is
     * emptied immediately, the ghost slides over, and the real card appears in the slot when the
     * slide ends.
     */
    public static void MoverCartaTirada(int qTirada, int indexCarta){
        int aux, aux2, aux3, mmcarta;
        aux = (int)Tirada[qTirada].getX();
        aux2 = (int)Tirada[qTirada].getY();
        // The card shown at the end is read from Variables.mcartas now, so callers must set it
        // before calling. Tirada_Jugador1 does this.
        mmcarta = Variables.mcartas[qTirada];
        eCarta.setImageResource(R.drawable.reves_carta);
        // Poner la carta en su posicion
        switch (qTirada) {
            case 1:
                jugador1[indexCarta].setImageResource(R.drawable.hueco_carta);
                aux = (int) jugador1[indexCarta].getX();
                aux2 = (int) jugador1[indexCarta].getY();
                // Only seat 1's ghost shows the card face; the other seats slide a face-down card.
                // This reads jcartas[1][indexCarta], so Tirada_Jugador1 clears that entry only
                // after this call.
                eCarta.setImageResource(Variables.imageArray[Variables.jcartas[qTirada][indexCarta]]);
                break;
            case 2:
                jugador2[indexCarta].setImageResource(R.drawable.hueco_carta);
                aux = (int) jugador2[indexCarta].getX();
                aux2 = (int) jugador2[indexCarta].getY();
                break;
            case 3:
                jugador3[indexCarta].setImageResource(R.drawable.hueco_carta);
                aux = (int) jugador3[indexCarta].getX();
                aux2 = (int) jugador3[indexCarta].getY();
                break;
            case 4:
                jugador4[indexCarta].setImageResource(R.drawable.hueco_carta);
                aux = (int) jugador4[indexCarta].getX();
                aux2 = (int) jugador4[indexCarta].getY();
                break;
        }
        eCarta.animate().setDuration(Variables.TIMER_MOVIMIENTO_CARTA);
        eCarta.setVisibility(View.VISIBLE);
        eCarta.setX(aux);
        eCarta.setY(aux2);
        aux = (int)Tirada[qTirada].getX();
        aux2 = (int)Tirada[qTirada].getY();
        eCarta.animate().x(aux).y(aux2);

        // Clears any colour tint on the local player's eight cards once a card has been played.
        for (aux3 = 1; aux3 <= 8; aux3++) {
            jugador1[aux3].clearColorFilter();
        }

        // Tiempo para que se vea bien el fantasma del movimiento.
        final Handler handler = new Handler();
        // The extra 1 ms makes the reveal run after the slide of length TIMER_MOVIMIENTO_CARTA has
        // finished.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Tirada[qTirada].setImageResource(Variables.imageArray[mmcarta]);
                eCarta.setVisibility(View.GONE);
            }
        }, Variables.TIMER_MOVIMIENTO_CARTA + 1);

    }

    /**
     * Plays the local player's card at index 1 to 8. Only cards flagged 1 in carta_jugable react;
     * other taps are ignored.
     */
    private static void Tirada_Jugador1(int v_indexCarta) {
        if (Variables.carta_jugable[v_indexCarta] == 1) {
            IA.TurnoOK(0);
            Variables.mcartas[1] = Variables.jcartas[1][v_indexCarta];
            Variables.indexCarta[1] = v_indexCarta;
            MoverCartaTirada(1, v_indexCarta);
            // The hand entry is cleared only after MoverCartaTirada has read it for the face
            // image.
            Variables.jcartas[1][v_indexCarta] = 0;
            // Quitamos el btnPidoCinco
            if (btnPidoCinco.getVisibility() == View.VISIBLE) { btnPidoCinco.setVisibility(View.INVISIBLE);}
            // Si estamos en partida multijugador enviamos la carta
            if (Variables.PartidaMJ) {
                Servidor.TiradadeCarta(Variables.mcartas[1], v_indexCarta);
            } else {
                // Si estamos jugando solos
                MotorJuego.Gestiona_Turno();
            }
        }
    }

    /**
     * Resets the board after a game: empties all hands and Tirada slots, hides the trumps, resets
     * the scores and buttons, and shows the start options again. If a route game was running, it
     * returns to the route screen with esquePasa as the result.
     */
    public static void Prepara_Mesa_Final(String esquePasa) {
        // Ajustamos las cartas de cada jugador, tirada, triunfos, etc.
        int listado;
        for (listado = 1; listado <= 8; listado ++) {
            jugador1[listado].setImageResource(R.drawable.hueco_carta);
            jugador2[listado].setImageResource(R.drawable.hueco_carta);
            jugador3[listado].setImageResource(R.drawable.hueco_carta);
            jugador4[listado].setImageResource(R.drawable.hueco_carta);
        }
        for (listado = 1; listado <= 4; listado ++) {
            Tirada[listado].setImageResource(R.drawable.hueco_carta);
            img_triunfo[listado].setVisibility(View.INVISIBLE);
            TiradaTurno(listado,"Pendiente");
        }
        IA.TurnoOK(0);
        lFianza.setText("");
        lVales13.setText("16");lVales24.setText("16");lPuntos13.setText("0");lPuntos24.setText("0");
        tvCuentaAtras.setVisibility(View.GONE);
        Botones.btnDecideJuego(0,0,0, 0, 0 , 0 , 0 );
        Botones.btnTriunfos(0, 0);
        btnPidoCinco.setVisibility(View.GONE);
        Funciones.QuitaBocadillo(0, 0);
        btnJugar.setVisibility(View.VISIBLE);
        Log.e("tablero","PreparaMesaFinal");

        // Actualizamos los diamantes para jugar en multijugador
        int diamantes = (int) mContext.getSharedPreferences("Zanga", Context.MODE_PRIVATE).getLong("diamantes", 0);
        btnCajaDiamantes.setText(String.valueOf(diamantes));

        // Si está habilitado el multijugador permitimos jugar
        if (!Variables.habilitarMultijugador) {
            btnJugarMJ.setVisibility(View.INVISIBLE);btnCajaDiamantes.setVisibility(View.INVISIBLE);
        } else {
            btnJugarMJ.setVisibility(View.VISIBLE);
            btnCajaDiamantes.setVisibility(View.VISIBLE); // Caja Diamantes
        }
        img_LaRuta.setVisibility(View.VISIBLE);
        // Como hemos salido hay que controlar la partida pendiente ponemos que se ha salido
        Variables.salirPartida = true;
        Log.e("marcador","La ruta. resultado = " + esquePasa + " --- flag = " + flag_PartidaEnRuta);
        if (flag_PartidaEnRuta ) {
            JugarLaRuta(esquePasa);
        }
    }

    public static void irMarcador() {
        Intent intent = new Intent(mContext, Marcador.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mContext.startActivity(intent);
    }

    /**
     * Looks up the platform's status_bar_height dimension. If the resource is not found, it
     * returns 0 and the full display height is used for the layout.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Starts a solo game: hides the start buttons, marks the user connected so the 90-minute
     * cleanup skips them, logs the event and deals.
     */
    public static void Jugar() {
        Variables.flagGuardapartida = false;
        btnJugar.setVisibility(View.GONE);
        btnJugarMJ.setVisibility(View.INVISIBLE);
        btnCajaDiamantes.setVisibility(View.INVISIBLE); // Caja Diamantes
        img_LaRuta.setVisibility(View.GONE);
        // Marcamos conectado para que no se dé de baja durante la partida
        mysql.marcarConectado();
        eventoFireBase("Usuario",Variables.gUsuario,"Jugar");
        Juega_Un_Jugador();
    }

    /**
     * Logs one analytics event carrying a single string pair. For example,
     * eventoFireBase("Usuario", name, "Jugar") logs event "Jugar" with Usuario = name.
     */
    private static void eventoFireBase (String chivato,String valorChivato,String evento){

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(tablero.mContext);
        Bundle bundle = new Bundle();
        bundle.putString(chivato, valorChivato);
        mFirebaseAnalytics.logEvent(evento, bundle);

    }

    public static void Juega_Un_Jugador() {
        Variables.gFechaIni = new Date().getTime();
        // The chained assignment clears all three multiplayer mode flags at once, so the engine
        // runs in solo mode.
        Variables.PartidaMJ = Variables.SomosServidor = Variables.SomosCliente = false;
        Variables.salirPartida = false;
        // An empty or guest name leads to the logout path instead of a game.
        if (Variables.gUsuario.isEmpty() || Variables.gUsuario.equals("Invitado")) {
            Variables.gUsuario = "Invitado";
            irSalir();
        } else {
            txtNombre[1].setText(Variables.gUsuario);
            txtNombre[2].setText("SoloZanga");
            txtNombre[3].setText("SoloZanga");
            txtNombre[4].setText("SoloZanga");
            Variables.mpJugador[1] = Variables.gUsuario;
            Variables.mpJugador[2] = "SoloZanga";
            Variables.mpJugador[3] = "SoloZanga";
            Variables.mpJugador[4] = "SoloZanga";
            Variables.gmUsuario[1] = Variables.gUsuario;
            Variables.gmUsuario[2] = "SoloZanga";
            Variables.gmUsuario[3] = "SoloZanga";
            Variables.gmUsuario[4] = "SoloZanga";
            txtSalir.setVisibility(View.VISIBLE); // En un solo jugador podrá salir
            MotorJuego.Inicia_Partida();  // Partida unijugador
            MotorJuego.Repartir_Tablero();
            // The start time set above is stored with the game, along with the player and the
            // three SoloZanga seats.
            mysql.Guarda_partida_sql(Variables.gFechaIni,Variables.gUsuario,"SoloZanga","SoloZanga","SoloZanga");
        }
    }

    /**
     * Opens the multiplayer waiting table. The diamond check comes first, so a user with 0
     * diamonds gets the video offer even before the guest check.
     */
    public static void JugarMJ() {
        // Sin diamantes no se puede entrar en multijugador
                if (tbl.cargaDiamantes_mj() == 0) {
                    tbl.sinDiamantesparaVerVideo();
                    return; // Salimos de la función
                }

        if (Variables.gUsuario.isEmpty() || Variables.gUsuario.equals("Invitado")) {
            Variables.gUsuario = "Invitado";
            irSalir();
        } else {
            eventoFireBase("Usuario",Variables.gUsuario,"Multijugador");
            // The timer is stopped so table checks do not run while the player waits at the table.
            // This method does not restart it.
            stopTimer(); //Paramos el timer automatico
            Intent intent = new Intent(mContext, mesa_espera_fb.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    /**
     * Opens the route screen, passing the game result ("inicio" when started from the board), and
     * raises the flag that sends later game ends back there.
     */
    public static void JugarLaRuta(String resultado) {
        flag_PartidaEnRuta = true;
        eventoFireBase("Usuario",Variables.gUsuario,"Inicio_La_Ruta");
        Intent intent = new Intent(mContext, LaRuta_Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.e("tablero_LaRuta", "Resultado tablero = " + resultado);
        intent.putExtra("resultado", resultado );
        mContext.startActivity(intent);
        // Colgar cargando un logo
        carga_logo_cargando();
    }

    /**
     * Sends a SQL statement, with optional bound values, to the server's "Insertar" action.
     * Nothing is queued when Variables.hayInternet is false; that flag is refreshed by isOnline on
     * each timer tick.
     */
    public static void AccionSQL( String psql, Object... valores) {
        if (Variables.hayInternet) {
            Response.Listener<String> responseListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        boolean suceso = jsonResponse.getBoolean("sucess"); // True si se ha ejecutado y false si hay algún error.
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            funcionesRequest funcionesRequest = new funcionesRequest("Insertar", psql, responseListener).valores(valores);
            MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(funcionesRequest);
        }
    }

    /**
     * Sends SQL to the server's "borraPendiente" action. Unlike AccionSQL, it does not check
     * Variables.hayInternet before queuing the request.
     */
    public static void Delete_SQL(String psql) {
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    boolean suceso = jsonResponse.getBoolean("sucess"); // True si se ha ejecutado y false si hay algún error
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        funcionesRequest funcionesRequest = new funcionesRequest("borraPendiente", psql, responseListener);
        MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(funcionesRequest);
    }

    /**
     * Ends the current game from the player's side: restores the start buttons, detaches the
     * game's move listener and any pending listeners, then lets Marcador handle the exit.
     */
    public static void salirPartida() {
        // Rehabilitamos la opción de Jugar y Multijugador
        Log.d("tablero" ,"Estamos en SalirPartida");
        btnJugar.setVisibility(View.VISIBLE);
        if (!Variables.habilitarMultijugador) {
            btnJugarMJ.setVisibility(View.INVISIBLE);btnCajaDiamantes.setVisibility(View.INVISIBLE);
        } else {
            btnJugarMJ.setVisibility(View.VISIBLE);btnCajaDiamantes.setVisibility(View.VISIBLE);
        }
        txtSalir.setVisibility(View.GONE);
        // Eliminamos el listener si no acabaría antes de tiempo
        if (Variables.mysql_graba.l_leeMovimiento != null) {
            Variables.mysql_graba.myRef.child(Variables.Id_partida).removeEventListener(Variables.mysql_graba.l_leeMovimiento);
            // Eliminamos todas las llamadas que estén pendientes (Utilizado para liberar conflictos)
            ListenerManagerfb lm = ListenerManagerfb.getInstance();
            lm.clearAllListeners();
        }
        Marcador.Salir_Partida(false, "salir_partida");
    }

    /**
     * Logs the user out on the server, resets the session to the guest name, clears the saved
     * NombreUsuario preference, opens the login screen and stops the timer.
     */
    public static void irSalir() {
        mysql.salirUsuario(Variables.gUsuario);
        Variables.gConectado = false;
        Variables.gUsuario = "Invitado";
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putString("NombreUsuario","");
        editor.apply();
        irLogin();
        stopTimer();
    }

    private static void irLogin() {
        final Intent intent = new Intent(mContext, InicioSesion.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mContext.startActivity(intent);
    }

    /**
     * Restarts the periodic check. Any running timer is cancelled first, and a new task is built
     * before scheduling, because a TimerTask cannot be scheduled twice.
     */
    public static void starTimer() {
        stopTimer();
        timer = new Timer();
        iniciarTimer();
        // The first run comes after 1000 ms, then every TiempoComprobacionMesa × 1000 = 10000 ms.
        timer.schedule(timerTask, 1000, TiempoComprobacionMesa * 1000);
    }

    public static void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The online entries are shown only while btnJugar is visible, so they do not appear during a
     * game.
     */
    public static void ponerSiInternet() {
        if (btnJugar.getVisibility() == View.VISIBLE) {
            btnJugarMJ.setVisibility(View.VISIBLE);
            btnCajaDiamantes.setVisibility(View.VISIBLE); // Caja Diamantes
            img_LaRuta.setVisibility(View.VISIBLE);
        }

    }

    public static void quitarSiNoInternet() {
        btnJugarMJ.setVisibility(View.INVISIBLE);
        btnCajaDiamantes.setVisibility(View.INVISIBLE); // Caja Diamantes
        imgMesaEmparejamiento.setVisibility(View.INVISIBLE); // Icono de ir a la mesa
    }

    /**
     * Builds the task the timer runs. The Timer thread only posts work, and all view changes
     * happen on the UI thread through tbl.runOnUiThread.
     */
    public static void iniciarTimer() {
        timerTask = new TimerTask() {
            public void run() {
                tbl.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Releemos la tabla de corporación cada 60 comprobaciones
                        if (contLeeTablaCorp > 60) {
                            mysql.leeTablaCorpMultijugador();
                            contLeeTablaCorp = 0;
                        } else {
                            contLeeTablaCorp ++;
                        }
                        // Cada comprobación miramos si hay internet
                        boolean conectado;
                        // isOnline also updates Variables.hayInternet, which controls whether
                        // AccionSQL sends anything.
                        conectado = isOnline();
                        if (conectado) {
                            if (Variables.habilitarMultijugador) {
                                ponerSiInternet();
                                // Solo le preguntamos si no estamos jugando una partida La Ruta
                                if (!flag_PartidaEnRuta) {
                                    mesa_espera_fb.comprobacionMesaEmparejamiento();;
                                } else {
                                    imgMesaEmparejamiento.setVisibility(View.INVISIBLE); // Icono de ir a la mesa
                                }
                            } else {
                                quitarSiNoInternet();
                            }
                        } else {
                            // When offline, the route entry is removed as well as the multiplayer
                            // entries.
                            quitarSiNoInternet();
                            img_LaRuta.setVisibility(View.GONE);
                        }
                    }
                });
            }
        };
    }

    /**
     * Reports whether the active network is connected or connecting. A missing ConnectivityManager
     * or no active network counts as offline.
     */
    public static boolean isOnline() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null
                ? connectivityManager.getActiveNetworkInfo() : null;
        Variables.hayInternet = networkInfo != null && networkInfo.isConnectedOrConnecting();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Opens the large ranking dialog on large and xlarge screens and the normal one on small and
     * normal screens. An undefined size class opens nothing and only logs.
     */
    void discrimina_cuadro_ranking() {
        String mSize ="";
        switch(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                abre_cuadro_Ranking_large();mSize = "Large screen";break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                abre_cuadro_Ranking_normal();mSize = "Normal screen";break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                abre_cuadro_Ranking_normal(); mSize = "Small screen";break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                abre_cuadro_Ranking_large();mSize = "Xlarge screen";break;
            default:
                mSize = "Screen size is neither large, normal or small";
        }
        Log.e("tablero", "Pantalla = " + mSize);
    }

    /**
     * Shows the ranking list in an AlertDialog at its default size, filled from du by adapRanking
     * in "normal" mode, with a close button.
     */
    void abre_cuadro_Ranking_normal() {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View cuadroDialogo = inflater.inflate(R.layout.cuadro_ranking, null);
        // Construir un cuadro de dialogo
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Fijar la vista personalizada como el contenido del cuadro de dialogo
        builder.setView(cuadroDialogo);
        final AlertDialog alertD = builder.create();
        Button bCerrar = (Button) cuadroDialogo.findViewById(R.id.bCerrar);
        bCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { alertD.dismiss();}
        });
        // Mostrar lista
        ListView listView = (ListView) cuadroDialogo.findViewById(R.id.lvLista);
        adapRanking adapter = new adapRanking(this, du,"normal");
        listView.setAdapter(adapter);
        alertD.show();
    }

    /**
     * Same ranking dialog in "large" mode, resized to 70% by 75% of the usable screen.
     */
    void abre_cuadro_Ranking_large() {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View cuadroDialogo = inflater.inflate(R.layout.cuadro_ranking, null);
        // Construir un cuadro de dialogo
        AlertDialog dialog  = new AlertDialog.Builder(mContext)
                .setView(cuadroDialogo)
                .create();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // For example, 1920 × 1017 gives a 1344 × 762 dialog window.
        layoutParams.width = (int)(kScreenWidth * 0.7);layoutParams.height = (int)(kScreenHeight * 0.75);
        dialog.show();
        // The size attributes are applied after show(), once the dialog window is displayed.
        dialog.getWindow().setAttributes(layoutParams);
        Button bCerrar = (Button) cuadroDialogo.findViewById(R.id.bCerrar);
        bCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { dialog.dismiss();}
        });
        ListView listView = (ListView) cuadroDialogo.findViewById(R.id.lvLista);
        adapRanking adapter = new adapRanking(this, du, "large");
        listView.setAdapter(adapter);

    }

    /**
     * Stops the timer only if this instance is still the one held in tbl. When a game is running
     * in multiplayer, it also tells the waiting table that the board is closing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("tablero","Estoy en onDestroy");
        if (tbl == this) stopTimer();
        if (Variables.PartidaMJ) {
            mesa_espera_fb mesa_espera_inst = new mesa_espera_fb();
            // Comunicamos a la mesa que estamos cerrando
            mesa_espera_inst.onDestroy_desdeTablero();
        }
    }

    /**
     * Reads the stored diamond count (a long, default 0), narrows it to int, and updates the
     * cached field as well as returning it.
     */
    private int cargaDiamantes_mj() {
        SharedPreferences preferences = getSharedPreferences("Zanga", Context.MODE_PRIVATE);
        diamantes_mj = (int) preferences.getLong("diamantes", 0);
        return diamantes_mj;
    }

    /**
     * Offers a rewarded video for one diamond. At 999 or more cached diamonds it shows a limit
     * notice with only an OK button.
     */
    public void confirmaVerVideo() {
        // Cuadro de dialogo preguntando si quiere ver un video
        if (diamantes_mj >= 999) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            final View cuadroDialogo = inflater.inflate(R.layout.xml_cuadro_dialogo, null);
            TextView mMensaje1 = (TextView) cuadroDialogo.findViewById(R.id.tvMensaje1);
            mMensaje1.setText("Has llegado al límite de diamantes. ¡Gástalos y disfrutalos!");
            // Construir un cuadro de dialogo
            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // Fijar la vista personalizada como el contenido del cuadro de dialogo
            builder.setView(cuadroDialogo);
            final AlertDialog dialog = builder.create();
            // Fondo transparente para mostrar solo el cuadro
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            // The buttons belong to the inflated custom layout and are wired once the dialog is
            // shown.
            dialog.setOnShowListener(dialogInterface -> {
                Button negativeButton = (Button) cuadroDialogo.findViewById(R.id.negative_button);
                Button positiveButton = (Button) cuadroDialogo.findViewById(R.id.positive_button);
                // Ocultar el botón de "Cancelar"
                negativeButton.setVisibility(View.GONE); // Ocultar botón completamente
                // Configurar el listener del botón de "OK"
                positiveButton.setOnClickListener(view -> {
                    dialog.dismiss();
                });
            });
            dialog.show();

        } else {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            final View cuadroDialogo = inflater.inflate(R.layout.xml_cuadro_dialogo, null);
            TextView mMensaje1 = (TextView) cuadroDialogo.findViewById(R.id.tvMensaje1);
            mMensaje1.setText("¿Quieres ver un video para conseguir un diamante?");
            // Construir un cuadro de dialogo
            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // Fijar la vista personalizada como el contenido del cuadro de dialogo
            builder.setView(cuadroDialogo);
            final AlertDialog dialog = builder.create();
            // Fondo transparente para mostrar solo el cuadro
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            dialog.setOnShowListener(dialogInterface -> {
                Button negativeButton = (Button) cuadroDialogo.findViewById(R.id.negative_button);
                Button positiveButton = (Button) cuadroDialogo.findViewById(R.id.positive_button);
                // Configurar el listener del botón de "OK"
                positiveButton.setOnClickListener(view -> {
                    // Ver vídeo
                    loadRewardedAd();
                    dialog.dismiss();
                });
                // Configurar el listener del botón de "Cancel"
                negativeButton.setOnClickListener(view -> dialog.dismiss());
            });

            dialog.show();

        }

    }

    /**
     * Shown by JugarMJ when the stored count is 0; it offers the same video-for-a-diamond as
     * confirmaVerVideo.
     */
    public void sinDiamantesparaVerVideo() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View cuadroDialogo = inflater.inflate(R.layout.xml_cuadro_dialogo, null);
        TextView mMensaje1 = (TextView) cuadroDialogo.findViewById(R.id.tvMensaje1);
        mMensaje1.setText("No te quedan diamantes. ¿Quieres ver un video para conseguir un diamante?");
        // Construir un cuadro de dialogo
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Fijar la vista personalizada como el contenido del cuadro de dialogo
        builder.setView(cuadroDialogo);
        final AlertDialog dialog = builder.create();
        // Fondo transparente para mostrar solo el cuadro
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        dialog.setOnShowListener(dialogInterface -> {
            Button negativeButton = (Button) cuadroDialogo.findViewById(R.id.negative_button);
            Button positiveButton = (Button) cuadroDialogo.findViewById(R.id.positive_button);
            // Configurar el listener del botón de "OK"
            positiveButton.setOnClickListener(view -> {
                // Ver vídeo
                loadRewardedAd();
                dialog.dismiss();
            });
            // Configurar el listener del botón de "Cancel"
            negativeButton.setOnClickListener(view -> dialog.dismiss());
        });

        dialog.show();
    }


    /**
     * Preloads one rewarded ad into rewardedAd so it can be shown instantly when the user accepts.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(
                this,
                "REWARDED_AD_UNIT_ID_PLACEHOLDER",
                adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d("Publicidad", loadAdError.toString());
                        // After a failed load, rewardedAd stays null until another loadAd call.
                        rewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        rewardedAd = ad;
                        Log.d("Publicidad", "Ad was loaded.");

                        rewardedAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdClicked() {
                                        // Called when a click is recorded for an ad.
                                        Log.d("Publicidad", "Ad was clicked.");
                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when ad is dismissed.
                                        // Set the ad reference to null so you don't show the ad a second time.
                                        Log.d("Publicidad", "Ad dismissed fullscreen content.");
                                        // The reference is cleared once the ad is dismissed,
                                        // because an ad cannot be shown twice. A new one is loaded
                                        // so the next offer has one ready.
                                        rewardedAd = null;
                                        loadAd();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                        // Called when ad fails to show.
                                        Log.e("Publicidad", "Ad failed to show fullscreen content.");
                                        // A failed show clears the reference without reloading.
                                        rewardedAd = null;
                                    }

                                    @Override
                                    public void onAdImpression() {
                                        // Called when an impression is recorded for an ad.
                                        Log.d("Publicidad", "Ad recorded an impression.");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when ad is shown.
                                        Log.d("Publicidad", "Ad showed fullscreen content.");
                                    }
                                });
                    }
                });
    }

    /**
     * Shows the preloaded ad. If none is loaded, it only logs and grants nothing.
     */
    private void loadRewardedAd() {
        if (rewardedAd != null) {
            rewardedAd.show(tablero.this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    Log.d("Publicidad", "The user earned the reward.");
                    int rewardAmount = rewardItem.getAmount();
                    String rewardType = rewardItem.getType();

                    // Obtener la cantidad actual de diamantes desde SharedPreferences
                    diamantes_mj = cargaDiamantes_mj();
                    // Incrementar la cantidad de diamantes
                    diamantes_mj += 1;
                    Log.d("Publicidad","Has ganado diamantes, ahora tienes: " + diamantes_mj);

                    // Actualizar el texto del botón para mostrar la nueva cantidad de diamantes
                    btnCajaDiamantes.setText(String.valueOf(diamantes_mj));

                    // Guardar la nueva cantidad de diamantes en SharedPreferences
                    SharedPreferences.Editor editor = getSharedPreferences("Zanga", Context.MODE_PRIVATE).edit();
                    editor.putLong("diamantes", diamantes_mj);
                    editor.apply();

                }
            });
        } else {
            Log.d("Publicidad", "The rewarded ad wasn't ready yet.");
        }
    }

    // Método para crear un usuario en Firebase
    private void createFirebaseAccount(String email, String password, String nombre) {
        // Crear una nueva cuenta de usuario con email y password
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // Success means a new account was created. On failure, for instance when
                        // the email is already registered, it falls back to signing in with the
                        // same email and password.
                        if (task.isSuccessful()) {
                            // Registro exitoso
                            Log.d("FirebaseAuth", "createUserWithEmail:success");
                            mAuth.getCurrentUser();
                        } else {
                            // Registro fallido
                            Log.w("FirebaseAuth", "createUserWithEmail:failure", task.getException());
                            // Si falla el registro intentamos hacer login
                            signInWithEmail(email, password, nombre);
                        }
                    }
                });
    }

    // Método para iniciar sesión en Firebase
    private void signInWithEmail(String email, String password, String nombre) {
        // Signs in with the same credentials. Success or failure is only logged.
        mAuth.signInWithEmailAndPassword(email,password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // Neither branch changes app state; the result is only logged.
                        if (task.isSuccessful()){
                            // Inicio de sesión exitoso
                            Log.d("FirebaseAuth", "signInWithEmail:success");
                            mAuth.getCurrentUser();
                        }else {
                            // Inicio de sesión fallido
                            Log.w("FirebaseAuth", "signInWithEmail:failure", task.getException());
                        }
                    }
                });
    }

}
