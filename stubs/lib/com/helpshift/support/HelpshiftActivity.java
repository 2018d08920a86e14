// Stand-in for the Helpshift SDK's support screens: a plain FAQ list, or a conversation whose
// messages are kept for the running app and signed with the name given to com.helpshift.Core.
// Views are built in code (the SDK brings no layouts here).
package com.helpshift.support;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.helpshift.Core;

import java.util.ArrayList;
import java.util.List;

/**
 * FAQs are a fixed list built in, and sent messages only join a static in-memory list: unlike the
 * SDK, none reach a support team, no reply comes, and all are lost when the process ends.
 */
public class HelpshiftActivity extends Activity {

    public static final String EXTRA_MODE = "helpshift_mode";
    public static final String MODE_FAQS = "faqs";
    public static final String MODE_CONVERSATION = "conversation";

    static final String[][] FAQS = {
            {"How do I book a delivery?", "Open the Book tab, choose the drop location and send the request."},
            {"How do I add money?", "Use Recharge on the main screen; deliveries are paid from the balance."},
            {"Where can I see my orders?", "The Orders tab lists waiting, in progress and completed deliveries."}};

    /** Messages sent in this run of the app, oldest first. */
    static final List<String> messages = new ArrayList<String>();

    LinearLayout list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        if (MODE_CONVERSATION.equals(getIntent().getStringExtra(EXTRA_MODE))) {
            setTitle("Conversation");
            for (String message : messages) {
                addText(message);
            }
            final EditText input = new EditText(this);
            input.setHint("Type your message");
            Button send = new Button(this);
            send.setText("Send");
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = input.getText().toString().trim();
                    if (text.length() > 0) {
                        // With no name set, Core.getName gives "" and the message starts with ":
                        // ".
                        String message = Core.getName() + ": " + text;
                        messages.add(message);
                        addText(message);
                        input.setText("");
                    }
                }
            });
            root.addView(input);
            root.addView(send);
        } else {
            setTitle("FAQs");
            for (String[] faq : FAQS) {
                addText(faq[0]);
                addText(faq[1]);
            }
        }
        setContentView(root);
    }

    void addText(String text) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setPadding(24, 12, 24, 12);
        list.addView(textView);
    }
}
