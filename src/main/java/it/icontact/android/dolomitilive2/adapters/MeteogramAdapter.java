/*
 * Feeds a ListView from a mixed list in which Forecast entries and all other entries, taken as
 * Row, get two different row layouts. getItemViewType and getView both decide with instanceof
 * Forecast, so the list hands each convertView back only to items of the same type, and the casts
 * in getView hold.
 */
package it.icontact.android.dolomitilive2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.icontact.android.R;
import it.icontact.android.dolomitilive2.arpav.types.Forecast;
import it.icontact.android.dolomitilive2.arpav.types.Row;

import java.util.ArrayList;

/**
 * The list of one weather page: the slot's Rows, then its Forecast, each with its own layout.
 */
public class MeteogramAdapter extends BaseAdapter {

	/**
	 * View type values must lie in 0..getViewTypeCount()-1, here 0 and 1.
	 */
	private static final int TIPO_RIGA = 0;
	private static final int TIPO_PREVISIONE = 1;
	private Context mContext;
	private ArrayList<Object> data;

	public MeteogramAdapter(Context mContext, ArrayList<Object> data) {
		this.mContext = mContext;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Anything that is not a Forecast counts as a row, so every other entry must be a Row for
		// the cast in getView.
		return (data.get(position) instanceof Forecast) ? TIPO_PREVISIONE : TIPO_RIGA;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		Object item = data.get(position);
		// A non-null convertView is reused as it is; this works only because the view type keeps
		// the Forecast and Row layouts apart.
		View view = convertView;
		if (item instanceof Forecast) {
			if (view == null) {
				view = inflater.inflate(R.layout.single_item_meteo_forecast, parent, false);
			}
			Forecast f = (Forecast) item;
			((TextView) view.findViewById(R.id.meteo_forecast_title)).setText(f.getTitle());
			((TextView) view.findViewById(R.id.meteo_forecast_text)).setText(f.getText());
		} else {
			if (view == null) {
				view = inflater.inflate(R.layout.single_item_meteo_row, parent, false);
			}
			Row r = (Row) item;
			((TextView) view.findViewById(R.id.meteo_row_name)).setText(r.getName());
			((TextView) view.findViewById(R.id.meteo_row_value)).setText(r.getValue());
		}
		return view;
	}
}
