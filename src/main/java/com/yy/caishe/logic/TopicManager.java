/*
 * Sends the app's topic, article, comment, praise and follow calls to the backend as GET requests
 * and hands each parsed reply back through a callback. Each public method formats a URL, wraps it
 * in a BaseJsonRequest with an anonymous Listener, and queues it on the shared Netroid queue, so
 * results always arrive later and never as a return value. Replies are read with org.json and
 * turned into model objects with Gson, then passed to TopicListener.onTopicListener together with
 * a status code. Apart from the lazily created singleton, no state is shared, so calls are
 * independent and may be made in any order.
 */
package com.yy.caishe.logic;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yy.caishe.common.log.Logger;
import com.yy.caishe.framework.logic.BaseJsonRequest;
import com.yy.caishe.logic.model.Comment;
import com.yy.caishe.logic.model.Guide;
import com.yy.caishe.logic.model.Praise;
import com.yy.caishe.logic.model.RecommentTopic;
import com.yy.caishe.logic.model.TopicComment;
import com.yy.caishe.logic.model.TopicCommentList;
import com.yy.caishe.logic.model.TopicList;
import com.yy.caishe.logic.netroid.Netroid;
import com.yy.caishe.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request fields; every method is self-contained, and the only shared object is the
 * Netroid queue reached through Netroid.get().
 */
public class TopicManager {
	/**
	 * Starts null and is filled on the first getInstance call; every later call returns this same
	 * object.
	 */
	public static TopicManager instance;
	private static String TAG = TopicManager.class.getSimpleName();
	/**
	 * Synchronized so that two threads making the first call at the same moment cannot each
	 * construct their own TopicManager.
	 */
	public static synchronized TopicManager getInstance() {
		if( instance==null ) {
			instance = new TopicManager();
		}
		return instance;
	}
	
	/**
	 * 刷新token
	 */
	public void refreshToken(String token){
		// A null or empty token sends nothing at all, and the caller gets no callback because this
		// method takes no listener.
		if(!StringUtil.isNullOrEmpty(token)){
			String requestURL = String.format("http://api.service.example/user/refresh.do?tokenId=%1$s", token);
			Logger.d(TAG, "requestURL:" + requestURL);
			// The success handler is empty, so the reply body is ignored, and onError is not
			// overridden, so failures get only the Listener's default handling.
			JsonObjectRequest request = new BaseJsonRequest(requestURL, null, new Listener<JSONObject>(){
				@Override
				public void onSuccess(JSONObject response) {			
				}
			});
			
			// No retry policy is set here, so the request runs with whatever default the library
			// applies.
			Netroid.get().add(request);
		}
	}
	
	/**
	 * 添加主题
	 * @param token
	 * @param btnText
	 * @param contentText
	 * @param listener
	 */
	public void addTopic(String token, String btnText, String contentText, final TopicListener<Boolean> listener) {
		// Title and description go into the query string exactly as given; the reply's data field
		// is expected to be a boolean telling whether the topic was added.
		String requestURL = String.format("http://api.service.example/topic/add.do?tokenId=%1$s&title=%2$s&description=%3$s", token, btnText, contentText);
		Logger.d(TAG, "requestURL:" + requestURL);	
		JsonObjectRequest request = new BaseJsonRequest(requestURL, null, new Listener<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) {
				// Starts as false so that a missing or non-boolean data field is reported as false
				// with status 1: status 1 means the server replied, and the boolean carries the
				// outcome.
				boolean result = false;
				try {
					result = response.getBoolean("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.onTopicListener(result, 1);
			}
			
			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				// Status 0 is used across this class for a network-level failure, where no server
				// answer could be read.
				listener.onTopicListener(false, 0);
			}
		});
		// Waits 15 * 1000 milliseconds (15 seconds) for the first attempt and allows one retry;
		// the other calls in this class that set a policy use the same values, except the guide
		// list.
		request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 1, 1.0f));
		Netroid.get().add(request);
	}

	/**
	 *  添加资讯评论（话题）
	 */
	public void addTopicComment(String token,String articleId, String content, final int showType, final TopicListener<Boolean> listener) {
		try {
			// Only content is URL-encoded, as UTF-8, before formatting. The int showType becomes
			// templateName as plain decimal text, so a showType of 2 yields templateName=2.
			String requestURL = String.format("http://api.service.example/article/add.do?tokenId=%1$s&content=%2$s&topicId=%3$s&templateName=%4$s", token, URLEncoder.encode(content, "UTF-8"), articleId, showType);
			Logger.d(TAG, "requestURL:" + requestURL);
			JsonObjectRequest request = new BaseJsonRequest(requestURL, null, new Listener<JSONObject>() {
				@Override
				public void onSuccess(JSONObject response) {
					boolean result = false;
					try {
						String status = response.getString("status");
						// Success is judged from the reply's status field rather than a data
						// boolean. Only the exact text "200" counts; any other value, or a missing
						// field caught below, leaves result false.
						if( "200".equals(status) ) {
							result = true;
						} else {
							result = false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					listener.onTopicListener(result, 1);
				}
				
				@Override
				public void onError(NetroidError error) {
					super.onError(error);
					listener.onTopicListener(false, 0);
				}
			});
			request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 1, 1.0f));
			Netroid.get().add(request);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		

	}

	/**
	 * 最新话题列表
	 */
	public void requestTopicNewList(int page, final TopicListener<TopicList> listener){
		// Page size is fixed at 20 and page is sent unchanged, so page 3 asks for
		// pageNo=3&pageSize=20. Whether the first page is 0 or 1 is decided by the server.
		String requestURL = String.format("http://api.service.example/relate/latestTopic.do?pageNo=%1$s&pageSize=%2$s", page, 20);
		Logger.d(TAG, "requestURL:" + requestURL);
		JsonObjectRequest request = new BaseJsonRequest(requestURL, null, new Listener<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) {
				TopicList topiclist = null;
				try {
					// The data field is read as text and handed to Gson, which builds a TopicList
					// from it.
					String data = response.getString("data");
					Gson gson = new Gson();
					topiclist = gson.fromJson(data, TopicList.class);
					// Gson gives null when the text holds no value, and that case is reported as
					// null with status 0, the same as a parse failure.
					if( topiclist != null ) {						
						listener.onTopicListener(topiclist, 1);
					} else {
						listener.onTopicListener(null, 0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onTopicListener(null, 0);
				}
			}
			
			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				listener.onTopicListener(null, 0);
			}
		});
		request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 1, 1.0f));
		Netroid.get().add(request);
	}

	/**
	 *  已关注的话题列表
	 */
	public void requestTopicFocusList(String token, int page, final TopicListener<TopicList> listener){
		String requestURL = String.format("http://api.service.example/follow/topic/list.do?tokenId=%1$s&pageNo=%2$s&pageSize=%3$s", token, page, 20);
		Logger.d(TAG, "requestURL:" + requestURL);
		JsonObjectRequest request = new BaseJsonRequest(requestURL, null, new Listener<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) {
				TopicList topiclist = null;
				try {
					String data;
					data = response.getString("data");				
					Gson gson = new Gson();
					topiclist = gson.fromJson(data, TopicList.class);
					if(null !=topiclist){						
						listener.onTopicListener(topiclist, 1);
					} else {
						// topiclist is always null on this branch, so the caller gets the same
						// null/0 pair as in the other list methods.
						listener.onTopicListener(topiclist, 0);						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onTopicListener(topiclist, 0);
				}
			}
			
			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				listener.onTopicListener(null, 0);
			}
		});
		request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 1, 1.0f));
		Netroid.get().add(request);
	}
	
	/**
	 * 推荐话题列表
	 */
	public void requetTopicRecommentList(int page, final TopicListener<List<RecommentTopic>> listener) {
		String requestURL = String.format("http://api.service.example/relate/recommandList.do?type=1&pageNo=%1$s&pageSize=%2$s", page, 20);
		Logger.d(TAG, "requestURL:" + requestURL);
		JsonObjectRequest request = new BaseJsonRequest(requestURL, null, new Listener<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) {
				List<RecommentTopic> list = null;
				JSONArray jsonarray;
				try {
					// The list sits two levels down, at data.list; if either key is missing or has
					// the wrong type, org.json throws and the catch below reports status 0.
					jsonarray = response.getJSONObject("data").getJSONArray("list");
					Gson gson = new Gson();
					if( jsonarray != null ) {
						// The anonymous TypeToken subclass keeps the generic element type, so Gson
						// builds RecommentTopic objects instead of a list of generic maps.
						Type listType = new TypeToken<ArrayList<RecommentTopic>>() { }.getType();  
						list =  gson.fromJson(jsonarray.toString(), listType);
					}
					if( list != null ) {
						listener.onTopicListener(list, 1);
					} else {
						listener.onTopicListener(list, 0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onTopicListener(list, 0);
				}
			}
			
			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				listener.onTopicListener(null, 0);
			}
		});
		request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 1, 1.0f));
		Netroid.get().add(request);

	}
	/**
	 * 获取话题列表
	 */
	public void requestTopicList(String url, final TopicListener<TopicList> listener) {
		// The caller supplies the complete URL, including any paging. This path logs nothing and
		// sets no retry policy.
		BaseJsonRequest request = new BaseJsonRequest(url, null, new Listener<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) {
				TopicList list = null;
				try {
					String res = response.getString("data");
					Gson gson = new Gson();
					list = gson.fromJson(res, TopicList.class);
					if( list != null ) {
						listener.onTopicListener(list, 1);
						// The return stops the code after the catch from also running, so the
						// listener is called exactly once.
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.onTopicListener(list, 0);
			}
			
			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				listener.onTopicListener(null, 0);
			}
		});
		Netroid.get().add(request);

	}
	
	/**
	 * 删除自己发表的帖子
	 */
	public void requestDeleteTopic(String token, final TopicComment comment, final TopicListener<TopicComment> listener) {
		// comment.getArticleId() is read right away on the calling thread, so comment must not be
		// null. The same object is handed back in both outcomes so the caller can tell which item
		// the result belongs to.
		String requestURL = String.format("http://api.service.example/article/delete.do?tokenId=%1$s&articleId=%2$s", token, comment.getArticleId());
		BaseJsonRequest request = new BaseJsonRequest(requestURL, null, new Listener<JSONObject>(){

			@Override
			public void onSuccess(JSONObject response) {
				// The reply body is not inspected: any reply the request layer counts as a success
				// is reported as status 1.
				listener.onTopicListener(comment, 1);
			}
			
			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				listener.onTopicListener(comment, 0);
			}
		});
		Netroid.get().add(request);
	}

	/**
	 *  瞎逛评论列表
	 */
	public void requetTopicXiaGuangList(String token, int page, final TopicListener<TopicCommentList> listener) {
		// Only builds the URL; parsing and callbacks are left to the shared static method below,
		// with page size again fixed at 20.
		String requestURL = String.format("http://api.service.example/relate/casualArticle.do?tokenId=%1$s&pageNo=%2$s&pageSize=%3$s",token,page,20);
		requetTopicCommentList(requestURL, listener);
	}
	
	/**
	 * 获取评论列表基本方法
	 * @param commentListUrl 评论列表地址
	 * @param listener 监听器
	 */
	public static void requetTopicCommentList(final String commentListUrl,final TopicListener<TopicCommentList> listener) {
		Logger.d(TAG, "requestURL:" + commentListUrl);
		JsonObjectRequest request = new BaseJsonRequest(commentListUrl, null, new Listener<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) {
				TopicCommentList list = null;
				try {
					String res = response.getString("data");
					Gson gson = new Gson();
					list = gson.fromJson(res, TopicCommentList.class);
					if( list != null ) {
						listener.onTopicListener(list, 1);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.onTopicListener(list, 0);
			}
			
			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				listener.onTopicListener(null, 0);
			}
		});
		request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 1, 1.0f));
		Netroid.get().add(request);
	}		

	/**
	 * 我发表的话题
	 */
	public void requetsMinePublishTopic(String token,String tag, int page, final int showType, final TopicListener<TopicCommentList> listener) {
		// The value passed as tag is sent as the userId parameter, and showType is sent as its
		// decimal text.
		String requestURL = String.format("http://api.service.example/article/pubList.do?tokenId=%1$s&userId=%2$s&pageNo=%3$s&pageSize=%4$s&showType=%5$s",token,tag,page,20,showType);
		Logger.d(TAG, "requestURL:" + requestURL);
		
		JsonObjectRequest request = new BaseJsonRequest(requestURL, null, new Listener<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) {
				TopicCommentList list = null;
				try {
					String res = response.getString("data");
					Gson gson = new Gson();
					list = gson.fromJson(res, TopicCommentList.class);
					if( list != null ) {
						listener.onTopicListener(list, 1);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.onTopicListener(list, 0);
			}
			
			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				listener.onTopicListener(null, 0);
			}
		});
		request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 1, 1.0f));
		Netroid.get().add(request);
	}

	/**
	 * 我点赞的话题
	 */
	public void requetsMineLikedTopic(String token, int page, final int showType,final TopicListener<TopicCommentList> listener) {
		String requestURL = String.format("http://api.service.example/article/attitude/involvedList.do?tokenId=%1$s&pageNo=%2$s&pageSize=%3$s&showType=%4$s",token,page,20,showType);
		Logger.d(TAG, "requestURL:" + requestURL);
		
		JsonObjectRequest request = new BaseJsonRequest(requestURL, null, new Listener<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) {
				TopicCommentList list = null;
				try {
					String res = response.getString("data");
					Gson gson = new Gson();
					list = gson.fromJson(res, TopicCommentList.class);
					if( list != null ) {
						// Success is reported here with status 2 rather than the 1 used by the
						// other list calls, so callers tell outcomes apart by that exact value.
						listener.onTopicListener(list, 2);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.onTopicListener(list, 0);
			}
			
			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				listener.onTopicListener(null, 0);
			}
		});
		request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 1, 1.0f));
		Netroid.get().add(request);
	}

	
	/**
	 * 添加赞
	 * @param token
	 * @param articleId
	 * @param topicId
	 * @param type
	 */
	public void requestTopicPraise(String token, String articleId,String topicId,int type, final TopicListener<Boolean> listener) {
		// type is sent as its decimal text; what each value means is decided by the server.
		String requestURL = String.format("http://api.service.example/article/attitude/add.do?tokenId=%1$s&articleId=%2$s&topicId=%3$s&type=%4$s",token,articleId,topicId,type);
		Logger.d(TAG, "requestURL:" + requestURL);
		System.out.println("requestTopicPraise:" + requestURL);
		JsonObjectRequest request = new BaseJsonRequest(requestURL, null, new Listener<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) {
				System.out.println("requestTopicPraise:" + response.toString());
				boolean result = false;
				try {
					result = response.getBoolean("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// As in addTopic, status 1 only means a reply arrived; the boolean read from data
				// carries whether the praise was recorded.
				listener.onTopicListener(result, 1);
			}

			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				listener.onTopicListener(false, 1);
			}
		});
		request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 1, 1.0f));
		Netroid.get().add(request);

	}
	
	/**
	 * 未读赞的条数
	 */
	public void requestTopicPraiseUnReadCount(String token, final TopicListener<Integer> listener) {
		String requestURL = String.format("http://api.service.example/article/attitude/count.do?tokenId=%1$s",token);
		Logger.d(TAG, "requestURL:" + requestURL);
		JsonObjectRequest request = new BaseJsonRequest(requestURL, null, new Listener<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) {
				int count = 0;
				try {
					// The count is read from data.totalCount. Catching Exception means any shape
					// problem, such as data missing or totalCount not a number, yields 0. For
					// example, {"data":{"totalCount":5}} gives 5.
					count = response.getJSONObject("data").getInt("totalCount");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This success path checks the listener for null before calling it; the other
				// callbacks in this class call it directly.
				if( listener != null ) {
					listener.onTopicListener(count, 1);
				}
			}
			
			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				listener.onTopicListener(0, 1);
			}
		});
		Netroid.get().add(request);
	}

	/**
	 * 赞列表
	 */
	public void requestTopicPraiseList(String token, int page, final TopicListener<List<Praise>> listener) {
		String requestURL = String.format("http://api.service.example/article/attitude/list.do?tokenId=%1$s&pageNo=%2$s&pageSize=%3$s",token, page, 20);
		Logger.d(TAG, "requestURL:" + requestURL);
		JsonObjectRequest request = new BaseJsonRequest(requestURL, null, new Listener<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) {
				List<Praise> list = null;
				try {
					Gson gson = new Gson();
					// Praise entries are taken from data.list, the same nesting as the recommended
					// topics. Because Exception is caught here, a Gson failure also ends as null
					// with status 0.
					JSONArray jsonarray = response.getJSONObject("data").getJSONArray("list");
					if( jsonarray != null ) {
						Type listType = new TypeToken<ArrayList<Praise>>() { }.getType();  
						list =  gson.fromJson(jsonarray.toString(), listType);
				    }
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(list != null){
					listener.onTopicListener(list, 1);					
				}else{
					listener.onTopicListener(list, 0);										
				}
			}
			
			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				listener.onTopicListener(null, 0);					
			}
		});
		request.setRetryPolicy(new DefaultRetryPolicy(1000 * 15, 1, 1.0f));
		Netroid.get().add(request);
	}

	/**
	 * 主题详情
	 */
	public void requestTopicDetail(String token, String countryCode, int page, final TopicListener<TopicCommentList> listener) {
		// The countryCode argument is sent as the topicId parameter, with page size fixed at 20.
		String requestURL = String.format("http://api.service.example/article/list.do?tokenId=%1$s&topicId=%2$s&pageNo=%3$s&pageSize=%4$s",token,countryCode,page,20);
		Logger.e(TAG, "requestURL:" + requestURL);
		JsonObjectRequest request = new BaseJsonRequest(requestURL, null, new Listener<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) {
				TopicCommentList list = null;
				try {
					// The raw data text is logged at error level before parsing, as the request
					// URL is above.
					String res = response.getString("data");
					Logger.e(TAG, res);
					Gson gson = new Gson();
					list = gson.fromJson(res, TopicCommentList.class);
					if( list != null ) {
						listener.onTopicListener(list, 1);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.onTopicListener(list, 0);
			}
			
			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				listener.onTopicListener(null, 0);
			}
		});
		request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 1, 1.0f));
		Netroid.get().add(request);
	}
	
	/**
	 * 加关注
	 */
	public void requestAddFocusTopic(String token, String topicId, final TopicListener<Boolean> listener) {
		String requestURL = String.format("http://api.service.example/follow/topic/add.do?tokenId=%1$s&topicId=%2$s", token,topicId);
		Logger.d(TAG, "requestURL:" + requestURL);
		JsonObjectRequest request = new BaseJsonRequest(requestURL, null, new Listener<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) {
				boolean result = false;
				try {
					// Reads the normal success flag first; the status check in the catch below is
					// reached only when data is missing or not a boolean.
					result = response.getBoolean("data");
				} catch (JSONException e) {
					e.printStackTrace();
					// 状态码300也视为关注成功
					try {
						// If data is an explicit false, this check is never reached. A reply such
						// as {"status":300} with no boolean data becomes result true.
						int status = response.getInt("status");
						if(status == 300){
							result = true;
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				// Called once, whichever way result was decided; parse problems still give status
				// 1, and only network errors give status 0.
				listener.onTopicListener(result, 1);			
			}
			
			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				listener.onTopicListener(false, 0);
			}
		});
		request.setRetryPolicy(new DefaultRetryPolicy(1000 * 15, 1, 1.0f));
		Netroid.get().add(request);
	}

	/**
	 * 取消关注
	 */
	public void requestRemoveFocusTopic(String token, String topicId, final TopicListener<Boolean> listener) {
		String requestURL = String.format("http://api.service.example/follow/topic/remove.do?tokenId=%1$s&topicId=%2$s", token,topicId);
		Logger.d(TAG, "requestURL:" + requestURL);
		JsonObjectRequest request = new BaseJsonRequest(requestURL, null, new Listener<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) {
				boolean result = false;
				try {
					// Same contract as adding a follow, but without the status 300 fallback:
					// anything other than a boolean true in data becomes false.
					result = response.getBoolean("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.onTopicListener(result, 1);			
			}
			
			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				listener.onTopicListener(false, 0);
			}
		});
		request.setRetryPolicy(new DefaultRetryPolicy(1000 * 15, 1, 1.0f));
		Netroid.get().add(request);
	}	
	
	/**
	 * 根据关键字搜索话题
	 * @param key
	 * @param listener
	 */
	public void requestSearchTopic(String key, final TopicListener<TopicList> listener) {
		try {
			// The key is URL-encoded as UTF-8 so spaces and non-ASCII text survive in the query
			// string.
			String requestURL = String.format("http://api.service.example/search/topic.do?key=%1$s", URLEncoder.encode(key, "UTF-8"));
			Logger.d(TAG, "requestURL:" + requestURL);
			JsonObjectRequest request = new BaseJsonRequest(requestURL, null, new Listener<JSONObject>() {
				@Override
				public void onSuccess(JSONObject response) {
					TopicList topiclist = null;
					try {
						String data = response.getString("data");
						Gson gson = new Gson();
						topiclist = gson.fromJson(data, TopicList.class);
						if( topiclist != null ) {						
							listener.onTopicListener(topiclist, 1);
						} else {
							listener.onTopicListener(null, 0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						listener.onTopicListener(null, 0);
					}
				}
				
				@Override
				public void onError(NetroidError error) {
					super.onError(error);
					listener.onTopicListener(null, 0);
				}
			});
			request.setRetryPolicy(new DefaultRetryPolicy(1000 * 15, 1, 1.0f));
			Netroid.get().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 举报主题
	 * @param token
	 * @param articleId
	 * @param topicId
	 * @param listener
	 */
	public void requestReportTopic(String token, String articleId,String topicId,final TopicListener<Boolean> listener) {
		String requestURL = String.format("http://api.service.example/accusation/add.do?tokenId=%1$s&articleId=%2$s&topicId=%3$s",token,articleId,topicId);
		Logger.d(TAG, "requestURL:" + requestURL);
		
		JsonObjectRequest request = new BaseJsonRequest(requestURL, null, new Listener<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) {
				boolean isSuccess = false;
				try {
					// Whether the report was accepted comes only from the data boolean; a missing
					// or non-boolean value is reported as false with status 1.
					isSuccess = response.getBoolean("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.onTopicListener(isSuccess, 1);
			}
			
			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				listener.onTopicListener(false, 0);
			}
		});
		request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 1, 1.0f));
		Netroid.get().add(request);
	}
	
	/**
	 * 引导列表
	 */
	public Guide requestGuideList(final TopicListener<List<Guide>>  listener) {
		// The URL takes no parameters, so every call asks for the same resource, which suits the
		// response caching set below.
		String requestURL = "http://api.service.example/guide/listAll.do?type=1";
		Logger.d(TAG, "requestURL:" + requestURL);
		JsonObjectRequest request = new BaseJsonRequest(requestURL, null, new Listener<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) {
				Logger.d(TAG, "requestURL:" + response.toString());
				List<Guide> list = null;
				try {
					Gson gson = new Gson();
					// Here data itself is the array, not an object with a list field as in the
					// recommended and praise lists.
					JSONArray jsonarray = response.getJSONArray("data");
					if( jsonarray != null ) {
						Type listType = new TypeToken<ArrayList<Guide>>() { }.getType();  
						list =  gson.fromJson(jsonarray.toString(), listType);
				    }
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(list != null){
					listener.onTopicListener(list, 1);					
				}else{
					listener.onTopicListener(list, 0);										
				}
			}
			
			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				listener.onTopicListener(null, 0);
			}
		});
		request.setCacheExpireTime(TimeUnit.HOURS, 10);//缓存十小时
		// Allows up to three retries instead of the single retry used elsewhere, each starting
		// with a 15-second timeout.
		request.setRetryPolicy(new DefaultRetryPolicy(1000 * 15, 3, 1.0f));
		Netroid.get().add(request);
		// The guide list reaches the caller only through the listener; the returned Guide is
		// always null.
		return null;
	}



	/**
	 * 根据创建时间获取评论列表
	 * @param articleId
	 * @param createtime
	 */
	public void requestCommentList(String articleId, long createtime, final TopicListener<List<Comment>> listener) {
		// createtime is written as its decimal value into startTime, so it goes through unchanged
		// as a long without scientific notation.
		String requestURL = String.format("http://api.service.example/comment/list.do?articleId=%1$s&startTime=%2$s", articleId, createtime);
		Logger.d(TAG, "requestURL:" + requestURL);
		JsonObjectRequest request = new BaseJsonRequest(requestURL, null, new Listener<JSONObject>(){
			@Override
			public void onSuccess(JSONObject response) {
				// Comments are read from a top-level data array. Because the catch below takes any
				// Exception, a Gson mapping error also leaves taglist null and is reported as
				// status 0.
				List<Comment> taglist = null;
				try {
					Gson gson = new Gson();
					JSONArray jsonarray = response.getJSONArray("data");
					if( jsonarray != null ) {
						Type listType = new TypeToken<ArrayList<Comment>>() { }.getType();  
						taglist =  gson.fromJson(jsonarray.toString(), listType);
						
				    }	
				} catch (Exception e) {
					e.printStackTrace();
				}
				if( taglist != null ) {
					listener.onTopicListener(taglist, 1);
				} else {
					listener.onTopicListener(taglist, 0);
				}
			}
			
			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				// Prints the error in addition to the parent handler's work, then reports null
				// with status 0.
				error.printStackTrace();
				listener.onTopicListener(null, 0);
			}
		});
		request.setRetryPolicy(new DefaultRetryPolicy(1000 * 15, 1, 1.0f));
		Netroid.get().add(request);
	}

	/**
	 * 发布新评论
	 * @param token
	 * @param articleId
	 * @param comment
	 */
	public void requestPublicComment(String token, String articleId, String comment,final TopicListener<Boolean> listener) {
		// The comment text is formatted into the content parameter exactly as given; the reply's
		// data boolean tells whether it was published.
		String requestURL = String.format("http://api.service.example/comment/add.do?tokenId=%1$s&articleId=%2$s&content=%3$s",token,articleId,comment);
		Logger.d(TAG, "requestURL:" + requestURL);
		
		JsonObjectRequest request = new BaseJsonRequest(requestURL, null, new Listener<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) {
				boolean tag = false;
				try {
					// Catches any Exception rather than only JSONException, so any failure to read
					// data as a boolean leaves tag false and still reports status 1.
					tag = response.getBoolean("data");
				} catch (Exception e) {
					e.printStackTrace();
				}
				listener.onTopicListener(tag, 1);
			}
			
			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				error.printStackTrace();
				listener.onTopicListener(false, 0);
			}
		});
		
		request.setRetryPolicy(new DefaultRetryPolicy(1000 * 15, 1, 1.0f));
		Netroid.get().add(request);
	}
	


	/**
	 * A single callback is used for every request type. result carries the parsed value, or null
	 * or false on failure. status is 1 for a readable reply, 0 for failure, and 2 on the
	 * liked-topics success path; requestTopicPraise and requestTopicPraiseUnReadCount also pass 1
	 * from their network-error handlers.
	 */
	public interface TopicListener<T> {
		void onTopicListener(T result, int status);
	}
}
