/*
 * Loads route players from the server and answers questions about them and about the current user
 * from the last list loaded. leeUsuariosGrupo chains two requests. The first gets the current
 * user's group. The second fetches that group's members ordered by progress, rebuilds lug, records
 * the top three as cup holders and then fires both registered listeners. leeUsuariosActivos
 * instead fills lug with a trimmed ranking of recently active users, built through lug_temp, and
 * fires no listener. Every getter reads lug, so its values reflect whichever response arrived
 * last; coin counts and the next-coin countdown are derived from the current user's last-coin and
 * server-time strings.
 */
package com.syrelix.angelgmedina.zanga.laruta;

import com.android.volley.Response;
import com.syrelix.angelgmedina.zanga.MainActivity;
import com.syrelix.angelgmedina.zanga.MySingleton;
import com.syrelix.angelgmedina.zanga.Variables;
import com.syrelix.angelgmedina.zanga.funcionesRequest;
import com.syrelix.angelgmedina.zanga.tablero;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class datos_usuarios {

    private final String TAG = "datos_usuarios";

    /**
     * List read by every getter; each successful response clears and refills it, so a later reply
     * replaces an earlier one even if the earlier request was sent second.
     */
    private listaUsuariosGrupo lug;
    /**
     * Holds the full active-user result before it is filtered into lug; only leeUsuariosActivos
     * fills it.
     */
    private listaUsuariosGrupo lug_temp;


    /**
     * Argument-less callback, fired after a group list has been fully parsed into lug.
     */
    interface OnCustomEventListener{
        void onEvent();
    }

    /**
     * Two independent slots: leeUsuariosGrupo calls mListener first and then m2Listener, skipping
     * whichever is null at response time.
     */
    private OnCustomEventListener mListener;
    private OnCustomEventListener m2Listener;
    /**
     * Group id from the last group lookup; remains 0 until a lookup reply sets it.
     */
    private int grupo;

    public datos_usuarios() {
        lug = new listaUsuariosGrupo();
        lug_temp = new listaUsuariosGrupo();
    }

    /**
     * One row of the users table as read from the server JSON; dates stay as raw yyyy-MM-dd
     * HH:mm:ss strings and are parsed only when coins are computed.
     */
    private class DatosUsuario{
        String usuario;
        int ELO;
        int puntos;
        int partidas_ruta;
        int copa_oro;
        int copa_plata;
        int copa_bronce;
        String fec_ult_moneda;
        String fec_ahora;
        /**
         * 1-based place in the active-user ranking; the nine-argument constructor used for group
         * lists leaves it at 0.
         */
        int ordenRanking;

        DatosUsuario(String usuario, int ELO, int puntos, int partidas_ruta,
                     int copa_oro, int copa_plata, int copa_bronce,
                     String fec_ult_moneda, String fec_ahora){
            this.usuario=usuario;
            this.ELO=ELO;
            this.puntos=puntos;
            this.partidas_ruta = partidas_ruta;
            this.copa_oro=copa_oro;
            this.copa_plata=copa_plata;
            this.copa_bronce=copa_bronce;
            this.fec_ult_moneda = fec_ult_moneda;
            this.fec_ahora = fec_ahora;
        }

        DatosUsuario(String usuario, int ELO, int puntos, int partidas_ruta,
                     int copa_oro, int copa_plata, int copa_bronce,
                     String fec_ult_moneda, String fec_ahora, int ordenRanking){
            this.usuario=usuario;
            this.ELO=ELO;
            this.puntos=puntos;
            this.partidas_ruta = partidas_ruta;
            this.copa_oro=copa_oro;
            this.copa_plata=copa_plata;
            this.copa_bronce=copa_bronce;
            this.fec_ult_moneda = fec_ult_moneda;
            this.fec_ahora = fec_ahora;
            this.ordenRanking = ordenRanking;
        }

    }

    /**
     * User rows kept in the order the server returned them, which the cup awards and
     * getOrdenRanking depend on.
     */
    private class listaUsuariosGrupo {
        private ArrayList<DatosUsuario> L_DatosUsuario;

        listaUsuariosGrupo() {
            L_DatosUsuario = new ArrayList<>();
        }

        public void add(DatosUsuario usuario){
            L_DatosUsuario.add(usuario);
        }

        public int getSize(){
            return L_DatosUsuario.size();
        }

        public boolean isEmpty(){
            return L_DatosUsuario.isEmpty();
        }

        /**
         * Linear search by name: the loop increments i once more after the match, so i-1 is the
         * matching index, e.g. a match at index 2 ends with i=3 and returns element 2.
         */
        DatosUsuario getDatosUsuario(String usuario) {
            int flagEncontrado=0;
            int i=0;
            while(flagEncontrado==0 && i<getSize()){
                if (L_DatosUsuario.get(i).usuario.equals(usuario))
                    flagEncontrado=1;
                i++;
            }
            return L_DatosUsuario.get(i-1); // aquí ajusto porque empieza por 1
        }

        void clear() {
            L_DatosUsuario.clear();
        }
    }

    /**
     * Same stop-one-past loop over lug, but returns i itself, so the result is 1-based: a match at
     * index 0 returns 1. With the group list sorted by progress this is the user's cup place.
     */
    int getOrdenRanking(String usuarioBusca){
        int flagEncontrado=0;
        int i=0;
        while(flagEncontrado==0 && i<getSize()){
            if (lug.L_DatosUsuario.get(i).usuario.equals(usuarioBusca))
                flagEncontrado=1;
            i++;
        }
        return i; // posición empezando por 1
    }

    /**
     * Replaces any earlier listener; the field is read only when a reply arrives, so the listener
     * set last before that moment is the one called.
     */
    void setCustomEventListener(OnCustomEventListener eventListener) {
        mListener = eventListener;
    }

    void setCustom2EventListener(OnCustomEventListener eventListener) {
        m2Listener = eventListener;
    }

    void removeCustom2Listener(){
        m2Listener = null;
    }

    /**
     * Getters without a position look up the current user, Variables.gUsuario, in lug.
     */
    String getFechaAhora(){
        return lug.getDatosUsuario(Variables.gUsuario).fec_ahora;
    }
    int getNivel(){
        return lug.getDatosUsuario(Variables.gUsuario).partidas_ruta;
    }

    int getPuntos(){
        return lug.getDatosUsuario(Variables.gUsuario).puntos;
    }

    int getGrupo(){
        return grupo;
    }

    /**
     * Empties lug only; lug_temp and grupo keep their values.
     */
    public void clear() {
        lug.L_DatosUsuario.clear();
    }

    int getSize(){
        return lug.getSize();
    }

    /**
     * Position getters index lug directly, 0-based, in the order of the last response.
     */
    String getUsuarioId(int pos){
        return lug.L_DatosUsuario.get(pos).usuario;
    }

    int getNivelId(int pos){
        return lug.L_DatosUsuario.get(pos).partidas_ruta;
    }

    int getPuntos(int pos){
        return lug.L_DatosUsuario.get(pos).puntos;
    }

    /**
     * Points formatted by prettyCount for display, e.g. 12345 becomes 12.345.
     */
    String getStrPuntos(int pos){
        return prettyCount(lug.L_DatosUsuario.get(pos).puntos);
    }

    int getElo(int pos){
        return lug.L_DatosUsuario.get(pos).ELO;
    }

    int getCopasOro(int pos){
        return lug.L_DatosUsuario.get(pos).copa_oro;
    }

    int getCopasPlata(int pos){
        return lug.L_DatosUsuario.get(pos).copa_plata;
    }

    int getCopasBronce(int pos){
        return lug.L_DatosUsuario.get(pos).copa_bronce;
    }

    int getOrdenRank(int pos){ return lug.L_DatosUsuario.get(pos).ordenRanking; }

    /**
     * Whole hours between the last-coin time and the server time, capped at 8: 3h59m gives 3, 20h
     * gives 8.
     */
    int getMonedas() {
        int monedas;
        monedas = diffTiempo (lug.getDatosUsuario(Variables.gUsuario).fec_ult_moneda, lug.getDatosUsuario(Variables.gUsuario).fec_ahora);
        return monedas > 8 ? 8 : monedas;
    }

    /**
     * The arguments go in as (now, lastCoin) against parameters named (lastCoin, now), so the
     * result is lastCoin - now + (1+coins) hours. Example: last coin 10:00, now 12:30, 2 coins:
     * -2.5h + 3h = 1800000 ms, i.e. the next coin at 13:00.
     */
    int getTiempo_prox_moneda() {
        String fecha_ult_moneda = lug.getDatosUsuario(Variables.gUsuario).fec_ult_moneda;
        return diffTiempoMiliSegundos(lug.getDatosUsuario(Variables.gUsuario).fec_ahora, fecha_ult_moneda);
    }

    /**
     * Two-step load: the member request is created and queued only inside the group reply, so
     * listeners fire only after both replies have been handled.
     */
    void leeUsuariosGrupo(){
        String sql = "SELECT grupo_ruta from usuarios WHERE usuario = ?";

        // Respuesta con el grupo del usuario
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response){
                JSONObject jsonResponse = null;
                try {
                    jsonResponse = new JSONObject(response);
                    // The group arrives under the key gPartida, the same name the request is
                    // created with below.
                    int grupo_usuario = jsonResponse.getInt("gPartida");

                    // Stored before the member request is sent, so getGrupo already returns it
                    // when the listeners run.
                    grupo = grupo_usuario;

                    // Sorted by route level descending, ties broken by earliest last game, so
                    // index 0 is the group leader; this order drives the cup awards and
                    // getOrdenRanking.
                    String sql2 = "SELECT * FROM usuarios WHERE grupo_ruta=" + grupo_usuario +" ORDER BY partidas_ruta DESC, fec_ult_partida ASC";
                    // Respuesta con los usuarios del grupo
                    Response.Listener<String> responseListener2 = new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONArray jsonResponse = null;
                            try {
                                jsonResponse = new JSONArray(response);
                                lug.clear(); // la lista es la de esta respuesta, aunque se haya pedido otra antes
                                for (int i=0; i<jsonResponse.length(); i++){
                                    JSONObject object = jsonResponse.getJSONObject(i);
                                    String usuario = object.getString("usuario");
                                    int ELO = object.getInt("ELO");
                                    int puntos = object.getInt("puntos");
                                    int partidas_ruta = object.getInt("partidas_ruta");
                                    int copa_oro = object.getInt("copa_oro");
                                    int copa_plata= object.getInt("copa_plata");
                                    int copa_bronce = object.getInt("copa_bronce");
                                    String fec_ult_moneda = object.getString("fec_ult_moneda");
                                    String fec_ahora = object.getString("fec_ahora");

                                    DatosUsuario du;
                                    du = new DatosUsuario(usuario, ELO, puntos, partidas_ruta, copa_oro, copa_plata, copa_bronce,fec_ult_moneda, fec_ahora);
                                    // The first three rows, when they have at least one route
                                    // game, are written as gold, silver and bronze holders of the
                                    // group's la_ruta row; a leader with partidas_ruta 0 gets no
                                    // cup.
                                    lug.add(du);

                                    // ahora añadimos las copas
                                    if (i==0 && partidas_ruta>0)
                                        grabaRankingTemporal(grupo_usuario, usuario, "copa_oro");
                                    else if (i==1 && partidas_ruta>0)
                                        grabaRankingTemporal(grupo_usuario, usuario, "copa_plata");
                                    else if (i==2 && partidas_ruta>0)
                                        grabaRankingTemporal(grupo_usuario, usuario, "copa_bronce");
                                }
                                // Reached only after every row has been added, so listeners can
                                // call any getter on a complete list.
                                if (mListener!=null) mListener.onEvent();
                                if (m2Listener!=null) m2Listener.onEvent();


                            } catch (JSONException e) {
                                // On a parse error neither listener is called, and lug holds only
                                // the rows parsed before the failure.
                                e.printStackTrace();
                            }

                        }
                    };
                    // Create the request
                    funcionesRequest funcionesRequest2 = new funcionesRequest("LeeRutaExpedicion", sql2, responseListener2);

                    // Add the request to the RequestQueue
                    MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(funcionesRequest2);

                } catch (JSONException e) {
                    // If the group reply cannot be parsed, no member request is sent and lug keeps
                    // its current contents.
                    e.printStackTrace();
                }
            }
        };

        // Create the request
        funcionesRequest funcionesRequest = new funcionesRequest("gPartida", sql, responseListener).valores(Variables.gUsuario);

        // Add the request to the RequestQueue
        MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(funcionesRequest);

    }

    /**
     * Writes usuario into the named cup column of the group's la_ruta row; the caller passes one
     * of copa_oro, copa_plata or copa_bronce.
     */
    private void grabaRankingTemporal(int grupo, String usuario, String recompensa) {
        String sql;
        sql = "UPDATE la_ruta SET "+recompensa+"=? WHERE grupo="+grupo;
        tablero.AccionSQL(sql, usuario);
    }

    void grabaFecUltPartida() {
    }

    // Guarda el nuevo nivel de La Ruta del usuario; el servidor lo graba con parámetros
    void grabaNivel(int nivel) {
        // Sends user and level joined by & with no response listener, so nothing is read back; the
        // new level reaches lug only with the next leeUsuariosGrupo.
        funcionesRequest funcionesRequest = new funcionesRequest("grabaNivel", Variables.gUsuario + "&" + nivel, null);
        MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(funcionesRequest);
    }

    /**
     * Moves the user's last-coin time on the server. With 8 or more coins it rebuilds the time
     * from the server clock; otherwise it shifts it by signo hours, so signo 1 removes one coin
     * from getMonedas and -1 adds one.
     */
    void setUsaMonedaPlata(int monedas, int signo) {
        String sql;
        // Response received from el servidor con la fecha actual
        Response.Listener<String> responseListener = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonResponse = null;
                        try {
                            jsonResponse = new JSONObject(response);
                            String fecha = jsonResponse.getString("fecha");
                            // Same pattern, locale and GMT+1 zone as diffTiempo, so the stored
                            // string parses back the same way.
                            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("es", "ES"));
                            sdf2.setTimeZone(TimeZone.getTimeZone("GMT+1"));
                            try {
                                long res = sdf2.parse(fecha).getTime() - 25200000L; // 7 horas de diferencia con el servidor
                                Date fecha_fin = new Date(res);
                                String sql_actualiza_fecha = "UPDATE usuarios SET fec_ult_moneda=? WHERE usuario=?";
                                tablero.AccionSQL(sql_actualiza_fecha, sdf2.format(fecha_fin), Variables.gUsuario);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
        // Because getMonedas caps at 8, the stored time may be many hours old; shifting it by one
        // hour, e.g. from 20h to 19h ago, would still read as 8, so the time is rebuilt from the
        // server clock instead.
        if (monedas>=8) {
            funcionesRequest funcionesRequest = new funcionesRequest("FechaAhora", "no hace falta", responseListener);
            MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(funcionesRequest);
        }
        else {
            // The local lug copy is not updated here; the shifted time appears only after the next
            // reload.
            String fecha = lug.getDatosUsuario(Variables.gUsuario).fec_ult_moneda;
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("es", "ES"));
            sdf2.setTimeZone(TimeZone.getTimeZone("GMT+1"));
            try {
                long res = sdf2.parse(fecha).getTime();
                // Example: signo 1 moves a last coin at 10:00 to 11:00, so one fewer whole hour
                // has elapsed.
                res = res + signo*3600*1000; // una hora por moneda, en milisegundos
                Date fecha_aux = new Date(res);
                sql = "UPDATE usuarios SET fec_ult_moneda=? WHERE usuario=?";
                tablero.AccionSQL(sql, sdf2.format(fecha_aux), Variables.gUsuario);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Elapsed whole hours, truncated toward zero: 90 minutes gives 1. If either string fails to
     * parse it returns 0.
     */
    private int diffTiempo(String fecha_ult_moneda, String fecha_actual) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("es", "ES"));
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+1"));
        try {

            Date fecha_moneda = sdf.parse(fecha_ult_moneda);
            Date fecha_ahora = sdf.parse(fecha_actual);

            long diffInMS = fecha_ahora.getTime() - fecha_moneda.getTime();
            int result =  (int) (diffInMS / (60 * 60 * 1000));

            return result;

        } catch (ParseException e){
            e.printStackTrace();
        };
        return 0;
    }

    /**
     * Returns the gap plus (1+getMonedas()) hours as int milliseconds. getMonedas reads the
     * current user's dates from lug, not these arguments. A parse failure returns 0.
     */
    private int diffTiempoMiliSegundos(String fecha_ult_moneda, String fecha_actual) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("es", "ES"));
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+1"));
        try {

            Date fecha_moneda = sdf.parse(fecha_ult_moneda);
            Date fecha_ahora = sdf.parse(fecha_actual);

            long diffInMS = fecha_ahora.getTime() - fecha_moneda.getTime() + (1+getMonedas())*60*60*1000;
            return (int) diffInMS;

        } catch (ParseException e){
            e.printStackTrace();
        };
        return 0;
    }

    /**
     * Below 100000 it groups thousands with dots (12345 → 12.345). From 100000 up it divides by
     * the power of 1000 for the number's magnitude and adds a suffix with a comma decimal (123456
     * → 123,5k, 2500000 → 2,5M). Zero gives a negative log and falls into the first form, giving
     * 0.
     */
    private String prettyCount(Number number) {
        char[] suffix = {' ', 'k', 'M', 'G', 'T', 'P', 'E'};
        long numValue = number.longValue();
        double valor=numValue;
        int value = (int) Math.floor(Math.log10(valor));
        int base = value / 3;
        if (value >= 5 && base < suffix.length) {
            return new DecimalFormat("#0.0").format(valor / Math.pow(10, base * 3)).replace(".", ",") + suffix[base];
        } else {
            return new DecimalFormat("#,##0").format(numValue).replace(",",".");
        }
    }

    /**
     * Builds a global ranking of users who played in the last two weeks, ordered by points and
     * then by gold, silver and bronze cups, with one fixed username excluded. It calls no listener
     * when done.
     */
    public void leeUsuariosActivos() {
        String sql;
        sql = "SELECT * FROM usuarios WHERE fec_ult_partida>DATE_ADD(NOW(), INTERVAL - 2 WEEK) AND usuario<>'SoloZanga'" +
                "ORDER BY puntos DESC, copa_oro DESC, copa_plata DESC, copa_bronce DESC";
        // Response received from el servidor con los usuarios con puntos y que han jugado en las últimas dos semanas
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONArray jsonResponse = null;
                try {
                    jsonResponse = new JSONArray(response);
                    lug_temp.clear();
                    lug.clear(); // la lista es la de esta respuesta, aunque se haya pedido otra antes
                    //lug_temp vamos a añadir todos los usuarios activos recientes, y luego sólo los 100 primeros y los cercanos al jugador
                    int jugador = 9999999;
                    for (int i=0; i<jsonResponse.length(); i++) {
                        JSONObject object = jsonResponse.getJSONObject(i);
                        String usuario = object.getString("usuario");
                        int ELO = object.getInt("ELO");
                        int puntos = object.getInt("puntos");
                        int partidas_ruta = object.getInt("partidas_ruta");
                        int copa_oro = object.getInt("copa_oro");
                        int copa_plata = object.getInt("copa_plata");
                        int copa_bronce = object.getInt("copa_bronce");
                        String fec_ult_moneda = object.getString("fec_ult_moneda");
                        String fec_ahora = object.getString("fec_ahora");
                        // ordenRanking is the 1-based rank in the full result. It survives the
                        // filtering below, so skipped places show as gaps.
                        DatosUsuario du = new DatosUsuario(usuario, ELO, puntos, partidas_ruta, copa_oro, copa_plata, copa_bronce, fec_ult_moneda, fec_ahora, i+1);
                        lug_temp.add(du);
                        if (usuario.equals(Variables.gUsuario))
                            jugador = i;
                    }
                    // Keeps the top 100, the current user, and anyone within 10 places of the
                    // user. Example: with the user at index 250, indexes 0-99 and 240-260 are
                    // kept.
                    for (int i=0; i<jsonResponse.length(); i++) {
                        if (i<100 || lug_temp.L_DatosUsuario.get(i).usuario.equals(Variables.gUsuario) || Math.abs(jugador-i)<=10){
                            lug.add(lug_temp.L_DatosUsuario.get(i));
                        }
                    }
                }
                 catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // Create the request
        funcionesRequest funcionesRequest = new funcionesRequest("LeeRutaExpedicion", sql, responseListener);

        // Add the request to the RequestQueue
        MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(funcionesRequest);
    }
}
