/*
 * Binds a list of clients into RecyclerView rows that show only the name. updateList swaps the
 * whole list and calls notifyDataSetChanged, so every visible row is bound again. A tap writes the
 * client's id and name under "idClient" and "nameClient" in the "ValidatorPreferences" file, then
 * starts TicketActivity. TicketActivity gets nothing through the Intent, so it must read the
 * client from that file.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.obdetro.myticketvipvalidator.R;
import co.obdetro.myticketvipvalidator.TicketActivity;
import co.obdetro.myticketvipvalidator.models.Client;

import java.util.List;

/**
 * The event's clients. A tap stores the client in the preferences for TicketActivity and opens it.
 */
public class ClientAdapter extends RecyclerView.Adapter<ClientAdapter.ViewHolder> {

    private final Context context;
    /**
     * Not final, because updateList replaces it. The adapter keeps the reference it is given and
     * never copies it, so getItemCount and onBindViewHolder always read the list set last.
     */
    private List<Client> clients;

    public ClientAdapter(Context context, List<Client> clients) {
        this.context = context;
        this.clients = clients;
    }

    /** Shows another list, such as the search's matches, in place of the current one. */
    public void updateList(List<Client> clients) {
        this.clients = clients;
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        ViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.lblName);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; passing parent
        // still lets the layout's params apply.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_client, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Client client = clients.get(position);
        holder.nameView.setText(client.getName());
        // The listener captures this position's client. A recycled holder gets a new listener when
        // it is bound again, so a tap never opens the previous occupant's client.
        holder.itemView.setOnClickListener(v -> {
            context.getSharedPreferences("ValidatorPreferences", Context.MODE_PRIVATE).edit()
                    .putString("idClient", client.getId())
                    .putString("nameClient", client.getName())
                    .apply();
            // apply() updates the in-memory preferences before returning, so TicketActivity reads
            // the new id even while the disk write is still pending.
            context.startActivity(new Intent(context, TicketActivity.class));
        });
    }

    @Override
    public int getItemCount() {
        return clients.size();
    }
}
