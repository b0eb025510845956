/*
 * Shows a guide's link in a WebView with JavaScript and zoom turned on, and hands the user's token
 * to pages on one fixed host by calling their loginCS function. onCreate inflates the layout,
 * findView binds the views, and initView then registers for refresh events, reads the Guide from
 * the intent, wires the two clients and loads the link. Login and logout events reload the page so
 * the token is pushed again once it finishes. onDestroy removes the listener.
 */
package com.yy.caishe.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yy.caishe.LikeAPP;
import com.yy.caishe.R;
import com.yy.caishe.common.RefreshEventManager;
import com.yy.caishe.framework.ui.BaseActivity;
import com.yy.caishe.logic.model.Guide;

public class GuideWebActivity extends BaseActivity implements
		View.OnClickListener, RefreshEventManager.RefreshEventListener {

	private WebView mWebView;
	private TextView leftText;
	private Guide mGuide;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_web);
		findView();
		initView();
	}

	private void findView() {
		mWebView = (WebView) findViewById(R.id.webview);
		leftText = (TextView) findViewById(R.id.left_text);
		leftText.setVisibility(View.VISIBLE);
		leftText.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progress);

	}

	private void initView() {
		// Registered before the null check, so even if the activity finishes here, onDestroy still
		// removes this listener.
		RefreshEventManager.addRefreshListener(this);
		mGuide = (Guide) getIntent().getSerializableExtra("com.yy.like@object");
		if (mGuide == null) {
			finish();
		} else {
			WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			WebViewClient mWebClient = new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true keeps the WebView from navigating to the login URL, and any
					// other URL returns false and loads normally. The token is only sent when the
					// page now showing is on the guide host.
					boolean rs = false;
					// the page asks for a login: hand it the current token
					if (url.contains("caishe://login")) {
						if (isGuideHost(view.getUrl())) {
							mWebView.loadUrl("javascript:loginCS('"
									+ getTokenId() + "')");
						}
						rs = true;
					}
					return rs;
				}

				// Runs after each page load, so every guide page gets the current token without
				// first asking for a login.
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					if (isGuideHost(url)) {
						mWebView.loadUrl("javascript:loginCS('"
								+ LikeAPP.getInstance().mUser.getTokenId() + "')");
					}
				}
			};
			mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
					true);
			WebChromeClient webChromeClient = new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// At 100 the bar hides. Below that it is shown again if it was hidden, so each
					// new load shows its progress from the start.
					if (newProgress == 100) {
						progressBar.setVisibility(View.GONE);
					} else {
						if (progressBar.getVisibility() == View.GONE) {
							progressBar.setVisibility(View.VISIBLE);
						}
						progressBar.setProgress(newProgress);
					}
					super.onProgressChanged(view, newProgress);
				}
			};
			mWebView.setWebChromeClient(webChromeClient);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setSupportZoom(true);
			mWebView.setWebViewClient(mWebClient);
			mWebView.loadUrl(mGuide.getLinkUrl());
		}
	}

	/**
	 * Accepts only http or https URLs whose lowercased host is the fixed domain or ends with a dot
	 * and that domain, so a mixed-case subdomain also passes. A null URL, a missing scheme or
	 * host, or another scheme such as the login one gives false.
	 */
	private boolean isGuideHost(String url) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (scheme == null || host == null) {
			return false;
		}
		if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
			return false;
		}
		host = host.toLowerCase();
		return host.equals("web.example") || host.endsWith(".web.example");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_text: {
			finish();
			break;
		}
		default:
			break;
		}

	}

	@Override
	public void onRefreshed(RefreshEventManager.RefreshType refreshType, Object object) {
		// Both login and logout reload the page, so onPageFinished runs again and pushes the token
		// that now applies.
		switch (refreshType) {
		case LOGOUT:
		case LOGIN: {
			mWebView.reload();
			break;
		}
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RefreshEventManager.removeRefreshListener(this);
	}
}
