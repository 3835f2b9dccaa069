/*
 * Runs the new-player sign-up screen, in three stages: local checks on the typed fields, a server
 * check that the user name and e-mail are not already taken, and then the server insert. Each
 * server step is queued on the MySingleton queue, and its JSON reply decides whether the next
 * stage runs. A successful insert signs the player in: it sets the Variables globals, stores the
 * name in default shared preferences and opens the tablero activity. The fields are read again at
 * every stage, so later stages use whatever text the widgets hold when the reply arrives.
 */
package com.syrelix.angelgmedina.zanga;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

// esta es la CLASE REGISTRO

public class registro extends Activity {

    /**
     * Bound once in onCreate. Every later method reads and clears these widgets directly, rather
     * than working on copies of their text.
     */
    EditText usuario,contraseña,confirmarContraseña, email, confirmarEmail;
    Button bCancelar,bRegistro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro);

        usuario = (EditText) findViewById(R.id.edRUsuario);
        contraseña = (EditText) findViewById(R.id.edRContraseña);
        confirmarContraseña = (EditText) findViewById(R.id.edRCOnfirmarContraseña);
        email = (EditText) findViewById(R.id.edemail);
        confirmarEmail = (EditText) findViewById(R.id.edRConfirmarEmail);
        bCancelar = (Button) findViewById(R.id.bCancelar);
        bRegistro = (Button) findViewById(R.id.bRegistro);

        // Cancel goes through the same onBackPressed override, so closing by button or by the back
        // key gives the same result with no animation.
        bCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        bRegistro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                irRegistro();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Passing 0, 0 right after finish() turns off the exit animation.
        finish();
        overridePendingTransition(0, 0);
    }

    //recupera variables del registro del usuario y comprueba si está ya registrado
    private void irRegistro() {
        // The duplicate check, and through it the insert, starts only when every local check
        // passes.
        if (validaDatosEntrada()) {
            compruebaUsuarioRepetido();
        }
    }

    //graba el nuevo usuario en tabla Jugadores de la DB en Mysql en Servidor web
    private void insertarRegistro(){
        // Read again here because this runs from a server reply, after the duplicate check has
        // finished.
        String username = usuario.getText().toString();
        String password = contraseña.getText().toString();
        String correo = email.getText().toString();

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // A reply without a boolean "success" key throws JSONException, which is only
                    // printed, so the user stays on this screen.
                    boolean success = jsonResponse.getBoolean("success");
                    if (success) {
                        Log.e("insertar Registro", "REGISTRO CORRECTO !!!");
                        // A false "success" is only logged and shows nothing to the user.
                        iniciaSesion();
                    } else {
                        Log.e("insertar registro", "MAL MAL MAL :-(");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // The request carries the same name and e-mail that the duplicate check just cleared.
        RegisterRequest registerRequest = new RegisterRequest(username, password, correo, responseListener);
        // Sent on the app's single Volley queue.
        MySingleton.getInstance(registro.this).addToRequestQueue(registerRequest);
    }

    private void iniciaSesion(){

        Log.e("Registro. InicioSesion", "Estoy en Inicio de Sesion");
        // Marks the session as open and records the player name for the rest of the app.
        Variables.gConectado = true;
        Variables.gUsuario=usuario.getText().toString();
        // Write a message to "shared preferences"
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("NombreUsuario", usuario.getText().toString());
        // apply() writes the name in the background, so this step does not wait for the disk.
        editor.apply();

        Toast.makeText(this, "Bienvenido " + Variables.gUsuario + " al juego de la Zanga", Toast.LENGTH_LONG).show();

        // Registration ends by starting the board, with this activity left underneath it.
        irTablero();
    }


    // validaciones varias
    boolean validaDatosEntrada() {
        // All checks run even after one fails, so every bad field is flagged and gets its own
        // toast. Several toasts can therefore queue up at once.
        boolean result = true;

        // A 2-pixel red rectangle outline marks a bad field. The transparent zero-width outline
        // below restores a field that passes.
        ShapeDrawable borderRed = new ShapeDrawable();
        borderRed.setShape(new RectShape());
        borderRed.getPaint().setColor(Color.RED);
        borderRed.getPaint().setStrokeWidth(2);
        borderRed.getPaint().setStyle(Paint.Style.STROKE);

        ShapeDrawable borderNormal = new ShapeDrawable();
        borderNormal.setShape(new RectShape());
        borderNormal.getPaint().setColor(Color.TRANSPARENT);
        borderNormal.getPaint().setStrokeWidth(0);
        borderNormal.getPaint().setStyle(Paint.Style.STROKE);

        String usuarioStr = String.valueOf(usuario.getText());
        // para que no pongan en Usuario un texto que empiece por SoloZanga
        if (usuarioStr.length() >= 9) {
            // The length test above keeps substring(0, 9) in range. For example, "solozanga7"
            // gives "solozanga", which the case-insensitive compare rejects.
            String pasoUsuario = usuarioStr.substring(0, 9);  //para que no null compare menos caracteres de la propia cadena

            if (pasoUsuario.equalsIgnoreCase("SoloZanga")) {
                result = false;
                Toast.makeText(this, "Debes elegir otro nombre de usuario. Gracias", Toast.LENGTH_LONG).show();
                usuario.setText("");
                usuario.setFocusable(true);
                usuario.setBackground(borderRed);
            } else {
                usuario.setBackground(borderNormal);
            }
        }
        // Empty fields compare equal, so this test alone accepts two blank passwords. The
        // Validar_Usuario check below rejects them.
        String paso = String.valueOf(contraseña.getText());
        String paso2 = String.valueOf(confirmarContraseña.getText());
        if (!paso.equals(paso2)) {
            result = false;
            Toast.makeText(this, "Las contraseñas no coindicen. Por favor, introducelas de nuevo", Toast.LENGTH_LONG).show();
            contraseña.setText("");
            confirmarContraseña.setText("");
            contraseña.setFocusable(true);
            contraseña.setBackground(borderRed);
        } else {
            contraseña.setBackground(borderNormal);
        }
        String pasoEmail = String.valueOf(email.getText());
        String pasoEmail2 = String.valueOf(confirmarEmail.getText());
        // The e-mail field gets the red border from this test or from isEmail below. Because
        // isEmail runs later, its result sets the border both fields last touch.
        if (!pasoEmail.equals(pasoEmail2)) {
            result = false;
            Toast.makeText(this, "Las direcciones e-mail no coinciden. Por favor, introducelas de nuevo", Toast.LENGTH_LONG).show();
            email.setHint("correo electrónico");
            email.setText("");
            confirmarEmail.setText("");
            email.setFocusable(true);
            email.setBackground(borderRed);
        } else {
            email.setBackground(borderNormal);
        }
        // The check uses the text read before any clearing above, so a mismatched pair is still
        // tested for format.
        if (!isEmail(pasoEmail)){
            result = false;
            Toast.makeText(this, "Por favor, introduce una dirección válida de e-mail", Toast.LENGTH_LONG).show();
            email.setHint("correo electrónico");
            email.setText("");
            confirmarEmail.setText("");
            email.setFocusable(true);
            email.setBackground(borderRed);
        } else {
            email.setBackground(borderNormal);
        }
        // If the prefix check above already cleared the name, this sees an empty string. It then
        // fails on length and shows a second toast.
        if (Validar_Usuario(""+usuario.getText())==false) {
            result=false;
            Toast.makeText(this,"Se debe introducir un nombre de usuario valido.\nMas de 5 caracteres y no se admiten caracteres especiales",Toast.LENGTH_LONG).show();
            usuario.setText("");
            usuario.setFocusable(true);
            usuario.setBackground(borderRed);
        } else {
            usuario.setBackground(borderNormal);
        }
        // The password must follow the same rule as the name: at least 5 characters, all from the
        // allowed set.
        if (Validar_Usuario(""+contraseña.getText())==false) {
            result=false;
            Toast.makeText(this,"Se debe introducir una contraseña válida.\nMas de 5 caracteres y no se admiten caracteres especiales",Toast.LENGTH_LONG).show();
            contraseña.setText("");
            confirmarContraseña.setText("");
            contraseña.setFocusable(true);
            contraseña.setBackground(borderRed);
        } else {
            contraseña.setBackground(borderNormal);
        }
        return result;
    }

    // comprobamos que NO existan usuario o email ya registrados en la BD
   private void compruebaUsuarioRepetido() {
        // The same two outlines as in validaDatosEntrada, built again because the reply listener
        // needs them.
        ShapeDrawable borderRed = new ShapeDrawable();
        borderRed.setShape(new RectShape());
        borderRed.getPaint().setColor(Color.RED);
        borderRed.getPaint().setStrokeWidth(2);
        borderRed.getPaint().setStyle(Paint.Style.STROKE);

        ShapeDrawable borderNormal = new ShapeDrawable();
        borderNormal.setShape(new RectShape());
        borderNormal.getPaint().setColor(Color.TRANSPARENT);
        borderNormal.getPaint().setStrokeWidth(0);
        borderNormal.getPaint().setStyle(Paint.Style.STROKE);

        Response.Listener<String> responseListener = new Response.Listener<String>() {
       @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // Here true means already taken. A missing key throws JSONException, which is
                    // only printed, and no insert happens.
                    boolean successUsuario = jsonResponse.getBoolean("usuario");
                    boolean successEmail = jsonResponse.getBoolean("email");
                    // Either taken value blocks the insert. Only the taken fields are cleared and
                    // outlined, and a hint tells the user what to do.
                    if (successUsuario || successEmail) {
                        if (successUsuario) {
                            usuario.setHint("El usuario ya existe. Elige otro");
                            usuario.setText("");
                            usuario.setFocusable(true);
                            usuario.setBackground(borderRed);
                        } else {
                            usuario.setBackground(borderNormal);
                        }
                        if (successEmail) {
                            email.setHint("Ya existe ese e-mail. Vete a olvidé contraseña");
                            email.setText("");
                            confirmarEmail.setText("");
                            email.setFocusable(true);
                            email.setBackground(borderRed);
                        } else {
                            email.setBackground(borderNormal);
                        }
                    }  else {
                        //no hay usuarios repetidos asi que a registrarte!!!
                        insertarRegistro();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // Name and e-mail are joined with "&". Neither can contain that character here, since both
        // Validar_Usuario and the e-mail pattern reject it.
        String Arg = usuario.getText().toString() +"&" +email.getText().toString();
        // The "CompruebaEmail" string and the joined argument go to funcionesRequest. Its reply
        // must hold boolean "usuario" and "email" keys.
        funcionesRequest usEmeRequest = new funcionesRequest("CompruebaEmail",Arg, responseListener);
        MySingleton.getInstance(registro.this).addToRequestQueue(usEmeRequest);

    } // fin compruebaUsuarioRepetido

    // Comprueba validez del Nombre de Usuario y Contraseña (al menos 5 caracteres y contrastando con string válida)
    public static Boolean Validar_Usuario(String usuario){
        // Static and free of view access, so it serves both the name and the password checks.
        Boolean correcto=false;
        int estado=0;
        // Anything shorter than 5 characters fails here. For example, "abcd" returns false at
        // once.
        if(usuario.length()<5){
            return correcto;
        }
        // Allowed characters: Latin letters in both cases including ñ and Ñ, digits, hyphen and
        // underscore. No spaces or other punctuation are allowed.
        String cadena ="abcdefghijklmnñopqrstuvwxyzABCDEFGHIJKLMNÑOPQRSTUVWXYZ0123456789-_";

        for(int i=0;i<usuario.length();i++){
            // Checks each character on its own against the allowed set. For example, "ana 12"
            // flags the space and fails, while "ana_1" passes with length 5.
            if(cadena.indexOf(usuario.substring(i,i+1))==-1){
                estado=1;
            }
        }
        if(estado==1){
            correcto=false;
        }else{
            if(usuario.length()>=5){
                correcto=true;
            }
        }
        return correcto;
    } // fin Validar_usuario

    // nos da true / false si la cadena de entrada es un email válido
    public boolean isEmail(Object strEmail) {
        if (strEmail == null) {
            return true;
        }

        boolean retVal = false;

        // Both branches use the same pattern. A String is matched directly, and any other object
        // is matched through its toString().
        if (strEmail.getClass().toString().equals(String.class.toString()))
            retVal = ((String) strEmail)
                    .matches("^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.(?:[a-zA-Z]{2,6})$");
        else
            retVal = strEmail.toString().matches("^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.(?:[a-zA-Z]{2,6})$");

        return retVal;
    }

    void irTablero() {

        // Request code 1 marks the board's result when it comes back. The no-animation flag
        // matches the exit handling in onBackPressed.
        Intent i = new Intent(this, tablero.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(i, 1);
    }
}
