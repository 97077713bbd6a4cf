/*
 * Loads every link the page follows back into the same WebView and returns true, so navigation
 * stays in place.
 */
package com.daltaro.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class PreviewWebViewClient
  extends WebViewClient
{
  PreviewWebViewClient(WebPreviewView previewView) {}
  
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    view.loadUrl(url);
    return true;
  }
}
