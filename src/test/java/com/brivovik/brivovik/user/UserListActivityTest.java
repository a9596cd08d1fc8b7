/*
 * Drives UserListActivity over two stored users, ids 0 and 2, each with one moisture, drink and
 * makeup record, with user 0 current. The tests check slot contents, opening setup for a free
 * slot, deleting another user along with all its records, and refusing to delete the current user.
 */
package com.brivovik.brivovik.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brivovik.brivovik.R;
import com.brivovik.brivovik.Records;
import com.brivovik.brivovik.domain.drink.Drink;
import com.brivovik.brivovik.domain.drink.DrinkType;
import com.brivovik.brivovik.domain.makeup.Makeup;
import com.brivovik.brivovik.domain.makeup.MakeupType;
import com.brivovik.brivovik.domain.moisture.FacialPart;
import com.brivovik.brivovik.domain.moisture.SkinMoisture;
import com.brivovik.brivovik.domain.user.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UserListActivityTest {
    private UserListActivity activity;

    @Before
    public void twoStoredUsers() {
        Records.user(0, "Mina", "1234-SABC-12XY");
        Records.user(2, "Jisu", "5678-SDEF-34ZW");
        Records.currentUser(0);
        for (long userId : new long[] {0, 2}) {
            Records.moisture(userId, FacialPart.FOREHEAD, 40, new Date());
            Records.drink(userId, DrinkType.WATER, 200, new Date());
            Records.makeup(userId, MakeupType.LOTION, new Date());
        }
        activity = Robolectric.buildActivity(UserListActivity.class).setup().get();
    }

    /**
     * Clicks a slot's delete button, confirms with the positive button of the newest AlertDialog,
     * and idles the main looper so work posted by the deletion runs.
     */
    private void confirmDelete(int deleteButtonId) {
        activity.findViewById(deleteButtonId).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storedUsersShowInTheirSlotsWithTheCurrentOneMarked() {
        // Slots are filled by id: id 0 in slot 01 and id 2 in slot 03, which leaves slot 02, for
        // id 1, empty.
        assertEquals("Mina", ((TextView) activity.findViewById(R.id.UsernameTextView01)).getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.UsernameTextView02)).getText().toString());
        assertEquals("Jisu", ((TextView) activity.findViewById(R.id.UsernameTextView03)).getText().toString());
        ImageButton current = activity.findViewById(R.id.profileSelectButton01);
        ImageButton other = activity.findViewById(R.id.profileSelectButton03);
        assertEquals(R.drawable.profile_change_select_positive, shadowOf(current.getDrawable()).getCreatedFromResId());
        assertNotEquals(R.drawable.profile_change_select_positive, shadowOf(other.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void freeSlotOpensSetupForItsIdWithTheStoredSerial() {
        activity.findViewById(R.id.profileSelectButton02).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserSettingActivity.class.getName(), next.getComponent().getClassName());
        // The free second slot opens setup with user id 1. The serial passed on is the one stored
        // with user 2, not the current user's.
        assertEquals(1L, next.getLongExtra("userId", -1));
        assertEquals("5678-SDEF-34ZW", next.getStringExtra("deviceSerial"));
    }

    @Test
    public void deletingAnotherUserRemovesItWithItsRecords() {
        confirmDelete(R.id.profileDeleteButton03);
        // Each record type is checked by name so that a failure shows which type was left behind
        // or removed by mistake.
        for (Class<? extends io.realm.RealmObject> records : new Class[] {User.class, SkinMoisture.class, Drink.class, Makeup.class}) {
            assertEquals(records.getSimpleName(), 0, Records.count(records, 2));
            assertEquals(records.getSimpleName(), 1, Records.count(records, 0));
        }
        // After the deletion the activity goes on to UserSettingActivity.
        assertEquals(UserSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletingTheCurrentUserIsRefused() {
        confirmDelete(R.id.profileDeleteButton01);
        assertEquals("현재 사용자는 삭제할 수 없습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Records.count(User.class, 0));
    }
}
