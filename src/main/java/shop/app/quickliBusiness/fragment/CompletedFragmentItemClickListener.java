/*
 * Opens CompletedDeliveriesActivity for a tapped row of the completed list. The clicked position
 * indexes the fragment's arrayList directly, and each getter of that item is copied into one
 * intent extra. The row order shown must therefore match arrayList order. A position past the
 * list's end throws IndexOutOfBoundsException before any activity starts.
 */
package shop.app.quickliBusiness.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import shop.app.quickliBusiness.Activities.CompletedDeliveriesActivity;

class CompletedFragmentItemClickListener implements AdapterView.OnItemClickListener {
    final CompletedFragment fragment;

    CompletedFragmentItemClickListener(final CompletedFragment completedFragment) {
        this.fragment = completedFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        // The intent is built from the fragment's host activity, and the activity is started
        // through the fragment itself.
        Intent in=new Intent(fragment.getActivity(),CompletedDeliveriesActivity.class);
        // "address" joins the street and the area with a comma, so "12 Main Rd" with "Sector 5"
        // gives "12 Main Rd, Sector 5". The area is also sent alone under "area".
        in.putExtra("address",fragment.arrayList.get(i).getDeliveryAddress()+", "+ fragment.arrayList.get(i).getDeliveryArea());
        in.putExtra("area", fragment.arrayList.get(i).getDeliveryArea());
        in.putExtra("cash", fragment.arrayList.get(i).getCash());
        // For a completed row, "time" carries the delivered time. "processingTime" below carries
        // getTime.
        in.putExtra("time", fragment.arrayList.get(i).getDeliveredtime());
        in.putExtra("number", fragment.arrayList.get(i).getNumber());
        in.putExtra("weight", fragment.arrayList.get(i).getWeight());
        in.putExtra("distance", fragment.arrayList.get(i).getDistance());
        in.putExtra("numberDeliveryBoy", fragment.arrayList.get(i).getDelivery_boy_number());
        in.putExtra("deliveryRate", fragment.arrayList.get(i).getDelivery_amount());
        in.putExtra("orderId", fragment.arrayList.get(i).getOrder_id());
        in.putExtra("random_pickup", fragment.arrayList.get(i).getRandom_pickup());
        in.putExtra("random_pickup_address",fragment.arrayList.get(i).getPick_address());
        in.putExtra("deliveredDate", fragment.arrayList.get(i).getDeliveredDate());
        in.putExtra("acceptedDate", fragment.arrayList.get(i).getAcceptedDate());
        in.putExtra("acceptedTime", fragment.arrayList.get(i).getAcceptedTime());
        in.putExtra("pickedTime", fragment.arrayList.get(i).getPickedTime());
        in.putExtra("pickedDate", fragment.arrayList.get(i).getPickedDate());
        in.putExtra("processingTime", fragment.arrayList.get(i).getTime());
        // The store distance charge comes from getStoreChangeAmt, and "isParent" further down
        // takes the item's parent id value, not a boolean.
        in.putExtra("storeDistanceCharge", fragment.arrayList.get(i).getStoreChangeAmt());
        in.putExtra("isPending", fragment.arrayList.get(i).getIsPending());
        in.putExtra("pickupLat", fragment.arrayList.get(i).getPickupLat());
        in.putExtra("pickupLong", fragment.arrayList.get(i).getPickupLong());
        in.putExtra("fromLat",fragment.arrayList.get(i).getFromLat());
        in.putExtra("fromLong",fragment.arrayList.get(i).getFromLong());
        in.putExtra("destinationLat",fragment.arrayList.get(i).getDestinationLat());
        in.putExtra("destinationLong",fragment.arrayList.get(i).getDestinationLong());
        in.putExtra("isParent",fragment.arrayList.get(i).getParentId());
        in.putExtra("suggestedRoute",fragment.arrayList.get(i).getSuggestedRoute());
        // The cancel date and time, the rating stars and the comment all travel with the same
        // intent, whatever their values are for this order.
        in.putExtra("cancelledDate", fragment.arrayList.get(i).getCancelledDate());
        in.putExtra("cancelledTime", fragment.arrayList.get(i).getCancelledTime());
        in.putExtra("stars",fragment.arrayList.get(i).getStars());
        in.putExtra("comment",fragment.arrayList.get(i).getComment());
        in.putExtra("store_shift_price_per_km",fragment.arrayList.get(i).getStoreShiftPricePerKm());
        in.putExtra("store_shift_package_charges",fragment.arrayList.get(i).getStoreShiftPackageCharges());
        // Each extra key is the name the started activity must look up. Renaming one here changes
        // what that activity finds under the old name.
        fragment.startActivity(in);
    }
}
