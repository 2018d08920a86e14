/*
 * Lists the orders the parent tab hands over: onCreateView inflates the shared orders-list layout
 * as a ListView, binds a MyProgressAdapter to the list held so far and sends row taps to
 * InProgressFragmentItemClickListener along with this fragment.
 */
package shop.app.quickliBusiness.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import shop.app.quickliBusiness.Adapters.MyProgressAdapter;
import shop.app.quickliBusiness.Data.InQueue;
import shop.app.quickliBusiness.R;

/**
 * Orders picked up and on their way; a row opens its details.
 */
public class InProgressFragment extends Fragment {

    ArrayList<InQueue> arrayList = new ArrayList<InQueue>();
    MyProgressAdapter myProgressAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_orders_list, container, false);
        myProgressAdapter = new MyProgressAdapter(getActivity(), arrayList);
        listView.setAdapter(myProgressAdapter);
        listView.setOnItemClickListener(new InProgressFragmentItemClickListener(this));
        return listView;
    }

    /**
     * Keeps the newest list even while the adapter is null, so a view built later starts from it;
     * once the adapter exists, each call also passes the list to it.
     */
    void sendData(ArrayList<InQueue> inQueueArrayList) {
        arrayList = inQueueArrayList;
        if (myProgressAdapter != null) {
            myProgressAdapter.sendDataToAdapter(inQueueArrayList);
        }
    }
}
