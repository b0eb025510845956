/*
 * Builds analytics events, each a slash-separated ASCII event id paired with a Chinese
 * description, and sends every pair through the private onEvent helper, which logs it and forwards
 * it to the analytics proxy. The tab-switch methods also store the selected main tab and
 * found-page tab in static fields. The topic-view and publish methods reuse the stored found-page
 * tab as the last segment of their ids, so they report whichever tab was selected last, or
 * "tuijian" before any switch. The remaining methods send fixed ids, some picking a final segment
 * from a boolean or int argument.
 */
package com.yy.caishe.common;

import android.content.Context;

import com.yy.caishe.common.log.Logger;
import com.yy.caishe.utils.StringUtil;
import com.yy.sdk.YYAnalyseProxy;

public class Report {

    //main tab
    public static final String[] mainTabEn = {"faxian", "xiaguang", "xiaoxi", "mine"};
    public static final String[] mainTabCn = {"发现", "瞎逛", "消息", "我的"};
    /**
     * Set only by mainTabWay and starts at the first tab. mainTabCurCn is also read by the guard
     * in subTabWayFoundFragment.
     */
    public static String mainTabCurEn = mainTabEn[0];
    public static String mainTabCurCn = mainTabCn[0];

    //发现页面子组件
    public static final String[] foundTabEn = {"guanzhu", "tuijian", "zuixin", "sousuo"};
    public static final String[] foundTabCn = {"关注", "推荐", "最新", "搜索"};
    /**
     * These default to index 1 ("tuijian"/"推荐") until subTabWayFoundFragment runs. The view and
     * publish methods append them as the last id and description segment, so those events follow
     * whatever tab was picked last.
     */
    public static String topicFromId = foundTabEn[1];
    public static String topicFromDe = foundTabCn[1];

    //我的页面子组件
    public static final String[] tabsEid = {"start", "liked"};
    public static final String[] tabsDes = {"发布的", "赞同的"};

    //=================================上报方法=========================================================

    public static String EID_CLICK = "click";

    public static String EID_CLICK_DESCRIBE = "点击";

    /**
     * Log tag used by onEvent.
     */
    static String TAG = Report.class.getSimpleName();

    /**
     * 一级菜单上报
     *
     * @param context
     * @param index     切换到第几个
     */
    public static void mainTabWay(Context context, int index) {

        //一级菜单切换
        mainTabCurEn = mainTabEn[index];
        // index must be 0 to 3. Any other value throws ArrayIndexOutOfBoundsException, and because
        // the English array is read first, an out-of-range call leaves both stored fields
        // unchanged.
        mainTabCurCn = mainTabCn[index];
        if (!StringUtil.isNullOrEmpty(mainTabCurEn)
                && !StringUtil.isNullOrEmpty(mainTabCurCn)) {
            // For index 2 the id is "main/xiaoxi" and the description is "主界面/消息".
            StringBuilder eventId = new StringBuilder();
            eventId.append("main").append("/").append(mainTabCurEn);
            StringBuilder describe = new StringBuilder();
            describe.append("主界面").append("/").append(mainTabCurCn);
            onEvent(context, eventId, describe);
        }
    }

    /**
     * 发现页面二级菜单上报
     *
     * @param context
     * @param index     切换到第几个
     */
    public static void subTabWayFoundFragment(Context context, int index) {

        //二级菜单切换
        topicFromId = foundTabEn[index];
        // The stored tab is updated before the guard, so later view and publish events use the new
        // tab even if this event is skipped. For index 3 the event is "second/sousuo" with
        // "二级菜单/搜索".
        topicFromDe = foundTabCn[index];
        if (!StringUtil.isNullOrEmpty(topicFromId)
                && !StringUtil.isNullOrEmpty(mainTabCurCn)) {
            StringBuilder eventId = new StringBuilder();
            eventId.append("second").append("/").append(topicFromId);
            StringBuilder describe = new StringBuilder();
            describe.append("二级菜单").append("/").append(topicFromDe);

            onEvent(context, eventId, describe);

        }
    }

    /**
     * 我的页面二级菜单上报
     *
     * @param context
     * @param index     切换到第几个
     */
    public static void subTabWayMyFragment(Context context, int index) {

        //二级菜单切换
        StringBuilder eventId = new StringBuilder();
        // Nothing is stored here, so the topic fields are left alone. index 1 gives
        // "my_second/liked" and "我的二级菜单/赞同的". Indexes other than 0 and 1 throw.
        eventId.append("my_second").append("/").append(tabsEid[index]);
        StringBuilder describe = new StringBuilder();
        describe.append("我的二级菜单").append("/").append(tabsDes[index]);
        onEvent(context, eventId, describe);

    }

    /**
     * 头图点击上报
     *
     * @param context
     * @param position  第几个头图被点击
     */
    public static void headPicCLick(Context context, int position) {
        StringBuilder eventId = new StringBuilder();
        // position is appended as a decimal number without any range check, so 0 gives "headPic/0"
        // and "头图点击/0".
        eventId.append("headPic").append("/").append(position);
        StringBuilder describe = new StringBuilder();
        describe.append("头图点击").append("/").append(position);
        onEvent(context, eventId, describe);
    }

    /**
     * 查看话题上报
     *
     * @param context
     */
    public static void chakanTopic(Context context) {

        // Depends on the topic fields from subTabWayFoundFragment. After
        // subTabWayFoundFragment(ctx, 0) this sends "chakan/guanzhu"; when the guard fails,
        // nothing is sent.
        if (!StringUtil.isNullOrEmpty(topicFromId) && !StringUtil.isNullOrEmpty(topicFromDe)) {
            StringBuilder eventId = new StringBuilder();
            eventId.append("chakan").append("/").append(topicFromId);
            StringBuilder describe = new StringBuilder();
            describe.append("查看话题").append("/").append(topicFromDe);
            onEvent(context, eventId, describe);
        }
    }

    /**
     * 图片发布上报
     *
     * @param context
     */
    public static void fabuPhoto(Context context) {
        if (!StringUtil.isNullOrEmpty(topicFromId) && !StringUtil.isNullOrEmpty(topicFromDe)) {
            StringBuilder eventId = new StringBuilder();
            // Publish ids have three segments: "fabu", the content kind, and the stored tab. With
            // the default tab this is "fabu/photo/tuijian".
            eventId.append("fabu").append("/").append("photo").append("/").append(topicFromId);
            StringBuilder describe = new StringBuilder();
            describe.append("发布").append("/").append("图片").append("/").append(topicFromDe);
            onEvent(context, eventId, describe);
        }
    }

    /**
     * 投票发布上报
     *
     * @param context
     */
    public static void fabuVote(Context context) {
        if (!StringUtil.isNullOrEmpty(topicFromId) && !StringUtil.isNullOrEmpty(topicFromDe)) {
            StringBuilder eventId = new StringBuilder();
            // Same layout with kind "vote". After selecting tab 2 it sends "fabu/vote/zuixin".
            eventId.append("fabu").append("/").append("vote").append("/").append(topicFromId);
            StringBuilder describe = new StringBuilder();
            describe.append("发布").append("/").append("投票").append("/").append(topicFromDe);
            onEvent(context, eventId, describe);
        }
    }

    /**
     * 竞猜发布上报
     *
     * @param context
     */
    public static void fabuGuess(Context context) {
        if (!StringUtil.isNullOrEmpty(topicFromId) && !StringUtil.isNullOrEmpty(topicFromDe)) {
            StringBuilder eventId = new StringBuilder();
            // Same layout with kind "guess".
            eventId.append("fabu").append("/").append("guess").append("/").append(topicFromId);
            StringBuilder describe = new StringBuilder();
            describe.append("发布").append("/").append("竞猜").append("/").append(topicFromDe);
            onEvent(context, eventId, describe);
        }
    }

    /**
     * 图片发布成功上报
     *
     * @param context
     */
    public static void fabuPhotoSuccess(Context context) {
        if (!StringUtil.isNullOrEmpty(topicFromId) && !StringUtil.isNullOrEmpty(topicFromDe)) {
            StringBuilder eventId = new StringBuilder();
            // The outcome is folded into the kind segment rather than added as a fourth segment,
            // giving "fabu/photo_success/tuijian".
            eventId.append("fabu").append("/").append("photo_success").append("/").append(topicFromId);
            StringBuilder describe = new StringBuilder();
            describe.append("发布").append("/").append("图片成功").append("/").append(topicFromDe);
            onEvent(context, eventId, describe);
        }
    }

    /**
     * 图片发布失败上报
     *
     * @param context
     */
    public static void fabuPhotoFailed(Context context) {
        if (!StringUtil.isNullOrEmpty(topicFromId) && !StringUtil.isNullOrEmpty(topicFromDe)) {
            StringBuilder eventId = new StringBuilder();
            // Failure counterpart, giving "fabu/photo_failed/<tab>".
            eventId.append("fabu").append("/").append("photo_failed").append("/").append(topicFromId);
            StringBuilder describe = new StringBuilder();
            describe.append("发布").append("/").append("图片失败").append("/").append(topicFromDe);
            onEvent(context, eventId, describe);
        }
    }

    /**
     * 文本发布上报
     *
     * @param context
     */
    public static void fabuText(Context context) {
        if (!StringUtil.isNullOrEmpty(topicFromId) && !StringUtil.isNullOrEmpty(topicFromDe)) {
            StringBuilder eventId = new StringBuilder();
            // Text publish attempt, giving "fabu/text/<tab>".
            eventId.append("fabu").append("/").append("text").append("/").append(topicFromId);
            StringBuilder describe = new StringBuilder();
            describe.append("发布").append("/").append("文本").append("/").append(topicFromDe);
            onEvent(context, eventId, describe);
        }
    }

    /**
     * 文本发布成功上报
     *
     * @param context
     */
    public static void fabuTextSuccess(Context context) {
        if (!StringUtil.isNullOrEmpty(topicFromId) && !StringUtil.isNullOrEmpty(topicFromDe)) {
            StringBuilder eventId = new StringBuilder();
            // Text success, giving "fabu/text_success/<tab>".
            eventId.append("fabu").append("/").append("text_success").append("/").append(topicFromId);
            StringBuilder describe = new StringBuilder();
            describe.append("发布").append("/").append("文本成功").append("/").append(topicFromDe);
            onEvent(context, eventId, describe);

        }
    }

    /**
     * 文本发布失败上报
     *
     * @param context
     */
    public static void fabuTextFailed(Context context) {
        if (!StringUtil.isNullOrEmpty(topicFromId) && !StringUtil.isNullOrEmpty(topicFromDe)) {
            StringBuilder eventId = new StringBuilder();
            // Text failure, giving "fabu/text_failed/<tab>".
            eventId.append("fabu").append("/").append("text_failed").append("/").append(topicFromId);
            StringBuilder describe = new StringBuilder();
            describe.append("发布").append("/").append("文本失败").append("/").append(topicFromDe);
            onEvent(context, eventId, describe);
        }
    }

    /**
     * 选择图片来源上报
     *
     * @param context
     * @param fromCamera  true为拍照，false为相册
     */
    public static void cameraOrAlbum(Context context, boolean fromCamera) {
        StringBuilder eventId = new StringBuilder();
        // The separator is appended first and the branch below supplies the last segment: true
        // gives "select_pic/camera", false gives "select_pic/album".
        eventId.append("select_pic").append("/");
        StringBuilder describe = new StringBuilder();
        describe.append("选择图片").append("/");
        if (fromCamera) {
            eventId.append("camera");
            describe.append("拍照");
        } else {
            eventId.append("album");
            describe.append("相册");
        }
        onEvent(context, eventId, describe);
    }


    /**
     * 点赞上报
     *
     * @param context
     * @param dianzan  0为点赞，其它为取消
     */
    public static void dianzan(Context context, int dianzan) {
        StringBuilder eventId = new StringBuilder();
        eventId.append("dianzan").append("/");
        StringBuilder describe = new StringBuilder();
        describe.append("点赞").append("/");
        // Only 0 maps to "yes". Any other value, such as 1 or -1, gives "dianzan/no".
        if (0 == dianzan) {
            eventId.append("yes");
            describe.append("是");
        } else {
            eventId.append("no");
            describe.append("否");
        }
        onEvent(context, eventId, describe);
    }

    //==========登录/注册==========
    /**
     * 登录
     * @param context
     */
    public static void denglu(Context context) {
        StringBuilder eventId = new StringBuilder();
        // This no-argument overload sends the bare id "denglu" with no separator. The boolean
        // overload below sends "denglu_result/success" or "denglu_result/failed".
        eventId.append("denglu");
        StringBuilder describe = new StringBuilder();
        describe.append("登录");
        onEvent(context, eventId, describe);
    }

    /**
     * 登录结果
     * @param context
     * @param success
     */
    public static void denglu(Context context,boolean success){
        StringBuilder eventId = new StringBuilder();
        // The separator is added before the branch appends the outcome, e.g. false gives
        // "denglu_result/failed" and "登录结果/失败".
        eventId.append("denglu_result").append("/");
        StringBuilder describe = new StringBuilder();
        describe.append("登录结果").append("/");
        if(success){
            eventId.append("success");
            describe.append("成功");
        }else {
            eventId.append("failed");
            describe.append("失败");
        }
        onEvent(context, eventId, describe);
    }

    /**
     * 注册
     * @param context
     */
    public static void zhuce(Context context){
        StringBuilder eventId = new StringBuilder();
        // As with denglu, the no-argument zhuce sends a single-segment id, and the boolean
        // overload sends "zhuce_result/...".
        eventId.append("zhuce");
        StringBuilder describe = new StringBuilder();
        describe.append("注册");
        onEvent(context,eventId,describe);
    }

    /**
     * 验证码结果
     * @param context
     * @param success
     */
    public static void zhuceCode(Context context,boolean success){
        StringBuilder eventId = new StringBuilder();
        // true gives "zhuce_code/success" and false gives "zhuce_code/failed".
        eventId.append("zhuce_code").append("/");
        StringBuilder describe = new StringBuilder();
        describe.append("注册验证码").append("/");
        if(success){
            eventId.append("success");
            describe.append("成功");
        }else {
            eventId.append("failed");
            describe.append("失败");
        }
        onEvent(context,eventId,describe);
    }

    /**
     * 注册结果
     * @param context
     * @param success
     */
    public static void zhuce(Context context,boolean success){
        StringBuilder eventId = new StringBuilder();
        // Registration outcome, e.g. true gives "zhuce_result/success" and "注册结果/成功".
        eventId.append("zhuce_result").append("/");
        StringBuilder describe = new StringBuilder();
        describe.append("注册结果").append("/");
        if(success){
            eventId.append("success");
            describe.append("成功");
        }else {
            eventId.append("failed");
            describe.append("失败");
        }
        onEvent(context,eventId,describe);
    }

    //======私聊报点======
    /**
     * 私聊数
     */
    public static void siliao(Context context){
        StringBuilder eventId = new StringBuilder();
        // Fixed single-segment id with no arguments.
        eventId.append("siliao");
        StringBuilder describe = new StringBuilder();
        describe.append("私聊");
        onEvent(context,eventId,describe);
    }

    /**
     * 小秘书
     */
    public static void secretary(Context context){
        StringBuilder eventId = new StringBuilder();
        // Fixed id "secretary".
        eventId.append("secretary");
        StringBuilder describe = new StringBuilder();
        describe.append("小秘书");
        onEvent(context,eventId,describe);
    }

    /**
     * 私聊发送
     */
    public static void fasong(Context context){
        StringBuilder eventId = new StringBuilder();
        // Fixed id "siliao_fasong". It shares the "siliao" prefix but is a separate event, not a
        // sub-path.
        eventId.append("siliao_fasong");
        StringBuilder describe = new StringBuilder();
        describe.append("私聊发送");
        onEvent(context,eventId,describe);
    }

    //======他人页面报点======
    /**
     * 他人页面
     */
    public static void otherPage(Context context){
        StringBuilder eventId = new StringBuilder();
        // Fixed id "otherPage".
        eventId.append("otherPage");
        StringBuilder describe = new StringBuilder();
        describe.append("他人页面");
        onEvent(context,eventId,describe);
    }

    //======消息推送======
    /**
     * 消息推送接收
     */
    public static void pushRecive(Context context,String id){
        StringBuilder eventId = new StringBuilder();
        // The slash is written inside the literal rather than appended, yet the result has the
        // same two-segment form as the other ids.
        eventId.append("push/receive");
        StringBuilder describe = new StringBuilder();
        describe.append("消息推送/接收");
        onEvent(context,eventId,describe);
    }

    //======内部方法======
    private static void onEvent(Context context, StringBuilder eventId, StringBuilder describe) {
        // Both builders are converted to strings here, so callers pass them still mutable. The log
        // line joins id and description with one space, e.g. "main/xiaoxi 主界面/消息".
        Logger.e(TAG,eventId.toString()+" "+describe.toString());
        // The same id and description strings go to the analytics proxy, with the context passed
        // both to obtain the instance and with the event.
        YYAnalyseProxy.getPasInstance(0, context).onEvent(context, eventId.toString(), describe.toString());
    }
}
