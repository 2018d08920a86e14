/*
 * RecyclerView adapter that shows stored notifications, each row holding a description and a date.
 * A long press on a row deletes that notification from the database through DatabaseHelperClass,
 * by model id, and then from the list, with a removal animation. swap reorders two items in memory
 * only and writes nothing to the database. The list is kept by reference, so the caller's list
 * changes too.
 */
package shop.app.quickliBusiness.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import shop.app.quickliBusiness.DatabaseHelper.DatabaseHelperClass;
import shop.app.quickliBusiness.DatabaseHelper.NotifsModel;
import shop.app.quickliBusiness.R;

public class NotifsAdapter extends RecyclerView.Adapter<NotifsAdapter.ViewHolder> {

    private List<NotifsModel> notifsList;
    private Context context;

    public NotifsAdapter(Context context, List<NotifsModel> notifsAdapterList) {
        this.context = context;
        this.notifsList = notifsAdapterList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false applies the parent's layout params and
        // leaves attaching the view to RecyclerView.
        View v = LayoutInflater.from(context).inflate(R.layout.list_item_notification, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindNotifs(notifsList.get(position).getNotifsDescription(), notifsList.get(position).getDate());
    }

    @Override
    public int getItemCount() {
        return notifsList.size();
    }

    /**
     * The database row is deleted before the list entry, and the position must be a valid index
     * into notifsList.
     */
    public void remove(int position) {
        NotifsModel notifsModel = notifsList.get(position);
        DatabaseHelperClass databaseHelperClass = DatabaseHelperClass.getInstance(context);
        databaseHelperClass.deleteNotifs(notifsModel.getId());
        notifsList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * The new order is not saved, so it lasts only as long as this list.
     */
    public void swap(int firstPosition, int secondPosition) {
        Collections.swap(notifsList, firstPosition, secondPosition);
        notifyItemMoved(firstPosition, secondPosition);
    }

    // holder class to hold reference
    public class ViewHolder extends RecyclerView.ViewHolder {
        //ViewHolder Pattern

        public final TextView notificationTextView;
        public final TextView dateTextView;

        public ViewHolder(View view) {
            super(view);
            notificationTextView = (TextView) view.findViewById(R.id.notification_desc);
            dateTextView = (TextView) view.findViewById(R.id.dateTv);
            // A long press removes the row, from the list and the database.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The position is looked up when the press happens rather than captured at
                    // bind time, so it stays correct after earlier moves or removals.
                    remove(((RecyclerView) v.getParent()).getChildAdapterPosition(v));
                    return true;
                }
            });
        }

        public void bindNotifs(String notificationDesc, String date) {
            notificationTextView.setText(notificationDesc);
            dateTextView.setText(date);
        }
    }

}
