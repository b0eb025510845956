/*
 * Holds the process-wide application object in a static field that onCreate sets, and starts
 * networking, the messaging SDK client, the IM manager and several static helpers before loading
 * the saved user. It registers itself as the SDK client listener and forwards most SDK callbacks
 * to a set of ISdkListener objects, holding a lock on that set. Inbound 1v1 messages go to the IM
 * manager and may raise a red-dot refresh event; a failed outbound send marks the message failed
 * and shows a toast. startToLogin clears stored credentials, broadcasts a logout event and opens
 * the sign-in screen.
 */
package com.yy.caishe;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.widget.Toast;

import com.baidu.frontia.FrontiaApplication;
import com.yy.caishe.common.Const;
import com.yy.caishe.common.NotificationManage;
import com.yy.caishe.common.RefreshEventManager;
import com.yy.caishe.common.SPManage;
import com.yy.caishe.common.log.Logger;
import com.yy.caishe.logic.IMManager;
import com.yy.caishe.logic.TopicManager;
import com.yy.caishe.logic.model.User;
import com.yy.caishe.logic.netroid.Netroid;
import com.yy.caishe.ui.SignLoginActivity;
import com.yy.caishe.utils.ToastManage;
import com.yy.sdk.IClientListener;
import com.yy.sdk.YYMobileClient;
import com.yy.sdk.YYMobileSDK;
import com.yy.sdk.outlet.Call;
import com.yy.sdk.outlet.Group;
import com.yy.sdk.outlet.GroupCall;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class LikeAPP extends FrontiaApplication implements IClientListener {
	private final String tag = getClass().getSimpleName();
    /**
     * Assigned in onCreate, so getInstance returns null if it is called before the application has
     * been created.
     */
    private static LikeAPP instance;
    /**
     * Filled from saved preferences by initUser and replaced with an empty User on logout.
     */
    public User mUser = new User();
    private IMManager mIMManager;
    /**
     * Every read and write synchronizes on this set itself; as a HashSet, adding the same listener
     * twice keeps one entry. Callbacks iterate it while holding the lock, so a listener must not
     * add or remove listeners from inside a callback.
     */
    private HashSet<ISdkListener> mSdkListeners = new HashSet<ISdkListener>();
    
    /**
     * Public so screens can stop it; MainActivity calls stop() on logout and on the first back
     * press.
     */
    public YYMobileClient mMobileSdk;
    
    /**
     * Each method mirrors one SDK event forwarded by this class; onSdkFail gets null when the
     * client was kicked and the SDK's error when it failed.
     */
    public interface ISdkListener {
        public void onSdkStarted();
        public void onSdkReconnecting();
        public void onSdkFail(YYMobileSDK.ClientError error);
        public void onSdkTransmitMessageRes(int seq, YYMobileSDK.TrasmitMessageRes res);
        public void onSdkRecvTransmitMessage(String userId, String msg);
        public void onFetchAllGroupInfoRes(List<Group> groups, boolean res);
        public void onCreateGroupResult(Group g, boolean res);
    }
    
    public static synchronized LikeAPP getInstance() {
    	
        return instance;
    }
    
    /**
     * Reads only the GPS provider's cached fix; nothing new is requested. The result is null when
     * the location service is unavailable or no fix is cached.
     */
    public Location getLastKnownLocation() {  
    	LocationManager locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);  
        Location l = null;
        if (locationManager != null){ 
            l = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);  
        }
        return l;  
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because the SDK client below is created from instance and later code reaches
        // the app through getInstance.
        instance = this;
        
        Netroid.init(this);

        mMobileSdk = YYMobileSDK.getSDKClient(instance);
        mMobileSdk.setEnvironment(YYMobileSDK.EnvironmentType.TYPE_PUSHLISHED);
        mMobileSdk.addClientListener(this);
        
        mIMManager = IMManager.getInstance(this);
        // initUser, called at the end of this method, reads through SPManage.getInstance, so this
        // init has to come before it.
        SPManage.init(this);
        NotificationManage.init(this);
        ToastManage.init(this);
        
        initUser();
    }

    // clear the stored login info and go to the sign-in page
    public void startToLogin() {
        mUser = new User();
        SPManage spm = SPManage.getInstance();
        // Empty id and token plus a false login state are what initUser and MainActivity read back
        // as logged out on the next start.
        spm.writeTokenId("");
        spm.writeUserId("");
        spm.writeLoginState(false);
        LikeAPP.getInstance().mUser = new User();
        
        // Sent before the sign-in screen opens; MainActivity reacts to LOGOUT by stopping the SDK
        // client and resetting its IM fragment.
        RefreshEventManager.notifyRefreshEvent(RefreshEventManager.RefreshType.LOGOUT, null);
        
        Intent intent = new Intent(this, SignLoginActivity.class);
        // NEW_TASK is required when an Application context starts an activity; CLEAR_TOP removes
        // activities above an existing sign-in screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void addSdkListener(ISdkListener listener) {
        synchronized (mSdkListeners) {
            mSdkListeners.add(listener);
        }
    }
    
    public void removeSdkListener(ISdkListener listener) {
        synchronized (mSdkListeners) {
            mSdkListeners.remove(listener);
        }
    }

    /**
     * Loads the saved user info into mUser.
     */
    private void initUser() {
        SPManage sp = SPManage.getInstance();
        mUser.setName(sp.readName());
        mUser.setUserId(sp.readUserId());
        mUser.setTokenId(sp.readTokenId());
        mUser.setHeadImage(sp.readHeadImage());
        // The token may be an empty string when nobody is logged in; it is still passed on.
        TopicManager.getInstance().refreshToken(mUser.getTokenId());
    }



    @Override
    public void on1v1MessageRes(long msgid, String from, byte[] content, long timestamp,
            YYMobileSDK.MSG_DIRECTION msgdir, YYMobileSDK.MSG_FAILED_REASON reason) {
    	
    	// Date.setTime treats the SDK timestamp as milliseconds since the epoch; the formatter
    	// uses the device's default time zone.
    	Date time = new Date();
    	SimpleDateFormat dateFormatObject = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    	time.setTime(timestamp);
        
        if (msgdir == YYMobileSDK.MSG_DIRECTION.MSG_DIR_INBOUND) {
        	// The message is handed to the IM manager first; the text built below is only for
        	// logging.
        	mIMManager.reciverMessage(from, content, timestamp);
        	String log = "[receive msg][" 
        			+ from +"]" 
        			+ "["+ new String(content) + "]" 
        			+ "[" + dateFormatObject.format(time) +"]";
        	
        	// The red dot is requested only when the sender is not the chat currently open; for
        	// example, with chat "A" open, a message from "B" triggers it.
        	if(!Const.mCurrentChatUserId.equals(from)){
        	    RefreshEventManager.notifyRefreshEvent(RefreshEventManager.RefreshType.SHOW_IM_RED_DOT, null);
        	}
        	
        	Logger.v(tag, log);
        } else if (msgdir == YYMobileSDK.MSG_DIRECTION.MSG_DIR_OUTBOUND) {

        	System.out.println("reason:"+reason);
        	// MSG_SEND_OK needs no action, each listed failure reason marks the message failed and
        	// shows a toast, and any other reason is ignored.
        	switch (reason) {
			case MSG_SEND_OK:
	        	break;
			case MSG_OTHER:
			case MSG_INVALID_RECEIVER:
			case MSG_SEND_TO_MYSELF:
			case MSG_SEND_EMPTY_ONE:
			case MSG_SEND_NO_PEER_INFO:
			case MSG_REJECT_NOT_FRIEND:
			case MSG_REJECT_BLACKLIST:
			case MSG_TIMEOUT:
			case MSG_NETWORK_DOWN:
			case MSG_SERVER_DISCONNECT:
				mIMManager.failedMessage(msgid);
				// The toast reads as a fixed prefix followed by sender, content (decoded with the
				// platform default charset) and formatted time, each in brackets.
				String show = "[\u6d88\u606f\u53d1\u9001\u5931\u8d25 ]" 
	        			+ "[" + from +"]" 
	        			+ "["+ new String(content) + "]"
	        			+ "[" + dateFormatObject.format(time) +"]";
				Toast.makeText(getApplicationContext(), show, Toast.LENGTH_LONG).show()    ;
        		break;
			default:
				break;
			}
        }
    }
    
    /**
     * Incoming calls are not handled here, and nothing is forwarded to listeners.
     */
    @Override
    public void onIncomingCall(Call c) {

    }
    
    @Override
    public void onIncomingGroupCall(GroupCall c) {
        
    }
    
    @Override
    public void onCreateGroupResult(Group g, boolean res) {
        // Logs the outcome and group name, then forwards the same group and flag to every
        // registered listener.
        Log.e(tag, "create group: "+ res);
        Log.e(tag, "group info: "+ g.getGroupName());
        
        synchronized (mSdkListeners) {
            for (ISdkListener l : mSdkListeners) {
                l.onCreateGroupResult(g, res);
            }
        }
    }
    
    @Override
    public void onFetchAllGroupInfoRes(List<Group> groups, boolean res) {
        Log.e(tag, "onFetchAllGroupInfoRes "+ res);
        // Walks the list only to log each name with a running index (0, 1, 2, …); listeners then
        // receive the same list object.
        Iterator<Group> itr = groups.iterator();
        int index = 0;
        while (itr.hasNext()) {
            Group g = itr.next();
            Log.e(tag, "group["+ index +"] -> "+ g.getGroupName());
            index++;
        }
        
        synchronized (mSdkListeners) {
            for (ISdkListener l : mSdkListeners) {
                l.onFetchAllGroupInfoRes(groups, res);
            }
        }
    }
    
    @Override
    public void onMissIncomingCall(String srcUserId) {

    }

    @Override
    public void onClientStarted() {
    	
        synchronized (mSdkListeners) {
            for (ISdkListener l : mSdkListeners) {
                l.onSdkStarted();
            }
        }
    }

    @Override
    public void onClientReconnecting() {
        synchronized (mSdkListeners) {
            for (ISdkListener l : mSdkListeners) {
                l.onSdkReconnecting();
            }
        }
    }

    @Override
    public void onClientKicked() {
        // A kick reaches listeners as onSdkFail(null), so they can tell it from onClientFailed,
        // which passes a real error.
        synchronized (mSdkListeners) {
            for (ISdkListener l : mSdkListeners) {
                l.onSdkFail(null);
            }
        }
    }

    @Override
    public void onClientFailed(YYMobileSDK.ClientError error) {
        synchronized (mSdkListeners) {
            for (ISdkListener l : mSdkListeners) {
                l.onSdkFail(error);
            }
        }
    }

    @Override
    public void onClientTransmitMessageRes(int msgid,
            YYMobileSDK.TrasmitMessageRes res) {
        Log.i("onClientTrasmitMessageRes", "msgid="+ msgid +", res="+ res.intValue());
        // The toast shows the numeric result code from intValue() next to the message id.
        Toast.makeText(this, "send msgid="+ msgid +", res="+ res.intValue(), Toast.LENGTH_SHORT).show();
        
        synchronized (mSdkListeners) {
            for (ISdkListener l : mSdkListeners) {
                l.onSdkTransmitMessageRes(msgid, res);
            }
        }
    }

    @Override
    public void onClientRecvTransmitMessage(String userId, String msg) {
        Log.i("onClientTrasmitMessageRes", "userId="+ userId +", msg="+ msg);
        // Each received transmit message is both toasted and forwarded, with the same user id and
        // text.
        Toast.makeText(this, "Rec userId="+ userId +", msg="+ msg, Toast.LENGTH_SHORT).show();
        
        synchronized (mSdkListeners) {
            for (ISdkListener l : mSdkListeners) {
                l.onSdkRecvTransmitMessage(userId, msg);
            }
        }
    }
    
    @Override
    public void onUserQueryResult(String user, YYMobileSDK.UserState state) {
    	String info = "onUserQueryResult, user:"+ user +",state:"+ state;
    	Log.i(tag, info);
    	
    	// The SDK's user state travels as the event object of a QUERY_USERSTATE refresh event.
    	RefreshEventManager.notifyRefreshEvent(RefreshEventManager.RefreshType.QUERY_USERSTATE, state);
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes, so cleanup placed here would not
        // run on devices.
        super.onTerminate();
    }

}
