/*
 * Handles taps on the support list of SupportActivity by position. Row 0 opens the FAQs, and row 1
 * opens a support conversation under the activity's name with the name and email form hidden. Row
 * 2 starts HelpFragment through an Intent, and any other row does nothing.
 */
package shop.app.quickliBusiness.Activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.helpshift.Core;
import com.helpshift.support.Support;

import java.util.HashMap;

import shop.app.quickliBusiness.fragment.HelpFragment;

class SupportItemClickListener implements AdapterView.OnItemClickListener {
final SupportActivity activity;
SupportItemClickListener(SupportActivity help){
        activity=help;
        }
        @Override
        public void onItemClick(AdapterView<?> parent,View v,int position,long id){
        switch(position){
        case 0:
        Support.showFAQs(activity);
        break;
        case 1:
        // The email is set empty, and the config below hides the name and email fields in the
        // conversation.
        Core.setNameAndEmail(activity.name,"");
        HashMap config=new HashMap();
        config.put("hideNameAndEmail",true);
        Support.showConversation(activity,config);
        break;
        case 2:
        Intent intent=new Intent(activity,HelpFragment.class);
        activity.startActivity(intent);
        break;
        default:
        break;
        }
        }
}
