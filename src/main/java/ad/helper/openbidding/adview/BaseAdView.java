/*
 * Hosts a banner slot that fetches its ad setup from a server and shows either an AdMob banner or
 * a banner view from the SDK. load() schedules a timer task that starts an AdidTask; it reads the
 * advertising id off the main thread, stores it in mAdinfo and starts an AdViewTask, which
 * downloads the ad JSON, builds an AdEntry from its first entry and picks callOBHAd or
 * callBidmadAd from the entry count and whether any entry is an AdMob type. loadSuccess and
 * loadFailed log outcomes and notify the listener, or pass cross-call results to the delegated SDK
 * view.
 */
package ad.helper.openbidding.adview;

import ad.helper.openbidding.OBHLog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.AdWeight;
import com.prilatec.sdk.BaseAdLayout;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.adview.AdViewListener;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.DeviceInfo;
import com.google.android.gms.ads.MobileAds;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

public class BaseAdView extends BaseAdLayout {
  private static final String TAG = "AdmobOpenBiddingHeler";

  /**
   * Created lazily in callAdNetwork and reused for later AdMob loads; onPause pauses and destroys
   * it.
   */
  private AdViewGoogleAdMob AdNetworkGoogleAdMob = null;
  private Activity mActivity;
  private Context mContext;
  /**
   * Holds the child-directed flag, which callBidmadAd copies onto the delegated view.
   */
  protected AdOption adOpt = new AdOption();

  private AdViewListener AdViewListener = null;

  AdViewTask mAdViewTask;
  AdidTask mAdidTask;

  /**
   * Set by setAdInfo and replaced by each callOBHAd; setAdInfo must run before setCUID, load or
   * onceLoad, which all read it.
   */
  protected AdEntry mAdinfo;
  /**
   * Refresh period in milliseconds, kept between 60000 and 120000 by setInterval.
   */
  private long nIntervalTime = 60000;

  private boolean isFirst = false;

  /**
   * true makes setPlaceCenter stretch the banner to full width; false sizes it from the entry's
   * width and height.
   */
  private boolean isFullBanner = true;

  /**
   * The wrapper layout and banner last placed by setPlaceCenter, remembered so removeAdView can
   * detach them before the next one.
   */
  private RelativeLayout mLoadLayout;
  private View mLoadView;

  /**
   * The SDK banner view created by callBidmadAd; sendCallResult forwards cross-call results to it.
   */
  private com.prilatec.sdk.adview.BaseAdView bidmadAdView = null;

  /**
   * Filled in by initUI; AdidTask reads its country to build the request URL.
   */
  private DeviceInfo info;

  Timer mTimer;
  TimerTask mTimerTask;

  public BaseAdView(Activity activity) {
    super(activity.getApplicationContext());
    this.mActivity = activity;
    this.mContext = activity.getApplicationContext();

    initUI();
  }

  /**
   * When the context is an Activity it is also kept as the activity; otherwise getCurrentActivity
   * returns null and callBidmadAd falls back to the context.
   */
  public BaseAdView(Context context) {
    super(context);
    this.mContext = context;
    if (context instanceof Activity) {
      this.mActivity = (Activity) context;
    } else {
      this.mActivity = null;
    }

    initUI();
  }

  public void setAdInfo(String info) {
    mAdinfo = new AdEntry(info);
  }

  public void setCUID(String cuid) {
    mAdinfo.setCuid(cuid);
  }

  public void setChildDirected(boolean isChild) {
    adOpt.setChildDirected(isChild);
  }

  protected void setFullBanner(boolean val) {
    this.isFullBanner = val;
  }

  protected boolean isFullBanner() {
    return this.isFullBanner;
  }

  /**
   * Failures while reading device info or initializing MobileAds are logged instead of thrown, so
   * construction still completes.
   */
  protected void initUI()  {
    try {
      info = new DeviceInfo(getContext());
      info.getDeviceInfo();
      MobileAds.initialize(getContext());

    } catch (Exception e) {
      OBHLog.write(TAG, "OBH BaseAdView initUI error : " + e.toString());
    }
  }

  /**
   * The task and timer are created only when null, so repeated calls do not start a second
   * schedule; the first run is immediate and later runs follow nIntervalTime. An interval changed
   * after this takes no effect until onPause clears the timer and load runs again.
   */
  public void load() {
    try {
      if (mTimerTask == null) {
        mTimerTask = new TimerTask() {
          @Override
          public void run() {
            // Runs on the Timer's thread; AdidTask moves its own work to an io thread and delivers
            // on the main thread.
            mAdidTask = new AdidTask();
            mAdidTask.execute();
          }
        };
      }

      if (mTimer == null) {
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(
          mTimerTask,
          0,
          nIntervalTime
        );
      }
    } catch (Exception e) {
      OBHLog.write(TAG, "BaseAdView load error : " + e.toString());
    }
  }

  public void onceLoad() {
    try {
      mAdidTask = new AdidTask();
      mAdidTask.execute();
    } catch (Exception e) {
      OBHLog.write(TAG, "BaseAdView onceLoad error : " + e.toString());
    }
  }

  /**
   * Seconds are clamped to 60..120 and stored as milliseconds: 200 gives 120000, 30 gives 60000
   * and 90 gives 90000.
   */
  public void setInterval(int interval) {
    if (interval > 120) {
      this.nIntervalTime = 120000;
    } else if (interval < 60) {
      this.nIntervalTime = 60000;
    } else {
      this.nIntervalTime = interval * 1000;
    }
  }

  /**
   * Clears the slot before a new banner is shown or after a failure; the delegated SDK view is
   * paused and removed from this layout, but its field still refers to it.
   */
  private void removeAdView() {
    if (bidmadAdView != null) {
      bidmadAdView.onPause();
      removeView(bidmadAdView);
    }

    // detach the previous banner and its layout from their parents
    if (mLoadView != null) {
      ViewGroup parent = (ViewGroup) mLoadView.getParent();

      if(parent != null) {
        OBHLog.write(TAG, "banner AD removeView.");
        parent.removeView(mLoadView);
      }
    }

    if(mLoadLayout != null) {
      ViewGroup parent = (ViewGroup) mLoadLayout.getParent();

      if(parent != null) {
        OBHLog.write(TAG, "banner AD remove Layout.");
        parent.removeView(mLoadLayout);
      }
    }
  }

  /**
   * Removes the previous banner, wraps the new one in a RelativeLayout and returns that wrapper
   * for the caller to attach.
   */
  protected View setPlaceCenter(View banner, AdEntry entry) {
    removeAdView();

    RelativeLayout.LayoutParams params = null;
    RelativeLayout layout = new RelativeLayout(getContext());

    if (isFullBanner()) {
      params = new RelativeLayout.LayoutParams ( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
      layout.setGravity(Gravity.CENTER);
    } else {
      // Width and height are dp strings scaled by screen density: 320 and 50 at density 2.0 give
      // 640 by 100 pixels. A non-numeric or empty value makes parseInt throw.
      int width = (int)(Integer.parseInt(entry.getWidth()) * getContext().getResources().getDisplayMetrics().density);
      int height = (int)(Integer.parseInt(entry.getHeight()) * getContext().getResources().getDisplayMetrics().density);

      params = new RelativeLayout.LayoutParams ( width, height );
    }

    layout.setLayoutParams( params );
    layout.addView(banner);

    mLoadView   = banner;
    mLoadLayout = layout;

    return layout;
  }

  public void setAdViewListener(AdViewListener l) {
    AdViewListener = l;
  }

  public AdViewListener getAdViewListener() { return AdViewListener; }

  /**
   * A cross call of the open-bidding AdMob type is reported to the delegated SDK view instead of
   * being logged here; any other entry logs a load event and tells the listener.
   */
  protected void loadSuccess(AdEntry info) {
    if (info.isCrossCall() && ADS.AD_GOOGLE_ADMOB_OB.equals(info.getAdtype())) {
      sendCallResult(ADS.LOGTYPE.TYPE_LOAD.getName(), info);
    } else {
      ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), info);
      if (AdViewListener != null) {
        AdViewListener.onLoadAd("Google AdMob");
      }
    }
  }

  protected void loadClicked(AdEntry info) {
    ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_CLICK.getName(), info);
    if (AdViewListener != null) {
      AdViewListener.onClickAd();
    }
  }

  protected void loadClose() {
  }

  /**
   * Cross calls of the open-bidding AdMob type go to the delegated view; otherwise the given
   * failure type and a no-show event are both logged, the slot is cleared and the listener gets
   * onFailedAd.
   */
  protected void loadFailed(String sType, AdEntry info) {
    OBHLog.write(TAG, "loadFailed : " +info.toString());

    if (info.isCrossCall() && ADS.AD_GOOGLE_ADMOB_OB.equals(info.getAdtype())) {
      sendCallResult(sType, info);
    } else {
      ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), sType, info);
      ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), info);

      removeAdView();

      if (AdViewListener != null) {
        OBHLog.write(TAG, "AdViewListener.onFailedAd : ");
        AdViewListener.onFailedAd();
      }
    }
  }


  /**
   * Replaces the slot with a new SDK banner view that receives this view, mAdinfo and the whole
   * server JSON through executeDataTask.
   */
  private void callBidmadAd(BaseAdView baseOBAdView, JSONObject jsonObj) {
    removeAdView();

    com.prilatec.sdk.adview.BaseAdView adView;

    //Activity 또는 Context 정보 가져오기
    if(getCurrentActivity() != null) {
      adView = new com.prilatec.sdk.adview.BaseAdView(getCurrentActivity());
    } else {
      adView = new com.prilatec.sdk.adview.BaseAdView(getCurrentContext());
    }

    adView.setFullBanner(isFullBanner());
    adView.setChildDirected(adOpt.isChildDirected());
    adView.executeDataTask(this, mAdinfo, jsonObj);

    addView(adView);

    // Each callback looks up baseOBAdView's listener when the event fires, so a listener set later
    // still receives it and a null listener is skipped.
    adView.setAdViewListener(new AdViewListener() {
      @Override
      public void onLoadAd(String s) {
        if (baseOBAdView.getAdViewListener() != null) {
          baseOBAdView.getAdViewListener().onLoadAd(s);
        }
      }
      @Override
      public void onFailedAd() {
        if (baseOBAdView.getAdViewListener() != null) {
          baseOBAdView.getAdViewListener().onFailedAd();
        }
      }
      @Override
      public void onClickAd() {
        if (baseOBAdView.getAdViewListener() != null) {
          baseOBAdView.getAdViewListener().onClickAd();
        }
      }
    });

    bidmadAdView = adView;
  }

  /**
   * Called by onResume too, so it doubles as a full reset: it destroys the AdMob view, disposes
   * the pending id lookup and fetch, and stops the timer. isFirst marks that a pause happened, so
   * onResume restarts only after one.
   */
  public void onPause() {
    OBHLog.write(TAG, "onPause : " + (getContext() != null));

    if (getContext() != null){
      isFirst = true;

      if (AdNetworkGoogleAdMob != null) {
        AdNetworkGoogleAdMob.onPause();
      }

      if (AdNetworkGoogleAdMob != null) {
        AdNetworkGoogleAdMob.onDestroy();
      }

      // Stops a pending id lookup; mAdidTask itself is kept.
      if (mAdidTask != null && mAdidTask.backgroundTask != null) {
        mAdidTask.backgroundTask.dispose();
      }

      // Clearing mAdViewTask is what lets onResume call load again.
      if (mAdViewTask != null) {
        if (!mAdViewTask.backgroundTask.isDisposed()) {
          mAdViewTask.backgroundTask.dispose();
        }
        mAdViewTask = null;
      }

      if (bidmadAdView != null) {
        bidmadAdView.onPause();
      }

      // Both the task and the timer are nulled so the next load creates a fresh schedule with the
      // current interval.
      if (mTimerTask != null) {
        mTimerTask.cancel();
        mTimerTask = null;
      }

      if (mTimer != null) {
        mTimer.cancel();
        mTimer.purge();
        mTimer = null;
      }
    }
  }

  /**
   * Because the onPause call leaves mAdViewTask null, load() then starts a fresh schedule.
   */
  public void onResume() {
    if (getContext() != null && isFirst) {
      onPause();

      if (mAdViewTask == null) {
        load();
      } else {
        if (mAdViewTask.isCancelled)
          load();
      }
    }
  }

  /**
   * For non-cross calls a request event is logged and a weighted draw on the entry's weight
   * decides whether to load; a miss blanks adtype so the default branch reports TYPE_FAIL. Cross
   * calls skip both the log and the draw.
   */
  private void callAdNetwork(String adtype, AdEntry info) {
    if (!info.isCrossCall()) {
      ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), info);

      if (!AdWeight.isHit(info.getWeight())) {
        adtype = "";
      }
    }

    switch (adtype) {
      // Both AdMob types share the one adapter instance, which receives this view and the entry.
      case ADS.AD_GOOGLE_ADMOB:
      case ADS.AD_GOOGLE_ADMOB_OB:
        if (AdNetworkGoogleAdMob == null) {
          AdNetworkGoogleAdMob = new AdViewGoogleAdMob();
        }

        AdNetworkGoogleAdMob.loadAdview(this, info);
        break;
      default:
        loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), info);
        break;
    }
  }

  /**
   * Makes the entry current, so later setCUID calls and id lookups act on it, then routes it by
   * its ad type.
   */
  public void callOBHAd(AdEntry info) {
    this.mAdinfo = info;

    OBHLog.write(TAG, "callOBHAd : " + info.toString());

    callAdNetwork(info.getAdtype(), info);
  }

  /**
   * Requires callBidmadAd to have run, since it reads bidmadAdView.
   */
  public void sendCallResult(String sType, AdEntry info) {
    bidmadAdView.processCallResult(sType, info);
  }

  /**
   * Return an activity holding this view.
   * Activity may be null in case the view is used on non-activity context.
   *
   * @return a reference to the containing activity or {@code null} if there is none
   */
  public Activity getCurrentActivity() {
    return mActivity;
  }

  /**
   * Return context holding this view.
   *
   * @return a reference to the context
   */
  public Context getCurrentContext() {
    return mContext;
  }

  // 웹 광고 및 Ad 정보 요청
  private class AdViewTask {
    private JSONObject jsonObj;

    Disposable backgroundTask;

    private String _url;
    private String _zoneid = "";
    private String _realzoneid = "";
    private String _adid = "";
    private String _cuid = "";
    private Context mContext;
    /**
     * Set on any failure; it blanks the returned zone id so dispatch is skipped and cancel reports
     * the failure.
     */
    private boolean isCancelled = false;
    /**
     * True when any entry in "ads" has an AdMob type; together with dataSize it picks the route.
     */
    private boolean isIncludedAdmob = false;
    private int dataSize = 0;

    public AdViewTask(String sUrl, Context c, AdEntry info){
      this._url = sUrl;
      this.mContext = c;
      this._zoneid = info.getZoneid();
      this._adid = info.getAdid();
      this._cuid = info.getCuid();
    }

    static final String SECTIONCODE = "section_code";
    static final String PUBLISHERCODE = "publisher_code";
    static final String MEDIACODE = "media_code";
    static final String PRICE = "adv_price";
    static final String HEIGHT = "height";
    static final String WIDTH = "width";
    static final String ORDER = "order";
    static final String ADWEIGHT = "adweight";
    static final String AREAIDX = "areaidx";
    static final String ADVIDX = "advidx";
    static final String ADTYPE = "adtype";
    static final String PASSBACK = "passback";
    static final String PUBID = "pubid";
    static final String ADCODE = "adcode";

    protected void execute() {
      // Network and parsing run on an io thread and the result is handled on the main thread. Any
      // exception inside, including a missing adtype key in the first loop, is caught here rather
      // than reaching the error callback.
      backgroundTask = Observable.fromCallable(() -> {
        AdEntry _entry = new AdEntry("");

        try {
          jsonObj = ConnectionUtil.getJSONFromUrl(_url);

          OBHLog.write(TAG, "AD_URL : " + _url);

          if (jsonObj == null) {
            throw new Exception("AdViewTask jsonObj null");
          }

          if(jsonObj.getString("command").equals("ok")){
            JSONObject adsObj = jsonObj.getJSONObject("ads");
            String uuid = UUID.randomUUID().toString();

            JSONObject obj = null;

            for (Iterator<String> iter = adsObj.keys(); iter.hasNext(); ) {
              String key = iter.next();

              JSONObject areaObj = adsObj.getJSONObject(key);

              // The areaidx of the entry whose order is 1 becomes the real zone id; if several
              // have order 1, the last one iterated wins.
              if (areaObj.has(AREAIDX) && areaObj.has(ORDER) && areaObj.getInt(ORDER) == 1) {
                _realzoneid = areaObj.getString(AREAIDX);
              }

              if (areaObj.getString(ADTYPE).equals(ADS.AD_GOOGLE_ADMOB)
                ||  areaObj.getString(ADTYPE).equals(ADS.AD_GOOGLE_ADMOB_OB)) {
                isIncludedAdmob = true;
              }

              dataSize++;
            }

            // Only the first key's entry is read; obj stays null when "ads" is empty, which throws
            // below.
            for (Iterator<String> iter = adsObj.keys(); iter.hasNext(); ) {
              String key = iter.next();
              obj = adsObj.getJSONObject(key);

              break;
            }

            if (obj == null) {
              throw new Exception("AdViewTask size 0");
            }

            String adcode = "";
            String pubid = "";
            String passback = "";
            String adtype = "";
            String adv_idx = "";
            String areaidx = "";
            int adweight = 0;
            int order = 0;
            String width = "";
            String height = "";
            String price = "";
            String sPublisher_code = "";
            String sMedia_code = "";
            String sSection_code = "";

            // Every field is optional and falls back to an empty string or 0.
            passback = (obj.has(PASSBACK)) ? obj.getString(PASSBACK) : "";
            adcode = ( obj.has(ADCODE)) ? obj.getString(ADCODE) : "";

            pubid =(obj.has(PUBID)) ? obj.getString(PUBID) : "";
            adtype =(obj.has(ADTYPE)) ?  obj.getString(ADTYPE) : "";
            adv_idx =(obj.has(ADVIDX)) ?  obj.getString(ADVIDX) : "";
            areaidx =(obj.has(AREAIDX)) ?  obj.getString(AREAIDX) : "";
            adweight = (obj.has(ADWEIGHT)) ? obj.getInt(ADWEIGHT) : 0;
            order = (obj.has(ORDER)) ? obj.getInt(ORDER) : 0;
            width = (obj.has(WIDTH)) ? obj.getString(WIDTH) : "";
            height = (obj.has(HEIGHT)) ? obj.getString(HEIGHT) : "";
            price = (obj.has(PRICE)) ? obj.getString(PRICE) : "";
            sPublisher_code = (obj.has(PUBLISHERCODE)) ? obj.getString(PUBLISHERCODE) : "";
            sMedia_code = (obj.has(MEDIACODE)) ? obj.getString(MEDIACODE) : "";
            sSection_code = (obj.has(SECTIONCODE)) ? obj.getString(SECTIONCODE) : "";

            _entry.setAdid(_adid);
            _entry.setZoneid(_zoneid);
            _entry.setUuid(uuid);
            _entry.setCuid(_cuid);
            _entry.setWidth(width);
            _entry.setHeight(height);
            _entry.setAdcode(adcode);
            _entry.setPubid(pubid);
            _entry.setAdtype(adtype);
            _entry.setAdvidx(adv_idx);
            _entry.setAreaidx(areaidx);
            _entry.setWeight(adweight);
            _entry.setOrder(order);
            _entry.setbSize(width + "x" + height);
            _entry.setPrice(price);
            _entry.setPublishercode(sPublisher_code);
            _entry.setMediacode(sMedia_code);
            _entry.setSectioncode(sSection_code);
            _entry.setRealzoneid(_realzoneid);
            _entry.setPassback(passback);
          } else {
            throw new Exception("AdViewTask Not the ok command");
          }
        } catch (Exception e) {
          isCancelled = true;
          e.printStackTrace();
        }

        if (isCancelled) {
          _entry.setZoneid("");
        }

        return _entry;
      }).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(_adinfo -> {
        if(isCancelled){
          this.cancel();
        }

        // An empty zone id, from a failure or from mAdinfo itself, skips dispatch. Several entries
        // go whole to the SDK view; a single entry goes to AdMob directly only when it is an AdMob
        // type.
        if (!_adinfo.getZoneid().isEmpty()) {
          try {
            if (dataSize > 1) {
              callBidmadAd(BaseAdView.this, jsonObj);
            } else if (dataSize == 1){
              if (isIncludedAdmob) {
                //admob ad
                callOBHAd(_adinfo);
              } else {
                //using Bidmad
                callBidmadAd(BaseAdView.this, jsonObj);
              }
            } else {
              //using OBH
              callOBHAd(_adinfo);
            }
          } catch (Exception e) {
            OBHLog.write(TAG, "AdViewTask onPostExecute Error : " + e.toString());
            e.printStackTrace();
          }
        }
      }, e -> {
        OBHLog.write(TAG, "AdViewTask subscribe onError : " + e.toString());
        isCancelled = true;

        this.cancel();
      });
    }

    /**
     * Only notifies the outer listener of failure; it disposes nothing.
     */
    protected void cancel() {
      try {
        OBHLog.write(TAG, "Fail Load AD");
        if (AdViewListener != null) {
          AdViewListener.onFailedAd();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  } // AdViewTask

  // ADID 가져오는 부분 task
  private class AdidTask {

    /**
     * Disposed by onPause and by the subscriber itself once the ad request has started.
     */
    Disposable backgroundTask;

    protected void execute() {
      // A failed lookup yields an empty id rather than an error, so the ad request still goes out.
      backgroundTask = Observable.fromCallable(() -> {
        String _adid = "";
        try {
          _adid = Common.getADID(BaseAdView.this.getContext());
        } catch (Exception e) {
          OBHLog.write(TAG, "Adid Check Fail : " + e.getMessage());
        }
        return _adid;
      }).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(adid -> {
        BaseAdView.this.mAdinfo.setAdid(adid);
        // The URL is built from mAdinfo and the device country in upper case; each run replaces
        // mAdViewTask with a new task.
        BaseAdView.this.mAdViewTask = new AdViewTask(ConnectionUtil.makeUrl(BaseAdView.this.mAdinfo, info.getCountry().toUpperCase()), BaseAdView.this.getContext(), BaseAdView.this.mAdinfo);
        BaseAdView.this.mAdViewTask.execute();
        backgroundTask.dispose();
      }, e -> {
        OBHLog.write(TAG, "AdidLogApiTask subscribe onError : " + e.toString());
      });
    }
  } // AdidTask
}
