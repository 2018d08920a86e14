/*
 * Parses the saved payment options returned by a Citrus SDK task into SavedCardInfo items and
 * shows them in the activity's list. When the "paymentOptions" array is non-empty, each entry's
 * number, token and type become one item appended to savedCardInfoArrayList. The saved-cards
 * section is then made visible, an adapter is bound and taps are routed to
 * SavedCardItemClickListener. An empty array leaves the section as it is, and malformed JSON is
 * only printed.
 */
package shop.app.quickliBusiness.Activities;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.citrus.mobile.Callback;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;

import shop.app.quickliBusiness.Adapters.SavedCardAdapter;
import shop.app.quickliBusiness.Data.SavedCardInfo;
import shop.app.quickliBusiness.R;

class SavedCardsCallback implements Callback {
    final PayOptionsActivity activity;

    SavedCardsCallback(final PayOptionsActivity payOptionsActivity) {
        activity = payOptionsActivity;
    }

    @Override
    public void onTaskexecuted(String response, String error) {
        SavedCardInfo savedCardInfo;
        try {
            activity.jsonObject = JSONObjectInstrumentation.init(response);
            if (activity.jsonObject.getJSONArray("paymentOptions").length() != 0) {

                for (int i = 0; i < activity.jsonObject.getJSONArray("paymentOptions").length(); i++) {
                    savedCardInfo = new SavedCardInfo();
                    String accountNo = activity.jsonObject.getJSONArray("paymentOptions").getJSONObject(i).getString("number");
                    String token = activity.jsonObject.getJSONArray("paymentOptions").getJSONObject(i).getString("token");
                    String nameOfCard = activity.jsonObject.getJSONArray("paymentOptions").getJSONObject(i).getString("type");
                    savedCardInfo.setAccNo(accountNo);
                    savedCardInfo.setNameOfCard(nameOfCard);
                    savedCardInfo.setToken(token);
                    // Items are appended, so a second response adds to the cards already in the
                    // list instead of replacing them.
                    activity.savedCardInfoArrayList.add(savedCardInfo);
                    // Only the last four digits go to the log.
                    Log.d("secret , acc no", accountNo.substring(Math.max(0, accountNo.length() - 4)));
                }
                // The adapter is built after the loop so it holds every entry; its positions match
                // the list indexes that PayButtonClickListener later reads tokens from.
                SavedCardAdapter adapter = new SavedCardAdapter(activity.getApplicationContext(), activity.savedCardInfoArrayList);
                (activity.findViewById(R.id.relative_savedcards)).setVisibility(LinearLayout.VISIBLE);
                ((TextView) (activity.findViewById(R.id.saved_cards))).setVisibility(View.VISIBLE);
                activity.listView.setVisibility(View.VISIBLE);
                activity.listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();


                activity.listView.setOnItemClickListener(new SavedCardItemClickListener(this));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
