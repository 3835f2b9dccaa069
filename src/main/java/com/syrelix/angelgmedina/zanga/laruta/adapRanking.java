/*
 * Binds each datos_usuarios entry to a plain ranking row showing rank, user id, points and gold,
 * silver and bronze cup counts. getCount follows the data object's size, and getView reads every
 * field by list position. No click handling or per-rank styling is applied to the rows.
 */
package com.syrelix.angelgmedina.zanga.laruta;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrelix.angelgmedina.zanga.R;

public class adapRanking extends BaseAdapter{
    private Context contexto;
    private datos_usuarios du;
    /**
     * Each adapter inflates its rows with the context it was built with.
     */
    private LayoutInflater inflater;
    private String pantalla;


    public adapRanking(Context contexto, datos_usuarios usuarios, String pantalla){
        this.contexto = contexto;
        this.du = usuarios;
        this.pantalla = pantalla;
        inflater = (LayoutInflater) contexto
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return du.getSize();
    }

    /**
     * Placeholders, because getView reads the data by position directly.
     */
    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        View vistaItem = inflater.inflate(R.layout.ranking_elemento_lista, null);
        TextView tvOrden = vistaItem.findViewById(R.id.tvOrden);
        TextView tvUsuario = vistaItem.findViewById(R.id.tvUsuario);
        TextView tvPuntos = vistaItem.findViewById(R.id.tvPuntos);
        TextView tvCopasOro = vistaItem.findViewById(R.id.tvCopasOro);
        TextView tvCopasPlata = vistaItem.findViewById(R.id.tvCopasPlata);
        TextView tvCopasBronce = vistaItem.findViewById(R.id.tvCopasBronce);

        // The rank shown comes from the entry's own order value, not from position plus one, so it
        // prints whatever the data stores for that entry.
        tvOrden.setText(""+ du.getOrdenRank(position));
        tvUsuario.setText(du.getUsuarioId(position));
        tvPuntos.setText(du.getStrPuntos(position));
        // Counts are concatenated to an empty string so setText receives text. A bare int would be
        // treated as a string resource id.
        tvCopasOro.setText(""+ du.getCopasOro(position));
        tvCopasPlata.setText(""+ du.getCopasPlata(position));
        tvCopasBronce.setText(""+ du.getCopasBronce(position));

        return vistaItem;
    }

}
