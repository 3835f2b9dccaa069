/*
 * Keeps the players in one static list, so every Jugadores instance reads and writes the same
 * players. Each lookup scans the list in order and stops at the first name that matches. Some
 * lookups compare names case-sensitively and others ignore case.
 */
package com.syrelix.angelgmedina.zanga;

import java.util.ArrayList;

public class Jugadores {

    // Lista con todos los jugadores
    private static ArrayList <Usuarios> L_Usuarios = new ArrayList <Usuarios>();

    Jugadores(){

    }

    public void add(Usuarios usuario){
        L_Usuarios.add(usuario);
    }

    /**
     * Because the list is static, this empties it for every Jugadores instance, not just this one.
     */
    public void limpiar_jugadores(){
        L_Usuarios.clear();
    }

    // Recuperar el usuario en la lista por el nombre como parámetro de búsqueda
    public Usuarios Usuario(String Nombre){
        // The first player is the fallback: if no name matches, the first player is returned. On
        // an empty list get(0) throws IndexOutOfBoundsException before the loop runs.
        Usuarios vUsuario = L_Usuarios.get(0);
        for (int i=0 ; i < L_Usuarios.size(); i++){
            // Case-sensitive here, unlike getELO and setElo.
            if (L_Usuarios.get(i).getNombre().equals(Nombre)){
                vUsuario = L_Usuarios.get(i);
                return vUsuario;
            }
        }
        return vUsuario;
    }

    // Recuperar del jugador el ELO
    int getELO(String usuario){
        // Returns 0 when no name matches, which looks the same as a real ELO of 0; the match
        // ignores case, so "ana" finds "Ana".
        int IELO = 0;
        for (int i = 0; i < L_Usuarios.size(); i++) {
            if (L_Usuarios.get(i).getNombre().equalsIgnoreCase(usuario)) {
                IELO = L_Usuarios.get(i).getELO();
                return IELO;
            }
        }
        return IELO;
    }

    // Recuperar del jugador las partidas jugadas
    int getNPartidasJugadas(String usuario){
        // Same 0-when-absent rule as getELO, but the name comparison is case-sensitive.
        int iCont = 0;
        for (int i = 0; i < L_Usuarios.size(); i++) {
            if (L_Usuarios.get(i).getNombre().equals(usuario)) {
                iCont = L_Usuarios.get(i).getNPartidasJugadas();
                return iCont;
            }
        }
        return iCont;
    }

    // Recuperar del jugador las partidas ganadas
    int getPartidasGanadas(String usuario){
        int iCont = 0;
        for (int i = 0; i < L_Usuarios.size(); i++) {
            if (L_Usuarios.get(i).getNombre().equals(usuario)) {
                iCont = L_Usuarios.get(i).getPartidasGanadas();
                return iCont;
            }
        }
        return iCont;
    }

    // Recuperar del jugador las partidas perdidas
    int getPartidasPerdidas(String usuario){
        int iCont = 0;
        for (int i = 0; i < L_Usuarios.size(); i++) {
            if (L_Usuarios.get(i).getNombre().equals(usuario)) {
                iCont = L_Usuarios.get(i).getPartidasPerdidas();
                return iCont;
            }
        }
        return iCont;
    }

    void setElo(String usuario, int ELO){
        // There is no early return: every player whose name matches ignoring case gets the new
        // ELO.
        for (int i = 0; i < L_Usuarios.size(); i ++){
            if (L_Usuarios.get(i).getNombre().equalsIgnoreCase(usuario)){
                L_Usuarios.get(i).setELO(ELO);
            }
        }
    }

}
