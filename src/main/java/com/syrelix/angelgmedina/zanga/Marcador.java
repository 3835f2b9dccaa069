/*
 * Shows the end-of-round scoreboard for a four-seat, two-team game, runs the ad consent flow and
 * may show one interstitial ad. The per-team row values in Variables.ResultadoMarcador are added
 * row by row into running totals, and the last row's total is read back into Variables.Vales to
 * decide whether a team has reached 32. When the player accepts (by button, by back, or at once
 * when the system plays alone), the totals go to the tablero labels and the row values are
 * cleared. Then either Salir_Partida ends the match, or a new round is dealt once all four
 * OKMarcador flags are true. State is shared through static fields and Variables, so the static
 * TextViews must be bound before CargaTablaResultados runs.
 */
package com.syrelix.angelgmedina.zanga;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.atomic.AtomicBoolean;

public class Marcador extends Activity {
    /**
     * Set to the newest instance in onCreate; the static methods use it as the host activity for
     * the ad and as the context for analytics.
     */
    public static Context mContext;
    Button cmdAceptar;
    /**
     * Created in onCreate for the current user; Acepta_el_Marcador calls setPuntos on it only when
     * a team's total is exactly 32.
     */
    static puntos puntos;
    /**
     * Stays null until a load succeeds, and is set back to null on dismiss, on a failed show, on a
     * failed load and in onDestroy. verPublicidad therefore shows a loaded ad at most once.
     */
    static InterstitialAd mInterstitialAd;
    private ConsentInformation consentInformation;
    /**
     * initializeMobileAdsSdk can be reached from the consent callback and directly from onCreate;
     * this flag lets only the first call go on.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    private boolean isAdShown = false;
    /**
     * Static so the static scoring methods can write them; each S, E, F, C, T and R row has a cell
     * with the row's value and a cell with the running total, for team 1 and team 2.
     */
    static TextView t0,t11, t12, t32, t33;
    static TextView tSP1, tST1, tSP2, tST2;
    static TextView tEP1, tET1, tEP2, tET2;
    static TextView tFP1, tFT1, tFP2, tFT2;
    static TextView tCP1, tCT1, tCP2, tCT2;
    static TextView tTP1, tTT1, tTP2, tTT2;
    static TextView tRP1, tRT1, tRP2, tRT2;
    static ImageView hasganado;
    /**
     * Filled by medidas; the height leaves out the status bar.
     */
    static int kScreenWidth, kScreenHeight;
    RelativeLayout rl;
    TextView privacidad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.marcador);
        mContext = this;

        // The success callback shows the consent form only if it is required, then starts ads if
        // they may be requested; the failure callback only logs.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        this,
                        formError -> {
                            if (formError != null) {
                                Log.w("MainActivity", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                            }
                            if (consentInformation.canRequestAds()) {
                                initializeMobileAdsSdk();
                            }
                        }
                ),
                formError -> Log.w("MainActivity", String.format("%s: %s", formError.getErrorCode(), formError.getMessage())));
        // Consent stored from an earlier session can already allow ads, so this check lets ads
        // start before the update returns; the AtomicBoolean keeps initialization to one run.
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk();
        }

        puntos = new puntos(this,Variables.gUsuario);
        // Must run before the banner is sized, because the sizes below use kScreenWidth and
        // kScreenHeight.
        medidas();
        rl = findViewById(R.id.rl);
        hasganado = new ImageView(this);
        hasganado.setImageResource(R.drawable.hasperdido);
        rl.addView(hasganado);
        // The banner is 60% of the screen width and keeps a 475:112 aspect ratio, e.g. width 1080
        // gives Ancho 648 and alto 648*112/475 = 152 with integer division.
        int Ancho = (int)(kScreenWidth*0.6);
        int alto= (Ancho*112)/475;
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(Ancho,alto);
        hasganado.setLayoutParams(params1);
        // Centred horizontally, then raised by half its height above the vertical centre; with
        // height 1800 and alto 152, y = 824 - 76 = 748.
        int x = ((kScreenWidth - Ancho)/2);
        int y = ((kScreenHeight - alto)/2) - (alto/2);
        hasganado.setX(x);
        hasganado.setY(y);
        // Nearly opaque (230 of 255) and hidden until a total of 32 makes verGanador or
        // Acepta_el_Marcador show it.
        hasganado.setImageAlpha(230);
        hasganado.setVisibility(View.INVISIBLE);

        // These static fields are written by CargaTablaResultados below, so they must be bound
        // first.
        t0 = findViewById(R.id.t0);
        t11 = findViewById(R.id.t11);
        t12 = findViewById(R.id.t12);
        t32 = findViewById(R.id.t32);
        t33 = findViewById(R.id.t33);
        tSP1 = findViewById(R.id.tSP1);
        tST1 = findViewById(R.id.tST1);
        tSP2 = findViewById(R.id.tSP2);
        tST2 = findViewById(R.id.tST2);
        tEP1 = findViewById(R.id.tEP1);
        tET1 = findViewById(R.id.tET1);
        tEP2 = findViewById(R.id.tEP2);
        tET2 = findViewById(R.id.tET2);
        tFP1 = findViewById(R.id.tFP1);
        tFT1 = findViewById(R.id.tFT1);
        tFP2 = findViewById(R.id.tFP2);
        tFT2 = findViewById(R.id.tFT2);
        tCP1 = findViewById(R.id.tCP1);
        tCT1 = findViewById(R.id.tCT1);
        tCP2 = findViewById(R.id.tCP2);
        tCT2 = findViewById(R.id.tCT2);
        tTP1 = findViewById(R.id.tTP1);
        tTT1 = findViewById(R.id.tTT1);
        tTP2 = findViewById(R.id.tTP2);
        tTT2 = findViewById(R.id.tTT2);
        tRP1 = findViewById(R.id.tRP1);
        tRT1 = findViewById(R.id.tRT1);
        tRP2 = findViewById(R.id.tRP2);
        tRT2 = findViewById(R.id.tRT2);
        privacidad = findViewById(R.id.privacidad);

        Log.d("Marcador Cons", String.valueOf(isPrivacyOptionsRequired()));
        // The privacy link is shown only when the consent status says privacy options are
        // required.
        if (isPrivacyOptionsRequired())
            privacidad.setVisibility(View.VISIBLE);
        else
            privacidad.setVisibility(View.INVISIBLE);

        privacidad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogoPrivacidad();
                Log.d("Marcador", "Pincha en privacidad");
            }
        });

        // Fills every row and then calls verGanador, which reads the final totals back from the
        // views.
        CargaTablaResultados();
        // A value of 0 means a person is playing and accepts with the button; any other value
        // accepts and closes at once.
        if (Variables.QueJuegeElSistemaSolo == 0) {
            cmdAceptar = findViewById(R.id.cmdAceptar);
            cmdAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabling the button stops a second tap from running Aceptar twice; closing
                    // is posted 100 ms later.
                    cmdAceptar.setEnabled(false);
                    Aceptar();
                    Handler handler = new Handler();
                    handler.postDelayed(() -> salir(), 100);
                }
            });
        }
        else {
            Aceptar();
            salir();
        }
    }

    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    private void dialogoPrivacidad() {
        UserMessagingPlatform.showPrivacyOptionsForm(
                this,
                formError -> {
                    if (formError != null) {
                        Log.d("Marcador", formError.getMessage());
                    }
                });
    }

    /**
     * getAndSet returns the old value, so only the first call gets past this check.
     */
    private void initializeMobileAdsSdk() {
        if (isMobileAdsInitializeCalled.getAndSet(true))
            return;

        Log.e("Marcador", "Inicializa ADS");

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // The initialization listener is empty, so loading the interstitial does not wait for it
        // to complete.
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000",  new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        Log.i("Publicidad", "onAdLoaded");
                        // Every way the ad ends clears the static reference, so a dismissed ad or
                        // one that failed to show is never shown again.
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                mInterstitialAd=null;
                            }
                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d("Publicidad", "La publicidad se mostro OK");
                            }
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                mInterstitialAd=null;
                            }
                        });

                        mInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {
                                Log.d("Marcador", "Entró en onPaidEvent");
                                isAdShown = true;
                            }
                        });

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // mInterstitialAd stays null after a failed load, so verPublicidad then
                        // does nothing.
                        Log.d("Marcador", loadAdError.toString());
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Takes the display size in pixels and subtracts the status bar height to get the usable
     * height.
     */
    private void medidas() {
        Point size = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(size);
        kScreenWidth = size.x;
        kScreenHeight = size.y - getStatusBarHeight();

    }

    /**
     * Shows the interstitial only if one has loaded, using mContext as the host activity.
     */
    private static void verPublicidad(Marcador mk) {
        if (mInterstitialAd != null) {
            mInterstitialAd.show((Activity) mContext);
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                if (!mk.isAdShown) {
                }
            }, 500);
        }
    }

    /**
     * Names come from seats 1-3 and 2-4 for the host; for a client, the seats go through
     * Variables.j2 so that the same teams are shown.
     */
    private static void CargaTablaResultados() {
        t0.setText(Variables.lblResultado);
        if (!Variables.SomosCliente) {
            t11.setText(tablero.txtNombre[1].getText() + " - " + tablero.txtNombre[3].getText());
            t12.setText(tablero.txtNombre[2].getText() + " - " + tablero.txtNombre[4].getText());
        }
        else {
            t11.setText(tablero.txtNombre[Variables.j2[1]].getText() + " - " + tablero.txtNombre[Variables.j2[3]].getText());
            t12.setText(tablero.txtNombre[Variables.j2[2]].getText() + " - " + tablero.txtNombre[Variables.j2[4]].getText());
        }

        // Column 0 holds each team's starting total and seeds the running sums.
        t32.setText("" + Variables.ResultadoMarcador[1][0]);
        int saca1 = Variables.ResultadoMarcador[1][0];
        t33.setText("" + Variables.ResultadoMarcador[2][0]);
        int saca2 = Variables.ResultadoMarcador[2][0];

        // The S and E rows are added with no floor, e.g. start 10, S 3, E -2 gives totals 13 and
        // 11.
        tSP1.setText("" + Variables.ResultadoMarcador[1][1]);
        int suma1 = saca1 + Variables.ResultadoMarcador[1][1];
        tST1.setText("" + (suma1));
        tSP2.setText("" + Variables.ResultadoMarcador[2][1]);
        int suma2 = saca2 + Variables.ResultadoMarcador[2][1];
        tST2.setText("" + suma2);
        tEP1.setText("" + Variables.ResultadoMarcador[1][2]);
        saca1 = suma1 + Variables.ResultadoMarcador[1][2];
        tET1.setText("" + (saca1));
        tEP2.setText("" + Variables.ResultadoMarcador[2][2]);
        saca2 = suma2 + Variables.ResultadoMarcador[2][2];
        tET2.setText("" + (saca2));
        // F is floored at 0; when total + F is negative, the F cell shows the previous total
        // instead, e.g. total 4 and F -6 give a cell of 4 and a total of 0.
        tFP1.setText("" + Variables.ResultadoMarcador[1][3]);
        suma1 = Variables.ResultadoMarcador[1][3] + saca1;
        if (suma1 < 0) {
            tFP1.setText("" + saca1);
            suma1 = 0;
        }
        tFT1.setText("" + suma1);
        tFP2.setText("" + Variables.ResultadoMarcador[2][3]);
        suma2 = Variables.ResultadoMarcador[2][3] + saca2;
        if (suma2 < 0) {
            tFP2.setText("" + saca2);
            suma2 = 0;
        }
        tFT2.setText("" + suma2);
        if (suma1 < 0) {
            tFP2.setText("" + suma1);
            tFT2.setText("" + (suma2 + suma1 - Variables.ResultadoMarcador[2][3]));
        }
        if (suma2 < 0) {
            tFP1.setText("" + suma2);
            tFT1.setText("" + (suma1 + suma2 - Variables.ResultadoMarcador[1][3]));
        }
        int rest1 = 0;
        // Only team 1's C entry is read; its sign says which team gains, and the amount is capped
        // by the smaller of both totals, so neither total goes below 0. E.g. entry -5 with totals
        // 12 and 3 gives cantos 3, team 1 at 9 and team 2 at 6.
        int cantos = Math.min(Math.abs(Variables.ResultadoMarcador[1][4]), Math.min(suma1, suma2));
        if (Variables.ResultadoMarcador[1][4] >= 0) {
            tCP1.setText("" + cantos);
            // With cantos 0, this branch prints "0" instead of "-0".
            if (cantos == 0) {
                tCP2.setText("" + cantos);
                rest1 = cantos;
            } else {
                tCP2.setText("-" + cantos);
                rest1 = cantos;
            }
            saca1 = suma1 + cantos;
            saca2 = suma2 - cantos;
        } else {
            tCP1.setText("-" + cantos);
            tCP2.setText("" + cantos);
            saca1 = suma1 - cantos;
            rest1 = cantos;
            saca2 = suma2 + rest1;
        }
        tCT1.setText("" + saca1);
        tCT2.setText("" + saca2);
        // The totals after C become the base for the T row.
        suma1 = saca1;
        suma2 = saca2;

        // T follows the same transfer rule as C, using team 1's column 5 and capped against the
        // totals after C, e.g. entry 4 with totals 2 and 10 moves 2, giving 4 and 8.
        cantos = Math.min(Math.abs(Variables.ResultadoMarcador[1][5]), Math.min(saca1, saca2));
        if (Variables.ResultadoMarcador[1][5] >= 0) {
            tTP1.setText("" + (cantos));
            if (cantos == 0) {
                tTP2.setText("" + (cantos));
                rest1 = cantos;
            } else {
                tTP2.setText("-" + (cantos));
                rest1 = cantos;
            }
            suma1 = saca1 + cantos;
            suma2 = saca2 - cantos;
        } else {
            tTP1.setText("-" + cantos);
            tTP2.setText("" + cantos);
            suma1 = saca1 - cantos;
            rest1 = cantos;
            suma2 = saca2 + rest1;
        }
        tTT1.setText("" + suma1);
        tTT2.setText("" + suma2);
        tRP1.setText("" + Variables.ResultadoMarcador[1][6]);
        // The R row is floored at 0 in the same way, and its cell then shows the total before the R
        // row.
        saca1 = suma1 + Variables.ResultadoMarcador[1][6];
        // E.g. a total of 5 with R at -8 shows 5 in the R cell and 0 as the total.
        if (saca1 < 0) {
            tRP1.setText("" + (suma1));
            saca1 = 0;
        }
        tRT1.setText("" + saca1);
        tRP2.setText("" + Variables.ResultadoMarcador[2][6]);
        saca2 = suma2 + Variables.ResultadoMarcador[2][6];
        if (saca2 < 0) {
            tRP2.setText("" + (suma2));
            saca2 = 0;
        }
        tRT2.setText("" + saca2);
        if (saca1 < 0) {
            tTP2.setText("" + (saca1));
            tRT2.setText("" + (saca2 + saca1 - Variables.ResultadoMarcador[2][6]));
        }
        if (saca2 < 0) {
            tTP1.setText("" + (saca2));
            tRT1.setText("" + (saca1 + saca2 - Variables.ResultadoMarcador[1][6]));
        }

        // The final R totals are now in tRT1 and tRT2, which verGanador parses.
        verGanador();
    }

    private static void verGanador() {
        // Parses the displayed R totals, so the text in those views is the source of the final
        // scores.
        Variables.Vales[1] = Integer.valueOf((String) tRT1.getText());
        Variables.Vales[2] = Integer.valueOf((String) tRT2.getText());
        // J1 y J3 son nuestros (Pareja 1)
        // J2 y J4 son nuestros (Pareja 2 --> Tras cambio debe de mostrar la ficha del equipo ganador)
        if (Variables.j2[1] == 2 || Variables.j2[1] == 4) {
            // After this swap, index 1 belongs to the local player's team.
            int x = Variables.Vales[2];
            Variables.Vales[2] = Variables.Vales[1];
            Variables.Vales[1] = x;
        }

        // A team total equal to 32 shows the banner: the win image for index 1, the lose image for
        // index 2.
        if (Variables.Vales[1] == 32) {
            hasganado.setVisibility(View.VISIBLE);
            hasganado.setImageResource(R.drawable.hasganado);
        }
        if (Variables.Vales[2] == 32) {
            hasganado.setVisibility(View.VISIBLE);
            hasganado.setImageResource(R.drawable.hasperdido);
        }

    }

    /**
     * Parses the R totals from the views again, so any swap done by verGanador is discarded before
     * the seat mapping below.
     */
    private static void Aceptar() {
        mysql.Actualiza_UltMod();
        Variables.Vales[1] = Integer.parseInt((String) tRT1.getText());
        Variables.Vales[2] = Integer.parseInt((String) tRT2.getText());
        // The table keeps whatever is left of 32 after both totals, e.g. 20 and 9 leave 3.
        Variables.ValesMesa = 32 - Variables.Vales[1] - Variables.Vales[2];
        tablero.lVales.setText(String.valueOf(Variables.ValesMesa));
        // In every branch, Vales[1] ends up equal to the value written to lVales13 and Vales[2] to
        // lVales24.
        if (Variables.SomosCliente) {
            if (Variables.j2[1] == 1 || Variables.j2[1] == 3) {
                tablero.lVales13.setText(String.valueOf(Variables.Vales[1]));
                tablero.lVales24.setText(String.valueOf(Variables.Vales[2]));
            }
            else {
                tablero.lVales13.setText(String.valueOf(Variables.Vales[2]));
                tablero.lVales24.setText(String.valueOf(Variables.Vales[1]));
                int x = Variables.Vales[2];
                Variables.Vales[2] = Variables.Vales[1];
                Variables.Vales[1] = x;
            }
        }
        else {
            tablero.lVales13.setText(String.valueOf(Variables.Vales[1]));
            tablero.lVales24.setText(String.valueOf(Variables.Vales[2]));
        }
        tablero.lFianza.setText("");
        Variables.Fianza = 0;
        Acepta_el_Marcador();
        // Clears columns 1 to 6 for both teams; column 0, the starting totals, is kept.
        for(int x = 1 ; x <= 2 ; x++) {
            for (int y = 1; y <= 6; y++)
                Variables.ResultadoMarcador[x][y] = 0;
        }
        // An ad is tried only when a person is playing and the match is not multiplayer.
        if (Variables.QueJuegeElSistemaSolo == 0 && !Variables.PartidaMJ) {
            verPublicidad((Marcador)mContext);
        }
    }

    /**
     * A total of 32 ends the match, with partida set to "gana" or "pierde". Otherwise a client
     * records an acceptance move under the seat 1 name, while the host marks its own seat and
     * every seat whose user is "SoloZanga" or empty as accepted. A new round is dealt only when
     * all four flags are true.
     */
    private static void Acepta_el_Marcador() {
        String partida = "";
        if (Variables.Vales[1] == 32) {
            hasganado.setVisibility(View.VISIBLE);
            hasganado.setImageResource(R.drawable.hasganado);
            partida = "gana";
            puntos.setPuntos("gana");
        }
        if (Variables.Vales[2] == 32) {
            hasganado.setVisibility(View.VISIBLE);
            hasganado.setImageResource(R.drawable.hasperdido);
            partida = "pierde";
            puntos.setPuntos("pierde");
        }

        if (Variables.Vales[1] == 32 || Variables.Vales[2] == 32) {
            Salir_Partida(true, partida);
        }
        else {
            if (Variables.SomosCliente) {
                String llamada3 = "[Acepta_el_Marcador]|" + tablero.txtNombre[1].getText() + "|";
                Variables.mysql_graba.Graba_Movimiento("Acepta_el_Marcador", llamada3);
            } else {
                Variables.OKMarcador[1] = true;
                for (int j = 2; j <= 4; j++) {
                    if (Variables.gmUsuario[j].equals("SoloZanga") || Variables.gmUsuario[j].isEmpty())
                        Variables.OKMarcador[j] = true;
                }
                Comprueba_OK_Marcador();
            }
        }
    }

    /**
     * Logs one analytics event named by param, with a single string parameter id set to nombre.
     */
    private static void  eventoFireBase(String id, String nombre, String param) {
        FirebaseAnalytics mkFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        Bundle bundle = new Bundle();
        bundle.putString(id, nombre);
        mkFirebaseAnalytics.logEvent(param, bundle);
    }

    /**
     * b is true when the match ended with a winner. In a multiplayer match the game listeners are
     * removed; a match left early that had started records an exit move and deletes the shared
     * match. Analytics events are sent only by the server in multiplayer, and in single-player by
     * whether a result string was given.
     */
    public static void Salir_Partida(boolean b, String partida) {
        if (Variables.PartidaMJ) {
            if(Variables.mysql_graba.l_leeMovimiento != null)
                Variables.mysql_graba.myRef.child(Variables.Id_partida).removeEventListener(Variables.mysql_graba.l_leeMovimiento);
            ListenerManagerfb listener = ListenerManagerfb.getInstance();
            listener.clearAllListeners();
            if (!b) {
                Log.d("TAG", "gIniciadaMJ = " + Variables.gIniciadaMJ);
                if (Variables.gIniciadaMJ) { // Si la partida fue iniciada se graba el mov de salir
                    Variables.mysql_graba.Graba_Movimiento("Salir_Partida", "[Salir_Partida]|" + Variables.gUsuario);
                    Variables.mysql_graba.borraPartida();
                }
                if (Variables.SomosServidor)
                    eventoFireBase("Usuario", Variables.gUsuario, "Salir_MJ_Alguien_Salio");
            } else {
                if (Variables.SomosServidor)
                    eventoFireBase("Usuario", Variables.gUsuario, "Salir_MJ_Final_OK");
            }
        } else {
            if (!partida.isEmpty())
                eventoFireBase("Usuario", Variables.gUsuario, "Partida_1J_Terminada_OK");
            else
                eventoFireBase("Usuario", Variables.gUsuario, "Partida_1J_Alguien_Salio");
        }
        // Graba_Salida_Partida reads PartidaMJ, so the match flags are cleared only after it runs.
        if (!Variables.SomosCliente)
            Graba_Salida_Partida();
        Variables.gIniciadaMJ = false;
        Variables.PartidaMJ = false;
        Variables.SomosServidor = false;
        Variables.SomosCliente = false;
        // All timers stop, then the tablero timer starts again.
        tiempoParaTirar.stopCuentaAtras();
        MotorJuego.stopTimer();
        tablero.stopTimer();
        tablero.starTimer();
        // Automatic games go on while the count is below QueJuegeElSistemaSolo, e.g. with a target
        // of 3, a count of 2 becomes 3 and a new game starts; the next end prepares the final
        // table.
        if (Variables.QueJuegeElSistemaSolo <= 0 || Variables.QueJuegeElSistemaSolo <= Variables.TotalJugadasSoloelSistema)
            tablero.Prepara_Mesa_Final(partida);
        else {
            Variables.TotalJugadasSoloelSistema++;
            tablero.Jugar();
            tablero.btnJugar.setVisibility(View.GONE);
        }
    }

    /**
     * All four flags are cleared before dealing, so a later call cannot deal the same round twice.
     */
    public static void Comprueba_OK_Marcador() {
        if (Variables.OKMarcador[1] && Variables.OKMarcador[2] && Variables.OKMarcador[3] && Variables.OKMarcador[4]) {
            Variables.OKMarcador[1] = false;
            Variables.OKMarcador[2] = false;
            Variables.OKMarcador[3] = false;
            Variables.OKMarcador[4] = false;
            Variables.mysql_graba.contador = 0;
            IniciaVariablesFinRonda();
            MotorJuego.Repartir_Tablero();
            if (Variables.PartidaMJ)
                Servidor.Reparte_Cartas_Clientes();
        }
    }

    /**
     * Clears the card tracking for cards 1 to 40 and the 4x4 table of missing suits, resets
     * per-round flags and moves the hand marker on.
     */
    public static void IniciaVariablesFinRonda() {

        int x , y;
        Variables.CartasConocidas = 0;
        for (x = 1; x <= 40; x++) {
            Variables.CartasJugadas[x] = 0;
            Variables.CartaJugador[x] = 0;
        }
        for (y = 1; y <= 4; y++)
            for (x = 1; x <= 4; x++)
                Variables.PaloNoTieneJugador[y][x] = false;
        Variables.CincoSeguidas[1] = false;
        Variables.CincoSeguidas[2] = false;
        Variables.VoyaCinco[1] = false;
        Variables.VoyaCinco[2] = false;
        Variables.VoyaTodo[1] = false;
        Variables.VoyaTodo[2] = false;
        Variables.PendienteRepartirFianza = false;
        Variables.Fianza = 0;
        Variables.Pendiente_Respuesta_Cliente_Todas = true;
        if (tablero.btnPidoCinco.getVisibility() == View.VISIBLE)
            tablero.btnPidoCinco.setVisibility(View.GONE);
        // SuperMano cycles 1, 2, 3, 4 and back to 1, e.g. 4 becomes 5, which is reset to 1.
        Variables.SuperMano += 1;
        if (Variables.SuperMano == 5)
            Variables.SuperMano = 1;
        tablero.Mueve_Ficha_Mano(Variables.SuperMano);
        Variables.vMano = Variables.SuperMano;
        Variables.PusoValesMano = false;

    }

    /**
     * The winner is the team whose total is exactly 32, or 0 if there is none; nothing is saved
     * when the user or seat 1 is "Invitado".
     */
    public static void Graba_Salida_Partida() {
        int ganador = 0;
        if (Variables.Vales[1] == 32) ganador = 1;
        if (Variables.Vales[2] == 32) ganador = 2;
        if  (Variables.gUsuario.equals("Invitado") || tablero.txtNombre[1].getText().equals("Invitado"))
            return;
        if (ganador > 0) {
            Variables.flagGuardapartida = true;
            Variables.vgEquipoGanador = ganador;
            mysql.setDatosUsuarios(tablero.txtNombre[1].getText().toString(), tablero.txtNombre[3].getText().toString(),
                    tablero.txtNombre[2].getText().toString(), tablero.txtNombre[4].getText().toString(), Variables.gPartida_ID, "Finalizo_Completamente");

            Log.d("Marcador", "PartidaMJ = " + Variables.PartidaMJ + " --- gPartida_ID = " + Variables.gPartida_ID);
            if (Variables.PartidaMJ) {
                mysql.Elimina_mov_partida(Variables.gPartida_ID);
                Log.d("Marcador", "Borra partida firebase mov arriba");
                Variables.mysql_graba.borraPartida();
            }

        }
        else {
            // With no winner, the quitter defaults to the current user; the seat comes from the
            // name only in multiplayer and is seat 1 otherwise.
            if (Variables.gAbandona.isEmpty()) Variables.gAbandona = Variables.gUsuario;
            int j = 1;
            if (Variables.PartidaMJ)
                j = Funciones.JugadorporNombre(Variables.gAbandona);
            int yoEq = 0;
            int suEq = 0;
            if (j == 1 || j == 3) { yoEq = 1; suEq = 2; }
            if (j == 2 || j == 4) { yoEq = 2; suEq = 1; }

            int partidaEq = 0;
            // partidaEq is the team whose opponent is below 14, e.g. totals 20 and 10 give 1; it
            // stays 0 when neither is below 14.
            if (Variables.Vales[1] < 14) partidaEq = 2;
            if (Variables.Vales[2] < 14) partidaEq = 1;
            // If the quitter's team is partidaEq, the other team wins in multiplayer and no team
            // wins in single-player; otherwise partidaEq wins.
            if (yoEq == partidaEq) {
                if (Variables.PartidaMJ) ganador = suEq;
            } else {
                ganador = partidaEq;
            }
            Variables.flagGuardapartida = true;
            Variables.vgEquipoGanador = ganador;
            mysql.setDatosUsuarios(tablero.txtNombre[1].getText().toString(), tablero.txtNombre[3].getText().toString(),
                    tablero.txtNombre[2].getText().toString(), tablero.txtNombre[4].getText().toString(), Variables.gPartida_ID, "Alguien_Salio");
            if (Variables.PartidaMJ) {
                Log.d("Marcador", "Borra partida firebase mov");
                Variables.mysql_graba.borraPartida();
            }
            // The quitter name is cleared so the next match starts without one.
            if (!Variables.gAbandona.isEmpty()) Variables.gAbandona = "";
        }
    }

    /**
     * Back also accepts the scoreboard, so totals are applied before the screen closes.
     */
    @Override
    public void onBackPressed() {
        Aceptar();
        Intent resultIntent = new Intent();
        this.finish();
    }

    private void salir() {
        finish();
    }

    /**
     * Looks up the system status bar height resource and returns 0 if it is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            result = getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the callback and drops the static ad reference when the screen is destroyed.
        if (mInterstitialAd != null) {
            mInterstitialAd.setFullScreenContentCallback(null);
            mInterstitialAd = null;
        }
    }
}
