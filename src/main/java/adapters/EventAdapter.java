/*
 * Shows each event's name and date in a RecyclerView row. A tap copies all seven fields of the
 * Event into "ValidatorPreferences" under keys ending in "Event", then starts DetailActivity. The
 * list is final and set only in the constructor, so, unlike ClientAdapter, showing other events
 * takes a new adapter.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.obdetro.myticketvipvalidator.DetailActivity;
import co.obdetro.myticketvipvalidator.R;
import co.obdetro.myticketvipvalidator.models.Event;

import java.util.List;

/**
 * The user's events. A tap stores the event in the preferences, where the detail, client, ticket,
 * scan and report screens read it, and opens DetailActivity.
 */
public class EventAdapter extends RecyclerView.Adapter<EventAdapter.ViewHolder> {

    private final Context context;
    /**
     * Final with no update method: the adapter shows the list it was built with and reads it
     * through on every bind.
     */
    private final List<Event> events;

    public EventAdapter(Context context, List<Event> events) {
        this.context = context;
        this.events = events;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, dateView;

        ViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.lblName);
            dateView = view.findViewById(R.id.lblDate);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_event, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Event event = events.get(position);
        holder.nameView.setText(event.getName());
        holder.dateView.setText(event.getDate());
        // All seven keys go through one editor and one apply, so they change together. A null
        // field acts as remove for its key under SharedPreferences, so the previous event's value
        // is dropped rather than left behind.
        holder.itemView.setOnClickListener(v -> {
            SharedPreferences.Editor editor = context.getSharedPreferences("ValidatorPreferences", Context.MODE_PRIVATE).edit();
            editor.putString("idEvent", event.getId());
            editor.putString("nameEvent", event.getName());
            editor.putString("dateEvent", event.getDate());
            editor.putString("descriptionEvent", event.getDescription());
            editor.putString("ticketsEvent", event.getTickets());
            editor.putString("validsEvent", event.getValids());
            editor.putString("totalEvent", event.getTotal());
            editor.apply();
            // Started only after apply, so the in-memory preferences already hold this event when
            // DetailActivity reads them.
            context.startActivity(new Intent(context, DetailActivity.class));
        });
    }

    @Override
    public int getItemCount() {
        return events.size();
    }
}
