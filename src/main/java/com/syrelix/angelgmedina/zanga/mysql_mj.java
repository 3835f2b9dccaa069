/*
 * Keeps an ordered local list of game actions and keeps it in step with a server table of moves
 * through queued Volley requests. Graba_Movimiento appends a locally numbered action and sends
 * every entry from position Variables.gMovimiento_ID-1 onward that has not yet been attempted. A
 * success response advances the shared Variables.gMovimiento_ID, and any failure goes to
 * CompruebaGrabacion, which reads the row back to mark it saved, clear it for resending, or drop
 * it and resend it. LeeMovimiento fetches rows from gMovimiento_ID onward, appends those that
 * continue the chain, and replays them through Servidor.Protocolo with growing delays. Because the
 * send loop uses gMovimiento_ID-1 as a list position, list order and move numbers have to advance
 * together.
 */
package com.syrelix.angelgmedina.zanga;

import android.os.Handler;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class mysql_mj {

    private static final String TAG = "mysql_mj";
    /**
     * Counts calls to grabaDeLaPila2; each queued request captures the current value so its later
     * log lines can be matched to the call that sent it.
     */
    private int contador_hilo = 0;
    /**
     * Holds both locally written actions and moves read from the server; list positions are
     * indices and are distinct from the move number stored in each entry.
     */
    private Pila pilaAcciones = new Pila();
    /**
     * Next move number for a locally written action; LeeMovimiento moves it past any move it
     * reads, and CompruebaGrabacion steps it back when it drops a clashing entry.
     */
    int pilaMovimiento_ID = 1;


    /**
     * Restarts numbering at 1 but leaves Variables.gMovimiento_ID unchanged, so callers that start
     * a new game need to reset that value separately.
     */
    void pilaClear() {
        pilaAcciones.clear();
        pilaMovimiento_ID=1;
    }

    /*      ----- Procedimiento para mandar al servidor las acciones de la partida.-----
              Los registros los grabamos a la vez que los añadimos a la pila de registros.
    */
    public void Graba_Movimiento(String accion, String mensaje) {

        // Sin movimiento activo no se graba nada
        if (Variables.gMovimiento_ID == 0) {
            // With gMovimiento_ID at 0, as it is after a Salir_Partida, actions are neither stored
            // nor sent.
            return;
        }

        // Añadimos registro a la pila
        registro registroNuevo = new registro(accion, mensaje, Variables.gUsuario, false, false, true, pilaMovimiento_ID);
        // The number is read before the increment, so the first action after pilaClear gets 1 and
        // the counter then reads 2.
        pilaMovimiento_ID++;
        pilaAcciones.add(registroNuevo);


        // getVerPila(8) logs only the last seven entries.
        Log.d(TAG, pilaAcciones.getVerPila(8) +
                "\n gMovimiento_ID = " + Variables.gMovimiento_ID+" --- pilaMovimiento_ID = "+pilaMovimiento_ID);

        // Grabamos al servidor
        grabaDeLaPila2(accion);


    }

    /**
     * Scans from index gMovimiento_ID-1 to the end and queues one insert for each entry whose
     * attempt flag is still false. Responses arrive later, and the list can shrink in the
     * meantime, so each listener finds its entry again by object rather than by index. A
     * Salir_Partida action clears the game IDs as soon as its request is queued, without waiting
     * for the reply.
     */
    private void grabaDeLaPila2(final String accion) {

        contador_hilo++;  // Inicializamos el contador_hilo interno al hilo
        Log.d(TAG, "THREAD: " + Variables.gMovimiento_ID + " --- contador_hilo = " + contador_hilo + "  --- pilaMovimiento = "+pilaMovimiento_ID);


        // Grabamos elemento a elemento
        for (int i = Variables.gMovimiento_ID-1; i <= pilaAcciones.getSize() - 1; i++) {

            // Comprobamos si tiene el flag de intento de grabado. Si ya se intentó grabar no se vuelve a enviar.
            if (!pilaAcciones.getFlagIntentoGrabar(i)) {

                // Setting the flag before queuing makes any later call skip this entry while its
                // request is in flight; only CompruebaGrabacion clears it again.
                pilaAcciones.setFlagIntentoGrabar_i(i, true);

                // Game ID, move number and table row go straight into the SQL text, while action,
                // message and user are bound to the three ? markers through valores below.
                String acciones = "INSERT INTO movimientos_partida (Partida_ID, Movimiento_ID, MesaID, Accion, Datos, usuario) VALUES  ("
                        + Variables.gPartida_ID + " , "
                        + pilaAcciones.getMovimiento_ID(i) + " , "
                        + Variables.gFilaMesa +
                        " , ? , ? , ?)";


                Log.d(TAG, "Se envia al Servidor. Movimiento: " + pilaAcciones.getMovimiento_ID(i) + " --> contador_hilo = " + contador_hilo);

                // Captured copies: contador_hilo keeps counting, and the entry's index can shift
                // before the reply arrives.
                final int aux_contador_hilo = contador_hilo;
                final registro aux_registro = pilaAcciones.getRegistro(i); // la pila puede cambiar antes de la respuesta

                Response.Listener<String> responseListener = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // registro does not override equals, so indexOf finds this exact object;
                        // -1 means pilaClear or borraMovimiento removed it, and the reply is then
                        // ignored.
                        int aux_i = pilaAcciones.getPosicion(aux_registro);
                        if (aux_i < 0) return; // ya no está en la pila
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // The reply must carry a boolean named "sucess"; if it is missing,
                            // JSONException is thrown and the catch block runs the read-back
                            // check.
                            boolean sucess = jsonResponse.getBoolean("sucess");

                            if (sucess) {

                                // Marcamos como grabado
                                pilaAcciones.setFlagGrabado(aux_i, true);

                                // Se ha grabado correctamente por lo que incrementamos el Movimiento_ID
                                Variables.gMovimiento_ID++;

                                // aux_i+1 is printed as the move number, which matches only while
                                // list positions and move numbers stay aligned.
                                Log.d(TAG, "grabado movimiento " + (aux_i + 1) + " --- contador_hilo = " + aux_contador_hilo + ". Siguiente: " + Variables.gMovimiento_ID);
                                Log.d(TAG, pilaAcciones.getVerMovimiento(aux_i));

                                // Se ha grabado por lo que ahora si se puede salir de la partida porque no se perderán datos de la partida
                                if (pilaAcciones.getAccion(aux_i).equals("Salir_Partida")) {
                                    // Repeats the reset from the end of grabaDeLaPila2, so the IDs
                                    // are 0 whichever of the two runs last.
                                    Variables.gMovimiento_ID = 0;
                                    Variables.gPartida_ID = 0;

                                    MotorJuego.stopTimer();
                                }

                            }
                            else {
                                //ERROR "NO se pudo grabar"
                                Log.d(TAG, "NO SE GRABO movimiento:" + Variables.gMovimiento_ID + " --- i = " + (aux_i +1) + " --- contador_hilo = " + aux_contador_hilo);

                                //No marcamos como grabado porque entendemos que no se pudo grabar !! Comprobamos si se grabó
                                CompruebaGrabacion(pilaAcciones.getMovimiento_ID(aux_i), aux_i);
                            }
                        } catch (JSONException e) {
                            // Empty and non-empty unparsable replies both end in
                            // CompruebaGrabacion; only the log text differs.
                            e.printStackTrace();
                            Log.e(TAG+"GrabaMovimiento"," Error2. No se grabo el movimiento: " + Variables.gMovimiento_ID + " --- i = " + (aux_i +1)+ " --- contador_hilo = " + aux_contador_hilo+"\n ***"+ response +"***");
                            if (response.toString().equals("")) {
                                Log.e(TAG,"La respuesta vino vacía !!??"+ "  --- i = " + (aux_i +1) + " --- contador_hilo = " + aux_contador_hilo);
                                CompruebaGrabacion(pilaAcciones.getMovimiento_ID(aux_i), aux_i);
                            }
                            else {
                                Log.e(TAG + "GrabaMovimiento", " Error3. No se grabo el movimiento: " + Variables.gMovimiento_ID + " --- i = " + aux_i + "\n ***" + response + "***");
                                CompruebaGrabacion(pilaAcciones.getMovimiento_ID(aux_i), aux_i);
                            }
                        }
                    }
                };

                Response.ErrorListener errorListener = new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A transport error does not prove that the insert failed, so the row is
                        // read back instead of being resent blindly.
                        int aux_i = pilaAcciones.getPosicion(aux_registro);
                        if (aux_i < 0) return; // ya no está en la pila

                        if( error.networkResponse != null ){
                            Log.e(TAG,"Error Response code: " + error.networkResponse.statusCode);
                        }

                        Log.e(TAG+"GrabaMovimiento"," Error4. Error en la respuesta");
                        Log.e(TAG,"i = " + aux_i + " --- contador_hilo = " + aux_contador_hilo);

                        // Comprobamos que se ha grabado o no
                        CompruebaGrabacion(pilaAcciones.getMovimiento_ID(aux_i), aux_i);
                    }
                };

                // valores binds Accion, Datos and usuario to the three placeholders, in that
                // order.
                funcionesRequest peticion = new funcionesRequest("Insertar", acciones, responseListener, errorListener)
                        .valores(pilaAcciones.getAccion(i), pilaAcciones.getMensaje(i), Variables.gUsuario);
                MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(peticion);

            } else {
                Log.d(TAG, "No se graba porque ya tiene la marca de haberse mandado a grabar. gmovimiento = " + Variables.gMovimiento_ID+" --- i = "+i+" --- contador_hilo = "+contador_hilo);
            }
        }

        /* Si todos los registros pendientes ya se mandaron a grabar y el turno es del cliente
            solo se consulta el turno actual.
         */
        if (pilaAcciones.isEmpty() && !accion.equals("Salir_Partida")) {

            if (accion.equals("EsTurnoDe_Cliente")) {
                int turno = Variables.Turno;
            }
        }


        // En caso de salir de la partida hay que inicializar las dos variables
        if (accion.equals("Salir_Partida")) {

            // Runs after the loop, so this call's Salir_Partida insert was already queued with the
            // old game ID; later calls stop at the check in Graba_Movimiento.
            Variables.gMovimiento_ID = 0;
            Variables.gPartida_ID = 0;

            MotorJuego.stopTimer();
        }
    }


    /**
     * Fetches every row of the current game numbered gMovimiento_ID or higher. A row is appended
     * only if its number is new and its predecessor is already in the list. Each appended move is
     * scheduled on a Handler to advance gMovimiento_ID, run Servidor.Protocolo and be marked
     * processed.
     */
    void LeeMovimiento() {

        // Leemos los movimientos desde el actual

        String consulta = "SELECT " +
                "Accion, Datos, usuario, Movimiento_ID " +
                "FROM movimientos_partida " +
                "WHERE Partida_ID=" + Variables.gPartida_ID + " AND Movimiento_ID>=" + Variables.gMovimiento_ID;

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Running delay for this reply: the first move runs at once and each later one
                // waits for the sum of the earlier delays. For example, delays of 300 and 500 run
                // three moves at 0, 300 and 800 ms.
                int retardo_ = 0;

                if (Variables.gMovimiento_ID==1) {
                    Log.v(TAG, "LEE_MOVIMIENTOS \n" + response);
                    Log.d(TAG, "LEE_MOVIMIENTOS \n" + pilaAcciones.getVerPila(8));

                }

                try {
                    JSONArray jsonArray = new JSONArray(response);


                    for(int i=0; i<jsonArray.length(); i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // Recuperamos los datos
                        String datos = jsonObject.getString("Datos");
                        String accion = jsonObject.getString("Accion");
                        String usuario = jsonObject.getString("usuario");
                        int movimiento_id = jsonObject.getInt("Movimiento_ID");

                        // Añadimos registro a la pila si éste ya no está grabado
                        registro registroNuevo;
                        // Read rows are created already attempted and saved but not yet processed,
                        // so the send loop never resends them.
                        registroNuevo = new registro(accion, datos, usuario, true, true, false, movimiento_id);


                        // Solo se añade si no existe en la pila y sí existe el movimiento anterior

                        if (!pilaAcciones.existeMovimiento( movimiento_id ) ) {

                            // Number 0 always counts as present, so move 1 can start an empty
                            // list; a row whose predecessor is absent is skipped and can be
                            // fetched again by a later read, because gMovimiento_ID has not passed
                            // it.
                            if (pilaAcciones.existeMovimiento( movimiento_id-1 ) ) {

                                // Local numbering continues after the move just read, so the next
                                // local action does not reuse its number.
                                pilaMovimiento_ID = movimiento_id+1;
                                pilaAcciones.add(registroNuevo);

                                Log.d(TAG, "LEE_MOVIMIENTOS \n" + pilaAcciones.getVerPila(8) +
                                        "\n gMovimiento_ID = " + Variables.gMovimiento_ID+" --- pilaMovimiento_ID = "+pilaMovimiento_ID);


                                // The -1 limit keeps trailing empty fields; retardoJugada reads
                                // the first two fields, so Datos is expected to contain at least
                                // one '|'.
                                final String[] SiguienteMovimiento = datos.split("[|]", -1);
                                int retardo = Funciones.retardoJugada(SiguienteMovimiento[0],SiguienteMovimiento[1]);

                                // Handler() binds to the calling thread's Looper; Volley delivers
                                // responses on the main thread by default, so the replay runs
                                // there.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {

                                        // Avanzamos a la siguiente posición porque ya vamos a ejecutar el movimiento.
                                        Variables.gMovimiento_ID++;

                                        Servidor.Protocolo(SiguienteMovimiento);

                                        // Marcamos como procesado el movimiento que se acaba de ejecutar
                                        pilaAcciones.setFlagProcesado(Variables.gMovimiento_ID-1, true);

                                        Log.d(TAG, pilaAcciones.getVerPila(8));
                                    }

                                }, retardo_);

                                retardo_ += retardo; // <-- Para que se mande uno y se acumule un poco de tiempo

                            }
                            else {
                                Log.d(TAG, "No existe el movimiento anterior");
                            }
                        }
                        else {
                            Log.d(TAG, "movimiento repetido y no grabado en la pila: "+movimiento_id);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "Error desconocido. No pudo leer la tabla\n" + response);
                }
            }
        };

        // Llamamos a la función request de leerregistros.
        funcionesRequest request = new funcionesRequest("LeeMovimientos", consulta, responseListener, null);
        // With no error listener, a failed read is not retried here; the next call to
        // LeeMovimiento fetches the same range again.
        MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(request);
    }


    /**
     * Reads back the single row with this move number and settles three cases. If the row was
     * written by this user, it is marked saved. If another user wrote it, that number is taken, so
     * the local entry is dropped and its action is resent. If there is no row, or the reply cannot
     * be parsed, the attempt flag is cleared so that the next send retries it.
     */
    private void CompruebaGrabacion(final int movimiento, final int indice) {
        final registro aux_registro = pilaAcciones.getRegistro(indice); // la pila puede cambiar antes de la respuesta

        // Leemos el movimiento indicado para comprobar si se grabó

        String consulta = "SELECT " +
                "Accion, Datos, usuario, Movimiento_ID " +
                "FROM movimientos_partida " +
                "WHERE Partida_ID=" + Variables.gPartida_ID + " AND Movimiento_ID=" + movimiento;

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                int aux_i = pilaAcciones.getPosicion(aux_registro);
                if (aux_i < 0) return; // ya no está en la pila

                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // Only exactly one row counts as found; zero rows, or more than one, take the
                    // not-saved branch, so the loop below runs once.
                    if (jsonArray.length()==1) {

                        for(int i=0; i<jsonArray.length(); i++){
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            Log.e(TAG,"response: ***"+ response +"***"+ "\n longitud= " + jsonArray.length());
                            Log.e(TAG,pilaAcciones.getVerMovimiento(aux_i));

                            // Recuperamos la información
                            if (jsonObject.getString("usuario").equals(Variables.gUsuario)) {

                                // Guards against a double increment when the success reply and
                                // this check both confirm the same entry.
                                if (!pilaAcciones.getfcGrabado(aux_i)) {
                                    Log.e(TAG,"Esta grabado pero no esta actualizado en la pila. gmov++");
                                    pilaAcciones.setFlagGrabado(aux_i,true);
                                    Variables.gMovimiento_ID++;
                                } else {
                                    Log.e(TAG,"Esta grabado, y tambien esta actualizada la pila" );
                                }
                                Log.e(TAG,"¡¡ Arreglado !! " + movimiento + " --- i= " + aux_i);

                            }
                            else {

                                Log.d(TAG,"Caso de aceptar marcador y registro duplicado");

                                String aux_Accion = pilaAcciones.getAccion(aux_i);
                                String auxMensaje = pilaAcciones.getMensaje(aux_i);

                                /*Cargamos los datos del registro y borramos el movimiento de la pila.*/
                                pilaAcciones.borraMovimiento(aux_i);
                                // Example: local move 5 clashes with the other player's 5, so the
                                // counter drops from 6 to 5; if the read below answers first, it
                                // appends the remote 5 and sets the counter to 6, and the resend
                                // then gets 6.
                                pilaMovimiento_ID--;

                                Log.d(TAG,"gMovimientoID = "+Variables.gMovimiento_ID+"\n>>>"+pilaAcciones.getVerPila(4));

                                // Restablecemos los movimientos para lo sepa el juego
                                LeeMovimiento();

                                // Vamos a volver a mandar el movimiento a grabar tras medio segundo
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        // Uses the copies saved above, because the entry itself is
                                        // already gone from the list.
                                        Graba_Movimiento(aux_Accion, auxMensaje);
                                    }
                                }, 500);


                            }
                        }
                    }
                    else {
                        // No se encuentra el registro en la tabla de movimientos. Significa que no se ha grabado.
                        Log.e(TAG,"Error5. Parece que no está grabado el movimiento !! " + movimiento);
                        // The next grabaDeLaPila2 run resends this entry, as long as its index is
                        // still at or after gMovimiento_ID-1.
                        pilaAcciones.setFlagIntentoGrabar_i(aux_i, false); // Se vuelve a mandar con la siguiente grabación


                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    pilaAcciones.setFlagIntentoGrabar_i(aux_i, false); // Sin saber si se grabó, se vuelve a mandar con la siguiente grabación
                }
            }
        };

        // Llamamos a la función request de leerregistros.
        funcionesRequest request = new funcionesRequest("LeeMovimientos", consulta, responseListener, null);
        MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(request);
    }


    /**
     * Builds a text with the game ID, move pointer, user, player number and the last 19 list
     * entries, and stores it as the bound value of a Log row with key ErrMultij.
     */
    public void LogError(int jugador) {      /* Graba en la tabla Log del servidor el estado de la partida y de la pila. */

        String mensaje = "gPartida = "+Variables.gPartida_ID+".- gMovimientoId = "+Variables.gMovimiento_ID+" .- usuario = "+Variables.gUsuario;

        mensaje += "\nFinaliza contador para el jugador "+jugador;

        int longitud = 20; /* Por defecto*/
        mensaje += pilaAcciones.getVerPila(longitud);

        tablero.AccionSQL("INSERT INTO Log (Clave, Datos) VALUES ('ErrMultij', ?)", " " + mensaje + " ");
    }


    /* ================================= CLASE REGISTRO ================================ */

    private class registro {
        String Accion;
        String Mensaje;
        String usuarioGraba;
        /**
         * True once an insert has been queued; it stays true unless a read-back finds no row.
         */
        Boolean flagIntentoGrabar;
        /**
         * True once the server has confirmed the row, either by the insert reply or by a
         * read-back.
         */
        Boolean fcGrabado;
        /**
         * Local actions start true; rows read from the server stay false until their replay runs.
         */
        Boolean fProcesado;
        /**
         * The value written to and read from the Movimiento_ID column.
         */
        int pila_movimiento_ID;

        private registro(String Accion, String Mensaje, String usuarioGraba,
                         boolean flagIntentoGrabar, boolean fcGrabado, boolean fProcesado, int pila_movimiento_ID) {

            this.Accion = Accion;
            this.Mensaje = Mensaje;
            this.usuarioGraba = usuarioGraba;
            this.flagIntentoGrabar = flagIntentoGrabar;
            this.fcGrabado = fcGrabado;
            this.fProcesado = fProcesado;
            this.pila_movimiento_ID = pila_movimiento_ID;
        }

        private String getAccion() { return Accion; }
        private String getMensaje() { return Mensaje; }
        private String getUsuarioGraba() { return usuarioGraba; }
        private boolean getFlagIntentoGrabar() {
            return flagIntentoGrabar;
        }
        private boolean getFcGrabado() {
            return fcGrabado;
        }
        private boolean getFProcesado() {
            return fProcesado;
        }
        private int getPila_movimiento_ID() { return pila_movimiento_ID;  }

        private void setFlagIntentoGrabar(boolean flag) { this.flagIntentoGrabar = flag; }
        private void setfProcesado(boolean flag) { this.fProcesado = flag; }
        private void setfcGrabado (boolean flag) { this.fcGrabado = flag; }
    }

    /* ================================= CLASE PILA ================================ */

    private class Pila {

        /**
         * Insertion order is kept; borraMovimiento shifts later indices down, which is why
         * listeners look their entries up again.
         */
        private ArrayList<registro> A_registrosPila = new ArrayList<registro>();

        void add(registro objeto) { A_registrosPila.add(objeto); }
        int getSize() { return A_registrosPila.size(); }

        /**
         * Answers whether nothing from index gMovimiento_ID-1 onward is still waiting to be sent,
         * not whether the list is empty; a start index past the end gives true.
         */
        boolean isEmpty() {
            for (int i = Variables.gMovimiento_ID-1; i <= pilaAcciones.getSize() - 1; i++) {
                if (!pilaAcciones.getFlagIntentoGrabar(i)) { return false; }
            }
            return true;
        }

        void clear() { A_registrosPila.clear(); }
        void borraMovimiento(int posicion) { A_registrosPila.remove(posicion); }

        /**
         * Searches by stored move number, scanning the whole list.
         */
        boolean existeMovimiento (int movimiento_id) {

            if (movimiento_id==0) { return true;} // --->  Es el primer movimiento y siempre se acepta
            for (int i = 0; i <= pilaAcciones.getSize() - 1; i++) {
                if (A_registrosPila.get(i).pila_movimiento_ID==movimiento_id) { return true; }
            }
            return false;
        }

        String getAccion(int posicion) { return A_registrosPila.get(posicion).getAccion(); }
        String getMensaje(int posicion) { return A_registrosPila.get(posicion).getMensaje(); }
        /**
         * Looks entries up by move number and sets every match, not a list position.
         */
        void setFlagProcesado(int movimiento_id, boolean valor) {
            for (int i = 0; i <= pilaAcciones.getSize() - 1; i++) {
                if (A_registrosPila.get(i).pila_movimiento_ID==movimiento_id) { A_registrosPila.get(i).setfProcesado(valor); }
            }
        }
        void setFlagGrabado(int i, boolean valor) { A_registrosPila.get(i).setfcGrabado(valor); }

        /**
         * Returns 0 for an empty list.
         */
        int getMaxMovimiento() {

            int movimiento_id = 0;
            for (registro item : A_registrosPila) {
                if (item.getPila_movimiento_ID() > movimiento_id) { movimiento_id = item.getPila_movimiento_ID(); }
            }

            return movimiento_id;
        }


        /**
         * The parameter is a count, not a position: only entries with size-i below it are printed.
         * For example, with 10 entries and 8, indices 3 to 9 give seven lines.
         */
        String getVerPila(int posicion) {

            String texto = "";

            for (int i = 0; i < A_registrosPila.size(); i++) {
                if ( (A_registrosPila.size()-i) < posicion ) {
                    texto += "\n"+A_registrosPila.get(i).getAccion() + "\t- "
                            + A_registrosPila.get(i).getUsuarioGraba() + "\t- "
                            + A_registrosPila.get(i).getFlagIntentoGrabar() + "\t- "
                            + A_registrosPila.get(i).getFcGrabado() + "\t- "
                            + A_registrosPila.get(i).getFProcesado() + "\t- "
                            + A_registrosPila.get(i).getPila_movimiento_ID() ;
                }
            }

            return texto;
        }
        String getVerMovimiento(int indice) {

            String texto = "";

            // Only indices 1 to size-1 produce text; index 0 and any out-of-range index give an
            // empty string.
            if ( indice>=1 && indice < A_registrosPila.size() ) {

                texto += "\ni = "+indice+"\t- "+A_registrosPila.get(indice).getAccion() + "\t- "
                        + A_registrosPila.get(indice).getUsuarioGraba() + "\t- "
                        + A_registrosPila.get(indice).getFlagIntentoGrabar() + "\t- "
                        + A_registrosPila.get(indice).getFcGrabado() + "\t- "
                        + A_registrosPila.get(indice).getFProcesado() + "\t- "
                        + A_registrosPila.get(indice).getPila_movimiento_ID() ;
            }

            return texto;
        }

        boolean getFlagIntentoGrabar(int posicion) { return A_registrosPila.get(posicion).getFlagIntentoGrabar(); }
        boolean getfcGrabado(int posicion) { return A_registrosPila.get(posicion).getFcGrabado(); }
        /**
         * Looks entries up by move number; 0 counts as processed, matching existeMovimiento.
         */
        boolean getfProcesado(int movimiento_id) {

            if (movimiento_id == 0) { return true; } // --->  Es el primer movimiento y siempre se acepta

            for (int i = 0; i <= pilaAcciones.getSize() - 1; i++) {
                if (A_registrosPila.get(i).pila_movimiento_ID==movimiento_id) {
                    if (A_registrosPila.get(i).getFProcesado()) { return true; }
                }
            }
            return false;
        }

        int getMovimiento_ID(int posicion) { return A_registrosPila.get(posicion).getPila_movimiento_ID(); }
        registro getRegistro(int posicion) { return A_registrosPila.get(posicion); }
        /**
         * Returns -1 once the object has been removed, which every listener checks before using
         * the index.
         */
        int getPosicion(registro objeto) { return A_registrosPila.indexOf(objeto); }
        void setFlagIntentoGrabar_i(int posicion, boolean flag) { A_registrosPila.get(posicion).setFlagIntentoGrabar(flag); }


    } // FIN DE LA CLASE PILA

}
