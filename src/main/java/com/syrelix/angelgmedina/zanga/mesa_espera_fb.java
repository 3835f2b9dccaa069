/*
 * Runs the multiplayer waiting room for one shared table stored under the Firebase node "mesa_61".
 * Each player is seated under the "silla" child, keyed by name, with a server timestamp. The game
 * data (state, creation time, host) is kept under "datos". onCreate loads tuning values over HTTP
 * and then either joins a table still within its countdown or creates a new one. A seat listener
 * keeps the names, the player count and the local seat number current. When the countdown ends or
 * four players are seated, seat 1 marks the table "finalizado" and starts the game as server. Each
 * other seat starts as client when it sees that change. Both sides then publish their own presence
 * under "status" and watch the other players' presence.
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

import com.android.volley.Response;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that holds the waiting-room state. Most fields are per instance, but the game setup is
 * written into the static Variables and tablero members so it outlives finish().
 */
public class mesa_espera_fb extends Activity {

    final String TAG = "mesa_espera_fb";

    /**
     * Points at "mesa_61" and is used by the instance methods. The static myRef_silla points at
     * the same node so that comprobacionMesaEmparejamiento can work without an activity instance.
     */
    DatabaseReference myRef;
    /**
     * Root of the per-game move log, where each game lives under its Id_partida key.
     */
    DatabaseReference myRef_mov;
    FirebaseDatabase database;

    /**
     * One-based seat position in the join order, set by updateSillas when the local user's name
     * appears. Value 1 means this device hosts the game. It stays 0 until the local user is found.
     */
    int miSilla_i;
    static FirebaseDatabase database_s = FirebaseDatabase.getInstance();
    /**
     * Static so comprobacionMesaEmparejamiento can read the table without an activity instance.
     */
    static DatabaseReference myRef_silla = database_s.getReference("mesa_61");
    CountDownTimer yourCountDownTimer;
    String estado = "";
    String fecha_creacion = "";
    /**
     * Starts at 1 because the local player is always counted. It is overwritten first by the seat
     * child count and then by actualizaDibujoMesa.
     */
    int jugadoresConectados=1;
    int mesaID=0;
    fb_mesa datosMesa;
    sillas datosSillas;
    ValueEventListener l_sillaOrden;
    int lIntentoInicio = 0;
    String miSilla = "";
    String Silla1 = "";
    String Silla2 = "";
    String Silla3 = "";
    String Silla4 = "";
    regMesa datosRegMesa;
    TextView txtContador;
    /**
     * Cycles from 1 to Variables.timerFrecuencia, advancing once per countdown tick.
     */
    int timerContador=1;
    /**
     * Set while a CountDownTimer exists, so cuentaAtras never runs two timers at once. Only
     * stopCountDown clears it.
     */
    boolean flagTimer=false;
    Button cmdSalir;
    Button cmdEmpezar;
    TextView edUser1;
    TextView edUser2;
    TextView edUser3;
    TextView edUser4;
    ImageView imgMesa;
    CheckBox cbConSoloZanga;
    ValueEventListener l_cambioEstado;

    //  Nueva gestión de online:
    private DatabaseReference mDatabase;
    private FirebaseAuth mAuth;
    DatabaseReference userStatusRef;
    DatabaseReference statusRef;
    ListenerManagerfb listenerManager;
    /**
     * Per-player timers keyed by user name, read only by cancelTimer and onUserDisconnected.
     */
    private final Map<String, Timer> userTimers = new HashMap<>();
    static ValueEventListener l_conectado; // listener de `.info/connected` de la última partida empezada


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both the "mesa_61" and "mov" references must exist before any listener below fires,
        // because every callback writes through them.
        database = FirebaseDatabase.getInstance();
        myRef = database.getReference("mesa_61");
        myRef_mov = database.getReference("mov");

        //  Iniciamos la lógica online:
        statusRef = FirebaseDatabase.getInstance().getReference("status");
        listenerManager = ListenerManagerfb.getInstance();


        datosMesa = new fb_mesa();
        datosSillas = new sillas();
        datosRegMesa = new regMesa();

        setContentView(R.layout.mesa_espera);

        txtContador = (TextView) findViewById(R.id.txtContador);
        imgMesa = (ImageView) findViewById(R.id.imgMesa);
        cbConSoloZanga = (CheckBox) findViewById(R.id.cbConSoloZanga);
        cmdSalir = (Button)findViewById(R.id.cmdSalir);
        cmdEmpezar = (Button)findViewById(R.id.empezar);

        // Resets the game id and the client-start flag so the estado listener can start a client
        // game once in this session.
        Variables.gPartida_ID = 0;
        Variables.gIniciadaMJ = false;

        //  INICIO NUEVA GESTION LO PRIMERO DE TODO INICIALIZAR FIREBASE:

        mDatabase = FirebaseDatabase.getInstance().getReference().child("/mov");
        // The local player's presence node, which setupUserStatus marks online and registers to go
        // offline on disconnect.
        userStatusRef = FirebaseDatabase.getInstance().getReference("status")
                .child(Variables.gUsuario);

        mAuth = FirebaseAuth.getInstance();

        // Cuenta de Firebase del usuario con contraseña genérica
        String email_Usuario = Variables.gUsuario + "@players.example";
        String password_Usuario = "YOUR_FIREBASE_PASSWORD";
        // Creates the account first and falls back to sign-in if creation fails. Neither call is
        // awaited before the table logic below runs.
        createFirebaseAccount(email_Usuario, password_Usuario, Variables.gUsuario);

        imgMesa.setImageResource(R.drawable.mesa1);
        // Teniendo en cuenta {0, 1, 2 , 3, 4} sentados en las sillas:
        // estado de las sillas 0 = mesa 1
        // existiendo 1 silla  1 = mesa 1
        // existiendo 2 sillas 2 = mesa 2
        // existiendo 3 silla  3 = mesa 3
        // existiendo 4 silla  4 = mesa 4

        edUser1  = findViewById(R.id.edUser1);
        edUser2  = findViewById(R.id.edUser2);
        edUser3  = findViewById(R.id.edUser3);
        edUser4  = findViewById(R.id.edUser4);

        // The start button stays hidden until irPonerJugadores finds at least two players and the
        // local user in seat 1.
        cbConSoloZanga.setVisibility(CheckBox.GONE);
        cmdEmpezar.setVisibility(Button.INVISIBLE);

        edUser1.setText("");
        edUser2.setText("");
        edUser3.setText("");
        edUser4.setText("");

        // The exit button goes through onBackPressed, so leaving by button or by back key takes
        // the same dejarMesa path.
        cmdSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mesa_espera_fb.this.onBackPressed();
            }
        });

        cmdEmpezar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comenzarPartidaMJ();
            }
        });

        //  Leemos la tabla de corporativo:

        leeTablaCorporativa();

        //  Buscamos si ya hay alguna partida esperando jugadores, si no la hay creamos una mesa...

        hayPartidaIniciada();

    }

    /**
     * Makes a one-shot read of "datos" to decide whether to join or create. It then attaches the
     * persistent seat listener, which is registered before the one-shot read has answered.
     */
    void hayPartidaIniciada(){

        myRef.child("datos").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                if (snapshot.child("estado").exists()){
                    fb_mesa p = snapshot.getValue(fb_mesa.class);
                    estado=p.estado;
                    long timestamp = p.getFecha_crea_ts();
                    fecha_creacion = strFecha(timestamp);

                    // A table is joinable only while its age in seconds is within the countdown
                    // and its state is still "esperando". For example, with tCuentaAtras 60000 a
                    // table created 45 s ago is joined and one created 70 s ago is replaced.
                    if (diffTiempo(fecha_creacion)<= Variables.tCuentaAtras/1000 && estado.equals("esperando")){
                        //  Nos unimos a la partida iniciada
                        unirsePartidaIniciada();
                        // Only joiners listen for the state change; the creator starts the game
                        // itself from comenzarPartidaMJ.
                        escuchaCambioEstado();
                    }else{
                        //  iniciar la partida
                        iniciarPartida();
                    }


                }else {
                    Log.d(TAG, "NO EXISTE PARTIDA ... PUES LA CREO");
                    //  no existe partida ... creamos
                    iniciarPartida();

                }




            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                Log.w(TAG, "Failed to read value.", error.toException());
            }

        });

        l_sillaOrden = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                updateSillas(snapshot);

            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                Log.w(TAG, "Failed to read value.", error.toException());
            }
        };

        // Ordering by value sorts the seats by their join timestamps, so the first child is the
        // earliest player, and that player becomes seat 1.
        myRef.child("silla").orderByValue().addValueEventListener(l_sillaOrden);

    }


    /**
     * Watches "datos/estado". When seat 1 writes "finalizado", each other seat starts its client
     * game once: the gIniciadaMJ and gPartida_ID checks block a second start.
     */
    private void escuchaCambioEstado(){
        l_cambioEstado = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                estado = snapshot.getValue().toString();

                if (estado.equals("finalizado")){
                    if (!Variables.gIniciadaMJ && Variables.gPartida_ID == 0) {
                        if (miSilla_i != 1){
                            Log.e(TAG, "Partida MJ Iniciada como Cliente");
                            //  Inicio como cliente la partida:
                            Variables.gIniciadaMJ = true;
                            // Waits 200 ms before starting, then resets the attempt counter,
                            // starts the client game and stops the local countdown.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    lIntentoInicio = 0;
                                    Inicia_Partida_Cliente();
                                    stopCountDown();
                                }

                            }, 200L);

                        }
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                Log.w(TAG, "Failed to read value.", error.toException());
            }

        };

        myRef.child("datos").child("estado").orderByValue().addValueEventListener(l_cambioEstado);

    }


    /**
     * Rebuilds the seat model from a snapshot sorted by join time. The loop fills Silla1 to Silla4
     * in order, records the local seat number and evicts stale players. The screen is refreshed
     * only when at least one seat exists; an empty snapshot leaves the old names shown.
     */
    void updateSillas(DataSnapshot snapshot){

        datosRegMesa.clear();

        regSilla nUser=null;
        // This raw child count is replaced by actualizaDibujoMesa's own count once the screen is
        // refreshed.
        jugadoresConectados = (int)snapshot.getChildrenCount();
        int iPos = 0;
        Silla1 = "";
        Silla2 = "";
        Silla3 = "";
        Silla4 = "";

        for (DataSnapshot ds : snapshot.getChildren()) {

            String nameUser = ds.getKey();
            // Each seat value is a server timestamp in milliseconds. It is formatted the same way
            // diffTiempo parses, so its age can be measured.
            long timestamp = Long.parseLong(ds.getValue().toString());
            String strFecha = strFecha(timestamp);

            //  Guardamos el registro de la silla
            nUser = new regSilla(nameUser, strFecha);
            // datosRegMesa is cleared at the start of each call, so it always mirrors the latest
            // snapshot only.
            datosRegMesa.add(nUser);

            //  ¿Soy yo?
            if (nameUser.equalsIgnoreCase(Variables.gUsuario)){
                // Position plus one. For example, if players joined as ana then luis and this
                // device is luis, miSilla_i becomes 2.
                miSilla_i = iPos+1;
                Log.e(TAG, "miSilla_i = " + miSilla_i);

            }else {
                //  si no soy yo, se expulsa de la mesa a quien lleva sentado
                //  más tiempo que la cuenta atrás

                if (diffTiempo(strFecha) > Variables.tCuentaAtras/1000) {
                    // Removes any other player seated longer than the countdown. This client never
                    // evicts itself; leaving is handled by dejarMesa.
                    myRef.child("silla").child(nameUser).removeValue();
                }
            }

            switch (iPos){
                case 0:
                    Silla1 = "" + nameUser;
                    break;
                case 1:
                    Silla2 = String.format("%s", nameUser);
                    break;
                case 2:
                    Silla3 = String.format("%s", nameUser);
                    break;

                case 3:
                    Silla4 = String.format("%s", nameUser);
                    break;
                default:
                    // A fifth or later seat is logged only. It takes no name slot but still counts
                    // in the child total.
                    Log.e(TAG, "HAY MAS DE CUATRO SENTADOS");
                    break;

            }

            iPos++;
        }

        if (iPos > 0){
            //  Hay jugadores sentados: actualizamos la mesa
            edUser1.setText(Silla1);
            // Empty strings clear the slots of players who have left, because all four Silla
            // fields were reset before the loop.
            edUser2.setText(Silla2);
            edUser3.setText(Silla3);
            edUser4.setText(Silla4);
            actualizaDibujoMesa();
        }

    }


    /**
     * Creates a fresh table with this device as host. It writes "datos", stamps the server
     * creation time, empties the seats, sits the local user and starts a full countdown.
     */
    void iniciarPartida(){
        Date date = new Date();

        String strDateFormat = "yyyy-MM-dd HH:mm:ssZZZZ";
        SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat, new Locale("es","ES"));
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+1"));
        String formattedTime = sdf.format(date);

        datosMesa.add("esperando", formattedTime, Variables.gUsuario);

        myRef.child("datos").setValue(datosMesa);
        // Written after setValue(datosMesa) so the server timestamp lands in the node that
        // hayPartidaIniciada reads back.
        myRef.child("datos").child("fecha_crea_ts").setValue(ServerValue.TIMESTAMP);
        // Must precede the local user's seat write below, or that write would be erased along with
        // the stale seats.
        myRef.child("silla").removeValue(); // para evitar que hayan quedado datos de una partida anterior
        myRef.child("silla").child(Variables.gUsuario).setValue(ServerValue.TIMESTAMP);
        cuentaAtras(Variables.tCuentaAtras);
        edUser1.setText(Variables.gUsuario);

    }


    /**
     * Starts one countdown of tMiliSegundos with 1 s ticks, or does nothing if one is already
     * running.
     */
    void  cuentaAtras(int tMiliSegundos){
        if (flagTimer) return;
        flagTimer=true;
        yourCountDownTimer = new CountDownTimer(tMiliSegundos, 1000) {

            public void onTick(long millisUntilFinished) {
                if (timerContador >= Variables.timerFrecuencia){
                    timerContador = 1;
                }else{
                    timerContador +=1;
                }
                // Shows minutes and seconds, each taken modulo 60. For example, 125000 ms left
                // shows as "02:05".
                String timeLeftFormatted = String.format("%s", String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));

                txtContador.setText(timeLeftFormatted);

            }

            // When time runs out with two or more players, only seat 1 starts the game and the
            // others wait for the state change. A lone player leaves the table instead.
            public void onFinish() {

                txtContador.setText("0:00");
                if (jugadoresConectados > 1){
                    if (miSilla_i == 1){
                    comenzarPartidaMJ();
                    }
                }else {
                    dejarMesa();
                }

            }
        }.start();

    }

    /**
     * Writes the local user's seat with a server timestamp after a one-shot read of the seats. It
     * then redraws the table and starts a countdown for the time left on the table.
     */
    void unirsePartidaIniciada(){
        Date date = new Date();

        String strDateFormat = "yyyy-MM-dd HH:mm:ssZZZZ";
        SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat, new Locale("es","ES"));
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+1"));
        sdf.format(date);

        myRef.child("silla").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                myRef.child("silla").child(Variables.gUsuario).setValue(ServerValue.TIMESTAMP);
            }
            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                Log.w(TAG, "Failed to read value.", error.toException());
            }
        });


        actualizaDibujoMesa();
        tiempoRestanteContador();

    }

    /**
     * Shows the table image for the player count, where indexes 0 and 1 both show a single-player
     * table. The start button is shown only to the host once someone else has joined.
     */
    public void irPonerJugadores(int nJugadores){
        int[] mapMesa= {R.drawable.mesa1, R.drawable.mesa1, R.drawable.mesa2, R.drawable.mesa3, R.drawable.mesa4};

        try{
            imgMesa.setImageResource(mapMesa[nJugadores]) ;
        }catch (Error err){
            err.printStackTrace();
        }

        if (nJugadores > 1 && miSilla_i == 1){
            cmdEmpezar.setVisibility(Button.VISIBLE);
        }else{
            cmdEmpezar.setVisibility(Button.INVISIBLE);
        }

    }


    /**
     * Leaves the waiting room: it stops the countdown, restarts the tablero timer and removes the
     * local seat. A host sitting alone also sets the state to "cancelado_dm", so later arrivals
     * see a non-waiting table and create a new one.
     */
    void dejarMesa(){
        stopCountDown();
        tablero.stopTimer();
        tablero.starTimer();
        if (miSilla_i == 1 && jugadoresConectados == 1){
            myRef.child("datos").child("estado").setValue("cancelado_dm");
        }
        myRef.child("silla").child(Variables.gUsuario).removeValue();
        finish();
    }

    /**
     * Runs the countdown for the time left on the table. For example, with tCuentaAtras 60000 and
     * a table created 20 s ago, the timer runs for 40000 ms.
     */
    void tiempoRestanteContador(){
        int tRestanteMilliSeg = diffTiempo(fecha_creacion) * 1000;
        cuentaAtras(Variables.tCuentaAtras-tRestanteMilliSeg);

    }

    /**
     * Counts players as 1 plus each non-empty seat from 2 to 4, so the host is assumed present.
     * For example, Silla2 "luis" with empty Silla3 and Silla4 gives 2.
     */
    void actualizaDibujoMesa(){
        jugadoresConectados = 1;

        if (!Silla2.equals("")){
            jugadoresConectados +=1;
        }

        if (!Silla3.isEmpty()){
            jugadoresConectados +=1;
        }
        if (!Silla4.isEmpty()){
            jugadoresConectados +=1;
        }

        irPonerJugadores(jugadoresConectados);
        
        if (jugadoresConectados == 4 && miSilla_i == 1){
            //  Mesa completa: la partida empieza automáticamente
            comenzarPartidaMJ();
            // With four seated, the host starts at once without waiting for the countdown;
            // stopping the timer prevents onFinish from starting again.
            stopCountDown();

        }

    }

    /**
     * Only the host can start: it writes "finalizado", which triggers the clients' estado
     * listener, and then sets up the server game.
     */
    void comenzarPartidaMJ(){
        Log.v(TAG, "Comienza la partida");

        if (miSilla_i == 1) {
            myRef.child("datos").child("estado").setValue("finalizado");
            variosJugadores();


        }

    }

    //  Borramos el nodo de MOV cuya clave es la indicada (Id_partida)
    private void eliminarNodoPorClave(final String clave) {
        // Deletes one game's move history under "mov" and logs the outcome.
        mDatabase.child(clave).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d("TAG", "Registro con clave " + clave + " eliminado exitosamente.");
                } else {
                    Log.e("TAG", "Error al eliminar el registro con clave " + clave + ": " + task.getException().getMessage());
                }
            }
        });
    }

    //  Borrar el primer nodo de MOV

    private void eliminarPrimerNodo() {
        // Queries the lowest key under "mov" with a one-item limit, then removes that node.
        mDatabase.orderByKey().limitToFirst(1).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                DataSnapshot primerNodo = dataSnapshot.getChildren().iterator().next();
                String clave = primerNodo.getKey();

                mDatabase.child(clave).removeValue(new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError error, DatabaseReference ref) {
                        if (error == null) {
                            Log.d("TAG", "Primer nodo eliminado exitosamente. " + clave);
                        } else {
                            Log.e("TAG", "Error al eliminar el primer nodo: " + error.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e("TAG", "Error al realizar la consulta: " + databaseError.getMessage());
            }
        });
    }


    /**
     * Removes every game node under "mov" one key at a time through eliminarNodoPorClave.
     */
    private void limpiarTabla2() {
        // Consulta que devuelve todos los nodos ordenados por clave
        mDatabase.orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Iteramos sobre cada nodo en la tabla
                for (DataSnapshot nodo : dataSnapshot.getChildren()) {
                    // Obtenemos la clave del nodo actual
                    String clave = nodo.getKey();
                    // Eliminamos el nodo
                    eliminarNodoPorClave(clave);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e("TAG", "Error al realizar la consulta: " + databaseError.getMessage());
            }
        });
    }

    /**
     * Updates tablero's matchmaking thumbnail from the shared table. It is hidden when the table
     * is not waiting or is older than 1.5 times the countdown; with tCuentaAtras 60000 that limit
     * is 90 s. Otherwise it is shown sized to the current seat count.
     */
    public static void comprobacionMesaEmparejamiento(){

        myRef_silla.child("datos").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                if (snapshot.child("estado").exists()){
                    fb_mesa p = snapshot.getValue(fb_mesa.class);
                    String estado = p.estado;
                    String fecha_creacion=p.fecha_creacion;

                    if (estado.equals("esperando")){
                        int segTranscurridos = diffTiempo(fecha_creacion);
                        // Measured from the formatted fecha_creacion string rather than from the
                        // server timestamp field that hayPartidaIniciada uses.
                        if (segTranscurridos > Variables.tCuentaAtras / 1000.0 * 1.5) {
                            tablero.imgMesaEmparejamiento.setVisibility(View.INVISIBLE);
                        }else{
                            //  ¿Quieres emparejar?
                            //  ¿Cuantas sillas ocupadas?
                            myRef_silla.child("silla").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot snapshot) {
                                    // Index 0 is never used here because an empty table hides the
                                    // image. One seat shows mesa2_mini, and three or four seats
                                    // show mesa4_mini.
                                    int iPos = (int)snapshot.getChildrenCount();
                                    if (iPos==0) {
                                        tablero.imgMesaEmparejamiento.setVisibility(View.INVISIBLE);
                                    }else if (iPos <= 4) {
                                        //  Declaring an Array of Image
                                        int mapMesa[] = {R.drawable.mesa1_mini,
                                                R.drawable.mesa2_mini,
                                                R.drawable.mesa3_mini,
                                                R.drawable.mesa4_mini,
                                                R.drawable.mesa4_mini};

                                        //  Imagen minitura de la mesa con las sillas disponibles

                                        tablero.imgMesaEmparejamiento.setImageResource(mapMesa[iPos]);
                                        tablero.imgMesaEmparejamiento.setVisibility(View.VISIBLE);
                                    }
                                }
                                @Override
                                public void onCancelled(DatabaseError error) {
                                    // Failed to read value
                                    Log.w("mesa_espera_fb", "Failed to read value.", error.toException());
                                }
                            });

                        }

                    }else{
                        tablero.imgMesaEmparejamiento.setVisibility(View.INVISIBLE);

                    }
                }else {
                    Log.w("mesa_espera_fb", "No existe la mesa");

                }

            }
            @Override
            public void onCancelled(DatabaseError error) {
                Log.w("mesa_espera_fb", "Failed to read value.", error.toException());
            }

        });

    }


    /**
     * Host-side game setup. It fills empty seats with SoloZanga names, copies the players into the
     * shared Variables and tablero labels, and marks this device as server. It then starts
     * presence tracking, resets and seeds the game's move log, saves the game to SQL and closes
     * the waiting room.
     */
    void variosJugadores(){

        String Usuario_1;
        String Usuario_2;
        String Usuario_3;
        String Usuario_4;

        Usuario_1 = Variables.gUsuario;
        Usuario_2 = "SoloZanga_2";
        Usuario_3 = "SoloZanga_3";
        Usuario_4 = "SoloZanga_4";


        // Slot 1 is always the local user, which holds because only seat 1 reaches this method.
        Variables.gmUsuario[1] = Variables.gUsuario;

        if (!Silla2.isEmpty()){
            Usuario_2 = Silla2;
            Variables.gmUsuario[2] = Silla2;
        }else {
            Variables.gmUsuario[2] = "SoloZanga";
        }
        if (!Silla3.isEmpty()){
            Usuario_3 = Silla3;
            Variables.gmUsuario[3] = Silla3;
        }else {
            Variables.gmUsuario[3] = "SoloZanga";
        }
        if (!Silla4.isEmpty()){
            Usuario_4 = Silla4;
            Variables.gmUsuario[4] = Silla4;
        }else {
            Variables.gmUsuario[4] = "SoloZanga";
        }


        String[] usuarios = {null, Usuario_1, Usuario_2, Usuario_3, Usuario_4};
        for (int iPos=1; iPos <= 4; iPos++){
            Variables.gm2Usuario[iPos] = usuarios[iPos];
            Variables.mpJugador[iPos] = usuarios[iPos];

        }

        Variables.gFechaIni = new Date().getTime();

        tablero.txtNombre[1].setText(Variables.gUsuario);
        tablero.txtNombre[2].setText(Usuario_2);
        tablero.txtNombre[3].setText(Usuario_3);
        tablero.txtNombre[4].setText(Usuario_4);

        stopCountDown();
        Variables.PartidaMJ = true;
        Variables.gIniciadaMJ = true;
        Variables.SomosServidor = true;
        Variables.SomosCliente = false;

        Variables.salirPartida = false;
        Variables.flagGuardapartida = false;

        tablero.btnJugar.setVisibility(Button.GONE);
        tablero.btnJugarMJ.setVisibility(Button.GONE);
        tablero.btnCajaDiamantes.setVisibility(Button.GONE);
        tablero.img_LaRuta.setVisibility(ImageView.GONE);
        tablero.txtSalir.setVisibility(TextView.VISIBLE);
        tablero.imgMesaEmparejamiento.setVisibility(View.INVISIBLE);


        // The game id is the four seat names joined by "|". For example, two players give
        // "ana|luis||". Clients build the same string in Inicia_Partida_Cliente, so both sides
        // must see the same seat order.
        Variables.Id_partida = Silla1 + "|" + Silla2 + "|" + Silla3 + "|" + Silla4;

        setupUserStatus();

        // Presence listeners are attached 3 s after setup, giving the other players time to
        // publish their own status.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                monitorJugadores();
            }
        }, 3000L);


        // Clears any move log left under the same id before the first record is written below.
        myRef_mov.child(Variables.Id_partida).removeValue();

        //  Guardamos la partida:
        mysql.Guarda_partida_sql(Variables.gFechaIni, Usuario_1, Usuario_2, Usuario_3, Usuario_4);

        // The same millisecond value is stored as two fields of the opening record, which is
        // written under key "0000".
        String marcaTiempo = String.valueOf(System.currentTimeMillis());

        mysql_fb.registro rg = new mysql_fb.registro("0000", marcaTiempo , Variables.gUsuario , false, false, true, 0, marcaTiempo);
        myRef_mov.child(Variables.Id_partida).child("0000").setValue(rg);
        seInicioPartida();

        Variables.gAbandona = "";

        finish();

        return;
    }


    /**
     * Client-side game setup. It resets the move counters and the pending move stack, marks this
     * device as client, builds the same game id as the host, reads the latest move, starts
     * presence tracking and closes the waiting room.
     */
    void Inicia_Partida_Cliente(){
        Variables.gMovimiento_ID = 1;
        Variables.mysql_graba.pilaMovimiento_ID = 1;
        Variables.mysql_graba.pilaClear();

        Variables.PartidaMJ = true;
        Variables.SomosCliente = true;
        Variables.SomosServidor = false;

        Variables.Id_partida = Silla1 + "|" + Silla2 + "|" + Silla3 + "|" + Silla4;

        //  leo el último movimiento de la partida
        Variables.mysql_graba.LeeMovimiento();

        // Started before the 3 s delayed monitorJugadores call, mirroring the host sequence.
        setupUserStatus();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                monitorJugadores();
            }
        }, 3000L);
        Variables.flagGuardapartida = false;
        tablero.btnJugar.setVisibility(Button.GONE);
        tablero.btnJugarMJ.setVisibility(Button.GONE);
        tablero.btnCajaDiamantes.setVisibility(Button.GONE);
        tablero.img_LaRuta.setVisibility(ImageView.GONE);
        tablero.txtSalir.setVisibility(TextView.VISIBLE);
        Variables.gAbandona = "";
        tablero.imgMesaEmparejamiento.setVisibility(View.INVISIBLE);

        seInicioPartida();
        cerrar_mesa_espera();
    }


    /**
     * Fetches the table rows from groups 2 to 5 over Volley and stores the known keys in Variables
     * when the response arrives. Because this call is not awaited, the table lookup that onCreate
     * starts next may still use the earlier values.
     */
    void leeTablaCorporativa(){

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonResponse;
                try {
                    JSONArray jsonArray = new JSONArray(response);

                    for (int i= 0; i < jsonArray.length(); i++){
                        jsonResponse = jsonArray.getJSONObject(i);

                        jsonResponse.getString("Tabla");
                        String Clave = jsonResponse.getString("Clave");
                        String Dato1 = jsonResponse.getString("Dato1");

                        switch (Clave){
                            case "tCuentaAtras":
                                // Dato1 holds minutes. For example, "1.5" gives 1.5 × 60 × 1000 =
                                // 90000 ms.
                                Variables.tCuentaAtras = (int)(Float.parseFloat(Dato1 )* 60f * 1000f);
                                break;

                            case "timerFrecuencia":
                                Variables.timerFrecuencia = Integer.parseInt(Dato1);
                                break;

                            case "TIMER_LEE_MOVIMIENTO":
                                Variables.TIMER_LEE_MOVIMIENTO = Integer.parseInt(Dato1);
                                break;

                            case "tiempo_para_Tirar":
                                // Dato1 holds seconds. For example, "2.5" gives 2500 ms.
                                Variables.tiempo_para_Tirar = (int)(Float.parseFloat(Dato1) * 1000f);
                                break;

                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // Rows with unknown keys are ignored by the switch, and a malformed response is only
        // logged.
        funcionesRequest leerCorporativoRequest = new funcionesRequest("LeeTablaCorporativa", "SELECT * FROM TablaCorporativa WHERE Tabla IN (2, 3, 4, 5)", responseListener);
        MySingleton.getInstance(MainActivity.appContext).addToRequestQueue(leerCorporativoRequest);

    }


    void cerrar_mesa_espera(){

        finish();

        return;
    }


    private void seInicioPartida(){

    }

    /**
     * Cancels the countdown and clears flagTimer, so a later cuentaAtras call can start a new one.
     * Calling it with no timer does nothing.
     */
    void stopCountDown(){
        if (yourCountDownTimer != null){
            yourCountDownTimer.cancel();
            flagTimer = false;
            yourCountDownTimer = null;
        }
    }

    /**
     * Returns the whole seconds between now and a date in the strFecha format. If the text cannot
     * be parsed, creacion_d keeps its "now" value, so the result is 0.
     */
    static int diffTiempo(String fecha_creacion){
        int iSalida;

        String strDateFormat = "yyyy-MM-dd HH:mm:ssZZZZ";
        SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat, new Locale("es","ES"));
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+1"));
        Date creacion_d = new Date();
        Date ahora_d = new Date();
        sdf.format(ahora_d);

        try {
            creacion_d = sdf.parse(fecha_creacion);
        } catch (ParseException e) {
        }
        // Both times are cut to int before subtracting, and the difference is then divided by 1000
        // to give seconds.
        int eTiempo = (int) ahora_d.getTime();
        int iTiempo = (int) creacion_d.getTime();
        // Time is in ms
        iSalida =  (eTiempo - iTiempo) / 1000;

        return iSalida;
    }

    /**
     * Formats a millisecond time as "yyyy-MM-dd HH:mm:ssZZZZ" in GMT+1, the pattern and zone that
     * diffTiempo parses.
     */
    private String strFecha(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZZZZ", new Locale("es", "ES"));
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+1"));
        return sdf.format(millis);
    }


    /**
     * In-memory list of the current seats and their join times, rebuilt by updateSillas on every
     * change.
     */
    class regMesa {
        ArrayList<regSilla> A_regMesa = new ArrayList<regSilla>();

        void add(regSilla regSilla){
            A_regMesa.add(regSilla);
        }

        int getSize(){
            return A_regMesa.size();
        }

        void clear(){
            A_regMesa.clear();
        }

        String getUsuario(int iPosicion){
            return A_regMesa.get(iPosicion).usuarioSilla;
        }
        String getActualizaUsuario(int iPosicion){
            return A_regMesa.get(iPosicion).actualizaUsuario;
        }

        void print(){
            for (int iPos = 0; iPos < A_regMesa.size(); iPos++) {
                Log.e(TAG, "usuario = " +A_regMesa.get(iPos).usuarioSilla+ " --- actualización = "+A_regMesa.get(iPos).actualizaUsuario);
            }
        }
    }

    @Override
    public void onBackPressed() {
        dejarMesa();
    }



    /**
     * Plain value holder for a table state and date; Firebase needs its empty constructor to build
     * it from a snapshot.
     */
    public static class partidaMesa {
        String estado_pm;
        String fecha;

        public partidaMesa() {
        }

        public partidaMesa(String estado_pm, String fecha) {

            this.estado_pm = estado_pm;
            this.fecha    = fecha;
        }
    }


    /**
     * Firebase-mapped contents of the "datos" node. Its public fields are read and written by
     * name; fecha_crea_ts is filled by a separate server-timestamp write after the object is
     * stored.
     */
    public static class fb_mesa {

        public String estado;
        public String fecha_creacion;
        public long fecha_crea_ts;
        public String usuarioPrincipal;

        public sillas silla;

        /**
         * Sets the state, formatted creation time and host name in one call, as iniciarPartida
         * does before writing the node.
         */
        void add(String estado, String fecha_creacion, String usuarioPrincipal ){
            this.estado = estado;
            this.fecha_creacion = fecha_creacion;
            this.usuarioPrincipal = usuarioPrincipal;


        }

        String getEstado(){
            return this.estado;
        }

        String getFecha_creacion(){
            return this.fecha_creacion;
        }

        long getFecha_crea_ts(){
            return this.fecha_crea_ts;
        }

        String getUsuarioPrincipal(){
            return this.usuarioPrincipal;
        }


        sillas getSilla(){
            return this.silla;
        }

    }

    public static class sillas {
        
        // Default constructor required for calls to DataSnapshot.getValue(sillas.class)

        public String user1;
        public String user2;
        public String user3;
        public String user4;

        public String dUser1;
        public String dUser2;
        public String dUser3;
        public String dUser4;

        /**
         * Required by Firebase to create the object from a snapshot.
         */
        public sillas() {
        }

        sillas(String user1, String user2, String user3, String user4) {

            this.user1 = user1;
            this.user2 = user2;
            this.user3 = user3;
            this.user4 = user4;

        }


        /**
         * This overload sets only seat 1's user and date.
         */
        void add(String user, String dUser){
        this.user1 = user;
        this.dUser1 = dUser ;

        }

        void add(String user1, String user2, String user3, String user4,
                 String dUser1, String dUser2, String dUser3, String dUser4){
            this.user1 = user1;
            this.dUser1 = dUser1 ;
            this.user2 = user2 ;
            this.dUser2 = dUser2;
            this.user3 = user3 ;
            this.dUser3 = dUser3 ;
            this.user4 = user4 ;
            this.dUser4 = dUser4 ;

        }


    }

    /**
     * One seat entry: the player name and the formatted time the seat was taken.
     */
    public class regSilla {
        public String usuarioSilla;
        public String actualizaUsuario;


        public regSilla() {
        }

        public regSilla(String usuarioSilla, String actualizaUsuario) {
            this.usuarioSilla = usuarioSilla;
            this.actualizaUsuario = actualizaUsuario;
        }

        void add(String usuario, String actualizaUsuario){
            this.usuarioSilla = usuario ;
            this.actualizaUsuario = actualizaUsuario;
        }

        String getUsuarioSilla(){
            return this.usuarioSilla;
        }

        String getActualizaUsuario(){
            return this.actualizaUsuario;
        }
    }

    /**
     * Detaches the seat and state listeners on the same ordered queries they were added with; the
     * state listener exists only on the join path, so it is checked for null first.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "- ON DESTROY -");
        myRef.child("silla").orderByValue().removeEventListener(l_sillaOrden);
        if (l_cambioEstado !=null) {
            myRef.child("datos").child("estado").orderByValue().removeEventListener(l_cambioEstado);
        }

    }

    //  **************************************************************************************
    //  **  INICIO CONTROL DE USUARIOS EN JUEGO  (OFFLINE)                                  **
    //  **************************************************************************************


    private void createFirebaseAccount(String email, String password, String sUsuario) {
        // Creates an email and password account for the player name. Any failure, such as the
        // account already existing, falls back to signing in.
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d("FirebaseAuth", "createUserWithEmail:success");
                            mAuth.getCurrentUser();
                        } else {
                            // Neither branch keeps the current user; the getCurrentUser calls
                            // discard their result.
                            Log.w("FirebaseAuth", "createUserWithEmail:failure", task.getException());
                            // Si falla, intenta iniciar sesión con la cuenta existente
                            signInWithEmail(email, password, sUsuario);

                        }
                    }
                });
    }

    private void signInWithEmail(String email, String password, String sUsuario) {
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d("FirebaseAuth", "signInWithEmail:success");
                            mAuth.getCurrentUser();
                        } else {
                            Log.w("FirebaseAuth", "signInWithEmail:failure", task.getException());
                        }
                    }
                });
    }
    /**
     * Sets the Firebase display name to the player name; a null user is skipped.
     */
    private void updateUserProfile(FirebaseUser user, String username) {
        if (user != null) {
            UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                    .setDisplayName(username)
                    .build();

            user.updateProfile(profileUpdates)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                Log.d("FirebaseAuth", "User profile updated.");
                            } else {
                                Log.w("FirebaseAuth", "Error updating profile.", task.getException());
                            }
                        }
                    });
        }
    }

    /**
     * Signs in anonymously and then labels the session with Variables.gUsuario through
     * updateUserProfile.
     */
    private void signInAnonymously() {
        mAuth.signInAnonymously().addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    Log.d("FirebaseAuth", "signInAnonymously:success");
                    FirebaseUser user = mAuth.getCurrentUser();
                    updateUserProfile(user, Variables.gUsuario);
                } else {
                    Log.w("FirebaseAuth", "signInAnonymously:failure", task.getException());
                }
            }
        });
    }

    /**
     * Marks the local player online whenever the client connects and registers a server-side write
     * that marks them offline when the connection drops. The previous game's listener is removed
     * first, so reconnects do not trigger duplicate writes.
     */
    private void setupUserStatus() {
        // Referencia a la conexión del nodo `.info/connected`, que nos informa si el usuario está conectado
        // Se quita el de la partida anterior para que no se acumulen
        if (l_conectado != null) FirebaseDatabase.getInstance().getReference(".info/connected").removeEventListener(l_conectado);
        // The listener is kept in a static field so a later activity instance can find and remove
        // it.
        l_conectado = FirebaseDatabase.getInstance().getReference(".info/connected").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Boolean isConnected = snapshot.getValue(Boolean.class);

                if (isConnected) {
                    // Usuario está conectado: Actualizar su estado a "online" con la marca de tiempo del servidor

                    Map<String, Object> onlineMap = new HashMap<>();
                    onlineMap.put("state", "online");
                    onlineMap.put("timestamp", ServerValue.TIMESTAMP);

                    // Both the online write and the onDisconnect registration are repeated on
                    // every reconnect, because the server drops a pending onDisconnect once it has
                    // run.
                    userStatusRef.setValue(onlineMap);

                    // Ahora configuramos el estado "offline" cuando se desconecte
                    userStatusRef.onDisconnect().setValue(new HashMap<String, Object>() {{
                        put("state", "offline");
                        put("timestamp", ServerValue.TIMESTAMP);
                    }});

                } else {
                    // Usuario no conectado: solo se registra en el log
                    Log.d("TAG", "Usuario " + Variables.gUsuario + " no está conectado");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("TAG", "Listener de conexión cancelado", databaseError.toException());
            }
        });
    }



    /**
     * Drops every presence listener held by the shared manager, for example when a game ends.
     */
    public void limpiaListenersMonitorJugadores(){
        ListenerManagerfb.getInstance().clearAllListeners();
    }


    /**
     * Watches the presence of every seated player, including the local one, and treats an
     * "offline" state as that player leaving the game. Previous listeners are cleared first, so
     * only one set is active at a time.
     */
    private void monitorJugadores() {

        listenerManager.clearAllListeners();

        // Usuarios a monitorear
        List<String> jugadores = new ArrayList<>();
        // Silla1 is added even if empty; the other seats are added only when filled.
        jugadores.add(Silla1);
        if (!Silla2.isEmpty()){
            jugadores.add(Silla2);
        }
        if (!Silla3.isEmpty()){
            jugadores.add(Silla3);
        }
        if (!Silla4.isEmpty()){
            jugadores.add(Silla4);
        }

        // Para cada jugador, agregar un listener
        for (String jugadorID : jugadores) {
            // Expects snapshots with a "state" child, the layout setupUserStatus writes. Any state
            // other than "offline" is only logged.
            ValueEventListener listener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    String estado = dataSnapshot.child("state").getValue(String.class);
                    Log.e("TAG", "Usuario " + jugadorID + " está " + estado);

                    // Verificar si el usuario está desconectado
                    if ("offline".equals(estado)) {
                        Log.e("TAG", "Usuario " + jugadorID + " está desconectado");
                        // se salga de la partida
                        Variables.mysql_graba.Graba_Movimiento("Salir_Partida", "[Salir_Partida]|" + jugadorID);
                        // Records the exit as a move so the other devices see it, then applies it
                        // locally with the player's name in both array slots.
                        String[] arrayRecibido= new String[2];
                        arrayRecibido[0] = jugadorID;
                        arrayRecibido[1] = jugadorID;
                        Cliente.Salir_Partida( arrayRecibido);

                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };

            // Añadir el listener mediante el manager
            listenerManager.addListener(jugadorID, listener);
        }


    }


    /**
     * Routes one presence snapshot keyed by user name. "offline" runs the exit path; any other
     * state, including a missing one, cancels that player's pending timer.
     */
    private void handleUserStatusChange(DataSnapshot dataSnapshot) {
        String userId = dataSnapshot.getKey();
        String state = dataSnapshot.child("state").getValue(String.class);
        Long timestamp = dataSnapshot.child("timestamp").getValue(Long.class);

        Log.d("TAG", "Usuario " + userId + " está " + state);

        if ("offline".equals(state)) {
            // Usuario desconectado: sale de la partida
            onUserDisconnected(userId, timestamp);
        } else {
            // Usuario reconectado: cancelar cualquier temporizador
            cancelTimer(userId);
        }

    }

    /**
     * Cancels any timer for the player and then records and applies their exit, the same way
     * monitorJugadores does.
     */
    private void onUserDisconnected(String userId, Long timestamp) {

        if (userTimers.containsKey(userId)) {
            cancelTimer(userId);

        }

        // El jugador desconectado sale de la partida:
        Variables.mysql_graba.Graba_Movimiento("Salir_Partida", "[Salir_Partida]|" + userId);
        String[] arrayRecibido= new String[2];
        arrayRecibido[0] = userId;
        arrayRecibido[1] = userId;
        Cliente.Salir_Partida( arrayRecibido);

    }

    /**
     * Cancels and forgets the player's timer; a player with no timer is left alone.
     */
    private void cancelTimer(String userId) {
        // Verificar si hay un temporizador para este usuario
        Timer userTimer = userTimers.get(userId);
        if (userTimer != null) {
            userTimer.cancel();
            userTimers.remove(userId); // Eliminar el temporizador del mapa
        }
    }



    /**
     * Writes an offline state with a server timestamp to userStatusRef, the local player's status
     * node built in onCreate; userId is not read.
     */
    public void updateStateOfflineFirebase(String userId){

        Map<String, Object> userUpdates = new HashMap<>();

        userUpdates.put("state", "offline");
        userUpdates.put("timestamp", ServerValue.TIMESTAMP);

        // Actualizar el estado del usuario en la base de datos
        userStatusRef.setValue(userUpdates);

    }


    /**
     * Marks the current player offline and then asks tablero to leave the game.
     */
    void onDestroy_desdeTablero(){

        Log.d(TAG, "onDestroy desde Tablero");

        // Builds the status reference from the current Variables.gUsuario instead of reusing the
        // field set in onCreate.
        DatabaseReference userStatusRef = FirebaseDatabase.getInstance().getReference("status")
                .child(Variables.gUsuario);

        Map<String, Object> userUpdates = new HashMap<>();

        userUpdates.put("state", "offline");
        userUpdates.put("timestamp", ServerValue.TIMESTAMP);

        userStatusRef.setValue(userUpdates);

        tablero.salirPartida();

    }



}
