/*
 * Main screen with four bottom tabs, each backed by a fragment that is created on first use and
 * found again by a tag string from resources. onCreate sets up analytics, then initView builds the
 * tabs, shows tab 0, starts IM login when a user id is stored and registers for refresh events and
 * update results, which onDestroy unregisters. Refresh events drive IM login, logout and the
 * message tab's red dot, each posted to the UI thread. The first back press stops the SDK client
 * and shows a toast; a later one ends the process.
 */
package com.yy.caishe;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.android.pushservice.PushManager;
import com.yy.caishe.common.RefreshEventManager;
import com.yy.caishe.common.Report;
import com.yy.caishe.common.SPManage;
import com.yy.caishe.common.log.Logger;
import com.yy.caishe.common.push.Utils;
import com.yy.caishe.framework.ui.BaseFragmentActivity;
import com.yy.caishe.logic.AppUpdateMgr;
import com.yy.caishe.logic.IMLoginAsyncTask;
import com.yy.caishe.logic.IMManager;
import com.yy.caishe.logic.SSThirdPlatform;
import com.yy.caishe.ui.UpdataDialogActivity;
import com.yy.caishe.ui.fragment.ExploreFragment;
import com.yy.caishe.ui.fragment.FoundFragment;
import com.yy.caishe.ui.fragment.IMFragment;
import com.yy.caishe.ui.fragment.MyFragment;
import com.yy.caishe.utils.StringUtil;
import com.yy.caishe.utils.ToastManage;
import com.yy.sdk.YYAnalyseProxy;
import com.yy.sdk.report.entity.StrategyEnum;
import com.yy.sdk.report.interf.IAnalyseAgent;

import java.util.concurrent.Semaphore;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener,
        RefreshEventManager.RefreshEventListener, AppUpdateMgr.AppUpdateListener {
    String tag = getClass().getSimpleName();
	private ImageView newsIv;
	private TextView newsText;
	private ImageView viedeoIv;
	private TextView videoText;
	private ImageView atlasIv;
	private TextView atlasText;
	private ImageView privilageIv;
	private TextView privilageText;
	private View newsTab;
	private View viedeoTab;
	private View atlasTab;
	private View privilageTab;
	private FragmentManager mFragmentManager;
	/**
	 * These arrays are built while the referenced fields are still null, so every slot starts
	 * null; initTab fills the slots directly, and the rest of the class reads the arrays rather
	 * than the named fields.
	 */
	private View[] tabViews = {newsTab, viedeoTab, atlasTab, privilageTab};
	private ImageView[] tabsIv = {newsIv, viedeoIv, atlasIv, privilageIv};
	private TextView[] tabsText = {newsText, videoText, atlasText, privilageText};
	
	/**
	 * Set only when getFragment first creates the message tab, so it stays null until tab 2 is
	 * first shown; every use checks for null.
	 */
	private IMFragment mIMFragment;

	private IMLoginAsyncTask mAuthTask;
	private Semaphore mLoginSem;
    /**
     * Index of the tab on screen, from 0 to 3. It lets onClick spot a re-tap that should refresh,
     * and lets showRedDot skip the dot while tab 2 is open.
     */
    private int mTabIndex = 0;
	private View imRedDot;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Runs before the views are built, so the analytics settings are in place before the first
		// tab report sent by selectTab.
		initAnalyseSdk();

		findView();
		initView();
		
        // The push service key comes from the "api_key" meta-data entry that Utils.getMetaValue
        // reads.
        PushManager.startWork(getApplicationContext(), 0,
                Utils.getMetaValue(this, "api_key"));

        SSThirdPlatform.initShareSDK(this);
	}

    private void initAnalyseSdk() {
        IAnalyseAgent pas = YYAnalyseProxy.getPasInstance(0, this);
        pas.setChannel(this.getResources().getString(R.string.channelname));
        pas.setChannelDesc(this.getResources().getString(R.string.channelname));
        pas.setProduct("caishe");
        pas.setExternalSource("FROM_DESKLINK");
        pas.setExternalSourceDesc("FROM_DESKLINK");

        // set the passport only when the user is logged in
        SPManage sharedPreferManage = SPManage.getInstance();
        if (sharedPreferManage.readLoginState() == true) {
            String userId = sharedPreferManage.readUserId();
            Logger.e(tag, "setPassport:" + userId);
            pas.setPassport(userId);
        }

        // set location values
        Location location = LikeAPP.getInstance().getLastKnownLocation();
        if (location != null) {
            Logger.e(tag, "Location\uff1a" + location.getLongitude() + "/"
                    + location.getLatitude());
            pas.setLongitude(location.getLongitude() + "");
            pas.setLatitude(location.getLatitude() + "");
        }

        pas.setAppsReportEnable(true);

        // Sets STRATEGY_OF_IMMEDITALY as the agent's default report strategy.
        pas.setDefaultStrategy(StrategyEnum.STRATEGY_OF_IMMEDITALY);
    }

    private void findView() {
    }

    public void initView() {
        // Has to be set first: selectTab(0) below needs it, and getFragment and hideFragment call
        // initView only while it is still null.
        mFragmentManager = getSupportFragmentManager();

        initTab();

		selectTab(0);

		// At this point only tab 0's fragment exists, so loginIM finds mIMFragment null and skips
		// initAdapter.
		loginIM();

		RefreshEventManager.addRefreshListener(this);
		
		AppUpdateMgr.getSharedMgr().registerListener(this);
		// The check's answer arrives later through onQueryReturn on this registered listener.
		AppUpdateMgr.getSharedMgr().versionCheck();
	}

	private void initTab() {
		// These three arrays run in parallel in tab order: 0 found, 1 xiaguan, 2 message, 3 my.
		// onClick, getFragment and the red dot on tabViews[2] all rely on the same order.
		int[] tabsImage = {R.drawable.tab_topic_btn, R.drawable.tab_xiaguang_btn,
				R.drawable.tab_message_btn, R.drawable.tab_my_btn};
		int[] tabviewIds = {R.id.tab_found, R.id.tab_xiaguan,R.id.tab_message, R.id.tab_my};
		int[] mTabsText = {R.string.tab_found, R.string.tab_xiaguan,R.string.tab_message, R.string.tab_my};
		for (int i = 0; i < tabviewIds.length; i++) {
			tabViews[i] = findViewById(tabviewIds[i]);
			// Each tab layout must contain views with ids imageview and textview, or the cast
			// results are null and the next call fails.
			tabsIv[i] = (ImageView) tabViews[i].findViewById(R.id.imageview);
			tabsIv[i].setImageResource(tabsImage[i]);
			tabsText[i] = (TextView) tabViews[i].findViewById(R.id.textview);
			tabsText[i].setText(mTabsText[i]);
			
			tabViews[i].setOnClickListener(this);
		}
		imRedDot = tabViews[2].findViewById(R.id.red_dot_view);
	}

	public void showFragment(int tabIndex) {
	    this.mTabIndex = tabIndex;
		// All tab fragments are hidden in one committed transaction, then the chosen one is shown
		// in a second; executePendingTransactions applies both right away.
		hideFragment();
		Fragment curFragment = getFragment(tabIndex);
		mFragmentManager.beginTransaction().show(curFragment)
				.commitAllowingStateLoss();
		mFragmentManager.executePendingTransactions();
	}

	public Fragment getFragment(int tabIndex) {
		Fragment fragment = null;
		// initView sets mFragmentManager as its first step, so the nested selectTab(0) it triggers
		// sees a non-null manager and does not come back here.
		if (mFragmentManager == null) {
			initView();
		}
		switch (tabIndex) {
		case 0:
			if (mFragmentManager.findFragmentByTag(getResources().getString(R.string.tab_found)) == null) {
				// instanceFragment adds and executes at once, so the findFragmentByTag call right
				// after finds the fragment it just added.
				instanceFragment(FoundFragment.class.getName(), getResources().getString(R.string.tab_found));
			}
			fragment = mFragmentManager.findFragmentByTag(getResources().getString(R.string.tab_found));
			break;
		case 1:
			if (mFragmentManager.findFragmentByTag(getResources().getString(R.string.tab_xiaguan)) == null) {
				instanceFragment(ExploreFragment.class.getName(), getResources().getString(R.string.tab_xiaguan));
			}
			fragment = mFragmentManager.findFragmentByTag(getResources().getString(R.string.tab_xiaguan));
			break;
		case 2:
 			if (mFragmentManager.findFragmentByTag(getResources().getString(R.string.tab_message)) == null) {
 				mIMFragment = (IMFragment) instanceFragment(IMFragment.class.getName(), getResources().getString(R.string.tab_message));
			}
			fragment = mFragmentManager.findFragmentByTag(getResources().getString(R.string.tab_message));
			break;
		case 3:
			if (mFragmentManager.findFragmentByTag(getResources().getString(R.string.tab_my)) == null) {
				instanceFragment(MyFragment.class.getName(), getResources().getString(R.string.tab_my));
			}
			fragment = mFragmentManager.findFragmentByTag(getResources().getString(R.string.tab_my));
			break;
		default:
			// Any index outside 0–3 gets a new FoundFragment that is not added to the manager and
			// has no tag.
			fragment=Fragment.instantiate(this, FoundFragment.class.getName());
			break;
		}
		return fragment;
	}
	
	private Fragment instanceFragment(String className, String tag) {
		Fragment fragment = Fragment.instantiate(this, className);
		// commitAllowingStateLoss does not throw after the activity's state has been saved; the
		// cost is that the change can be lost if that state is restored.
		mFragmentManager.beginTransaction().add(R.id.content, fragment, tag)
				.commitAllowingStateLoss();
		mFragmentManager.executePendingTransactions();
		return fragment;
	}

	/**
	 * Hides every tab fragment that already exists in one transaction; tags with no fragment are
	 * skipped.
	 */
	public void hideFragment() {
		if (mFragmentManager == null) {
			initView();
		}
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		if (mFragmentManager.findFragmentByTag(getResources().getString(R.string.tab_found)) != null) {
			fragmentTransaction.hide(mFragmentManager.findFragmentByTag(getResources().getString(R.string.tab_found)));
		}
		if (mFragmentManager.findFragmentByTag(getResources().getString(R.string.tab_xiaguan)) != null) {
			fragmentTransaction.hide(mFragmentManager.findFragmentByTag(getResources().getString(R.string.tab_xiaguan)));
		}
		if (mFragmentManager.findFragmentByTag(getResources().getString(R.string.tab_message)) != null) {
			fragmentTransaction.hide(mFragmentManager.findFragmentByTag(getResources().getString(R.string.tab_message)));
		}
		if (mFragmentManager.findFragmentByTag(getResources().getString(R.string.tab_my)) != null) {
			fragmentTransaction.hide(mFragmentManager.findFragmentByTag(getResources().getString(R.string.tab_my)));
		}

		fragmentTransaction.commitAllowingStateLoss();
		mFragmentManager.executePendingTransactions();
	}

	private void selectTab(int index) {
	    mTabIndex = index;
		// Clears all selection flags before setting them on the new tab, so exactly one tab looks
		// selected.
		cleanSelectState();

		showFragment(index);

		tabViews[index].setSelected(true);
		tabsIv[index].setSelected(true);
		tabsText[index].setSelected(true);

		// Each selection, including the initial tab 0 from initView, reports the index through
		// Report.mainTabWay.
		Report.mainTabWay(this, index);
	}

	private void cleanSelectState() {
		for (int i = 0; i < tabsIv.length; i++) {
		    
			// The null checks cover calls made before initTab has filled the arrays.
			if (tabViews[i] != null) {
				tabViews[i].setSelected(false);
			}
			if (tabsIv[i] != null) {
				tabsIv[i].setSelected(false);
			}
			if (tabsText[i] != null) {
				tabsText[i].setSelected(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_found:
            // Tapping tab 0 while it is already shown makes its fragment refresh before the tab is
            // selected again; for example, with mTabIndex 0, a tap on found calls refreshTab and
            // then selectTab(0).
            if (mTabIndex == 0) {
                Fragment fragment = mFragmentManager.findFragmentByTag(getResources().getString(R.string.tab_found));
                if(fragment != null){
                    ((FoundFragment)fragment).refreshTab();
                }
            }
		    
			selectTab(0);
			break;
		case R.id.tab_xiaguan:
            if (mTabIndex == 1) {
                Fragment fragment = mFragmentManager.findFragmentByTag(getResources().getString(R.string.tab_xiaguan));
                if(fragment != null){
                    ((ExploreFragment)fragment).refreshTab();
                }
            }
            
			selectTab(1);
			break;
		case R.id.tab_message:
			selectTab(2);
			// Opening the message tab clears the dot, and showRedDot will not set it again while
			// tab 2 is current.
			this.hiddenRedDot();
			break;
		case R.id.tab_my:
			selectTab(3);
			break;
		default:
			break;
		}

	}


	/**
	 * Re-run on every LOGIN event. The IM adapter is reset if the fragment exists; login and the
	 * contacts request start only when a user id is stored.
	 */
	private void loginIM() {
		String userId = LikeAPP.getInstance().mUser.getUserId();
		System.out.println("Login IM tokenId:" + userId);
		if(mIMFragment != null){
		    mIMFragment.initAdapter();
		}

		if (!StringUtil.isNullOrEmpty(userId)) {
			mAuthTask = new IMLoginAsyncTask(mLoginSem, userId);
			mAuthTask.execute((Void) null);
			// requestRentContacts gets the stored token, while the login task above gets the user
			// id.
			IMManager.getInstance(this).requestRentContacts(LikeAPP.getInstance().mUser.getTokenId());
		}
	}

    public void showRedDot(){
        // An inbound message while the message tab is open does not show the dot.
        if(imRedDot != null && mTabIndex != 2){
            imRedDot.setVisibility(View.VISIBLE);
        }
    }
    
    public void hiddenRedDot(){
        if(imRedDot != null){
            imRedDot.setVisibility(View.INVISIBLE);
        }
    }
	@Override
	protected void onDestroy() {
		// Undoes what onCreate and initView set up: the refresh and update listeners and the share
		// SDK.
		super.onDestroy();
		
		RefreshEventManager.removeRefreshListener(this);
		AppUpdateMgr.getSharedMgr().unregisterListener(this);
		ShareSDK.stopSDK();
	}

    @Override
    public void onRefreshed(RefreshEventManager.RefreshType refreshType, Object object) {
        switch (refreshType) {

        case LOGIN:
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    loginIM();
                    if(mIMFragment != null){
                        mIMFragment.startRefreshUnRead();
                    }
                }
            });

            break;
        case LOGOUT:
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    // Logout stops the SDK client and resets the IM fragment if it exists;
                    // LikeAPP.startToLogin is one sender of this event.
                    LikeAPP.getInstance().mMobileSdk.stop();
                    if(mIMFragment != null){
                        mIMFragment.initAdapter();
                        mIMFragment.stopRefreshUnRead();
                    }
                }
            });

            break;
        case SHOW_IM_RED_DOT:
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    // LikeAPP raises this event for an inbound message from anyone other than the
                    // open chat.
                    showRedDot();
                }
            });
        default:
            break;
        }

    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Set on the first back press and never cleared, so any later back press ends the process.
     */
    private boolean isExit = false;

    private void exit() {
		if (!isExit) {
			isExit = true;
			// The first back press only stops the SDK client and shows the exit hint; the activity
			// stays open.
			LikeAPP.getInstance().mMobileSdk.stop();
			
			Toast.makeText(getApplicationContext(), R.string.exit_application,
					Toast.LENGTH_SHORT).show();
			
		} else {
			Logger.e(tag, "exit");
			// Ends the whole process at once, without the normal activity finish.
			System.exit(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume = true;
		// A repeat count of 0 ignores the auto-repeat events sent while the back key is held;
		// every other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			exit();
		} else {
			consume = super.onKeyDown(keyCode, event);
		}
		return consume;
	}
	
	@Override
	public void onQueryReturn(boolean needUpdate, String validUrl) {
		if (needUpdate) {
			Intent intent = new Intent(this, UpdataDialogActivity.class);
			// The update screen receives the download URL under the extra key
			// "com.yy.like@object".
			intent.putExtra("com.yy.like@object", validUrl);
			startActivity(intent);
		} else {
			// When no update is needed, a short toast reports that the installed version is
			// current.
			ToastManage.getInstance().toastShortTime(R.string.version_is_new);
		}
	}
}
