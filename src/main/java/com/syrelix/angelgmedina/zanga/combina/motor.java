package com.syrelix.angelgmedina.zanga.combina;

import com.syrelix.angelgmedina.zanga.Variables;

public class motor {

    cartas car;
    int recompensa = 0;
    boolean done = false;
    int Comienzo=0;
    int equipoRecompensa = 0; //Equipo (1 o 2) del jugador cuya recompensa se calcula


    /*Contructor*/
    public motor( int[][] jcartas1,int[] mcartas1, int[] Puntos1, int CartasConocidas1,int[] CartasJugadas1,
              int[] CartaJugador1, int SuperMano1, int Mano1, int vMano1, boolean[][] PaloNoTieneJugador1,
              int Turno1, int Ronda1, boolean NuevaRonda1, int pTriunfo1, int[] ValorCartas1, int profundidad) {

            car = new cartas();
            recompensa = 0;
            done = false;
            equipoRecompensa = 0;
            // The arrays are assigned, not copied, so simulated plays change the caller's arrays.
            // combinaciones restores them from its own copies.
            car.jcartas = jcartas1;
            car.mcartas = mcartas1;
            car.Puntos = Puntos1;
            car.CartasConocidas = CartasConocidas1;
            car.CartasJugadas = CartasJugadas1;
            car. CartaJugador = CartaJugador1;
            car.SuperMano = SuperMano1;
            car.vMano = vMano1;
            car.Mano = Mano1;
            car.PaloNoTieneJugador = PaloNoTieneJugador1;
            car.Turno = Turno1;
            car.Ronda = Ronda1;
            car.NuevaRonda = NuevaRonda1;
            car.pTriunfo = pTriunfo1;
            car.ValorCartas = ValorCartas1 ;
            car.profundidad = profundidad;
        }

    void IniciaPartina(){
        car.NuevaRonda=false;
        car.Inicia_Partida();
    }
    void Repartir_Tablero(){ //Crea las cartas de la mano.
        // Turn comes from SuperMano. Both 0 and 5 become 1, since turns run 1..4.
        car.Turno = car.SuperMano;
        if (  car.SuperMano == 0) car.Turno = 1;
        if (car.Turno==5) car.Turno=1;
        this.Comienzo=car.Turno;
        car.Ronda = 1;
        car.Puntos[1] = 0;
        car.Puntos[2] = 0;
        recompensa = 0;
        done = false;
        equipoRecompensa = 0;
        car.Reparte_Cartas();
    }


    //ASCE -> 1...TRES -> 10 SOTA ->11 CABALLO  -> 12 REY -> 13.ESPADA -> (1-10) BASTOS (11-20) ORO (21-30) COPA(31-40)
        void Gestiona_Turno(){ //Gestiona el recorrido de una mano hasta saber quien es el ganador de la baza.
            if(car.SuperMano==0){ //REPARTO EL JUGADOR
                car.Mano_1Ronda(27);
                // The result is assigned because Elige_Triunfo leaves car.pTriunfo at the last
                // suit it tried.
                car.pTriunfo=Elige_Triunfo(car.Mano);//Elige entre copas/bastos/oros/copas
                if(car.Turno!=1){
                    car.Tira_Jugador(car.Turno);
                    Gestiona_Turno();
                }
            }else{ //Se coge el Mano desde el repartecartas()
                if (car.Ronda == 1 && car.NuevaRonda == true) {
                    car.Mano = car.SuperMano; //En la primera ronda el Mano es el SuperMano
                    car.vMano = car.Mano;     //y es quien elige el TRIUNFO
                    car.Turno = car.Mano - 1;
                    car.NuevaRonda=false;
                    car.pTriunfo=Elige_Triunfo(car.Mano);
                    car.Turno = car.Mano;
                    car.Tira_Jugador(car.Turno);

                    Gestiona_Turno();
                    return; // La mano ya se ha jugado entera
                }

                car.Memoria_Palo_No_Tiene_Jugador();
                // Turns cycle 1..4 and skip cSolo. A round ends when the turn returns to Mano.
                car.Turno++;
                if (car.Turno==5) car.Turno=1;
                if (car.Turno==Variables.cSolo){ //Salta al jugador que no juega
                    car.Turno++;
                    if (car.Turno==5) car.Turno=1;
                }
                if( car.Turno == car.Mano && car.NuevaRonda==false){  ////Acaba la ronda. Evalua jugada y luego va al siguiente.
                    car.Evalua_Jugada();
                    car.Ronda++;
                    car.NuevaRonda=true;
                    car.Reparte_Puntos(car.Mano);
                    car.Limpia_Mesa();



                    // The hand ends after round 8 or once a team passes 4 points.
                    if(car.Ronda>8 || car.Puntos[1] > 4 || car.Puntos[2] > 4) {

                        car.IniciaVariablesFinRonda();
                        // Compares against 4: below gives -1, exactly 4 gives 0, above gives 1.
                        // For example, 5 points gives 1.
                        recompensa = Integer.compare(car.Puntos[equipoRecompensa], 4);
                        done = true;

                    }else{
                        Gestiona_Turno();

                    }

                }else{
                    car.NuevaRonda=false;
                    car.Tira_Jugador(car.Turno);
                    // Each play recurses, so call depth grows with the number of plays in the
                    // hand.
                    Gestiona_Turno();

                }
            }


        }

        int Elige_Triunfo(int jugador){  //Se evalua la mejor forma de elegir un triunfo
            int Mejor_Triunfo=0;
            double[] Probabilidad_figura=new double[6];  //Aqui guardo las probabilidad de llevar figuras un palo.
            int[] Probabilidad_numero_Triunfos=new int[6]; //Numero de triunfos por palo
            double[] Probabilidad_Puntuacion_Triunfo=new double[6];
            for(int i=1;i<5;i++){
                car.pTriunfo=i;
                car.EleccionTriunfo=true; //Gracias a esta variable se evita calcular la probabilidad de "NO GANAR"
                car.Asigna_Valor_Cartas();
                car.EleccionTriunfo=false;
                Probabilidad_numero_Triunfos[i]=car.frNumeroTriunfos(jugador);
                Probabilidad_figura[i]=car.frSumaProbabilidadCartas(jugador); //Probabilidad llevar mano cualquier carta. 0 a 1 por carta.
                // For example, 3 trumps with a sum of 4.5 score 3.45. The trump count dominates
                // and the sum breaks near-ties.
                Probabilidad_Puntuacion_Triunfo[i]=Probabilidad_numero_Triunfos[i]+Probabilidad_figura[i]/(double)10; //Numero de triunfos si tuviera el triunfo
            }
            double Str_Triunfo=0;   //Busco la mejor opcion.
            for(int i=1;i<5;i++){
                // Strict > keeps the lower suit on ties. If every score is 0, the method returns
                // 0.
                if(Probabilidad_Puntuacion_Triunfo[i]>Str_Triunfo){
                    Mejor_Triunfo=i;
                    Str_Triunfo=Probabilidad_Puntuacion_Triunfo[i];
                }
            }
            return Mejor_Triunfo;
        }
        int Tira_Usuario1(int jugador,int i_Carta,int NumeroJugadorSistema){
            // Players 1 and 3 form team 1, and players 2 and 4 form team 2. The return value is
            // nonzero only once the hand has ended.
            if(NumeroJugadorSistema==1 || NumeroJugadorSistema==3) equipoRecompensa=1;
            else equipoRecompensa=2;
            car.Tira_Usuario1(jugador,i_Carta);
            Gestiona_Turno();
            return recompensa;




        }



}
