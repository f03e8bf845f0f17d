package com.selterix.api.handler;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selterix.api.util.GsonUtil;
import com.selterix.api.util.HttpRequestUtil;
import com.selterix.api.util.StringUtil;
import com.selterix.storekit.StoreKit;

/**
 * 인앱 결제를 위해 StoreKit에게 아이템 구입을 요청한다.
 * 먼저 소모되지 않은 이전 결제가 있는지 확인하여, 있으면 해당 결제 내역을 웹 서버에 전달하고 소모한 뒤 구매를 진행한다.
 * 구매가 끝나면 logId(DeveloperPayload)와 PurchaseData, Signature를 웹 서버로 전달하여 검증을 요청하고,
 * 검증에 성공하면 상품을 소모한 뒤 logId 와 PurchaseData, Signature, SkuDetails 를 반환한다.
 */
public class StoreKitPurchaseHandler extends CommandHandler implements HttpRequestUtil.IFinishListener {

	public static final boolean kDebug = false;

	/**
	 * Sent as storeType in every server request.
	 */
	public static final int kStoreType = 1; // 서버로 전달하는 스토어 타입 값

	/**
	 * Passed back to the caller unchanged when the store reports a cancel.
	 */
	public static final int kResult_Canceled = 101; // 결제 취소 시 에러값

	public static final int kResult_StoreKitNotReady = 3; // 스토어 킷이 정상 Ready 상태가 아닐때

	public static final String kPurchase = "Purchase"; // 퍼체이스 로그 커맨드
	public static final String kPurchaseExceptionalLog = "PurchaseExceptionalLog"; // 결제 후 비정상 처리 로그
																					// 커맨드

	private String m_sUrl = ""; // 결제 정보 등록을 요청할 타겟 URL
	private String m_userAccessToken = ""; // 결제하려는 유저의 액세스 토큰
	private int m_nServerId = 0; // 결제하려는 유저가 속한 게임 서버 아이디
	private int m_nAccountHeroId = 0; // 결제하려는 유저가 속한 게임 서버 내의 캐릭터 아이디
	private String m_sProductId = ""; // 결제하려는 항목의 프로덕트 아이디
	private String m_sDeveloperPayload = ""; // 서버에 logId로 전달되는 개발자 페이로드 - 아이템 지급 구분자
	private String m_sSkuDetails = ""; // 결제 후 전달 받는 SKU 상세 정보
	private String sSignature = ""; // 결제 후 전달 받는 서명 정보
	private String sPurchaseData = ""; // 결제 내역이 포함된 JSON데이터
	private static StoreKitPurchaseHandler s_currentHandler = null;

	@Override
	protected void process() {
		// Only status 2 proceeds; any other status finishes with kResult_StoreKitNotReady (3).
		if ((StoreKit.getInstance().getStatus() == 2)) // StoreKit
														// 초기화가
														// 정상적으로
														// 완성된
														// 상태가
														// 아니면
														// 종료
		{
			GetPurchase();
		}

		else {
			// 응답값 생성
			finish(kResult_StoreKitNotReady, "StoreKit is not ready.");
		}
	}

	@Override
	public void onCompleted(int result, String errorMessage) {
		super.onFinished();
	}

	private void GetPurchase() {
		StoreKit.getInstance().getPurchase(m_sProductId, new StoreKit.IStoreKitFinishListener() {

			public void onFinished(String data) {
				JsonParser parser = new JsonParser();
				JsonObject responseObj = GsonUtil.getAsJsonObject(parser.parse(data));

				if (responseObj == null) {
					// 올바르지 않은 응답
					finish(1, "프로토콜 오류입니다.");
					return;
				}

				// GetPurchase 결과, 0이 아니면 실패
				final int nResult = GsonUtil.getAsNumber(responseObj, "result").intValue();

				// Only result 0 continues. Both receipt fields are cleared first so values from an
				// earlier run of this instance are not resent. The leftover purchase is logged
				// only when both fields are non-empty.
				if (nResult == 0)
				{
					// 기존 영수증 이후 검증을 위한 데이터
					sSignature = "";
					sPurchaseData = "";
					
					if(responseObj.has("purchase") && responseObj.get("purchase").isJsonObject())
					{
						JsonObject purchaseObj = GsonUtil.getAsJsonObject(responseObj.get("purchase"));
						
						sSignature = GsonUtil.getAsString(purchaseObj, "signature");
						sPurchaseData = GsonUtil.getAsString(purchaseObj, "purchaseData");
					}

					// 만일 소모해야 될 상품이 있고, 해당 영수증이 정상적이면
					if (!StringUtil.isNullOrEmpty(sSignature) && !StringUtil.isNullOrEmpty(sPurchaseData)) {
						// A leftover purchase is reported under kPurchaseExceptionalLog without a
						// logId. Only a server result of 0 lets PreConsume run and the new
						// purchase start.
						JsonObject retJson = new JsonObject();
						retJson.addProperty("cmd", kPurchaseExceptionalLog);
						retJson.addProperty("userAccessToken", m_userAccessToken);
						retJson.addProperty("accountHeroId", m_nAccountHeroId);
						retJson.addProperty("storeType", kStoreType);
						retJson.addProperty("serverId", m_nServerId);
						retJson.addProperty("purchaseData", sPurchaseData); // 구글로 부터
																			// 전달 받은
																			// 결제 내역
						retJson.addProperty("signature", sSignature); // 구글로부터 전달
																		// 받은 검증서명

						// 아까 만든 json데이터와 함께 서버를 호출한다.

						HttpRequestUtil requestUtil = new HttpRequestUtil();
						requestUtil.setFinishListener(new HttpRequestUtil.IFinishListener() {

							public void onCompleted(int result, String errorMessage) {
								// 실패하면 단계를 진행하지 않는다.
								if (result == 1) {
									// Result 1 from the HTTP helper means the request itself
									// failed, and errorMessage is passed on as the message.
									JsonObject retObj = createResponse(1, errorMessage);
									finish(retObj);
									return;
								}

								JsonParser parser = new JsonParser();
								// When the request result is not 1, errorMessage holds the server
								// response body, which is parsed here as JSON.
								JsonObject responseObj = GsonUtil.getAsJsonObject(parser.parse(errorMessage));

								// 서버에서 처리되지 않은 로그를 정상처리하는 프로세스이다.
								final int nLocalResult = GsonUtil.getAsNumber(responseObj, "result").intValue();

								if (nLocalResult == 0) {
									// 정상 처리되었으면 남은 상품을 소모한다.
									PreConsume();
								} else {
									// 0이 아닌 값들은 다 실패
									JsonObject retObj = createResponse(1, GsonUtil.getAsString(responseObj, "errMsg"));
									finish(retObj);
								}
							}
						});
						// The request completes asynchronously, and the flow continues only inside
						// the listener above.
						requestUtil.HttpRequestWithHandler(m_sUrl, retJson);

					} else {
						// 소모해야 될 영수증이 없으면 바로 구매한다.

						Purchase();
					}
				} else
				{
					// 0이 아닌 값들은 다 실패
					JsonObject retObj = createResponse(1, GsonUtil.getAsString(responseObj, "errMsg"));
					finish(retObj);
				}
			}
		});
	}

	// 소모 하기 전에 상황 값을 체크해서 넘어가야 합니다.
	private void PreConsume() {
		try {
			StoreKit.getInstance().consume(m_sProductId, new StoreKit.IStoreKitFinishListener() {

				public void onFinished(String data) {
					JsonParser parser = new JsonParser();
					JsonObject responseObj = GsonUtil.getAsJsonObject(parser.parse(data));

					if (responseObj == null) {
						// 올바르지 않은 응답
						finish(1, "프로토콜 오류입니다.");
						return;
					}

					final int result = GsonUtil.getAsNumber(responseObj, "result").intValue();
					final String prodId = GsonUtil.getAsString(responseObj, "productId");

					// Both 0 and kResult_Canceled (101) from the consume go on to Purchase; any
					// other result ends the request with code 1.
					if (0 == result) {
						// 현재 소모 라면 정상적으로 아이템을 구매 할 수 있다
						Purchase();
					} else if (kResult_Canceled == result) {
						// 사용자 취소 라면 다시 구매 를 시도 한다
						Purchase();
					} else {
						String message = GsonUtil.getAsString(responseObj, "errMsg");

						// 응답값 생성
						JsonObject retObj = createResponse(1, message);
						finish(retObj);
					}
				}
			});
		}

		catch (Exception e) {
			finish(1, "StoreKitPurchase_PreConsume_Faild");
		}
	}

	private void Purchase() {
		try {
			// Cleared before each attempt so the final response never carries SKU details from an
			// earlier purchase.
			m_sSkuDetails = "";

			// The same developer payload goes to the store and to the server as logId, linking the
			// receipt to the item grant.
			StoreKit.getInstance().purchase(m_sProductId, m_sDeveloperPayload, new StoreKit.IStoreKitFinishListener() {

				public void onFinished(String data) {
					JsonParser parser = new JsonParser();
					JsonObject responseObj = GsonUtil.getAsJsonObject(parser.parse(data));
					if (responseObj == null) {
						// 올바르지 않은 응답
						finish(1, "프로토콜 오류입니다.");
						return;
					}

					final int result = GsonUtil.getAsNumber(responseObj, "result").intValue();

					if (result == 0) {
						sSignature = GsonUtil.getAsString(responseObj, "signature");
						sPurchaseData = GsonUtil.getAsString(responseObj, "purchaseData");
						m_sSkuDetails = GsonUtil.getAsString(responseObj, "skuDetails");

						JsonObject retJson = new JsonObject();
						retJson.addProperty("cmd", "Purchase");
						retJson.addProperty("userAccessToken", m_userAccessToken);
						retJson.addProperty("storeType", kStoreType);
						retJson.addProperty("serverId", m_nServerId);
						retJson.addProperty("accountHeroId", m_nAccountHeroId);
						retJson.addProperty("logId", m_sDeveloperPayload);
						retJson.addProperty("purchaseData", sPurchaseData); // 구글로 부터
																			// 전달 받은
																			// 결제 내역
						retJson.addProperty("signature", sSignature); // 구글로부터 전달
																		// 받은 검증서명

						// 아까 만든 json데이터와 함께 서버를 호출한다.

						HttpRequestUtil requestUtil = new HttpRequestUtil();
						requestUtil.setFinishListener(new HttpRequestUtil.IFinishListener() {

							public void onCompleted(int result, String errorMessage) {
								// 실패하면 단계를 진행하지 않는다.
								if (result == 1) {
									JsonObject retObj = createResponse(1, errorMessage);
									finish(retObj);
									return;
								}
								JsonParser parser = new JsonParser();
								JsonObject responseObj = GsonUtil.getAsJsonObject(parser.parse(errorMessage));

								final int nLocalResult = GsonUtil.getAsNumber(responseObj, "result").intValue();

								// The product is consumed only after the server accepts the
								// receipt; any other server result finishes with code 1 and leaves
								// the purchase unconsumed.
								if (nLocalResult == 0) {
									// 서버 검증에 성공했으면 구매한 상품을 소모한다.
									Consume();
								} else {
									// 0이 아닌 값들은 다 실패
									JsonObject retObj = createResponse(1, GsonUtil.getAsString(responseObj, "errMsg"));
									finish(retObj);
								}
							}
						});

						requestUtil.HttpRequestWithHandler(m_sUrl, retJson);

					} else if (kResult_Canceled == result) {
						// 사용자가 결제취소를 한경우에 응답값 생성
						JsonObject retObj = createResponse(kResult_Canceled,
								GsonUtil.getAsString(responseObj, "errMsg"));
						finish(retObj);
					} else {
						String message = GsonUtil.getAsString(responseObj, "errMsg");

						// 응답값 생성
						JsonObject retObj = createResponse(1, message);
						finish(retObj);
					}
				}
			});
		}

		catch (Exception e) {
			finish(1, "StoreKitPurchase_Faild");
		}
	}

	private void Consume() {
		try {
			StoreKit.getInstance().consume(m_sProductId, new StoreKit.IStoreKitFinishListener() {

				public void onFinished(String data) {
					JsonParser parser = new JsonParser();
					JsonObject responseObj = GsonUtil.getAsJsonObject(parser.parse(data));

					if (responseObj == null) {
						// 올바르지 않은 응답
						finish(1, "프로토콜 오류입니다.");
						return;
					}
					// Any parseable consume response finishes with success. The returned fields
					// are the ones stored by Purchase, and the signature key becomes dataSignature
					// here.
					JsonObject retObj = createResponse();
					retObj.addProperty("logId", m_sDeveloperPayload);
					retObj.addProperty("purchaseData", sPurchaseData);
					retObj.addProperty("dataSignature", sSignature);
					retObj.addProperty("skuDetails", m_sSkuDetails);

					// 응답값 생성
					finish(retObj);
				}
			});
		}

		catch (Exception e) {
			finish(1, "StoreKitInit_Faild");
		}
	}

	@Override
	protected void onFinished() {
		super.onFinished();
	}

	@Override
	protected void parse() {
		// All four strings must be non-empty and both ids non-zero, otherwise parsing throws and
		// the purchase never starts.
		m_sProductId = GsonUtil.getAsString(m_jeContent, "productId");
		if (StringUtil.isNullOrEmpty(m_sProductId)) {
			throw new RuntimeException("'productId' 프로퍼티가 유효하지 않습니다.");
		}

		m_sUrl = GsonUtil.getAsString(m_jeContent, "url");
		if (StringUtil.isNullOrEmpty(m_sUrl)) {
			throw new RuntimeException("'url' 프로퍼티가 유효하지 않습니다.");
		}

		m_sDeveloperPayload = GsonUtil.getAsString(m_jeContent, "developerPayload");
		if (StringUtil.isNullOrEmpty(m_sDeveloperPayload)) {
			throw new RuntimeException("'developerPayload' 프로퍼티가 유효하지 않습니다.");
		}

		m_userAccessToken = GsonUtil.getAsString(m_jeContent, "userAccessToken");
		if (StringUtil.isNullOrEmpty(m_userAccessToken)) {
			throw new RuntimeException("'userAccessToken' 프로퍼티가 유효하지 않습니다.");
		}

		m_nServerId = GsonUtil.getAsNumber(m_jeContent, "serverId").intValue();
		// A value of 0 is treated the same as a missing property.
		if (m_nServerId == 0) {
			throw new RuntimeException("'serverId' 프로퍼티가 유효하지 않습니다.");
		}

		m_nAccountHeroId = GsonUtil.getAsNumber(m_jeContent, "accountHeroId").intValue();
		if (m_nAccountHeroId == 0) {
			throw new RuntimeException("'accountHeroId' 프로퍼티가 유효하지 않습니다.");
		}
	}
	
	public static StoreKitPurchaseHandler getCurrentHandler() {
		return s_currentHandler;
	};
}
