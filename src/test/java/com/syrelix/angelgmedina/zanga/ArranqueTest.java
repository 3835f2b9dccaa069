/*
 * Checks where MainActivity sends the user at launch. The test builds MainActivity through its
 * lifecycle and reads the first activity it started. With no saved name that activity is
 * InicioSesion. With a saved NombreUsuario it is tablero, and the name is copied into
 * Variables.gUsuario.
 */
package com.syrelix.angelgmedina.zanga;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The launcher opens the login screen, or the board for a saved user. */
public class ArranqueTest extends Prueba {

    private String siguiente() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    @Test
    public void sinUsuarioAbreElInicioDeSesion() {
        assertEquals(InicioSesion.class.getName(), siguiente());
    }

    @Test
    public void conUsuarioGuardadoAbreElTablero() {
        // commit writes the preference synchronously, so it is stored before MainActivity is built
        // in the next line.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("NombreUsuario", "Ana").commit();
        assertEquals(tablero.class.getName(), siguiente());
        assertEquals("Ana", Variables.gUsuario);
    }
}
