/*
 * Decides where the "available runners" button leads, using the fragment's preferences, map and
 * place state. With the random-pick preference off, it validates the destination and opens the
 * order submission screen. With it on, it first measures the pickup point's distance from the
 * store coordinates saved in preferences. The pickup point is the chosen pickup place, or the map
 * camera centre if none was chosen. Pickups farther than 1 km open the pickup address editor;
 * nearer ones take the same destination checks as the plain path.
 */
package shop.app.quickliBusiness.Activities;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

/**
 * Available Runners button click listener.
 */
class AvailableRunnersClickListener implements View.OnClickListener {
    /**
     * The fragment whose preferences, map camera, places and coordinates are read on each click;
     * the listener keeps no state of its own.
     */
    final AvailableRunnersFragment fragment;

    AvailableRunnersClickListener(AvailableRunnersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Created fresh per click and filled only on the submission paths; the destination keys it
        // receives are read by the next screen.
        Bundle bundle = new Bundle();

        // The preference is matched to "yes" ignoring case; a missing preference defaults to an
        // empty string and takes the final else-if branch.
        if (fragment.sharedPreferences.getString(Constant.SharedPrefs.RANDOM_PICK, "").equalsIgnoreCase("yes")) {
            if (fragment.placePickup == null) {
                // With no pickup place chosen, the map camera centre stands in as the pickup
                // point.
                double randomLocLat = fragment.latLngCamera.latitude;
                double randomLocLng = fragment.latLngCamera.longitude;

                Location randomLocation = new Location("randomLocation");
                randomLocation.setLatitude(randomLocLat);
                randomLocation.setLongitude(randomLocLng);

                // Store coordinates are stored as strings and parsed here, so parseDouble throws
                // if either key is absent or not numeric.
                Double storeLatitude = Double.parseDouble(fragment.sharedPreferences.getString("latitude", ""));
                Double storeLongitude = Double.parseDouble(fragment.sharedPreferences.getString("longitude", ""));

                Location storeLocation = new Location("store location");
                storeLocation.setLatitude(storeLatitude);
                storeLocation.setLongitude(storeLongitude);

                // Pickups farther than 1 km from the store go through the pickup address editor
                if (randomLocation.distanceTo(storeLocation) > 1000) {
                    // Example: distanceTo returns metres, so a pickup 1,200 m away lands here,
                    // while one 800 m away goes on to validation below.
                    Intent intent = new Intent(fragment.getActivity(), EditPickupAddressActivity.class);
                    intent.putExtra("isAbove1km", "yes");
                    intent.putExtra("pickupAddress", fragment.mAddressOutput);
                    intent.putExtra("pickupLocation", fragment.mAreaOutput);
                    // City comes from the fragment's address lookup output here, whereas the
                    // chosen-place path below resolves it with fetchCityName.
                    intent.putExtra("pickupCity", fragment.mCityOutput);
                    intent.putExtra("randomPickupLat", fragment.latLngCamera.latitude);
                    intent.putExtra("randomPickupLng", fragment.latLngCamera.longitude);
                    intent.putExtras(bundle);
                    fragment.startActivity(intent);
                } else if (fragment.validateFields()) {
                    // The drop city is resolved from the destination coordinates in ltn, not from
                    // the pickup point.
                    String strCityName = fragment.fetchCityName(fragment.ltn.latitude, fragment.ltn.longitude);
                    // A destination place is required; without one the user gets the location
                    // alert instead.
                    if (fragment.place != null && fragment.place.getName().toString() != null) {
                        bundle.putString(Constant.KEY.DESTINATION_LOCATION, fragment.place.getName().toString());
                        bundle.putString(Constant.KEY.DEFAULT_DROP_CITY, strCityName);
                        bundle.putDouble(Constant.KEY.DEFAULT_LATITUDE, fragment.ltn.latitude);
                        bundle.putDouble(Constant.KEY.DEFAULT_LONGITUDE, fragment.ltn.longitude);
                        // The ETA is a fixed 20, passed as an int.
                        bundle.putInt(Constant.KEY.ETA, 20);
                        Intent intent = new Intent(fragment.getActivity(), SubmitOrderDetailsDummy.class);
                        // On the submission path the pickup extras are sent as empty strings,
                        // unlike the editor path, which carries the picked address.
                        intent.putExtra("pickupAddress", "");
                        intent.putExtra("pickupLocation", "");
                        intent.putExtra("pickupCity", "");
                        intent.putExtras(bundle);
                        fragment.startActivity(intent);
                    } else {
                        fragment.showAlertMessage("Couldn't detect your location. Please chose alternate nearby location to proceed");
                    }
                } else {
                    fragment.showAlertMessage("Please select destination location to proceed");
                }
            } else {
                // A chosen pickup place supplies the point measured against the store.
                double randomLocLat = fragment.ltnPickup.latitude;
                double randomLocLng = fragment.ltnPickup.longitude;

                Location randomLocation = new Location("randomLocation");
                randomLocation.setLatitude(randomLocLat);
                randomLocation.setLongitude(randomLocLng);

                Double storeLatitude = Double.parseDouble(fragment.sharedPreferences.getString("latitude", ""));
                Double storeLongitude = Double.parseDouble(fragment.sharedPreferences.getString("longitude", ""));

                Location storeLocation = new Location("store location");
                storeLocation.setLatitude(storeLatitude);
                storeLocation.setLongitude(storeLongitude);

                if (randomLocation.distanceTo(storeLocation) > 1000) {
                    Intent intent = new Intent(fragment.getActivity(), EditPickupAddressActivity.class);
                    intent.putExtra("isAbove1km", "yes");
                    intent.putExtra("pickupAddress", fragment.placePickup.getAddress());
                    intent.putExtra("pickupLocation", fragment.placePickup.getName());
                    // The pickup city is looked up from the chosen pickup coordinates rather than
                    // taken from the fragment's address output.
                    intent.putExtra("pickupCity", fragment.fetchCityName(fragment.ltnPickup.latitude, fragment.ltnPickup.longitude));
                    intent.putExtra("randomPickupLat", fragment.ltnPickup.latitude);
                    intent.putExtra("randomPickupLng", fragment.ltnPickup.longitude);
                    intent.putExtras(bundle);
                    fragment.startActivity(intent);
                } else if (fragment.validateFields()) {
                    String strCityName = fragment.fetchCityName(fragment.ltn.latitude, fragment.ltn.longitude);
                    if (fragment.place != null && fragment.place.getName().toString() != null) {
                        bundle.putString(Constant.KEY.DESTINATION_LOCATION, fragment.place.getName().toString());
                        bundle.putString(Constant.KEY.DEFAULT_DROP_CITY, strCityName);
                        bundle.putDouble(Constant.KEY.DEFAULT_LATITUDE, fragment.ltn.latitude);
                        bundle.putDouble(Constant.KEY.DEFAULT_LONGITUDE, fragment.ltn.longitude);
                        bundle.putInt(Constant.KEY.ETA, 20);
                        Intent intent = new Intent(fragment.getActivity(), SubmitOrderDetailsDummy.class);
                        intent.putExtra("pickupAddress", "");
                        intent.putExtra("pickupLocation", "");
                        intent.putExtra("pickupCity", "");
                        intent.putExtras(bundle);
                        fragment.startActivity(intent);
                    } else {
                        fragment.showAlertMessage("Couldn't detect your location. Please chose alternate nearby location to proceed");
                    }
                } else {
                    fragment.showAlertMessage("Please select destination location to proceed");
                }
            }
        } else if (fragment.validateFields()) {
            // With random pick off there is no distance check; only the destination is validated
            // before submitting.
            String strCityName = fragment.fetchCityName(fragment.ltn.latitude, fragment.ltn.longitude);
            if (fragment.place.getName().toString() != null) {
                bundle.putString(Constant.KEY.DESTINATION_LOCATION, fragment.place.getName().toString());
                bundle.putString(Constant.KEY.DEFAULT_DROP_CITY, strCityName);
                bundle.putDouble(Constant.KEY.DEFAULT_LATITUDE, fragment.ltn.latitude);
                bundle.putDouble(Constant.KEY.DEFAULT_LONGITUDE, fragment.ltn.longitude);
                bundle.putInt(Constant.KEY.ETA, 20);
                Intent intent = new Intent(fragment.getActivity(), SubmitOrderDetailsDummy.class);
                // The bundle keys and the pickup extra names are all distinct, so adding the
                // bundle before the extras gives the same intent as adding it after.
                intent.putExtras(bundle);
                intent.putExtra("pickupAddress", "");
                intent.putExtra("pickupLocation", "");
                intent.putExtra("pickupCity", "");
                fragment.startActivity(intent);
            } else {
                fragment.showAlertMessage("Couldn't detect your location. Please chose alternate nearby location to proceed");
            }
        } else {
            fragment.showAlertMessage("Please select destination location to proceed");
        }
    }
}
