/*
 * Holds one user's point total, read once from the usuarios table and written back with an UPDATE
 * whenever it changes. The constructor starts an asynchronous read when the device is online.
 * Until that read answers, or setPuntos(int) sets the total, the leido flag holds back writes, and
 * points earned in the meantime are added to the stored value when the read arrives. prettyCount
 * shows the total with '.' thousands separators, or from 100,000 upward as one decimal plus a
 * suffix.
 */
package com.syrelix.angelgmedina.zanga;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Response;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class puntos {

    private Context mContext;
    private String usuario;
    private String str_puntos;
    private int num_puntos;
    private boolean leido = false; // la lectura de los puntos ya contestó (o setPuntos(int) los fijó): hasta entonces no se graban

    public final int GANA = 100;
    public final int PIERDE = 10;
    public final int FINAL_LARUTA = 1000;


    public puntos(Context contexto, String usuario_) {
        mContext = contexto;
        usuario = usuario_;
        leePuntos();
    }

    private void leePuntos() {

        // When offline nothing is read, and leido stays false, so setPuntos(String) changes only
        // the in-memory total until setPuntos(int) is called.
        if (isOnline(mContext)) {

            String consulta = "SELECT * FROM usuarios WHERE usuario=?";

            Response.Listener<String> responseListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);

                        //Mostramos todos los resultados.
                        for (int i = 0; i < jsonArray.length(); i++) {      // For para recorrer el JSONArray
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            jsonObject.getString("usuario");
                            jsonObject.getInt("ELO");
                            int puntos = jsonObject.getInt("puntos");

                            // Only the first returned row is used.
                            if (leido) break;
                            // Example: the server holds 500 and one win (100) was recorded before
                            // the reply, so the total becomes 600; 600 differs from 500, so it is
                            // written back.
                            num_puntos += puntos; // suma lo ganado antes de que contestara la lectura
                            str_puntos = prettyCount(num_puntos);
                            leido = true;
                            if (num_puntos != puntos) grabaPuntosBD();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            };

            // Llamamos a la función request de leerregistros.
            funcionesRequest request = new funcionesRequest("LeeRutaExpedicion", consulta, responseListener).valores(usuario);
            MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(request);

        }
    }

    public void setPuntos(String puntos) {

        // Any other string leaves the total unchanged but still refreshes str_puntos and, once
        // read, writes the total again.
        switch (puntos) {
            case "gana": num_puntos += GANA;
                break;
            case "pierde": num_puntos += PIERDE;
                break;
            case "fin_expedicion": num_puntos += FINAL_LARUTA;
                break;
        }

        str_puntos = prettyCount(num_puntos);
        if (leido) grabaPuntosBD();
    }

    void setPuntos(int puntos) {

        num_puntos = puntos;
        leido = true;

        str_puntos = prettyCount(puntos);
        grabaPuntosBD();
    }

    private void grabaPuntosBD() {

        // The number is concatenated into the statement text while the user name is bound as the
        // parameter.
        tablero.AccionSQL ("UPDATE usuarios SET puntos=" + num_puntos + " WHERE usuario=?", usuario);
    }

    public int getPuntos() { return num_puntos; }
    public String getStr_puntos() { return prettyCount(num_puntos); }

    private String prettyCount(Number number) {
        char[] suffix = {' ', 'k', 'M', 'G', 'T', 'P', 'E'};
        long numValue = number.longValue();
        // value is the digit count minus one. For 1,234,567, value is 6 and base is 2, so "1,2M"
        // is shown; 45,000 gives value 4 and is shown as "45.000". For 0, log10 returns negative
        // infinity, the int cast gives a very negative value, and the plain branch is used.
        int value = (int) Math.floor(Math.log10(numValue));
        int base = value / 3;
        String Sformatter;

        if (value >= 5 && base < suffix.length) { /*Desde 100.000 se muestra abreviado con sufijo*/
            Sformatter = new DecimalFormat("#0.0").format(numValue / Math.pow(10, base * 3)); /*Muestra 1 decimal*/
            Sformatter = Sformatter.replace(".",",");
            return Sformatter + suffix[base];
        } else {
            Sformatter = new DecimalFormat("#,##0").format(numValue); /*Muestra números sin decimales*/
            Sformatter = Sformatter.replace(",",".");

            return  Sformatter;
        }
    }

    /* Comprueba conectividad a internet. */
    private static boolean isOnline(Context context) {
        // No connectivity service at all is treated as impossible and throws AssertionError
        // instead of returning false.
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            } else {
                return false;
            }
        } else
            throw new AssertionError();
    }
}
