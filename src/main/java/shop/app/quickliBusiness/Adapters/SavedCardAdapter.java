/*
 * Supplies the rows for a list of saved payment cards, one row per SavedCardInfo in the list given
 * to the constructor. Each new row is inflated from a layout, and its child views are looked up
 * once and kept in a ViewHolderItem stored as the row's tag. A recycled row reuses that holder.
 * Each row shows the card's account number, plus a label and icon chosen by the card's name.
 */
package shop.app.quickliBusiness.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import shop.app.quickliBusiness.Data.SavedCardInfo;
import shop.app.quickliBusiness.R;

public class SavedCardAdapter extends BaseAdapter {

    Context ctxt;
    ArrayList<SavedCardInfo> arrayList ;
    TextView mode,timeStamp,rechargeAmount,txnRefNum;
    /**
     * Points at the holder of whichever row was bound last. Every getView call reassigns it, so it
     * only has meaning inside a single call.
     */
    ViewHolderItem viewHolder;


    public SavedCardAdapter(Context ctx, ArrayList<SavedCardInfo> arr)
    {
        ctxt = ctx;
        // The caller's list is kept by reference, not copied. getCount and getView therefore see
        // any later additions or removals the caller makes to it.
        arrayList = arr;
    }



    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View v=convertView;
        // Only this branch builds a holder and stores it as the tag. The else branch depends on
        // every recycled row having come from here, so getTag always returns a ViewHolderItem.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) ctxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.activity_saved_cards, null);

            viewHolder = new ViewHolderItem();
            viewHolder.accNo = (TextView) v.findViewById(R.id.account_no);
            viewHolder.savedCardName = (TextView) v.findViewById(R.id.textView2);
            viewHolder.imgCardType = (ImageView) v.findViewById(R.id.creditImage);
            viewHolder.editText = (EditText)v.findViewById(R.id.cvv_list) ;
            v.setTag(viewHolder);
        }else
        {
            viewHolder = (ViewHolderItem) v.getTag();
        }




        viewHolder.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        viewHolder.accNo.setText(arrayList.get(position).getAccNo());

        // Only a name equal to "debit" ignoring case, such as "DEBIT", gets the debit label and
        // icon. Any other text, including "" or "credit", falls to the credit branch, and a null
        // name throws here.
        if(arrayList.get(position).getNameOfCard().equalsIgnoreCase("debit")){
            viewHolder.savedCardName.setText("Debit Card");
            viewHolder.imgCardType.setImageResource(R.drawable.debit_card_icon);

        }else{
            viewHolder.savedCardName.setText("Credit Card");
            viewHolder.imgCardType.setImageResource(R.drawable.credit_card_icon);
        }

        return v;
   }

    /**
     * Caches the four child views of one row so rebinding a recycled row skips the findViewById
     * lookups.
     */
    class ViewHolderItem {

        TextView savedCardName,accNo;
        EditText editText;
        ImageView imgCardType;
    }
}
