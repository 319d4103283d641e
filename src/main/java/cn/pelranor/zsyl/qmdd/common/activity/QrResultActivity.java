/*
 * Takes a scanned QR string from the "result" intent extra and sends it to an app page, a server
 * sign-in, a browser prompt or a plain-text dialog. Links on the share host are first handed to
 * ShortUrlTask behind a wait dialog; case 5 in handleCustomMessage feeds a returned string back
 * into processResult. processResult asks resolveScanUrl to handle app links, then tries to read
 * non-web text as Base64 payload data, and falls back to showing the raw text. A sign-in started
 * by resolveScanUrl reports through case 0. Each result dialog set up here finishes the activity
 * when it is dismissed.
 */
package cn.pelranor.zsyl.qmdd.common.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import app.api.ApiUrls;
import app.api.ClubDataApi;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.FromWebPay;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.ddy.DdyDetailActivity;
import cn.pelranor.zsyl.qmdd.sj.GroupInformation;
import cn.pelranor.zsyl.qmdd.train.TrainDetailActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import app.contacts.UserInfoLauncher;
import app.download.PageNavigator;
import app.ui2.LinkRouter;
import app.task2.ShortUrlTask;
import app.ddy.task.ScanSignTask;
import app.text.Base64Codec;
import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.util.TextHelper;

import java.util.HashMap;

/**
 * 扫码结果界面
 */
public class QrResultActivity extends NetworkTipsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_qr_result);
        // A missing extra becomes an empty string, which processResult treats as nothing to do and
        // finishes on.
        String qrCode = FormatUtils.nullToEmpty(this.getIntent().getStringExtra("result"));

        // 处理短地址
        if ((ApiUrls.config != null) && (qrCode.startsWith("http://" + ApiUrls.config.share_host) || qrCode.startsWith("https://" + ApiUrls.config.share_host))) {
            // Both the http and https forms of the share host match, and only once config is
            // loaded; otherwise the code is processed at once.
            dialog = DialogUtil.showWaitDialog(this);
            ShortUrlTask task = new ShortUrlTask(2, qrCode, handler, 5);
            task.start();
        } else {
            processResult(qrCode);
        }
    }

    private void processResult(String qrCode) {
        // Checked first, so an empty string that comes back from the short-URL path also just
        // finishes.
        if (FormatUtils.nullToEmpty(qrCode).length() == 0) {
            finish();
            return;
        }

        // The wait dialog is cleared here because the same field later holds the result dialog;
        // after a page launch it stays null, so the listener setup below is skipped.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        // 4 means a sign-in request is in flight and its answer arrives as message 0, so the
        // screen stays open. 0 to 3 mean a page was opened, so this screen closes. -1 continues
        // below.
        int result = resolveScanUrl(this, qrCode);
        if (result == 4) {
            return;
        } else if (result != -1) {
            finish();
            return;
        }

        final String copy_str = qrCode;
        final String ok = this.getString(R.string.ok_btn);
        // Web links that resolveScanUrl did not handle get a prompt before they open through
        // ACTION_VIEW.
        if (qrCode.startsWith("http://") || qrCode.startsWith("https://")) {
            String url = this.getString(R.string.enter_btn);
            dialog = DialogUtil.showNormalDialog(this, getString(R.string.scan_web_site), copy_str, url, getString(R.string.cancel_btn), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Uri uri = Uri.parse(copy_str);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            boolean handle_flag = false;
            try {
                // Non-web text is decoded as UTF-8 Base64 and parsed. Only types 0 to 3 are acted
                // on; any other type, a null result or a thrown exception leaves handle_flag
                // false.
                String code = TextHelper.decodeBase64WithCharset(qrCode, "utf-8");
                FromWebPay fwp = ClubDataApi.parseFromWebPay(code);

                // 如果有参数
                if ((fwp != null) && (fwp.getType() >= 0) && (fwp.getType() <= 3)) {
                    Intent intent = new Intent();
                    intent.putExtra("gfid", AppState.userId);
                    Class<?> p = null;

                    // Types 0 and 2 open a page themselves and leave p null, so they set
                    // handle_flag directly and the scan result dialog in finally does not open.
                    switch (fwp.getType()) {
                        case 0:
                            handle_flag = true;
                            PageNavigator.openMallItem(this, fwp.getId());
                            finish();
                            break;
                        case 1:
                            intent.putExtra("service_code", fwp.getId());
                            intent.putExtra("t_typeid", fwp.getGfmall());
                            intent.putExtra("reload", 1);
                            p = DdyDetailActivity.class;
                            break;
                        case 2:
                            handle_flag = true;
                            PageNavigator.openActivityDetails(this, fwp.getId(), 0);
                            finish();
                            break;
                        case 3:
                            intent.putExtra("id", fwp.getId());
                            p = TrainDetailActivity.class;
                            break;
                    }

                    // Types 1 and 3 only pick a target class and fill extras; they share this
                    // launch.
                    if (p != null) {
                        handle_flag = true;
                        intent.setClass(this, p);
                        startActivity(intent);
                        finish();
                    }
                }

            } catch (NumberFormatException ne) {
                // Each catch returns early only if a page was already opened; the finally block
                // still runs before that return, but it skips the dialog because handle_flag is
                // true.
                ne.printStackTrace();
                if (handle_flag)
                    return;

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                if (handle_flag)
                    return;

            } catch (Exception e1) {
                e1.printStackTrace();
                if (handle_flag)
                    return;
            } finally {
                // 未跳转时显示扫描内容
                if (!handle_flag) {
                    // This runs after a failed decode or an unknown type, and shows
                    // the raw text with a copy button.
                    dialog = DialogUtil.showNormalDialog(this, getString(R.string.scan_results), copy_str, getString(R.string.copy_btn), ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            TextHelper.copyToClipboard(QrResultActivity.this, copy_str);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        }
        // 显示信息
        if (dialog != null) {
            // 自动结束界面
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                // Any dismissal, by button, back key or code, ends the screen.
                @Override
                public void onDismiss(DialogInterface arg0) {
                    finish();
                }
            });
            // 返回键
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back dismisses the dialog explicitly, so the dismiss listener finishes the
                    // activity; other keys go on to default handling.
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            dialog.dismiss();
                            return true;
                        default:
                            return false;
                    }
                }
            });
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false); // 设置点击屏幕Dialog不消失
        }

    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // 扫描服务进场通知
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }

                // Text from the server takes priority. When it is empty, arg1 0 with arg2 1 picks
                // the success string, and any other pair, for example 0 and 0, picks the failure
                // string.
                String result = (msg.obj == null) ? "" : msg.obj.toString();
                if (result.length() == 0) {
                    result = this.getString((msg.arg1 == 0) && (msg.arg2 == 1) ? R.string.service_enter_sign_succ : R.string.service_enter_sign_fail);
                }

                dialog = DialogUtil.showNormalDialog(this, this.getString(R.string.service_enter_sign_result), result, getString(R.string.ok_btn), "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                }, null);
                // 自动结束界面
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        finish();
                    }
                });
                // 返回键
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                dialog.dismiss();
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false); // 设置点击屏幕Dialog不消失
                break;
            case 5:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }

                // A non-null obj is taken as the URL and run through processResult; null finishes
                // the screen.
                if (msg.obj != null) {
                    String short_url = msg.obj.toString();
                    processResult(short_url);
                } else {
                    finish();
                }
                break;

        }
    }

    @Override
    public void onRetry() {
    }

    /**
     * 处理二维码扫描解析结果
     *
     * @return 返回 4 为等待服务器返回结果，-1 为未处理，其他为已处理并结束当前界面
     */
    public int resolveScanUrl(Context context, String url) {
        String host, code;
        // The QR base URL with an empty suffix serves as the prefix that is stripped below; share
        // links are checked before it.
        host = ApiUrls.getQrUrl("");
        // 解释Action
        if (url.startsWith(ApiUrls.getShareUrl(""))) {
            // Returns 3 only if LinkRouter opened the link; otherwise it falls through to -1.
            if (LinkRouter.openQueryLink(context, url)) {
                return 3;
            }
        } else if (url.startsWith(host)) {
            // 解码地址中的参数
            url = url.substring(host.length(), url.length());
            code = Base64Codec.decode(url);

            HashMap<String, String> params = TextHelper.parseQueryString(code);
            String action = params.get("action");
            String qrid = params.get("id");
            // Both action and id are required; without either, -1 sends processResult to its
            // generic handling.
            if ((action != null) && (qrid != null)) {
                if (action.equals("sign")) {
                    // 服务签到
                    String sign = params.get("sign_code");
                    String orderNum = params.get("service_order_num");

                    // sign_code and service_order_num are passed as found, null if absent;
                    // returning 4 keeps the screen waiting for message 0.
                    ScanSignTask signTask = new ScanSignTask(qrid, sign, orderNum, handler, 0);
                    signTask.start();
                    // 等待服务器返回签到结果
                    return 4;
                } else if (action.equals("friend")) {
                    // 进入好友详情
                    UserInfoLauncher.openUserInfo(context, FormatUtils.parseInt(qrid), 4);
                    return 0;
                } else if (action.equals("crowd")) {
                    // 读取群组，进入群组详情
                    int id = FormatUtils.parseInt(qrid);
                    Intent intent = new Intent();
                    intent.putExtra("crowd_id", id);
                    intent.setClass(context, GroupInformation.class);
                    context.startActivity(intent);
                    return 1;
                } else if (action.equals("club")) {
                    // 进入俱乐部详情

                    String name = (params.get("club_name") == null) ? "" : params.get("club_name");
                    // A missing project_id falls back to AppState.projectId, missing names become
                    // empty strings, and a missing institution becomes 0.
                    int id = (params.get("project_id") == null) ? AppState.projectId : FormatUtils.parseInt(params.get("project_id"));
                    String project_name = (params.get("project_name") == null) ? "" : params.get("project_name");
                    int institution = (params.get("institution") == null) ? 0 : FormatUtils.parseInt(params.get("institution"));

                    Intent intent = new Intent();
                    intent.putExtra("club_id", params.get("id"));
                    intent.putExtra("club_name", name);
                    intent.putExtra("project_id", id);
                    intent.putExtra("project_name", project_name);
                    intent.putExtra("institution", institution);
                    intent.setClass(context, ClubDetailActivity.class);
                    context.startActivity(intent);
                    return 2;

                }

            }
        }

        // Reached for unknown actions, missing parameters, an unmatched prefix, or a share link
        // that LinkRouter declined.
        return -1;
    }

}
