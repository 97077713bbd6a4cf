/*
 * Renders a sequence as a WebView showing the URL from its preview data, with JavaScript enabled.
 * A click anywhere on the view opens the sequence. initialize creates the WebView, does the first
 * load and sends a cell-view tracking ping with the stream id. refresh and getPreview use the
 * WebView, so they need initialize to have run first.
 */
package com.daltaro.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.daltaro.model.Sequence;
import com.daltaro.net.Requests;
import com.evlalio.android.Tools;

@SuppressLint({"ViewConstructor"})
public class WebPreviewView
  extends SequenceRenderer
  implements View.OnClickListener
{
  private WebView webView;
  
  public WebPreviewView(Context context, Sequence sequence, boolean expandedLayout, boolean compact)
  {
    super(context, sequence, expandedLayout, compact);
  }
  
  @Override
  public void bind() {}
  
  @Override
  @SuppressLint({"SetJavaScriptEnabled"})
  public void initialize(Context context)
  {
    this.webView = new NonTouchWebView(this, context);
    this.webView.getSettings().setJavaScriptEnabled(true);
    // Link navigation inside the preview stays within this WebView.
    this.webView.setWebViewClient(new PreviewWebViewClient(this));
    this.masterView.addView(this.webView, Tools.relativeParam(RelativeLayout.LayoutParams.MATCH_PARENT, this.tools.width(), RelativeLayout.CENTER_IN_PARENT, null));
    setOnClickListener(this);
    // The first load of the preview URL happens here.
    refresh();
    Requests.sendTrackingPingWithStreamId(this.sequence.getTracking().getCellView(), this.sequence.getStreamId());
  }
  
  @Override
  public View getPreview()
  {
    return this.webView;
  }
  
  @Override
  public void onClick(View view)
  {
    openSequence(null, 0);
  }
  
  @Override
  public void refresh()
  {
    // Each call reloads the preview data string as a URL.
    this.webView.loadUrl(this.sequence.getPreview().getData());
  }
}
