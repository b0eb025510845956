/*
 * Runs asynchronous lookups between user ids and app user names and routes each server reply to
 * the listener that asked. A query takes a sequence number from YYConfig, stores the listener and
 * a QueryTask under it, and schedules a three-second timeout on the Daemon handler before sending
 * the request. onData decodes the reply for either response URI. Both the reply path and the
 * timeout remove the two map entries under the mListeners lock before calling back, so whichever
 * comes first reports and the other finds nothing. Empty input is reported as a failure at once,
 * and nothing is sent.
 */
package com.yy.sdk.proto.contacts;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.yy.sdk.config.YYConfig;
import com.yy.sdk.proto.DataSource;
import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.UriDataHandler;
import com.yy.sdk.protocol.contacts.PCS_GetUidByAppUserName;
import com.yy.sdk.protocol.contacts.PCS_GetUidByAppUserNameRes;
import com.yy.sdk.service.IAppUserQueryListener;
import com.yy.sdk.util.Daemon;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class AppUserQuerier implements UriDataHandler {

    /*@ public invariant mConfig != null; @*/
    private YYConfig mConfig;

    /*@ public invariant mDataSource != null; @*/
    private DataSource mDataSource;

    private Handler mHandler = Daemon.handler();

    
    private final static int TIMEOUT_INTERVAL = 3000; // 3 sec
    
    public AppUserQuerier(Context context, DataSource dataSource,
            YYConfig config) {
        mDataSource = dataSource;
        mConfig = config;
        mListeners = new HashMap<Integer, IAppUserQueryListener>();
        mTaskData = new HashMap<Integer, QueryTask>();
        // Both response URIs are registered here, before any query can be sent, so replies to this
        // object's requests reach onData.
        mDataSource.regUriHandler(PCS_GetAppUserInfoByUidRes.URI, this);
        mDataSource.regUriHandler(PCS_GetUidByAppUserNameRes.URI, this);
    }

    private int getNextSeq() {
        return mConfig.nextSeq();
    }

    @Override
    public void onData(int uri, ByteBuffer payload, boolean isOldVersionHeader) {

        // Replies are decoded little-endian. The old-version header must be skipped before the
        // body is read.
        payload.order(ByteOrder.LITTLE_ENDIAN);
        if (isOldVersionHeader) {
            IProtoHelper.skipHeader(payload);
        }

        if (uri == PCS_GetAppUserInfoByUidRes.URI) { // uid换取app username
            PCS_GetAppUserInfoByUidRes res = new PCS_GetAppUserInfoByUidRes();
            try {
                res.unmarshall(payload);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
                return;
            }
            IAppUserQueryListener l = null;
            QueryTask task = null;
            // Listener and task are removed together under one lock, so a later timeout or a
            // duplicate reply for this seqId finds nothing to report.
            synchronized (mListeners) {
            	l = mListeners.remove(res.seqId);
            	task = mTaskData.remove(res.seqId);
			}
            if (l != null) {
                final int resCount = res.userNames.size();
                // An empty result counts as a failure; it is reported with code 0 and the original
                // uids kept in the task.
                if (resCount <= 0) {
                    try {
                        l.onQueryFailed(0, task.uids, task.names);
                    } catch (RemoteException ignored) {
                    	ignored.printStackTrace();
                    }
                } else {
                    int[] uids = new int[resCount];
                    String[] names = new String[resCount];
                    int pos = 0;
                    // Entries are copied in the map's iteration order into parallel arrays, so
                    // uids[i] owns names[i]; for example, {7:"a", 9:"b"} gives uids [7,9] and
                    // names ["a","b"], in whatever order HashMap yields them.
                    for (Map.Entry<Integer, byte[]> pair : res.userNames
                            .entrySet()) {
                        uids[pos] = pair.getKey();
                        names[pos] = new String(pair.getValue());
                        pos++;
                    }
                    try {
                        l.onQuerySucceed(uids, names);
                    } catch (RemoteException ignored) {
                    	ignored.printStackTrace();
                    }
                }
            }
        } else if (uri == PCS_GetUidByAppUserNameRes.URI) {
        	PCS_GetUidByAppUserNameRes res = new PCS_GetUidByAppUserNameRes();
            try {
                res.unmarshall(payload);
                handleGetUidByNamesRes(res);
            } catch (InvalidProtocolData e) {
            	e.printStackTrace();
            }
        }

    }

    /**
     * Mirrors the uid branch of onData for username replies. It removes the listener and task for
     * the seqId. If no uid came back, it reports failure with the original names; otherwise it
     * passes parallel uid and name arrays.
     */
    private void handleGetUidByNamesRes(PCS_GetUidByAppUserNameRes res) { // 用username换取uid
        IAppUserQueryListener l = null;
        QueryTask task = null;
        synchronized (mListeners) {
        	l = mListeners.remove(res.seqId);
        	task = mTaskData.remove(res.seqId);
		}
        if (l != null) {
            int resCount = res.resultUids.size();
            if (resCount <= 0) {
                try {
                    l.onQueryFailed(0, task.uids, task.names);
                } catch (RemoteException ignored) {
                	ignored.printStackTrace();
                }
            } else {
                int[] uids = new int[resCount];
                String[] names = new String[resCount];
                int pos = 0;
                for (Map.Entry<String, Integer> pair : res.resultUids
                        .entrySet()) {
                    names[pos] = new String(pair.getKey());
                    uids[pos] = pair.getValue();
                    pos++;
                }
                try {
                    l.onQuerySucceed(uids, names);
                } catch (RemoteException ignored) {
                	ignored.printStackTrace();
                }
            }
        }
    }

    /*@ private invariant mListeners != null; @*/
    private HashMap<Integer, IAppUserQueryListener> mListeners;
    /**
     * Tasks keyed by seqId, guarded by the mListeners lock, hold the inputs to hand back on
     * failure. An entry is stored even when no listener was given and is cleared by the reply or
     * the timeout.
     */
    private HashMap<Integer, QueryTask> mTaskData;
    
    public void queryUserNamesViaUid(int[] uids,
            IAppUserQueryListener listener) {
    	// Null or empty input fails at once with code 0, and no sequence number is used; the uid
    	// array passed back is a clone, or null.
    	if(uids == null || uids.length<=0) {
    		if (listener != null) {
    			try {
					listener.onQueryFailed(0, uids == null ? null : uids.clone(), null);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
    		}
    		return;
    	}
        int seqId = getNextSeq();
        // Without a listener the request is still sent, but the reply and the timeout find no
        // listener and report nothing.
        if (listener != null) {
            synchronized (mListeners) {
                mListeners.put(seqId, listener);
			}
        }

        PCS_GetAppUserInfoByUid msg = new PCS_GetAppUserInfoByUid();
        msg.appId = mConfig.appId();
        msg.uid = mConfig.uid();
        msg.seqId = seqId;
        for (int uid : uids) {
            msg.unknownUids.add(uid);
        }
        QueryTask task = new QueryTask();
		task.mTaskType = QueryTask.TASK_QUERY_UID_VIA_NAME;
		task.mTaskSeq = msg.seqId;
		// Cloning keeps later changes the caller makes to its array out of the uids reported on
		// failure.
		task.uids = uids.clone();
		
		postTimeoutCheck(task);
        ByteBuffer body = IProtoHelper.protoToByteBuffer(
                PCS_GetAppUserInfoByUid.URI, msg);
        mDataSource.ensureSend(body, PCS_GetAppUserInfoByUidRes.URI);
    }

    /**
     * Stores the task, then schedules a check after TIMEOUT_INTERVAL. If the listener is still
     * registered then, it is removed and told the query failed, with the task's type and inputs.
     */
    private void postTimeoutCheck(final QueryTask task) {
    	synchronized (mListeners) {
    		// The task is stored before the request is sent, so a reply always finds it.
    		mTaskData.put(task.mTaskSeq, task);
		}
    	mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				IAppUserQueryListener listener = null;
				synchronized (mListeners) {
					listener = mListeners.remove(task.mTaskSeq);
					mTaskData.remove(task.mTaskSeq);
				}
				
				if (listener != null && task != null) {
					 try {
	                        // The timeout passes mTaskType as the code, while an empty reply
	                        // passes 0.
	                        listener.onQueryFailed(task.mTaskType, task.uids, task.names);
	                    } catch (RemoteException ignored) {
	                    	ignored.printStackTrace();
	                    }
				}
			}
    		
    	}, TIMEOUT_INTERVAL);
    }
    
    public void queryUserViaNames(String[] names,
            IAppUserQueryListener listener) {
    	if(names == null || names.length<=0) {
    		if (listener != null) {
    			try {
					listener.onQueryFailed(0, null, names == null ? null : names.clone());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
    		}
    		return;
    	}
        int seqId = getNextSeq();
        if (listener != null) {
            synchronized (mListeners) {
                mListeners.put(seqId, listener);
			}
        }
        PCS_GetUidByAppUserName msg = new PCS_GetUidByAppUserName();
        msg.appId = mConfig.appId();
        msg.uid = mConfig.uid();
        msg.seqId = seqId;
        for (String name : names) {
            msg.unknownNames.add(name);
        }
        QueryTask task = new QueryTask();
		task.mTaskType = QueryTask.TASK_QUERY_UID_VIA_NAME;
		task.mTaskSeq = msg.seqId;
		// Names are cloned so a failure report shows the inputs as they were when sent.
		task.names = names.clone();
		
		postTimeoutCheck(task);
        ByteBuffer body = IProtoHelper.protoToByteBuffer(
                PCS_GetUidByAppUserName.URI, msg);
        // The reply is awaited on PCS_GetUidByAppUserNameRes.URI, which handleGetUidByNamesRes handles.
        mDataSource.ensureSend(body, PCS_GetUidByAppUserNameRes.URI);
    }

    
    /**
     * Keeps what a failure callback needs: the seqId the request was sent under, its type code,
     * and the uids or names asked about, only one of which a query fills.
     */
    public static class QueryTask {
    	public static final int TASK_QUERY_UID_VIA_NAME = 0; 
    	public static final int TASK_QUERY_NAME_VIA_UID = 1;
    	
    	public int mTaskType;
    	public int mTaskSeq;
    	
    	public int[] uids;
    	public String[] names;
    	
    	public QueryTask() {
    		mTaskSeq = 0;
    		uids = null;
    		names = null;
    	}
    }
}
