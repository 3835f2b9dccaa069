package com.syrelix.angelgmedina.zanga;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/*
    Clase que contiene las credenciales del Usuario que intenta loguearse y realiza la solicitud
    POST al documento login.php del servidor
     */

public class LoginRequest extends StringRequest {
    // Referencia del archivo php alojado en el servidor (Hosting)
    private static final String LOGIN_REQUEST_URL = "https://cardgame.example/fgame/login.php";
    private Map<String, String> params;

    //--------------------------------------------------------------------------------------------- Constructor
    public LoginRequest(String usuario, String clave, Response.Listener<String> listener){
        super(Request.Method.POST, funcionesRequest.url(LOGIN_REQUEST_URL), listener, null);
        params = new HashMap<>();
        params.put("usuario", usuario);
        params.put("clave", clave);
    }

    @Override
    // Sobrescribir
    public Map<String, String> getParams(){
        return params;
    }
}
