/*
 * Lists the saved instances from the Account JSON under INSTANCE_LIST. Each onResume shows the
 * progress bar and runs loadInstances on a background thread through AsyncTask.execute.
 * loadInstances parses the list and builds the adapter there, then posts to the UI thread to swap
 * the progress bar for the list or the empty-list text. onEdit opens InstanceSettingsFragment for
 * the chosen index.
 */
package app.otp.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import android.content.Context;

import com.google.gson.Gson;

import app.model.Account;
import preferences.PreferenceKeys;
import preferences.PreferenceStore;
import app.ui.instances.InstanceListAdapter;

import org.dralatec.arcos.otp.ApplicationContextHolder;
import org.dralatec.pam.otp.R;

// Fragment to handle all the Account Instance List and their functionalities
public class ManageInstanceFragment extends Fragment implements InstanceListAdapter.OnEditListener {
    private RecyclerView instanceRecyclerView;
    private TextView noInstanceText;
    private ProgressBar progressBar;
    Account instanceList = null;
    InstanceListAdapter instanceAdapter;
    /**
     * Written on the background thread before the UI runnable is posted, then read inside that
     * runnable.
     */
    private boolean hasNoInstances;
    private ApplicationContextHolder appContextHolder;
    private Context context;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.manage_instance, container, false);
        appContextHolder = ApplicationContextHolder.getInstance();
        progressBar = rootView.findViewById(R.id.cpb_manage_instance);
        noInstanceText = rootView.findViewById(R.id.tv_no_instance);
        noInstanceText.setVisibility(View.GONE);

        instanceRecyclerView = rootView.findViewById(R.id.rv_manage_instance);
        instanceRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        instanceRecyclerView.setVisibility(View.GONE);
        // Must be the hosting Activity, since loadInstances casts it to Activity to reach the UI
        // thread.
        context = getActivity();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        progressBar.setVisibility(View.VISIBLE);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                loadInstances();
            }
        });
    }

    public void loadInstances(){
        String instanceListString = PreferenceStore.getString(context,PreferenceKeys.INSTANCE_LIST);
        // Both an empty stored string and a parsed account with no instances count as having
        // nothing to show.
        if(instanceListString.isEmpty()){
            hasNoInstances = true;
        }
        else {
            instanceList = new Gson().fromJson(instanceListString, Account.class);
            hasNoInstances = instanceList.getInstances().isEmpty();
            if(!hasNoInstances) {
                // Built off the UI thread but attached to the RecyclerView only inside the UI
                // runnable below.
                instanceAdapter = new InstanceListAdapter(context, instanceList, instanceRecyclerView, noInstanceText, this,appContextHolder);
            }
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                if(hasNoInstances){
                    noInstanceText.setVisibility(View.VISIBLE);
                }
                else{
                    instanceRecyclerView.setVisibility(View.VISIBLE);
                    instanceRecyclerView.setAdapter(instanceAdapter);
                }
            }
        });
    }


    @Override
    public void onEdit(int instanceNumber) {

        Fragment settingsFragment = new InstanceSettingsFragment();
        Bundle args = new Bundle();
        // InstanceSettingsFragment reads this key, where -1 means add and any other value is a
        // list index.
        args.putInt("instanceNumber", instanceNumber);
        settingsFragment.setArguments(args);
        FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
        // Replaces the fragment in container_body; this transaction adds no back stack entry.
        fragmentTransaction.replace(R.id.container_body, settingsFragment);
        fragmentTransaction.commit();
    }
}
