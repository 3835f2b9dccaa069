/*
 * Drives the login screen under Robolectric. entra fills the name and password fields, presses
 * Entrar and waits for either an activity start or a toast. The tests then check one of two
 * outcomes. Either tablero opens and the name is stored in preferences and Variables.gUsuario, or
 * the error toast appears and nothing is saved. borraUsuario deletes the user a test created, so a
 * test that makes a user must store its name in nombre.
 */
package com.syrelix.angelgmedina.zanga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Logging in and the forgotten-password link on the login screen. */
public class InicioSesionTest extends Prueba {
    private String nombre;

    @After
    public void borraUsuario() throws Exception {
        // nombre stays null in a test that creates no user, and then nothing is deleted.
        if (nombre != null) sql("DELETE FROM usuarios WHERE usuario = ?", nombre);
    }

    /** Types name and password, presses Entrar and waits for the board or a toast. */
    static InicioSesion entra(String usuario, String clave) {
        InicioSesion a = Robolectric.buildActivity(InicioSesion.class).setup().get();
        ((EditText) a.findViewById(R.id.edUsuario)).setText(usuario);
        ((EditText) a.findViewById(R.id.edContraseña)).setText(clave);
        // The toast record is cleared first, so the wait below cannot end on a toast left by an
        // earlier attempt. The second test calls entra twice in a row.
        ShadowToast.reset();
        a.findViewById(R.id.bEntrar).performClick();
        espera(() -> shadowOf(a).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
        return a;
    }

    static String guardado() {
        // The default is the empty string, so "" means no name was saved.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("NombreUsuario", "");
    }

    @Test
    public void entraConSuClaveYAbreElTablero() throws Exception {
        nombre = usuarioNuevo("secreto1");
        InicioSesion a = entra(nombre, "secreto1");
        assertEquals(tablero.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(nombre, guardado());
        assertEquals(nombre, Variables.gUsuario);
    }

    @Test
    public void claveIncorrectaOUsuarioDesconocidoDaElAvisoYNoEntra() throws Exception {
        nombre = usuarioNuevo("secreto1");
        // Two failing attempts: the right name with a wrong password, and an unknown name made by
        // adding a letter to a real one. Both must give the same message.
        for (String[] datos : new String[][] {{nombre, "otraclave"}, {nombre + "x", "secreto1"}}) {
            InicioSesion a = entra(datos[0], datos[1]);
            assertEquals("Usuario o contraseña incorrecta", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(a).getNextStartedActivity());
            assertEquals("", guardado());
        }
    }

    @Test
    public void olvideContraseñaAbreLaPaginaDeRecuperacion() {
        InicioSesion a = Robolectric.buildActivity(InicioSesion.class).setup().get();
        a.findViewById(R.id.tvOlvideContraseña).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://www.cardgame.example/recpass.html", i.getDataString());
    }
}
