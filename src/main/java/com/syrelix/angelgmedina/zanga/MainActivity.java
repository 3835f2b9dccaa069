package com.syrelix.angelgmedina.zanga;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;

public class MainActivity extends AppCompatActivity {

    // ------------------------ Variables Globales -----------------------------------
    Button btnJugar;
    /**
     * Holds the application context (not the activity, so it is not kept alive), set in onCreate
     * before any request is made.
     */
    public static Context appContext;
    public static RequestQueue queue = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        btnJugar = (Button)findViewById(R.id.btnJugar);

        //------------------------------------------------------------------------------------------ Boton Jugar
        btnJugar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                irJugar();
            }
        });

        // PERMITE SABER EL CONTEXTO DE LA APP
        appContext=getApplicationContext();

        //PERMITE LANZAR PETICIONES AL SERVIDOR
        MainActivity.queue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();

        //------------------------------------------------------------------------------------------ Version del juego
        try {
            // If the lookup fails, Variables.version keeps whatever value it had before.
            Variables.version = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Runs last so that queue and Variables.version are already set when the next screen
        // starts.
        compruebaSiNuevo();
    }

    // Parte si se ha pulsado el botón Jugar

    void irJugar() {
        Intent jugar = new Intent(this, com.syrelix.angelgmedina.zanga.tablero.class);
        jugar.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(jugar, 1);
    }

    void irInicioSesion() {
        Intent InicioSesion = new Intent(this, com.syrelix.angelgmedina.zanga.InicioSesion.class);
        InicioSesion.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(InicioSesion, 1);
    }

    /**
     * An empty stored name means nobody has logged in on this device, so the login screen opens.
     * Otherwise the global session is rebuilt from the saved name without asking the server, and
     * the game opens directly.
     */
    void compruebaSiNuevo(){
        SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(this);
        String NombreUsuario = preferencias.getString("NombreUsuario","");
        if (NombreUsuario.equalsIgnoreCase("")){
            irInicioSesion();
        }else{
            Variables.gConectado = true;
            Variables.gUsuario = NombreUsuario;
            irJugar();
        }
    }


}
