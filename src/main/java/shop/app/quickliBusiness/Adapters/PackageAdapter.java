/*
 * Lists the packages of an order being built, one row per PackageModel, each showing number, cash,
 * change, address, a "package #n details" label and a menu icon. Tapping the icon stores the row's
 * position in a shared field and opens a popup with edit and delete. Edit works only when
 * className is "submitOrderDetails". It starts DeliveryDetailsActivity for a result with
 * EDIT_PACKAGE and the package. Delete removes the row unless it is the last one, in which case a
 * dialog offers to close the host screen instead. The edit, dialog and close paths cast the
 * context to SubmitOrderDetailsDummy.
 */
package shop.app.quickliBusiness.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import shop.app.quickliBusiness.Activities.DeliveryDetailsActivity;
import shop.app.quickliBusiness.Activities.SubmitOrderDetailsDummy;
import shop.app.quickliBusiness.Data.PackageModel;
import shop.app.quickliBusiness.R;

public class PackageAdapter extends BaseAdapter {

    Context context;
    private AlertDialog alertDialog;
    /**
     * Request code passed to startActivityForResult when the edit screen is opened.
     */
    public static final int EDIT_PACKAGE = 1000;
    /**
     * Compared case-insensitively with "submitOrderDetails" to decide whether the edit menu item
     * does anything.
     */
    public String className;
    /**
     * Position of the row whose menu was opened last; the menu listener reads this field rather
     * than its own argument when it edits or deletes.
     */
    private int position = 0;
    ArrayList<PackageModel> arrayListPackages;

    public PackageAdapter(Context context, ArrayList arrayList, String className) {
        super();
        this.context = context;
        this.arrayListPackages = arrayList;
        this.className = className;
    }

    @Override
    public int getCount() {
        // No null check here, so the list given to the constructor must not be null.
        return arrayListPackages.size();
    }

    @Override
    public Object getItem(int position) {
        // Besides returning the position, this overwrites the same field the popup menu reads to
        // pick its row.
        this.position = position;
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.package_adapter_layout, null);
        }
        TextView phoneNumber = (TextView) convertView.findViewById(R.id.phone_number);
        TextView cashToCollect = (TextView) convertView.findViewById(R.id.cash_to_collect);
        TextView changeToGive = (TextView) convertView.findViewById(R.id.change_to_collect);
        TextView destinationAddress = (TextView) convertView.findViewById(R.id.destination_address);
        TextView packageCount = (TextView) convertView.findViewById(R.id.packageNumber);
        ImageView imgVMenu = (ImageView) convertView.findViewById(R.id.imgVMenu);

        // The listener is set on every bind, so a recycled row's icon always refers to the
        // position it currently shows.
        imgVMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popUpMenu(view, position, className);
            }
        });
        destinationAddress.setText(arrayListPackages.get(position).getDestinationAddress() + "\n" +
                arrayListPackages.get(position).getDestinationGoogleAddress());
        // Example: a stored number "9876543210" is shown as "+91-9876543210"; the prefix is added
        // whatever the stored value is.
        phoneNumber.setText("+91-" + arrayListPackages.get(position).getPhoneNumber());
        cashToCollect.setText("\u20B9" + arrayListPackages.get(position).getCashToCollect());
        changeToGive.setText("\u20B9" + arrayListPackages.get(position).getChangeToGive());
        // Positions are zero-based, so the first row reads "package #1 details".
        packageCount.setText("package #" + (position + 1) + " details");
        return convertView;
    }

    private void popUpMenu(View view, int position, String className) {

        // Stored before the popup is shown so the menu item handler knows which package to act on.
        this.position = position;
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_package_edit_delete, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean returnValue = false;

                switch (item.getItemId()) {
                    case R.id.edit:
                        if (className.equalsIgnoreCase("submitOrderDetails")) {
                            Intent intent = new Intent(context, DeliveryDetailsActivity.class);
                            // The package's position is sent under the "resultCode" extra, and the
                            // package itself under "packageModel".
                            intent.putExtra("resultCode", PackageAdapter.this.position);
                            intent.putExtra("packageModel", arrayListPackages.get(PackageAdapter.this.position));
                            ((SubmitOrderDetailsDummy) context).startActivityForResult(intent, EDIT_PACKAGE);
                            returnValue = true;
                        }
                        break;
                    case R.id.delete:
                        // Example: with three packages, delete removes the chosen one and
                        // refreshes the list. With one package, nothing is removed and the dialog
                        // asks for confirmation, so this path never empties the list.
                        if (PackageAdapter.this.arrayListPackages.size() > 1) {
                            PackageAdapter.this.arrayListPackages.remove(PackageAdapter.this.position);
                            PackageAdapter.this.notifyDataSetChanged();
                        } else if (PackageAdapter.this.arrayListPackages.size() == 1) {
                            showAlertDialog();
                        }
                        // Delete reports the click as handled even when only the dialog is shown.
                        // Edit reports it only when className matches.
                        returnValue = true;
                        break;
                }
                return returnValue;
            }
        });
        popup.show();
    }

    /**
     * Builds the last-package dialog from custom_alert_view. The dialog is kept in a field so its
     * button listeners can dismiss it.
     */
    public void showAlertDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = ((SubmitOrderDetailsDummy) context).getLayoutInflater();
            final View view = inflater.inflate(R.layout.custom_alert_view, null);
            builder.setView(view);
            alertDialog = builder.create();
            alertDialog.show();
            TextView dialogText = (TextView) view.findViewById(R.id.txtVDialogText);
            dialogText.setText("This is your last package. Do you want to delete?");
            Button btnOk = (Button) view.findViewById(R.id.dialogBtnOk);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirming dismisses the dialog and finishes the host activity; the package
                    // itself stays in the list.
                    alertDialog.dismiss();
                    ((SubmitOrderDetailsDummy) context).finish();
                }
            });
            Button btnCancel = (Button) view.findViewById(R.id.dialogBtnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
        } catch (Exception e) {
            // Any failure while building the dialog is only printed. A context that is not
            // SubmitOrderDetailsDummy fails at the inflater cast, before the dialog is created, so
            // no dialog appears.
            e.printStackTrace();
        }
    }


}
