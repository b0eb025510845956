/*
 * Persists login and account details, push registration ids and message-box flags in the app's
 * default SharedPreferences, with one write/read pair per key. init must run before any instance
 * method, because it fills the static sp and editor that every read and write uses; getInstance
 * only creates an object with no state of its own. Every write puts a value through the one shared
 * Editor and then calls commit, which stores the change before returning. When a key has never
 * been written, reads return a fixed default that varies by key.
 */
package com.yy.caishe.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SPManage {

    /**
     * Created lazily by getInstance and never reset.
     */
    private static SPManage spm;
    /**
     * Set only by init. Any read or write before init dereferences null and throws
     * NullPointerException.
     */
    private static SharedPreferences sp;
    /**
     * A single Editor reused by every write method. Each write commits immediately, so pending
     * edits are never left for a later call.
     */
    private static SharedPreferences.Editor editor;

    /**
     * Stored values are found only by these exact strings, so renaming one makes values saved
     * under the old name unreadable.
     */
    private static final String KEY_LOGIN_STATE = "login_state";
    private static final String KEY_LOGIN_NEAREST_ACCOUNT = "login_nearest_account";

    private static final String KEY_PUB_TOPIC_COUNT = "pubTopicCount";
    private static final String KEY_PUB_ARTICLE_COUNT = "pubArticleCount";
    private static final String KEY_CREATE_TIME = "createTime";
    private static final String KEY_NAME = "name";
    private static final String KEY_HATE_NUM = "hateNum";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_HEAD_IMAGE = "headImage";
    private static final String KEY_PHONE = "phone";
    // 是否有消息盒子提醒
    private static final String KEY_MSG_ABLE = "msgAble";

    // 消息盒子，是否有新的话题队
    private static final String KEY_MSG_NEW_TOPICER = "new_topicer";
    //消息盒子，是否有新的瞎逛
    private static final String KEY_MSG_FIRST_XG = "first_xg";
    //消息盒子，是否有新的增粉/点赞
    private static final String KEY_MSG_FIRST_OTHER = "first_other";

    /**
     * token标识
     */
    public static final String KEY_TOKEN_ID = "tokenId";
    /**
     * userId
     */
    public static final String KEY_USER_ID = "userId";

    /**
     * Private so that instances come only from getInstance.
     */
    private SPManage(){

    }

    /**
     * 获取SPManage实例单例
     * @return
     */
    public synchronized static SPManage getInstance(){
        // getInstance is synchronized, so concurrent first calls still create a single instance.
        if(spm == null)
            spm = new SPManage();
        return spm;
    }

    /**
     * 初始化
     */
    public static void init(Context context){
        // Calling init again replaces both the preferences and the shared editor for every user of
        // this class.
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sp.edit();
    }

    public void writeTokenId(String tokenId){
        editor.putString(KEY_TOKEN_ID, tokenId);
        // commit writes synchronously, so a read right after a write sees the new value.
        editor.commit();
    }

    public String readTokenId(){
        // Returns an empty string when no token has been written.
        return sp.getString(KEY_TOKEN_ID,"");
    }

    public void writeUserId(String userId){
        editor.putString(KEY_USER_ID, userId);
        editor.commit();
    }

    public String readUserId(){
        return sp.getString(KEY_USER_ID,"");
    }

    public void writePhone(String phone){
        editor.putString(KEY_PHONE,phone);
        editor.commit();
    }

    public String readPhone() {
        // Unlike the other string reads, this default is a non-empty placeholder, so callers
        // cannot detect an unset phone by checking for "".
        return sp.getString(KEY_PHONE, "未知");
    }

    public void writeHeadImage(String headImage) {
        editor.putString(KEY_HEAD_IMAGE, headImage);
        editor.commit();
    }

    public String readHeadImage() {
        return sp.getString(KEY_HEAD_IMAGE,"");
    }

    public void writeEmail(String email) {
        editor.putString(KEY_EMAIL, email);
        editor.commit();
    }

    public String readEmail() {
        return sp.getString(KEY_EMAIL,"");
    }

    public void writeHateNum(String hateNum) {
        editor.putString(KEY_HATE_NUM, hateNum);
        editor.commit();
    }

    public String readHateNum() {
        // The count is stored as a string, and its default is "0" rather than "".
        return sp.getString(KEY_HATE_NUM,"0");
    }

    public void writeName(String name) {
        editor.putString(KEY_NAME, name);
        editor.commit();
    }

    public String readName() {
        return sp.getString(KEY_NAME,"");
    }

    public void writeCreateTime(String createTime) {
        editor.putString(KEY_CREATE_TIME,createTime);
        editor.commit();
    }

    public String readCreateTime() {
        return sp.getString(KEY_CREATE_TIME,"");
    }

    public void writePubTopicCount(String pubTopicCount) {
        editor.putString(KEY_PUB_TOPIC_COUNT,pubTopicCount);
        editor.commit();
    }

    public String readPubTopicCount() {
        // The publish counts are also stored as strings but default to "".
        return sp.getString(KEY_PUB_TOPIC_COUNT,"");
    }

    public void writePubArticleCount(String pubArticleCount) {
        editor.putString(KEY_PUB_ARTICLE_COUNT,pubArticleCount);
        editor.commit();
    }

    public String readPubArticleCount() {
        return sp.getString(KEY_PUB_ARTICLE_COUNT,"");
    }

    public void writeLoginState(boolean isLogin){
        editor.putBoolean(KEY_LOGIN_STATE,isLogin);
        editor.commit();
    }

    public boolean readLoginState(){
        // Reports logged out until writeLoginState(true) has been committed.
        return sp.getBoolean(KEY_LOGIN_STATE,false);
    }

    public void writeLoginNearestAccount(String login_nearest_account){
        editor.putString(KEY_LOGIN_NEAREST_ACCOUNT,login_nearest_account);
        editor.commit();
    }

    public String readLoginNearestAccount(){
        return sp.getString(KEY_LOGIN_NEAREST_ACCOUNT,"");
    }
    public void writeMsgAble(boolean msgAble){
        editor.putBoolean(KEY_MSG_ABLE,msgAble);
        editor.commit();
    }

    public boolean readMsgAble(){
        // The message-box reminder flag defaults to false.
        return sp.getBoolean(KEY_MSG_ABLE,false);
    }
    public void writeNewTopicer(boolean has){
        editor.putBoolean(KEY_MSG_NEW_TOPICER,has);
        editor.commit();
    }

    public boolean readNewTopicer(){
        // Unlike msgAble, this flag and the two below default to true until something writes
        // false.
        return sp.getBoolean(KEY_MSG_NEW_TOPICER,true);
    }
    public void writeFirstXG(boolean has){
        editor.putBoolean(KEY_MSG_FIRST_XG,has);
        editor.commit();
    }

    public boolean readFirstXG(){
        return sp.getBoolean(KEY_MSG_FIRST_XG,true);
    }

    public void writeFirstOther(boolean has){
        editor.putBoolean(KEY_MSG_FIRST_OTHER,has);
        editor.commit();
    }

    public boolean readFirstOther(){
        return sp.getBoolean(KEY_MSG_FIRST_OTHER,true);
    }


    public void writeBaiduPushUid(String baidu_push_uid) {
        // The key is an inline literal rather than a constant, so the writer and readBaiduPushUid
        // must keep the same string.
        editor.putString("baidu_push_uid", baidu_push_uid);
        editor.commit();
    }

    public String readBaiduPushUid(){
        return sp.getString("baidu_push_uid","");
    }

    public void writeBaiduPushChannelId(String baidu_push_channelId) {
        // Same inline-literal key rule, paired with readBaiduPushChannelId.
        editor.putString("baidu_push_channelId", baidu_push_channelId);
        editor.commit();
    }

    public String readBaiduPushChannelId(){
        return sp.getString("baidu_push_channelId","");
    }

    /**
     * 保存登录来源
     * @param loginFrom
     */
    public void writeLoginFrom(String loginFrom) {
        // Key "login_from" is shared only with readLoginFrom, which returns "" when nothing has
        // been saved.
        editor.putString("login_from", loginFrom);
        editor.commit();
    }

    /**
     * 读取登录来源
     * @return
     */
    public String readLoginFrom() {
        return sp.getString("login_from", "");
    }

}
