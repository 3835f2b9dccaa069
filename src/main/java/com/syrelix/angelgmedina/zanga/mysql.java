/*
 * Sends the game's database work to a remote server as Volley requests through MySingleton and
 * applies the JSON replies to shared static state inherited from Variables. Multiplayer moves go
 * through a first-in-first-out queue: Graba_Movimiento adds a move, Graba_Movimiento2 inserts the
 * head and, on success, advances gMovimiento_ID and sends the next one, and a one-shot 4-second
 * timer resends a head that is still in process. LeeMovimiento replays stored moves on a timed
 * schedule. Other methods store game records, pending-game rows and team Elo ratings, read
 * configuration rows and fill a state table, chaining requests inside nested reply callbacks.
 * Every request is asynchronous, so callers see results only through the shared static fields.
 */
package com.syrelix.angelgmedina.zanga;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits the shared static game state (gPartida_ID, gMovimiento_ID, gUsuario, gmUsuario and
 * others) that the methods below read and write.
 */
public class mysql extends Variables {

    static final String TAG = "mysql";
    static RequestQueue queue = Volley.newRequestQueue(tablero.mContext);
    /**
     * One-shot timer armed by starTimerComprobacion; it is null when no confirmation check is
     * pending, so stopTimer can be called again without effect.
     */
    private static Timer TimerConfirmaGrabacion;
    private static TimerTask task;
    private static boolean EstoyLeyendo = false;
    private static boolean EsDuplicate = false;
    static boolean vieneDeGrabarMovimiento = false;
    private static boolean flagPuertaAbiertaGrabaMovimiento = true;
    static boolean flagHayMovPorGrabar = false;
    /**
     * True from the moment Graba_Movimiento2 sends an insert until a readable reply clears it;
     * while it is true, Graba_Movimiento only queues new moves.
     */
    private static boolean flagEnProceso = false;
    /**
     * Moves waiting to be stored, oldest at index 0; the head stays in place until the server
     * confirms it.
     */
    private static Pila pilaAcciones = new Pila();
    /**
     * Holds the count from the last partidasSimultaneas reply; partidasSimultaneas returns this
     * value before its own request is answered.
     */
    private static int localPartidasSimultaneas = 0;
    static Timer GrabaDuplicate;
    /**
     * Counts every move passed to Graba_Movimiento; it is only ever incremented.
     */
    private static int pilaMovimiento_ID = 0;

    /**
     * Used first-in-first-out: add appends, quitarPrimero drops index 0, and the getters read by
     * position, so reading index 0 of an empty list throws IndexOutOfBoundsException.
     */
    static class Pila  {

        private ArrayList<DatosPila>    A_DatosPila = new ArrayList<DatosPila>();

        public void add(DatosPila dp) {
            A_DatosPila.add(dp);
        }

        public int getSize() {
            return A_DatosPila.size();
        }

        boolean isEmpty(){
            return A_DatosPila.isEmpty();
        }

        void quitarPrimero(){
            A_DatosPila.remove(0);
        }

        String getAccion(int pos){
            return A_DatosPila.get(pos).Accion;
        }
        String getMensaje(int pos){
            return A_DatosPila.get(pos).Mensaje;
        }
        /**
         * Replaces the entry with a new DatosPila that keeps the same action and message, instead
         * of changing the stored object.
         */
        void setFlagIntentoGrabar(int pos, boolean valor){
            DatosPila dp = new DatosPila(A_DatosPila.get(pos).Accion, A_DatosPila.get(pos).Mensaje, valor);
            A_DatosPila.set(pos, dp);
        }
        boolean getFlagIntentoGrabar(int pos){
            return A_DatosPila.get(pos).flagIntentoGrabar;
        }
    }

    /**
     * One queued move: the action name, the message stored in the Datos column, and whether an
     * insert has been attempted for it.
     */
    static class DatosPila  {
        String Accion;
        String Mensaje;
        Boolean flagIntentoGrabar;

        DatosPila(String accion, String mensaje, boolean flagIG){
            this.Accion = accion;
            this.Mensaje = mensaje;
            this.flagIntentoGrabar = flagIG;
        }
    }

    public static void Graba_Movimiento(String Accion, String txtMensaje){
        int i;
        // Outside a multiplayer game the move is dropped without being queued.
        if(!PartidaMJ) return;

        DatosPila dp = new DatosPila(Accion, txtMensaje, false);
        pilaMovimiento_ID++;
        pilaAcciones.add(dp);
        // The head is sent at once only when no insert is outstanding; otherwise the success
        // callback in Graba_Movimiento2 reaches the new entry once it comes to the front.
        if(!flagEnProceso) {
            for (i = 0; i < pilaAcciones.getSize(); i++) {
                Log.e(TAG, "PILA1:(" + i + ") " + pilaAcciones.getAccion(i) + "  -->  " + pilaAcciones.getMensaje(i) + "  --> Flag = " + pilaAcciones.getFlagIntentoGrabar(i));
            }
            // Marking the head as attempted lets the timer task resend it if no reply arrives.
            pilaAcciones.setFlagIntentoGrabar(0, true);
            Graba_Movimiento2(pilaAcciones.getAccion(0), pilaAcciones.getMensaje(0));
            // Arms the single 4-second check only on this path; moves sent later from the success
            // callback get no check of their own.
            starTimerComprobacion();
        }else{
            for (i = 0; i < pilaAcciones.getSize(); i++) {
                Log.e(TAG, "PILA2: ("+i+") "+pilaAcciones.getAccion(i)+"  -->  "+pilaAcciones.getMensaje(i)+"  --> Flag = "+pilaAcciones.getFlagIntentoGrabar(i));
            }
        }
    }

    /**
     * Reads the row stored under the current gPartida_ID and gMovimiento_ID. If a row comes back
     * and its Datos differ from the queue head's message, it clears the in-process flag, sends the
     * head again and cancels the check timer. An empty result or matching Datos changes nothing. A
     * returned row requires a non-empty queue, since index 0 is read.
     */
    static void CompruebaGrabacion() {
        String query = "SELECT Datos, Movimiento_ID FROM movimientos_partida WHERE Partida_ID=" + gPartida_ID +
                " AND Movimiento_ID=" + gMovimiento_ID;

        Response.Listener<String> respuesta = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonRespuesta = new JSONArray(response);

                    for (int i = 0; i < jsonRespuesta.length(); i++) {
                        JSONObject respuesta = jsonRespuesta.getJSONObject(i);
                        String Datos = respuesta.getString("Datos");
                        int MovimientoID = respuesta.getInt("Movimiento_ID");
                        Log.e(TAG, "CompruebaGrabacion: datos = " + Datos + " - movimiento_ID = " + MovimientoID);
                        if (!Datos.equals(pilaAcciones.getMensaje(0))) {//Si no está el movimiento lo grabo
                            Log.e(TAG, "NO ES EL MISMO MOVIMIENTO "+Datos);
                            flagEnProceso = false;
                            Graba_Movimiento2(pilaAcciones.getAccion(0), pilaAcciones.getMensaje(0));
                            stopTimer();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        funcionesRequest LeerMovimiento = new funcionesRequest("LeeMovimientos", query, respuesta);
        MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(LeerMovimiento);
    }

    /**
     * Inserts one move under the current game, move number and table. The reply either confirms
     * it, which advances gMovimiento_ID, removes the head and moves on to the next queued move, or
     * leaves the move at the head. Each queued move is therefore sent only after the previous
     * insert has been confirmed.
     */
    private static void Graba_Movimiento2(String Accion, String txtMensaje) {
        flagEnProceso = true;
        // The game loop timer is stopped while the insert is outstanding and is restarted only
        // from the reply paths below.
        MotorJuego.stopTimer();
        // Partida_ID, Movimiento_ID and MesaID are taken from the shared fields when the request
        // is built; action, message and user are bound to the three placeholders by valores.
        String sql = "INSERT INTO movimientos_partida (Partida_ID, Movimiento_ID, MesaID, Accion, Datos, usuario) VALUES  (" +
                gPartida_ID + " , " + gMovimiento_ID + " , " + gFilaMesa + " , ? , ? , ?)";

        Response.Listener<String> respuesta = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonRespuesta = new JSONObject(response);
                    // The server's flag is read under the key 'sucess'; if the key is missing,
                    // getBoolean throws JSONException and the catch path runs.
                    boolean ok = jsonRespuesta.getBoolean("sucess");

                    if (ok) { //Si se grabó bien el movimiento
                        // The next move is stored under the following ID, so a queued move sent
                        // below uses gMovimiento_ID plus one.
                        gMovimiento_ID++;
                        flagPuertaAbiertaGrabaMovimiento = true;
                        flagEnProceso = false;
                        //Quitar de la pila el movimiento grabado y seguir con los pendientes
                        if(Accion.equals(pilaAcciones.getAccion(0)) && txtMensaje.equals(pilaAcciones.getMensaje(0))) {
                            pilaAcciones.quitarPrimero();
                            stopTimer();
                        }
                        // Pending moves are drained one at a time through these nested callbacks.
                        if(!pilaAcciones.isEmpty()) {
                            Graba_Movimiento2(pilaAcciones.getAccion(0), pilaAcciones.getMensaje(0));
                        }else{//Volver a arrancar el timer del flujo de control del juego
                            // The game loop stays stopped after Salir_Partida, and after
                            // EsTurnoDe_Cliente when Turno is 1.
                            if(!(Accion.equals("Salir_Partida") || (Accion.equals("EsTurnoDe_Cliente") && Turno == 1))) {
                                MotorJuego.starTimer();
                            }
                        }
                        // Leaving the game resets both IDs to 0, so the next game starts its
                        // numbering from zero.
                        if(Accion.equals("Salir_Partida")) {
                            gMovimiento_ID = 0;
                            gPartida_ID = 0;
                        }
                    }else{
                        // A refused insert leaves the move at the head and resumes the game loop.
                        // The check timer then sees flagEnProceso false and only stops, so the
                        // move is sent again only when the next Graba_Movimiento call finds no
                        // insert outstanding.
                        flagEnProceso = false;
                        MotorJuego.starTimer();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unreadable reply triggers a read of the server's moves from
                    // gMovimiento_ID onward, and flagEnProceso stays true so that new moves are
                    // only queued.
                    LeeMovimiento();
                    flagEnProceso = true;
                }
            }
        };

        funcionesRequest GraboMovimiento = new funcionesRequest("Insertar", sql, respuesta).valores(Accion, txtMensaje, gUsuario);
        MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(GraboMovimiento);
    }

    /**
     * Fetches every stored move of the current game with an ID at or above gMovimiento_ID and
     * hands each one, in order and spaced by Funciones.retardoJugada delays, to Servidor.Protocolo
     * on a Handler. An empty result schedules nothing and leaves the game loop as it was.
     */
    private static void LeeMovimiento() {
        String query = "SELECT Datos, Movimiento_ID FROM movimientos_partida WHERE Partida_ID=" + gPartida_ID +
                " AND Movimiento_ID>=" + gMovimiento_ID;

        Response.Listener<String> respuesta = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    final JSONArray jsonRespuesta = new JSONArray(response);

                    int demora = 0;

                    for (int i = 0; i < jsonRespuesta.length(); i++) {
                        // Clients pause the game loop once, before the first replayed move; the
                        // server side leaves it running.
                        if(i == 0 && !SomosServidor) {
                            MotorJuego.stopTimer();
                        }

                        JSONObject respuesta = jsonRespuesta.getJSONObject(i);
                        String Datos = respuesta.getString("Datos");
                        // The ID is read only so that a row missing it throws JSONException, which
                        // ends the loop for the rows that follow.
                        respuesta.getInt("Movimiento_ID");

                        // The -1 limit keeps trailing empty fields; Datos must contain at least
                        // one '|' because elements 0 and 1 are read next.
                        final String[] SiguienteMovimiento = Datos.split("[|]",-1);

                        // Each move is scheduled at the sum of the delays of the moves before it:
                        // with delays of 500, 800 and 300 ms, the three moves run at 0, 500 and
                        // 1300 ms.
                        int demoraAux = Funciones.retardoJugada(SiguienteMovimiento[0],SiguienteMovimiento[1]);
                        //ir enviando todo
                        final int index = i+1;
                        new Handler().postDelayed(new Runnable(){
                            @Override
                            public void run() {
                                // gMovimiento_ID advances as each move is applied, so after the
                                // last one it points past the replayed moves.
                                gMovimiento_ID++;
                                Servidor.Protocolo(SiguienteMovimiento);
                                if(index == jsonRespuesta.length() && !SomosServidor) MotorJuego.starTimer();
                            }
                        }, demora);

                        demora = demora + demoraAux;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        funcionesRequest LeerMovimiento = new funcionesRequest("LeeMovimientos", query, respuesta);
        MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(LeerMovimiento);
    }

    static void Actualiza_UltMod(){
        // Skipped when gUsuario is empty; the stored time is the server's current time minus one
        // hour, as with every date written in this class.
        if(!gUsuario.equals("")) {
            tablero.AccionSQL("UPDATE usuarios SET FechaUltMod = DATE_ADD(NOW(), INTERVAL - 1 HOUR) WHERE usuario=?", gUsuario);
        }
    }

    static void marcarConectado(){
        // Runs only when gUsuario is non-empty, like Actualiza_UltMod.
        if(!gUsuario.equals("")) tablero.AccionSQL("UPDATE usuarios SET conectado=1, web=2 where usuario=?", gUsuario);
    }

    /**
     * Creates the game row, then, in the first reply, looks up its ID. In the second reply it
     * refreshes the four players' ratings, records the ID on the table and in a pending-game row,
     * and starts the multiplayer game. Each step depends on the one before it, which is why they
     * are nested inside the replies. fechaini is not read.
     */
    static void Guarda_partida_sql(long fechaini, final String nombre1, final String nombre2, final String nombre3, final String nombre4) {
        String sql = "INSERT INTO partidas (Fecha_Inicio,  Silla1, Silla2, Silla3, Silla4, Navegador) VALUES (DATE_ADD(NOW(), INTERVAL - 1 HOUR) , ? , ? , ? , ? , 'Android')";

        //Obtengo el número de la partida
        Response.Listener<String> respuesta = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The new ID is taken as the highest Partida_ID whose four seats match these
                // names, which only works once the INSERT has been processed; the body of the
                // first reply is not parsed.
                String query = "SELECT max(Partida_ID) AS gPartida FROM partidas WHERE Silla1=? AND Silla2=? AND Silla3=? AND Silla4=?";

                Response.Listener<String> respuesta = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonRespuesta = new JSONObject(response);

                            // A seat becomes the shared SoloZanga name when either the given name
                            // or the matching gmUsuario entry is SoloZanga.
                            String silla2 = (!nombre2.equals("SoloZanga") && !gmUsuario[2].equals("SoloZanga")) ? nombre2 : "SoloZanga";
                            String silla3 = (!nombre3.equals("SoloZanga") && !gmUsuario[3].equals("SoloZanga")) ? nombre3 : "SoloZanga";
                            String silla4 = (!nombre4.equals("SoloZanga") && !gmUsuario[4].equals("SoloZanga")) ? nombre4 : "SoloZanga";
                            // setDatosUsuarios reads its second and third arguments as seats 3 and
                            // 2; here it receives game 0 and an empty saved-game string.
                            setDatosUsuarios(nombre1, silla2, silla3, silla4, 0, "");

                            // gPartida_ID must be set before grabaPartidaPendiente, which builds
                            // its INSERT from it.
                            gPartida_ID = jsonRespuesta.getInt("gPartida");
                            mesa_espera.actualizaPartida(gFilaMesa, gPartida_ID);
                            grabaPartidaPendiente(gUsuario, nombre2, nombre3, nombre4);

                            if(PartidaMJ){
                                Servidor.Inicia_Partida_mj();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };

                funcionesRequest PartidaReciente = new funcionesRequest("gPartida", query, respuesta).valores(nombre1, nombre2, nombre3, nombre4);
                MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(PartidaReciente);
                }
            };

        funcionesRequest Guarda_partida = new funcionesRequest("Insertar", sql, respuesta).valores(nombre1, nombre2, nombre3, nombre4);
        MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(Guarda_partida);

    }

    /**
     * Closes a game row with its end time, duration, winner and saved-game text, then updates the
     * ratings if a team won.
     */
    private static void Guarda_partida_sql2(String nombre1, String nombre2, String nombre3, String nombre4, int EquipoGanador, String psin,
                                            int gPartida_Auxiliar) {

        // Duration is counted in whole minutes since gFechaIni, truncated: 754000 ms gives 754 s
        // and then 12 minutes.
        long a = (new Date()).getTime() - gFechaIni;
        a = a/1000;
        a = a/60;
        int minutos = (int)a;

        tablero.AccionSQL("UPDATE partidas SET Fecha_Fin=DATE_ADD(NOW(), INTERVAL - 1 HOUR) , Duracion=" +minutos+ " , EquipoGanador="+EquipoGanador+
                " , Partida_Guardada=? WHERE Partida_ID="+gPartida_Auxiliar, psin);

        if(EquipoGanador != 0){//PARTIDA JUGADA, NO QUITADA DE LA PARTIDA EN PENDIENTE Y SIN HACER NADA
            ActualizaNivelELO(nombre1, nombre2, nombre3, nombre4, EquipoGanador, gPartida_Auxiliar);
        }
    }

    /**
     * Works out new ratings for the four seats with Nivel_ELO, merges the results for seats that
     * share one account, and then writes each seat's rating, game counts and history row. Nothing
     * at all is written when any new rating falls below 200.
     */
    private static void ActualizaNivelELO(String nombre1, String nombre2, String nombre3, String nombre4, int EquipoGanador, int gPartida_Auxiliar){

        int[] Elo_Equipo = new int[5];
        int[] NPartidasJugadas = new int[5];
        int[] NPartidasGanadas = new int[5];
        int[] NPartidasPerdidas = new int[5];
        String[] gmGanador = new String[5];
        String[] AUXgmUsuario= new String[5];
        String Sql;

        AUXgmUsuario[1] = nombre1;
        AUXgmUsuario[2] = nombre2;
        AUXgmUsuario[3] = nombre3;
        AUXgmUsuario[4] = nombre4;
        // Seats 2 to 4 switch to the shared SoloZanga name when the given name or a gmUsuario
        // entry holds it, so that the equality tests further down can detect shared seats.
        if(nombre2.equals("SoloZanga") || gmUsuario[3].equals("SoloZanga")) AUXgmUsuario[2] = "SoloZanga";
        if(AUXgmUsuario[3].equals("SoloZanga") || gmUsuario[2].equals("SoloZanga")) AUXgmUsuario[3] = "SoloZanga";
        if(AUXgmUsuario[4].equals("SoloZanga") || gmUsuario[4].equals("SoloZanga")) AUXgmUsuario[4] = "SoloZanga";

        int k;
        // Current ratings and counts come from the local jug cache, which setDatosUsuarios
        // refreshes from the server before a game is closed.
        for(k=1; k<5;k++){//Leo datos del usuario

            Elo_Equipo[k] = jug.getELO(AUXgmUsuario[k]);
            NPartidasJugadas[k] = jug.getNPartidasJugadas(AUXgmUsuario[k]);
            NPartidasGanadas[k] = jug.getPartidasGanadas(AUXgmUsuario[k]);
            NPartidasPerdidas[k] = jug.getPartidasPerdidas(AUXgmUsuario[k]);
        }

        //Obtengo elo jugador
        int[] EloJugador = Nivel_ELO(Elo_Equipo[1], Elo_Equipo[2], Elo_Equipo[3], Elo_Equipo[4], EquipoGanador, NPartidasJugadas);

        // When seats 2, 3 and 4 are all one account, they get a single rating: the lower of seats
        // 2 and 3 if team 1 won, otherwise the higher. For example, 1513 and 1587 give 1513 when
        // team 1 wins.
        if(AUXgmUsuario[2].equals(AUXgmUsuario[3]) && AUXgmUsuario[4].equals(AUXgmUsuario[2])){//SoloZanga 2, SoloZanga 3 y SoloZanga 4
            if(EquipoGanador == 1) EloJugador[2] = Minimo(EloJugador[2], EloJugador[3]);
            else EloJugador[2] = Maximo(EloJugador[2], EloJugador[3]);
            EloJugador[3] = EloJugador[2];
            EloJugador[4] = EloJugador[2];
        }
        else {
            // When seats 2 and 3 are one account on opposite teams, it gets the average of the two
            // new ratings: 1513 and 1587 give 1550.
            if(AUXgmUsuario[2].equals(AUXgmUsuario[3])) { //SoloZanga 2 y SoloZanga 3
                EloJugador[2] = (EloJugador[2]+EloJugador[3])/2;
                EloJugador[3] = EloJugador[2];
            }
            // When seats 3 and 4 are one account, it gets the average of their two new ratings,
            // using integer division.
            if(AUXgmUsuario[4].equals(AUXgmUsuario[3])) { //SoloZanga 4 y SoloZanga 3
                EloJugador[3] = (EloJugador[4]+EloJugador[3])/2;
                EloJugador[4] = EloJugador[3];
            }
            // When seats 2 and 4 are one account, both branches come to twice the new rating minus
            // the old, so the change counts twice: an old rating of 1500 and a new one of 1513
            // give 1526.
            if(AUXgmUsuario[2].equals(AUXgmUsuario[4])) { //SoloZanga 2 y SoloZanga 4
                if(EquipoGanador == 1) EloJugador[2] = EloJugador[2]-(Elo_Equipo[2]-EloJugador[2]);
                else EloJugador[2] = EloJugador[2]+(EloJugador[2]-Elo_Equipo[2]);
                EloJugador[4] = EloJugador[2];
            }
        }
        //ELO inferior a 200: no se registra la partida
        boolean SigoPracticando = false;
        // Any new rating under 200 cancels the whole update: no ratings, counts or history rows
        // are written for any seat.
        for(k=1; k<5;k++){//Estudio el ELO de cada jugador
            if (EloJugador[k] < 200) SigoPracticando = true;
        }

        if(SigoPracticando) return;

        // Team 1 is seats 1 and 2, and team 2 is seats 3 and 4; a winner other than 1 or 2 changes
        // no counts and leaves gmGanador null.
        if(EquipoGanador == 1) {
            NPartidasGanadas[1]++;
            gmGanador[1] = "S";
            NPartidasGanadas[2]++;
            gmGanador[2] = "S";
            NPartidasPerdidas[3]++;
            gmGanador[3] = "N";
            NPartidasPerdidas[4]++;
            gmGanador[4] = "N";
        }
        if(EquipoGanador == 2) {
            NPartidasPerdidas[1]++;
            gmGanador[1] = "N";
            NPartidasPerdidas[2]++;
            gmGanador[2] = "N";
            NPartidasGanadas[3]++;
            gmGanador[3] = "S";
            NPartidasGanadas[4]++;
            gmGanador[4] = "S";
        }

        //Escribo consultas para registrar los nuevos datos obtenidos
        for(k = 1; k <5; k++){//Escribo ELO y partidas por jugador
            // Games played are stored as the count read earlier plus one; an account that fills
            // several seats gets one UPDATE per seat, and the last seat's values are sent last.
            Sql = "UPDATE usuarios SET ELO="+ EloJugador[k] +" , NPartidasJugadas = "+(NPartidasJugadas[k]+1)+
                    " , PartidasGanadas="+NPartidasGanadas[k]+" , PartidasPerdidas="+NPartidasPerdidas[k]+
                    " , FechaUltimaPartida=DATE_ADD(NOW(), INTERVAL - 1 HOUR)"+
                    " WHERE usuario=?";

            // The local cache is updated as well, so later calculations see the new rating without
            // another fetch.
            jug.setElo(AUXgmUsuario[k], EloJugador[k]);

            tablero.AccionSQL(Sql, AUXgmUsuario[k]);

            // The shared SoloZanga account gets no history row.
            if(!AUXgmUsuario[k].equals("SoloZanga")){//Registro jugadas del jugador
                Sql = "INSERT INTO partidas_jugador (Fecha, Usuario, Gano, Partida_ID, ELOFIN) VALUES (DATE_ADD(NOW(), INTERVAL - 1 HOUR) , ? , ? , " + gPartida_Auxiliar + " , " + EloJugador[k] +")";
                tablero.AccionSQL(Sql, AUXgmUsuario[k], gmGanador[k]);
            }
        }

        tablero.actualizaUsuariosPodio();
    }

    /**
     * Applies the rule new = old + K × (result − expected) at team level and returns the four new
     * ratings at indexes 1 to 4. For example, with 1500/1500 against 1600/1600, K of 20 and team 1
     * winning: team 1 expects 0.36, so the changes are +12.8 and −12.8, giving 1513, 1513, 1587
     * and 1587.
     */
    private static int[] Nivel_ELO(int Elo_J1, int Elo_J2, int Elo_J3, int Elo_J4, int EquipoGanador, int[] gPartidasAh) {

        /* Nuevo Elo = Elo + K * (Resultado - Probabilidad) */
        int[] NEloJugador = new int[5];
        double Elo_Equipo1, Elo_Equipo2, K_equipo1, K_equipo2, Probabilidad_equipo1, Probabilidad_equipo2;
        double AUXNew_Elo_Equipo1, AUXNew_Elo_Equipo2;
        int Resultado;


        // Each team rating is the mean of its two players.
        Elo_Equipo1 = (Elo_J1 + Elo_J2)/2.0;//ELO EQUIPO POR LA MEDIA
        Elo_Equipo2 = (Elo_J3 + Elo_J4)/2.0;

        // K is 20 below 2000, 10 above 2400 and 70 − rating/40 in between (2200 gives 15); the
        // formula reaches 20 at 2000 and 10 at 2400, so the steps join without a gap.
        K_equipo1 = 70-Elo_Equipo1/40;
        if(Elo_Equipo1 < 2000) K_equipo1 = 20;
        if(Elo_Equipo1 > 2400) K_equipo1 = 10;
        Resultado = 0;
        if(EquipoGanador == 1) Resultado = 1;
        // Expected score of team 1 on the logistic curve with a 400-point scale; the two teams'
        // probabilities add up to 1. For 1500 against 1600 it is about 0.36.
        Probabilidad_equipo1 = 1/(Math.pow(10, (Elo_Equipo2-Elo_Equipo1)/400)+1);

        K_equipo2 = 70-Elo_Equipo2/40;
        if(Elo_Equipo2 < 2000) K_equipo2 = 20;
        if(Elo_Equipo2 > 2400) K_equipo2 = 10;
        Probabilidad_equipo2 = 1/(Math.pow(10, (Elo_Equipo1-Elo_Equipo2)/400)+1);

        //K mayor para jugadores con pocas partidas jugadas
        double mvTitulares, mvSuplentes;

        // Each team's K factor is based on its less experienced player.
        mvTitulares = Math.min(gPartidasAh[1], gPartidasAh[2]);
        mvSuplentes = Math.min(gPartidasAh[3], gPartidasAh[4]);

        // K is raised by 25% below 30 games, and by a factor falling linearly from 1.25 at 30
        // games to 1.0 at 80; for example, 50 games give 1.15.
        if(mvTitulares < 80){
            if(mvTitulares < 30){
                K_equipo1 = K_equipo1 * 1.25;
            }else{
                K_equipo1 = K_equipo1 * (1.4-mvTitulares/200);
            }
        }

        if(mvSuplentes < 80){
            if(mvSuplentes < 30){
                K_equipo2 = K_equipo2 * 1.25;
            }else{
                K_equipo2 = K_equipo2 * (1.4-mvSuplentes/200);
            }
        }

        AUXNew_Elo_Equipo1 = K_equipo1 * (Resultado - Probabilidad_equipo1);
        // Resultado is flipped, so team 2 scores 1 when team 1 lost.
        Resultado = 1 - Resultado;
        AUXNew_Elo_Equipo2 = K_equipo2 * (Resultado - Probabilidad_equipo2);

        // Both players of a team get the same change, rounded to the nearest integer with ties
        // going to the even value.
        NEloJugador[1] = (int)Math.rint(Elo_J1+AUXNew_Elo_Equipo1);
        NEloJugador[2] = (int)Math.rint(Elo_J2+AUXNew_Elo_Equipo1);
        NEloJugador[3] = (int)Math.rint(Elo_J3+AUXNew_Elo_Equipo2);
        NEloJugador[4] = (int)Math.rint(Elo_J4+AUXNew_Elo_Equipo2);

        return NEloJugador;
    }

    static void Elimina_mov_partida(int gPidAuxiliar) {
        // Removes every stored move of the given game.
        tablero.AccionSQL("DELETE FROM movimientos_partida WHERE Partida_ID="+gPidAuxiliar);
    }

    /**
     * Runs only when hayInternet is set. It looks for a pending-game row left under the current
     * user and, if the server reports one, scores it as a loss for the user's team when Vales1 is
     * under 18, then deletes the row.
     */
    static void Comprueba_Partida_Pendiente(){
        if(hayInternet) {
            String query = "SELECT Partida_ID, Nombre1, Nombre3, Nombre2, Nombre4, Vales1, Vales2 FROM partidas_pendientes WHERE Nombre1=?";

            Response.Listener<String> respuesta = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonRespuesta = new JSONObject(response);
                        boolean ok = jsonRespuesta.getBoolean("success");
                        if(ok){
                            int PID = jsonRespuesta.getInt("gPartida");
                            String nombre1 = jsonRespuesta.getString("Nombre1");
                            String nombre2 = jsonRespuesta.getString("Nombre2");
                            String nombre3 = jsonRespuesta.getString("Nombre3");
                            String nombre4 = jsonRespuesta.getString("Nombre4");
                            int vales1 = jsonRespuesta.getInt("Vales1");
                            int vales2 = jsonRespuesta.getInt("Vales2");

                            // A row that still holds the 16 written by grabaPartidaPendiente
                            // passes this test.
                            if(vales1 < 18){//Realizar calculo Elo
                                // Team 2 is passed as the winner, so the user's side is scored as
                                // losing; reading Nombre3 into seat 2 reverses the column swap
                                // made by grabaPartidaPendiente.
                                ActualizaNivelELO(gUsuario, nombre3, nombre2, nombre4,2, PID);
                            }
                            //Borrar de la lista de partidas pendientes
                            elimina_partida_pendiente(PID);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            funcionesRequest partidaPendiente = new funcionesRequest("partidaPendiente", query, respuesta).valores(gUsuario);
            MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(partidaPendiente);
        }
    }

    static void elimina_partida_pendiente(int PartidaID) {
        // The delete is handed to tablero.Delete_SQL with the ID as text.
        tablero.Delete_SQL(String.valueOf(PartidaID));
    }

    /**
     * Loads every user's rating and game counts into the jug cache, adding one Usuarios entry per
     * returned row.
     */
    static void getDatosTodosUsuarios(){
        Response.Listener<String> respuesta = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonRespuesta = new JSONArray(response);
                    for (int i = 0; i < jsonRespuesta.length(); i++) {
                        JSONObject respuesta = jsonRespuesta.getJSONObject(i);
                        String usuario = respuesta.getString("usuario");
                        int elo = respuesta.getInt("Elo");
                        int nPartidasJugadas = respuesta.getInt("NPartidasJugadas");
                        int nPartidasGanadas = respuesta.getInt("PartidasGanadas");
                        int nPartidasPerdidas = respuesta.getInt("PartidasPerdidas");

                        Usuarios u = new Usuarios(usuario, elo, nPartidasJugadas, nPartidasGanadas, nPartidasPerdidas);
                        jug.add(u);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        String query = "nada";
        funcionesRequest somosCuatro = new funcionesRequest("todosUsuarios", query, respuesta);
        MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(somosCuatro);
    }

    /**
     * Fetches the four seats' current ratings into jug. If flagGuardapartida is set, it then
     * closes the game, so that the rating update runs on fresh values. Note the parameter order:
     * the second argument is seat 3 and the third is seat 2.
     */
    static void setDatosUsuarios(String usuario1, String usuario3, String usuario2, String usuario4,
                                 int gPartida_Auxiliar, String psin) {

        String AuxgmUsuario[] = new String[5];

        AuxgmUsuario[1] = usuario1;
        AuxgmUsuario[2] = usuario2;
        AuxgmUsuario[3] = usuario3;
        AuxgmUsuario[4] = usuario4;
        if(usuario2.equals("SoloZanga") || gmUsuario[3].equals("SoloZanga")) AuxgmUsuario[2] = "SoloZanga";
        if(AuxgmUsuario[3].equals("SoloZanga") || gmUsuario[2].equals("SoloZanga")) AuxgmUsuario[3] = "SoloZanga";
        if(AuxgmUsuario[4].equals("SoloZanga") || gmUsuario[4].equals("SoloZanga")) AuxgmUsuario[4] = "SoloZanga";

        String sql = "select usuario, ELO, NPartidasJugadas, PartidasGanadas, PartidasPerdidas, web from usuarios where " +
                "usuario IN (?, ?, ?, ?) order by ELO DESC";

        Response.Listener<String> respuesta = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonRespuesta = new JSONArray(response);
                    for (int i = 0; i < jsonRespuesta.length(); i++) {
                        JSONObject respuesta = jsonRespuesta.getJSONObject(i);
                        String usuario = respuesta.getString("usuario");
                        int elo = respuesta.getInt("Elo");
                        int nPartidasJugadas = respuesta.getInt("NPartidasJugadas");
                        int nPartidasGanadas = respuesta.getInt("PartidasGanadas");
                        int nPartidasPerdidas = respuesta.getInt("PartidasPerdidas");

                        // Only the rating is kept in jug; the game counts read here are not
                        // stored.
                        jug.setElo(usuario, elo);
                    }
                    // Closing the game waits for this reply so that ActualizaNivelELO reads the
                    // freshly loaded ratings; names come from the board in the order 1, 3, 2, 4,
                    // and clearing the flag keeps a later refresh from closing the game again.
                    if(flagGuardapartida) {
                        mysql.Guarda_partida_sql2(tablero.txtNombre[1].getText().toString(),
                                tablero.txtNombre[3].getText().toString(), tablero.txtNombre[2].getText().toString(),
                                tablero.txtNombre[4].getText().toString(), vgEquipoGanador, psin, gPartida_Auxiliar);

                        elimina_partida_pendiente(gPartida_Auxiliar);
                        flagGuardapartida = false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        funcionesRequest ahora = new funcionesRequest("soloCuatroUsuarios", sql, respuesta).valores(AuxgmUsuario[1], AuxgmUsuario[2], AuxgmUsuario[3], AuxgmUsuario[4]);
        MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(ahora);
    }

    /**
     * The four names bind by position to Nombre1, Nombre3, Nombre2 and Nombre4, so nombre2 lands
     * in column Nombre3; both Vales columns start at 16.
     */
    private static void grabaPartidaPendiente(String nombre1, String nombre2, String nombre3, String nombre4){
        String sql = "INSERT INTO partidas_pendientes (Partida_ID,  Fecha, Nombre1, Nombre3, Nombre2, Nombre4, Vales1, Vales2) " +
                "VALUES ("+gPartida_ID+", DATE_ADD(NOW(), INTERVAL - 1 HOUR) , ? , ? , ? , ? , 16, 16 )";
        tablero.AccionSQL(sql, nombre1, nombre2, nombre3, nombre4);
    }

    static void salirUsuario(String nombre){
        tablero.AccionSQL("UPDATE usuarios SET conectado=0 where usuario=?", nombre);
    }

    /**
     * Cancels and forgets the confirmation timer; a second call does nothing.
     */
    private static void stopTimer(){
        if (TimerConfirmaGrabacion != null) {
            TimerConfirmaGrabacion.cancel();
            TimerConfirmaGrabacion = null;
        }
    }

    /**
     * Each call builds a fresh Timer and TimerTask, since a cancelled Timer cannot schedule again,
     * and schedules a single run 4000 ms later.
     */
    private static void starTimerComprobacion(){
        TimerConfirmaGrabacion = new Timer();
        iniciarTimerComprobacion();
        TimerConfirmaGrabacion.schedule(task, 4000);  //Milisegundos
    }
    private static void iniciarTimerComprobacion(){
        task = new TimerTask() {
            @Override
            public void run() {
                //En el hilo principal, como las respuestas que cambian la pila y los flags
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Resends the head only while an insert is still outstanding and the head
                        // is marked as attempted; otherwise the timer is dropped. The task runs
                        // once, and a resend from here arms no further check.
                        if(flagEnProceso) {
                            if (pilaAcciones.getFlagIntentoGrabar(0)){//Reintento grabar el primer movimiento de la pila
                                Graba_Movimiento2(pilaAcciones.getAccion(0), pilaAcciones.getMensaje(0));
                            }
                            else stopTimer();
                        }else{
                            stopTimer();
                        }
                    }
                });
            }
        };
    }

    /**
     * Reads configuration rows and sets habilitarMultijugador, versionTabla and
     * maxPartidasSimultaneas from the rows whose Clave matches; other keys are ignored.
     */
    static void leeTablaCorpMultijugador(){
        Response.Listener<String> respuesta = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonRespuesta = new JSONArray(response);
                    for (int i = 0; i < jsonRespuesta.length(); i++) {
                        JSONObject respuesta = jsonRespuesta.getJSONObject(i);
                        String tabla = respuesta.getString("Tabla");
                        String clave = respuesta.getString("Clave");
                        String dato1 = respuesta.getString("Dato1");
                        String dato2 = respuesta.getString("Dato2");
                        switch(clave){
                            case "Multijugador":{
                                // parseBoolean gives true only for 'true' in any letter case; a
                                // non-numeric Dato2 throws NumberFormatException, which the
                                // JSONException handler does not catch.
                                habilitarMultijugador=Boolean.parseBoolean(dato1);
                                versionTabla = Integer.parseInt(dato2);
                                Log.e(TAG, "versión = "+version+" --- versionTabla = "+versionTabla);
                                Log.e(TAG, "habilitarMultijugador = "+habilitarMultijugador);
                            }break;
                            case "maxPartidasSimultaneas":{
                                maxPartidasSimultaneas = Integer.parseInt(dato1);
                            }break;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        String query = "SELECT * FROM TablaCorporativa WHERE Tabla IN (1,6)";
        funcionesRequest consulta = new funcionesRequest("LeeTablaCorporativa", query, respuesta);
        MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(consulta);
    }

    /**
     * Reads the threshold umbralSolo, the four theta coefficients and the published app version;
     * keys it does not recognise are skipped.
     */
    static void leeTablaCorpRegresion(){
        Response.Listener<String> respuesta = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonRespuesta = new JSONArray(response);
                    for (int i = 0; i < jsonRespuesta.length(); i++) {
                        JSONObject respuesta = jsonRespuesta.getJSONObject(i);
                        String tabla = respuesta.getString("Tabla");
                        String clave = respuesta.getString("Clave");
                        String dato1 = respuesta.getString("Dato1");
                        String dato2 = respuesta.getString("Dato2");
                        String dato3 = respuesta.getString("Dato3");
                        String dato4 = respuesta.getString("Dato4");
                        switch (clave) {
                            case "umbralSolo": {
                                umbralSolo = Float.parseFloat(dato1);
                            }
                            break;
                            case "thetaSolo": {
                                // The four Dato columns fill theta in order.
                                theta[0] = Float.parseFloat(dato1);
                                theta[1] = Float.parseFloat(dato2);
                                theta[2] = Float.parseFloat(dato3);
                                theta[3] = Float.parseFloat(dato4);
                            }
                            break;
                            case "versionapp":{
                                int versionA = Integer.parseInt(dato1);
                                Log.d(TAG, "Versión = " + version + " --- versionTabla = " + versionA + " --- Dato1 = " + dato1);
                                // The update dialog appears only when the installed version is
                                // lower than the one in the table.
                                if (version < versionA) mensajeActualizaVersion();
                            }
                            break;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        String query = "SELECT * FROM TablaCorporativa WHERE Tabla IN (7,8)  OR Tabla=10";
        funcionesRequest consulta = new funcionesRequest("LeeTablaCorporativa", query, respuesta);
        MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(consulta);
    }

    /**
     * Shows a dialog that cannot be cancelled and asks the user to update; its positive button
     * opens the app's store listing, and its negative button closes the dialog.
     */
    private static void mensajeActualizaVersion(){
        View dialogView = LayoutInflater.from(tablero.mContext).inflate(R.layout.xml_cuadro_dialogo, null);

        TextView tvMensaje1 = (TextView) dialogView.findViewById(R.id.tvMensaje1);
        tvMensaje1.setText("Hay una nueva versión de la aplicación disponible. Por favor, actualice la aplicación para continuar.");
        AlertDialog.Builder builder = new AlertDialog.Builder(tablero.mContext);
        builder.setView(dialogView);
        builder.setCancelable(false);
        //Creación del objeto pregunta
        final AlertDialog alert = builder.create();
        if (alert.getWindow() != null) {
            // A transparent window background lets only the inflated layout show.
            alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        // The button listeners are attached once the dialog is shown.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button btnNegative2 = (Button) dialogView.findViewById(R.id.negative_button);
                btnNegative2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });

                Button btnPositive2 = (Button) dialogView.findViewById(R.id.positive_button);
                btnPositive2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the store page for this app's own package; if no activity can
                        // handle the link, nothing happens and the dialog stays open.
                        String mAuxPkgname = MainActivity.appContext.getPackageName();//El package del appcontext
                        try{
                            tablero.mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + mAuxPkgname)));
                        } catch (ActivityNotFoundException anfe) {
                        }
                    }
                });
            }
        });
        // Together with setCancelable(false), this leaves the negative button as the only way to
        // close the dialog.
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Sends a count of currently active games and returns at once.
     */
    public static int partidasSimultaneas(){
        Response.Listener<String> respuesta = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonRespuesta = new JSONObject(response);
                    localPartidasSimultaneas = jsonRespuesta.getInt("gPartida");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // Counts distinct games with a move in the last five minutes by the server clock, leaving
        // out Salir_Partida rows.
        String query = "SELECT COUNT(DISTINCT Partida_ID) AS gPartida\n" +
                "FROM `movimientos_partida`\n" +
                "WHERE Fecha>DATE_ADD(NOW(), INTERVAL - 5 MINUTE) AND Accion<>'Salir_Partida'";
        funcionesRequest consulta = new funcionesRequest("gPartida", query, respuesta);
        MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(consulta);
        // Returns the value from the last reply that has already arrived, or 0 before any; this
        // request's reply updates the value later.
        return localPartidasSimultaneas;
    }

    static void grabaRegresion(String prueba){
        // The row is tied to the current gPartida_ID, and the text is bound as its only parameter.
        tablero.AccionSQL("INSERT INTO regresion (Partida_ID,  txt2) VALUES ("+gPartida_ID+", ?)", prueba);
    }

    /**
     * Inserts a state row into table Q with juego, paso and solo at 0, but only when a count query
     * finds no row with the same six values.
     */
    public static void q_check_state_exist(int opciones,double prob_solo,int vales_mesa,int vales_solo,int vales1,int vales2){
        // The values are written straight into the SQL text; prob_solo appears the way Java prints
        // a double, for example 0.5.
        String query = "SELECT COUNT(*) AS gPartida\n" +
                "FROM Q WHERE opciones = "+opciones+" AND prob_solo = "+prob_solo+" AND vales_mesa = "+vales_mesa+" AND vales_solo = "+vales_solo+
                " AND vales1 = "+vales1+" AND vales2 = "+vales2;
        Response.Listener<String> respuesta = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonRespuesta = new JSONObject(response);
                    int contador = jsonRespuesta.getInt("gPartida");
                    String sql = "INSERT INTO Q (opciones, prob_solo, vales_mesa, vales_solo, vales1, vales2, juego, paso, solo) VALUES ("
                            +opciones+", "+prob_solo+", "+vales_mesa+", "+vales_solo+", "+vales1+", "+vales2+", 0, 0, 0)";
                    // A count of zero means no matching state exists, so the insert is sent; any
                    // other count leaves the table unchanged.
                    if (contador == 0) tablero.AccionSQL(sql);//el estado no existe
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        funcionesRequest consulta = new funcionesRequest("gPartida", query, respuesta);
        MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(consulta);

    }

}
