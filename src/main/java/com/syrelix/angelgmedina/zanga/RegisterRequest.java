/*
 * Sends a registration as a Volley POST with the form fields usuario, clave and email to an
 * address passed through funcionesRequest.url. The response text goes to the given listener, and
 * no error listener is set.
 */
package com.syrelix.angelgmedina.zanga;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class RegisterRequest extends StringRequest{

    private static final String REGISTER_REQUEST_URL = "https://juego-cartas.example/registro/registro.php";
    private Map<String, String> params;

    public RegisterRequest(String usuario, String clave, String email, Response.Listener<String> listener){
        super(Method.POST, funcionesRequest.url(REGISTER_REQUEST_URL), listener, null);
        params = new HashMap<>();
        params.put("usuario", usuario);
        params.put("clave",clave);
        params.put("email",email);
    }

    /**
     * Volley reads this map to build the form-encoded POST body.
     */
    @Override
    public Map<String, String> getParams(){

        return params;

    }


}
