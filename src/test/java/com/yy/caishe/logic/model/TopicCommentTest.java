/*
 * Checks that a TopicComment's vote items, voted flag, voted position and guess flag survive a
 * round trip through writeToParcel and CREATOR.
 */
package com.yy.caishe.logic.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TopicCommentTest {

    @Test
    public void aVotedArticleKeepsItsOptionsAndVoteThroughAParcel() {
        TopicComment comment = new TopicComment();
        VoteItem item = new VoteItem();
        item.setItemId("i1");
        item.setContent("秋天");
        item.setCount(3);
        comment.getVoteItems().add(item);
        comment.setVoted(true);
        comment.setVotedPosition(1);
        comment.setGuess(true);

        Parcel parcel = Parcel.obtain();
        comment.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data. Rewinding to 0 lets CREATOR read
        // from the start.
        parcel.setDataPosition(0);
        TopicComment read = TopicComment.CREATOR.createFromParcel(parcel);
        // Recycling is safe at this point because read already holds the values copied out.
        parcel.recycle();

        assertEquals(1, read.getVoteItems().size());
        assertEquals("秋天", read.getVoteItems().get(0).getContent());
        assertEquals(3, read.getVoteItems().get(0).getCount());
        assertTrue(read.isVoted());
        assertEquals(1, read.getVotedPosition());
        assertTrue(read.isGuess());
    }
}
