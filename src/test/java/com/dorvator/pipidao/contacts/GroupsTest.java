/*
 * Robolectric tests of creating a group, listing one's own groups, finding public groups and
 * joining them, and the group details screens with their member list and QR code. Screens are
 * built one at a time: next waits for the intent a screen starts, consumes it, checks its target
 * class, and the test builds that target from it. A result from the friend picker is handed back
 * to the create screen through receiveResult. Server data is read and changed through
 * ReplacementServer.state, for example to make a refresh fail.
 */
package com.dorvator.pipidao.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvator.pipidao.AllFriendsActivity;
import com.dorvator.pipidao.AppHarness;
import com.dorvator.pipidao.AppTestBase;
import com.dorvator.pipidao.MyGroupListActivity;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.TuanChengYuanActivity;
import com.dorvator.pipidao.add.AddGroupActivity;
import com.dorvator.pipidao.around.OtherDataActivity;
import com.dorvator.pipidao.add.GroupDetailActivity;
import com.dorvator.pipidao.groupchat.CreatGroupActivity;
import com.dorvator.pipidao.groupchat.GroupQRCodeActivity;
import com.dorvator.pipidao.hx.ui.ChatActivity;
import com.dorvator.pipidao.hx.ui.GroupDetailsActivity;
import com.dorvator.pipidao.hx.ui.PublicGroupsActivity;
import com.dorvator.pipidao.server.ReplacementServer;
import com.dorvator.pipidao.server.State;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** Jobs 5, 6 and 7: creating a group, joining one, and a group's details. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest extends AppTestBase {

    /**
     * The one-element array carries the intent out of the lambda. getNextStartedActivity consumes
     * what it returns, so each started intent is seen once.
     */
    private static Intent next(Activity activity, Class<?> expected) throws Exception {
        final Intent[] next = new Intent[1];
        AppHarness.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void createdGroupShowsWithTheCrownAndOpensItsChat() throws Exception {
        AppHarness.login("13800000001", "123456");
        CreatGroupActivity creat = Robolectric.buildActivity(CreatGroupActivity.class).setup().get();
        ((EditText) creat.findViewById(R.id.creatgroup_name)).setText("西湖小分队");
        creat.findViewById(R.id.creatgroup_members).performClick();
        // The members button opens AllFriendsActivity. The seeded user 10001 has a single friend
        // there, 10002.
        Intent pick = next(creat, AllFriendsActivity.class);
        AllFriendsActivity all = Robolectric.buildActivity(AllFriendsActivity.class, pick).setup().get();
        final ListView friends = (ListView) all.findViewById(R.id.allfriends_list);
        AppHarness.idleUntil(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 1);
        View row = friends.getAdapter().getView(0, null, friends);
        // Clicking the rendered row selects 10002. The add button then sets a result whose "ids"
        // extra holds the selected ids.
        friends.performItemClick(row, 0, 0);
        all.findViewById(R.id.allfriendsy_add).performClick();
        assertEquals(Arrays.asList("10002"), shadowOf(all).getResultIntent().getStringArrayListExtra("ids"));
        // The picker's result intent is handed to the create screen as if the picker had returned,
        // and the members label then shows the count.
        shadowOf(creat).receiveResult(pick, Activity.RESULT_OK, shadowOf(all).getResultIntent());
        assertEquals("已选择1位好友", text(creat, R.id.creatgroup_members));
        creat.findViewById(R.id.creatgroup_ok).performClick();
        AppHarness.awaitToast("创建成功");

        // The server records the creator in GROUPUSERID and lists the members with the owner
        // first.
        State.Row group = ReplacementServer.state.find("groups", "GROUPNAME", "西湖小分队");
        assertEquals("10001", group.s("GROUPUSERID"));
        assertEquals(Arrays.asList("10001", "10002"), group.list("MEMBERS"));
        MyGroupListActivity mine = Robolectric.buildActivity(MyGroupListActivity.class).setup().get();
        final ListView groups = (ListView) mine.findViewById(R.id.mygrouplist);
        // Row 0 is the seeded group 8001, owned by 10002, and row 1 is the new group. The crown is
        // shown only on the group the logged-in user owns.
        AppHarness.idleUntil(() -> groups.getAdapter().getCount() == 2);
        View seeded = groups.getAdapter().getView(0, null, groups);
        View created = groups.getAdapter().getView(1, null, groups);
        assertEquals("西湖小分队", ((TextView) created.findViewById(R.id.list_groupname)).getText().toString());
        assertEquals(View.VISIBLE, created.findViewById(R.id.bossImg).getVisibility());
        assertEquals(View.GONE, seeded.findViewById(R.id.bossImg).getVisibility());
        // The chat opens as a group chat (chatType 2), with the group id passed under "userId".
        groups.performItemClick(created, 1, 1);
        Intent chat = next(mine, ChatActivity.class);
        assertEquals(2, chat.getIntExtra("chatType", 0));
        assertEquals(group.s("ID"), chat.getStringExtra("userId"));
    }

    /**
     * The join button is enabled only once the group's details have loaded, so the test waits for
     * that.
     */
    private static GroupDetailActivity joinScreen(Intent intent) throws Exception {
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();
        AppHarness.idleUntil(() -> detail.findViewById(R.id.btn_add_to_group).isEnabled());
        return detail;
    }

    @Test
    public void publicGroupIsJoinedOnce() throws Exception {
        AppHarness.login("13800000003", "123456");
        PublicGroupsActivity pub = Robolectric.buildActivity(PublicGroupsActivity.class).setup().get();
        final ListView list = (ListView) pub.findViewById(R.id.publicgroups_list);
        // The public list holds one group, and its adapter items are plain group names.
        AppHarness.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("杭州一日游团", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        GroupDetailActivity detail = joinScreen(next(pub, GroupDetailActivity.class));
        assertEquals("杭州一日游团", text(detail, R.id.name));
        assertEquals("导游小李", text(detail, R.id.tv_admin));
        assertEquals("跟导游小李一起游西湖", text(detail, R.id.tv_introduction));
        detail.findViewById(R.id.btn_add_to_group).performClick();
        AppHarness.awaitToast("已发送入团申请");
        assertTrue(detail.isFinishing());
        // Joining appends 10003 to the end of 8001's members.
        assertEquals(Arrays.asList("10002", "10001", "10003"),
                ReplacementServer.state.find("groups", "ID", "8001").list("MEMBERS"));

        // The same group, found by id this time, is refused on a second join with a toast, and the
        // screen stays open.
        AddGroupActivity add = Robolectric.buildActivity(AddGroupActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.addgroup_edittext)).setText("8001");
        add.findViewById(R.id.addgroup_search).performClick();
        detail = joinScreen(next(add, GroupDetailActivity.class));
        detail.findViewById(R.id.btn_add_to_group).performClick();
        AppHarness.awaitToast("自己已经在此团中");
        assertFalse(detail.isFinishing());
    }

    @Test
    public void unknownGroupIdIsNotFound() throws Exception {
        AppHarness.login("13800000003", "123456");
        AddGroupActivity add = Robolectric.buildActivity(AddGroupActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.addgroup_edittext)).setText("123");
        add.findViewById(R.id.addgroup_search).performClick();
        AppHarness.awaitToast("没有找到该团");
        assertEquals(null, shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void groupDetailsOpenMembersAndQrCode() throws Exception {
        AppHarness.login("13800000001", "123456");
        ReplacementServer.state.find("groups", "ID", "8001").list("MEMBERS").add("10003"); // joins while the app runs
        final GroupDetailsActivity details = Robolectric.buildActivity(GroupDetailsActivity.class,
                new Intent().putExtra("groupId", "8001").putExtra("ifChat", "1")).setup().get();
        // The details arrive asynchronously, so the test waits for the owner line before checking
        // the name and the member count of 3.
        AppHarness.idleUntil(() -> "团主：导游小李".equals(text(details, R.id.groupdetails_owner)));
        assertEquals("杭州一日游团", text(details, R.id.groupdetails_name));
        assertEquals("团成员(3)", text(details, R.id.groupdetails_members));

        details.findViewById(R.id.groupdetails_members).performClick();
        ActivityController<TuanChengYuanActivity> controller = Robolectric.buildActivity(TuanChengYuanActivity.class,
                next(details, TuanChengYuanActivity.class)).setup();
        TuanChengYuanActivity members = controller.get();
        final ListView list = (ListView) members.findViewById(R.id.tuanchengyuan_list);
        AppHarness.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Row 0 is the owner, marked with the identity "团主". Clicking it opens the owner's profile
        // (10002).
        View owner = list.getAdapter().getView(0, null, list);
        assertEquals("导游小李", ((TextView) owner.findViewById(R.id.user_name)).getText().toString());
        assertEquals("团主", ((TextView) owner.findViewById(R.id.identity)).getText().toString());
        list.performItemClick(owner, 0, 0);
        assertEquals("10002", next(members, OtherDataActivity.class).getStringExtra("userid"));
        // Passing the owner's row as convertView checks that the adapter hides the identity label
        // again when it reuses a view for a plain member.
        View recycled = list.getAdapter().getView(1, owner, list); // the owner's row scrolled out, reused for a member
        assertEquals("小明", ((TextView) recycled.findViewById(R.id.user_name)).getText().toString());
        assertEquals(View.GONE, recycled.findViewById(R.id.identity).getVisibility());

        ReplacementServer.state.table("groups").clear(); // the server fails ("9") on the next refresh
        // Stopping and restarting triggers a refresh that now fails. After drain, row 1 still maps
        // to 10001, so the list keeps its earlier data.
        controller.pause().stop().restart().resume();
        AppHarness.drain();
        list.performItemClick(null, 1, 1);
        assertEquals("10001", next(members, OtherDataActivity.class).getStringExtra("userid"));

        details.findViewById(R.id.groupdetails_qrcode).performClick();
        GroupQRCodeActivity qr = Robolectric.buildActivity(GroupQRCodeActivity.class,
                next(details, GroupQRCodeActivity.class)).setup().get();
        // The QR image's pixels are copied into an ARGB array and decoded with ZXing. The decoded
        // content must be the group id "8001".
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.groupqrcode_iv_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        assertEquals("8001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());
    }
}
