package com.syrelix.angelgmedina.zanga;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Locale;

import static com.syrelix.angelgmedina.zanga.Servidor.Protocolo;
import static com.syrelix.angelgmedina.zanga.Variables.Id_partida;
import static com.syrelix.angelgmedina.zanga.Variables.SomosServidor;
import static com.syrelix.angelgmedina.zanga.Variables.gMovimiento_ID;
import static com.syrelix.angelgmedina.zanga.Variables.gPartida_ID;
import static com.syrelix.angelgmedina.zanga.Variables.gUsuario;

class mysql_fb {
    private static final String TAG = "mysql_fb";
    FirebaseDatabase database;
    DatabaseReference myRef;
    ChildEventListener l_leeMovimiento;

    int pilaMovimiento_ID;
    private final int contador_hilo=0; //Id contador para el hilo
    private final Pila pilaAcciones;
    private final registro registro_fb;

    public int contador;

    mysql_fb() {
        database = FirebaseDatabase.getInstance();

        myRef = database.getReference("mov");

        pilaMovimiento_ID=1; // En esta variable registraremos el numero de movimientos en la partida, incluidos los ejecutados por los contrarios
        pilaAcciones=new Pila();
        registro_fb=new registro();
        contador = 0;

    }
    void pilaClear(){
        pilaAcciones.clear();
        pilaMovimiento_ID=1;
    }

    public void Graba_Movimiento(final String Accion, final String mensaje) {
        if (gMovimiento_ID==0) return;
        String timestamp = String.valueOf(System.currentTimeMillis());



        final registro movimiento= new registro(Accion,mensaje,gUsuario,false,false,true,pilaMovimiento_ID,timestamp);

        pilaMovimiento_ID++;

        pilaAcciones.add(movimiento); // y añadimos el nuevo recod

        if (Accion.equals("Salir_Partida")) {

            //Antes de grabar el movimiento SalirPartida del jugador que ha ganado, nos aseguramos de que existe el nodo Firebase de la partida terminada

            // Partida y clave se toman ahora: la respuesta llega más tarde, cuando pueden haber cambiado
            final String partida = Id_partida;
            final String movimiento_anterior = String.format(Locale.getDefault(),"%04d",pilaMovimiento_ID-1); // transforma el entero en un String de 4 caracteres
            final String clave = movimiento_anterior + " - " + Accion + " - " + gUsuario;
            myRef.child(partida).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.exists()) { // El nodo existe, realizar la operación deseada
                        Log.e("Firebase", "Nodo existe.");
                        myRef.child(partida).child(clave).setValue(movimiento);
                    }
                }
                    @Override
                public void onCancelled(DatabaseError error) {
                    Log.e("Firebase", "Error al leer el nodo.", error.toException());
                }
            });

            gMovimiento_ID=0; //Con este movimiento se cierra la partida y termina
            gPartida_ID=0; //Da por terminada la partida
            MotorJuego.stopTimer();

        } else {
           String movimiento_anterior = String.format(Locale.getDefault(),"%04d",pilaMovimiento_ID-1); // transforma el entero en un String de 4 caracteres
            myRef.child(Id_partida).child(movimiento_anterior + " - " + Accion + " - " + gUsuario).setValue(movimiento);
        }
    }

    void  leeMov2(registro mov) {

        if (!pilaAcciones.existeMovimiento(mov.pila_movimiento_ID)){  //El movimiento no esta en la pila y por tanto no ha sido ejecutado


            //Miramos si el movimiento anterior esta en la pila y por tanto debe haber sido ejecutado previamente

            if (pilaAcciones.existeMovimiento((mov.pila_movimiento_ID) - 1)) {

                pilaMovimiento_ID= mov.pila_movimiento_ID + 1; //Le sumamos 1 porque iguala la pila(array) con el id_movimiento de sql

                pilaAcciones.add(mov); //y añadimos el nuevo registro_fb
                Log.v(TAG, "LEE_MOVIMIENTOS \n" + pilaAcciones.getVerPila(8) + "\n gMovimiento_ID = " + gMovimiento_ID + " --- pilaMovimiento_ID = " + pilaMovimiento_ID);
                String[] mov_dividido = mov.Mensaje.split("[|]",-1);

                //------------------ Los movimientos se procesan en Servidor.Protocolo
                gMovimiento_ID++; //Ejecutamos el movimiento enviado por el contrario desde aqui ----
                Protocolo(mov_dividido);



                Log.d(TAG, pilaAcciones.getVerPila(8));



            } else {
                Log.e(TAG, "No existe el movimiento anterior");

            }

        } else { //El movimiento ya esta en la pila
            if (!mov.usuarioGraba.equals(gUsuario)) Log.e(TAG,"movimiento repetido y no grabado en la pila: "+ mov.pila_movimiento_ID +" - Usuario que grabó "+mov.usuarioGraba);
            // ----- Metodo para mandar los movimientos repetidos a los jugadores que se hayan quedado sin mover y vuelvan a pedirlo. Como maximo se reenvia 20 veces
            casoMarcador(mov); //desde aqui llamamos al metodo casoMarcador para reenviar el movimiento Acepta_el_Marcador
            // ------ Fin mandar movimientos repetidos
        }
    }


    private void casoMarcador (registro mov){

        if (mov.Accion.equals("Acepta_el_Marcador")) {
            if (SomosServidor) {
                if (contador < 20) {
                    Log.e(TAG,"CASO MARCADOR. Usuario = " + gUsuario);
                    String timestamp = String.valueOf(System.currentTimeMillis());

                    registro movimiento_Marcador = new registro(mov.Accion, mov.Mensaje, mov.usuarioGraba, false, false, true, mov.pila_movimiento_ID + 1, timestamp);

                    String movimiento_anterior = String.format(Locale.getDefault(), "%04d", (mov.pila_movimiento_ID + 1)); // transforma el entero en un String de 4 caracteres

                    myRef.child(Id_partida).child(movimiento_anterior + " - " + mov.Accion + " - " + gUsuario).setValue(movimiento_Marcador);

                    contador++;
                }
            }
        }


    }
    void LeeMovimiento() {

                    l_leeMovimiento = new ChildEventListener() {
                        @Override
                        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {

                            Log.v(TAG, "onChildAdded:" + dataSnapshot.getKey());

                                registro mov = dataSnapshot.getValue(registro.class);

                                Log.v(TAG,"MovimientoID = " + mov.pila_movimiento_ID);
                                Log.v(TAG,"Accion = " + mov.Accion);
                                Log.v(TAG,"Mensaje = " + mov.Mensaje);

                            if (mov.pila_movimiento_ID==20) restaDiamante(); //Restamos un diamante al llegar al movimiento 20

                            if (mov.pila_movimiento_ID > 0) leeMov2(mov); //pila_movientod_ID=0 era el movimiento Partida creada en la tabla detablero. Se ejecuta al crear la partida, no al empezarla

                        }

                        @Override
                        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
                            Log.v(TAG, "onChildChanged:" + dataSnapshot.getKey());

                        }
                        @Override
                        public void onChildRemoved(DataSnapshot dataSnapshot) {
                            Log.v(TAG, "onChildRemoved:" + dataSnapshot.getKey());

                        }
                        @Override
                        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {
                            Log.v(TAG, "onChildMoved:" + dataSnapshot.getKey());

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Log.w(TAG, "postComments:onCancelled", databaseError.toException());

                        }
                    };
                    myRef.child(Id_partida).addChildEventListener(l_leeMovimiento);
                    Log.d(TAG, "dentro leeMovimiento. Id_partida = " + Id_partida);
                }


    private void restaDiamante(){
        SharedPreferences sharedPreferences = tablero.tbl.getSharedPreferences("Zanga", Context.MODE_PRIVATE);
        int diamantes = Math.max((int) sharedPreferences.getLong("diamantes", 0) - 1, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("diamantes", diamantes);
        editor.apply();
        Log.d("Diamantes", "Restamos un diamante en el movimiento 20. Diamantes = " + diamantes);
    }

    public void borraPartida() {
        Log.d(TAG, "Borra partida firebase mov  " + Id_partida);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                myRef.child(Id_partida).removeValue();
            }
        }, 400);  // 400 milisegundos


    }

    public void LogError(int Jugador_que_perdio){
        String sql=null;
        String registro = "gPartida = "+gPartida_ID+".- gMovimientoId = "+gMovimiento_ID+" .- usuario = "+gUsuario;
        registro +="\nFinaliza contador para el jugador "+Jugador_que_perdio;
        registro +=pilaAcciones.getVerPila(20);

        // Escapamos las comillas y barras para que el texto no rompa la sentencia SQL
        registro = registro.replace("\\", "\\\\").replace("'", "''");

        sql = "INSERT INTO Log (Clave, Datos) VALUES ('ErrMultij', ' "+registro+" ')";

        tablero.AccionSQL(sql); //Graba el registro en la tabla log del servidor mysql
    }

    public static class registro {
        public String Accion;
        public String Mensaje;
        public String usuarioGraba;
        public int pila_movimiento_ID;
        public String timestamp;

        public registro(String accion, String mensaje, String usuario, boolean estadoDemorado, boolean aceptado, boolean pasado, int id_pila, String timestamp) {
            this.Accion = accion;
            this.Mensaje = mensaje;
            this.usuarioGraba = usuario;
            this.pila_movimiento_ID = id_pila;
            this.timestamp = timestamp;
        }

        public registro() {
            // Constructor por defecto requerido
        }

        private String getAccion(){
            return Accion;
        }
        private String getMensaje() {
            return Mensaje;

        }
        private String getUsuarioGraba() {
            return usuarioGraba;
        }
        private int getPila_movimiento_ID(){
            return pila_movimiento_ID;
        }


    }
    @SuppressWarnings("unused")
    private class Pila {

        private final ArrayList<registro> A_registrosPila = new ArrayList<>();

        Pila() {

        }

        void add(registro myregistro) {
            A_registrosPila.add(myregistro);
        }
        int getSize() {
            return A_registrosPila.size();
        }

        void clear() {
            A_registrosPila.clear();
        }

        void borraMovimiento(int i) {
            A_registrosPila.remove(i);
        }

        boolean existeMovimiento(int i){
            if (i == 0) return true; //Si el movimiento es cero salimos sin hacer nada como si existiera y nos evitamos tener que borrar la pila al comenzar la partida.

            for (int id_movimiento = 0; id_movimiento <= pilaAcciones.getSize() - 1; id_movimiento++) {
                if (A_registrosPila.get(id_movimiento).pila_movimiento_ID==i) {
                    return true;
                }
            } // fin for
            return false;
        }
        String getAccion(int i) {
            return A_registrosPila.get(i).Accion;
        }
        String getMensaje(int i) {
            return A_registrosPila.get(i).Mensaje;
        }

        int getMaxMovimiento() {
            int idMaximo = 0;
            for (registro registro : A_registrosPila) {
                if (registro.getPila_movimiento_ID() > idMaximo) {
                    idMaximo = registro.getPila_movimiento_ID();
                }
            }
            return idMaximo;
        }

        String getVerPila(int i) {
            String lPila = "";

            for (int key = 0; key < A_registrosPila.size(); key++) {
                if (A_registrosPila.size() - key < i) {
                    lPila += "\n"+A_registrosPila.get(key).Accion + "\t- " + A_registrosPila.get(key).usuarioGraba + "\t- "+ A_registrosPila.get(key).pila_movimiento_ID ;

                }
            }

            return lPila;
        }

        String getVerMovimiento(int i) {
            String lPila = "";
            if (i < 1 || i >= A_registrosPila.size()) return lPila; //usamos el campo 0

                lPila = "\ni = "+i + "\t- " + A_registrosPila.get(i).Accion + "\t- "
                        + A_registrosPila.get(i).usuarioGraba + "\t- " +
                        A_registrosPila.get(i).pila_movimiento_ID;

            return lPila;
    }

        int getMovimiento_ID(int i) {
            return A_registrosPila.get(i).pila_movimiento_ID;
        }

    }

}
