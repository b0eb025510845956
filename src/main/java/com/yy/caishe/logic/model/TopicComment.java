/*
 * Models one posted topic comment with its text, image size, author, topic, vote, guess and
 * comment data, and moves it between Android components as a Parcelable. Several getters normalise
 * on read and store the result: templateName falls back to 0, floorNumber to "0", and attachUserVO
 * and voteItems are created when null. The guess flag and guessStatus are coupled, since setting
 * or reading guess rewrites the status. writeToParcel and CREATOR share one field order that forms
 * the parcel format.
 */
package com.yy.caishe.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.yy.caishe.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题吐槽
 * 
 */
public class TopicComment implements Parcelable {

    /**文章ID*/
    private String articleId;

    /**话题ID*/
    private String topicId;

    /**话题内容*/
    private String content;

    /**图片地址*/
    private String imageUrl;

    /**发表时间*/
    private long publishTime;

    /**作者ID*/
    private String userId;

    /**赞同数*/
    private int approveCount;

    /**浏览数*/
    private String browseCount;

    /**宽度*/
    private int imgWidth;

    /**高度*/
    private int imgHeight;

    /**用户信息*/
    private AttachUserVO attachUserVO;

    /**正的负的*/
    private int attitudeType;

    /**话题*/
    private Topic topicCache;

    private int showType;

    /**模板封面格式，取值0到14，越界时按0处理*/
    private int templateName;

    /**第x楼*/
    private String floorNumber;

    /**猜猜价格的答案*/
    private double price;

    /** 投票的选择的index */
    private int votedPosition;

    /** 投票的内容 */
    private List<VoteItem> voteItems;

    /** 是否投过票了 */
    private boolean voted;

    /**猜图区域*/
    private boolean guess;
    /**
     * Kept in step with guess: it becomes 2 when guess is true and 0 when false, each time guess
     * is set or read; a value set directly lasts only until the next such call.
     */
    private int guessStatus;
    private int guessCount;
    private List<Comment> comments;
    private int commentCount;//评论数

    public int getGuessCount() {
        return guessCount;
    }

    public void setGuessCount(int guessCount) {
        this.guessCount = guessCount;
    }

    public int getGuessStatus() {
        return guessStatus;
    }

    public void setGuessStatus(int guessStatus) {
        this.guessStatus = guessStatus;
    }

    /**
     * Reading the flag also rewrites guessStatus, so a status of 1 with guess true becomes 2 after
     * this call; a status set through setGuessStatus must be set after any isGuess call to stay in
     * place.
     */
    public boolean isGuess() {
        if (guess) {
            setGuessStatus(2);
        } else {
            setGuessStatus(0);
        }
        return guess;
    }

    /**
     * Setting the flag resets guessStatus the same way, discarding any earlier status.
     */
    public void setGuess(boolean guess) {
        this.guess = guess;
        if (guess) {
            setGuessStatus(2);
        } else {
            setGuessStatus(0);
        }
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public TopicComment() {
    }


    /*********吐槽Area****************/
    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imgUrl) {
        this.imageUrl = imgUrl;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getApproveCount() {
        return approveCount;
    }

    public void setApproveCount(int approveCount) {
        this.approveCount = approveCount;
    }

    public int getTemplateName() {
        // Any value outside 0 to 14 is replaced by 0 in the field itself, so 15 and -1 both read
        // back as 0; the setter does no check, so the field can hold an out-of-range value until
        // this getter runs.
        if (templateName < 0 || templateName >= 15) {
            templateName = 0;
        }
        return templateName;
    }

    public void setTemplateName(int templateName) {
        this.templateName = templateName;
    }

    public String getBrowseCount() {
        return browseCount;
    }

    public void setBrowseCount(String browseCount) {
        this.browseCount = browseCount;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imageWidth) {
        this.imgWidth = imageWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(int imageHeight) {
        this.imgHeight = imageHeight;
    }

    public AttachUserVO getAttachUserVO() {
        // Creates and keeps an empty AttachUserVO when none is set, so this getter never returns
        // null; writeToParcel reads the field directly and still sends null if the getter was
        // never called.
        if (attachUserVO == null) {
            this.attachUserVO = new AttachUserVO();
        }
        return attachUserVO;
    }

    public void setAttachUserVO(AttachUserVO attachUserVO) {
        this.attachUserVO = attachUserVO;

    }

    public int getAttitudeType() {
        return attitudeType;
    }

    public void setAttitudeType(int attitudeType) {
        this.attitudeType = attitudeType;
    }

    public Topic getTopicCache() {
        return topicCache;
    }

    public void setTopicCache(Topic topicCache) {
        this.topicCache = topicCache;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getFloorNumber() {
        // A null or empty floor number becomes "0" and is stored back into the field, so later
        // reads and parcelling see "0".
        if (StringUtil.isNullOrEmpty(floorNumber)) {
            floorNumber = "0";
        }
        return floorNumber;
    }

    public void setFloorNumber(String floorNumber) {
        this.floorNumber = floorNumber;
    }

    /*********吐槽 end****************/
    public List<VoteItem> getVoteItems() {
        // Creates an empty list on first use and keeps it, so items added through the returned
        // list stay held by this object.
        if (this.voteItems == null) {
            this.voteItems = new ArrayList<VoteItem>();
        }
        return voteItems;
    }

    public void setVoteItems(List<VoteItem> voteItems) {
        this.voteItems = voteItems;
    }

    public boolean isVoted() {
        return voted;
    }

    public void setVoted(boolean voted) {
        this.voted = voted;
    }

    public int getVotedPosition() {
        return votedPosition;
    }

    public String getPicLocalTimpPath() {
        return picLocalTimpPath;
    }

    public void setPicLocalTimpPath(String picLocalTimpPath) {
        this.picLocalTimpPath = picLocalTimpPath;
    }

    public void setVotedPosition(int votedPosition) {
        this.votedPosition = votedPosition;
    }

    public int getMaxColorKinds() {
        return maxColorKinds;
    }

    public void setMaxColorKinds(int maxColorKinds) {
        this.maxColorKinds = maxColorKinds;
    }

    /**
     * Neither this path nor maxColorKinds is written to the parcel, so after a parcel round trip
     * they are back to null and 0.
     */
    private String picLocalTimpPath;// 发布图文拍照的临时地址

    private int maxColorKinds;// 图片颜色的最大种类数

    /**
     * Unlike getVoteItems, this returns null when no list was set.
     */
    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the parcel format; createFromParcel reads the same order, and values
        // such as templateName sit out of declaration order, so any change must be made on both
        // sides.
        dest.writeString(articleId);
        dest.writeString(topicId);
        dest.writeString(content);
        // The raw field is written rather than getTemplateName(), so an out-of-range value is sent
        // as is and is only mapped to 0 when read on the receiving side.
        dest.writeInt(templateName);
        dest.writeString(imageUrl);
        dest.writeLong(publishTime);
        dest.writeString(userId);
        dest.writeInt(approveCount);
        dest.writeString(browseCount);
        dest.writeInt(imgWidth);
        dest.writeInt(imgHeight);
        // AttachUserVO goes through Java serialization rather than Parcelable; a null field is
        // sent as null.
        dest.writeSerializable(attachUserVO);
        dest.writeInt(attitudeType);
        dest.writeInt(showType);
        dest.writeInt(guessCount);
        dest.writeParcelable(topicCache, 1);
        dest.writeString(floorNumber);
        dest.writeDouble(price);
        // writeList records each element's type, so the Comment and VoteItem elements can be
        // rebuilt by readList in the creator.
        dest.writeList(comments);
        dest.writeInt(commentCount);
        dest.writeList(voteItems);
        dest.writeInt(voted ? 1 : 0);
        dest.writeInt(votedPosition);
        dest.writeInt(guess ? 1 : 0);
        dest.writeInt(guessStatus);
    }

    public static final Parcelable.Creator<TopicComment> CREATOR = new Parcelable.Creator<TopicComment>() {

        @Override
        public TopicComment createFromParcel(Parcel source) {
            TopicComment tc = new TopicComment();
            tc.setArticleId(source.readString());
            tc.setTopicId(source.readString());
            tc.setContent(source.readString());
            // setTemplateName stores the value unchecked; mapping to the 0 to 14 range waits until
            // getTemplateName is called.
            tc.setTemplateName(source.readInt());
            tc.setImageUrl(source.readString());
            tc.setPublishTime(source.readLong());
            tc.setUserId(source.readString());
            tc.setApproveCount(source.readInt());
            tc.setBrowseCount(source.readString());
            tc.setImgWidth(source.readInt());
            tc.setImgHeight(source.readInt());
            tc.setAttachUserVO((AttachUserVO) source.readSerializable());
            tc.setAttitudeType(source.readInt());
            tc.setShowType(source.readInt());
            tc.setGuessCount(source.readInt());
            tc.setTopicCache((Topic) source.readParcelable(Topic.class.getClassLoader()));
            tc.setFloorNumber(source.readString());
            tc.setPrice(source.readDouble());
            // A fresh list is installed first because readList appends into the list it is given;
            // getClass() here is the anonymous creator, and its class loader resolves the element
            // classes.
            tc.setComments(new ArrayList<Comment>());
            source.readList(tc.getComments(), getClass().getClassLoader());
            tc.setCommentCount(source.readInt());
            // Same pattern as comments: the empty list is set, then getVoteItems returns that same
            // list for readList to fill.
            tc.setVoteItems(new ArrayList<VoteItem>());
            source.readList(tc.getVoteItems(), getClass().getClassLoader());
            tc.setVoted(source.readInt() != 0);
            tc.setVotedPosition(source.readInt());
            // setGuess derives guessStatus from the flag, and the next line then overwrites it
            // with the sent status; swapping the two lines would replace the sent status with 2 or
            // 0.
            tc.setGuess(source.readInt() != 0);
            tc.setGuessStatus(source.readInt());
            return tc;
        }

        @Override
        public TopicComment[] newArray(int size) {
            return new TopicComment[size];
        }
    };

    @Override
    public String toString() {
        // Lists identity, content and display fields only; price, votes, guess state and comments
        // are left out.
        return "TopicComment [articleId=" + articleId + ", topicId=" + topicId + ", content=" + content
                + ", templateName=" + templateName + ", imageUrl=" + imageUrl + ", publishTime=" + publishTime
                + ", userId=" + userId + ", approveCount=" + approveCount + ", browseCount=" + browseCount
                + ", imgWidth=" + imgWidth + ", imgHeight=" + imgHeight + ", attachUserVO=" + attachUserVO
                + ", attitudeType=" + attitudeType + ", showType=" + showType + ", topicCache=" + topicCache
                + ", floorNumber=" + floorNumber + "]";
    }
}
