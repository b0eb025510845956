/*
 * Hosts login, registration (by email, or by phone in two steps) and forgotten-password screens
 * inside one Android view. It switches among them by toggling the visibility of inflated
 * sub-layouts instead of starting new screens. Flags such as signPage, isEmailSign, phoneSignStep,
 * isForgetPage and isPasswordPhonePage decide what whichPage, whichSignPage and pageBackEnd show.
 * Clicks go through onClick into validation methods that build request URLs and send them with
 * Netroid, or on a worker thread when an avatar is uploaded. Results, back presses, avatar picks
 * and third-party logins reach the host through IActivityWork.onWork. Verification-code buttons
 * count down through a one-second Timer whose ticks are applied by safeHandler.
 */
package com.yy.caishe.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.yy.caishe.LikeAPP;
import com.yy.caishe.R;
import com.yy.caishe.common.Report;
import com.yy.caishe.common.SPManage;
import com.yy.caishe.common.log.Logger;
import com.yy.caishe.framework.ui.BaseDialog;
import com.yy.caishe.framework.view.widget.CircleImageView;
import com.yy.caishe.logic.AccountHelper;
import com.yy.caishe.logic.StringImplRequest;
import com.yy.caishe.logic.UriRequestUtil;
import com.yy.caishe.logic.model.BaseRequest;
import com.yy.caishe.logic.netroid.Netroid;
import com.yy.caishe.utils.ToastManage;
import com.yy.caishe.utils.Util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so every clickable child registers this view as its listener
 * and onClick dispatches by view id.
 */
public class SignLoginLayout extends LinearLayout implements View.OnClickListener {
	LinearLayout containerView;
	/**
	 * Overlay shown during network calls; showWaitPage brings it to the front and hideWaitPage
	 * hides it again.
	 */
	LinearLayout waitPage;

	/**
	 * login sign login way
	 */
	LinearLayout login2way;
	LinearLayout sign2way;

	/**
	 * nav
	 */
	LinearLayout navLeft;
	ImageView navIcon;
	TextView navMiddle;
	TextView navRight;

	/**
	 * login page
	 */
	private boolean isInsetType;// 以小窗口的形式嵌入时为true,全屏的为false
	EditText login_account;
	EditText login_password;
	View third_platform;// 第三方平台合作接口
	TextView login_foget;// 忘记密码

	/**
	 * sign page
	 */
	CircleImageView avatar;
	/**
	 * Seconds left before another registration code may be requested; 0 means idle. While it is
	 * above 0, getSignCode only shows step 1 again and sends no new request.
	 */
	private int signCountDownSecond;
	/**
	 * Seconds left before another password-recovery code may be requested; 0 means idle. It is
	 * used the same way by getPwdCode.
	 */
	private int pwdCountDownSecond;
	/**
	 * Flipped by changeSign and read by whichSignPage, sign2Way, pageBackEnd and onActivityResult
	 * to pick email or phone registration.
	 */
	private boolean isEmailSign;
	/**
	 * Set once a picked avatar file exists. It makes registration use the register endpoint with
	 * an upload instead of registerSimple.
	 */
	private boolean signEmailAvatarSeted;
	private boolean signPhoneAvatarSeted;
	private String avatarEmailFilePath;
	private String avatarPhoneFilePath;
	/**
	 * 0 shows the phone-number entry and 1 shows the code, nickname and password entry;
	 * whichSignPage handles only these two values.
	 */
	private int phoneSignStep;
	private Context context;

	/**
	 * 有email和phone两种方式
	 */
	LinearLayout sign_page;
	TextView sign_way;
	EditText sign_email;
	EditText sign_email_password;
	EditText sign_email_nike;
	LinearLayout sign_email_page;

	/**
	 * 手机注册的两步，一步是手机号注册，二步是验证码等
	 */
	LinearLayout sign_phone_0;
	TextView sign_phone_getcode;
	EditText sign_phone;
	LinearLayout sign_phone_1;
	EditText sign_phone_code;
	EditText sign_phone_nike;
	EditText sign_phone_password;
	TextView sign_phone_code_right;

	/**
	 * password page 忘记密码
	 */
	private String phone;
	LinearLayout password2way;
	LinearLayout password_begin;
	TextView password_next;

	LinearLayout password_phonepage;
	TextView password_phone;
	EditText password_phone_code;
	TextView password_phone_code_right;
	EditText password_phone_password;
	boolean isForgetPage;// 是否是忘记密码的页面
	boolean isPasswordPhonePage;// 修改密码时在手机修改密码sp界面

	EditText password_account;

	/**
	 * 加载布局用
	 */
	LayoutInflater layoutInflater;
	/**
	 * 与外部Activity交互的回调
	 */
	private IActivityWork iActivityWork;

	/**
	 * 符合哪种输入的类型
	 */
	private int passwordInputType;

	/**
	 * true shows registration and false shows login; changePage flips it when the right nav button
	 * is tapped.
	 */
	private boolean signPage;

	public boolean isSignPage() {
		return signPage;
	}

	/**
	 * 首次显示界面时，默认是哪个界面 true：注册界面 false：登录界面
	 * 
	 * @param firstPage
	 */
	public void setFirstPage(boolean firstPage) {
		// Redraws at once, so the chosen page appears even though init already ran whichPage.
		this.signPage = firstPage;
		whichPage();
	}

	public SignLoginLayout(Context context) {
		super(context);
		init(context);

	}

	public SignLoginLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	public SignLoginLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);

	}

	/**
	 * Field initializers like this one, the two watchers and safeHandler run after super() and
	 * before the constructor calls init, so they exist when init attaches them.
	 */
	String tag = getClass().getSimpleName();

	private void init(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		// Inflated without a parent and then added, so this view wraps the whole sign_login
		// layout.
		containerView = (LinearLayout) layoutInflater.inflate(R.layout.sign_login, null);
		addView(containerView);
		
		RelativeLayout nav = (RelativeLayout) containerView.findViewById(R.id.nav);
		navLeft = (LinearLayout) nav.findViewById(R.id.navLeft);
		navIcon = (ImageView) navLeft.findViewById(R.id.navIcon);
		navLeft.setOnClickListener(this);
		navMiddle = (TextView) nav.findViewById(R.id.navMiddle);
		navRight = (TextView) nav.findViewById(R.id.navRight);
		navRight.setOnClickListener(this);

		waitPage = (LinearLayout) containerView.findViewById(R.id.waitPage);
		login2way = (LinearLayout) containerView.findViewById(R.id.login2way);
		sign2way = (LinearLayout) containerView.findViewById(R.id.sign2way);
		password2way = (LinearLayout) containerView.findViewById(R.id.password2way);
		third_platform = containerView.findViewById(R.id.third_platform);

		// All sub-pages are wired before whichPage, so the first draw already matches signPage.
		initThirdPart();
		initLoginPage();
		initSignPage();
		initPasswordPage();
		whichPage();

	}

	private void initLoginPage() {
		login_account = (EditText) login2way.findViewById(R.id.login_account);
		login_password = (EditText) login2way.findViewById(R.id.login_password);
		login2way.findViewById(R.id.login).setOnClickListener(this);
		login2way.findViewById(R.id.login_foget).setOnClickListener(this);
		SPManage spm = SPManage.getInstance();
		// Prefills the most recent account stored by SPManage.
		login_account.setText(spm.readLoginNearestAccount());
	}

	/**
	 * 手机注册，邮箱注册
	 */
	private void initSignPage() {
		sign_phone_0 = (LinearLayout) sign2way.findViewById(R.id.sign_phone_0);
		sign_phone_getcode = (TextView) sign_phone_0.findViewById(R.id.sign_phone_getcode);
		sign_phone_getcode.setOnClickListener(this);
		sign_phone = (EditText) sign_phone_0.findViewById(R.id.sign_phone);
		// The get-code button is enabled only while phoneWatcher sees a valid mobile number.
		sign_phone.addTextChangedListener(phoneWatcher);

		sign_way = (TextView) sign2way.findViewById(R.id.sign_way);
		sign_way.setOnClickListener(this);

		sign_page = (LinearLayout) sign2way.findViewById(R.id.sign_page);
		sign_page.findViewById(R.id.sign).setOnClickListener(this);

		sign_email_page = (LinearLayout) sign2way.findViewById(R.id.sign_email_page);
		sign_email = (EditText) sign_email_page.findViewById(R.id.sign_email);
		sign_email_password = (EditText) sign_email_page.findViewById(R.id.sign_email_password);
		sign_email_nike = (EditText) sign_email_page.findViewById(R.id.sign_email_nike);

		sign_phone_1 = (LinearLayout) sign2way.findViewById(R.id.sign_phone_1);
		sign_phone_code = (EditText) sign_phone_1.findViewById(R.id.sign_phone_code);
		sign_phone_nike = (EditText) sign_phone_1.findViewById(R.id.sign_phone_nike);
		sign_phone_password = (EditText) sign_phone_1.findViewById(R.id.sign_phone_password);
		sign_phone_code_right = (TextView) sign_phone_1.findViewById(R.id.sign_phone_code_right);
		sign_phone_code_right.setOnClickListener(this);

	}

	/**
	 * 忘记密码,修改密码
	 */
	private void initPasswordPage() {
		password_begin = (LinearLayout) password2way.findViewById(R.id.password_begin); // 忘记密码
		password_phonepage = (LinearLayout) password2way.findViewById(R.id.password_phonepage);// 各种在手机上修改密码
		password_account = (EditText) password_begin.findViewById(R.id.password_account);
		// Classifies the typed account as email or phone, so password_next knows which recovery
		// path to take.
		password_account.addTextChangedListener(emailPhoneWatcher);
		password_next = (TextView) password_begin.findViewById(R.id.password_next);
		password_next.setOnClickListener(this);

		password_phone = (TextView) password_phonepage.findViewById(R.id.password_phone);
		password_phone_code = (EditText) password_phonepage.findViewById(R.id.password_phone_code);
		password_phone_code_right = (TextView) password_phonepage.findViewById(R.id.password_phone_code_right);
		password_phone_password = (EditText) password_phonepage.findViewById(R.id.password_phone_password);
		password_phonepage.findViewById(R.id.password_change).setOnClickListener(this);
		password_phonepage.findViewById(R.id.password_phone_code_right).setOnClickListener(this);

	}

	/**
	 * 根据输入判断是邮箱还是手机号
	 */
	private TextWatcher emailPhoneWatcher = new TextWatcher() {

		// A TextWatcher gets beforeTextChanged, then onTextChanged, then afterTextChanged. Both
		// resets to 0 therefore run before the classification below, and input matching neither
		// pattern ends with type 0 and a grey button.
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			passwordInputType = 0;

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			passwordInputType = 0;

		}

		@Override
		public void afterTextChanged(Editable s) {
			String changed = s.toString();
			Logger.e(tag, "changed:" + changed);
			// Email is tested first, so text accepted by both helpers counts as email.
			if (Util.isEmail(changed)) {
				passwordInputType = 1;
				password_next.setBackgroundResource(R.drawable.round_button_blue);
			} else if (Util.isMobileNO(changed)) {
				passwordInputType = 2;
				password_next.setBackgroundResource(R.drawable.round_button_blue);
			} else {
				if (passwordInputType == 0) {
					password_next.setBackgroundResource(R.drawable.round_button_grey);
				}
			}
		}
	};

	private TextWatcher phoneWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();
			// Text that Util.isMobileNO rejects makes the button grey and unclickable; an accepted
			// number makes it blue and clickable.
			if (Util.isMobileNO(text)) {
				sign_phone_getcode.setBackgroundResource(R.drawable.round_button_blue);
				sign_phone_getcode.setClickable(true);
				sign_phone_getcode.setFocusable(true);
			} else {
				sign_phone_getcode.setBackgroundResource(R.drawable.round_button_grey);
				sign_phone_getcode.setClickable(false);
				sign_phone_getcode.setFocusable(false);
			}

		}
	};

	/**
	 * Kept as a Runnable so it can be run directly or queued with post(). It does nothing until a
	 * host is set.
	 */
	private Runnable jump2logined = new Runnable() {

		@Override
		public void run() {
			if (iActivityWork != null) {
				iActivityWork.onWork(IActivityWork.LOGIN_END);
			}
		}
	};

	/**
	 * 手机修改密码
	 */
	private void phoneChangePwd() {
		// Checks for a code and a password of 6 to 30 characters, then sends the mobile number,
		// code and URL-encoded password. On status 200 it clears the forgot-password flags and
		// whichPage redraws the main page.
		String phone = password_phone.getText().toString();
		String code = password_phone_code.getText().toString();
		String password = password_phone_password.getText().toString();
		ToastManage tm = ToastManage.getInstance();

		if (code.isEmpty()) {
			tm.toastLongTime("您尚未填写验证码");
			return;
		}
		int pLen = password.length();
		// For example, a 5-character password stops here and a 30-character one passes.
		if (password.isEmpty() || pLen < 6 || pLen > 30) {
			tm.toastLongTime("您尚未填写密码");
			return;
		}

		showWaitPage();
		try {
			// UTF-8 is a charset every Java runtime must support, so the catch is not reached in
			// practice.
			password = URLEncoder.encode(password, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String spec = String.format("https://api.signin.example/mobile/change.do?mobile=%1$s&code=%2$s&password=%3$s", phone, code, password);
		Netroid.get().add(new StringImplRequest(spec, new Listener<BaseRequest>() {

			@Override
			public void onSuccess(BaseRequest response) {
				Logger.e(tag, "json:" + response.getStatus() + response.getData());
				hideWaitPage();
				if (response.getStatus().equals("200")) {
					passwordInputType = 0;
					isPasswordPhonePage = false;
					isForgetPage = false;
					ToastManage.getInstance().toastLongTime("修改成功");
					whichPage();
				} else {
					StringImplRequest.toastMessageResponse(response.getData(), "error");
				}
			}

			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				hideWaitPage();
				ToastManage.getInstance().toastLongTime("修改失败");
			}

		}));

	}

	/**
	 * 手机忘记密码的验证码界面
	 */
	private void passwordPhonePage() {
		Logger.e(tag, "passwordPhonePage");
		// The flag makes pageBackEnd return to password_begin instead of leaving the
		// forgot-password flow.
		isPasswordPhonePage = true;
		sign2way.setVisibility(View.GONE);
		login2way.setVisibility(View.GONE);
		password2way.setVisibility(View.VISIBLE);
		password_phonepage.setVisibility(View.VISIBLE);
		password_begin.setVisibility(View.GONE);
		// Shows whatever is stored in phone, so callers set phone before coming here.
		password_phone.setText(phone);
	}

	/**
	 * 当前的那个view应该是显示状态
	 */
	public void whichPage() {
		// Sign mode leaves its inner layout to whichSignPage. Login mode shows the login and
		// third-party areas and hides the sign and password areas.
		if (signPage) {
			navRight.setText(getResources().getString(R.string.login));
			navMiddle.setText(getResources().getString(R.string.sign));
			sign2way.setVisibility(View.VISIBLE);
			navIcon.setImageResource(R.drawable.ic_close);
			login2way.setVisibility(View.GONE);
			password2way.setVisibility(View.GONE);
			whichSignPage();

		} else {
			navRight.setText(getResources().getString(R.string.sign));
			navMiddle.setText(getResources().getString(R.string.loginLike));
			login2way.setVisibility(View.VISIBLE);
			navIcon.setImageResource(R.drawable.ic_close);
			third_platform.setVisibility(View.VISIBLE);
			sign2way.setVisibility(View.GONE);
			password2way.setVisibility(View.GONE);
		}
	}

	/**
	 * 每一页的返回在这里统一控制
	 * 
	 * @return true表示可以退出了
	 */
	public boolean pageBackEnd() {
		// Steps back one level per call, in this order: phone-code page to password_begin,
		// forgot-password page to login, email sign to phone sign, phone step 1 to step 0. It
		// returns true only when none applies, so the caller may close. For example, in login mode
		// with phoneSignStep 0 and no forgot-password page open, it returns true at once.
		boolean over = false;

		if (!signPage && isForgetPage) {
			if (isPasswordPhonePage) {
				isPasswordPhonePage = false;
				password_phonepage.setVisibility(View.GONE);
				password_begin.setVisibility(View.VISIBLE);
				navIcon.setImageResource(R.drawable.back_white);
				return over;
			}

			navForgetPasswordBack();
			return over;
		}

		if (signPage && isEmailSign) {
			// 邮箱收回到邮箱手机选择界面
			changeSign();
			return over;
		}

		if (phoneSignStep == 1) {
			phoneSignStep = 0;
			whichSignPage();
			return over;
		} else {
			over = true;
			return over;
		}

	}

	/**
	 * 退出忘记密码界面
	 */
	private void navForgetPasswordBack() {
		// Undoes navForgetPassword: clears the flag and input type, restores the login title and
		// right button, and hides the left button again only in inset mode.
		isForgetPage = false;
		passwordInputType = 0;
		navMiddle.setText(getResources().getString(R.string.login));
		navRight.setText(getResources().getString(R.string.sign));
		if (isInsetType) {
			navLeft.setVisibility(View.GONE);
		}
		navRight.setVisibility(View.VISIBLE);
		third_platform.setVisibility(View.VISIBLE);
		login2way.setVisibility(View.VISIBLE);
		navIcon.setImageResource(R.drawable.ic_close);
		password2way.setVisibility(View.GONE);
	}

	/**
	 * 忘记密码单独处理
	 */
	private void navForgetPassword() {
		// login2way is made INVISIBLE rather than GONE. Clearing password_account runs
		// emailPhoneWatcher, which resets the type and greys password_next.
		isForgetPage = true;
		passwordInputType = 0;
		navMiddle.setText(getResources().getString(R.string.back_password));
		navLeft.setVisibility(View.VISIBLE);
		navIcon.setImageResource(R.drawable.back_white);
		navRight.setVisibility(View.INVISIBLE);
		third_platform.setVisibility(View.GONE);
		login2way.setVisibility(View.INVISIBLE);
		password2way.setVisibility(View.VISIBLE);
		password_begin.setVisibility(View.VISIBLE);
		password_phonepage.setVisibility(View.INVISIBLE);
		password_account.setText("");
	}

	/**
	 * 先正常的检查一下格式
	 */
	protected void loginCheckAndThen() {
		// Rejects an account that is neither an email nor a mobile number, and a password outside
		// 6 to 30 characters. It then URL-encodes both for the query.
		String accout = login_account.getText().toString();
		String password = login_password.getText().toString();
		ToastManage tm = ToastManage.getInstance();
		if (accout.isEmpty() || (!Util.isEmail(accout) && !Util.isMobileNO(accout))) {
			tm.toastLongTime("账号格式不对");
			return;
		}
		int pLen = password.length();
		if (password.isEmpty() || pLen < 6 || pLen > 30) {
			tm.toastLongTime("密码长度不对");
			return;
		}
		String encAccount = accout;
		String encPassword = password;
		try {
			encAccount = URLEncoder.encode(accout, "utf-8");
			encPassword = URLEncoder.encode(password, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String spec = String.format("https://api.signin.example/user/login.do?account=%1$s&password=%2$s", encAccount, encPassword);
		// The raw account, not the encoded one, is tested for email; the result reaches
		// saveAccountInfo as emailWay.
		loginRequest(spec, accout, Util.isEmail(accout));
	}

	private void loginRequest(String spec, final String account, final boolean emailWay) {
		showWaitPage();
		// Stays disabled until a callback re-enables it, so repeated taps cannot queue duplicate
		// logins.
		findViewById(R.id.login).setClickable(false);
		Netroid.get().add(new StringImplRequest(spec, new Listener<BaseRequest>() {

			@Override
			public void onSuccess(BaseRequest response) {
				hideWaitPage();
				findViewById(R.id.login).setClickable(true);
				Logger.e(tag, "json:" + response.getStatus() + response.getData());
				if (response.getStatus().equals("200")) {
					// On status 200 the host gets LOGIN_END, AccountHelper stores the response
					// data and Report.denglu gets true. Any other status toasts the server message
					// and reports false.
					jump2logined.run();
					AccountHelper.singinWay = "来自彩社登录";
					AccountHelper.saveAccountInfo(response.getData(), emailWay);
					Report.denglu(context,true);
				} else {
					StringImplRequest.toastMessageResponse(response.getData(), "error");
					Report.denglu(context,false);
				}
			}

			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				hideWaitPage();
				findViewById(R.id.login).setClickable(true);
				Logger.e(tag, "onError:" + error.getMessage());
				Report.denglu(context,false);
			}

			@Override
			public void onCancel() {
				super.onCancel();
				hideWaitPage();
				findViewById(R.id.login).setClickable(true);
				Logger.e(tag, "onCancel");
			}

		}));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navLeft: {
			Logger.e(tag, "navLeft");
			// The host is told to go back only when pageBackEnd found no inner page to return to.
			if (pageBackEnd()) {
				if (iActivityWork != null) {
					iActivityWork.onWork(IActivityWork.BACK);
				}
			}
			break;
		}
		case R.id.navRight: {
			Logger.e(tag, "navRight");
			changePage();
			break;
		}
		case R.id.login: {
			loginCheckAndThen();
			break;
		}
		case R.id.sign: {

			sign2Way();

			break;
		}
		case R.id.login_foget: {
			navForgetPassword();
			break;
		}
		case R.id.password_next: {
			// 忘记密码界面中根据情况决定是不是发验证码
			if (passwordInputType == 2) {
				Logger.e(tag, "下一步获取验证码");
				phone = password_account.getText().toString();
				getPwdCode();

			} else {

				new BaseDialog.Builder(context).setMessage("Like将密码邮件发送至" + password_account.getText().toString())
						.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ToastManage.getInstance().toastLongTime("已经向该邮箱发送了邮件,注意查收");
								pageBackEnd();
							}
						}).hideCloseX(true).show();

			}
			break;
		}
		case R.id.password_phone_code_right: {
			getPwdCode();
			break;
		}
		case R.id.password_change: {
			phoneChangePwd();
			break;
		}
		case R.id.sign_email_nike_right:
		case R.id.sign_phone_nike_right: {
			// Hides the keyboard before the host opens its avatar picker.
			hideIME();
			setAvatar();
			break;
		}
		case R.id.sign_phone_code_right: {
			getSignCode();
			break;
		}
		case R.id.sign_phone_getcode: {
			// Captured here because getSignCode validates and sends the stored phone field, not
			// the text box.
			phone = sign_phone.getText().toString();
			getSignCode();
			break;
		}

		case R.id.sign_way: {
			changeSign();
			break;
		}
		case R.id.loginSina: {
			if (iActivityWork != null) {
				iActivityWork.onWork(IActivityWork.THIRD_LOGIN_SINA);
			}
			break;
		}

		case R.id.loginQQ: {
			if (iActivityWork != null) {
				iActivityWork.onWork(IActivityWork.THIRD_LOGIN_TENCENT);
			}
			break;
		}
		case R.id.loginWeChat: {
			if (iActivityWork != null) {
				iActivityWork.onWork(IActivityWork.THIRD_LOGIN_WECHAT);
			}
			break;
		}

		default:
			break;
		}

	}

	private void hideIME() {
		InputMethodManager inputmanger = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputmanger.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	/**
	 * 找回密码的验证码
	 */
	private void getPwdCode() {
		// A running countdown means a code was already sent, so the method just reopens the phone
		// page. Otherwise the count is set to 52 before the request, so taps during it take that
		// early path. Every unsuccessful or cancelled outcome puts the count back to 0, so the
		// next tap sends again.
		Logger.e(tag, "pwdCountDownSecond:" + pwdCountDownSecond);
		if (pwdCountDownSecond != 0) {
			passwordPhonePage();
			return;
		}
		pwdCountDownSecond = 52;
		Logger.e(tag, "重新获取验证码");
		if (!Util.isMobileNO(phone)) {
			ToastManage.getInstance().toastLongTime("手机号不正确");
			return;
		}
		showWaitPage();
		// The back button stays locked while the request runs; hideWaitPage unlocks it.
		navLeft.setClickable(false);

		String spec = String.format("http://api.signin.example/mobile/sendFindCode.do?mobile=%1$s", phone);
		Netroid.get().add(new StringImplRequest(spec, new Listener<BaseRequest>() {
			@Override
			public void onSuccess(BaseRequest baseRequest) {
				hideWaitPage();
				if (baseRequest.getStatus().equals("200")) {
					// A 200 status is not enough on its own: the data must also be the string true
					// before the page and countdown start.
					if (baseRequest.getData().equals("true")) {
						ToastManage.getInstance().toastLongTime("获取验证码成功,注意查收");
						passwordPhonePage();

						// 同时开始倒计时读秒
						getCodeCountDownPwd();

					} else {
						pwdCountDownSecond = 0;
					}

				} else {
					pwdCountDownSecond = 0;
					StringImplRequest.toastMessageResponse(baseRequest.getData(), "error");
				}

			}

			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				pwdCountDownSecond = 0;
				hideWaitPage();
				ToastManage.getInstance().toastLongTime(error.getMessage());
			}

			@Override
			public void onCancel() {
				super.onCancel();
				hideWaitPage();
				pwdCountDownSecond = 0;
			}
		}));

	}

	/**
	 * 注册的验证码
	 */
	private void getSignCode() {

		// Same throttle as getPwdCode, but on signCountDownSecond: while the count runs, a tap
		// only shows step 1 again.
		if (signCountDownSecond > 0) {
			phoneSignStep = 1;
			whichSignPage();
			return;
		}

		signCountDownSecond = 52;

		if (!Util.isMobileNO(phone)) {
			ToastManage.getInstance().toastLongTime("手机号不正确");
			return;
		}
		showWaitPage();

		String spec = String.format("http://api.signin.example/mobile/sendRegCode.do?mobile=%1$s", phone);
		Netroid.get().add(new StringImplRequest(spec, new Listener<BaseRequest>() {
			@Override
			public void onSuccess(BaseRequest baseRequest) {
				hideWaitPage();
				if (baseRequest.getStatus().equals("200")) {
					if (baseRequest.getData().equals("true")) {
						ToastManage.getInstance().toastLongTime("获取验证码成功,注意查收");
						phoneSignStep = 1;
						whichSignPage();

						// 同时开始倒计时读秒
						getCodeCountDown();

					} else {
						signCountDownSecond = 0;
					}
					// Report.zhuceCode gets true for any 200 status, whatever the data says.
					Report.zhuceCode(context, true);
				} else {
					signCountDownSecond = 0;
					StringImplRequest.toastMessageResponse(baseRequest.getData(), "error");
					Report.zhuceCode(context, false);
				}

			}

			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				signCountDownSecond = 0;
				hideWaitPage();
				ToastManage.getInstance().toastLongTime(error.getMessage());
				Report.zhuceCode(context,false);
			}

			@Override
			public void onCancel() {
				super.onCancel();
				signCountDownSecond = 0;
				hideWaitPage();
			}
		}));

	}

	/**
	 * Only asks the host; the chosen file comes back through onActivityResult.
	 */
	public void setAvatar() {
		if (iActivityWork != null) {
			iActivityWork.onWork(IActivityWork.SET_AVATAR);
		}
	}

	/**
	 * Ignores paths with no file. Otherwise it shows the image in whichever avatar view
	 * whichSignPage last bound, and stores the path for the current registration mode, which later
	 * selects the upload endpoint.
	 */
	public void onActivityResult(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			// createFromPath returns null when the file can't be decoded; the path and flag are
			// still recorded in that case.
			BitmapDrawable bmpDraw = (BitmapDrawable) BitmapDrawable.createFromPath(filePath);
			if (bmpDraw != null) {
				avatar.setImageBitmap(bmpDraw.getBitmap());
			}
			if (isEmailSign) {
				signEmailAvatarSeted = true;
				avatarEmailFilePath = filePath;
			} else {
				signPhoneAvatarSeted = true;
				avatarPhoneFilePath = filePath;
			}
		}
	}

	public IActivityWork getIActivityWork() {
		return iActivityWork;
	}

	public void setIActivityWork(IActivityWork iActivityWork) {
		this.iActivityWork = iActivityWork;
	}

	/**
	 * 切换邮箱为主还是手机为主
	 */
	private void changeSign() {
		if (isEmailSign) {
			isEmailSign = false;
		} else {
			isEmailSign = true;
		}
		whichSignPage();
	}

	/**
	 * 选择那一种注册方式
	 */
	private void whichSignPage() {
		// Each branch sets the visibility of the sign sub-layouts and nav elements it uses, so it
		// can run from any earlier state. Email mode and phone step 1 rebind avatar to their own
		// image view and register this view as its click listener.
		if (isEmailSign) {
			navMiddle.setText(getResources().getString(R.string.sign_by_email));
			avatar = (CircleImageView) findViewById(R.id.sign_email_nike_right);
			avatar.setOnClickListener(this);

			sign_email_page.setVisibility(View.VISIBLE);
			sign_phone_0.setVisibility(View.GONE);
			sign_page.setVisibility(View.VISIBLE);
			sign_phone_1.setVisibility(View.GONE);
			sign_way.setVisibility(View.VISIBLE);
			sign_way.setText(getResources().getString(R.string.sign_way_phone));
			navIcon.setImageResource(R.drawable.back_white);
			navRight.setVisibility(View.INVISIBLE);
			third_platform.setVisibility(View.GONE);

		} else {
			navMiddle.setText(getResources().getString(R.string.sign_by_phone));
			sign_email_page.setVisibility(View.GONE);

			// Runs before the step branches because, in inset mode, the left button depends on
			// phoneSignStep.
			refreshNav();

			if (phoneSignStep == 0) {
				sign_phone_0.setVisibility(View.VISIBLE);
				sign_page.setVisibility(View.GONE);
				sign_phone_1.setVisibility(View.GONE);
				sign_way.setVisibility(View.VISIBLE);
				sign_way.setText(getResources().getString(R.string.sign_way_email));
				third_platform.setVisibility(View.VISIBLE);
				navIcon.setImageResource(R.drawable.ic_close);
				navRight.setVisibility(View.VISIBLE);

			} else if (phoneSignStep == 1) {
				avatar = (CircleImageView) findViewById(R.id.sign_phone_nike_right);
				avatar.setOnClickListener(this);

				sign_phone_0.setVisibility(View.GONE);
				sign_page.setVisibility(View.VISIBLE);
				sign_phone_1.setVisibility(View.VISIBLE);
				sign_way.setVisibility(View.GONE);
				third_platform.setVisibility(View.GONE);
				navIcon.setImageResource(R.drawable.back_white);
				navRight.setVisibility(View.INVISIBLE);

			}

		}

	}

	/**
	 * 注册两种方式
	 */
	private void sign2Way() {
		if (isEmailSign) {
			emailSignCheckAndThen();
		} else {
			phoneSignCheckAndThen();

		}
	}

	/**
	 * 切换页面
	 */
	private void changePage() {
		// Flips between login and registration and redraws; the right nav button's label always
		// names the other page.
		if (!signPage) {
			signPage = true;
		} else {
			signPage = false;
		}
		whichPage();
	}

	/**
	 * Which button gets disabled depends on signPage at call time. hideWaitPage re-enables by the
	 * same rule, so signPage must not change between the two calls.
	 */
	public void showWaitPage() {
		waitPage.setVisibility(View.VISIBLE);
		waitPage.bringToFront();

		if (signPage) {
			findViewById(R.id.sign).setClickable(false);
		} else {
			findViewById(R.id.login).setClickable(false);
		}
	}

	private void hideWaitPage() {
		// Also unlocks navLeft, which getPwdCode locks during its request.
		navLeft.setClickable(true);
		waitPage.setVisibility(View.GONE);

		if (signPage) {
			findViewById(R.id.sign).setClickable(true);
		} else {
			findViewById(R.id.login).setClickable(true);
		}
	}

	public boolean isInsetType() {
		return isInsetType;
	}

	/**
	 * true:以小窗口的形式嵌入
	 * 
	 * @param isInsetType
	 */
	public void setInsetType(boolean isInsetType) {
		// Applies the left-button rule at once through refreshNav.
		this.isInsetType = isInsetType;
		refreshNav();
	}

	/**
	 * Inset layouts show the left button only on phone step 1; full-screen layouts always show it.
	 */
	private void refreshNav() {
		if (isInsetType) {
			if (phoneSignStep == 1) {
				navLeft.setVisibility(View.VISIBLE);
			} else {
				navLeft.setVisibility(View.GONE);
			}
		} else {
			navLeft.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A new Timer fires first after one second and then every second. Each tick posts message 0,
	 * so the counter and label change on the handler's thread. The task cancels itself once it
	 * sees the count at or below 0, and posts message 2 to clear the selected look.
	 */
	private void getCodeCountDown() {
		Logger.e(tag, "getCodeCountDown");
		// Selected state and grey text mark the button as counting down.
		sign_phone_code_right.setSelected(true);
		sign_phone_code_right.setTextColor(this.getResources().getColor(R.color.rgb_999999));
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				safeHandler.sendMessage(safeHandler.obtainMessage(0));
				if (signCountDownSecond <= 0) {
					signCountDownSecond = 0;
					safeHandler.sendMessage(safeHandler.obtainMessage(2));
					this.cancel();
				}

			}
		}, 1000, 1000);
	}

	/**
	 * Same scheme as getCodeCountDown, using pwdCountDownSecond with messages 1 and 3.
	 */
	private void getCodeCountDownPwd() {
		Logger.e(tag, "getCodeCountDownPwd");
		password_phone_code_right.setSelected(true);
		password_phone_code_right.setTextColor(this.getResources().getColor(R.color.rgb_999999));
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				safeHandler.sendMessage(safeHandler.obtainMessage(1));
				if (pwdCountDownSecond <= 0) {
					pwdCountDownSecond = 0;
					safeHandler.sendMessage(safeHandler.obtainMessage(3));
					this.cancel();
				}

			}
		}, 1000, 1000);
	}

	/**
	 * Built with the no-argument constructor, so it runs messages on the looper of the thread that
	 * created this view. Messages 0 and 1 tick the sign and password counters; 2 and 3 clear their
	 * buttons' selected state.
	 */
	Handler safeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				code52SecondDown();
				break;
			case 1:
				code52SecondDownPwd();
				break;
			case 2:
				sign_phone_code_right.setSelected(false);
				break;
			case 3:
				password_phone_code_right.setSelected(false);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Shows the current count, then decrements it. Starting from 52, the 52nd tick shows 1 and
	 * leaves 0. The next tick that sees 0 shows the re-get text, makes the button clickable and
	 * turns it blue.
	 */
	public void code52SecondDown() {
		String text = String.format(getResources().getString(R.string.after_x_second_reget), signCountDownSecond);
		sign_phone_code_right.setText(text);
		if (signCountDownSecond > 0) {
			signCountDownSecond--;
		} else {
			signCountDownSecond = 0;
			sign_phone_code_right.setText(getResources().getString(R.string.reget_phone_code));
			sign_phone_code_right.setClickable(true);
			sign_phone_code_right.setTextColor(this.getResources().getColor(R.color.rgb_2196f3));
		}

	}

	public void code52SecondDownPwd() {
		String text = String.format(getResources().getString(R.string.after_x_second_reget), pwdCountDownSecond);
		password_phone_code_right.setText(text);
		if (pwdCountDownSecond > 0) {
			pwdCountDownSecond--;
		} else {
			pwdCountDownSecond = 0;
			password_phone_code_right.setText(getResources().getString(R.string.reget_phone_code));
			password_phone_code_right.setClickable(true);
			password_phone_code_right.setTextColor(this.getResources().getColor(R.color.rgb_2196f3));
		}

	}

	/**
	 * Checks email format, then nickname, then a password of 6 to 30 characters, stopping at the
	 * first failure with a toast. All three values are URL-encoded before going into the query.
	 */
	private void emailSignCheckAndThen() {
		String email = sign_email.getText().toString();
		String password = sign_email_password.getText().toString();
		String nike = sign_email_nike.getText().toString();

		ToastManage tm = ToastManage.getInstance();
		if (email.isEmpty() || !Util.isEmail(email)) {
			tm.toastLongTime("邮箱格式不对");
			return;
		}

		if (nike.isEmpty()) {
			tm.toastLongTime("您尚未填写昵称");
			return;
		}
		int pLen = password.length();
		if (password.isEmpty() || pLen < 6 || pLen > 30) {
			tm.toastLongTime("密码长度不对");
			return;
		}

		Logger.e(tag, "email:" + email + " nike:" + nike);
		try {
			nike = URLEncoder.encode(nike, "utf-8");
			email = URLEncoder.encode(email, "utf-8");
			password = URLEncoder.encode(password, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// Without a known location both coordinates stay 0. %s prints a double through its
		// toString, so the query then carries location=0.0,0.0.
		double latitude = 0;
		double longitude = 0;
		Location location = LikeAPP.getInstance().getLastKnownLocation();
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}

		// A picked avatar selects the upload endpoint through signRequest; otherwise
		// registerSimple is sent through Netroid.
		if (signEmailAvatarSeted) {
			String spec = String.format(
					"https://api.signin.example/email/register.do?email=%1$s&password=%2$s&name=%3$s&location=%4$s,%5$s&userType=2", email, password, nike, latitude, longitude);
			signRequest(spec, true);
		} else {
			String spec = String.format(
					"https://api.signin.example/email/registerSimple.do?email=%1$s&password=%2$s&name=%3$s&location=%4$s,%5$s&userType=2", email, password, nike, latitude, longitude);
			signSimpleRequest(spec, true);
		}
	}

	/**
	 * 无头像
	 * 
	 * @param spec
	 * @param emailWay
	 */
	private void signSimpleRequest(String spec, final boolean emailWay) {
		// On success it stores the account data and queues jump2logined on this view's message
		// queue with post, then reports through Report.zhuce.
		showWaitPage();
		findViewById(R.id.sign).setClickable(false);
		Netroid.get().add(new StringImplRequest(spec, new Listener<BaseRequest>() {

			@Override
			public void onSuccess(BaseRequest response) {

				hideWaitPage();
				findViewById(R.id.sign).setClickable(true);
				if (response.getStatus().equals("200")) {
					AccountHelper.singinWay = "来自彩社登录";
					AccountHelper.saveAccountInfo(response.getData(), emailWay);

					post(jump2logined);
					Report.zhuce(context,true);
				} else {
					StringImplRequest.toastMessageResponse(response.getData(), "error");
					Report.zhuce(context,false);
				}

			}

			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				hideWaitPage();
				findViewById(R.id.sign).setClickable(true);

			}

			@Override
			public void onCancel() {
				super.onCancel();
				hideWaitPage();
				findViewById(R.id.sign).setClickable(true);
			}
		}));

	}

	/**
	 * 带头像
	 * 
	 * @param spec
	 * @param emailWay
	 */
	private void signRequest(final String spec, final boolean emailWay) {
		// uploadFileRequest returns the response text directly, so it runs on a new thread and
		// hands UI work back through post. The text is parsed as JSON with status, message and
		// data fields; a missing field throws JSONException, which is only printed.
		showWaitPage();
		findViewById(R.id.sign).setClickable(false);

		new Thread() {
			public void run() {
				// Gives this worker thread a looper of its own.
				Looper.prepare();

				String response = "";
				// emailWay chooses which stored avatar path gets uploaded.
				if (emailWay) {
					response = UriRequestUtil.uploadFileRequest(spec, avatarEmailFilePath);
				} else {
					response = UriRequestUtil.uploadFileRequest(spec, avatarPhoneFilePath);
				}
				post(new Runnable() {

					@Override
					public void run() {
						hideWaitPage();
						findViewById(R.id.sign).setClickable(true);
					}
				});

				if (response != null) {
					try {
						Logger.e(tag, "tag:" + response);
						JSONObject jsonObject = new JSONObject(response);
						String status = jsonObject.getString("status");
						jsonObject.getString("message");
						String data = jsonObject.getString("data");
						if (status.equals("200")) {
							AccountHelper.singinWay = "来自彩社登录";
							AccountHelper.saveAccountInfo(data, emailWay);
							post(jump2logined);
							Report.zhuce(context,true);
						} else {
							StringImplRequest.toastMessageResponse(data, "error");
							Report.zhuce(context,false);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					Looper.myLooper().quit();
				}

			}
		}.start();
	}

	/**
	 * Checks the code, nickname and a password of 6 to 30 characters. phone comes from the field
	 * saved when the code was requested, and only nickname and password are URL-encoded.
	 */
	private void phoneSignCheckAndThen() {
		String code = sign_phone_code.getText().toString();
		String nike = sign_phone_nike.getText().toString();
		String password = sign_phone_password.getText().toString();

		ToastManage tm = ToastManage.getInstance();
		if (code.isEmpty()) {
			tm.toastLongTime("您尚未填写验证码");
			return;
		}

		if (nike.isEmpty()) {
			tm.toastLongTime("您尚未填写昵称");
			return;
		}
		int pLen = password.length();
		if (password.isEmpty() || pLen < 6 || pLen > 30) {
			tm.toastLongTime("密码长度不对");
			return;
		}
		Logger.e(tag, "phone:" + phone + " code:" + code + " nike:" + nike);
		try {
			nike = URLEncoder.encode(nike, "utf-8");
			password = URLEncoder.encode(password, "utf-8");

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		double latitude = 0;
		double longitude = 0;
		Location location = LikeAPP.getInstance().getLastKnownLocation();
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}

		// Same location fallback and endpoint choice as the email path, keyed on
		// signPhoneAvatarSeted.
		if (signPhoneAvatarSeted) {
			String spec = String.format(
					"https://api.signin.example/mobile/register.do?mobile=%1$s&code=%2$s&password=%3$s&name=%4$s&location=%5$s,%6$s&userType=2", phone, code, password, nike, latitude,
					longitude);
			signRequest(spec, false);
		} else {
			String spec = String.format(
					"https://api.signin.example/mobile/registerSimple.do?mobile=%1$s&code=%2$s&password=%3$s&name=%4$s&location=%5$s,%6$s&userType=2", phone, code, password, nike, latitude,
					longitude);
			signSimpleRequest(spec, false);
		}

	}

	private void signProf() {

	}

	/**
	 * 第三方登录
	 */
	private void initThirdPart() {
		// Picks the caption from signPage at the moment it runs.
		if (signPage) {
			TextView textView = (TextView) third_platform.findViewById(R.id.third_thing);
			textView.setText(getResources().getString(R.string.third_sign));
		} else {
			TextView textView = (TextView) third_platform.findViewById(R.id.third_thing);
			textView.setText(getResources().getString(R.string.third_login));
		}

		// Wires the three third-party buttons to onClick, which forwards them to the host as codes
		// 4, 5 and 6.
		int[] thirds = { R.id.loginSina, R.id.loginQQ, R.id.loginWeChat };
		for (int i = 0; i < thirds.length; i++) {
			third_platform.findViewById(thirds[i]).setOnClickListener(this);
		}

	}

	/**
	 * The view never handles these codes itself; it only passes them to onWork when a host is set.
	 */
	public interface IActivityWork {
		public static final int SET_AVATAR = 1;// 设置头像
		public static final int LOGIN_END = 2;// 登录成功
		public static final int BACK = 3;// 返回
		public static final int THIRD_LOGIN_SINA = 4;// 第三方登录新浪
		public static final int THIRD_LOGIN_TENCENT = 5;// 第三方登录腾讯
		public static final int THIRD_LOGIN_WECHAT = 6;// 第三方登录微信

		public void onWork(int work);
	}

}
