package com.syrelix.angelgmedina.zanga;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class funcionesRequest extends StringRequest {
    private static final String FUNCIONES_REQUEST_URL = "https://cartas.example/fzanga/funciones.php";
    private Map<String, String> params;

    // Constructor con listener de error
    public funcionesRequest(String accion, String datos, Response.Listener<String> listener, Response.ErrorListener errorListener){
        super(Method.POST, FUNCIONES_REQUEST_URL, listener, errorListener);
        params = new HashMap<>();
        params.put("accion", accion);
        params.put("datos", datos);
    }

    // Constructor sin listener de error
    public funcionesRequest(String accion, String datos, Response.Listener<String> listener){
        super(Method.POST, FUNCIONES_REQUEST_URL, listener, null);
        params = new HashMap<>();
        params.put("accion", accion);
        params.put("datos", datos);
    }

    @Override
    public Map<String, String> getParams(){
        return params;
    }
}
