/*
 * Runs a waiting room where up to four users gather in one row of the mesa_emparejamiento table
 * before a multiplayer game starts. On creation it loads timing settings, then either joins the
 * newest waiting table or inserts a new one, and starts a countdown whose ticks periodically poll
 * the row through comprobarMesa. Each poll refreshes this user's heartbeat timestamp, moves this
 * user into chair 1 if that seat is empty or stale, clears other chairs that stopped refreshing,
 * and redraws the table. The user in chair 1 starts the game by marking the row 'finalizada' and
 * building the player list; the other seats see that state in a later poll and join as clients
 * once a game id appears in the row. Shared state lives in this activity's seat fields and in the
 * static Variables and tablero members.
 */
package com.syrelix.angelgmedina.zanga;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity finishes itself on each way out: leaving through dejarMesa, hosting through
 * variosJugadores, or starting or giving up as a client through cerrar_mesa_espera.
 */
public class mesa_espera extends Activity {

    final String TAG= "mesa_espera";

    /**
     * Count of occupied chairs, with chair 1 always counted as present; actualizaDibujoMesa
     * recomputes it from the seat strings, and dejarMesa and the countdown end use it to choose
     * between freeing one seat and deleting the whole row.
     */
    int jugadoresConectados=1;
    /**
     * Row id of the table this screen is attached to; stays 0 until hayPartidaIniciada or
     * iniciarPartida fills it from a server reply, and every seat query and update is keyed on it.
     */
    int mesaID=0;

    /**
     * Attempt counter for Inicia_Partida_Cliente; it is reset to 0 just before the first attempt
     * and raised on each one, so the retry loop stops at 20.
     */
    int lIntentoInicio=0;


    /**
     * Name of this user's seat column, "Silla1" to "Silla4", concatenated straight into UPDATE
     * statements; empty means this user holds no seat, which blocks the seat write in dejarMesa
     * and the start logic.
     */
    String miSilla = "";

    /**
     * Each of the three static initializers builds a Volley queue from tablero.mContext when the
     * class is first loaded, so that context must already be set before this class is initialized.
     */
    static RequestQueue queue;
    static {
        queue = Volley.newRequestQueue(tablero.mContext);
    }

    static RequestQueue queue2;
    static {
        queue2 = Volley.newRequestQueue(tablero.mContext);
    }

    static RequestQueue queue3;
    static {
        queue3 = Volley.newRequestQueue(tablero.mContext);
    }





    TextView txtContador;
    ImageView imgMesa;
    CheckBox cbConSoloZanga;
    Button cmdSalir, cmdEmpezar;

    /**
     * Name labels for chairs 1 to 4, refreshed from the Silla fields after each seat query.
     */
    TextView edUser1, edUser2, edUser3, edUser4;

    /**
     * Tick counter for the countdown; it runs from 1 up to Variables.timerFrecuencia, then a table
     * poll is fired and it drops back to 1.
     */
    int timerContador = 1;
    /**
     * Last heartbeat timestamps read for each chair, parsed from the row as yyyy-MM-dd HH:mm:ss;
     * miFlag points at whichever of them belongs to this user's chair.
     */
    Date flagSilla1, flagSilla2, flagSilla3, flagSilla4, miFlag;

    /**
     * Local copies of the four seat columns holding user names, with an empty string meaning a
     * free chair; they are overwritten on each read and edited locally after seat changes so the
     * labels and player count match what was written.
     */
    String Silla1, Silla2,Silla3,Silla4;

    /**
     * Running countdown, or null once stopCountDown has cancelled it; each cuentaAtras call
     * assigns a newly created timer.
     */
    CountDownTimer yourCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mesa_espera);

        txtContador = (TextView) findViewById(R.id.txtContador);
        imgMesa = (ImageView) findViewById(R.id.imgMesa);


        cbConSoloZanga = (CheckBox) findViewById(R.id.cbConSoloZanga);
        cmdSalir = (Button) findViewById(R.id.cmdSalir);
        cmdEmpezar = (Button) findViewById(R.id.empezar);


        imgMesa.setImageResource(R.drawable.mesa1);

        edUser1= (TextView) findViewById(R.id.edUser1);
        edUser2= (TextView) findViewById(R.id.edUser2);
        edUser3= (TextView) findViewById(R.id.edUser3);
        edUser4= (TextView) findViewById(R.id.edUser4);

        // The solo option is removed entirely, and the start button stays invisible until
        // irPonerJugadores sees more than one player with this user in chair 1.
        cbConSoloZanga.setVisibility(View.GONE);

        cmdEmpezar.setVisibility(View.INVISIBLE);

        // Labels start blank and are filled only from server replies.
        edUser1.setText("");
        edUser2.setText("");
        edUser3.setText("");
        edUser4.setText("");

        txtContador.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        // The exit button goes through onBackPressed, so it shares the seat release done in
        // dejarMesa.
        cmdSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mesa_espera.this.onBackPressed();
            }

        });

        // Manual start; comenzarPartidaMJ does nothing but log unless this user holds chair 1.
        cmdEmpezar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                comenzarPartidaMJ();
            }

        });

        // Cleared before any polling so the client-start test in comprobarMesa, state 'finalizada'
        // with gPartida_ID still 0, can fire in this session.
        Variables.gPartida_ID=0;

        // Both requests are queued without waiting on each other; the countdown later uses
        // Variables.tCuentaAtras as it stands when the timer is created.
        leeTablaCorporativa();

        hayPartidaIniciada();

    }



    /**
     * Starts a countdown of tiempo_atras milliseconds that ticks once per second. With
     * timerFrecuencia 5, timerContador goes 1, 2, 3, 4, 5 and the poll runs on the 5th tick, then
     * again on the 10th, 15th and so on.
     */
    void cuentaAtras(int tiempo_atras){
        yourCountDownTimer = new CountDownTimer(tiempo_atras, 1000) {

            // Minutes are taken modulo the hour and seconds modulo the minute, so 125000 ms left
            // shows as 02:05.
            public void onTick(long millisUntilFinished) {
                ///cada timerFrecuencia segundos se comprueba el estado de la mesa
                if (timerContador >= Variables.timerFrecuencia) {
                    comprobarMesa();
                    timerContador = 1;
                } else {
                    timerContador++;
                }

                ///formato minuto:segundo
                txtContador.setText("" + String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }

            // When time runs out with other players present, chair 1 starts the game and every
            // other seat polls once more after 2 s; a user alone at the table leaves, and
            // dejarMesa deletes the row because the count is 1.
            public void onFinish() {
                txtContador.setText("0:00");

                if(jugadoresConectados>1){
                    ///si soy la silla 1 comienzo la partida, si no compruebo la mesa
                    if(miSilla.equals("Silla1")){
                        comenzarPartidaMJ();
                    }
                    else{
                        Log.e(TAG, "Tiempo Final");

                        // This single delayed poll is what lets a seat other than chair 1 pick up
                        // the 'finalizada' state after its own countdown has ended.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                comprobarMesa();
                            }
                        },2000); //2 segundos

                    }
                }
                else{
                    dejarMesa();
                }

            }
        }.start();
    }

    /**
     * Back handling is replaced so the seat is released and timers are reset; super.onBackPressed
     * is not called, and the finish inside dejarMesa closes the screen instead.
     */
    @Override
    public void onBackPressed() {

        dejarMesa();

    }

    /**
     * Steps the local player count through 1, 2, 3, 4 and back to 1, then draws the table for one
     * fewer; from 4 it wraps to 1 and draws image index 0.
     */
    void irPonerJugador(){

        jugadoresConectados++;
        if(jugadoresConectados>4) jugadoresConectados=1;

        irPonerJugadores(jugadoresConectados-1);
    }

    /**
     * Shows the table image for the given player count and toggles the start button. Indexes 0 and
     * 1 both map to mesa1, so the count is used directly: 3 players shows mesa3. The button
     * appears only for chair 1 with at least two players.
     */
    public void irPonerJugadores(int jugadores){
        int Mesa[] = new int[]
                {

                        R.drawable.mesa1,
                        R.drawable.mesa1,
                        R.drawable.mesa2,
                        R.drawable.mesa3,
                        R.drawable.mesa4

                };

        try{
            imgMesa.setImageResource(Mesa[jugadores]);
        }
        catch(Error e){
            e.printStackTrace();
        }

        if(jugadores>1 && miSilla.equals("Silla1")) {
            cmdEmpezar.setVisibility(View.VISIBLE);
        }
        else{
            cmdEmpezar.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Releases this user's place and closes the screen. With other players present only this
     * user's seat column is blanked, and nothing is written when miSilla is empty; when
     * jugadoresConectados is 1 the whole row is deleted.
     */
    void dejarMesa(){



        Log.v(TAG,"jugadoresConectados = " + jugadoresConectados);

        //tenemos que dejar la mesa
        if(jugadoresConectados>1) {
            if(!miSilla.equals("")) tablero.AccionSQL("UPDATE mesa_emparejamiento SET " + miSilla + " = '' WHERE mesaID=" + mesaID);
        }
        else{
            ///Si soy el unico en la mesa la borro
            tablero.AccionSQL("DELETE FROM mesa_emparejamiento WHERE mesaID="+mesaID);
        }

        // The countdown is stopped before finish so no later tick polls a row that may already
        // have been deleted.
        stopCountDown();

        ///Reiniciamos el timer del tablero
        tablero.stopTimer();
        tablero.starTimer();

        finish();

    }

    /**
     * Chooses between joining and creating. It asks for the highest id among rows in state
     * 'esperando'; the literal string "null" in the gPartida field means there is none, so a new
     * table is inserted. Otherwise the row's age in minutes is fetched: an age of 7 marks the row
     * 'cancelada' and creates a new table, while an age of 6 or less joins it.
     */
    void hayPartidaIniciada(){

        ///Preguntamos si hay una partida con plaza libre
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jsonResponse = new JSONObject(response);
                    if (jsonResponse.getString("gPartida").equals("null")) { ///si es null iniciamos partida
                        iniciarPartida();
                    } else { ///lo enviamos a la mesa para que se una a los jugadores

                        mesaID = jsonResponse.getInt("gPartida");///obtenemos el numero de partida
                        Variables.gFilaMesa=mesaID;

                        ///Preguntamos cuantos minutos lleva creada la mesa
                        String sql_aux =    "SELECT TIMESTAMPDIFF(MINUTE,Fecha,DATE_ADD(NOW(), INTERVAL - 1 HOUR)) AS gPartida\n" +
                                            "FROM `mesa_emparejamiento`\n" +
                                            "where MesaID = " + mesaID;
                        Response.Listener<String> responseListener = new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jsonResponse = new JSONObject(response);

                                    int minutos = jsonResponse.getInt("gPartida");

                                    if (minutos > 6) { ///si lleva más de 6 minutos se cancela y se crea una nueva
                                        Log.e(TAG, "HayPartidaIniciada. Se cancela porque pardida ya existe >6 : " + minutos);

                                        // Cancelling moves the old row out of state 'esperando',
                                        // so it drops out of the MAX query used by later arrivals.
                                        tablero.AccionSQL("UPDATE mesa_emparejamiento SET estado = 'cancelada' WHERE mesaID=" + mesaID);

                                        iniciarPartida();

                                    } else {
                                        unirsePartidaIniciada();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };

                        // The age query is only queued from inside the first reply, so it always
                        // uses the mesaID just stored.
                        funcionesRequest gPartidaRequest = new funcionesRequest("gPartida",sql_aux, responseListener);
                        MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(gPartidaRequest);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // Same candidate query as comprobacionMesaEmparejamiento, so the indicator on tablero and
        // this screen point at the same table.
        String sql_aux = "SELECT MAX(MesaID) FROM mesa_emparejamiento WHERE Estado='esperando'";

        funcionesRequest gPartidaRequest = new funcionesRequest("gPartida", sql_aux, responseListener);
        MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(gPartidaRequest);

    }

    ///Se une a la partida que existe con plazas libres
    void unirsePartidaIniciada(){

        // Takes the first free chair, in order 1 to 4, at the table in mesaID and writes this
        // user's name and a fresh heartbeat to that column pair. Any other chair already holding
        // the same user name is then blanked with its flag reset, so afterwards the user holds at
        // most the chair just taken. The labels are refreshed, the table is redrawn, and the
        // countdown starts with the time left rather than the full length. If all four chairs are
        // taken, miSilla stays empty and no seat is written.
        String sql_aux = "SELECT Silla1, Silla2, Silla3, Silla4, flagSilla1, flagSilla2, flagSilla3, flagSilla4, Estado FROM mesa_emparejamiento WHERE mesaID = " + mesaID;

        Response.Listener<String> respuesta = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);


                    Silla1 = jsonResponse.getString("Silla1");
                    Silla2 = jsonResponse.getString("Silla2");
                    Silla3 = jsonResponse.getString("Silla3");
                    Silla4 = jsonResponse.getString("Silla4");

                    String flagSilla1_aux = jsonResponse.getString("flagSilla1");

                    // Only chair 1's flag is parsed here; tiempoRestanteContador measures the
                    // table's elapsed time from it, so it has to be set before that call.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    try{
                        flagSilla1=format.parse(flagSilla1_aux);
                    }
                    catch(ParseException e){
                        e.printStackTrace();
                    }


                    if (Silla1.equals(""))   {
                        miSilla="Silla1";
                        Silla1 =  Variables.gUsuario;
                    } else if (Silla2.equals(""))   {
                        miSilla="Silla2";
                        Silla2 =  Variables.gUsuario;
                    } else if (Silla3.equals(""))   {
                        miSilla="Silla3";
                        Silla3 =  Variables.gUsuario;
                    } else if (Silla4.equals(""))   {
                        miSilla="Silla4";
                        Silla4 =  Variables.gUsuario;
                    } else{
                        miSilla="";
                        Log.e(TAG, "Ninguna silla está libre");
                    }

                    Log.e(TAG, "miSilla = "+ miSilla + "  ---  gUsuario = " + Variables.gUsuario+ " --- mesa = " + mesaID);

                    ///Me pongo en la silla libre
                    if(!miSilla.equals("")) {
                        // The user name is a bound parameter, while the column names and mesaID
                        // are built into the text; the flag column is miSilla prefixed with
                        // "flag", e.g. flagSilla2.
                        tablero.AccionSQL("UPDATE mesa_emparejamiento SET " + miSilla + " = ? , flag" + miSilla + " = DATE_ADD(NOW(), INTERVAL - 1 HOUR)" + " WHERE mesaID='" + mesaID + "'", Variables.gUsuario);
                    }

                    ///Si estoy también en otra silla que no es la mía la dejo libre
                    //---------------------------------------------------------------------------------------------

                    if(Silla1.equals(Variables.gUsuario) && !miSilla.equals("Silla1") ){
                        // Each cleanup block writes the freed seat to the server and mirrors it
                        // locally so the labels and player count below match.
                        tablero.AccionSQL("UPDATE mesa_emparejamiento SET Silla1 = '', flagSilla1 = '0000-00-00 00:00:00' WHERE mesaID = " + mesaID);
                        Silla1 = "";
                        Log.e(TAG, "La silla 1 esta un usuario con mi nombre");
                    }

                    if(Silla2.equals(Variables.gUsuario) && !miSilla.equals("Silla2") ){
                        tablero.AccionSQL("UPDATE mesa_emparejamiento SET Silla2 = '', flagSilla2 = '0000-00-00 00:00:00' WHERE mesaID = " + mesaID);
                        Silla2 = "";
                    }

                    if(Silla3.equals(Variables.gUsuario) && !miSilla.equals("Silla3") ){
                        tablero.AccionSQL("UPDATE mesa_emparejamiento SET Silla3 = '', flagSilla3 = '0000-00-00 00:00:00' WHERE mesaID = " + mesaID);
                        Silla3 = "";
                    }

                    if(Silla4.equals(Variables.gUsuario) && !miSilla.equals("Silla4") ){
                        tablero.AccionSQL("UPDATE mesa_emparejamiento SET Silla4 = '', flagSilla4 = '0000-00-00 00:00:00' WHERE mesaID = " + mesaID);
                        Silla4 = "";
                    }

                    edUser1.setText(Silla1);
                    edUser2.setText(Silla2);
                    edUser3.setText(Silla3);
                    edUser4.setText(Silla4);

                    // The redraw has to follow the local edits above because actualizaDibujoMesa
                    // counts players from these Silla fields.
                    actualizaDibujoMesa();

                    // Started last, after flagSilla1 has been parsed, since the remaining-time
                    // calculation depends on it.
                    tiempoRestanteContador();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        };

        funcionesRequest procesos_especiales = new funcionesRequest("mesa_emparejamiento", sql_aux, respuesta);
        MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(procesos_especiales);

    }


    /**
     * Starts the countdown with the time still left on this table. Elapsed time is chair 1's last
     * heartbeat minus the creation date parsed from the reply's gPartida field, and it is
     * subtracted from Variables.tCuentaAtras: with a 120000 ms countdown and a chair 1 flag 45 s
     * after creation, the timer starts at 75000 ms.
     */
    void tiempoRestanteContador(){

            String sql_aux =    "SELECT Fecha " +
                    " FROM mesa_emparejamiento" +
                    " WHERE MesaID = " + mesaID;
            Response.Listener<String> responseListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);

                        String Sfecha_inicial = jsonResponse.getString("gPartida");

                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        try{
                             Date date = format.parse(Sfecha_inicial);

                             ///calculamos cuanto tiempo llevamos ya para ajustar el contador
                             int fecha_inicial = (int)flagSilla1.getTime() - (int)date.getTime();

                             int tiempo_ajustado_contador = Variables.tCuentaAtras - fecha_inicial;

                             ///empezamos a descontar el tiempo
                             cuentaAtras (tiempo_ajustado_contador);

                        }
                        catch(ParseException e){
                            e.printStackTrace();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            funcionesRequest gPartidaRequest = new funcionesRequest("gPartida", sql_aux, responseListener);
            MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(gPartidaRequest);

    }


    /**
     * Creates a new waiting table with this user in chair 1; the creation date and the chair 1
     * heartbeat are both set to the server time minus one hour. The id is fetched by a second
     * request queued from the insert reply, as the highest mesaID whose Silla1 is this user.
     * cuentaAtras runs after the try block, so the full countdown starts whether or not the id
     * parsed. miSilla is not set here; the first comprobarMesa poll finds the user in Silla1 and
     * sets it.
     */
    void iniciarPartida() {

        String sql_aux = "INSERT INTO mesa_emparejamiento (Fecha, Estado, Silla1, flagSilla1) VALUES (DATE_ADD(NOW(), INTERVAL - 1 HOUR) , 'esperando' , ? , DATE_ADD(NOW(), INTERVAL - 1 HOUR) )";

        Log.e(TAG, "sql = " + sql_aux);

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                //Recogemos el id de la mesa recién insertada
                //---------------------------------------
                String sql_aux = "SELECT max(mesaID) AS gPartida FROM mesa_emparejamiento WHERE Silla1=? ";
                Response.Listener<String> responseListener = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // Read from the gPartida field, which the AS alias in the SELECT
                            // supplies.
                            mesaID = jsonResponse.getInt("gPartida");///obtenemos el numero de partida
                            Variables.gFilaMesa=mesaID;

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        cuentaAtras(Variables.tCuentaAtras);


                        // Only chair 1's label is filled; the others stay blank until the first
                        // poll.
                        edUser1.setText(Variables.gUsuario);

                    }
                };

                funcionesRequest gPartidaRequest = new funcionesRequest("gPartida", sql_aux, responseListener).valores(Variables.gUsuario);
                MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(gPartidaRequest);



            }
        };

        funcionesRequest insertarRequest = new funcionesRequest("Insertar",sql_aux, responseListener).valores(Variables.gUsuario);
        MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(insertarRequest);

    }


    /**
     * Heartbeat poll run from the countdown. It reads all four chairs, their flags and the state,
     * finds the chair holding this user (stopping without changes if there is none) and refreshes
     * that chair's flag on the server. Staleness is measured against this user's flag from the
     * same reply, so every comparison uses server timestamps rather than the device clock. It may
     * then move this user into chair 1, clear stale chairs 2 to 4, redraw, and start the client
     * side once chair 1 has marked the row 'finalizada'.
     */
    void comprobarMesa() {

        //Obtener los datos de la mesa
        //------------------------------------------------------------
        String sql = "SELECT Silla1, Silla2, Silla3, Silla4, flagSilla1, flagSilla2, flagSilla3, flagSilla4, Estado " +
                " FROM mesa_emparejamiento" +
                " WHERE mesaID = " + mesaID;

        // Create the request
        //--------------------------------------------------
        Response.Listener<String> respuesta = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jsonResponse = new JSONObject(response);


                    Silla1 = jsonResponse.getString("Silla1");
                    Silla2 = jsonResponse.getString("Silla2");
                    Silla3 = jsonResponse.getString("Silla3");
                    Silla4 = jsonResponse.getString("Silla4");

                    String flagSilla1_aux = jsonResponse.getString("flagSilla1");
                    String flagSilla2_aux = jsonResponse.getString("flagSilla2");
                    String flagSilla3_aux = jsonResponse.getString("flagSilla3");
                    String flagSilla4_aux = jsonResponse.getString("flagSilla4");

                    String estado_aux = jsonResponse.getString("Estado");

                    // A cancelled table only stops the countdown; the rest of the reply is still
                    // processed.
                    if(estado_aux.equals("cancelada")){
                        Log.e(TAG, "dentro de estado para cancelar countDown . MesaID =" + mesaID);
                        stopCountDown();
                    }

                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    // The four parses share one try, so if one flag fails to parse, it and the
                    // flags after it keep their previous values.
                    try{
                        flagSilla1=format.parse(flagSilla1_aux);
                        flagSilla2=format.parse(flagSilla2_aux);
                        flagSilla3=format.parse(flagSilla3_aux);
                        flagSilla4=format.parse(flagSilla4_aux);
                    }
                    catch(ParseException e){
                        e.printStackTrace();
                    }



                    ///buscamos si estoy en alguna silla, si no lo estoy no hago nada
                    //--------------------------------------------------------------------------------------------------------------------------------
                    if (Silla1.equals(Variables.gUsuario))   {
                        // Chairs are checked in order, so if the same name sits in two chairs the
                        // lower-numbered one is taken as this user's.
                        miSilla="Silla1";
                        miFlag = flagSilla1;
                    } else if (Silla2.equals(Variables.gUsuario))   {
                        miSilla="Silla2";
                        miFlag = flagSilla2;
                    } else if (Silla3.equals(Variables.gUsuario))   {
                        miSilla="Silla3";
                        miFlag = flagSilla3;
                    } else if (Silla4.equals(Variables.gUsuario))   {
                        miSilla="Silla4";
                        miFlag = flagSilla4;
                    } else{
                        Log.e(TAG, "No estás en ninguna silla ¿? ---" + " mesaID = " + mesaID);
                        Log.e(TAG, "Response = " + response);

                        // Returning here skips the heartbeat update, the seat checks and the
                        // redraw, and leaves miSilla as it was.
                        return;

                    }

                    ///Actualizamos mi flag para indicar que sigo en la mesa
                    tablero.AccionSQL("UPDATE mesa_emparejamiento SET flag" + miSilla + " = DATE_ADD(NOW(), INTERVAL - 1 HOUR)" + " WHERE mesaID='" + mesaID + "'");



                    Date fechaActual = new Date();

                    // miFlag holds the value read before the update just sent, so it is this
                    // user's previous heartbeat.
                    int fechaActual_aux  = (int)miFlag.getTime();
                    int flag1_aux = (int)flagSilla1.getTime()  ;

                    // Seconds between this user's heartbeat and chair 1's: flags at 12:00:40 and
                    // 12:00:05 give 35.
                    int diferencia = ( fechaActual_aux - flag1_aux) / 1000;

                    ///Si la silla 1 lleva más de 30 segundos sin dar señales de vida o está vacía, me pongo yo
                    if( diferencia > 30  && flag1_aux != 0 || Silla1.equals("") ) {

                        // The condition groups as (chair 1 more than 30 s behind and its flag time
                        // non-zero) or chair 1 empty. When this user already sits in chair 1 the
                        // gap is 0 and the seat is occupied, so the condition is false. A single
                        // UPDATE both claims chair 1 and blanks the old seat with its flag reset.
                        String sql_silla1 = "UPDATE mesa_emparejamiento SET Silla1 = ?, flagSilla1 = DATE_ADD(NOW(), INTERVAL - 1 HOUR) , " + miSilla + " = '' , flag" + miSilla + " = '0000-00-00 00:00:00' WHERE mesaID = " + mesaID;

                        Log.e(TAG, "sql = " + sql_silla1);

                        tablero.AccionSQL(sql_silla1, Variables.gUsuario);

                        ///dejamos libre la silla anterior en pantalla
                        if(miSilla.equals("Silla2")) Silla2="";
                        if(miSilla.equals("Silla3")) Silla3="";
                        if(miSilla.equals("Silla4")) Silla4="";
                        // miSilla is left unchanged here; it becomes "Silla1" on the next poll
                        // that finds the user in that chair.
                        Silla1= Variables.gUsuario;

                    }



                    ///comprobamos los flags de las otras sillas y quitamos a quien lleve más de 30 segundos sin responder
                    ///-505190400 es el valor del flag de una silla vacía
                    //flag2_aux
                    int flag2_aux = (int)flagSilla2.getTime()  ;
                    diferencia = ( fechaActual_aux - flag2_aux) / 1000;

                    if( (diferencia > 30 && flag2_aux != -505190400) ) {
                        tablero.AccionSQL("UPDATE mesa_emparejamiento SET Silla2 = '', flagSilla2 = '0000-00-00 00:00:00' WHERE mesaID = " + mesaID);
                        Silla2="";
                    }

                    //flag3_aux
                    int flag3_aux = (int)flagSilla3.getTime()  ;
                    diferencia = ( fechaActual_aux - flag3_aux) / 1000;

                    if( (diferencia > 30 && flag3_aux !=  -505190400)) {
                        tablero.AccionSQL("UPDATE mesa_emparejamiento SET Silla3 = '', flagSilla3 = '0000-00-00 00:00:00' WHERE mesaID = " + mesaID);
                        Silla3="";
                    }


                    //flag4_aux
                    int flag4_aux = (int)flagSilla4.getTime()  ;
                    diferencia = ( fechaActual_aux - flag4_aux) / 1000;
                    if( (diferencia > 30 && flag4_aux !=  -505190400) ) {
                        tablero.AccionSQL("UPDATE mesa_emparejamiento SET Silla4 = '', flagSilla4 = '0000-00-00 00:00:00' WHERE mesaID = " + mesaID);
                        Silla4="";
                        Log.e(TAG, "Baja en silla 4");
                    }

                    // Labels are refreshed from the local fields, which already include any seat
                    // changes made above.
                    edUser1.setText(Silla1);
                    edUser2.setText(Silla2);
                    edUser3.setText(Silla3);
                    edUser4.setText(Silla4);

                    // The redraw comes after the evictions so the player count leaves out cleared
                    // chairs; for chair 1 with all four seats filled it also starts the game.
                    actualizaDibujoMesa();

                    Log.v(TAG, "Estado = " + estado_aux + "  -  gIniciadaMJ = " + Variables.gIniciadaMJ + "  -  gPartidaID = " + Variables.gPartida_ID + " --- mesaID = " + mesaID);

                    ///La partida la ha iniciado la silla 1 y aún no la hemos comenzado como cliente
                    if (estado_aux.equals("finalizada") && !Variables.gIniciadaMJ && Variables.gPartida_ID==0){
                        // gIniciadaMJ is set at once, before the delayed start, so polls that
                        // arrive in the meantime cannot schedule a second client start.
                        Log.v(TAG, "Partida MJ Iniciada como Cliente");

                        ///Evitamos un bucle
                        Variables.gIniciadaMJ=true;

                        ///Esperamos un pequeño tiempo para que ya figure en el sql el numero de partida
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The counter is reset before the first attempt so the retry limit
                                // in Inicia_Partida_Cliente counts from zero.
                                lIntentoInicio=0;
                                Inicia_Partida_Cliente();
                                stopCountDown();
                            }
                        },200);

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };



        funcionesRequest procesos_especiales = new funcionesRequest("mesa_emparejamiento", sql, respuesta);
        MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(procesos_especiales);


    }

    /**
     * Counts 1 for chair 1 plus each non-empty chair among 2 to 4: Silla2 and Silla4 filled gives
     * 3 and the mesa3 image. With all four counted and this user in chair 1, the game starts at
     * once and the countdown is stopped.
     */
    void actualizaDibujoMesa(){

        jugadoresConectados=1;
        if(!Silla2.equals("")) jugadoresConectados++;
        if(!Silla3.equals("")) jugadoresConectados++;
        if(!Silla4.equals("")) jugadoresConectados++;

        irPonerJugadores(jugadoresConectados);

        //La silla 1 es la que controla el juego
        if(jugadoresConectados==4 &&  miSilla.equals("Silla1") ) {
            comenzarPartidaMJ();
            stopCountDown();
        }

    }


    /**
     * Only chair 1 acts: it marks the row 'finalizada', the state other seats watch for in
     * comprobarMesa, records the table id in Variables.gFilaMesa and builds the game in
     * variosJugadores. From any other seat the call only logs.
     */
    void comenzarPartidaMJ(){
        Log.v(TAG, "Comienza la partida");

        if(miSilla.equals("Silla1")) {

            tablero.AccionSQL("UPDATE mesa_emparejamiento SET estado = 'finalizada' WHERE mesaID=" + mesaID);
            Variables.gFilaMesa=mesaID;

            variosJugadores();

        }


    }

    /**
     * Static check that needs no activity instance and drives the small table indicator on
     * tablero. It finds the newest 'esperando' row: with none, the indicator is hidden; a row
     * older than 10 minutes is deleted and the indicator hidden; otherwise the reply's Jugadores
     * count picks the mini image and shows it.
     */
    public static void comprobacionMesaEmparejamiento (){

        ///Preguntamos si hay una partida con plaza libre
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jsonResponse = new JSONObject(response);
                    if (jsonResponse.getString("gPartida").equals("null")) { ///si es null no hay mesa esperando
                        tablero.imgMesaEmparejamiento.setVisibility(View.INVISIBLE);
                    } else {

                        // mesaID_ is a local copy, so this static path never reads or changes any
                        // instance's mesaID.
                        int mesaID_ = jsonResponse.getInt("gPartida");///obtenemos el numero de partida


                        ///Preguntamos cuantos minutos lleva creada la mesa
                        String sql_aux =    "SELECT TIMESTAMPDIFF(MINUTE,Fecha,DATE_ADD(NOW(), INTERVAL - 1 HOUR)) AS gPartida\n" +
                                "FROM `mesa_emparejamiento`\n" +
                                "where MesaID = " + mesaID_;
                        Response.Listener<String> responseListener = new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jsonResponse = new JSONObject(response);

                                    int minutos = jsonResponse.getInt("gPartida");

                                    // The limit here is 10 minutes, not the 6 used by
                                    // hayPartidaIniciada, and the row is deleted instead of being
                                    // marked 'cancelada'.
                                    if (minutos > 10) { ///si lleva más de 10 minutos se borra la mesa
                                        Log.e("mesa_espera", "Se cancela porque hace tiempo que existe la partida 10 minutos: " + minutos);
                                        tablero.AccionSQL("DELETE FROM mesa_emparejamiento WHERE mesaID="+ mesaID_);

                                        tablero.imgMesaEmparejamiento.setVisibility(View.INVISIBLE);

                                    } else {
                                        String sql_aux = "SELECT Silla1, Silla2, Silla3, Silla4 FROM mesa_emparejamiento WHERE mesaID = " + mesaID_;
                                        Response.Listener<String> responseListener = new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                try {
                                                    JSONObject jsonResponse = new JSONObject(response);
                                                    int jugadores = jsonResponse.getInt("Jugadores");

                                                    try {
                                                        // Unlike irPonerJugadores, index n shows
                                                        // mesa(n+1)_mini for 0 to 3, and index 4 reuses
                                                        // mesa4_mini.
                                                        int Mesa[] = new int[]
                                                                {
                                                                        R.drawable.mesa1_mini,
                                                                        R.drawable.mesa2_mini,
                                                                        R.drawable.mesa3_mini,
                                                                        R.drawable.mesa4_mini,
                                                                        R.drawable.mesa4_mini
                                                                };

                                                        tablero.imgMesaEmparejamiento.setImageResource(Mesa[jugadores]);

                                                        tablero.imgMesaEmparejamiento.setVisibility(View.VISIBLE);
                                                    } catch (Error e) {
                                                        e.printStackTrace();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        };

                                        funcionesRequest procesos_especiales = new funcionesRequest("comprueba_mesa_emparejamiento", sql_aux, responseListener);
                                        MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(procesos_especiales);


                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.v("mesa_espera", "Response3 =" + response);
                                }
                            }
                        };

                        funcionesRequest gPartidaRequest = new funcionesRequest("gPartida",sql_aux, responseListener);
                        MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(gPartidaRequest);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        String sql_aux = "SELECT MAX(MesaID) FROM mesa_emparejamiento WHERE Estado='esperando'";

        funcionesRequest gPartidaRequest = new funcionesRequest("gPartida", sql_aux, responseListener);
        MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(gPartidaRequest);


    }


    /// Solo para multijugador
    void variosJugadores(){

        // Builds and starts the game as host from chair 1. Slots 1 to 4 of the name arrays are
        // used and index 0 stays empty: slot 1 is this user, and each other slot takes the
        // matching chair's user or, when that chair is empty, a virtual player. Display names keep
        // a numeric suffix such as SoloZanga_3, while Variables.gmUsuario gets the bare SoloZanga.
        // It then records the start time, sets host flags, hides the start buttons, saves the game
        // and closes the screen.
        String[] nombre = new String[5];
        Boolean partidaMJ =true;

        nombre[1] = Variables.gUsuario; ///el primero siempre soy yo

        Variables.gmUsuario[1] = Variables.gUsuario;

        if(!Silla2.equals("")) {
            nombre[2] = Silla2;
            Variables.gmUsuario[2] = Silla2;
        }
        else{
            nombre[2] = "SoloZanga" + "_2"; ///numerado para que no se pisen los jugadores virtuales

            Variables.gmUsuario[2] = "SoloZanga";
        }

        if(!Silla3.equals("")) {
            nombre[3] = Silla3;

            Variables.gmUsuario[3] = Silla3;

        }
        else{
            nombre[3] = "SoloZanga" + "_3"; ///numerado para que no se pisen los jugadores virtuales

            Variables.gmUsuario[3] = "SoloZanga";

        }

        if(!Silla4.equals("")) {
            nombre[4] = Silla4;

            Variables.gmUsuario[4] = Silla4;

        }
        else{
            nombre[4] = "SoloZanga" + "_4"; ///numerado para que no se pisen los jugadores virtuales

            Variables.gmUsuario[4] = "SoloZanga";

        }


        // gm2Usuario and mpJugador get the suffixed names, so the virtual players there stay
        // distinct.
        for(int i=1;i<5;i++){
            Variables.gm2Usuario[i]=nombre[i];

            Variables.mpJugador[i]=nombre[i];
        }


        ///Iniciamos fecha inicial para los virtuales
        Variables.gFechaIni = new Date().getTime();


        // Board labels show the suffixed names for virtual players.
        tablero.txtNombre[1].setText(Variables.gUsuario); ///El primero siempre soy yo
        tablero.txtNombre[2].setText(nombre[2]);
        tablero.txtNombre[3].setText(nombre[3]);
        tablero.txtNombre[4].setText(nombre[4]);




        ///--------------------------------------------------------------------------------------
        stopCountDown();
        // Host mode: SomosServidor on and SomosCliente off, the reverse of what
        // Inicia_Partida_Cliente sets.
        Variables.PartidaMJ = partidaMJ;

        Variables.SomosServidor=true;
        Variables.SomosCliente=false;

        Variables.salirPartida=false;
        Variables.flagGuardapartida=false;

        tablero.btnJugar.setVisibility(View.GONE);
        tablero.btnJugarMJ.setVisibility(View.GONE);///No se puede volver a pinchar la partida

        tablero.txtSalir.setVisibility(View.VISIBLE);

        tablero.imgMesaEmparejamiento.setVisibility(View.INVISIBLE);

        // Passes the start time and the four slot names, virtual ones included, to
        // mysql.Guarda_partida_sql.
        mysql.Guarda_partida_sql(Variables.gFechaIni,nombre[1],nombre[2],nombre[3],nombre[4]);


        ///--------------------------------------------------------------------------------------

        Variables.gAbandona ="";

        // Closes only this screen; the table row stays in state 'finalizada'.
        finish();

        }



    /**
     * Client-side start: polls the row's Partida_ID until it holds 100 or more, retrying every 500
     * ms. lIntentoInicio is 1 on the first call and the 20th call closes the screen, so at most 20
     * queries are made, with about 9.5 s of delays between them plus network time.
     */
    void Inicia_Partida_Cliente(){
        lIntentoInicio++;

        //Obtener los datos de la mesa
        //------------------------------------------------------------
        String sql = "SELECT Partida_ID FROM mesa_emparejamiento" +
                " WHERE MesaID = " + mesaID;

        // Create the request
        //--------------------------------------------------
        Response.Listener<String> respuesta = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jsonResponse = new JSONObject(response);

                    Variables.gPartida_ID = jsonResponse.getInt("gPartida");///obtenemos el numero de partida


                    Log.v(TAG, "gPartidaID. " + Variables.gPartida_ID);

                    // Any id below 100 is treated as not yet written by the host.
                    if(Variables.gPartida_ID<100){
                        Log.e(TAG, "No cogió bien el número de partida. Vuelvo a llamar a la función. " + lIntentoInicio);
                        if(lIntentoInicio>=20){ ///demasiados intentos sin recoger el número de partida
                            Log.e(TAG, "Estoy en un bucle y no se inicia la partida. " + lIntentoInicio);
                            cerrar_mesa_espera();
                            return;
                        }else{
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Inicia_Partida_Cliente();
                                }
                            }, 500);
                        }


                        return;
                    }

                    ///estamos esperando la llegada del primer movimiento
                    Variables.gMovimiento_ID=1;

                    // The move counter and the move stack are reset before LeeMovimiento starts
                    // reading, so reading begins at move 1.
                    Variables.mysql_graba.pilaMovimiento_ID = 1;

                    Variables.mysql_graba.pilaClear();


                    ///Flag y valores necesarios
                    Variables.PartidaMJ = true;
                    // Client mode, the reverse of the host flags set in variosJugadores.
                    Variables.SomosCliente = true;
                    Variables.SomosServidor = false;

                    Variables.mysql_graba.LeeMovimiento();

                    MotorJuego.starTimer();

                    Variables.flagGuardapartida = false;

                    tablero.btnJugar.setVisibility(View.GONE);
                    tablero.btnJugarMJ.setVisibility(View.GONE);///No se puede volver a pinchar la partida

                    tablero.txtSalir.setVisibility(View.VISIBLE);

                    Variables.gAbandona ="";

                    tablero.imgMesaEmparejamiento.setVisibility(View.INVISIBLE);


                    // Closes through cerrar_mesa_espera, which leaves the seat and the row as they
                    // are.
                    cerrar_mesa_espera();


                } catch (JSONException e) {
                    Log.e(TAG, "Quizás aun no existe registro?" );
                    e.printStackTrace();
                }
            }

        };



        funcionesRequest procesos_especiales = new funcionesRequest("gPartida", sql, respuesta);
        MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(procesos_especiales);



    }

    /**
     * Loads timing settings into Variables from TablaCorporativa rows whose Tabla is 2 to 5, keyed
     * by each row's Clave with the value in Dato1. A key is first mapped to a slot number and the
     * slot then picks a conversion; unknown keys keep -1 and are skipped. tCuentaAtras given as
     * 1.5 becomes 90000 ms, tiempo_para_Tirar given as 20 becomes 20000 ms, and the other two are
     * stored as plain integers.
     */
    void leeTablaCorporativa(){
        ///Leemos los parámetros de la tabla corporativa
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONArray jsonResponse = new JSONArray(response);

                    for (int i = 0; i < jsonResponse.length(); i++) {
                        JSONObject recuperawi = jsonResponse.getJSONObject(i);
                        String tabla = recuperawi.getString("Tabla");
                        String clave = recuperawi.getString("Clave");
                        String valor = recuperawi.getString("Dato1");

                        int pos = -1;
                        switch (clave) {
                            case "TIMER_LEE_MOVIMIENTO":
                                pos = 0;

                                break;

                            case "tiempo_para_Tirar":
                                pos = 3;
                                break;

                            case "tCuentaAtras":
                                pos = 1;
                                break;

                            case "timerFrecuencia":
                                pos = 2;
                                break;

                        }

                        switch (pos) {
                            case 0:
                                Variables.TIMER_LEE_MOVIMIENTO = Integer.valueOf(valor);
                                break;

                            case 1:
                                Variables.tCuentaAtras = (int)(Float.valueOf(valor) * 60.0F * 1000.0F); ///Cuenta atras viene en minutos, se pasa a milisegundos
                                break;

                            case 2:
                                Variables.timerFrecuencia = Integer.valueOf(valor);
                                break;

                            case 3:
                                Variables.tiempo_para_Tirar = (int)(Float.valueOf(valor) * 1000.0F); ///viene en segundos, se pasa a milisegundos
                                break;

                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        };

        String sql = "SELECT * FROM TablaCorporativa WHERE Tabla IN (2, 3, 4, 5)";
        funcionesRequest gPartidaRequest = new funcionesRequest("LeeTablaCorporativa", sql, responseListener);
        MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(gPartidaRequest);

    }

    /**
     * Closes the screen without touching the seat or the row, unlike dejarMesa.
     */
    void cerrar_mesa_espera(){
        finish();
    }


    /**
     * Cancels and drops the timer; the null check makes repeated calls harmless, which matters
     * because several paths stop it, and starting through actualizaDibujoMesa stops it twice in a
     * row.
     */
    void stopCountDown(){
        if(yourCountDownTimer!=null){
            yourCountDownTimer.cancel();
            yourCountDownTimer = null;
        }

    }



    /**
     * Static writer for the partida_ID column of a table row, the value that
     * Inicia_Partida_Cliente polls in client seats.
     */
    public static void actualizaPartida(int mesaID, int partida_ID){
        tablero.AccionSQL("UPDATE mesa_emparejamiento SET partida_ID = " + partida_ID + " WHERE mesaID=" + mesaID);

    }


}
