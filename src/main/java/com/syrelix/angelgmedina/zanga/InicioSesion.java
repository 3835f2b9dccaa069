/*
 * Login screen that sends the typed user and password as a POST through LoginRequest and accepts
 * the login only when the server's JSON reply has success true and echoes the same user name. The
 * request goes on the shared MySingleton queue, so irEntrar returns at once and the outcome is
 * handled later in the listener. A good login sets the global Variables state, stores the name in
 * the default SharedPreferences and opens tablero. The other two links open the registration
 * screen or the password-recovery page in a browser.
 */
package com.syrelix.angelgmedina.zanga;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class InicioSesion extends Activity {

    EditText usuario, contraseña;
    Button entrar;
    TextView registrarse, olvido;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inicio_sesion);

        usuario = (EditText) findViewById(R.id.edUsuario);
        contraseña = (EditText) findViewById(R.id.edContraseña);
        entrar = (Button) findViewById(R.id.bEntrar);
        registrarse = (TextView) findViewById(R.id.tvRegistrarse);
        olvido = (TextView) findViewById(R.id.tvOlvideContraseña);

        //------------------------------------------------------------------------------------------ Boton entrar
        entrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                irEntrar();
            }
        });

        //------------------------------------------------------------------------------------------ Boton registrarse
        registrarse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                irRegistro();
            }
        });

        //------------------------------------------------------------------------------------------ Boton olvidé mi contraseña
        olvido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                irOlvido();
            }
        });
    }

    private void irEntrar() {
        // final because the anonymous listener below captures it and compares it with the name the
        // server sends back.
        final String username = usuario.getText().toString();
        String clave = contraseña.getText().toString();
        // LoginRequest is built with no error listener, so this code runs only when the server
        // actually answers, not when the network fails.
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    boolean success = jsonResponse.getBoolean("success");

                    if (success) {
                        Log.e("Login","BIEN EL LOGIN !!");
                        String nombre_login = jsonResponse.getString("usuario");
                        // The value is not used, but getString throws if "ELO" is missing, so such
                        // a response ends in the catch below and shows the error toast.
                        jsonResponse.getString("ELO");
                        // The match is exact and case-sensitive: typing "ana" when the server
                        // returns "Ana" leads to errorLogin even with success true.
                        if (nombre_login.equals(username)) {
                            inicioPartida();
                        } else {
                            errorLogin();
                        }
                    } else {
                        Log.e("Login","MAL EL LOGIN :-(");
                        errorLogin();
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing "success", "usuario" or "ELO" key does not log
                    // in, and the user sees the error toast.
                    e.printStackTrace();
                    errorLogin();
                }
            }
        };

        // The request is queued and handled asynchronously; nothing after this line waits for the
        // answer.
        LoginRequest loginRequest = new LoginRequest(username, clave, listener);
        MySingleton.getInstance(InicioSesion.this).addToRequestQueue(loginRequest);
    }

    private void irRegistro() {
        Intent registro = new Intent(this, com.syrelix.angelgmedina.zanga.registro.class);
        registro.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(registro, 1);
    }

    private void errorLogin() {
        Toast.makeText(InicioSesion.this, "Usuario o contraseña incorrecta", Toast.LENGTH_LONG).show();
    }

    private void irOlvido() {
        // Hands the page to whatever app handles ACTION_VIEW for an https address, so the user
        // leaves this app.
        Intent recPass = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.cardgame.example/recpass.html"));
        startActivity(recPass);
    }

    /**
     * Leaving out super.onBackPressed() is what keeps the activity from finishing when Back is
     * pressed.
     */
    @Override
    public void onBackPressed(){
        // El botón ATRÁS del teléfono no hace nada en esta pantalla
    }

    //Cuando la respuesta me dice que si vamos a la siguiente actividad donde jugamos por primera vez
    public void inicioPartida() {

        // Static fields in Variables, so tablero and the other screens see the logged-in user
        // without it being passed in the Intent.
        Variables.gConectado = true;
        Variables.gUsuario = usuario.getText().toString();

        // Once NombreUsuario is stored, MainActivity.compruebaSiNuevo skips this screen on later
        // launches and goes straight to tablero.
        SharedPreferences.Editor preferencias = PreferenceManager.getDefaultSharedPreferences(this).edit();
        preferencias.putString("NombreUsuario",usuario.getText().toString());
        preferencias.apply();

        irTablero();
    }

    void irTablero() {
        // Uses the same no-animation flag and request code 1 as MainActivity.irJugar.
        Intent tablero = new Intent(this, com.syrelix.angelgmedina.zanga.tablero.class);
        tablero.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(tablero, 1);
    }

}
