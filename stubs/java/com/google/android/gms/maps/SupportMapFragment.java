// Stand-in for Google Maps' SupportMapFragment: shows an empty view and holds a GoogleMap stand-in.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private GoogleMapOptions options;
	private GoogleMap map;

	public static SupportMapFragment newInstance(GoogleMapOptions options) {
		SupportMapFragment fragment = new SupportMapFragment();
		fragment.options = options;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(getActivity());
	}

	/**
	 * Never null: the map exists as soon as the fragment does.
	 */
	public GoogleMap getMap() {
		if (map == null) {
			map = new GoogleMap();
			if (options != null) {
				// Only the map type is applied; the compass and gesture options are ignored,
				// unlike the real fragment.
				map.setMapType(options.mapType);
			}
		}
		return map;
	}
}
