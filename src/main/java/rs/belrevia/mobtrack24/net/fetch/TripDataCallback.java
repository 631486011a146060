/*
 * Receives either both lists from a trip load, or the failure, where null marks an HTTP error.
 */
package rs.belrevia.mobtrack24.net.fetch;

import java.util.ArrayList;

import rs.belrevia.mobtrack24.entity.ObjectMapData;

public interface TripDataCallback {
	void onTripDataLoaded(ArrayList<ObjectMapData> mapDataList, ArrayList<Object> tripStopsList);

	void onFailure(Exception e);
}
