package shop.app.quickliBusiness.Activities;

import android.os.AsyncTask;

import com.citrus.mobile.Callback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import shop.app.quickliBusiness.Data.UrlOfApi;

/**
 * Fetches the server's signed bill for an amount (GET billUrl?amount= under UrlOfApi.RootUrl) and
 * hands (bill, "") or (null, error) to the callback.
 */
public class GetBill extends AsyncTask<Void, Void, String> {

    final String billUrl;
    final float amount;
    final Callback callback;
    String error = "";

    public GetBill(String billUrl, float amount, Callback callback) {
        this.billUrl = billUrl;
        this.amount = amount;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(UrlOfApi.RootUrl + billUrl + "?amount=" + amount).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                error = "Could not get the bill (" + connection.getResponseCode() + ")";
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder bill = new StringBuilder();
            for (String line; (line = reader.readLine()) != null; ) {
                bill.append(line);
            }
            reader.close();
            return bill.toString();
        } catch (IOException e) {
            error = "Could not get the bill";
            return null;
        }
    }

    @Override
    protected void onPostExecute(String bill) {
        callback.onTaskexecuted(bill, error);
    }
}
