/*
 * Drives a membership purchase screen. The pay button posts an order form to a web shop, scrapes a
 * payment link from the shop's pay page, and opens that link either in the embedded WebView or in
 * another app through an intent. It then polls an order-query page until the order shows as paid,
 * and asks the app's own service to grant membership. The query button instead asks the service
 * for membership status and, if it is not granted, checks each returned order id against the same
 * query page in turn. Both paths do their network work on RxJava io threads and switch to the main
 * thread for dialogs, the stored UserInfo and closing the screen.
 */
package com.dianping.movieheaven.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dianping.movieheaven.R;
import com.selnedor.xiaokanba.MyApplication;
import com.selnedor.xiaokanba.model.BaseModel;
import com.dianping.movieheaven.model.UserInfo;
import com.selnedor.xiaokanba.retrofit.RetrofitUtil;
import com.dianping.movieheaven.utils.JSUtil;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 会员支付页面
 */

public class PayActivity extends TempletActivity {

    /**
     * These fields are injected by ButterKnife.bind inside replaceContent, so they stay null until
     * initView has called setContentLayout.
     */
    @BindView(R.id.activity_pay_cb_alipay)
    CheckBox cbAlipay;
    @BindView(R.id.activity_pay_cb_wechat)
    CheckBox cbWechat;
    @BindView(R.id.activity_pay_cb_qq)
    CheckBox cbQQPay;
    @BindView(R.id.activity_pay_btn_pay)
    Button btnPay;
    @BindView(R.id.activity_pay_tv_name)
    TextView tvName;
    @BindView(R.id.activity_pay_tv_price)
    TextView tvPrice;
    @BindView(R.id.webview)
    WebView webview;

    /**
     * Keeps cbAlipay and cbQQPay opposite: checking one unchecks the other, and unchecking one
     * checks the other. Once either box has been toggled, exactly one of the two stays checked.
     * Changes to cbWechat match neither branch.
     */
    private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The nested setChecked fires this listener again for the other box. The chain stops
            // there because the echo sets this box to the state it already has, and CompoundButton
            // does not call listeners for an unchanged state.
            if (buttonView == cbAlipay) {
                cbQQPay.setChecked(!isChecked);
            }
            if (buttonView == cbQQPay) {
                cbAlipay.setChecked(!isChecked);
            }
        }
    };


    @Override
    public void initView() {
        super.initView();
        // Must follow super.initView, which looks up contentView. This call inflates activity_pay
        // into contentView and binds the fields, so the listeners below can only be attached after
        // it.
        setContentLayout(R.layout.activity_pay);
        setTitle("会员支付");

        cbAlipay.setOnCheckedChangeListener(checkChangeListener);
        cbWechat.setOnCheckedChangeListener(checkChangeListener);
        cbQQPay.setOnCheckedChangeListener(checkChangeListener);
    }

    /**
     * Holds the running pay chain so the dialog's cancel listener and onDestroy can unsubscribe
     * it. Each pay tap overwrites it with the new chain.
     */
    Subscription subscription = null;

    @Override
    @OnClick({R.id.activity_pay_btn_pay, R.id.activity_pay_btn_query})
    public void onClick(final View v) {
        super.onClick(v);
        if (v.getId() == R.id.activity_pay_btn_pay) {
            // Read once on the main thread and captured by the background code. Any state other
            // than cbAlipay checked, including cbQQPay or cbWechat alone, takes the second pair of
            // ids and the intent path.
            final boolean alipay = cbAlipay.isChecked();
            // Built with cancelable(false) and canceledOnTouchOutside(false); it is dismissed by
            // the success and error callbacks at the end of the chain.
            final MaterialDialog progressDialog = new MaterialDialog.Builder(this)
                    .progress(true, 0)
                    .content("正在支付，请稍后...")
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (subscription != null) {
                                subscription.unsubscribe();
                            }
                            showToast("您取消了支付.");
                        }
                    })
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .show();
            // Runs on an io thread because of subscribeOn below. It creates the order, then
            // fetches the pay page and extracts the payment link. On success it emits the order id
            // once and completes. Otherwise it errors, which skips the polling flatMap and goes
            // straight to the error callback.
            subscription = Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    // Order form for one unit of a fixed product. Only the payment type and user
                    // payment id depend on alipay.
                    HashMap<String, String> pair = new HashMap<>();
                    pair.put("productId", "144725");
                    pair.put("totalCount", "1");
                    pair.put("email", "");
                    // The user info is dereferenced without a check, so this path expects a
                    // logged-in account. contact joins username and userid with a colon, e.g.
                    // name:42.
                    UserInfo info = MyApplication.app().getAccountService().getUserInfo();
                    pair.put("contact", info.getUsername() + ":" + info.getUserid());
                    pair.put("buyPassword", "");
                    pair.put("paymentType", alipay ? "54" : "58");// 支付方式，alipay：54
                    pair.put("userPaymentId", alipay ? "3266499" : "3266503");// alipay：3266499
                    pair.put("cardMoneyRule", "[]");
                    pair.put("submitButton", "btnPayOrder");
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Referer", "http://www.admin333.com/Shop-ae6587072.html");
                    // The shop replies with JSON. Success true means Data holds the new order id,
                    // which is used both in the pay page path and as the key for every later
                    // query.
                    JSONObject json = JSON.parseObject(JSUtil.instance.http("http://www.admin333.com/Shop-ae6587072.html", pair, headers));
                    if (json.getBooleanValue("Success")) {
                        String paymentId = json.getString("Data");
                        System.out.println(paymentId);
                        String url = "http://www.admin333.com/Pay-" + paymentId + ".html";
                        String result = JSUtil.instance.http(url, headers);
                        // Finds the first codeUrl assignment in the page. The lazy .+? stops at
                        // the first closing quote, and the two replaces strip the prefix and
                        // quote, so codeUrl = "abc" yields abc.
                        Matcher m = Pattern.compile("codeUrl = \".+?\"").matcher(result);
                        if (m.find()) {
                            final String payUrl = m.group().replace("codeUrl = \"", "").replace("\"", "");

                            // Reports the order id to the app's service under the user's token.
                            // The reply is ignored and errors are only printed, so this call never
                            // affects the chain.
                            RetrofitUtil.getService().addBuyVipRecord(MyApplication.app().getAccountService().getToken(), paymentId)
                                    .subscribe(new Action1<BaseModel<Object>>() {
                                        @Override
                                        public void call(BaseModel<Object> objectResultModel) {
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            throwable.printStackTrace();
                                        }
                                    });

                            System.out.println(payUrl);
                            // WebView and startActivity calls need the main thread, while this
                            // code runs on an io thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On the cbAlipay path the link loads inside the embedded
                                    // WebView with JavaScript and DOM storage on. Every other path
                                    // hands the link straight to openPayUrl.
                                    if (alipay) {
                                        WebSettings settings = webview.getSettings();
                                        settings.setJavaScriptEnabled(true);
                                        settings.setAllowFileAccess(true);
                                        settings.setBuiltInZoomControls(true);
                                        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                                        settings.setDomStorageEnabled(true);
                                        settings.setGeolocationEnabled(true);
                                        webview.setWebViewClient(new WebViewClient() {
                                            @Override
                                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                                // Links containing platformapi/startapp go to
                                                // another app through openPayUrl. On API levels
                                                // above 23 the two parts are also matched
                                                // separately. Other links are loaded in place, and
                                                // returning true stops the WebView from loading the
                                                // same url a second time itself.
                                                if (url.contains("platformapi/startapp")) {
                                                    openPayUrl(url);
                                                } else if (Build.VERSION.SDK_INT > 23 && url.contains("platformapi") && url.contains("startapp")) {
                                                    openPayUrl(url);
                                                } else {
                                                    webview.loadUrl(url);
                                                }
                                                return true;
                                            }
                                        });
                                        webview.loadUrl(payUrl);
                                    } else {
                                        openPayUrl(payUrl);
                                    }
                                }
                            });
                            // Emitted right after posting the UI work, so polling starts while the
                            // user is paying; the Runnable may still be queued at this point.
                            subscriber.onNext(paymentId);
                            subscriber.onCompleted();
                        } else {
                            // A pay page with no codeUrl gives nothing to pay with, so the order
                            // counts as failed.
                            subscriber.onError(new Exception("创建订单失败."));
                            showToast("支付失败...");
                        }
                    } else {
                        subscriber.onError(new Exception("创建订单失败."));
                        showToast("支付失败...");
                    }
                }
            }).flatMap(new Func1<String, Observable<UserInfo>>() {
                @Override
                public Observable<UserInfo> call(final String orderId) {
                    // One poll attempt fetches the query page for this order. If the page holds
                    // the paid marker text, it asks the service to grant membership and emits the
                    // returned UserInfo. Every other outcome errors, and retryWhen below turns
                    // that error into another attempt.
                    return Observable.create(new Observable.OnSubscribe<UserInfo>() {
                        @Override
                        public void call(final Subscriber<? super UserInfo> subscriber) {
                            // Skips the network call once the chain has been unsubscribed, for
                            // example by cancel or onDestroy between retries.
                            if (!subscriber.isUnsubscribed()) {
                                System.out.println("repeat query pay resule...");
                                String url = "http://www.ddoska.net/OrderQuery.html?keyword=" + orderId;
                                String result = JSUtil.instance.http(url, new HashMap<String, String>());
                                if (result.contains("点击查看卡密")) {
                                    RetrofitUtil.getService().buyVipSuccessV2(MyApplication.app().getAccountService().getToken(), orderId)
                                            .subscribe(new Action1<BaseModel<UserInfo>>() {
                                                @Override
                                                public void call(BaseModel<UserInfo> userInfoResultModel) {
                                                    // A null body emits nothing and does not complete.
                                                    // That attempt then ends by the 10 s timeout and is
                                                    // retried.
                                                    if (userInfoResultModel.getBody() != null) {
                                                        subscriber.onNext(userInfoResultModel.getBody());
                                                        subscriber.onCompleted();
                                                    }
                                                }
                                            }, new Action1<Throwable>() {
                                                @Override
                                                public void call(Throwable throwable) {
                                                    subscriber.onError(throwable);
                                                }
                                            });
                                } else {
                                    subscriber.onError(new Exception("error"));
                                }
                            }
                        }
                    }).timeout(10000, TimeUnit.MILLISECONDS).retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                        // Every error, including an attempt that runs past 10 s, is mapped to a
                        // timer, and retryWhen resubscribes when the timer fires. No retry limit
                        // is set, so a failing first attempt is followed by tries about 6 s and 12
                        // s later, and so on. This continues until a UserInfo arrives or the
                        // subscription is unsubscribed.
                        @Override
                        public Observable<?> call(Observable<? extends Throwable> errors) {
                            // 每次失败后等待6秒再重新查询
                            return errors.flatMap(new Func1<Throwable, Observable<?>>() {
                                @Override
                                public Observable<?> call(Throwable throwable) {
                                    return Observable.timer(6, TimeUnit.SECONDS);
                                }
                            });
                        }
                    });
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UserInfo>() {
                @Override
                public void call(UserInfo user) {
                    progressDialog.dismiss();
                    showToast("支付成功.");
                    MyApplication.app().getAccountService().setUserInfo(user);
                    finish();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    progressDialog.dismiss();
                    showToast("支付失败.");
                }
            });
        } else if (v.getId() == R.id.activity_pay_btn_query) {
            // This chain is not stored in subscription, so onDestroy and the pay dialog's listener
            // do not reach it.
            final MaterialDialog progressDialog = new MaterialDialog.Builder(this)
                    .progress(true, 0)
                    .content("正在查询，请稍后...")
                    .show();

            // 先查询会员状态，未开通时逐个检查订单
            RetrofitUtil.getService().queryVip(MyApplication.app().getAccountService().getToken())
                    .compose(RetrofitUtil.applySchedulers())
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .flatMap(new Func1<JSONObject, Observable<Boolean>>() {
                        @Override
                        public Observable<Boolean> call(JSONObject jsonObject) {
                            // Already a member, so true is reported without checking any orders.
                            if (jsonObject.getBooleanValue("vip")) {
                                return Observable.just(true);
                            }
                            // Otherwise data lists entries with an orderId. An absent or empty
                            // array means there is nothing to check, and false is reported.
                            JSONArray array = jsonObject.getJSONArray("data");
                            if (array == null || array.size() == 0) {
                                return Observable.just(Boolean.FALSE);
                            } else {
                                // Checks orders in list order on the io thread and waits 5 s after
                                // each unpaid one, so three unpaid orders take about 15 s before
                                // false. The first paid order fires the grant call, whose reply is
                                // ignored, and returns true at once.
                                for (int i = 0; i < array.size(); i++) {
                                    String orderId = array.getJSONObject(i).getString("orderId");
                                    String url = "http://www.ddoska.net/OrderQuery.html?keyword=" + orderId;
                                    String result = JSUtil.instance.http(url, new HashMap<String, String>());
                                    if (result.contains("点击查看卡密")) {
                                        RetrofitUtil.getService().buyVipSuccessV2(MyApplication.app().getAccountService().getToken(), orderId)
                                                .subscribe(new Action1<BaseModel<UserInfo>>() {
                                                    @Override
                                                    public void call(BaseModel<UserInfo> userInfoResultModel) {

                                                    }
                                                }, new Action1<Throwable>() {
                                                    @Override
                                                    public void call(Throwable throwable) {

                                                    }
                                                });
                                        return Observable.just(true);
                                    } else {
                                        try {
                                            Thread.sleep(5 * 1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                return Observable.just(false);
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            progressDialog.dismiss();
                            // True only sets the vip flag on the locally stored user; no UserInfo
                            // from the service is used on this path.
                            if (aBoolean) {
                                showToast("已为您更新为会员用户了.");
                                UserInfo info = MyApplication.app().getAccountService().getUserInfo();
                                info.setVip(true);
                                MyApplication.app().getAccountService().setUserInfo(info);
                                finish();
                            } else {
                                showToast("很抱歉,未找到您的会员信息。");
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            progressDialog.dismiss();
                            showToast("查询失败.");
                        }
                    });
        }
    }

    /**
     * 通过intent打开支付链接
     */
    private void openPayUrl(String payUrl) {
        try {
            // Parses both intent: URIs and plain links into an Intent. The BROWSABLE category and
            // the cleared component leave the system to pick an activity that accepts browsable
            // links. Parse failures and a missing handler are caught and only printed.
            Intent intent = Intent.parseUri(payUrl, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the pay chain, including its polling, when the screen is destroyed.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
