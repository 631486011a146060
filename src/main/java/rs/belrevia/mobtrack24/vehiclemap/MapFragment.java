/*
 * Shows the client's vehicles as markers on a Google MapView, with a scale bar and a button that
 * switches between normal and hybrid map types. onCreateView inflates the views and requests the
 * map asynchronously; setupMap then keeps the GoogleMap, configures it and applies the stored map
 * type, reading the prefs that onActivityCreated sets. onActivityCreated also starts
 * loadLastMapData, whose MapMarkersCallback draws only once googleMap is set. The retained
 * fragment forwards lifecycle calls to the MapView while its view exists.
 */
package rs.belrevia.mobtrack24.vehiclemap;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.pengrad.mapscaleview.MapScaleView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import rs.belrevia.mobtrack24.R;
import rs.belrevia.mobtrack24.net.AppRegistry;

public class MapFragment extends Fragment {

	private MapScaleView scaleView;
	private MapView mapView;
	private SharedPreferences prefs;
	private ImageButton satelliteButton;
	/**
	 * Package-private so MapMarkersCallback can draw on it; null until setupMap runs.
	 */
	GoogleMap googleMap;

	public static MapFragment newInstance() {
		Bundle args = new Bundle();

		MapFragment fragment = new MapFragment();
		fragment.setArguments(args);


		return fragment;
	}

	/**
	 * Sends the stored user's credentials and client id; MapMarkersCallback replaces all markers
	 * and fits the camera to them only when zoomToBounds is true.
	 */
	public void loadLastMapData(boolean zoomToBounds) {
		AppRegistry.getService().getClientLastMsgMap(
				AppRegistry.getUser().getUsername(),
				AppRegistry.getUser().getPassword(),
				AppRegistry.getUser().getClientId(),
				new MapMarkersCallback(this, zoomToBounds));

	}

	public void setupMap(GoogleMap googleMap) {

		this.googleMap = googleMap;
		this.googleMap.setInfoWindowAdapter(new MarkerInfoAdapter(this));

		// Enable the my-location layer only when fine location permission is granted
		if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			this.googleMap.setMyLocationEnabled(true);
		}

		// Move, idle and change listeners all keep the scale bar in step with the zoom and the
		// latitude at the camera target, since the ground distance per pixel depends on both.
		this.googleMap.setOnCameraMoveListener(() -> {
			CameraPosition p = this.googleMap.getCameraPosition();
			scaleView.update(p.zoom, p.target.latitude);
		});

		this.googleMap.setOnCameraIdleListener(() -> {
			CameraPosition p = this.googleMap.getCameraPosition();
			scaleView.update(p.zoom, p.target.latitude);
		});

		this.googleMap.setOnCameraChangeListener(cameraPosition -> {
			scaleView.update(cameraPosition.zoom, cameraPosition.target.latitude);
		});
		this.googleMap.setIndoorEnabled(false);
		this.googleMap.setTrafficEnabled(false);
		this.googleMap.setBuildingsEnabled(true);
		this.googleMap.getUiSettings().setCompassEnabled(true);
		this.googleMap.getUiSettings().setRotateGesturesEnabled(true);
		this.googleMap.getUiSettings().setTiltGesturesEnabled(true);
		// The location dot can show, but its recenter button stays hidden.
		this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
		this.googleMap.getUiSettings().setZoomControlsEnabled(true);
		this.googleMap.getUiSettings().setZoomGesturesEnabled(true);
		this.googleMap.getUiSettings().setMapToolbarEnabled(true);

		// Fixed starting view at latitude 44, longitude 20.8, zoom 6.5, kept until a marker load
		// with zoomToBounds moves the camera.
		this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(44, 20.8), 6.5f));

		// Only HYBRID is ever stored, and choosing normal removes the key, so the default 0 and
		// any other value give the normal map and the plain globe icon.
		if (prefs.getInt("mapType", 0) == GoogleMap.MAP_TYPE_HYBRID) {
			satelliteButton.setImageResource(R.drawable.ic_action_globe_blue);
			this.googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		} else {
			satelliteButton.setImageResource(R.drawable.ic_action_globe);
			this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Need to call MapsInitializer before doing any CameraUpdateFactory calls
		try {
			// A failed initialization is printed and otherwise ignored.
			MapsInitializer.initialize(requireActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}

		prefs = AppRegistry.getPreferences();

		loadLastMapData(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Retaining keeps fields such as googleMap and prefs across configuration changes, while
		// onActivityCreated runs again and reloads the markers.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View rootView = inflater.inflate(R.layout.main_tab2, container, false);

		scaleView = rootView.findViewById(R.id.scaleView);
		scaleView.b();
		scaleView.c(true);

		mapView = rootView.findViewById(R.id.mapObject);
		// MapView needs each lifecycle call forwarded to it, starting here with the saved state.
		mapView.onCreate(savedInstanceState);

		mapView.getMapAsync(this::setupMap);

		satelliteButton = rootView.findViewById(R.id.btnSatellite);
		satelliteButton.setOnClickListener(view -> {
			if (googleMap == null) {
				return; // setupMap applies the stored type when the map arrives
			}

			// The map's current type decides the direction of the switch; the stored key and the
			// icon follow it.
			if (googleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
				satelliteButton.setImageResource(R.drawable.ic_action_globe);
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				prefs.edit().remove("mapType").apply();

			} else {
				satelliteButton.setImageResource(R.drawable.ic_action_globe_blue);
				googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				prefs.edit().putInt("mapType", GoogleMap.MAP_TYPE_HYBRID).apply();
			}
		});

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// The fragment is retained, so a new view brings a new MapView: this one ends with its view.
		mapView.onDestroy();
		mapView = null;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// mapView is null if no view was created or the view has been destroyed.
		if (mapView != null) {
			mapView.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mapView != null) {
			mapView.onLowMemory();
		}
	}

	@Override
	public void onPause() {
		// Pause is forwarded before super and resume after super, so the MapView stops inside and
		// starts inside the fragment's own active span.
		if (mapView != null) {
			mapView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mapView != null) {
			mapView.onResume();
		}
	}
}
