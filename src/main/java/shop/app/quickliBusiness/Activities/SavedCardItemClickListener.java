/*
 * Handles taps on the saved-card list. It collapses the CVV area of the previously selected row,
 * then expands and focuses the tapped row's CVV field. It records the selection on the activity
 * and wires that row's pay button to a PayButtonClickListener for the tapped position.
 */
package shop.app.quickliBusiness.Activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import shop.app.quickliBusiness.R;

class SavedCardItemClickListener implements AdapterView.OnItemClickListener {
    final SavedCardsCallback savedCardsCallback;

    SavedCardItemClickListener(final SavedCardsCallback savedCardsCallback) {
        this.savedCardsCallback = savedCardsCallback;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A current of -1 means there is no previous row to collapse.
        if (savedCardsCallback.activity.current != -1) {
            // getChildAt takes a visible-child index, so the adapter position is made relative to
            // the first visible row; a row scrolled out of sight gives null.
            View previousView = adapterView.getChildAt(savedCardsCallback.activity.current - adapterView.getFirstVisiblePosition());
            if (previousView != null) {
                previousView.findViewById(R.id.relative_cvv_list)
                        .setVisibility(View.GONE);
                previousView.findViewById(R.id.next_arrow).setVisibility(View.VISIBLE);
            }
        }
        view.findViewById(R.id.relative_cvv_list).setVisibility(View.VISIBLE);
        savedCardsCallback.activity.current = i;
        savedCardsCallback.activity.cvvEdit = (EditText) view.findViewById(R.id.cvv_list);
        savedCardsCallback.activity.cvvEdit.requestFocus();
        ImageView nextArrow = (ImageView) view.findViewById(R.id.next_arrow);
        nextArrow.setVisibility(View.GONE);

        TextView button = (TextView) view.findViewById(R.id.btn_pay);

        // A new listener is set on every selection; it carries the position i, which is later used
        // to pick the card token from savedCardInfoArrayList.
        button.setOnClickListener(new PayButtonClickListener(this, i));
    }
}
