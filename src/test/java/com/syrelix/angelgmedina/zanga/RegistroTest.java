/*
 * Robolectric tests of the registration screen. They fill its five fields through registra and
 * check the toasts, red field borders, hints and started activities. They also count the rows in
 * the test database's users table. Each test instance gets a name and e-mail of its own, and
 * borraUsuario deletes whatever row was created with either one.
 */
package com.syrelix.angelgmedina.zanga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The registration screen, its field checks and the server's name/e-mail lookup. */
public class RegistroTest extends Prueba {
    /**
     * nanoTime modulo 10^9 in base 36 gives up to six characters after the R, using only letters
     * and digits.
     */
    private final String nombre = "R" + Long.toString(System.nanoTime() % 1000000000L, 36);
    /**
     * Derived from the name, so the name and the e-mail are new together.
     */
    private final String correo = nombre + "@correo.es";

    @After
    public void borraUsuario() throws Exception {
        sql("DELETE FROM usuarios WHERE usuario = ? OR email = ?", nombre, correo);
    }

    /** Fills the five fields (name, password twice, e-mail twice) and presses Registro. */
    static registro registra(String... campos) {
        registro a = Robolectric.buildActivity(registro.class).setup().get();
        // The order of ids matches the order of campos; entries after the fifth (such as a case's
        // expected message) are ignored.
        int[] ids = {R.id.edRUsuario, R.id.edRContraseña, R.id.edRCOnfirmarContraseña, R.id.edemail, R.id.edRConfirmarEmail};
        for (int i = 0; i < ids.length; i++) ((EditText) a.findViewById(ids[i])).setText(campos[i]);
        a.findViewById(R.id.bRegistro).performClick();
        return a;
    }

    static boolean rojo(EditText e) {
        // A field counts as red only when its background is a ShapeDrawable painted Color.RED; any
        // other background is not.
        return e.getBackground() instanceof ShapeDrawable && ((ShapeDrawable) e.getBackground()).getPaint().getColor() == Color.RED;
    }

    private long filas() throws Exception {
        // Matches on either column, so a row that only reused the name or only the e-mail is still
        // counted.
        return ((Number) sql("SELECT COUNT(*) FROM usuarios WHERE usuario = ? OR email = ?", nombre, correo)).longValue();
    }

    @Test
    public void registroValidoCreaElUsuarioYAbreElTablero() throws Exception {
        registro a = registra(nombre, "clave_1", "clave_1", correo, correo);
        // The server answers on Volley's threads, so this waits until the board has actually been
        // started.
        espera(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(tablero.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Bienvenido " + nombre + " al juego de la Zanga", ShadowToast.getTextOfLatestToast());
        assertEquals(nombre, InicioSesionTest.guardado());
        // el usuario recién creado ya puede entrar
        InicioSesion login = InicioSesionTest.entra(nombre, "clave_1");
        assertEquals(tablero.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void camposIncorrectosDanSuAvisoYBordeRojoYNoEnvianNada() throws Exception {
        String[][] casos = {
                {nombre, "clave_1", "clave_2", correo, correo, "Las contraseñas no coindicen. Por favor, introducelas de nuevo"},
                {nombre, "clave_1", "clave_1", "correo.example", "correo.example", "Por favor, introduce una dirección válida de e-mail"},
                {"Ana", "clave_1", "clave_1", correo, correo, "Se debe introducir un nombre de usuario valido.\nMas de 5 caracteres y no se admiten caracteres especiales"},
                {"SoloZanga2", "clave_1", "clave_1", correo, correo, "Debes elegir otro nombre de usuario. Gracias"}};
        registro[] pantallas = new registro[casos.length];
        for (int i = 0; i < casos.length; i++) {
            // Resets toasts before each case so showedToast only sees this case's message.
            ShadowToast.reset();
            registro a = pantallas[i] = registra(casos[i]);
            assertTrue(casos[i][5], ShadowToast.showedToast(casos[i][5]));
            // The mismatched passwords mark the password field, the bad e-mail marks the e-mail
            // field, and both name cases mark the name field.
            assertTrue(rojo(i == 0 ? a.contraseña : i == 1 ? a.email : a.usuario));
        }
        // nada llega al servidor: con toda petición respondida no hay usuario nuevo ni tablero
        esperaRespuestas();
        assertEquals(0, filas());
        // SoloZanga2 is refused by the screen itself, with no row in the database.
        assertEquals(0L, ((Number) sql("SELECT COUNT(*) FROM usuarios WHERE usuario = 'SoloZanga2'")).longValue());
        for (registro a : pantallas) assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void usuarioOEmailYaRegistradosMuestranSuPistaYNoInsertan() throws Exception {
        // otro usuario ya registrado, con un e-mail que la pantalla acepta
        String existente = nombre + "x", suCorreo = existente + "@correo.es";
        // The password is hashed with SHA2 as in usuarioNuevo, though only the name and e-mail
        // matter for this test.
        sql("INSERT INTO usuarios (usuario, clave, email) VALUES (?, SHA2('clave_9', 256), ?)", existente, suCorreo);
        try {
            registro a = registra(existente, "clave_1", "clave_1", correo, correo);
            // Waits for the server's lookup to replace the hint, then checks the exact text.
            espera(() -> a.usuario.getHint().toString().startsWith("El usuario"));
            assertEquals("El usuario ya existe. Elige otro", a.usuario.getHint().toString());
            assertTrue(rojo(a.usuario));

            // Uses a free name with the taken e-mail, so only the e-mail check can fail.
            registro b = registra(nombre, "clave_1", "clave_1", suCorreo, suCorreo);
            espera(() -> b.email.getHint().toString().startsWith("Ya existe"));
            assertEquals("Ya existe ese e-mail. Vete a olvidé contraseña", b.email.getHint().toString());
            assertTrue(rojo(b.email));
            assertEquals(0, filas());
            assertEquals(1L, ((Number) sql("SELECT COUNT(*) FROM usuarios WHERE email = ?", suCorreo)).longValue());
            assertNull(shadowOf(a).getNextStartedActivity());
            assertNull(shadowOf(b).getNextStartedActivity());
        } finally {
            // borraUsuario only matches nombre and correo, and this row has neither, so it is
            // deleted here even if an assertion fails.
            sql("DELETE FROM usuarios WHERE usuario = ?", existente);
        }
    }

    @Test
    public void elEnlaceDelInicioAbreElRegistroYCancelarLoCierra() {
        InicioSesion login = Robolectric.buildActivity(InicioSesion.class).setup().get();
        login.findViewById(R.id.tvRegistrarse).performClick();
        Intent i = shadowOf(login).getNextStartedActivity();
        assertEquals(registro.class.getName(), i.getComponent().getClassName());
        registro a = Robolectric.buildActivity(registro.class, i).setup().get();
        // Cancelar just closes the screen, with no request sent.
        a.findViewById(R.id.bCancelar).performClick();
        assertTrue(a.isFinishing());
    }
}
