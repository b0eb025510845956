/*
 * Keeps the local chat store in step with incoming and outgoing messages and with the server's
 * contact and block lists. Incoming bytes go through reciverMessage on a single-thread executor,
 * where they are parsed and stored. The sender is then looked up in the friends table; if missing,
 * the profile is fetched from the server and stored before a notification is shown. Outgoing text
 * is sent through the app's SDK and stored with the returned message id, which failedMessage later
 * uses to flag that row. Server calls are Netroid requests whose results reach callers through
 * IMListener with a code: 1 for a handled reply, 0 for an error or, in the profile and history
 * requests, an unparsable reply.
 */
package com.yy.caishe.logic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yy.caishe.LikeAPP;
import com.yy.caishe.R;
import com.yy.caishe.common.Const;
import com.yy.caishe.common.db.URIField;
import com.yy.caishe.common.log.Logger;
import com.yy.caishe.framework.logic.BaseJsonRequest;
import com.yy.caishe.logic.model.IMMessage;
import com.yy.caishe.logic.model.IMSession;
import com.yy.caishe.logic.model.PersonalInfo;
import com.yy.caishe.logic.model.PushMsgHistory;
import com.yy.caishe.logic.model.RecentContact;
import com.yy.caishe.logic.model.TopicComment;
import com.yy.caishe.logic.model.User;
import com.yy.caishe.logic.netroid.Netroid;
import com.yy.caishe.ui.IMChatActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMManager {

	private static final String TAG = "IMManager";
	
	public Context mContext;
	
	public ContentResolver mResolver;
	
	/**
	 * One worker thread runs queued tasks one at a time in submission order, so message inserts,
	 * send records and contact syncs never interleave their provider writes.
	 */
	public ExecutorService mExecutor = Executors.newFixedThreadPool(1);
	
	private Notification mNotification;
	
	private NotificationManager mNotificationManager;
	
	/**
	 * Uses the application context's resolver, but keeps the given context for notifications and
	 * activity intents.
	 */
	public IMManager(Context context) {
		mContext = context;
		mResolver = context.getApplicationContext().getContentResolver();
		initNotify();
	}
	
	public static IMManager instance;
	
	/**
	 * Only the first caller's context is kept; contexts passed on later calls are ignored.
	 */
	public synchronized static IMManager getInstance(Context context) {
		if (instance == null) {
			instance = new IMManager(context);
		}
		return instance;
	}
	
	/**
	 * Callbacks pass the result plus a code; callers in this class treat 1 as usable data and 0 as
	 * failure.
	 */
	public interface IMListener<T> {
		public void onIMListener(T t, int code);
	}
	
	/**
	 * Runs entirely on the executor: store the message first, then resolve the sender's name and
	 * avatar from the friends table or the server, then notify.
	 */
	public void reciverMessage(final String from, final byte[] content, final long time) {

		mExecutor.execute(new Runnable(){

			@Override
			public void run() {
				// message is null when the payload could not be parsed; a notification is still
				// built, just without content.
				final IMMessage message = insertMessage(from, content, time);
				final User user = queryUserById(from);
				if(user == null) {
					requestPersonalInfo(from, new IMListener<PersonalInfo>(){

						@Override
						public void onIMListener(PersonalInfo t, int code) {
							if(code ==1 && t != null) {
								// Checked again because the profile reply comes later, and an
								// earlier message from the same sender may have inserted the
								// friend row meanwhile.
								if(queryUserById(from) == null) {
									insertFriends(t, 0);
								}
								IMSession session = new IMSession();
								session.setUserId(from);
								session.setNickName(t.getName());
								session.setLeftHeadImg(t.getHeadImage());
								if(message != null) {
									session.setContent(message.getContent());
								}
								// No alert while the chat with this sender is open;
								// mCurrentChatUserId must be non-null here because equals is
								// called on it.
								if(!Const.mCurrentChatUserId.equals(from)) {
									showMessageNotify(session);
								}
							}

						}
						
					});
				} else {
					IMSession session = new IMSession();
					session.setUserId(from);
					session.setNickName(user.getName());
					session.setLeftHeadImg(user.getHeadImage());
					if(message != null) {
						session.setContent(message.getContent());
					}
					if(!Const.mCurrentChatUserId.equals(from)) {
						showMessageNotify(session);
					}
				}
			}
			
		});

	}
	
	/**
	 * Marks the stored outgoing row as failed (status 1), matched by the id that sendMessage saved
	 * with status 0.
	 */
	public void failedMessage(final long messageId) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				ContentValues values = new ContentValues();
				values.put("status", 1);
				mResolver.update(URIField.IMMESSAGE_URI, values, "messageId= ?", new String[]{String.valueOf(messageId)});
			}
		});
	}
	
    /**
     * Queries on the calling thread; only when the friend row is missing does it fetch the
     * profile, whose insert also creates an empty session.
     */
    public void checkSessionUser(String userId) {
		User u = queryUserById(userId);
		if(u == null) {
			requestPersonalInfo(userId, new IMListener<PersonalInfo>(){
				
				@Override
				public void onIMListener(PersonalInfo t, int code) {
					if(code ==1 && t != null) {
						insertFriends(t, 0);
					}
				}
				
			});
		}

	}
    
	/**
	 * Reads only the first matching row and always closes the cursor; returns null when no row
	 * matches.
	 */
	private User queryUserById(String userId) {
		Cursor c = mResolver.query(URIField.FRIENDS_URI, null, "userId= ?", new String[]{userId}, null);
		User user = null;
		if(c != null && c.moveToNext()) {
			user = new User();
			user.setName(c.getString(c.getColumnIndex("nickname")));
			user.setUserId(c.getString(c.getColumnIndex("userId")));
			user.setHeadImage(c.getString(c.getColumnIndex("avatar")));
		}
		if(c != null) {
			c.close();
		}
		return user;
	}
	
	/**
	 * type 1 updates the existing friend row by userId. Any other value inserts a new friend, an
	 * empty session stamped with the current time, and asks the server to add a recent contact.
	 */
	public void insertFriends(PersonalInfo user, int type) {
		ContentValues values = new ContentValues();
		values.put("nickname", user.getName());
		values.put("userId", user.getUserId());
		values.put("avatar", user.getHeadImage());
		
		if(type == 1) {
			mResolver.update(URIField.FRIENDS_URI, values, "userId= ?", new String[]{user.getUserId()});
		} else {
			mResolver.insert(URIField.FRIENDS_URI, values);
			ContentValues sessionValues = new ContentValues();
			sessionValues.put("userId", user.getUserId());
			sessionValues.put("content", "");
			sessionValues.put("timestamp", System.currentTimeMillis());
			mResolver.insert(URIField.IMSESSION_URI, sessionValues);
			//增加最近联系人
			requestRentContactsAdd(user.getUserId());
		}
	}
	
	/**
	 * Synchronized so concurrent callers cannot interleave parsing and inserting. Returns the
	 * parsed message, or null when parsing fails or yields nothing.
	 */
	private synchronized IMMessage insertMessage(String from,  byte[] content, long time) {
		//解析  content 作出逻辑

		IMMessage message = null;
		try {
			Gson gson = new Gson();
			// new String uses the platform default charset; Gson returns null for empty input, so
			// nothing is stored in that case.
			message = gson.fromJson(new String(content), IMMessage.class);
			if(message != null) {
				// Types 1 to 3 get their content replaced by a fixed upgrade notice so the chat
				// shows readable text; every other type keeps its content.
				switch (message.getType()) {
				case 1:
					message.setContent("您的好友给您传了一张图片消息,您的APP版本太老,无法查看,请及时升级版本");
					break;
				case 2:
					message.setContent("您的好友给您传了一张语音消息,你的APP版本太老,无法查看,请及时升级版本");
					break;
				case 3:
					message.setContent("您的好友给您传了一张位置消息,你的APP版本太老,无法查看,请及时升级版本");
					break;
				default:
					break;
				}
				
				ContentValues values = new ContentValues();
				
				values.put("userId", from);
				values.put("content", message.getContent());
				values.put("type", message.getType());
				values.put("direction", 0);
				values.put("timestamp", time);
				
				// A message from the sender whose chat is open counts as already read (0);
				// otherwise it adds one unread.
				if(Const.mCurrentChatUserId.equals(from)) {
					values.put("unreadCount", 0);
				} else {
					values.put("unreadCount", 1);
				}
				
				if(message.getArticle() != null) {
					// The attached article is turned back into JSON text so it fits in a single
					// column.
					String article = new Gson().toJson(message.getArticle());
					values.put("article", article);
				}
				
				mResolver.insert(URIField.IMMESSAGE_URI, values);
			}

		} catch (Exception e) {
			// Exceptions are only printed; a message parsed before a failing insert is still
			// returned to the caller.
			e.printStackTrace();
		}
		return message;

	}
	
	/**
	 * Builds the wire JSON, sends it, then records the outgoing row on the executor using the
	 * caller's resolver instead of mResolver.
	 */
	public void sendMessage(final String userId, final TopicComment comment, final String content, final ContentResolver resolver) {
		mExecutor.execute(new Runnable(){
			
			@Override
			public void run() {
				
				int type = 0;
				
				String str = null;
				String articleJson = null;
				// content is written as a quoted, escaped JSON string
				String escapedContent = new Gson().toJson(content);
							 
				// An attached comment makes this type 4 and embeds its JSON raw. Example: content
				// say "hi" with no comment gives {"type":"0","content":"say \"hi\""}, since type
				// is written as a quoted string.
				if(comment != null) {
					Gson gson = new Gson();
					articleJson  = gson.toJson(comment);
					type = 4;
					str = String.format("{\"type\":\"%1$s\",\"content\":%2$s,\"article\":%3$s}", 
							type, escapedContent, articleJson);
					
				} else {
					str = String.format("{\"type\":\"%1$s\",\"content\":%2$s}", type, escapedContent);
				}
				
				Logger.d(TAG, str);
				// The id returned by the SDK is stored so a later failedMessage call can find this
				// row.
				long messageId = LikeAPP.getInstance().mMobileSdk.send1v1Message(userId, str.getBytes());
				
				ContentValues values = new ContentValues();
				values.put("messageId", messageId);
				values.put("userId", userId);
				values.put("type", type);
				// The stored content is the original unescaped text; article stays null when no
				// comment was attached.
				values.put("content", content);
				values.put("article", articleJson);
				values.put("status", 0);
				values.put("direction", 1);
				values.put("timestamp", System.currentTimeMillis());

				resolver.insert(URIField.IMMESSAGE_URI, values);

			}
			
		});
	
	}
	
	/**
	 * Builds the single Notification object that showMessageNotify reuses and updates for every
	 * alert.
	 */
	private void initNotify(){
		mNotificationManager= (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE); 
		mNotification = new Notification();
		mNotification.icon = R.drawable.notify_logo;
		mNotification.flags = Notification.FLAG_NO_CLEAR;
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotification.defaults = Notification.DEFAULT_SOUND;
		mNotification.defaults = Notification.DEFAULT_VIBRATE;
		mNotification.defaults = Notification.DEFAULT_ALL;
		mNotification.defaults = -1; 
	}
	
	/**
	 * Cancelling and re-posting under the same fixed id keeps at most one message alert visible.
	 * FLAG_CANCEL_CURRENT replaces the earlier pending intent, so tapping opens the latest
	 * session.
	 */
	public void showMessageNotify(IMSession session) {
		mNotificationManager.cancel(10086);
		Intent intent = new Intent(mContext, IMChatActivity.class);
		intent.putExtra("com.yy.like@object", session);
		PendingIntent pendIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		mNotification.setLatestEventInfo(mContext, session.getNickName(), session.getContent(), pendIntent);    
		mNotification.tickerText = session.getContent();
		mNotification.when = System.currentTimeMillis(); 
		mNotificationManager.notify(10086, mNotification);
	}
	
	/**
	 * Reports code 1 with the server's boolean on any reply, and false with code 0 on a network
	 * error.
	 */
	public void addBlackList(String tokenId , String otherId, final IMListener<Boolean> listener) {
		
		String requestURL = String.format("https://api.backend.example/black/add.do?tokenId=%1$s&otherId=%2$s", tokenId, otherId);
		// Only the part before '?' is logged, which keeps the token and other id out of the log.
		Logger.d(TAG, "requestURL:" + requestURL.split("\\?")[0]);
        JsonObjectRequest request = new BaseJsonRequest(requestURL,null, new Listener<JSONObject>(){

			@Override
			public void onSuccess(JSONObject response) {
				boolean data =false;
				try {
					data = response.getBoolean("data");
				} catch (Exception e) {
					e.printStackTrace();
				} 
				// A reply without a readable "data" flag still reports code 1, carrying false.
				listener.onIMListener(data,1);
			}
			
			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				listener.onIMListener(false,0);
			}
			
        	
        });
        
        // 15 second timeout and one retry; a multiplier of 1.0 leaves the timeout unchanged on
        // that retry.
        request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 1, 1.0f));
        Netroid.get().add(request);
	}
	
	public void removeBlackList(String tokenId , String otherId, final IMListener<Boolean> listener) {
		
		String requestURL = String.format("https://api.backend.example/black/remove.do?tokenId=%1$s&otherId=%2$s", tokenId, otherId);
       
        JsonObjectRequest request = new BaseJsonRequest(requestURL,  null, new Listener<JSONObject>(){


			@Override
			public void onSuccess(JSONObject response) {
				boolean data = false;
				try {
					data = response.getBoolean("data");
				} catch (Exception e) {
					e.printStackTrace();
				}
				listener.onIMListener(data, 1);
			}
			
			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				listener.onIMListener(false,0);
			}
        	
        });
        
        request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 1, 1.0f));
        Netroid.get().add(request);
	}
	
	/**
	 * Parses the "data" string into a profile. Success gives code 1 with the profile; a missing or
	 * unparsable body gives code 0 with null.
	 */
	public void requestPersonalInfo(String userId, final IMListener<PersonalInfo> listener) {

		String requestURL = String.format("https://api.backend.example/user/getInfo.do?userId=%1$s", userId);
		Logger.d(TAG, "requestURL:" + requestURL);
        JsonObjectRequest request = new BaseJsonRequest(requestURL,null, new Listener<JSONObject>(){

			@Override
			public void onSuccess(JSONObject response) {
				PersonalInfo info = null;
				try {
					Gson gson = new Gson();
					String str = response.getString("data");
					info = gson.fromJson(str, PersonalInfo.class);
						
				} catch (Exception e) {
					e.printStackTrace();
				} 
				
				if(info != null) {
					listener.onIMListener(info, 1);
				} else {
					listener.onIMListener(info, 0);
				}
			}
        	
        });
        
        request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 1, 1.0f));
        Netroid.get().add(request);
	
	}
	
	/**
	 * Fetches the server's recent-contact list and merges it into the local friends and session
	 * tables.
	 */
	public void requestRentContacts(String tokenId) {

		
		String requestURL = String.format("https://api.backend.example/userContact/list.do?tokenId=%1$s", tokenId);
		Logger.d(TAG, "requestURL:" + requestURL.split("\\?")[0]);
        JsonObjectRequest request = new BaseJsonRequest(requestURL,null, new Listener<JSONObject>(){

			@Override
			public void onSuccess(JSONObject response) {
				try {
					Gson gson = new Gson();
					JSONObject data = response.getJSONObject("data");
					if(data != null) {
						JSONArray array = data.getJSONArray("list");
						if(array != null) {
							Type type = new TypeToken<ArrayList<RecentContact>>(){}.getType();
							final List<RecentContact> contacts = gson.fromJson(array.toString(), type);
							// The merge runs on the executor so its provider queries and writes
							// stay ordered with message handling.
							mExecutor.execute(new Runnable(){
								
								@Override
								public void run() {
									insertRentContacts(contacts);
								}
								
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
        	
        });
        
        // Replies may be served from cache for 20 minutes, so repeated calls within that window
        // need not hit the server.
        request.setCacheExpireTime(TimeUnit.MINUTES,20);
        request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 1, 1.0f));
        Netroid.get().add(request);
		
	}
	
	/**
	 * Uses the current user's token from the app object; the reply is ignored.
	 */
	public void requestRentContactsAdd(String userId) {
				
 		String requestURL = String.format("https://api.backend.example/userContact/add.do?tokenId=%1$s&friendId=%2$s", LikeAPP.getInstance().mUser.getTokenId(), userId);
		Logger.d(TAG, "requestURL:" + requestURL.split("\\?")[0]);
        JsonObjectRequest request = new BaseJsonRequest(requestURL,null, new Listener<JSONObject>(){

			@Override
			public void onSuccess(JSONObject response) {
				
			}
        	
        });
        
        request.setCacheExpireTime(TimeUnit.MINUTES,20); 
        request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 1, 1.0f));
        Netroid.get().add(request);
		
	}
	
	/**
	 * Same callback rules as the block list calls: code 1 with the server's boolean, false with
	 * code 0 on error.
	 */
	public void requestRentContactsDelete(String tokenId, String userId, final IMListener<Boolean> listener) {
		
		String requestURL = String.format("https://api.backend.example/userContact/delete.do?tokenId=%1$s&friendId=%2$s", tokenId, userId);
		Logger.d(TAG, "requestURL:" + requestURL.split("\\?")[0]);
        JsonObjectRequest request = new BaseJsonRequest(requestURL,null, new Listener<JSONObject>(){

			@Override
			public void onSuccess(JSONObject response) {
				boolean data = false;
				try {
					data = response.getBoolean("data");
				} catch (Exception e) {
					e.printStackTrace();
				}
				listener.onIMListener(data, 1);
			}
			
			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				listener.onIMListener(false,0);
			}
			
        
        });
        
        request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 1, 1.0f));
        Netroid.get().add(request);
		
	
	}
	
	/**
	 * Splits contacts into known users, updated one by one, and new ones, collected for a single
	 * bulk insert.
	 */
	private void insertRentContacts(List<RecentContact> contacts) {
		
		List<PersonalInfo> insertList = new ArrayList<PersonalInfo>();

		
		if(contacts != null) {
			for(RecentContact contact : contacts) {
				PersonalInfo info = new PersonalInfo();
				info.setUserId(contact.getUserId());
				info.setName(contact.getName());
				info.setHeadImage(contact.getHeadImage());
				
				User user = queryUserById(contact.getUserId());
				if(user != null) {
					insertFriends(info,1);
				} else {
					insertList.add(info);
				}
				
			}
			
			// New contacts from this list get no add request, unlike insertFriends with type 0.
			bereInsertRentContacts(insertList);
		}

	}
	
	/**
	 * Builds parallel arrays so friend i and session i describe the same user; each session starts
	 * empty, stamped with the current time.
	 */
	private void bereInsertRentContacts(List<PersonalInfo> personalInfos) {
		if(personalInfos != null && personalInfos.size() > 0) {
			
			ContentValues[] friendsvalues = new ContentValues[personalInfos.size()];			
			ContentValues[] sessionvalues = new ContentValues[personalInfos.size()];
			for(int i=0; i < personalInfos.size(); i ++) {
				PersonalInfo user = personalInfos.get(i);
				ContentValues values = new ContentValues();
				values.put("nickname", user.getName());
				values.put("userId", user.getUserId());
				values.put("avatar", user.getHeadImage());
				friendsvalues[i] = values;
				
				ContentValues sessionValues = new ContentValues();
				sessionValues.put("userId", user.getUserId());
				sessionValues.put("content", "");
				sessionValues.put("timestamp", System.currentTimeMillis());
				sessionvalues[i] = sessionValues;
				
			}
			
			mResolver.bulkInsert(URIField.FRIENDS_URI, friendsvalues);
			mResolver.bulkInsert(URIField.IMSESSION_URI, sessionvalues);
			
		}
	
	}
	
	/**
	 * Returns the number of deleted session rows for this user.
	 */
	public int deleteIMSessionByUserId(String userId) {
		int row = mContext.getApplicationContext().getContentResolver().delete(URIField.IMSESSION_URI, "userId= ?", new String[]{userId});
		return row;
	}
	
	public int deleteIMMessageByUserId(String userId) {
		int row = mContext.getApplicationContext().getContentResolver().delete(URIField.IMMESSAGE_URI, "userId= ?", new String[]{userId});
		return row;
	
	}
	
	/**
	 * Clears the unread count for the user's session and returns true whatever the number of
	 * updated rows.
	 */
	public boolean updataIMSessionCount(String userId) {
		ContentValues sessionValues = new ContentValues();
		sessionValues.put("unreadCount", 0);
		mResolver.update(URIField.IMSESSION_URI, sessionValues, "userId= ?", new String[]{userId});
		return true;
	}
	
	 /**
	  * Requests one page of at most 10 messages, passing timestamp as the time parameter. Code 1
	  * comes with the parsed history, code 0 with null.
	  */
	 public void requestSecretaryMessages(final String userId, final long timestamp, final IMListener<PushMsgHistory> listener) {
		 
		String requestURL = String.format("https://api.backend.example/message/queryMessage.do?userId=%1$s&time=%2$s&pageSize=%3$s", userId, timestamp, 10);
        Logger.d(TAG, "requestURL:"+requestURL);  
        JsonObjectRequest request = new BaseJsonRequest(requestURL, null, new Listener<JSONObject>(){
			@Override
			public void onSuccess(JSONObject response) {
				PushMsgHistory history = null;
				try {
					Gson gson = new Gson();
					String str = response.getString("data");
					history = gson.fromJson(str, PushMsgHistory.class);
						
				} catch (Exception e) {
					e.printStackTrace();
				} 
				
				if(history != null) {
					listener.onIMListener(history, 1);
				} else {
					listener.onIMListener(history, 0);
				}
			}
			
			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				// A network error reports null with code 0, the same as an unparsable reply.
				listener.onIMListener(null, 0);
			}
        	
        });
        request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 1, 1.0f));
        Netroid.get().add(request);
	 
	 
	 }
	
}
