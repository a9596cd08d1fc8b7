/*
 * Checks that UserService.updateUser, given a User holding only an id and a new name, replaces the
 * stored row in place, keeps its creation time and sets a later modification time.
 */
package com.brivovik.brivovik.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivovik.brivovik.Records;
import com.brivovik.brivovik.domain.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {

    @Test
    public void updateKeepsTheCreationTimeAndReplacesTheRest() throws InterruptedException {
        User enrolled = Records.user(1, "Mina", "1234-SABC-12XY");
        // Dates have millisecond resolution, so the 5 ms pause makes the new modification time
        // strictly later than the enrolment time.
        Thread.sleep(5);

        User changed = new User();
        changed.setUserId(1L);
        changed.setName("Mina Kim");
        User updated = new UserService().updateUser(changed);

        assertEquals(enrolled.getCreateAt(), updated.getCreateAt());
        assertTrue(updated.getModifiedAt().after(enrolled.getModifiedAt()));
        Realm realm = Realm.getDefaultInstance();
        // Exactly one User row must remain, so the update replaced the row instead of adding a
        // second one.
        assertEquals(1, realm.where(User.class).findAll().size());
        User stored = realm.where(User.class).equalTo("userId", 1L).findFirst();
        realm.close();
        assertEquals("Mina Kim", stored.getName());
        assertEquals(enrolled.getCreateAt(), stored.getCreateAt());
    }
}
