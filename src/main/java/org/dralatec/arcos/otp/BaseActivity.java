/*
 * Hosts the main screen: a toolbar, a navigation drawer listed in a RecyclerView, and a body
 * container whose fragment navigateTo swaps by drawer position. onCreate builds the drawer, then
 * picks a start position from stored data: the OTP screen when at least one instance exists, and
 * the new-instance screen otherwise. When no instance list is stored but a validation code is, it
 * first turns the separate unique number, secret key and validation code into an Account with one
 * default Instance and saves that as JSON. Drawer taps close the drawer and call navigateTo with
 * the tapped row's adapter position.
 */
package org.dralatec.arcos.otp;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.dralatec.pam.otp.R;

import com.google.gson.Gson;
import app.model.Account;
import app.model.Instance;
import app.otp.ui.GenerateOtpFragment;
import app.otp.ui.InstanceSettingsFragment;
import app.otp.ui.ManageInstanceFragment;
import app.otp.ui.SupportFragment;
import preferences.PreferenceKeys;
import preferences.PreferenceStore;
import app.ui.instances.MenuAdapter;

public class BaseActivity extends AppCompatActivity {

    private Toolbar toolbar;
    RecyclerView.LayoutManager layoutManager;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    String[] titles;
    RecyclerView recyclerView;
    RecyclerView.Adapter drawerAdapter;
    /**
     * Seven icons handed to MenuAdapter with the titles array; entry 4 is the plus image, entry 5
     * the settings image, and the rest are transparent.
     */
    int drawerIcons[] = {R.drawable.icon_transparent, R.drawable.icon_transparent, R.drawable.icon_transparent, R.drawable.icon_transparent, R.drawable.plus, R.drawable.icon_settings, R.drawable.icon_transparent};
    /**
     * Last Account parsed from the stored instance list JSON, or built during onCreate's
     * migration; null until one of those happens.
     */
    Account instanceList = null;
    private ApplicationContextHolder appContextHolder;
    /**
     * Drawer position opened first; written in onCreate before the deferred navigateTo call reads
     * it.
     */
    private int startMode;

    /**
     * Maps a drawer position to an action: 1 and 7 start PasscodeActivity, and the rest choose a
     * fragment that replaces the body. Position 0 and any value above 7 set no fragment, so the
     * screen stays as it is.
     */
    public void navigateTo(int position) {

        Intent intent;
        Bundle args = new Bundle();
        Fragment fragment = null;

        switch (position) {
            case 1:
                // Old mode asks for the current passcode before PasscodeActivity moves on to
                // setting a new one.
                intent = new Intent(BaseActivity.this, PasscodeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(PreferenceKeys.PASSCODE_MODE, PreferenceKeys.PasscodeMode.Old);
                startActivity(intent);
                break;
            case 2:
                // An empty string means no instance list was ever saved, so the user goes to the
                // create-instance screen. A saved list with no instances only shows the notice and
                // keeps the current fragment.
                String instances = PreferenceStore.getString(this, PreferenceKeys.INSTANCE_LIST);
                if (!instances.isEmpty()) {
                    Gson converter = new Gson();
                    instanceList = converter.fromJson(instances, Account.class);
                    if (!instanceList.getInstances().isEmpty()) {
                        fragment = new GenerateOtpFragment();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.create_instance_notify, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    fragment = new InstanceSettingsFragment();
                    // Passes the same instanceNumber of -1 as position 5, so both paths open the
                    // settings fragment with the same argument.
                    args.putInt("instanceNumber", -1);
                    fragment.setArguments(args);
                    Toast.makeText(getApplicationContext(), R.string.create_instance_notify, Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                fragment = new SupportFragment();
                // The forSupportContent flag is the only difference between positions 3 and 4;
                // both show SupportFragment.
                args.putBoolean("forSupportContent", true);
                fragment.setArguments(args);
                break;
            case 4:
                fragment = new SupportFragment();
                args.putBoolean("forSupportContent", false);
                fragment.setArguments(args);
                break;
            case 5:
                fragment = new InstanceSettingsFragment();
                args.putInt("instanceNumber", -1);
                fragment.setArguments(args);
                break;
            case 6:
                fragment = new ManageInstanceFragment();
                break;
            case 7:
                // Without a mode extra PasscodeActivity falls back to Enter, so this asks for the
                // passcode again. finish removes this screen so Back cannot return to it.
                intent = new Intent(BaseActivity.this, PasscodeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            default:
                fragment = null;
                break;
        }

        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // replace removes whatever fragment sits in container_body before adding the new one,
            // so only one body screen is shown at a time.
            fragmentTransaction.replace(R.id.container_body, fragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_navigation_drawer);
        appContextHolder = ApplicationContextHolder.getInstance();

        titles = getResources().getStringArray(R.array.titles_array);
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        recyclerView = findViewById(R.id.RecyclerView);
        recyclerView.setHasFixedSize(true);

        drawerAdapter = new MenuAdapter(titles, drawerIcons);
        recyclerView.setAdapter(drawerAdapter);

        // Reports true only for a completed single tap, which lets the touch listener below tell
        // taps apart from scrolls.
        final GestureDetector gestureDetector = new GestureDetector(BaseActivity.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                // Returning true consumes a tap on a row; for any other event, or a touch outside
                // the rows, it returns false so the list still scrolls.
                View view = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

                if (view != null && gestureDetector.onTouchEvent(motionEvent)) {
                    drawerLayout.closeDrawers();
                    // The row's adapter position is the value navigateTo switches on, so the row
                    // order in the adapter must match the cases there.
                    navigateTo(BaseActivity.this.recyclerView.getChildAdapterPosition(view));
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }
        });

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        drawerLayout = findViewById(R.id.DrawerLayout);
        // The toggle draws the drawer icon in the toolbar and opens or closes the drawer when that
        // icon is pressed; the two overrides only defer to the parent.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        // syncState sets the toolbar icon to match whether the drawer is open at startup.
        drawerToggle.syncState();

        // Example: stored JSON with two instances gives startMode 2, and one with an empty
        // instances list gives startMode 5.
        String instances = PreferenceStore.getString(this, PreferenceKeys.INSTANCE_LIST);
        if (!instances.equals("")) {
            Gson converter = new Gson();
            instanceList = converter.fromJson(instances, Account.class);
            if (instanceList.getInstances().isEmpty()) {
                startMode = 5;
            } else {
                startMode = 2;
            }
        } else {
            // No instance list is saved here. A stored validation code means separate values exist
            // and are migrated below; without one there is nothing to migrate, and the user is
            // sent to create an instance.
            String validation = PreferenceStore.getString(this, PreferenceKeys.VALIDATION_CODE);
            if (validation.equals("")) {
                startMode = 5;
            } else {
                String unique = PreferenceStore.getString(this, PreferenceKeys.UNIQUE_NUMBER);
                String secret = PreferenceStore.getString(this, PreferenceKeys.SECRET_KEY);
                Instance instance = new Instance();
                instance.setDefault(true);
                instance.setName(PreferenceKeys.DEFAULT_NAME);
                instance.setValidationCode(validation);
                instance.setValidationKey(secret);
                instanceList = new Account();
                instanceList.setUniqueId(unique);
                instanceList.getInstances().add(instance);
                Gson converter = new Gson();
                String uInst = converter.toJson(instanceList);
                // Saving the migrated list means later launches take the first branch and skip
                // this step.
                PreferenceStore.putString(this, PreferenceKeys.INSTANCE_LIST, uInst);

                PreferenceStore.commitChanges(this);

                startMode = 2;
            }
        }

        // startMode must be assigned before this call. The runnable runs on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // onCreate already runs on the UI thread, so runOnUiThread executes this right
                // away, before onCreate returns.
                navigateTo(startMode); // default action
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Adds an item with id 0 whose action view is the toolbarlogo layout, always shown in the
        // toolbar.
        menu.add(0, 0, 0, "custom").setActionView(R.layout.toolbarlogo).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
}
