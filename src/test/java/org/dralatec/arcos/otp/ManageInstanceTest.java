/*
 * Tests the manage instances screen reached from drawer row 6: the list of stored instances,
 * deletion through a confirm dialog, and the message shown when none remain. tapBin clicks a row's
 * recycle bin icon, answers the latest AlertDialog with the given button and idles the main
 * looper. The idle lets the work started by the answer complete before the test reads the stored
 * Account or the list.
 */
package org.dralatec.arcos.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.dralatec.pam.otp.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.otp.ui.ManageInstanceFragment;
import app.otp.ui.SupportFragment;

@RunWith(RobolectricTestRunner.class)
public class ManageInstanceTest {

    private static void tapBin(RecyclerView list, int position, int answer) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_recylebin).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(answer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listAndDeleteInstances() {
        Screens.storeAccount(Screens.instance("Work", "12345678", "8", true), Screens.instance("Home", "23456789", "7", false));
        BaseActivity main = Screens.openMain();
        Screens.tapRow(main, 6);
        RecyclerView list = main.findViewById(R.id.rv_manage_instance);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Home", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.tv_instance_name)).getText().toString());

        // The negative button cancels, so both instances stay stored.
        tapBin(list, 0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, Screens.storedAccount().getInstances().size());

        // Deleting position 0 removes Work and moves Home to the front, both in the stored Account
        // and in the adapter.
        tapBin(list, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Home", Screens.storedAccount().getInstances().get(0).getName());
        assertEquals(1, list.getAdapter().getItemCount());

        tapBin(list, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, Screens.storedAccount().getInstances().size());
        // Once the last instance is deleted, the list is hidden and the no-instance message shows
        // in its place.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_instance).getVisibility());
    }

    @Test
    public void noStoredAccountShowsEmptyMessage() {
        // No Account is stored here, and the screen shows the same empty message as after deleting
        // every instance.
        BaseActivity main = Screens.openMain();
        Screens.tapRow(main, 6);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_instance).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rv_manage_instance).getVisibility());
    }

    @Test
    public void storedListLoadedAfterLeavingTheScreen() {
        Screens.storeAccount(Screens.instance("Work", "12345678", "8", true));
        BaseActivity main = Screens.openMain();
        Screens.tapRow(main, 6);
        ManageInstanceFragment manage = (ManageInstanceFragment) Screens.shown(main);
        Screens.tapRow(main, 3);
        // loadInstances is called on the fragment after row 3 has replaced it with the help
        // screen. The late load must neither fail nor bring the manage screen back.
        manage.loadInstances();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screens.shown(main) instanceof SupportFragment);
    }
}
