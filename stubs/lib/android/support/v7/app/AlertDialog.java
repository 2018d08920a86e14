// Stand-in for appcompat-v7 AlertDialog and its Builder, over the platform AlertDialog.
package android.support.v7.app;

import android.content.Context;
import android.view.View;

/**
 * In appcompat this class extends AppCompatDialog; this stub extends the platform AlertDialog.
 */
public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private View view;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context);
            if (view != null) {
                dialog.setView(view);
            }
            return dialog;
        }
    }
}
