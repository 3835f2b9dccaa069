/*
 * Settings screen that wires its text entries to actions and shows the installed version name. The
 * instructions and privacy entries open web pages in an external viewer, and the exit entry logs
 * the user out. Logging out notifies the server, resets the shared session globals, blanks the
 * stored user name and then opens the login screen. The close button and the back key both finish
 * the screen without a transition animation.
 */
package com.syrelix.angelgmedina.zanga;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ConfiguracionActivity extends Activity {

    TextView tvQuitarPublicidad;
    TextView tvComprarMonedas;
    TextView tvActivaAviso;
    TextView tvInstrucciones;
    TextView tvPoliticas;
    TextView tvSalir;
    Button bCerrar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configuracion);

        tvQuitarPublicidad=findViewById(R.id.tvPublicidad);
        tvComprarMonedas=findViewById(R.id.tvComprarMonedas);
        tvActivaAviso=findViewById(R.id.tvAvisoMJ);
        tvInstrucciones=findViewById(R.id.tvInstrucciones);
        tvPoliticas=findViewById(R.id.tvPoliticas);
        tvSalir=findViewById(R.id.tvSalir);
        bCerrar=findViewById(R.id.bcCerrar);

        //eventos pulsar
        tvInstrucciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                irInstrucciones();
            }
        });

        tvPoliticas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                irPoliticas();
            }
        });

        tvSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                irSalir();
            }
        });

        bCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //INFORMACION VERSION DE LA APP

        String vName="";
        // A failed package lookup leaves vName as the empty string, so the version label is blank
        // instead of the screen failing to open.
        try {
            vName=getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Log.e("ConfiguracionActivity","version: "+vName);
        TextView tvVersion=findViewById(R.id.tv_versionName);
        tvVersion.setText(vName);

    }

    @Override
    public void onBackPressed() {
        // Passing 0,0 right after finish() turns off the exit animation, so closing with the
        // button or the back key looks the same.
        finish();
        overridePendingTransition(0,0);
    }

    private void irInstrucciones() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://www.cardgame.example/Manual/manual_de_la_zanga.htm"));
        startActivity(i);
    }

    private void irPoliticas() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://cardgame.example/apps/zanga_es.html"));
        startActivity(i);
    }

    /**
     * Logs out by telling the server which user is leaving, clearing the session globals and the
     * saved name, then showing the login screen.
     */
    public void irSalir() {
        // This must run before gUsuario is overwritten below, otherwise the server call would
        // receive "Invitado" instead of the departing user.
        mysql.salirUsuario(Variables.gUsuario);

        Variables.gConectado=false;
        Variables.gUsuario="Invitado";
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        // An empty stored name replaces the saved one; apply() writes it in the background and
        // does not wait for the disk.
        editor.putString("NombreUsuario", "");
        editor.apply();
        irLogin();
    }

    private void irLogin() {
        Intent nIni = new Intent(ConfiguracionActivity.this, InicioSesion.class);
        // Suppresses the opening animation of the login screen to match the animation-free close
        // used elsewhere on this screen.
        nIni.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(nIni, 1);
    }
}
