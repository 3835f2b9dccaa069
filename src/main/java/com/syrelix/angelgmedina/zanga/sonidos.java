package com.syrelix.angelgmedina.zanga;

import android.content.Context;
import android.media.SoundPool;

/**
 * Aquí se controla lanzar audios
 */

class sonidos {

    private SoundPool soundPool;
    private int id_mueveCarta, id_recoge_cartas;
    private final String mueve_carta="mueve_carta";
    private final String recoge_cartas="recoge_Cartas";


    /**
     * Inicializamos soundPool y asignamos los id de los audios
     *
     * @param context para poder encontrar los raw con los audios
     */

    sonidos(Context context) {
        // At most three sounds play at once.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(3)
                .build();
        // load() is asynchronous, so a play() issued before loading ends is silent.
        id_mueveCarta = soundPool.load(context, R.raw.carta_tirar, 1);
        id_recoge_cartas = soundPool.load(context, R.raw.almazo, 1);
    }

    /**
     * Lanza el sonido solicitado
     *
     * @param sonido nombre del audio que se desea sonar
     */

    void aplicaSonido(String sonido) {
        // The name must match a constant exactly, including "recoge_Cartas", and any other name
        // plays nothing. The final String fields are compile-time constants, which switch labels
        // require.
        switch (sonido) {
            case mueve_carta:
                soundPool.play(id_mueveCarta, 1, 1, 0, 0, 1);
                break;
            case recoge_cartas:
                // Priority 1 lets this sound win over the priority 0 card sound when all three
                // streams are busy.
                soundPool.play(id_recoge_cartas, 1, 1, 1, 0, 1);
                break;
        }

    }
}
