/*
 * Full-screen dialog that shows a title and a web page loaded from a URL. The static field holds
 * the dialog most recently opened through show(), which first closes the previous one. onCreate
 * sizes the window to the screen and shows a loading placeholder, then loads the real URL one
 * second later. dismiss(), reached from the back button or close(), blanks the WebView, reports
 * the stored action tag to the callback and clears the static field.
 */
package wj.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import wj.utils.base.R;

public class WJAwardDialog extends Dialog {
  /**
   * Dialog most recently opened by show(); close() and dismiss() set it back to null.
   */
  private static WJAwardDialog dialog = null;
  private Callback callback = null;
  private int actionTag = 0;
  private String awardUrl = null;
  private String title = null;
  private Handler handler = null;

  public static boolean show(Context context, String awardWebUrl, String title) {
    // Convenience overload: tag 0 and no callback, so closing notifies nobody.
    return WJAwardDialog.show(context, awardWebUrl, title, 0, null);
  }

  public static boolean show(Context context, String awardWebUrl, String title, int actionTag, Callback callback) {
    // Closing first makes a second show() replace the previous dialog instead of stacking another
    // on top of it.
    WJAwardDialog.close();
    dialog = new WJAwardDialog(context, awardWebUrl, title, actionTag, callback);
    dialog.show();
    return true;
  }

  public static void close() {
    if (dialog == null)
      return;
    dialog.dismiss();
    dialog = null;
  }

  public WJAwardDialog(Context context, String awardUrl, String title, int actionTag, Callback callback) {
    super(context, R.style.wj_dialog_style);
    this.awardUrl = awardUrl;
    this.title = title;
    this.actionTag = actionTag;
    this.callback = callback;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Window window = this.getWindow();
    this.setContentView(R.layout.wjaward_layout);

    WindowManager.LayoutParams params = window.getAttributes();
    // Window is stretched to the full screen size; touches outside cannot cancel it, so the back
    // button or close() must end it.
    Point size = WJUtils.getScreenSize();
    params.width = size.x;
    params.height = size.y;
    window.setAttributes(params);
    this.setCanceledOnTouchOutside(false);

    ImageButton btnBack = (ImageButton) findViewById(R.id.btnAwardBack);
    btnBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    WebView web = (WebView) findViewById(R.id.webViewAward);
    web.getSettings().setUseWideViewPort(true);
    web.getSettings().setLoadWithOverviewMode(true);
    web.getSettings().setJavaScriptEnabled(true);
    // Links followed inside the page load in this same WebView instead of opening another app.
    web.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
      }
    });

    // Placeholder page first; the posted runnable swaps in awardUrl after 1000 ms.
    web.loadData("<html><body>Loading...</body></html>", "text/html", "UTF-8");
    handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        WebView web = (WebView) findViewById(R.id.webViewAward);
        web.loadUrl(awardUrl);
      }
    }, 1000);

    TextView textTitle = (TextView) findViewById(R.id.textAwardTitle);
    textTitle.setText(title);
  }

  @Override
  public void dismiss() {
    handler = null;

    // 强制停止WEB
    WebView web = (WebView) this.findViewById(R.id.webViewAward);
    web.stopLoading();
    web.loadUrl("about:blank");
    web.freeMemory();

    // The tag given to show() comes back here, so one callback can tell several dialogs apart.
    if (callback != null) {
      callback.onClose(actionTag);
    }
    super.dismiss();
    dialog = null;
  }

  public interface Callback {
    public void onClose(int tag);
  }

}
