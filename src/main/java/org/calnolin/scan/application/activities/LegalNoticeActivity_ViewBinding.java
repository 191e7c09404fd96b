/*
 * Looks up the activity's loading bar and web view frame by id under a source view, stores them in
 * its fields, and nulls those fields on unbind, which may run only once.
 */
package org.calnolin.scan.application.activities;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.calnolin.scan.application.R;

public class LegalNoticeActivity_ViewBinding implements Unbinder {
  private LegalNoticeActivity target;

  public LegalNoticeActivity_ViewBinding(LegalNoticeActivity target) {
    // The window's decor view is the search root, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public LegalNoticeActivity_ViewBinding(LegalNoticeActivity target, View source) {
    this.target = target;

    // Throws if the id is absent.
    target.mLoadingBar = Utils.findRequiredView(source, R.id.loading_progress_bar, "field 'mLoadingBar'");
    target.mWebViewFrame = Utils.findRequiredViewAsType(source, R.id.webViewFrame, "field 'mWebViewFrame'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    LegalNoticeActivity target = this.target;
    // A second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoadingBar = null;
    target.mWebViewFrame = null;
  }
}
