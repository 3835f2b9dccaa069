/*
 * Binds each entry of a datos_usuarios object to a ranking row in an Android list, showing the
 * row's place, user id and level progress. Rows 0 to 2 get a cup image from the array passed in
 * and a matching progress drawable, and later rows hide the cup. Tapping a user name reads that
 * entry's points, Elo and cup counts, then opens a detail dialog. The screen string given at
 * construction picks which dialog variant opens. The adapter keeps the data object by reference,
 * so getCount and every row read it at the moment they are called.
 */
package com.syrelix.angelgmedina.zanga.laruta;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrelix.angelgmedina.zanga.R;
import com.syrelix.angelgmedina.zanga.tablero;

public class Adaptador extends BaseAdapter{
    private Context contexto;
    private datos_usuarios du;
    /**
     * Each adapter inflates its rows with the context it was built with.
     */
    private LayoutInflater inflater;
    /**
     * Cup image resource ids for first, second and third place. Only indices 0 to 2 are read, so
     * the array needs three entries once the list has three rows.
     */
    private int CopaRanking[];
    int BarraRanking[];
    /**
     * Screen size label checked on each tap. Only "normal" and "large" open a dialog; any other
     * value opens nothing.
     */
    private String pantalla;


    Adaptador(Context contexto, datos_usuarios usuarios, int copaRanking[], String pantalla){
        this.contexto = contexto;
        this.du = usuarios;
        CopaRanking = copaRanking;
        this.pantalla = pantalla;
        inflater = (LayoutInflater) contexto
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return du.getSize();
    }

    public Object getItem(int i) {
        // getItem and getItemId return fixed placeholders, because rows read datos_usuarios by
        // position instead.
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {
        View vistaItem = inflater.inflate(R.layout.laruta_elemento_lista, null);
        TextView tvOrden = vistaItem.findViewById(R.id.tvOrden);
        TextView tvUsuario = vistaItem.findViewById(R.id.tvUsuario);
        TextView tvAvance = vistaItem.findViewById(R.id.tvAvance_por);
        ImageView iCopa = vistaItem.findViewById(R.id.iCopaRanking);
        ProgressBar pProgreso = vistaItem.findViewById(R.id.pProgreso);
        // The place shown is position plus one, so the first row reads 1.
        tvOrden.setText(position+1+"");
        tvUsuario.setText(du.getUsuarioId(position));
        tvUsuario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is final, so the listener reads this row's entry at tap time, using
                // whatever the data object holds then.
                discrimina_cuadro_dialogo(du.getUsuarioId(position), du.getStrPuntos(position), du.getElo(position), du.getCopasOro(position), du.getCopasPlata(position), du.getCopasBronce(position));

            }
        });
        // Only the first three positions get a cup and a coloured bar. The default case hides the
        // cup with INVISIBLE, so it still takes up space and rows stay aligned.
        switch (position){
            case 0:
                iCopa.setImageResource(CopaRanking[0]);
                pProgreso.setProgressDrawable(pProgreso.getContext().getResources().getDrawable(R.drawable.laruta_pboro_ranking));
                break;
            case 1:
                pProgreso.setProgressDrawable(pProgreso.getContext().getResources().getDrawable(R.drawable.laruta_pbplata_ranking));
                iCopa.setImageResource(CopaRanking[1]);
                break;
            case 2:
                pProgreso.setProgressDrawable(pProgreso.getContext().getResources().getDrawable(R.drawable.laruta_pbbronce_ranking));
                iCopa.setImageResource(CopaRanking[2]);
                break;
                default:
                    pProgreso.setProgressDrawable(pProgreso.getContext().getResources().getDrawable(R.drawable.laruta_pb_ranking));
                    iCopa.setVisibility(View.INVISIBLE);
                    break;
        }
        // Progress over 32 levels, integer percentage
        double porcentaje = (du.getNivelId(position)*100)/32;
        tvAvance.setText("  " + (int)porcentaje + "%");
        // The bar gets an extra 4 points at 0%, which shrinks linearly to nothing at 100%. So 0
        // shows 4, 50 shows 50 + 0.5*4 = 52, and 100 shows 100, while the label keeps the
        // unadjusted value.
        pProgreso.setProgress((int) (porcentaje+((-porcentaje/100)+1)*4));

        return vistaItem;
    }

    private void discrimina_cuadro_dialogo(String jugador, String puntos, int elo, int oro,  int plata, int bronce) {
        Log.e("Adaptador", "Pantalla = "+pantalla);
        // Dispatches on the stored screen label. Each branch builds its own dialog from the same
        // six values.
        switch (pantalla){
            case "normal":
                abreCuadroDetalleUsuario_normal(jugador, puntos, elo, oro,  plata, bronce);
                break;
            case "large":
                abreCuadroDetalleUsuario_large(jugador, puntos, elo, oro,  plata, bronce);
                break;

        }


    }

    private void abreCuadroDetalleUsuario_normal(String jugador, String puntos, int elo, int oro, int plata, int bronce) {
        View mView = LayoutInflater.from(contexto).inflate(R.layout.laruta_detalle_jug, null);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(contexto);
        // marcador carries the inflated view and is the dialog shown. alertDialog is a second
        // dialog created from the same builder, and the close button dismisses both.
        final Dialog marcador = mBuilder.setView(mView).create();
        final AlertDialog alertDialog = mBuilder.create();
        marcador.show();

        Button bAceptar = mView.findViewById(R.id.bCerrar);
        bAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("marcador", "dismiss");
                alertDialog.dismiss();
                marcador.dismiss();
            }
        });

        TextView tvNombre = mView.findViewById(R.id.tvUsuario);
        TextView tvPuntos = mView.findViewById(R.id.tvPuntos);
        TextView tvELO = mView.findViewById(R.id.tvELO);
        TextView tvCopasOro = mView.findViewById(R.id.tvCopasOro);
        TextView tvCopasPlata = mView.findViewById(R.id.tvCopasPlata);
        TextView tvCopasBronce = mView.findViewById(R.id.tvCopasBronce);
        ImageView iOro = mView.findViewById(R.id.iOro);
        ImageView iPlata = mView.findViewById(R.id.iPlata);
        ImageView iBronce = mView.findViewById(R.id.iBronce);

        // Numbers are concatenated to an empty string so setText gets text. An int passed directly
        // would be taken as a string resource id.
        tvNombre.setText(jugador);
        tvPuntos.setText(""+puntos);
        tvELO.setText(""+elo);
        tvCopasOro.setText(""+oro);
        tvCopasPlata.setText(""+plata);
        tvCopasBronce.setText(""+bronce);
        iOro.setImageResource(R.drawable.laruta_oro_principal);
        iPlata.setImageResource(R.drawable.laruta_plata_ranking);
        iBronce.setImageResource(R.drawable.laruta_bronce_ranking);
   }

    /**
     * Same contents as the normal dialog, but the window is sized from tablero's screen
     * dimensions, and the close button dismisses only this dialog.
     */
    private void abreCuadroDetalleUsuario_large(String jugador, String puntos, int elo, int oro, int plata, int bronce) {
        View mView = LayoutInflater.from(contexto).inflate(R.layout.laruta_detalle_jug, null);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(contexto);

        final Dialog marcador = mBuilder.setView(mView).create();
        Log.e("Adaptador", "Estoy en large");
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Current window attributes are copied first, so only width and height change. They are
        // applied before show(). For example, a kScreenWidth of 1080 gives a 108-pixel-wide
        // window.
        layoutParams.copyFrom(marcador.getWindow().getAttributes());
        layoutParams.width=(int)(tablero.kScreenWidth*0.10);
        layoutParams.height=(int)(tablero.kScreenHeight*0.10);
        marcador.getWindow().setAttributes(layoutParams);
        marcador.show();

        Button bAceptar = mView.findViewById(R.id.bCerrar);
        bAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("marcador", "dismiss");
                marcador.dismiss();
            }
        });
        TextView tvNombre = mView.findViewById(R.id.tvUsuario);
        TextView tvPuntos = mView.findViewById(R.id.tvPuntos);
        TextView tvELO = mView.findViewById(R.id.tvELO);
        TextView tvCopasOro = mView.findViewById(R.id.tvCopasOro);
        TextView tvCopasPlata = mView.findViewById(R.id.tvCopasPlata);
        TextView tvCopasBronce = mView.findViewById(R.id.tvCopasBronce);
        ImageView iOro = mView.findViewById(R.id.iOro);
        ImageView iPlata = mView.findViewById(R.id.iPlata);
        ImageView iBronce = mView.findViewById(R.id.iBronce);

        tvNombre.setText(jugador);
        tvPuntos.setText(""+puntos);
        tvELO.setText(""+elo);
        tvCopasOro.setText(""+oro);
        tvCopasPlata.setText(""+plata);
        tvCopasBronce.setText(""+bronce);
        iOro.setImageResource(R.drawable.laruta_oro_principal);
        iPlata.setImageResource(R.drawable.laruta_plata_ranking);
        iBronce.setImageResource(R.drawable.laruta_bronce_ranking);
    }

}
