/*
 * Shows the route message layout; the close button and the back key both finish the screen with no
 * transition animation.
 */
package com.syrelix.angelgmedina.zanga.laruta;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.syrelix.angelgmedina.zanga.R;

public class laruta_mensajes extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.laruta_mensajes);

        Button bCerrar = findViewById(R.id.bCerrar);
        // ponemos el evento onClick
        bCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button goes through onBackPressed, so both exits share the same
                // animation-free close.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed(){
        finish();
        overridePendingTransition(0,0);

    }

}
