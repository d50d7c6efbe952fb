/*
 * An ArrayAdapter that turns each Report into a ListView row of three TextViews. The resource id 0
 * passed to super is never inflated, because getView inflates item_report itself.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.obdetro.myticketvipvalidator.R;
import co.obdetro.myticketvipvalidator.models.Report;

import java.util.List;

/** One row per area, in the columns of item_report_header: area, sold, validated. */
public class ReportAdapter extends ArrayAdapter<Report> {

    public ReportAdapter(Context context, List<Report> reports) {
        super(context, 0, reports);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflates only when the ListView has no recycled row to pass in; otherwise the old row's
        // TextViews are overwritten.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_report, parent, false);
        }
        Report report = getItem(position);
        ((TextView) view.findViewById(R.id.lblArea)).setText(report.getArea());
        ((TextView) view.findViewById(R.id.lblSold)).setText(String.valueOf(report.getSold()));
        ((TextView) view.findViewById(R.id.lblValidated)).setText(String.valueOf(report.getValidated()));
        return view;
    }
}
