/*
 * Fills item_ticket rows from Ticket objects for a ListView. Like ReportAdapter, it ignores the 0
 * resource id, inflates in getView and reuses recycled rows.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.obdetro.myticketvipvalidator.R;
import co.obdetro.myticketvipvalidator.models.Ticket;

import java.util.List;

/** A client's tickets: code, area and whether the ticket was already validated. */
public class TicketAdapter extends ArrayAdapter<Ticket> {

    public TicketAdapter(Context context, List<Ticket> tickets) {
        super(context, 0, tickets);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_ticket, parent, false);
        }
        Ticket ticket = getItem(position);
        ((TextView) view.findViewById(R.id.lblCode)).setText("Boleto " + ticket.getId() + "-" + ticket.getId2());
        ((TextView) view.findViewById(R.id.lblArea)).setText("Área: " + ticket.getArea());
        ((TextView) view.findViewById(R.id.lblStatus)).setText(ticket.isValidated() ? "Validado" : "Sin validar");
        return view;
    }
}
