/*
 * Opens InProgressDeliveriesActivity for a tapped row of the in-progress list. The clicked
 * position indexes the fragment's arrayList, and a subset of that item's fields is copied into
 * intent extras. An index past the list's end throws IndexOutOfBoundsException before the screen
 * opens.
 */
package shop.app.quickliBusiness.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import shop.app.quickliBusiness.Activities.InProgressDeliveriesActivity;

class InProgressFragmentItemClickListener implements AdapterView.OnItemClickListener {
    final InProgressFragment fragment;

    InProgressFragmentItemClickListener(final InProgressFragment inProgressFragment) {
        this.fragment = inProgressFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        Intent in=new Intent(fragment.getActivity(),InProgressDeliveriesActivity.class);
        // The full address is the street plus ", " plus the area, and the area is also sent alone
        // under "area".
        in.putExtra("address",fragment.arrayList.get(i).getDeliveryAddress()+", "+ fragment.arrayList.get(i).getDeliveryArea());
        in.putExtra("area", fragment.arrayList.get(i).getDeliveryArea());
        in.putExtra("cash", fragment.arrayList.get(i).getCash());
        // Here "time" takes the picked time, and "deliveredDate" below takes the picked date. The
        // completed-list listener fills these keys with delivered values instead.
        in.putExtra("time", fragment.arrayList.get(i).getPickedTime());
        in.putExtra("number", fragment.arrayList.get(i).getNumber());
        in.putExtra("weight", fragment.arrayList.get(i).getWeight());
        in.putExtra("distance", fragment.arrayList.get(i).getDistance());
        in.putExtra("orderId", fragment.arrayList.get(i).getOrder_id());
        in.putExtra("deliveryRate", fragment.arrayList.get(i).getDelivery_amount());
        in.putExtra("random_pickup", fragment.arrayList.get(i).getRandom_pickup());
        in.putExtra("random_pickup_address",fragment.arrayList.get(i).getPick_address());
        in.putExtra("deliveredDate", fragment.arrayList.get(i).getPickedDate());
        in.putExtra("acceptedDate", fragment.arrayList.get(i).getAcceptedDate());
        in.putExtra("acceptedTime", fragment.arrayList.get(i).getAcceptedTime());
        in.putExtra("pickedDate", fragment.arrayList.get(i).getPickedDate());
        in.putExtra("processingTime", fragment.arrayList.get(i).getTime());
        fragment.arrayList.get(i).getWeight();
        fragment.arrayList.get(i).getDistance();
        // The delivery boy number and store distance charge are added last, after the date and
        // time extras.
        in.putExtra("numberDeliveryBoy", fragment.arrayList.get(i).getDelivery_boy_number());
        in.putExtra("storeDistanceCharge", fragment.arrayList.get(i).getStoreChangeAmt());
        fragment.startActivity(in);
    }
}
