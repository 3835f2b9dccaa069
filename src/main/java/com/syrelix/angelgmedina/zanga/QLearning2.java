package com.syrelix.angelgmedina.zanga;

/**
 * Holds the same settings as QLearning, but with learning rate 0.01 and aprendeDeUsuario off by
 * default.
 */
public class QLearning2 {

    boolean activado=false; // si esta activado o no
    boolean aprendeDeUsuario=false; // si el programa aprende a partir de los datos del usuario o no
    private final double EPSILON = 0.8; // aplicar el 80% del tiempo el max(q-table), en el resto de los casos se realiza una eleccion al azar
    double LR = 0.01;
    double GAMMA = 0.9;
    boolean inicio = true;
    boolean carga_inicial = true;

    int q_vales_iniciales1 = 16; // fijado
    int q_vales_iniciales2 = 16; // fijado
    int q_vales_iniciales_mesa = 0; // fijado

    public QLearning2() {
    }
}
