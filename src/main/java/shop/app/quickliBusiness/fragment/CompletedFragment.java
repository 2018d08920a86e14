/*
 * Lists the orders the parent tab hands over: onCreateView inflates the shared orders-list layout
 * as a ListView, binds a MyCompletedAdapter to the list held so far and sends row taps to
 * CompletedFragmentItemClickListener along with this fragment.
 */
package shop.app.quickliBusiness.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import shop.app.quickliBusiness.Adapters.MyCompletedAdapter;
import shop.app.quickliBusiness.Data.InQueue;
import shop.app.quickliBusiness.R;

/**
 * Delivered and cancelled orders; a row opens its details, where a delivery can be rated.
 */
public class CompletedFragment extends Fragment {

    ArrayList<InQueue> arrayList = new ArrayList<InQueue>();
    MyCompletedAdapter myCompletedAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_orders_list, container, false);
        myCompletedAdapter = new MyCompletedAdapter(getActivity(), arrayList);
        listView.setAdapter(myCompletedAdapter);
        listView.setOnItemClickListener(new CompletedFragmentItemClickListener(this));
        return listView;
    }

    /**
     * May run before the view exists; the list is then only kept, and onCreateView builds the
     * adapter over it, while later calls also go straight to the adapter.
     */
    void sendData(ArrayList<InQueue> inQueueArrayList) {
        arrayList = inQueueArrayList;
        if (myCompletedAdapter != null) {
            myCompletedAdapter.sendDataToAdapter(inQueueArrayList);
        }
    }
}
