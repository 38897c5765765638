/*
 * Runs a login session. login either starts an external login activity through an explicit intent
 * or opens a web view login. The host activity must forward its results to onActivityResult, which
 * routes each request/result code pair to cancel, success, failure, terms-agreement or fallback
 * handling. The one-time code path asks MemberApi for a third-party flag and exchanges the code
 * for a token. It then either stores login data in the PaycoLoginInstance singleton or opens a
 * terms-agreement web view, whose result returns through onActivityResult for a second exchange.
 * Outcomes reach the OnLoginListener held in paycoLoginSessionStatusCallback, so login must run
 * before any result arrives.
 */
package com.pridalio.android.paycologin.auth;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.pridalio.android.paycologin.Errors;
import com.pridalio.android.paycologin.OnLoginListener;
import com.pridalio.android.paycologin.OnLogoutListener;
import com.pridalio.android.paycologin.OnMemberProfileListener;
import com.pridalio.android.paycologin.PaycoLoginError;
import com.pridalio.android.paycologin.PaycoLoginExtraResult;
import com.pridalio.android.paycologin.R;
import com.pridalio.android.paycologin.api.MemberApi;
import com.pridalio.android.paycologin.api.task.MemberProfileTask;
import com.pridalio.android.paycologin.env.UrlManager;
import com.pridalio.android.paycologin.http.HttpExecutor;
import com.pridalio.android.paycologin.http.api.result.ApiResult;
import com.pridalio.android.paycologin.log.Logger;
import com.pridalio.android.paycologin.model.provider.ThirdPartyInfo;
import com.pridalio.android.paycologin.model.user.ProvisionTokenInfo;
import com.pridalio.android.paycologin.model.user.Token;
import com.pridalio.android.paycologin.model.user.TokenResponse;
import com.pridalio.android.paycologin.util.AidUtils;
import com.pridalio.android.paycologin.util.AppInfoUtils;
import com.pridalio.android.paycologin.util.AuthLocaleUtils;
import com.pridalio.android.paycologin.util.JsonUtils;
import com.pridalio.android.paycologin.util.PaycoLoginLoggerUtils;
import com.pridalio.android.paycologin.util.PaycoLoginUtils;
import com.pridalio.android.paycologin.util.ProgressDialogHelper;
import com.pridalio.android.paycologin.util.StringUtils;
import com.pridalio.android.paycologin.util.UiThreadHelper;
import com.pridalio.android.paycologin.widget.PaycoLoginAlertDialogBuilder;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 간편로그인 로그인 세션 관리자
 * 
 */
public class PaycoLoginSessionManager {

	/**
	 * Tag passed to every Logger and PaycoLoginLoggerUtils call in this class.
	 */
	private static final String TAG = "PaycoLoginSessionManager";

	/** 간편로그인 환경 타입을 전달하는 Intent 키 */
	private static final String PAYCO_LOGIN_ENV_TYPE_KEY = "paycoLoginEnvType";
	
	/** 환경 불일치 시 결과 Intent로 전달되는 PAYCO ID 환경 타입 키 */
	private static final String PAYCO_ID_ENV_TYPE_KEY = "paycoIdEnvType";
	
	/** 로그인 및 로그아웃 결과 콜백 */
	public PaycoLoginSessionStatusCallback paycoLoginSessionStatusCallback = new PaycoLoginSessionStatusCallback();
	
	/**
	 * 간편로그인 로그인을 실행한다.<br />
	 * 앱투앱 로그인 액티비티가 설치되어 있다면 AppToApp 로그인 방식으로 실행되고, 그렇지 않거나 실행 중 오류가 나면
	 * 웹뷰 로그인창이 보여진다.
	 * @param activity
	 * @param onLoginListener
	 */
	public void login(Activity activity, OnLoginListener onLoginListener) {
		
		// initCheckParams only logs problems and returns nothing, so this method goes on either
		// way.
		initCheckParams(activity, onLoginListener);
		// The listener is kept in the shared callback holder because results arrive later through
		// onActivityResult and async API callbacks. A second login replaces the earlier listener.
		paycoLoginSessionStatusCallback.onLoginListener = onLoginListener;
			
		// Any exception while probing or launching the app-to-app activity is logged and ends in
		// the web view login instead.
		try {
			// The app-to-app path is tried only when some installed app declares an intent filter
			// for this action.
			if (AppInfoUtils.isExistIntentFilter(activity, "com.milevo.payapp.action.AUTH_LOGIN")) {
				Intent intent = new Intent();
				// These extras identify the calling service and app. The returned intent must echo
				// clientId, clientPackageName and appName back, as hasLoginResultParametersError
				// checks them against the same configured values.
				intent.putExtra("serviceProviderCode", PaycoLoginConfig.getServiceProviderCode());
				intent.putExtra("clientId", PaycoLoginConfig.getClientId());
				intent.putExtra("clientPackageName", AppInfoUtils.getCurrentAppPackageName());
				intent.putExtra("appName", PaycoLoginConfig.getAppName());
				intent.putExtra("paycoLoginSdkVersion", "1.5.17");
				intent.putExtra("langCode", PaycoLoginConfig.getLangType().getCode());
				// The environment name is sent so the other side can detect a mismatch. It answers
				// with the ENV_MATCH_FAIL result code carrying PAYCO_ID_ENV_TYPE_KEY.
				intent.putExtra(PAYCO_LOGIN_ENV_TYPE_KEY, PaycoLoginConfig.getEnvType().name());
				// Setting the package makes the intent explicit, so only that package can receive
				// it.
				intent.setPackage("com.milevo.payapp");
				intent.setAction("com.milevo.payapp.action.AUTH_LOGIN");
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	 
				// The wrapped ONETIME request code sends this result into the ONETIME branch of
				// onActivityResult.
				activity.startActivityForResult(intent, AuthCallbackRequestCodeOffset.ONETIME.toRequestCode());
			}
			else {
				// No app handles the action, so the login goes straight to the web view.
				PaycoLoginNavigator.goWebViewLogin(activity);
			}
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage(), e);
			PaycoLoginNavigator.goWebViewLogin(activity);
		}
	}
	
	/**
	 * 로그아웃 수행
	 * @param onLogoutListener
	 */
	public void logout(OnLogoutListener onLogoutListener) {
		
		// With a null listener the logout is not attempted and nobody is called back.
		if(onLogoutListener == null){
			Logger.e(TAG, "OnLogoutListener can't be null");
			return;
		}
		// The listener is passed straight to the singleton's API logout and is not stored in
		// paycoLoginSessionStatusCallback.
		PaycoLoginInstance.getInstance().doLogoutByApi(onLogoutListener);
	}
	
	/**
	 * 인증 토큰 조회
	 * @return 인증 토큰, 로그인 상태가 아니면 빈 문자열
	 */
	public String getAccessToken() {
		// Returns an empty string, never null, when the singleton reports no login.
		if (PaycoLoginInstance.getInstance().isLogin()) {
			return PaycoLoginInstance.getInstance().getAccessToken();
		}
		else {
			// Callers should test for emptiness rather than null.
			return "";
		}
	}
	
	/**
	 * 인증 토큰을 기반으로 회원의 기본 정보 조회 
	 * @param tokenType 인증 토큰 타입
	 * @param accessToken 인증 토큰
	 * @param onMemberProfileListener 콜백 리스너
	 */
	public void getMemberProfile(String tokenType, String accessToken, OnMemberProfileListener onMemberProfileListener) {
		
		// The task is built from the configured client id and the given access token. The listener
		// receives its outcome, and execute is given the API gateway base URL.
		MemberProfileTask profileTask = new MemberProfileTask(PaycoLoginConfig.getClientId(), accessToken, onMemberProfileListener);
		profileTask.execute(UrlManager.getApiGatewayBaseUrl());		
	}

	/**
	 * Checks login arguments by logging only. It throws nothing and returns nothing, so it cannot
	 * stop the caller.
	 */
	private void initCheckParams(Activity activity, OnLoginListener onLoginListener){
				
		// A null listener returns before the activity is checked, so at most one problem is
		// logged.
		if(onLoginListener == null){
			Logger.e(TAG, "OnLoginListener can't be null.");
			return;
		}
		
		if(activity == null){
			Logger.e(TAG, "You must initialize the PaycoIdManager instance with you current Activity");
		}
	}
	
	/**
	 * SDK Android 액티비티의 onActivityResult 메서드에서 호출해야 하는 콜백함수입니다.<br />
	 * SDK에서 requestCode 값을 내부적으로 Wrapping해서 사용하기 때문에 이 메서드를 사용해서 
	 * SDK 자신의 Callback 요청/응답 여부를 판단하고 콜백을 호출합니다.   
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @return 항상 true를 반환한다.
	 */
	public boolean onActivityResult(Activity activity, int requestCode,	int resultCode, Intent data) {

		// Every branch runs inside this try, so an exception while handling a result is logged and
		// never reaches the host activity. The method returns true on every path.
		try{
			Logger.i(TAG, "PaycoLoginSessionManager onActivityResult():requestCode=" + requestCode + "|resultCode=" + resultCode);
	
			// Each request code is accepted in both its wrapped form and its old form.
			if(requestCode == AuthCallbackRequestCodeOffset.LOGIN.toRequestCode() ||
					requestCode == AuthCallbackRequestCodeOffset.LOGIN.getOldRequestCode()) {
				
				// A cancel here reaches the listener as onCancel, not as a failure.
				if (resultCode == Activity.RESULT_CANCELED) {
					doPostActionsByCancel();
				}
				else if (resultCode == Activity.RESULT_OK) {
					// RESULT_OK makes no network call; doPostActions reports the token already
					// held in the singleton.
					doPostActions(data);
				}
				else if(resultCode == AuthCallbackResultCodeOffset.LOGIN_FAIL.toResultCode() ||
						resultCode == AuthCallbackResultCodeOffset.LOGIN_FAIL.getOldResultCode()) { 
					
					Logger.e(TAG, "AuthCallbackResultCodeOffset.LOGIN_FAIL returned.");

					if(data != null){
						
						// -1 marks a missing error code.
						int failErrorCode 	   = data.getIntExtra("pa_in_er_c", -1);
						String failErrorMessage = data.getStringExtra("pa_in_er_msg");
						
						// The returned code and message are used only when both are present.
						// Otherwise E134 is used, or E119 when no intent came back at all.
						if(failErrorCode != -1 && failErrorMessage != null){
							emitFail(activity, failErrorCode, failErrorMessage);
						}
						else{
							emitFail(activity, Errors.E134);
						}
					}
					else{
						emitFail(activity, Errors.E119);
					}
				}
			}
			else if (requestCode == AuthCallbackRequestCodeOffset.ONETIME.toRequestCode() ||
					requestCode == AuthCallbackRequestCodeOffset.ONETIME.getOldRequestCode() ) {
				
				// A cancel in the external app is reported as a cancel rather than falling back to
				// the web view.
				if (resultCode == Activity.RESULT_CANCELED) {
					doPostActionsByCancel();
				}
				else if(resultCode == AuthCallbackResultCodeOffset.LOGIN_FAIL.toResultCode() ||
						resultCode == AuthCallbackResultCodeOffset.LOGIN_FAIL.getOldResultCode()) { 
				
					Logger.e(TAG, "Onetime AuthCallbackResultCodeOffset.LOGIN_FAIL returned.");
					
					if(data != null){
						int failErrorCode 	   = data.getIntExtra("pa_in_er_c", -1);
						String failErrorMessage = data.getStringExtra("pa_in_er_msg");
						// Unlike the LOGIN branch, only the code must be present here. A null
						// message shows as empty text in the fallback dialog.
						if(failErrorCode != -1 ){
							fallbackToWebViewLogin(activity, failErrorCode, failErrorMessage);
						}
						else{
							fallbackToWebViewLogin(activity, Errors.E135.getErrorCode(), null);
						}
					}
					else{
						// No intent at all falls back with E120.
						fallbackToWebViewLogin(activity, Errors.E120.getErrorCode(), null);
					}
				}
				else if (resultCode == AuthCallbackResultCodeOffset.ONETIME_SUCCESS.toResultCode() ||
						resultCode == AuthCallbackResultCodeOffset.ONETIME_SUCCESS.getOldResultCode()) { 
					
					// A success code without an intent cannot carry a one-time code, so this falls
					// back with E136.
					if(data == null){
						Logger.e(TAG, "Auth callback result data is null");
						fallbackToWebViewLogin(activity, Errors.E136.getErrorCode(), null);
						// Activity의 onActivityResult() 메소드에 대한 내용은 무시
						return true;
					}
					
					// Every field is read from the returned extras and may be null. The validation
					// below tolerates that because it compares from the configured side.
					OnetimeCodeRequestInfo ocr =
							new OnetimeCodeRequestInfo(
									data.getStringExtra("onetimeCode"),
									data.getStringExtra("id"),
									data.getStringExtra("clientId"),
									data.getStringExtra("clientPackageName"),
									data.getStringExtra("appName"));
	
					// 콜백 인자 점검					
					if(hasLoginResultParametersError(activity, ocr)){
						// hasLoginResultParametersError has already shown the fallback dialog, so
						// handling stops here.
						return true;
					}
					
					// Starts the async chain: third-party check, then token exchange. The listener
					// is called back later from those responses.
					getTokenByOnetimeCode(activity, ocr);
				}
				else if(resultCode == AuthCallbackResultCodeOffset.ENV_MATCH_FAIL.toResultCode() ||
						resultCode == AuthCallbackResultCodeOffset.ENV_MATCH_FAIL.getOldResultCode()) { 
					
					// When data is null or the request code is not ONETIME,
					// showAlertMismatchedEnvType returns silently. Then neither the listener nor
					// the web view is reached.
					showAlertMismatchedEnvType(activity, AuthCallbackRequestCodeOffset.ONETIME, data,  
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// The web view login opens only when the user confirms the
									// mismatch dialog.
									PaycoLoginNavigator.goWebViewLogin(activity);
								}
							});
				}
			}
			else if (requestCode == AuthCallbackRequestCodeOffset.AGREEMENT.toRequestCode() ||
					 requestCode == AuthCallbackRequestCodeOffset.AGREEMENT.getOldRequestCode()) {			
				
				// 약관 동의 화면 Cancel
				if (resultCode == Activity.RESULT_CANCELED) {
					// Leaving the agreement screen ends the login as a cancel.
					doPostActionsByCancel();
	
				}
				// 약관 동의 화면 정상 처리
				else if (resultCode == AuthCallbackResultCodeOffset.AGREEMENT_SUCCESS.toResultCode() ||
						resultCode == AuthCallbackResultCodeOffset.AGREEMENT_SUCCESS.getOldResultCode()) { 
					
					// AGREEMENT_SUCCESS needs an intent carrying the ProvisionTokenInfo built in
					// the 430 branch. Without one it falls back with E137.
					if(data == null){
						Logger.e(TAG, "Auth callback result data is null");
						fallbackToWebViewLogin(activity, Errors.E137.getErrorCode(), null);
						return true;
					}
					
					// A serializable extra of another type throws ClassCastException here, and the
					// outer catch only logs it.
					ProvisionTokenInfo provisionTokenInfo = 
							(ProvisionTokenInfo) data.getSerializableExtra("provisionTokenInfo");
					
					if(provisionTokenInfo == null){
						Logger.e(TAG, "provisionTokenInfo is null");
						// A missing provisionTokenInfo falls back with E138.
						fallbackToWebViewLogin(activity, Errors.E138.getErrorCode(), null);
						return true;
					}
					
					// Repeats the token exchange now that the terms have been accepted.
					getTokenByOnetimeCodeAfterTermsAgreement(activity, provisionTokenInfo);
				}
			}
			
			// Unmatched request codes, and result codes no branch handles, also return true
			// without any callback.
			return true;
		}catch(Exception e){
			Logger.e(TAG, "PaycoLoginSessionManager onActivityResult() error:" + e.getMessage(), e);
			return true;
		}
	}
	
	/**
	 * Asks the server whether this service provider and client need third-party consent. The
	 * listener receives the raw JSON result.
	 */
	private void checkThirdParty(final HttpExecutor.OnResponseListener<JSONObject> checkThirdPartyOnResponseListener) {
		
		MemberApi.getThirdPartyYn(
					PaycoLoginConfig.getServiceProviderCode(),
					PaycoLoginConfig.getClientId(),
					checkThirdPartyOnResponseListener);
	}

	/**
	 * The progress dialog shown here is hidden by whichever later step ends the flow: fallback,
	 * success delivery, the 430 branch or the network-failure handler.
	 */
	private void getTokenByOnetimeCode(final Activity activity, final OnetimeCodeRequestInfo ocr) {
		
		ProgressDialogHelper.showProcessingDialog(activity);
		
		checkThirdParty( new HttpExecutor.OnResponseListener<JSONObject>() {

			@Override
			public void onSuccess(ApiResult<JSONObject> resultObj) {
				
				try{
					// A response without data cannot be parsed and falls back with E101.
					if(resultObj.getData() == null){
						Logger.e(TAG, "MemberApi.getThirdPartyYn() API data is null");
						fallbackToWebViewLogin(activity, Errors.E101.getErrorCode(), null);
						return;
					}
					
					ThirdPartyInfo thirdPartyInfo = new ThirdPartyInfo(resultObj.getData());
					
					// Only the exact strings "Y" and "N" are accepted. Any other value, null
					// included, falls back with E102.
					if("Y".equals(thirdPartyInfo.getThirdPartyYn())){
						getTokenByOnetimeCode(activity, ocr, true);
					}
					else if("N".equals(thirdPartyInfo.getThirdPartyYn())){
						getTokenByOnetimeCode(activity, ocr, false);
					}
					else{
						
						PaycoLoginLoggerUtils.printError(TAG, resultObj.getData(), "MemberApi.getThirdPartyYn() API call not success:");
						fallbackToWebViewLogin(activity, Errors.E102.getErrorCode(), null);
					}

				}catch(Exception e){
					
					// Exceptions while parsing the response fall back with E103.
					PaycoLoginLoggerUtils.printError(TAG, resultObj.getData(), "MemberApi.getThirdPartyYn() API call not success:");
					fallbackToWebViewLogin(activity, Errors.E103.getErrorCode(), null);
				}
			}

			@Override
			public void onFailure(Exception e) {
				
				Logger.e(TAG, "MemberApi.getThirdPartyYn() API call not success:"  + e.getMessage());
				// Transport failures of the third-party check fall back with E104.
				fallbackToWebViewLogin(activity, Errors.E104.getErrorCode(), null);
			}
		});
	}
	
	/**
	 * Exchanges the one-time code for a token, using the third-party flag to select the exchange
	 * mode.
	 */
	private void getTokenByOnetimeCode(final Activity activity, final OnetimeCodeRequestInfo ocr, final boolean is3rdParty) {
		
	    MemberApi.getTokenByOnetimeCode(PaycoLoginConfig.getServiceProviderCode(),
									PaycoLoginConfig.getClientId(),
									ocr.getOnetimeCode(),
									is3rdParty,
									new HttpExecutor.OnResponseListener<JSONObject>() {
		
						@Override
						public void onSuccess(ApiResult<JSONObject> result) {
							try{
								if(result.getData() == null){
									Logger.e(TAG, "MemberApi.getTokenByOnetimeCode API data is null.");
									fallbackToWebViewLogin(activity, Errors.E109.getErrorCode(), null);
									return;
								}
								
								TokenResponse response = new TokenResponse(result.getData());
								Token token = response.getToken();
															
								// Success needs all three conditions: a successful response, a
								// token, and a non-blank access token.
								if (response.isSuccess() && token != null && StringUtils.isNotBlank(token.getAccessToken())) {
									
									// Login data goes into the singleton first, because
									// doPostActionsByIssuedToken reads the access token and expiry
									// back from it.
									PaycoLoginInstance.getInstance().setLoginData(token.getAccessToken(), 
																				  token.getExpiresIn(), 
																				  token.getDisplayId());
									// Extra info is reset because this path never passes through
									// the agreement screen.
									PaycoLoginInstance.getInstance().setExtraInfo("");
									AidUtils.sendLogAid(activity);
									// The refresh token is not stored in the singleton. It is
									// handed straight to the success callback.
									doPostActionsByIssuedToken(token.getRefreshToken());
									
								} 
								// 430 응답이면 3자 제공 여부에 따른 토큰으로 약관 동의 화면을 띄운다
								else if (response.getReturnCode().equals("430")) {
									
									// The dialog is hidden here because the flow moves to the
									// agreement screen instead of ending.
									ProgressDialogHelper.hideProcessingDialog();
								
									// This object carries the id, one-time code and flag forward.
									// The AGREEMENT branch of onActivityResult expects it back
									// under the provisionTokenInfo extra and repeats the exchange
									// with the same code and flag.
									ProvisionTokenInfo provisionTokenInfo = new ProvisionTokenInfo();
									
									provisionTokenInfo.setId(ocr.getId());
									provisionTokenInfo.setOnetimeCode(ocr.getOnetimeCode());
									provisionTokenInfo.set3rdParty(is3rdParty);
									
									// A third-party exchange uses the provision token; otherwise
									// the terms token is used.
									if (is3rdParty) {
										provisionTokenInfo.setProvisionToken(response.getToken().getProvisionToken());
									}
									else {
										provisionTokenInfo.setProvisionToken(response.getToken().getTermsToken());
									}
	
									PaycoLoginNavigator.goWebViewAgreement(activity, provisionTokenInfo);
								}
								else{
									
									PaycoLoginLoggerUtils.printError(TAG, result.getData(), "MemberApi.getTokenByOnetimeCode() API call not success:");
									// Any other return code falls back with E110.
									fallbackToWebViewLogin(activity, Errors.E110.getErrorCode(), null);
								}
								
								
							}catch(Exception e){
								
								Logger.e(TAG, e.getMessage(), e);
								// Exceptions while parsing or storing fall back with E111.
								fallbackToWebViewLogin(activity, Errors.E111.getErrorCode(), null);
							}
						}
						
						@Override
						public void onFailure(Exception e) {
							
							// The dialog is hidden up front because the network-message branch
							// below does not go through fallbackToWebViewLogin.
							ProgressDialogHelper.hideProcessingDialog();
							
							// An IOException while the device has no data connection shows only a
							// network message. It neither calls the listener nor falls back. Every
							// other failure falls back with E112.
							if(e instanceof IOException && !PaycoLoginUtils.isDataConnected(activity)) {
								PaycoLoginUtils.showMsgNetworkAvailableOnUiThread(activity);
							} else {
								Logger.e(TAG, "MemberApi.getTokenByOnetimeCode() API call onFailure():" + e.getLocalizedMessage());
								fallbackToWebViewLogin(activity, Errors.E112.getErrorCode(), null);
							}
						}

					});
	}
	
	/**
	 * The second exchange after terms agreement reuses the code and flag saved in
	 * provisionTokenInfo. It has no null-data check, so any exception while building the response
	 * ends in E117.
	 */
	private void getTokenByOnetimeCodeAfterTermsAgreement(final Activity activity, final ProvisionTokenInfo provisionTokenInfo) {
		
	    ProgressDialogHelper.showProcessingDialog(activity);
	    
	    MemberApi.getTokenByOnetimeCode(PaycoLoginConfig.getServiceProviderCode(),
									PaycoLoginConfig.getClientId(),
									provisionTokenInfo.getOnetimeCode(),
									provisionTokenInfo.is3rdParty(),
									new HttpExecutor.OnResponseListener<JSONObject>() {
		
						@Override
						public void onSuccess(ApiResult<JSONObject> result) {
							try{
								TokenResponse response = new TokenResponse(result.getData());
								Token token = response.getToken();
															
								if (response.isSuccess() && token != null && StringUtils.isNotBlank(token.getAccessToken())) {
								
									PaycoLoginInstance.getInstance().setLoginData(token.getAccessToken(), 
													token.getExpiresIn(), 
													token.getDisplayId());
									// Extra info returned by the agreement screen is stored, then
									// parsed into a hashtable when the success callback runs.
									PaycoLoginInstance.getInstance().setExtraInfo(provisionTokenInfo.getExtraInfo());
									AidUtils.sendLogAid(activity);
									doPostActionsByIssuedToken(token.getRefreshToken());
								} 
								else{
									
									PaycoLoginLoggerUtils.printError(TAG, result.getData(), "MemberApi.getTokenByOnetimeCode() API call not success:");
									// An unsuccessful second exchange falls back with E116 and
									// does not offer the agreement screen again.
									fallbackToWebViewLogin(activity, Errors.E116.getErrorCode(), null);
								}
								
							}catch(Exception e){
								Logger.e(TAG, e.getMessage(), e);
								fallbackToWebViewLogin(activity, Errors.E117.getErrorCode(), null);
							}
						}
						
						@Override
						public void onFailure(Exception e) {
							
							ProgressDialogHelper.hideProcessingDialog();
						
							// Same network rule as the first exchange; other failures fall back
							// with E118.
							if(e instanceof IOException && !PaycoLoginUtils.isDataConnected(activity)) {
								PaycoLoginUtils.showMsgNetworkAvailableOnUiThread(activity);
							} else {
								Logger.e(TAG, "MemberApi.getTokenByOnetimeCode() API call onFailure():" + e.getLocalizedMessage());
								fallbackToWebViewLogin(activity, Errors.E118.getErrorCode(), null);
							}
						}

					});
    }
	
	/**
	 * Reports a failure from an Errors constant on the UI thread. It hides the dialog and deletes
	 * the stored login preference before calling the listener.
	 */
	private void emitFail(final Activity activity, final Errors errors) {
		
		UiThreadHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				ProgressDialogHelper.hideProcessingDialog();
				PaycoLoginInstance.getInstance().deleteLoginPreference();
				
				String errorMessage = AuthLocaleUtils.getStringLocaleLang(activity, 
						  										PaycoLoginConfig.getLangType(),
						  										R.string.com_pridalio_android_paycologin_auth_login_fail_msg);
				
				// If getErrorCode returned 134, the message would read "<localized fail text>
				// [3E134]".
				errorMessage = errorMessage + " [3E" + errors.getErrorCode() +"]";
				
				PaycoLoginError paycoIdError = new PaycoLoginError(errors);
				paycoIdError.setErrorMessage(errorMessage);
				paycoIdError.setDisplayMessage(errorMessage);
				
				// The listener reached here is the one stored by login.
				paycoLoginSessionStatusCallback.onLoginListener.onFail(paycoIdError);
			}
		});
	}
		
	/**
	 * Reports a failure that carries the error code and message returned by the other app. Unlike
	 * the Errors variant, the code is set separately and the message follows " [3E] ". For
	 * example, code 7 with message "x" gives "<localized fail text> [3E] x".
	 */
	private void emitFail(final Activity activity, final int errorCode, final String errorMessage) {
		
		UiThreadHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				ProgressDialogHelper.hideProcessingDialog();
				PaycoLoginInstance.getInstance().deleteLoginPreference();
				String messagePrefix = AuthLocaleUtils.getStringLocaleLang(activity, 
						  										PaycoLoginConfig.getLangType(),
						  										R.string.com_pridalio_android_paycologin_auth_login_fail_msg);
				
				String displayMessage = messagePrefix + " [3E] " + errorMessage;
				
				PaycoLoginError paycoIdError = new PaycoLoginError();
				paycoIdError.setErrorCode(errorCode);
				paycoIdError.setErrorMessage(displayMessage);
				paycoIdError.setDisplayMessage(displayMessage);
				
				paycoLoginSessionStatusCallback.onLoginListener.onFail(paycoIdError);
			}
		});
	}
			
	/**
	 * Delivers success on the UI thread. It reads the access token, expiry and extra info from the
	 * singleton, so setLoginData and setExtraInfo must have run first.
	 */
	private void doPostActionsByIssuedToken(final String refreshToken) {
		
		UiThreadHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				ProgressDialogHelper.hideProcessingDialog();
				
				PaycoLoginExtraResult extraResult = new PaycoLoginExtraResult.Builder()
																	.setExtraInfo(JsonUtils.makeHashtableByJsonStr(PaycoLoginInstance.getInstance().getExtraInfo()))
																	.setAccessToken(PaycoLoginInstance.getInstance().getAccessToken())
																	.setExpiresIn(PaycoLoginInstance.getInstance().getExpiresIn())
																	.setRefreshToken(refreshToken)
																	.build();
	
				paycoLoginSessionStatusCallback.onLoginListener.onLogin(extraResult);
			}
		});
	}
	
	/**
	 * Handles RESULT_OK for the LOGIN request. Only the refresh token comes from the intent; the
	 * rest comes from the singleton. A null intent is logged and produces no callback at all.
	 */
	private void doPostActions(Intent data) {

		if(data == null){
			Logger.e(TAG, "Success but refreshTokenData is null");
			return;
		}
		
		String refreshToken = data.getStringExtra("refresh_token");
		
		PaycoLoginExtraResult extraResult = new PaycoLoginExtraResult.Builder()
																.setExtraInfo(JsonUtils.makeHashtableByJsonStr(PaycoLoginInstance.getInstance().getExtraInfo()))
																.setAccessToken(PaycoLoginInstance.getInstance().getAccessToken())
																.setExpiresIn(PaycoLoginInstance.getInstance().getExpiresIn())
																.setRefreshToken(refreshToken)
																.build();
		
		paycoLoginSessionStatusCallback.onLoginListener.onLogin(extraResult);
	}
	
	/**
	 * Runs on whatever thread delivered the result; the listener must already be set.
	 */
	private void doPostActionsByCancel() {
		paycoLoginSessionStatusCallback.onLoginListener.onCancel();
	}
	
	/**
	 * Only the ONETIME request code produces a dialog. The message is formatted with the app name,
	 * the environment the other side reported and the current environment, in that order.
	 */
	private void showAlertMismatchedEnvType(final Activity activity,
			AuthCallbackRequestCodeOffset authCallbackRequestCode, Intent data,
			DialogInterface.OnClickListener okButtonOnClickListener) {
		
		if(data == null) {
			return;
		}
		
		// This extra may be missing, in which case the reported environment is formatted as
		// "null".
		String passedEnvType = data.getStringExtra(PAYCO_ID_ENV_TYPE_KEY);

		String currentEnvType = PaycoLoginConfig.getEnvType().name();
		String appName = PaycoLoginConfig.getAppName();
		
		String warningMessage = "";
		
		if(AuthCallbackRequestCodeOffset.ONETIME == authCallbackRequestCode) {
			
			warningMessage = String.format(
					AuthLocaleUtils.getStringLocaleLang(activity,
							PaycoLoginConfig.getLangType(),
							R.string.com_pridalio_android_paycologin_server_login_zone_error_msg), appName, passedEnvType, currentEnvType);	
		}	
		else {
			return;
		}
		
		String confirmLabel = AuthLocaleUtils.getStringLocaleLang(activity, 
  												PaycoLoginConfig.getLangType(),
  												R.string.com_pridalio_android_paycologin_confirm);
		
		PaycoLoginAlertDialogBuilder dialogBuilder = new PaycoLoginAlertDialogBuilder(activity);
		dialogBuilder.setMessage(warningMessage)
					 .setPositiveButton(confirmLabel, okButtonOnClickListener)
					 .create()
					 .show();
	}	
	
	/**
	 * Shows, on the UI thread, a non-cancelable dialog whose only button opens the web view login.
	 * The listener is not told of this failure. For example, code 105 with a null message appends
	 * "\nMessage: [3E105]".
	 */
	private void fallbackToWebViewLogin(final Activity activity, final int failErrorCode, final String failErrorMessage) {
		
		UiThreadHelper.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// Hiding here ends the progress dialog started by the async exchanges.
				ProgressDialogHelper.hideProcessingDialog();
				
				String message = AuthLocaleUtils.getStringLocaleLang(activity, 
															PaycoLoginConfig.getLangType(), 
															R.string.com_pridalio_android_paycologin_auth_login_fail_from_1st_msg);
				
				if(failErrorMessage == null) {
					message += ("\n" + "Message: " + "" + "[3E" + failErrorCode + "]");
				} else {
					message += ("\n" + "Message: " + failErrorMessage + "[3E" + failErrorCode + "]");
				}
				
				String okButtonLabel = AuthLocaleUtils.getStringLocaleLang(activity, 
						  										PaycoLoginConfig.getLangType(),
						  										R.string.com_pridalio_android_paycologin_confirm);
				
				PaycoLoginAlertDialogBuilder dialogBuilder = new PaycoLoginAlertDialogBuilder(activity);
				dialogBuilder.setMessage(message)
							 .setPositiveButton(okButtonLabel, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The web view login starts only after the user confirms, so
									// the dialog is never left without a next step.
									PaycoLoginNavigator.goWebViewLogin(activity);
								}
							})
							 .setCancelable(false)
							 .create()
							 .show();
			}
		});
	}
	
	/**
	 * Checks in order that the id is non-blank, then the client id, package name and app name. The
	 * first failure shows the fallback dialog with E105 to E108 and returns true, and the caller
	 * must stop.
	 */
	private boolean hasLoginResultParametersError(Activity activity, OnetimeCodeRequestInfo ocr){
	
		if(StringUtils.isBlank(ocr.getId())) {
			
			Logger.e(TAG, "hasLoginResultParametersError() call:params {id} is blank"); 
			fallbackToWebViewLogin(activity, Errors.E105.getErrorCode(), null);
			return true;
		}
		
		// The configured value is on the left, so a null extra fails the comparison instead of
		// throwing.
		if(!PaycoLoginConfig.getClientId().equals(ocr.getClientId())) {
			
			Logger.e(TAG, "hasLoginResultParametersError() call:params {clientId} is invalid"); 
			fallbackToWebViewLogin(activity, Errors.E106.getErrorCode(), null);
			return true;
		}		
		
		// Rejects a result whose echoed package differs from the running app's package.
		if(!AppInfoUtils.getCurrentAppPackageName().equals(ocr.getClientPackageName())) {
			
			Logger.e(TAG, "hasLoginResultParametersError() call:params {clientPackageName} is invalid"); 
			fallbackToWebViewLogin(activity, Errors.E107.getErrorCode(), null);
			return true;
		}
		
		if(!PaycoLoginConfig.getAppName().equals(ocr.getAppName())) {
			
			Logger.e(TAG, "hasLoginResultParametersError() call:params {appName} is invalid"); 
			fallbackToWebViewLogin(activity, Errors.E108.getErrorCode(), null);
			return true;
		}
		
		// All four checks passed, so the one-time code can be exchanged.
		return false;
	}	
	
	/**
	 * Holds the listeners shared by login, onActivityResult and the async callbacks. The reset
	 * methods let callers drop them once a flow has ended.
	 */
	public class PaycoLoginSessionStatusCallback {

		/**
		 * Package-private; set by login and read by every emit and post-action method.
		 */
		OnLoginListener onLoginListener = null;
		OnLogoutListener onLogoutListener = null;

		public void resetOnLoginListener() {
			onLoginListener = null;
		}
		
		public void resetOnLogoutListener() {
			onLogoutListener = null;
		}
	}
}
