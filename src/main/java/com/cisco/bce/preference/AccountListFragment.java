/*
 * Builds the settings screen's account list from three parts, in this order: a synthetic "general"
 * entry, every stored account, and a trailing add-account row. onCreateView inflates the layout
 * and fills the list. The click listener is given the same account list the labels came from, so a
 * row position maps directly to an account index. onResume only sets the screen title.
 */
package com.cisco.bce.preference;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cisco.bce.R;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.dbObject.Account;

import java.util.ArrayList;

public class AccountListFragment extends Fragment {

   private ListView listView;
   
   /**
    * Row labels are built from accountList one for one. The only extra label is the last one, and
    * it has no matching account.
    */
   private void initListView(View v) {
      listView = (ListView) v.findViewById(R.id.listView);
      
      ArrayList <Account> accountList = new ArrayList<Account>();
      // The entry with id -1 is not a stored account. It comes first, so every stored account
      // appears one position later than in the DAO result.
      accountList.add(new Account(-1L, getString(R.string.pref_general), "", ""));
      
      accountList.addAll(DatabaseManager.getDatabase().getAccountDao().getAll());
      
      ArrayList <String> labelList = new ArrayList<String>(accountList.size());
      
      for (int i=0; i<accountList.size(); i++) {
         // Prefer the email address as the row text and fall back to the label when the address is
         // null or empty.
         String label = accountList.get(i).getEmailAddress();
         if (label == null || label.isEmpty()){
            label=accountList.get(i).getLabel();
         }
         labelList.add(label);
      }
      // The add-account label is added to labelList but not to accountList, so its position always
      // equals accountList.size(). For example, two stored accounts give accountList size 3, and
      // the add row sits at position 3.
      labelList.add(getString(R.string.pref_add_account));
      
      ArrayAdapter <String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.settings_phone_item, R.id.text, labelList);
      listView.setAdapter(adapter);
      // The listener keeps a reference to accountList, so positions must stay in step with
      // labelList.
      listView.setOnItemClickListener(new AccountListItemClickListener(this, accountList));
   }
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
      View mainView = inflater.inflate(R.layout.fragm_phone_preference, container, false);
      initListView(mainView);
      
      return mainView;
   }
   
   @Override
   public void onResume() {
      super.onResume();
      
      // Set Screen Title
      getActivity().setTitle(R.string.activity_configuration);
   }
}
