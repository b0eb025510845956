/*
 * Seeds three accounts over the back end, with two contacts and a praise each way. One contact is
 * logged in as a SecondParty on the signalling side; the other logs in and out at once, so it has
 * been seen before but is offline. The app, signed in as the first account, is driven through
 * Messages, its praise and secretary screens, and then the chats. What the app sends is checked
 * through heard, which polls the party between main-looper runs, and the party's replies are JSON
 * strings. Later steps rely on earlier ones: the share goes to the online contact, the back-end
 * block comes before the failed send, and the menu acts on that same chat.
 */
package com.yy.caishe.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.yy.caishe.LikeAPP;
import com.yy.caishe.MainActivity;
import com.yy.caishe.R;
import com.yy.caishe.start.Host;
import com.yy.caishe.ui.IMChatActivity;
import com.yy.caishe.ui.PraiseActivity;
import com.yy.caishe.ui.SecretaryActivity;
import com.yy.caishe.ui.SecretaryInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;
import signal.SecondParty;

/**
 * The Messages tab. Sessions come from the back end's contacts; a chat with the second
 * party (another SDK user on the signalling stand-in) goes both ways through the SDK; an article
 * is shared in a chat, a message refused by the server is marked failed, and the chat's menu
 * blocks, clears and deletes the contact; the praise list and the secretary's messages and card.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobTest {
    /**
     * Base of the back end's API, to which every seeding and checking call appends its path and
     * query.
     */
    private static final String API = "https://api.backend.example/";

    @Test
    public void messagesWithTheSecondParty() throws Exception {
        Host.prepare(RuntimeEnvironment.getApplication());
        // amy, from an earlier install, has bob and carol among her contacts
        String amy = Ui.account("amy@mail.example", "amy", "secret1");
        String amyId = ApiServer.userIdOfToken(amy);
        String bob = Ui.account("bob@mail.example", "bob", "secret2");
        String bobId = ApiServer.userIdOfToken(bob);
        String carolId = ApiServer.userIdOfToken(Ui.account("carol@mail.example", "carol", "secret3"));
        Ui.call(API + "userContact/add.do?tokenId=" + amy + "&friendId=" + bobId);
        Ui.call(API + "userContact/add.do?tokenId=" + amy + "&friendId=" + carolId);
        // bob agreed with amy's article; amy agreed with bob's
        String topicId = Ui.topicId("今天吃什么");
        // The article is published inline and its id passed straight to the praise call.
        Ui.call(API + "article/attitude/add.do?tokenId=" + bob + "&articleId=" + Ui.publish(amy, topicId, "amy的书桌", "", false));
        Ui.call(API + "article/attitude/add.do?tokenId=" + amy + "&articleId=" + Ui.publish(bob, topicId, "bob的午饭", "", false));
        // This party stays logged in for the whole test; the other logs out at once, so it shows
        // as offline.
        SecondParty party = SecondParty.login(bobId);
        SecondParty.login(carolId).logout();

        MainActivity main = Ui.startApp();
        Ui.signIn("amy@mail.example", "amy", "secret1");
        // Messages is opened only after the SDK reports that it has started.
        Ui.waitUntil("the SDK started", new Ui.Condition() {
            @Override
            public boolean holds() {
                return LikeAPP.getInstance().mMobileSdk.isStarted();
            }
        });
        Ui.click(main, R.id.tab_message);
        Ui.waitForText(main, "carol");

        // the praise list, then the secretary's messages and card
        ((View) Ui.viewWithText(main.getWindow().getDecorView(), "赞同").getParent()).performClick();
        Ui.waitForText(Ui.next(main, PraiseActivity.class), "bob");
        Ui.tapRow(main, "彩社小秘书");
        Ui.waitForText(Ui.next(main, SecretaryActivity.class), "amy，欢迎来到彩社！");
        // The secretary row's preview image opens the card, while tapping the row itself opens the
        // messages.
        Ui.row(main, "彩社小秘书").findViewById(R.id.ivPreview).performClick();
        Ui.waitForText(Ui.next(main, SecretaryInfoActivity.class), "我是彩社官方小秘书");

        // bob is online: a message each way
        IMChatActivity chat = open(main, "bob");
        Ui.waitForText(chat, "bob(在线)");
        Ui.type(chat, R.id.msg_et, "你好");
        Ui.click(chat, R.id.send_btn);
        // The party receives messages prefixed with the word message, the sender's id and a colon,
        // and the typed text must be among them.
        assertTrue(heard(party, "message " + amyId + ": ").contains("你好"));
        // The reply uses the chat's JSON shape, type "0" with a text content.
        party.send(amyId, "{\"type\":\"0\",\"content\":\"在的\"}");
        Ui.waitForText(chat, "在的");
        Ui.click(chat, R.id.left_text);

        // carol has been online before, not now
        chat = open(main, "carol");
        Ui.waitForText(chat, "carol(离线)");
        Ui.click(chat, R.id.left_text);

        // bob's article, agreed with already, is shared with him from the Explore tab
        Ui.click(main, R.id.tab_xiaguan);
        Ui.waitForText(main, "bob的午饭");
        // The row's action icon opens a chat with the article's author, which shows the shared
        // article.
        Ui.row(main, "bob的午饭").findViewById(R.id.actionIv).performClick();
        chat = Ui.next(main, IMChatActivity.class);
        Ui.waitForText(chat, "bob的午饭");
        Ui.type(chat, R.id.msg_et, "看看这个");
        Ui.click(chat, R.id.send_btn);
        assertTrue(heard(party, "message " + amyId + ": ").contains("bob的午饭"));
        // bob has had enough of amy: her next message is refused and marked failed
        Ui.call(API + "black/add.do?tokenId=" + bob + "&otherId=" + amyId);
        Ui.type(chat, R.id.msg_et, "还在吗");
        Ui.click(chat, R.id.send_btn);
        Ui.waitForText(chat, "发送失败");

        // the chat's menu: block bob, clear the chat, delete the contact
        menu(chat, R.id.hate_text);
        // Blocking asks for confirmation in a dialog, and its positive button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Ui.waitForToast("已拉黑");
        // The blocked user's id, quoted, must appear in the back end's block list.
        assertTrue(Ui.call(API + "black/list.do?tokenId=" + amy).contains("\"" + bobId + "\""));
        // Blocking leaves the chat history in place, and clearing the chat removes it.
        Ui.waitForText(chat, "看看这个");
        menu(chat, R.id.delete_all_messgae_text);
        Ui.waitUntilGone(chat, "看看这个");
        menu(chat, R.id.delete_text);
        // Deleting the contact closes the chat, removes the session from Messages and removes the
        // contact at the back end.
        assertTrue(chat.isFinishing());
        Ui.click(main, R.id.tab_message);
        Ui.waitUntilGone(main, "bob");
        assertFalse(Ui.call(API + "userContact/list.do?tokenId=" + amy).contains("\"bob\""));
    }

    /** Taps the session row with the name; its chat opens. */
    private static IMChatActivity open(MainActivity main, String name) {
        Ui.tapRow(main, name);
        return Ui.next(main, IMChatActivity.class);
    }

    /** The chat's menu, then one of its items. */
    private static void menu(IMChatActivity chat, int item) {
        Ui.click(chat, R.id.right_text);
        // The menu is a PopupWindow; the item is found in the latest one the application showed,
        // and idling afterwards runs what the click posted.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the second party received, starting with prefix, while the app's main looper runs. */
    private static String heard(final SecondParty party, final String prefix) {
        // A one-element array lets the anonymous condition hand its result out; every poll calls
        // await with the prefix and keeps the first non-null message.
        final String[] got = new String[1];
        Ui.waitUntil("the second party: " + prefix, new Ui.Condition() {
            @Override
            public boolean holds() {
                got[0] = party.await(prefix, 0);
                return got[0] != null;
            }
        });
        return got[0];
    }
}
