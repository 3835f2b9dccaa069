package com.syrelix.angelgmedina.zanga;

import android.preference.PreferenceManager;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class funcionesRequest extends StringRequest {
    private static final String FUNCIONES_REQUEST_URL = "https://cartas.example/fzanga/funciones.php";
    private Map<String, String> params;

    // Constructor con listener de error
    public funcionesRequest(String accion, String datos, Response.Listener<String> listener, Response.ErrorListener errorListener){
        super(Method.POST, url(FUNCIONES_REQUEST_URL), listener, errorListener);
        params = new HashMap<>();
        params.put("accion", accion);
        params.put("datos", datos);
    }

    // Constructor sin listener de error
    public funcionesRequest(String accion, String datos, Response.Listener<String> listener){
        super(Method.POST, url(FUNCIONES_REQUEST_URL), listener, null);
        params = new HashMap<>();
        params.put("accion", accion);
        params.put("datos", datos);
    }

    // Valores de los ? de datos: van aparte (v1, v2, ...) y el servidor los enlaza como parámetros
    public funcionesRequest valores(Object... valores){
        for (int i = 0; i < valores.length; i++) params.put("v" + (i + 1), String.valueOf(valores[i]));
        return this;
    }

    @Override
    public Map<String, String> getParams(){
        return params;
    }

    // Con la preferencia "servidor" (p. ej. http://127.0.0.1:8080) la petición va allí con su misma ruta
    static String url(String url){
        String servidor = MainActivity.appContext == null ? "" : PreferenceManager.getDefaultSharedPreferences(MainActivity.appContext).getString("servidor", "");
        return servidor.isEmpty() ? url : servidor + url.replaceFirst("^https?://[^/]+", "");
    }
}
