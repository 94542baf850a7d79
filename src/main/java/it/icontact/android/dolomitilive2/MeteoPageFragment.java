/*
 * Shows one weather page: the slot and forecast saved in its arguments become a list of the slot's
 * rows, followed by the forecast as the last item when there is one, rendered by MeteogramAdapter.
 */
package it.icontact.android.dolomitilive2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import it.icontact.android.R;
import it.icontact.android.dolomitilive2.adapters.MeteogramAdapter;
import it.icontact.android.dolomitilive2.arpav.types.Forecast;
import it.icontact.android.dolomitilive2.arpav.types.Slot;
import it.icontact.android.dolomitilive2.util.DLProp;

import java.util.ArrayList;

public class MeteoPageFragment extends Fragment {
	private Slot s;
	private Forecast f; 
	View view;
	/** Used when the system restores the page: the slot and forecast come back from its arguments. */
	public MeteoPageFragment() {
	}

	/**
	 * Keeps both values in the arguments rather than in fields, so a page recreated through the
	 * empty constructor gets them back.
	 */
	public MeteoPageFragment(Slot s, Forecast f) {
		Bundle args = new Bundle();
		args.putSerializable("slot", s);
		args.putSerializable("forecast", f);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflate the layout for this fragment
		if (container != null) { 
			// Runs only with a container; without one, no view is built and null is returned.
			s = (Slot) getArguments().getSerializable("slot");
			f = (Forecast) getArguments().getSerializable("forecast");
			view = inflater.inflate(R.layout.single_item_pager_meteo, null);
			ListView list = (ListView) view.findViewById(R.id.meteo_meteogram_items);
			// Copies the rows so that adding the forecast leaves the slot's own list untouched.
			ArrayList<Object> elements = new ArrayList<Object> (s.getListOfRows());

			if(f != null) elements.add(f);

			final MeteogramAdapter adapter = new MeteogramAdapter(DLProp.getContextApp(), elements);
			list.setAdapter(adapter);
			return view;
		}
		
		return null;
	}
}
