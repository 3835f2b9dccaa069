/*
 * Holds one player's name, ELO rating and counts of games played, won and lost. The constructor
 * sets all five, and only the rating and the counts have setters, so the name is fixed after
 * creation.
 */
package com.syrelix.angelgmedina.zanga;

public class Usuarios {
    private String Nombre;
    private int ELO;
    private int NPartidasJugadas;
    private int PartidasGanadas;
    private int PartidasPerdidas;

    Usuarios(String unNombre, int unELO, int unaNPartidasJugadas, int unaPartidasGanadas, int unaPartidasPerdidas) {
        Nombre = unNombre;
        ELO = unELO;
        NPartidasJugadas = unaNPartidasJugadas;
        PartidasGanadas = unaPartidasGanadas;
        PartidasPerdidas = unaPartidasPerdidas;
    }

    void setELO(int unELO) {
        ELO = unELO;
    }

    public void setNPartidasJugadas(int n) {
        NPartidasJugadas = n;
    }

    public void setPartidasGanadas(int n) {
        PartidasGanadas = n;
    }

    public void setPartidasPerdidas(int n) {
        PartidasPerdidas = n;
    }

    String getNombre() {
        return Nombre;
    }

    ;

    int getELO() {
        return ELO;
    }

    ;

    int getNPartidasJugadas() {
        return NPartidasJugadas;
    }

    ;

    int getPartidasGanadas() {
        return PartidasGanadas;
    }

    ;

    int getPartidasPerdidas() {
        return PartidasPerdidas;
    }

    ;

    /**
     * Compares the name with "SoloZanga"; a null name would throw NullPointerException.
     */
    public boolean getEsSoloZanga() {
        return Nombre.equals("SoloZanga");
    }

    ;
}
